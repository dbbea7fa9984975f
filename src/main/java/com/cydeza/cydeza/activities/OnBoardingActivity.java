package com.cydeza.cydeza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.fragments.AccessCodeFragment;
import com.cydeza.cydeza.fragments.AdditionalInformationFragment;
import com.cydeza.cydeza.fragments.AllergenFragment;
import com.cydeza.cydeza.fragments.DietProfileCompletedFragment;
import com.cydeza.cydeza.fragments.GetStartedFragment;
import com.cydeza.cydeza.fragments.IngredientFragment;
import com.cydeza.cydeza.fragments.LifeStylesFragment;
import com.cydeza.cydeza.fragments.ProfileInformationFragment;
import com.cydeza.cydeza.interfaces.OnBoardingInterface;
import com.cydeza.cydeza.models.AllergenDetails;
import com.cydeza.cydeza.models.CommonApiResponseModel;
import com.cydeza.cydeza.models.IntoleranceDetails;
import com.cydeza.cydeza.models.LifeStyleDetails;

/**
 * Hosts the onboarding screens in fragment_container: get started, primary profile, access code,
 * the optional registration questions, thank you, then the food profile (allergens, ingredients,
 * lifestyles) and its completion. The "STAGE" extra is the appScreenID of the login: from stage 4
 * on (access code done or skipped) the flow resumes at the thank-you screen, before it from the
 * start.
 */
public class OnBoardingActivity extends FragmentActivity implements OnBoardingInterface {

    private static final int STAGE_ACCESS_CODE_DONE = 4;
    private FragmentManager fragmentManager;
    /**
     * Set by AllergenFragment once it has loaded the profile; its Data is handed to the
     * ingredient and lifestyle steps.
     */
    private CommonApiResponseModel profileDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        fragmentManager = getSupportFragmentManager();

        // On recreation the fragment manager restores the screens itself.
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getIntExtra("STAGE", 0) >= STAGE_ACCESS_CODE_DONE) {
            fragmentManager.beginTransaction().add(R.id.fragment_container, thankYouFragment(), "GetStartedFragment").commit();
        } else {
            fragmentManager.beginTransaction().add(R.id.fragment_container, GetStartedFragment.newInstance(
                    getString(R.string.onboarding_get_started_heading), null, false, true), "GetStartedFragment").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PostAPI.getInstance(this);
    }

    private GetStartedFragment thankYouFragment() {
        return GetStartedFragment.newInstance(getString(R.string.onboarding_thank_you_heading),
                getString(R.string.onboarding_thank_you_text), true, true);
    }

    /**
     * Adds the fragment over the current one with a back stack entry, both named by its class, as
     * MainActivity.gotoFragment does.
     */
    private void gotoFragment(Fragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        fragmentManager.beginTransaction().add(R.id.fragment_container, fragment, tag).addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void moveToProfileInformationFragment() {
        gotoFragment(ProfileInformationFragment.newInstance(false, null, true));
    }

    @Override
    public void moveToAccessCodeFragment() {
        gotoFragment(AccessCodeFragment.newInstance(true, getString(R.string.employer_healthcare), getString(R.string.str_access_code_internal)));
    }

    @Override
    public void moveToInformationFragment(String accessCode) {
        // Added over the access code screen with no back stack entry, as in MainActivity.
        fragmentManager.beginTransaction().add(R.id.fragment_container, AdditionalInformationFragment.newInstance(accessCode),
                "AdditionalInformationFragment").commitAllowingStateLoss();
    }

    /**
     * The profile and access code steps are done, so their screens leave the back stack.
     */
    @Override
    public void moveToThankYouFragment() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragmentManager.beginTransaction().replace(R.id.fragment_container, thankYouFragment(), "GetStartedFragment").commitAllowingStateLoss();
    }

    @Override
    public void moveToAllergensCategoryFragment(String profileId, boolean isFromOnBoarding) {
        gotoFragment(AllergenFragment.newInstance(profileId, isFromOnBoarding));
    }

    @Override
    public void moveToIngredientsCategoryFragment(String profileId, boolean isFromOnBoarding) {
        gotoFragment(IngredientFragment.newInstance(profileId, isFromOnBoarding, profileDetails.getData()));
    }

    @Override
    public void moveToLifeStylesCategoryFragment(String profileId, boolean isFromOnBoarding) {
        gotoFragment(LifeStylesFragment.newInstance(profileId, isFromOnBoarding, profileDetails.getData()));
    }

    @Override
    public void moveToFoodProfileCompletedFragment() {
        // Same tag as MainActivity and no back stack entry.
        fragmentManager.beginTransaction().add(R.id.fragment_container, DietProfileCompletedFragment.newInstance(true),
                "DietProfileCategoryFragment").commitAllowingStateLoss();
    }

    @Override
    public void moveToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void setProfileDetails(CommonApiResponseModel profileDetails) {
        this.profileDetails = profileDetails;
    }

    @Override
    public void updateAllergen(AllergenDetails allergenDetails) {
        Fragment fragment = fragmentManager.findFragmentByTag("AllergenFragment");
        if (fragment != null) {
            ((AllergenFragment) fragment).updateAllergen(allergenDetails);
        }
    }

    @Override
    public void updateIngredients(IntoleranceDetails intoleranceDetails) {
        Fragment fragment = fragmentManager.findFragmentByTag("IngredientFragment");
        if (fragment != null) {
            ((IngredientFragment) fragment).updateIngredients(intoleranceDetails);
        }
    }

    @Override
    public void updateLifeStyle(LifeStyleDetails lifeStyleDetails) {
        Fragment fragment = fragmentManager.findFragmentByTag("LifeStylesFragment");
        if (fragment != null) {
            ((LifeStylesFragment) fragment).updateLifeStyle(lifeStyleDetails);
        }
    }

    @Override
    public void popBackStack() {
        fragmentManager.popBackStackImmediate();
    }

    /**
     * Pops back to the entry of that name, leaving its screen shown.
     */
    @Override
    public void popBackStackWithTag(String tag) {
        fragmentManager.popBackStackImmediate(tag, 0);
    }
}
