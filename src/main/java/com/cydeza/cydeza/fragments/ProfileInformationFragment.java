/*
 * Shows a form for creating a profile or updating one, with a name, a birth year, a gender and an
 * avatar photo taken from the camera or the gallery. onActivityCreated stores the activity and
 * calls prepareViews, which reads the newInstance arguments, fills the spinners and, in update
 * mode, loads the saved details into the fields. The done button checks the name, then the year,
 * then the gender, and posts an edit or a create request. Avatar file paths are saved per profile
 * id and shown with Picasso. Permission requests return through onRequestPermissionsResult to the
 * same capture methods the dialog calls.
 */
package com.cydeza.cydeza.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.JSONHelper;
import com.cydeza.cydeza.JSONResponse;
import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.customviews.ValidationFieldLayout;
import com.cydeza.cydeza.interfaces.OnBoardingInterface;
import com.cydeza.cydeza.models.CommonApiResponseModel;
import com.cydeza.cydeza.models.GetProfileInformationModel;
import com.cydeza.cydeza.models.ProfileModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInformationFragment extends BaseMiddleFragment implements View.OnClickListener {

    private ImageView ivAvatar;
    private TextView tvRequiredFields;
    private ValidationFieldLayout vlProfileName;
    private Spinner spYears;
    private Spinner spGender;
    /**
     * Set from the arguments in prepareViews; when true, the done button edits the profile instead
     * of creating one, and the header shows the update texts.
     */
    private boolean isUpdateProfile;
    private boolean isPrimaryProfile;
    /**
     * Stays null until a getProfileDetails response arrives, and is then replaced by every parsed
     * response, even one whose status is not OK.
     */
    private GetProfileInformationModel getProfileInformationModel;
    /**
     * Assigned in onActivityCreated before prepareViews runs, so it is null while onCreateView
     * runs.
     */
    private Activity activity;


    /**
     * Index 0 holds the "SELECT" placeholder. If the current year is Y, index 1 holds Y and index
     * k holds Y-k+1, down to 1900.
     */
    private final List<String> years = new ArrayList<>();
    /**
     * Position 0 is a placeholder that validation rejects. Positions 1 and 2 map to the gender
     * codes 0 and 1 sent to the server.
     */
    private final String gender[] = {"SELECT", "Male", "Female"};

    private static final String TAG_IS_UPDATE_PROFILE = "IS_UPDATE_PROFILE";
    private static final String TAG_PROFILE_ID = "PROFILE_ID";
    private static final String TAG_IS_PRIMARY_PROFILE = "IS_PRIMARY_PROFILE";
    private String profileId;
    /**
     * Set just before the camera starts and read back when the REQ_CODE_TAKE_PHOTO result arrives,
     * because that result is not read from the returned intent.
     */
    private Uri takePhotoReturnUri;

    /**
     * The request codes tell onActivityResult and onRequestPermissionsResult which flow a callback
     * belongs to.
     */
    private static final int REQ_CODE_PICK_IMAGE = 100;
    private static final int REQ_CODE_TAKE_PHOTO = 101;
    private static final int REQ_CODE_CAMERA_STORAGE_PERMISSIONS = 103;
    private static final int REQ_CODE_STORAGE_PERMISSIONS = 104;

    /**
     * The three values travel in the arguments bundle and are read back in prepareViews.
     */
    public static ProfileInformationFragment newInstance(boolean isUpdateProfile, String profileId, boolean isPrimaryProfile) {
        ProfileInformationFragment fragment = new ProfileInformationFragment();
        Bundle args = new Bundle();
        args.putBoolean(TAG_IS_UPDATE_PROFILE, isUpdateProfile);
        args.putString(TAG_PROFILE_ID, profileId);
        args.putBoolean(TAG_IS_PRIMARY_PROFILE, isPrimaryProfile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are found and wired later, in prepareViews.
        return inflater.inflate(R.layout.fragment_profile_information, container, false);
    }

    @Override
    public void onClick(View view) {

        // Runs before every click, so the keyboard closes even when the click leads to nothing.
        CydeZaApplication.hideSoftKeyboard(activity);

        switch (view.getId()) {
            case R.id.iv_avatar_profile_information:
                final Dialog profilePictureModal = CydeZaApplication.createDialog(getContext(), R.layout.profile_picture_modal);

                View profilePictureModalCameraBtn = profilePictureModal.findViewById(R.id.profilePictureModalCameraBtn);
                View profilePictureModalLibraryBtn = profilePictureModal.findViewById(R.id.profilePictureModalLibraryBtn);
                View profilePictureModalCancelBtn = profilePictureModal.findViewById(R.id.profilePictureModalCancelBtn);
                View backButton = profilePictureModal.findViewById(R.id.backButton);

                // One listener serves all four dialog buttons and dismisses the dialog first.
                // Cancel and back match neither id, so they only close the dialog.
                View.OnClickListener commonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profilePictureModal.dismiss();
                        if (view.getId() == R.id.profilePictureModalCameraBtn) {
                            // The camera also needs storage permission because the photo is
                            // written to a file on external storage.
                            String cameraPermissions[] = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (AppUtils.hasRequiredPermissions(getContext(), cameraPermissions)) {
                                capturePhotoFromCamera();
                            } else {
                                // If the request is granted, onRequestPermissionsResult calls
                                // capturePhotoFromCamera.
                                requestPermissions(cameraPermissions, REQ_CODE_CAMERA_STORAGE_PERMISSIONS);
                            }
                        } else if (view.getId() == R.id.profilePictureModalLibraryBtn) {
                            String storagePermissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (AppUtils.hasRequiredPermissions(getContext(), storagePermissions)) {
                                capturePhotoFromGallery();
                            } else {
                                requestPermissions(storagePermissions, REQ_CODE_STORAGE_PERMISSIONS);
                            }
                        }
                    }
                };

                profilePictureModalCameraBtn.setOnClickListener(commonClickListener);
                profilePictureModalLibraryBtn.setOnClickListener(commonClickListener);
                profilePictureModalCancelBtn.setOnClickListener(commonClickListener);
                backButton.setOnClickListener(commonClickListener);
                profilePictureModal.show();
                break;
            case R.id.fragment_profile_information_btn_done:

                // Checks run in order and only the first failure is shown: the name, then the
                // year, then the gender.
                if (!vlProfileName.isInputValid()) {
                    showErrorField();
                } else if (spYears.getSelectedItemPosition() == 0) {
                    tvRequiredFields.setVisibility(View.VISIBLE);
                    tvRequiredFields.setText(R.string.please_select_yob);
                } else if (spGender.getSelectedItemPosition() == 0) {
                    tvRequiredFields.setVisibility(View.VISIBLE);
                    tvRequiredFields.setText(R.string.please_select_gender);
                } else {
                    hideCommonErrorLabel();
                    // Update mode edits the existing profile; otherwise the primary flag from the
                    // arguments is passed on to the create request.
                    if (isUpdateProfile)
                        callEditProfileApi();
                    else {
                        if (isPrimaryProfile) {
                            callCreateProfileApi(true);
                        } else {
                            callCreateProfileApi(false);
                        }
                    }
                }
                break;
            case R.id.fragment_profile_information_btn_delete:
                // The Runnable shows a progress dialog and asks the server to delete the profile
                // in profileId.
                CydeZaApplication.showConfirmModal(getContext(), getString(R.string.delete_profile_confirmation), new Runnable() {
                    @Override
                    public void run() {

                        final ProgressDialog progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading));

                        PostAPI.getInstance(activity).requestDeleteProfile(profileId, new PostAPI.PostResponseHandler() {
                            @Override
                            public void onPostResponse(JSONObject result) {
                                if (result != null) {
                                    JSONResponse jsonResponse = JSONHelper.getInstance().parseErrorResponse(result);

                                    // On STATUS_OK the activity goes back. On any other status the
                                    // progress dialog is cancelled and an error modal appears only
                                    // for STATUS_NO_CONNECTION.
                                    if (jsonResponse.status == JSONHelper.STATUS_OK) {
                                        ((MainActivity) activity).goBack();
                                    } else {
                                        // Any exception from cancel is swallowed so that the error
                                        // handling below still runs.
                                        try {
                                            progress.cancel();
                                        } catch (Exception ignored) {

                                        }
                                        if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION) {
                                            CydeZaApplication.showErrorModal(getContext(), jsonResponse.error);
                                        }
                                        return;
                                    }
                                }
                                // Reached after status 1 and when the response is null; both close
                                // the dialog here.
                                try {
                                    progress.cancel();
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Picks any image type; the result arrives as REQ_CODE_PICK_IMAGE.
     */
    private void capturePhotoFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQ_CODE_PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // permission was granted. For example, results {0, -1} sum to -1, and nothing opens.
        int sum = 0;
        for (int grantResult : grantResults) {
            sum += grantResult;
        }

        switch (requestCode) {
            case REQ_CODE_CAMERA_STORAGE_PERMISSIONS:
                // An empty result array also sums to 0, so the length check keeps it from counting
                // as granted.
                if (grantResults.length > 0 && sum == PackageManager.PERMISSION_GRANTED) {
                    capturePhotoFromCamera();
                }
                break;

            case REQ_CODE_STORAGE_PERMISSIONS:
                if (grantResults.length > 0 && sum == PackageManager.PERMISSION_GRANTED) {
                    capturePhotoFromGallery();
                }
                break;
        }
    }

    /**
     * Opens the camera and asks for a photo, which will be stored in the CydeZa folder
     * of external storage.
     */
    private void capturePhotoFromCamera() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The result of mkdirs is ignored; if the folder already exists, the photo is still
            // written into it.
            File dir = new File(Environment.getExternalStorageDirectory(), "CydeZa");
            dir.mkdirs();
            // The file is named by the current time in milliseconds, so each photo gets a new
            // file.
            File photo = new File(dir.getAbsoluteFile() + "/" + System.currentTimeMillis() + ".jpg");
            takePhotoReturnUri = Uri.fromFile(photo);

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(takePictureIntent, REQ_CODE_TAKE_PHOTO);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onActivityResult(int request, int resultCode, Intent intent) {
        super.onActivityResult(request, resultCode, intent);

        // Only RESULT_OK is handled, so a cancelled pick or capture leaves the avatar as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (request == REQ_CODE_PICK_IMAGE) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // If the URI cannot be turned into a file path, nothing is saved or shown.
                    String filePath = CydeZaApplication.uriToFilePath(uri);
                    if (filePath != null) {
                        // Saved under profileId so that getProfileDetails can show this picture
                        // again later.
                        CydeZaApplication.saveProfileAvatarPath(activity, profileId, filePath);
                        // The placeholder drawable follows the loaded gender, with 0 selecting the
                        // male icon. This reads getProfileInformationModel, which is set only by
                        // getProfileDetails; while no details have loaded, the male icon is used.
                        CydeZaApplication.loadImageFileWithPicasso(new File(filePath), ivAvatar, getProfileInformationModel == null || getProfileInformationModel.getProfileDetail() == null || getProfileInformationModel.getProfileDetail().getGender() == 0 ? R.drawable.ico_profile_male : R.drawable.ico_profile_female);
                    }
                }
            } else if (request == REQ_CODE_TAKE_PHOTO) {
                // Uses the URI stored in capturePhotoFromCamera, not the returned intent.
                String filePath = CydeZaApplication.uriToFilePath(takePhotoReturnUri);
                if (filePath != null) {
                    CydeZaApplication.saveProfileAvatarPath(activity, profileId, filePath);
                    CydeZaApplication.loadImageFileWithPicasso(new File(filePath), ivAvatar, getProfileInformationModel == null || getProfileInformationModel.getProfileDetail() == null || getProfileInformationModel.getProfileDetail().getGender() == 0 ? R.drawable.ico_profile_male : R.drawable.ico_profile_female);
                }
            }

        }
    }

    /**
     * Builds a ProfileModel from the form, posts it as Gson JSON and reports the outcome in a
     * message modal.
     */
    private void callEditProfileApi() {

        ProfileModel profileModel = new ProfileModel();
        profileModel.setProfileGUID(profileId);
        // Spinner position 1 (Male) becomes code 0 and position 2 (Female) becomes code 1, the
        // reverse of the mapping in getProfileDetails.
        profileModel.setGender(spGender.getSelectedItemPosition() == 1 ? 0 : 1);
        profileModel.setProfileName(vlProfileName.getEditTextInput());
        // Validation has already ruled out position 0, so this is a year string.
        profileModel.setYearOfBirth(spYears.getSelectedItem().toString());

        final AppUtils appUtils = new AppUtils();
        appUtils.showLoaderDialog(getContext());
        PostAPI.getInstance(activity).postEditProfileCydeZa(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject result) {

                // A null result or a null parsed model shows no message; the loader is still
                // dismissed below.
                if (result != null) {
                    CommonApiResponseModel commonApiResponseModel = new GsonBuilder().create().fromJson(result.toString(), CommonApiResponseModel.class);
                    if (commonApiResponseModel != null) {
                        // Only on success does the message's Runnable call onBackPressed to leave
                        // the form.
                        if (commonApiResponseModel.getStatus() != JSONHelper.STATUS_OK)
                            CydeZaApplication.showMessageModal(getContext(), getString(R.string.message), getString(R.string.profile_failure_updation), null);
                        else 
                            CydeZaApplication.showMessageModal(getContext(), getString(R.string.message), getString(R.string.profile_successful_updation), new Runnable() {
                                @Override
                                public void run() {
                                    activity.onBackPressed();
                                }
                            });
                    }
                }
                appUtils.dismissLoaderDialog();
            }
        }, new GsonBuilder().create().toJson(profileModel));
    }

    private void hideCommonErrorLabel() {
        tvRequiredFields.setVisibility(View.GONE);
    }

    private void showErrorField() {
        tvRequiredFields.setText(R.string.validation_required_fields);
        tvRequiredFields.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the profile, fills the name, gender and year fields, and shows any avatar saved on
     * the device for this id.
     */
    private void getProfileDetails(final String profileId) {
        final AppUtils appUtils = new AppUtils();
        appUtils.showLoaderDialog(getContext());
        PostAPI.getInstance(activity).requestProfileDetails(new PostAPI.PostResponseHandler() {

            @Override
            public void onPostResponse(JSONObject result) {
                if (result != null) {
                    Gson gson = new GsonBuilder().create();
                    getProfileInformationModel = gson.fromJson(result.toString(), GetProfileInformationModel.class);
                    // The fields are filled only when the status is OK.
                    if (getProfileInformationModel != null && getProfileInformationModel.getStatus() == JSONHelper.STATUS_OK) {
                        vlProfileName.getEditText().setText(getProfileInformationModel.getProfileDetail().getProfileName());
                        // Gender code g selects spinner position g+1, so code 0 selects Male and
                        // code 1 selects Female.
                        spGender.setSelection(getProfileInformationModel.getProfileDetail().getGender() + 1);
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        // The position is Y-(yob-1). For example, with yob Y-30 this gives 31, and
                        // index 31 holds Y-31+1 = Y-30. parseInt throws if the year is not
                        // numeric.
                        spYears.setSelection(year - (Integer.parseInt(getProfileInformationModel.getProfileDetail().getYearOfBirth()) - 1));
                        // The avatar comes from the path saved on the device, not from the server
                        // response.
                        String imageUri = CydeZaApplication.loadProfileAvatarPath(activity, profileId);
                        if (imageUri != null)
                            CydeZaApplication.loadImageFileWithPicasso(new File(imageUri), ivAvatar, getProfileInformationModel.getProfileDetail().getGender() == 0 ? R.drawable.ico_profile_male : R.drawable.ico_profile_female);
                    }
                }

                appUtils.dismissLoaderDialog();
            }
        }, profileId);
    }

    /**
     * Reads the arguments, builds the spinner adapters, wires the click listeners and, in update
     * mode, switches the UI to editing and loads the details.
     */
    private void prepareViews(View view) {
        isUpdateProfile = getArguments().getBoolean(TAG_IS_UPDATE_PROFILE);
        isPrimaryProfile = getArguments().getBoolean(TAG_IS_PRIMARY_PROFILE);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // years is a final field that lives as long as the fragment, so it is cleared to keep a
        // repeated call from adding a second set of entries.
        years.clear();
        years.add("SELECT");

        for (int k = year; k >= 1900; k--) {
            years.add(String.valueOf(k));
        }


        ArrayAdapter yearsArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, years);
        yearsArrayAdapter.setDropDownViewResource(R.layout.layout_spinner_display_item);

        // profileId has to be set before getProfileDetails and the avatar handlers use it.
        profileId = getArguments().getString(TAG_PROFILE_ID);

        spGender = (Spinner) view.findViewById(R.id.sp_gender);
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar_profile_information);
        ivAvatar.setOnClickListener(this);
        spYears = (Spinner) view.findViewById(R.id.sp_year);
        spYears.setAdapter(yearsArrayAdapter);
        vlProfileName = (ValidationFieldLayout) view.findViewById(R.id.fragment_profile_information_vl_profile_name);
        tvRequiredFields = (TextView) view.findViewById(R.id.fragment_profile_information_tv_required_fields);
        view.findViewById(R.id.fragment_profile_information_btn_done).setOnClickListener(this);

        //UI Changes for Edit Profile functionality

        if (isUpdateProfile) {
            View deleteButton;
            // The delete button is shown and wired only for a non-primary profile, so the primary
            // profile cannot be deleted from this screen.
            if (!isPrimaryProfile) {
                deleteButton = view.findViewById(R.id.fragment_profile_information_btn_delete);
                deleteButton.setOnClickListener(this);
                deleteButton.setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.edit_picture).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_avatar_profile_information).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fragment_profile_information_tv_header)).setText(getString(R.string.update_profile));
            ((TextView) view.findViewById(R.id.fragment_profile_information_btn_done)).setText(getString(R.string.update));
            getProfileDetails(profileId);
        }
        ArrayAdapter genderArrayAdapter = new ArrayAdapter<>(activity, R.layout.layout_spinner_item, gender);
        genderArrayAdapter.setDropDownViewResource(R.layout.layout_spinner_display_item);
        spGender.setAdapter(genderArrayAdapter);
    }

    /**
     * Sends the create request. On success it records the new id, logs in for a primary profile
     * and moves on to the next screen.
     */
    private void callCreateProfileApi(final boolean isPrimaryProfile) {


        String profileName = vlProfileName.getEditTextInput();
        String profileDOB = spYears.getSelectedItem().toString();
        String chosenGender = spGender.getSelectedItem().toString();

        final boolean isFemale;


        final ProgressDialog progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading));


        // isFemale is true only when the selected text equals the R.string.female string, ignoring
        // case.
        isFemale = chosenGender.equalsIgnoreCase(getString(R.string.female));


        // The birthday is sent as 1 January of the chosen year, with an empty string as the second
        // argument.
        PostAPI.getInstance(activity).requestCreateProfile(profileName, "", AppUtils.getBirthdayString(1, 1, Integer.parseInt(profileDOB)), isFemale, isPrimaryProfile, new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject result) {

                JSONResponse jsonResponse = JSONHelper.getInstance().parseCreateProfileResponse(result);

                if (jsonResponse.status == JSONHelper.STATUS_OK) {
                    try {
                        progress.cancel();
                    } catch (Exception ignored) {
                    }
                    try {
                        // The new id comes from the response's "ProfileID"; a primary profile then
                        // logs in with it and the stored email address.
                        profileId = result.getString("ProfileID");
                        if (isPrimaryProfile)
                            PostAPI.getInstance(activity).logIn(profileId, CydeZaApplication.loadUserEmailAddress());
                    } catch (JSONException e) {
                        // If the id is missing, the error is logged and navigation still goes
                        // ahead with the previous profileId.
                        new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
                    }
                    sendProfileCreatedEvent();

                    // A non-primary profile stores its id on MainActivity and opens the
                    // get-started screen; a primary profile goes to the access code screen through
                    // OnBoardingInterface.
                    if (!isPrimaryProfile) {
                        ((MainActivity) activity).profileId = profileId;
                        ((MainActivity) activity).moveToGetStartedFragment();
                    } else
                        ((OnBoardingInterface) activity).moveToAccessCodeFragment();
                } else {
                    try {
                        progress.cancel();
                    } catch (Exception ignored) {

                    }
                    if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION) {
                        CydeZaApplication.showErrorModal(getContext(), jsonResponse.error);
                    }
                }

            }
        });

    }

    /**
     * Reports a "select_content" event to the application's updateEventOnGA for each profile
     * created.
     */
    private void sendProfileCreatedEvent() {
        CydeZaApplication app = (CydeZaApplication) activity.getApplication();
        app.updateEventOnGA("select_content", "Create Profile", "Profile", "Create", null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be set before prepareViews, which uses it for the gender adapter and the
        // API calls.
        activity = getActivity();
        prepareViews(getView());
    }
}
