package com.cydeza.cydeza;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * LoginActivity makes fixed character ranges of two messages clickable, so the texts must put
 * the right words there.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void loginMessageLinksFallOnTheirWords() {
        Context context = RuntimeEnvironment.getApplication();
        // Characters 124 to 141 open forgot password.
        assertEquals("reset my password", context.getString(R.string.account_not_found).substring(124, 141));
        // Character 143 to the end writes an email to the contact address.
        assertEquals("help@feedback.example", context.getString(R.string.account_not_found_contact_us).substring(143));
    }
}
