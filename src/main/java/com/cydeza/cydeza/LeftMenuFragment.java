/*
 * Builds the side navigation menu, sends each row tap to a MainActivity navigation call and runs
 * the account deletion flow. onCreateView inflates the layout and registers this fragment as the
 * click listener on every row. onActivityCreated then shows or hides rows depending on whether
 * PostAPI reports an Evelina user. The My Account and Help rows expand and collapse their
 * submenus. Delete account first shows a confirmation modal in deleteUserDialog. Only then does
 * deleteAccount post a feedback survey and, on success, log out to LoginActivity.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cydeza.cydeza.activities.TermsConditionsActivityNew;
import com.cydeza.cydeza.fragments.ProfileInformationFragment;
import com.cydeza.cydeza.models.SurveyQuestionAnswer;
import com.cydeza.cydeza.models.SurveyQuestionAnswerResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class LeftMenuFragment extends BaseMiddleFragment implements View.OnClickListener {
    /**
     * These are the icons and labels of the two expandable rows, and onClick swaps their images
     * and text colours when a submenu opens or closes.
     */
    ImageView ivArrowMyAccount, ivAccount, ivArrowHelp, ivHelp;
    TextView tvMyAccount, tvHelp;
    /**
     * These are the two submenus and their header rows, and a submenu's current visibility decides
     * whether a tap on its header opens or closes it.
     */
    View myAccountSubMenu, helpSubmenu, myAccountMenu, helpMenu;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass is called first, but its return value is discarded, and the view inflated
        // here is the one returned.
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager itself adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.left_menu_fragment, container, false);
        // Every row uses this fragment as its listener, so onClick needs a case for each id wired
        // here. An id without a case falls to default and does nothing.
        view.findViewById(R.id.homeRow).setOnClickListener(this);
        view.findViewById(R.id.row_contact_us).setOnClickListener(this);
        view.findViewById(R.id.row_access_code).setOnClickListener(this);
        view.findViewById(R.id.row_add_profile).setOnClickListener(this);
        view.findViewById(R.id.row_edit_profile).setOnClickListener(this);
        view.findViewById(R.id.row_change_password).setOnClickListener(this);
        view.findViewById(R.id.row_delete_account).setOnClickListener(this);
        view.findViewById(R.id.row_notifications).setOnClickListener(this);
        view.findViewById(R.id.row_rate_the_app).setOnClickListener(this);
        view.findViewById(R.id.quick_search_row).setOnClickListener(this);
        view.findViewById(R.id.homeLogoutRow).setOnClickListener(this);
        view.findViewById(R.id.homeTermsRow).setOnClickListener(this);
        view.findViewById(R.id.home_feedback).setOnClickListener(this);
        view.findViewById(R.id.food_alerts_row).setOnClickListener(this);
        view.findViewById(R.id.links_blogs_row).setOnClickListener(this);
        view.findViewById(R.id.guidance_notes_row).setOnClickListener(this);
        view.findViewById(R.id.tv_tutorial_row).setOnClickListener(this);


        ivArrowMyAccount = (ImageView) view.findViewById(R.id.iv_arrow_my_account);
        ivArrowHelp = (ImageView) view.findViewById(R.id.iv_arrow_help);
        ivAccount = (ImageView) view.findViewById(R.id.iv_my_account_left_menu);
        ivHelp = (ImageView) view.findViewById(R.id.iv_help_left_menu);
        tvMyAccount = (TextView) view.findViewById(R.id.tv_my_account_left_menu);
        tvHelp = (TextView) view.findViewById(R.id.tv_help_left_menu);

        // The version row also gets a listener, and tapping it only closes the menu through
        // removeMenu.
        view.findViewById(R.id.row_tv_version).setOnClickListener(this);
        TextView tvVersion = (TextView) view.findViewById(R.id.row_tv_version);
        // The text is the version string resource, a space, and then the app version that AppUtils
        // reads from the context.
        tvVersion.setText(getResources().getString(R.string.version) + " " + new AppUtils().getAppVersion(getContext()));
        myAccountSubMenu = view.findViewById(R.id.ll_my_account_sub_menu);
        helpSubmenu = view.findViewById(R.id.ll_help_sub_menu);
        myAccountMenu = view.findViewById(R.id.my_account_row);
        myAccountMenu.setOnClickListener(this);
        // Listening on the submenu containers makes them clickable, and because their ids reach
        // the default case, taps on them are consumed without any action.
        myAccountSubMenu.setOnClickListener(this);
        helpSubmenu.setOnClickListener(this);
        helpMenu = view.findViewById(R.id.row_help);
        helpMenu.setOnClickListener(this);
        // A tap on the outer navigation area hides the menu through the ll_navigation_options
        // case.
        view.findViewById(R.id.ll_navigation_options).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Visibility is set here rather than in onCreateView because it needs getActivity() for
        // PostAPI and reaches views through getView(), which is only set after onCreateView has
        // returned.
        super.onActivityCreated(savedInstanceState);
        setViewsVisibility(getActivity(), getView());
    }

    /**
     * Evelina users see guidance notes only, while other users see links and blogs, food alerts,
     * add profile and the divider instead. Each branch sets all five views, so the result does not
     * depend on the layout's defaults.
     */
    private void setViewsVisibility(Activity activity, View view) {
        if (PostAPI.getInstance(activity).isEvelinaUser(getContext())) {
            view.findViewById(R.id.guidance_notes_row).setVisibility(View.VISIBLE);
            view.findViewById(R.id.links_blogs_row).setVisibility(View.GONE);
            view.findViewById(R.id.food_alerts_row).setVisibility(View.GONE);
            view.findViewById(R.id.row_add_profile).setVisibility(View.GONE);
            view.findViewById(R.id.view_menu_divider).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.guidance_notes_row).setVisibility(View.GONE);
            view.findViewById(R.id.links_blogs_row).setVisibility(View.VISIBLE);
            view.findViewById(R.id.food_alerts_row).setVisibility(View.VISIBLE);
            view.findViewById(R.id.row_add_profile).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_menu_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored under any other host, including rows that don't call MainActivity, such
        // as contact us and the two submenu toggles.
        if (getActivity() instanceof MainActivity) {
            final MainActivity mainActivity = (MainActivity) getActivity();

            switch (v.getId()) {
                case R.id.homeRow:
                    mainActivity.gotoHome();
                    mainActivity.switchTabs(R.id.iv_bar_home, R.id.fl_bar_home);
                    break;
                case R.id.homeTermsRow:
                    mainActivity.hideNavigationMenu();
                    JSONHelper jsonHelper = JSONHelper.getInstance();
                    // The user JSON stored under USER_INFO in APP.sp is parsed again into a login
                    // response for the terms screen. If parsing or the conversion throws, the
                    // stack trace is printed and no screen opens.
                    String userInfo = getActivity().getSharedPreferences("APP.sp", Context.MODE_PRIVATE).getString("USER_INFO", "");
                    try {
                        JSONObject jsonObject = new JSONObject(userInfo);
                        Intent intent = new Intent(getActivity(),TermsConditionsActivityNew.class);
                        intent.putExtra("FROM_SIGNUP", 2);
                        intent.putExtra("LOGINED_USER", jsonHelper.parseLoginResponse(jsonObject,getActivity()));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.homeLogoutRow:
                    // A non-fatal Crashlytics report records the logout tap, but the logout itself
                    // runs only if the user confirms with OK in the modal.
                    Crashlytics.logException(new Exception("Logout Account"));
                    CydeZaApplication.showConfirmModal(getContext(), "Do you really want to logout?", "", "OK",
                            new Runnable() {
                                @Override
                                public void run() {
                                    mainActivity.gotoLogOut();
                                }
                            }, null);
                    break;
                case R.id.quick_search_row:
                    mainActivity.gotoReadyMadeSearch();
                    break;
                case R.id.row_notifications:
                    mainActivity.gotoNotifications();
                    break;
                case R.id.row_change_password:
                    // Accounts signed in through social login get a toast instead of the change
                    // password screen.
                    if (!new AppUtils().isSocialLogin(getActivity())) mainActivity.goToChangePassword();
                    else
                        Toast.makeText(getActivity(), getString(R.string.login_via_social), Toast.LENGTH_LONG).show();
                    break;
                case R.id.row_access_code:
                    // The flag is set before gotoAccessCodeScreen, so it is already true when that
                    // navigation runs.
                    mainActivity.isFromInternalAccessCodeFlow = true;
                    mainActivity.gotoAccessCodeScreen();
                    break;
                case R.id.row_edit_profile:
                    mainActivity.removeMenu();
                    // Evelina users go straight to the first profile. While profileRows is null or
                    // empty, nothing opens.
                    if (PostAPI.getInstance(getActivity()).isEvelinaUser(getContext())) {
                        if (CydeZaApplication.profileRows != null && !CydeZaApplication.profileRows.isEmpty())
                            mainActivity.gotoFragment(ProfileInformationFragment.newInstance(true, CydeZaApplication.profileRows.get(0).getProfileID(), true), null, false, true);
                        return;
                    }
                    // For other users, a single profile opens directly, and any other count shows
                    // a ProfileListDialog, including an empty list. A null list does nothing, and
                    // the menu has already been removed either way.
                    if (CydeZaApplication.profileRows != null) {
                        if (CydeZaApplication.profileRows.size() == 1) {
                            mainActivity.gotoFragment(ProfileInformationFragment.newInstance(true, CydeZaApplication.profileRows.get(0).getProfileID(), true), null, false, true);
                            return;
                        }
                        // Any exception while building or showing the dialog is only logged.
                        try {
                            new ProfileListDialog(mainActivity, CydeZaApplication.profileRows, new ProfileListDialog.OnProfileSelectListener() {
                                @Override
                                public void onProfileSelect(String id) {
                                    boolean isDefaultProfile = false;
                                    // The first entry of profileRows is treated as the default
                                    // profile, which matches the direct paths above that also pass
                                    // true for index 0.
                                    if (CydeZaApplication.profileRows.get(0).profileID.equals(id))
                                        isDefaultProfile = true;
                                    mainActivity.gotoFragment(ProfileInformationFragment.newInstance(true, id, isDefaultProfile), null, false, true);
                                }
                            }).show();
                        } catch (Exception e) {
                            Log.e("Error", "Message", e);
                        }
                    }
                    break;
                case R.id.row_add_profile:
                    mainActivity.removeMenu();
                    // The edit cases pass true and a profile id, while this one passes false, no
                    // id and false.
                    mainActivity.gotoFragment(ProfileInformationFragment.newInstance(false, null, false), null, false, true);
                    break;
                case R.id.row_contact_us:
                    // AppUtils opens an email composer, and the menu is not hidden here.
                    new AppUtils().composeEmail(getActivity());
                    break;
                case R.id.row_rate_the_app:
                    mainActivity.gotoRateApp();
                    break;
                case R.id.home_feedback:
                    mainActivity.hideNavigationMenu();
                    mainActivity.gotoFragment(new FeedbackFragment(), null, false, true);
                    break;
                case R.id.food_alerts_row:
                    mainActivity.gotoAlerts();
                    break;
                case R.id.links_blogs_row:
                    mainActivity.gotoBlogs();
                    break;
                case R.id.guidance_notes_row:
                    mainActivity.gotoGuidanceNotes();
                    break;
                case R.id.row_delete_account:
                    // Like logout, the tap is reported to Crashlytics, and then the menu hides
                    // before the confirmation modal appears.
                    Crashlytics.logException(new Exception("Delete Account"));
                    mainActivity.hideNavigationMenu();
                    deleteUserDialog(getActivity());
                    break;
                case R.id.ll_navigation_options:
                    mainActivity.hideNavigationMenu();
                    break;
                case R.id.row_tv_version:
                    mainActivity.removeMenu();
                    break;
                case R.id.my_account_row:
                    // A visible submenu collapses with the normal icons and clay text, and a
                    // hidden one expands with the selected icons and pink text. The two toggles
                    // are independent, so both submenus can be open at the same time.
                    if (myAccountSubMenu.getVisibility() == View.VISIBLE) {
                        myAccountSubMenu.setVisibility(View.GONE);
                        ivArrowMyAccount.setImageResource(R.drawable.open_arrow);
                        ivAccount.setImageResource(R.drawable.my_account);
                        tvMyAccount.setTextColor(getActivity().getResources().getColor(R.color.clay));
                    } else {
                        ivAccount.setImageResource(R.drawable.my_account_selected);
                        ivArrowMyAccount.setImageResource(R.drawable.close_arrow);
                        tvMyAccount.setTextColor(getActivity().getResources().getColor(R.color.color_tab_pink));
                        myAccountSubMenu.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.row_help:
                    // This is the same toggle as My Account, applied to the help submenu and its
                    // icons.
                    if (helpSubmenu.getVisibility() == View.VISIBLE) {
                        helpSubmenu.setVisibility(View.GONE);
                        ivHelp.setImageResource(R.drawable.help);
                        ivArrowHelp.setImageResource(R.drawable.open_arrow);
                        tvHelp.setTextColor(getActivity().getResources().getColor(R.color.clay));
                    } else {
                        ivHelp.setImageResource(R.drawable.help_selected);
                        ivArrowHelp.setImageResource(R.drawable.close_arrow);
                        tvHelp.setTextColor(getActivity().getResources().getColor(R.color.color_tab_pink));
                        helpSubmenu.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.tv_tutorial_row:
                    mainActivity.startTutorial();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Confirmation modal. Save dismisses the modal and starts the deletion request. Cancel and back
     * only dismiss the modal.
     */
    private void deleteUserDialog(final Activity activity) {
        // The buttons are found by the changePasswordSaveBtn, changePasswordCancelBtn and
        // importantInformationBackImage ids, so the delete_user layout must contain all three.
        final Dialog modal = CydeZaApplication.createModal(getContext(), R.layout.delete_user);
        View saveButton = modal.findViewById(R.id.changePasswordSaveBtn);
        View cancelButton = modal.findViewById(R.id.changePasswordCancelBtn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The modal closes first, and deleteAccount then shows its own loader.
                modal.dismiss();
                deleteAccount(activity);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modal.dismiss();
            }
        });
        View backButton = modal.findViewById(R.id.importantInformationBackImage);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modal.dismiss();
            }
        });
        modal.show();
    }

    private void deleteAccount(final Activity activity) {
        ArrayList<SurveyQuestionAnswer> surveyQuestionAnswer = new ArrayList<>();
        SurveyQuestionAnswer responseParam = new SurveyQuestionAnswer();
        responseParam.Question = "I no longer use the app.";
        responseParam.Answer = "Yes";
        surveyQuestionAnswer.add(responseParam);

        SurveyQuestionAnswerResponse surveyQuestionAnswerResponse = new SurveyQuestionAnswerResponse();
        surveyQuestionAnswerResponse.SurveyParams = surveyQuestionAnswer;
        final AppUtils appUtils = new AppUtils();
        // The loader stays on screen until the response callback dismisses it.
        appUtils.showLoaderDialog(activity);
        PostAPI.getInstance(activity).FeedbackSurvey(surveyQuestionAnswerResponse, new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                // Only a reply with Status 1 shows the toast, clears social login, logs out and
                // goes to LoginActivity.
                if (JSONHelper.getInstance().parseErrorResponse(response).status == JSONHelper.STATUS_OK) {
                    String responseMessage = "Account Deleted Successfully";
                    Toast.makeText(activity, responseMessage, Toast.LENGTH_SHORT).show();
                    new AppUtils().socialLogin(false, activity);
                    // The steps run in order: clear social login, log out, finish this activity,
                    // then start LoginActivity with NEW_TASK and CLEAR_TASK. This empties the
                    // task, so back cannot return to the menu.
                    PostAPI.getInstance(activity).logOut(activity);
                    activity.finish();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
                // Dismissed whether or not the account was deleted.
                appUtils.dismissLoaderDialog();
            }
        });
    }
}
