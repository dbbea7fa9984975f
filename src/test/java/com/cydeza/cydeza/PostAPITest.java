/*
 * Drives PostAPI's asynchronous calls against CydeZaServer and checks the JSON each handler
 * receives. Every call goes through reply, which wraps it as a Request, polls the main looper
 * until the handler has stored its response, and asserts that the handler ran on the main thread.
 * setUp starts and resets the server before each test and takes the PostAPI instance for the
 * application. The no-connection test stops the server and restarts it in a finally block, so
 * later tests still find it running.
 */
package com.cydeza.cydeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydeza.server.CydeZaServer;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PostAPI against the replacement server: the legal contract and the login replies that
 * LoginActivity branches on.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAPITest {

    private PostAPI api;

    /**
     * One PostAPI call with its arguments already bound, so reply can drive any endpoint; a method
     * reference such as api::getLegalContracts fits directly when the handler is the call's only
     * parameter.
     */
    private interface Request {
        void send(PostAPI.PostResponseHandler handler);
    }

    @Before
    public void setUp() {
        CydeZaServer.start();
        CydeZaServer.reset();
        api = PostAPI.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Sends the request and idles the main looper until its handler has run there. */
    private static JSONObject reply(Request request) throws InterruptedException {
        // Single-element arrays because the lambda can capture only effectively final locals, yet
        // it must hand its values back.
        final JSONObject[] reply = new JSONObject[1];
        final boolean[] onMainThread = new boolean[1];
        request.send(response -> {
            reply[0] = response;
            onMainThread[0] = Looper.getMainLooper().isCurrentThread();
        });
        // Each pass sleeps 10 ms so the network thread can progress, then idles the main looper so
        // a posted handler can run; the loop ends on a reply or after 10000 ms, and assertNotNull
        // then reports a timeout as "no reply".
        for (long end = System.currentTimeMillis() + 10000; reply[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply", reply[0]);
        // Fails if the response was delivered on a worker thread instead of being posted to the
        // main looper.
        assertTrue(onMainThread[0]);
        return reply[0];
    }

    private JSONObject login(String email, String password) throws InterruptedException {
        return reply(handler -> api.requestLogin(email, password, handler));
    }

    @Test
    public void fetchesLegalContractAndLogsIn() throws Exception {
        // The JSONObject is serialised back to text and mapped by Gson, so the reply's keys must
        // match the field names of LegalContract and LegalContractInfo.
        LegalContract contract = new Gson().fromJson(reply(api::getLegalContracts).toString(), LegalContract.class);
        LegalContractInfo info = contract.info.get(0);
        assertEquals(3, info.TermsConditionsVersion);
        assertEquals(3, info.PrivacyPolicyVersion);
        // Fetches the terms page at the returned URL and checks that it contains the returned
        // text, so the URL and the text must describe the same document.
        try (InputStream page = new URL(info.TermsConditionsUrl).openStream()) {
            assertTrue(PostAPI.convertInputStreamToString(page).contains(info.TermsConditionsText));
        }

        JSONObject ok = login("Olivia.Hughes@example.org", "Olivia#2024");
        assertEquals("101", ok.getString("primaryProfileID"));
        // appScreenID arrives as a string, so it is parsed before being compared with 5.
        assertEquals(5, Integer.parseInt(ok.getString("appScreenID")));
        assertTrue(ok.getBoolean("isOnBoardingCompleted") && ok.getBoolean("isUpdatedTOCAccepted"));
        // The stored token is the token type and the access token joined by one space; isLoggedIn
        // and getAccountID are then checked against what saveUserToken stored.
        api.saveUserToken(ok.getString("token_type") + " " + ok.getString("access_token"), RuntimeEnvironment.getApplication());
        assertTrue(api.isLoggedIn(RuntimeEnvironment.getApplication()));
        assertEquals("1", api.getAccountID());

        // Each remaining login covers one flag: terms accepted at version 2 rather than 3, the
        // isEvelinaUser group, and onboarding not yet done.
        JSONObject older = login("george.evans@example.org", "Older#2024");
        assertEquals(2, older.getInt("TermsConditionsVersion"));
        assertFalse(older.getBoolean("isUpdatedTOCAccepted"));
        assertTrue(login("sam.patel@example.org", "Evelina#2024").getBoolean("isEvelinaUser"));
        assertFalse(login("amira.khan@example.org", "Newbie#2024").getBoolean("isOnBoardingCompleted"));
    }

    @Test
    public void refusesLoginsAsTheLoginScreenExpects() throws Exception {
        JSONObject wrongPassword = login("olivia.hughes@example.org", "wrong");
        assertEquals("The email address or password is incorrect.", wrongPassword.getString("error_description"));
        assertFalse(wrongPassword.has("access_token"));

        // An unknown email must produce an error other than account_inactive and a description
        // that differs from the wrong-password one, so the two failures can be told apart.
        JSONObject unknown = login("nobody@example.org", "Olivia#2024");
        assertNotEquals("account_inactive", unknown.getString("error"));
        assertNotEquals(wrongPassword.getString("error_description"), unknown.getString("error_description"));

        assertEquals("account_inactive", login("tom.baker@example.org", "Inactive#2024").getString("error"));
    }

    @Test
    public void handsNoConnectionStatusWhenServerIsDown() throws Exception {
        // With no server listening, PostAPI must still call the handler, passing
        // STATUS_NO_CONNECTION and a non-empty SystemError rather than dropping the request.
        CydeZaServer.stop();
        try {
            JSONObject reply = reply(api::getLegalContracts);
            assertEquals(JSONHelper.STATUS_NO_CONNECTION, reply.getInt("Status"));
            assertFalse(reply.getString("SystemError").isEmpty());
        } finally {
            CydeZaServer.start();
        }
    }
}
