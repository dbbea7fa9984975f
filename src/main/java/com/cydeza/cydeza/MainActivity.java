/*
 * Runs the main screen: one container whose fragment is swapped by the tab bar, the left menu and
 * the diet-profile flow, plus a second container for the left menu. The field currentFragment
 * records which screen is showing, and most navigation methods read it to avoid reopening the
 * screen already shown. gotoFragment either stacks a fragment with a back-stack entry or replaces
 * the container's contents, reusing an instance found by its class-name tag. onBackPressed pops
 * the back stack, then re-syncs currentFragment, the tab highlight and tab bar visibility with
 * whatever the container holds. Opening the scanner can wait on a camera permission result, which
 * sets a flag that onResume acts on.
 */
package com.cydeza.cydeza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.cydeza.cydeza.extras.AppRater;
import com.cydeza.cydeza.fragments.AccessCodeFragment;
import com.cydeza.cydeza.fragments.AdditionalInformationFragment;
import com.cydeza.cydeza.fragments.AllergenFragment;
import com.cydeza.cydeza.fragments.ChangePasswordFragment;
import com.cydeza.cydeza.fragments.DietProfileCompletedFragment;
import com.cydeza.cydeza.fragments.GetStartedFragment;
import com.cydeza.cydeza.fragments.GuidanceNotesFragment;
import com.cydeza.cydeza.fragments.IngredientFragment;
import com.cydeza.cydeza.fragments.LifeStylesFragment;
import com.cydeza.cydeza.interfaces.FoodProfileFlowInterface;
import com.cydeza.cydeza.interfaces.RuntimePermissionListener;
import com.cydeza.cydeza.models.AllergenDetails;
import com.cydeza.cydeza.models.CommonApiResponseModel;
import com.cydeza.cydeza.models.IntoleranceDetails;
import com.cydeza.cydeza.models.LifeStyleDetails;

public class MainActivity extends FragmentActivity implements
        CommonDialogFragment.CommonDialogResponseListener, View.OnClickListener, FoodProfileFlowInterface {
    public boolean isFromInternalAccessCodeFlow;
    /**
     * Set only by goToProductDetailFragment; onBackPressed reads it to remove the product screens
     * explicitly, then resets it to false.
     */
    public boolean fromHome = false;
    public String profileId;
    /**
     * True while a LeftMenuFragment is believed to be added; showLeftmenu flips it and removeMenu
     * clears it.
     */
    private boolean menuShown;
    /**
     * Last menu fragment created by showLeftmenu, kept so it can be removed later; it stays set
     * after removal.
     */
    private LeftMenuFragment navFragment;
    private View burgerMenuIcon;
    /**
     * The screen the main container is taken to show; it is null after a restored onCreate until
     * some navigation assigns it.
     */
    private Fragment currentFragment;
    /**
     * Set when camera permission is granted, then consumed and cleared in onResume, which opens
     * the scanner.
     */
    private boolean mOpenScanner = false;
    private View tabBar;
    /**
     * Assigned in onCreate before the saved-state early return, so it is set on restore too.
     */
    private FragmentManager fragmentManager;


    /**
     * Icon and frame view ids for the five tabs; switchTabs selects the pair it is given and
     * deselects every other id, so order does not matter.
     */
    private int[] ids = {R.id.fl_bar_home, R.id.iv_bar_home, R.id.fl_bar_shopping_list, R.id.iv_bar_shopping_list,
            R.id.fl_bar_search, R.id.iv_bar_search, R.id.iv_bar_scanner, R.id.fl_bar_scanner, R.id.iv_bar_favorites,
            R.id.fl_bar_favorites};

    public void hideNavigationMenu() {
        removeMenu();
        menuShown = false;
    }

    /**
     * Shows an alert only when the intent has a "title" extra; the "message" extra may be missing
     * and is passed as whatever getStringExtra returns.
     */
    private void showNotificationAlert(Intent intent) {
        if (intent.hasExtra("title")) {
            CydeZaApplication.showAlertModel(MainActivity.this, intent.getStringExtra("title"), intent.getStringExtra("message"), null);
        }
    }

    public void showBurgerMenu() {
        // INVISIBLE keeps the icon's layout space, so the header does not shift when it is hidden.
        burgerMenuIcon.setVisibility(View.VISIBLE);
    }

    public void hideBurgerMenu() {
        burgerMenuIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() is not replaced here, so later reads such as showLeftmenu's setArguments
        // still see the launch intent.
        super.onNewIntent(intent);

        // PostAPI.logout is cleared only when a user is logged in and the application's
        // tokenExpired flag is false; otherwise it is left as is.
        if (PostAPI.getInstance(MainActivity.this).isLoggedIn(MainActivity.this)) {
            if (!CydeZaApplication.tokenExpired) {
                PostAPI.logout = false;
            }
        }
        showNotificationAlert(intent);
        Log.i("MainActivity", "Notification OnNewIntent");

    }

    public void startTutorial() {
        Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
        // Passes "check" as false; the tutorial launched from onCreate sets no such extra.
        intent.putExtra("check", false);
        startActivity(intent);
    }

    public void showTabBar() {
        tabBar.setVisibility(View.VISIBLE);
    }

    public void hideTabBar() {
        // GONE drops the tab bar from layout entirely, unlike the burger icon's INVISIBLE.
        tabBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        burgerMenuIcon = findViewById(R.id.leftMenuBtn);
        burgerMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeftmenu();
            }
        });

        // The tutorial opens on top until "tutorialFinished" is true in default preferences; setup
        // of this activity continues underneath either way.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        tabBar = findViewById(R.id.tab_bar);

        if (!pref.getBoolean("tutorialFinished", false)) {
            Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
            startActivity(intent);
        }

        PostAPI.getInstance(this);
        prepareTabBar();

        PostAPI.getInstance(this);

        fragmentManager = getSupportFragmentManager();

        // On restore the fragment manager brings back its own fragments, so home is not added
        // again and the notification alert, rater and menu setup are skipped.
        if (savedInstanceState != null) {
            return;
        }

        // Notification
        showNotificationAlert(getIntent());

        HomeFragmentNew homeFragmentNew = new HomeFragmentNew();
        // The launch extras go to the home fragment as its arguments.
        homeFragmentNew.setArguments(getIntent().getExtras());
        // Tag "HomeFragmentNew" is what moveToHomeScreen, moveToThankYouFragment and
        // gotoFragment's reuse lookup find later; no back-stack entry is added, so home is the
        // base screen.
        fragmentManager.beginTransaction().add(R.id.mainSwitchingFragmentContainer, homeFragmentNew, "HomeFragmentNew").commit();
        currentFragment = homeFragmentNew;
        menuShown = false;
        // AppRater gets init(false) here; gotoRateApp passes true instead.
        new AppRater(this).setCheckReminderDaysValue(true).init(false);
        // First call adds a LeftMenuFragment and sets menuShown to true; the second calls
        // removeFragment on it and sets menuShown back to false, so the menu ends closed with
        // navFragment assigned.
        showLeftmenu();
        showLeftmenu();

    }

    /**
     * Only the icon views get click listeners; the frames are just marked selected. Home starts
     * selected to match the home fragment added in onCreate.
     */
    private void prepareTabBar() {
        final View home = findViewById(R.id.iv_bar_home);
        final View homeFrame = findViewById(R.id.fl_bar_home);
        final View favorites = findViewById(R.id.iv_bar_favorites);
        final View scanner = findViewById(R.id.iv_bar_scanner);
        final View shoppingList = findViewById(R.id.iv_bar_shopping_list);
        final View search = findViewById(R.id.iv_bar_search);

        home.setSelected(true);
        homeFrame.setSelected(true);
        home.setOnClickListener(this);
        search.setOnClickListener(this);
        scanner.setOnClickListener(this);
        favorites.setOnClickListener(this);
        shoppingList.setOnClickListener(this);
    }

    /**
     * Any failure is ignored, including a commit after state is saved, so it can be called whether
     * or not the menu is showing. The menu counts as closed afterwards.
     */
    public void removeMenu() {
        try {
            FragmentTransaction ft;
            ft = getSupportFragmentManager().beginTransaction();
            // With no menu fragment yet, an empty transaction is still committed.
            if (navFragment != null)
                ft.remove(navFragment);
            ft.commit();
        } catch (Exception e) {
        }
        menuShown = false;
    }

    public void gotoHome() {
        // The menu is closed before the early return, so tapping the current tab still closes it.
        removeMenu();
        if (currentFragment instanceof HomeFragmentNew)
            return;
        HomeFragmentNew homeFragmentNew = new HomeFragmentNew();
        // Replace mode: the existing tagged home instance is reused if present, and the new
        // instance here is then dropped.
        gotoFragment(homeFragmentNew, null, false, false);
        showTabBar();
    }

    public void gotoSearch() {
        removeMenu();
        if (currentFragment instanceof SearchProductFragment)
            return;
        SearchProductFragment searchFragment = new SearchProductFragment();
        gotoFragment(searchFragment, null, true, false);
    }

    public void gotoAlerts() {
        // Alerts has no currentFragment check, so each call stacks another instance with its own
        // back-stack entry.
        removeMenu();
        menuShown = false;
        AlertsFragment alertsFragment = AlertsFragment.newInstance();
        gotoFragment(alertsFragment, null, false, true);
    }

    public void gotoNotifications() {
        removeMenu();
        menuShown = false;
        MyNotificationsFragment myNotificationsFragment = MyNotificationsFragment.newInstance();
        gotoFragment(myNotificationsFragment, null, false, true);
    }

    public void gotoRateApp() {

        removeMenu();
        menuShown = false;
        new AppRater(this).init(true);
    }

    public void goToChangePassword() {

        removeMenu();
        menuShown = false;
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();

        gotoFragment(changePasswordFragment, null, false, true);


    }

    public void gotoShopping() {
        removeMenu();
        if (currentFragment instanceof ShoppingListsFragment)
            return;
        ShoppingListsFragment shoppingListsFragment = new ShoppingListsFragment();

        gotoFragment(shoppingListsFragment, null, true, false);
    }

    public void gotoAccessCodeScreen() {
        removeMenu();
        if (currentFragment instanceof AccessCodeFragment)
            return;
        // Opens access-code entry on the back stack with false and two string resources as its
        // arguments.
        gotoFragment(AccessCodeFragment.newInstance(false, getString(R.string.employer_healthcare), getString(R.string.str_access_code_internal)), null, false, true);
    }

    public void gotoFavourite() {
        removeMenu();
        if (currentFragment instanceof FavoritesFragment)
            return;
        FavoritesFragment favoriteFragment = new FavoritesFragment();

        gotoFragment(favoriteFragment, null, true, false);
    }

    public void gotoReadyMadeSearch() {
        removeMenu();
        if (currentFragment instanceof ReadyMadeSearchesFragment)
            return;
        ReadyMadeSearchesFragment readyMadeSearchesFragment = new ReadyMadeSearchesFragment();
        gotoFragment(readyMadeSearchesFragment, null, true, false);
    }

    public void gotoBlogs() {
        removeMenu();
        menuShown = false;
        BlogsFragment blogsFragment = new BlogsFragment();
        gotoFragment(blogsFragment, null, false, true);
    }

    public void gotoGuidanceNotes() {
        removeMenu();
        menuShown = false;
        GuidanceNotesFragment guidanceNotesFragment = new GuidanceNotesFragment();
        gotoFragment(guidanceNotesFragment, null, false, true);
    }

    public void gotoLogOut() {
        // Order is social-login reset, PostAPI logout, finishing this activity, then opening the
        // login screen.
        new AppUtils().socialLogin(false, this);
        PostAPI.getInstance(this).logOut(this);
        finish();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
    }

    public void showLeftmenu() {
        try {
            // Toggles the menu: adds a fresh LeftMenuFragment with the launch extras, or removes
            // the current one. If the add throws, the exception is swallowed and menuShown is not
            // flipped.
            if (!menuShown) {
                navFragment = new LeftMenuFragment();
                navFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.leftMenuSwitchingFragmentContainer, navFragment).commit();
            } else {
                removeFragment(navFragment);
            }
            menuShown = !menuShown;
        } catch (Exception e) {
        }
    }

    public void removeFragment(Fragment fragment) {
        try {
            FragmentTransaction ft;
            ft = getSupportFragmentManager().beginTransaction();
            // Uses commit(), which throws after onSaveInstanceState; the exception is swallowed
            // and nothing is removed.
            ft.remove(fragment);
            ft.commit();
        } catch (Exception e) {
        }
    }

    public void goBack() {
        onBackPressed();
    }

    public void goToProductDetailFragment(int productId, String productName, String imageUrl) {
        // Builds a minimal ProductRow (id, name, image URL) passed as the "productRow" parcelable
        // to the summary screen.
        ProductRow row = new ProductRow();
        row.id = productId;
        row.imageURL = imageUrl;
        row.name = productName;

        ProductSummaryFragment productDetailFragment = new ProductSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("productRow", row);
        CydeZaApplication.detailsLoaded = false;
        fromHome = true;
        // tabRoot true adds the summary on top of the current screen instead of replacing it, and
        // addToBackStack true lets Back pop it.
        gotoFragmentSummaryScreen(productDetailFragment, bundle, true, true);
    }

    public void switchTabs(int selected, int selected_frame) {
        // Example: switchTabs(R.id.iv_bar_search, R.id.fl_bar_search) selects those two views and
        // deselects the other eight.
        for (int i = 0; i < ids.length; i++) {
            View tabView = findViewById(ids[i]);
            if (ids[i] == selected || ids[i] == selected_frame) {
                tabView.setSelected(true);
            } else {
                tabView.setSelected(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            CydeZaApplication.hideSoftKeyboard(this);
            if (currentFragment instanceof SearchProductFragment)
                ((SearchProductFragment) currentFragment).searchBoxFocusEvent(false);
            // For product detail screens opened via goToProductDetailFragment, the fragment is
            // removed directly and detailsLoaded cleared before the normal pop below runs.
            if (fromHome) {
                if (currentFragment instanceof ProductExpertNotesFragment) {
                    removeFragment(currentFragment);
                    CydeZaApplication.detailsLoaded = false;
                } else if (currentFragment instanceof ProductIngredientsFragment) {
                    removeFragment(currentFragment);
                    CydeZaApplication.detailsLoaded = false;
                } else if (currentFragment instanceof ProductNutritionFragment) {
                    removeFragment(currentFragment);
                    CydeZaApplication.detailsLoaded = false;
                } else if (currentFragment instanceof ProductSummaryFragment) {
                    removeFragment(currentFragment);
                    CydeZaApplication.detailsLoaded = false;
                    // A summary reached from the scanner returns to a new ScanFragment in replace
                    // mode, and the static fromScan flag is cleared first.
                    if (ProductSummaryFragment.fromScan) {
                        ProductSummaryFragment.fromScan = false;
                        gotoFragment(new ScanFragment(), null, true, false);
                    }
                }
                fromHome = false;
            }
            FragmentManager fm = getSupportFragmentManager();
            // super.onBackPressed() is never called, so with an empty back stack Back does nothing
            // and the activity stays open.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
                // After the immediate pop, the container's fragment is read back so
                // currentFragment, tab highlight and tab bar match the screen now showing.
                Fragment fragment = fm.findFragmentById(R.id.mainSwitchingFragmentContainer);
                currentFragment = fragment;
                if (fragment instanceof HomeFragmentNew) {
                    ((HomeFragmentNew) fragment).refreshProfileList();
                    showBurgerMenu();
                    showTabBar();
                    switchTabs(R.id.iv_bar_home, R.id.fl_bar_home);
                } else if (fragment instanceof SearchProductFragment) {

                    showTabBar();
                    switchTabs(R.id.iv_bar_search, R.id.fl_bar_search);
                } else if (fragment instanceof ScanFragment) {
                    switchTabs(R.id.iv_bar_scanner, R.id.fl_bar_scanner);
                    showTabBar();
                } else if (fragment instanceof FavoritesFragment) {
                    switchTabs(R.id.iv_bar_favorites, R.id.fl_bar_favorites);
                    showTabBar();
                } else if (fragment instanceof ShoppingListsFragment) {
                    showTabBar();
                    switchTabs(R.id.iv_bar_shopping_list, R.id.fl_bar_shopping_list);
                    ((ShoppingListsFragment) fragment).refreshShopList();
                    // Returning to shopping lists refreshes them and clears ScanFragment's static
                    // shoppingListDetailFragment.
                    ScanFragment.shoppingListDetailFragment = null;
                } else {
                    // Any screen that is not one of the five tab roots hides the tab bar.
                    hideTabBar();
                }
                if (currentFragment instanceof SearchProductFragment) {
                    ((SearchProductFragment) currentFragment).searchBoxFocusEvent(false);
                    ((SearchProductFragment) currentFragment).searchingOn = false;
                    // getView() may be null here; the resulting exception goes to the catch below.
                    currentFragment.getView().requestFocus();
                }

                if (fragment != null && fragment.isVisible()) {
                    currentFragment = fragment;
                }
            }
        } catch (Exception e) {
            // Any failure is logged to Crashlytics instead of crashing the app.
            Crashlytics.logException(e);
        }
    }

    /**
     * Only addToBackStack picks the mode. True adds the fragment above the current one with its
     * simple class name as both tag and back-stack name. False replaces the container, reusing an
     * instance already tagged with that class name. The tab bar shows only for the five tab-root
     * types.
     */
    public void gotoFragment(Fragment fragment, Bundle args, boolean tabRoot, boolean addToBackStack) {
        try {
            if (fragment == null) {
                return;
            }

            CydeZaApplication.hideSoftKeyboard(this);

            currentFragment = fragment;
            if (args != null) {
                // Arguments are set on the new instance, so when an existing tagged instance is
                // reused the arguments are not applied to it.
                fragment.setArguments(args);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (addToBackStack) {
                transaction.add(R.id.mainSwitchingFragmentContainer, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(fragment.getClass().getSimpleName());
            } else {
                // Reuse an already added instance of the same fragment class if there is one
                Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
                if (existingFragment != null) {
                    currentFragment = existingFragment;
                    // Example: gotoHome after onCreate finds the "HomeFragmentNew" tag and shows
                    // that original instance, and currentFragment points to it.
                    transaction.replace(R.id.mainSwitchingFragmentContainer, existingFragment, fragment.getClass().getSimpleName());
                } else {
                    transaction.replace(R.id.mainSwitchingFragmentContainer, fragment, fragment.getClass().getSimpleName());

                }
            }
            // commitAllowingStateLoss lets navigation proceed even after state is saved.
            transaction.commitAllowingStateLoss();

            // The check uses the passed fragment's type, which matches any reused instance since
            // reuse is keyed by class name.
            if (!(fragment instanceof HomeFragmentNew) && !(fragment instanceof SearchProductFragment)
                    && !(fragment instanceof ScanFragment) && !(fragment instanceof FavoritesFragment) && !(fragment instanceof ShoppingListsFragment)) {

                hideTabBar();
            } else {
                showTabBar();
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Unlike gotoFragment, tabRoot chooses add versus replace-with-reuse, addToBackStack adds an
     * unnamed entry, and commit() is used. Failures after state is saved are swallowed silently,
     * with no Crashlytics log.
     */
    public void gotoFragmentSummaryScreen(Fragment fragment, Bundle args, boolean tabRoot, boolean addToBackStack) {
        try {
            if (fragment == null) {
                return;
            }

            CydeZaApplication.hideSoftKeyboard(this);

            currentFragment = fragment;
            if (args != null) {
                fragment.setArguments(args);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (tabRoot) {
                transaction.add(R.id.mainSwitchingFragmentContainer, fragment, fragment.getClass().getSimpleName());
            } else {
                Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
                if (existingFragment != null) {
                    currentFragment = existingFragment;
                    transaction.replace(R.id.mainSwitchingFragmentContainer, existingFragment, fragment.getClass().getSimpleName());
                } else {
                    transaction.replace(R.id.mainSwitchingFragmentContainer, fragment, fragment.getClass().getSimpleName());

                }
            }
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();

            if (!(fragment instanceof HomeFragmentNew) && !(fragment instanceof SearchProductFragment)
                    && !(fragment instanceof ScanFragment) && !(fragment instanceof FavoritesFragment) && !(fragment instanceof ShoppingListsFragment)) {
                hideTabBar();
            } else {
                showTabBar();
            }

        } catch (Exception e) {
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        PostAPI.getInstance(this);

        // Opens the scanner deferred by onRequestPermissionsResult, then clears the flag so it
        // runs once.
        if (mOpenScanner) {
            goToScannerScreen();
            mOpenScanner = false;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a zero sum means every
        // permission was granted. Example: {0, 0} gives 0 and opens the scanner; {0, -1} gives -1
        // and does not.
        int sum = 0;
        for (int number : grantResults) {
            sum = sum + number;
        }
        // All requested permissions granted for the camera request
        if (requestCode == AppUtils.REQ_CODE_CAMERA_PERMISSIONS) {
            // The length check rejects an empty result array, which also sums to 0.
            if (grantResults.length > 0 && sum == 0) {
                mOpenScanner = true;

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab's highlight is switched before navigating, so it changes even when navigation
        // returns early.
        switch (v.getId()) {
            case R.id.iv_bar_home:
                switchTabs(R.id.iv_bar_home, R.id.fl_bar_home);
                gotoHome();
                break;
            case R.id.iv_bar_favorites:
                switchTabs(R.id.iv_bar_favorites, R.id.fl_bar_favorites);
                gotoFavourite();
                break;
            case R.id.iv_bar_search:
                switchTabs(R.id.iv_bar_search, R.id.fl_bar_search);
                gotoSearch();
                break;
            case R.id.iv_bar_shopping_list:
                switchTabs(R.id.iv_bar_shopping_list, R.id.fl_bar_shopping_list);
                gotoShopping();
                break;
            case R.id.iv_bar_scanner:
                switchTabs(R.id.iv_bar_scanner, R.id.fl_bar_scanner);
                // Opens the scanner at once if camera permission is already held; otherwise the
                // grant comes back through onRequestPermissionsResult and onResume.
                AppUtils.checkCameraPermissionInActivity(MainActivity.this, MainActivity.this, new RuntimePermissionListener() {
                    @Override
                    public void permissionsAlreadyApproved() {
                        goToScannerScreen();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Closes the menu, skips if the scanner is already showing, and otherwise opens it in replace
     * mode.
     */
    private void goToScannerScreen() {
        removeMenu();
        if (currentFragment instanceof ScanFragment)
            return;
        ScanFragment scanFragment = new ScanFragment();
        gotoFragment(scanFragment, null, true, false);
    }

    @Override
    public void popBackStackWithTag(String tag) {
    }

    private void clearFragmentBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
            // Popping inclusively to the first entry's id empties the whole back stack;
            // popBackStack runs asynchronously.
            manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void moveToAllergensCategoryFragment(String profileId, boolean isFromOnBoarding) {

        if (!(currentFragment instanceof AllergenFragment)) {
            // The allergen step is stacked with a back-stack entry; it is skipped when it is
            // already the current screen.
            gotoFragment(AllergenFragment.newInstance(profileId, isFromOnBoarding), null, false, true);
        }
    }

    public void moveToGetStartedFragment() {
        if (!(currentFragment instanceof GetStartedFragment)) {
            // Hides the burger icon for the onboarding screen; moveToHomeScreen and
            // moveToThankYouFragment show it again.
            hideBurgerMenu();
            gotoFragment(GetStartedFragment.newInstance("Thank You", "Now lets set up your dietary profile",
                    true, false), null, false, true);
        }
    }

    @Override
    public void moveToLifeStylesCategoryFragment(String profileId, boolean isFromOnBoarding) {
        if (!(currentFragment instanceof LifeStylesFragment)) {
            gotoFragment(LifeStylesFragment.newInstance(profileId, isFromOnBoarding), null, false, true);
        }
    }

    @Override
    public void moveToIngredientsCategoryFragment(String profileId, boolean isFromOnBoarding) {

        if (!(currentFragment instanceof IngredientFragment)) {
            gotoFragment(IngredientFragment.newInstance(profileId, isFromOnBoarding), null, false, true);
        }
    }

    @Override
    public void moveToFoodProfileCompletedFragment() {
        try {
            // Added over the current screen with no back-stack entry, and currentFragment is left
            // unchanged; failures are swallowed.
            DietProfileCompletedFragment dietProfileCompletedFragment = DietProfileCompletedFragment.newInstance(false);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.mainSwitchingFragmentContainer, dietProfileCompletedFragment, "DietProfileCategoryFragment");
            transaction.commit();
        } catch (Exception e) {

        }

    }

    public void moveToHomeScreen() {
        try {
            // Acts only when a fragment tagged "HomeFragmentNew" exists; replace removes every
            // other fragment in the container, but back-stack entries stay.
            if (fragmentManager.findFragmentByTag("HomeFragmentNew") != null) {
                currentFragment = fragmentManager.findFragmentByTag("HomeFragmentNew");
                fragmentManager.beginTransaction().replace(R.id.mainSwitchingFragmentContainer, ((HomeFragmentNew) fragmentManager.findFragmentByTag("HomeFragmentNew"))).commit();
                showTabBar();
                showBurgerMenu();
                ((HomeFragmentNew) currentFragment).refreshProfileList();

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setProfileDetails(CommonApiResponseModel commonApiResponseModel) {

    }

    @Override
    public void updateAllergen(AllergenDetails allergenDetails) {
        // Forwards to the fragment registered under its simple class name by gotoFragment; does
        // nothing if it is not added.
        if (fragmentManager != null && fragmentManager.findFragmentByTag("AllergenFragment") != null) {
            currentFragment = fragmentManager.findFragmentByTag("AllergenFragment");

            ((AllergenFragment) fragmentManager.findFragmentByTag("AllergenFragment")).updateAllergen(allergenDetails);
        }
    }

    @Override
    public void updateLifeStyle(LifeStyleDetails lifeStyleDetails) {
        if (fragmentManager != null && fragmentManager.findFragmentByTag("LifeStylesFragment") != null) {
            currentFragment = fragmentManager.findFragmentByTag("LifeStylesFragment");

            ((LifeStylesFragment) fragmentManager.findFragmentByTag("LifeStylesFragment")).updateLifeStyle(lifeStyleDetails);
        }
    }

    @Override
    public void updateIngredients(IntoleranceDetails intoleranceDetails) {
        if (fragmentManager != null && fragmentManager.findFragmentByTag("IngredientFragment") != null) {
            currentFragment = fragmentManager.findFragmentByTag("IngredientFragment");

            ((IngredientFragment) fragmentManager.findFragmentByTag("IngredientFragment")).updateIngredients(intoleranceDetails);
        }
    }

    @Override
    public void onPositiveButtonClicked() {

    }

    @Override
    public void popBackStack() {
        // Pops synchronously but, unlike onBackPressed, does not re-sync currentFragment, tab
        // highlight or tab bar.
        fragmentManager.popBackStackImmediate();
    }

    @Override
    public void moveToThankYouFragment() {
        try {
            // Same as moveToHomeScreen, but the profile list is not refreshed.
            if (fragmentManager != null && fragmentManager.findFragmentByTag("HomeFragmentNew") != null) {
                currentFragment = fragmentManager.findFragmentByTag("HomeFragmentNew");
                fragmentManager.beginTransaction().replace(R.id.mainSwitchingFragmentContainer, (fragmentManager.findFragmentByTag("HomeFragmentNew"))).commit();
                showTabBar();
                showBurgerMenu();
            }
        } catch (Exception e) {

        }
    }

    public void goToInformationFragment() {
        // Stacks the information screen with an empty access code through gotoFragment.
        gotoFragment(AdditionalInformationFragment.newInstance(""), null, false, true);
    }

    @Override
    public void moveToInformationFragment(String accessCode) {
        try {
            // Added over the current screen with the given access code, with no back-stack entry
            // and no change to currentFragment.
            AdditionalInformationFragment additionalInformationFragment = AdditionalInformationFragment.newInstance(accessCode);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.mainSwitchingFragmentContainer, additionalInformationFragment, "AdditionalInformationFragment");
            transaction.commit();
        } catch (Exception e) {

        }
    }

}
