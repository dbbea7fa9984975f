/*
 * Wraps the server's API as one method per endpoint, plus the session values kept in shared
 * preferences. Each request method turns its arguments into a JSON body, mostly through json or
 * selection, and passes it with an endpoint name to post. post reads the server URL and the stored
 * token from the context last given to getInstance, so getInstance must have been called with a
 * live context before any request or getAccountID. Login replies go through keepAccountID, which
 * stores the account id before the caller's handler runs. A 401 reply sets
 * CydeZaApplication.tokenExpired unless logout is set, and saveUserToken clears that flag again.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cydeza.cydeza.alertsmodels.ChannelItem;
import com.cydeza.cydeza.models.IntoleranceSelectionModel;
import com.cydeza.cydeza.models.MultipleFeedReaderAsyncTask;
import com.cydeza.cydeza.models.SurveyQuestionAnswerResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import Util.AppConstants;

/**
 * The app's link to the CydeZa server and its session store.
 * <p>
 * Every request method sends one POST to {@code <server_url>api/<Name>} (server_url is a string
 * resource) with a JSON body built from its arguments and the stored token in the Authorization
 * header. The request runs on its own thread and the reply's JSON reaches the handler on the main
 * thread. A request that cannot reach the server, or gets no JSON back, hands the handler
 * {"Status":-1,"SystemError":"..."}. A handler may be null.
 * <p>
 * The session lives in the {@link AppConstants#SHARE_PREF_NAME} preferences.
 */
public class PostAPI {

    /**
     * Runs on the main thread with either the server's reply object or the no-connection object
     * that post builds when the request fails.
     */
    public interface PostResponseHandler {
        void onPostResponse(JSONObject response);
    }

    /**
     * Handed to each MultipleFeedReaderAsyncTask that sendAlertRequest starts, together with the
     * shared item list.
     */
    public interface AlertFeedResponseHandler {
        void onPostResponse(List<ChannelItem> items);
    }

    /**
     * The context of the latest getInstance call, normally the activity on screen.
     */
    public static Context activityContext;
    /**
     * Always holds the same value as activityContext. post, getAccountID and keepAccountID read
     * preferences and resources through this field, not through a context passed in.
     */
    public static Context context;
    /**
     * Set while the user is logging out, so a refused token then does not mark the session as
     * expired.
     */
    public static boolean logout = false;
    public static boolean flag1 = false;

    /**
     * Preference keys for the session values; logOut removes all three of them.
     */
    private static final String KEY_USER_TOKEN = "key_userToken";
    private static final String KEY_IS_ONBOARDING_COMPLETED = "key_isOnBoardingCompleted";
    private static final String KEY_ACCOUNT_ID = "key_accountID";

    /**
     * Created on the first getInstance call and never replaced, so every caller shares one object
     * and only the stored contexts change.
     */
    private static PostAPI instance;

    private PostAPI() {
    }

    public static PostAPI getInstance(Context ctx) {
        if (instance == null) {
            instance = new PostAPI();
        }
        // Both contexts are repointed on every call, even when the instance already exists, so a
        // request made afterwards uses the latest caller's context.
        activityContext = ctx;
        context = ctx;
        return instance;
    }

    // ===========================================================
    // Session
    // ===========================================================

    private static SharedPreferences prefs(Context ctx) {
        // Every session read and write goes through this one private preferences file, so a value
        // written here is seen by all other methods.
        return ctx.getSharedPreferences(AppConstants.SHARE_PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getAccountID() {
        // Returns an empty string until a login reply has carried an AccountID, and again after
        // logOut removes it.
        return prefs(context).getString(KEY_ACCOUNT_ID, "");
    }

    public boolean isLoggedIn(Context ctx) {
        // Only the presence of the token key counts. Its value and tokenExpired are not checked.
        return prefs(ctx).contains(KEY_USER_TOKEN);
    }

    /**
     * Takes the primary profile made during onboarding as the session's profile.
     */
    public void logIn(String profileId, String email) {
        CydeZaApplication.savePrimaryProfileId(profileId);
        CydeZaApplication.saveUserEmailAddress(email);
    }

    /**
     * Ends the session. The first-open flag and the device id stay.
     */
    public void logOut(Context ctx) {
        // commit writes synchronously, so isLoggedIn and isOnBoardingCompleted return false as
        // soon as this call returns.
        prefs(ctx).edit().remove(KEY_USER_TOKEN).remove(KEY_IS_ONBOARDING_COMPLETED)
                .remove(AppConstants.KEY_IS_EVELINA_USER).remove(KEY_ACCOUNT_ID).commit();
    }

    /**
     * token is the Authorization value, "<token_type> <access_token>".
     */
    public void saveUserToken(String token, Context ctx) {
        prefs(ctx).edit().putString(KEY_USER_TOKEN, token).commit();
        // Clearing the flag here lets a new login undo the expiry that a 401 in post had set.
        CydeZaApplication.tokenExpired = false;
    }

    public boolean isOpenFirstTime(Context ctx) {
        // Defaults to true, so a fresh install reads as a first open until saveFirstTime stores
        // false.
        return prefs(ctx).getBoolean(AppConstants.KEY_IS_FIRST_TIME, true);
    }

    public void saveFirstTime(Context ctx) {
        prefs(ctx).edit().putBoolean(AppConstants.KEY_IS_FIRST_TIME, false).commit();
    }

    /**
     * Makes the device id once; later calls keep it.
     */
    public void saveDeviceUDID(Context ctx) {
        // The contains check keeps the first UUID, so every later UpdateDeviceInfo call reports
        // the same id.
        if (!prefs(ctx).contains(AppConstants.KEY_DEVICE_UDID)) {
            prefs(ctx).edit().putString(AppConstants.KEY_DEVICE_UDID, UUID.randomUUID().toString()).commit();
        }
    }

    public void saveIsEvelinaUser(Context ctx, boolean isEvelinaUser) {
        prefs(ctx).edit().putBoolean(AppConstants.KEY_IS_EVELINA_USER, isEvelinaUser).commit();
    }

    public boolean isEvelinaUser(Context ctx) {
        return prefs(ctx).getBoolean(AppConstants.KEY_IS_EVELINA_USER, false);
    }

    public void saveOnBoardingCompleted(boolean completed, Context ctx) {
        prefs(ctx).edit().putBoolean(KEY_IS_ONBOARDING_COMPLETED, completed).commit();
    }

    public boolean isOnBoardingCompleted(Context ctx) {
        return prefs(ctx).getBoolean(KEY_IS_ONBOARDING_COMPLETED, false);
    }

    // ===========================================================
    // Transport
    // ===========================================================

    /**
     * Builds a JSON object text from key, value pairs.
     */
    private static String json(Object... pairs) {
        // Keys sit at even indexes and each value at the next odd index, so pairs needs an even
        // length and String keys. For example, json("Count", 5) gives {"Count":5}, and json() with
        // no pairs gives {}.
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // org.json refuses values such as a null key or a non-finite number. The error is
            // rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return body.toString();
    }

    private void post(String name, final String body, final PostResponseHandler handler) {
        // Context, URL and token are read on the calling thread before the worker starts, so a
        // later getInstance or token change does not affect a request already under way.
        final Context ctx = context;
        final String url = ctx.getString(R.string.server_url) + "api/" + name;
        final String token = prefs(ctx).getString(KEY_USER_TOKEN, null);
        // Each request gets a new thread of its own; threads are not pooled, and nothing here
        // cancels them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // With no stored token, the request goes without an Authorization header.
                    if (token != null) {
                        connection.setRequestProperty("Authorization", token);
                    }
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // getResponseCode sends the request and waits for the status. On a 401, the
                    // body is still read and handed on after the expiry flag is set.
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED && !logout) {
                        CydeZaApplication.tokenExpired = true;
                    }
                    // Status codes of 400 and above carry their body in the error stream. An empty
                    // or non-JSON body, or a null error stream, throws and ends in the catch
                    // block.
                    reply = new JSONObject(convertInputStreamToString(
                            code < 400 ? connection.getInputStream() : connection.getErrorStream()));
                    connection.disconnect();
                } catch (Exception e) {
                    reply = new JSONObject();
                    try {
                        reply.put(JSONHelper.ID_STATUS, JSONHelper.STATUS_NO_CONNECTION);
                        reply.put(JSONHelper.ID_ERROR, ctx.getString(R.string.error_no_connection));
                    } catch (JSONException ignored) {
                    }
                }
                if (handler != null) {
                    final JSONObject response = reply;
                    // Posting to the main looper lets a handler update views. With a null handler,
                    // the reply is dropped once the 401 check is done.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onPostResponse(response);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of up to 4096 characters and closes it. read
     * returns -1 at the end of the stream, which ends the loop.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            text.append(buffer, 0, n);
        }
        reader.close();
        return text.toString();
    }

    /**
     * Fetches the feeds, one task each; the last task to finish hands the combined list to the
     * handler.
     */
    public void sendAlertRequest(List<String> urls, List<ChannelItem> alerts, AlertFeedResponseHandler handler) {
        // A new counter for each call keeps the tasks of two calls apart. All tasks of this call
        // share the counter and the alerts list, and each one gets urls.size() as the total. An
        // empty urls list starts no task, so the handler is never called.
        AtomicInteger counter = new AtomicInteger(0);
        for (String url : urls) {
            new MultipleFeedReaderAsyncTask(counter, urls.size(), url, handler, alerts).execute();
        }
    }

    // ===========================================================
    // Account and legal contract
    // ===========================================================

    /**
     * Keeps the account id of a successful login for getAccountID.
     */
    private PostResponseHandler keepAccountID(final PostResponseHandler handler) {
        // The wrapper runs on the main thread like any other handler. It stores AccountID only
        // when the reply has that key, so a failed login keeps the previous id, and it then passes
        // the reply on.
        return new PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                if (response.has("AccountID")) {
                    prefs(context).edit().putString(KEY_ACCOUNT_ID, response.optString("AccountID")).commit();
                }
                handler.onPostResponse(response);
            }
        };
    }

    public void requestLogin(String email, String password, PostResponseHandler handler) {
        // The raw password goes in the JSON body; the stored token, if any, still goes in the
        // header.
        post("Login", json("EmailAddress", email, "Password", password), keepAccountID(handler));
    }

    /**
     * json is a models.SocialLogin in JSON.
     */
    public void requestSocialLogin(String json, PostResponseHandler handler) {
        post("SocialLogin", json, keepAccountID(handler));
    }

    public void requestForgotPassword(String email, PostResponseHandler handler) {
        post("ForgotPassword", json("EmailAddress", email), handler);
    }

    public void resendActivationEmail(String email, PostResponseHandler handler) {
        post("ResendActivationEmail", json("EmailAddress", email), handler);
    }

    public void requestCreateCydeZaAccount(String email, String password, int termsConditionsVersion, int privacyPolicyVersion, PostResponseHandler handler) {
        // The two versions are sent as JSON numbers next to the credentials.
        post("CreateAccount", json("EmailAddress", email, "Password", password,
                "TermsConditionsVersion", termsConditionsVersion, "PrivacyPolicyVersion", privacyPolicyVersion), handler);
    }

    public void requestChangePassword(String oldPassword, String newPassword, PostResponseHandler handler) {
        post("ChangePassword", json("OldPassword", oldPassword, "NewPassword", newPassword), handler);
    }

    public void FeedbackSurvey(SurveyQuestionAnswerResponse survey, PostResponseHandler handler) {
        // Gson writes the model's fields under their field names, or under their SerializedName
        // where one is set.
        post("FeedbackSurvey", new Gson().toJson(survey), handler);
    }

    public void getLegalContracts(PostResponseHandler handler) {
        // Endpoints that take no arguments still send an empty object, {}, as the body.
        post("GetLegalContracts", json(), handler);
    }

    public void updateLegalContractInfoBoth(Activity activity, int termsConditionsVersion, int privacyPolicyVersion, PostResponseHandler handler) {
        post("UpdateLegalContractInfo", json("TermsConditionsVersion", termsConditionsVersion,
                "PrivacyPolicyVersion", privacyPolicyVersion), handler);
    }

    /**
     * Reports an app event (AppConstants.EVENT_*) with this device's id.
     */
    public void updateDeviceInfoAPI(Activity activity, String event) {
        // saveDeviceUDID runs first so the id read next exists. The first event creates the id and
        // later events reuse it. With a null handler, the reply is not read.
        saveDeviceUDID(activity);
        post("UpdateDeviceInfo", json(AppConstants.DEVICE_PLATFORM, AppConstants.DEVICE_PLATFORM_VALUE,
                AppConstants.DEVICE_UDID, prefs(activity).getString(AppConstants.KEY_DEVICE_UDID, ""),
                "Event", event), null);
    }

    public void setDeviceToken(String deviceToken, PostResponseHandler handler) {
        post("SetDeviceToken", json("DeviceToken", deviceToken), handler);
    }

    public void setOnBoardingStage(int stage, int value, PostResponseHandler handler) {
        post("SetOnBoardingStage", json("Stage", stage, "Value", value), handler);
    }

    /**
     * The caller has already URL-encoded the code, so it goes in the query as given.
     */
    public void validateAccessCode(PostResponseHandler handler, String accessCode) {
        // The code is added to the endpoint name, so the URL becomes
        // <server_url>api/ValidateAccessCode?AccessCode=<code>, and the body is {}.
        post("ValidateAccessCode?AccessCode=" + accessCode, json(), handler);
    }

    public void getDynamicQuestions(PostResponseHandler handler, String accessCode) {
        // Same query form as validateAccessCode, with GetRegistrationQuestions as the endpoint.
        post("GetRegistrationQuestions?AccessCode=" + accessCode, json(), handler);
    }

    /**
     * json is {"RegistrationAnswers":[{"RegistrationQuestionID":..,"RegistrationAnswer":..}]}.
     */
    public void postDynamicAnswer(PostResponseHandler handler, String json) {
        post("PostRegistrationAnswers", json, handler);
    }

    // ===========================================================
    // Profiles and food choices
    // ===========================================================

    public void requestGetAccountDetails(PostResponseHandler handler) {
        post("GetAccountDetails", json(), handler);
    }

    public void requestCreateProfile(String firstName, String lastName, String dateOfBirth, boolean isFemale, boolean isPrimary, PostResponseHandler handler) {
        // The two flags are sent as JSON true or false under the lower-case keys isFemale and
        // isPrimary; the date of birth goes as the string given.
        post("CreateProfile", json("FirstName", firstName, "LastName", lastName, "DateOfBirth", dateOfBirth,
                "isFemale", isFemale, "isPrimary", isPrimary), handler);
    }

    public void requestProfileDetails(PostResponseHandler handler, String profileId) {
        post("GetProfileDetails", json("ProfileID", profileId), handler);
    }

    /**
     * json is a models.ProfileModel in JSON.
     */
    public void postEditProfileCydeZa(PostResponseHandler handler, String json) {
        post("EditProfile", json, handler);
    }

    public void requestDeleteProfile(String profileId, PostResponseHandler handler) {
        post("DeleteProfile", json("ProfileID", profileId), handler);
    }

    public void requestGetProfileDetailsWithConditionGroups(String profileId, PostResponseHandler handler) {
        post("GetProfileConditionGroups", json("ProfileID", profileId), handler);
    }

    /**
     * A selection body: {"Profile":[{"ProfileID":..}],"<listKey>":[items]}, the shape of the
     * models' *SelectionModel classes.
     */
    private static String selection(String profileId, String listKey, String items) {
        // items is inserted as raw text, so it must already be JSON objects joined by commas; an
        // empty string gives an empty list. For example, selection("12", "ConditionSelection",
        // "{\"CondtionID\":3,\"SelectionStatus\":1}") gives
        // {"Profile":[{"ProfileID":"12"}],"ConditionSelection":[{"CondtionID":3,"SelectionStatus":1}]}.
        return "{\"Profile\":[" + json("ProfileID", profileId) + "],\"" + listKey + "\":[" + items + "]}";
    }

    public void requestPostAllergyConditionSelection(String profileId, int allergenId, boolean selected, PostResponseHandler handler) {
        // SelectionStatus is 1 when selected and 0 otherwise. The allergen id goes as a JSON
        // number under the key CondtionID.
        post("SetAllergySelections", selection(profileId, "ConditionSelection",
                json("CondtionID", allergenId, "SelectionStatus", selected ? 1 : 0)), handler);
    }

    /**
     * items is a comma-joined list of {"CondtionID":..,"SelectionStatus":..} objects, each already
     * carrying the select state.
     */
    public void requestPostAllergyConditionSelectionForArray(String profileId, String items, boolean select, PostResponseHandler handler) {
        post("SetAllergySelections", selection(profileId, "ConditionSelection", items), handler);
    }

    public void requestPostIntolaranceConditionSelection(String profileId, int intoleranceId, boolean selected, PostResponseHandler handler) {
        // Unlike the allergen call, the id is sent as a JSON string: 7 becomes "7".
        post("SetIntoleranceSelections", selection(profileId, "IntoleranceSelection",
                json("IntoleranceID", String.valueOf(intoleranceId), "SelectionStatus", selected ? 1 : 0)), handler);
    }

    public void requestPostIntolaranceConditionSelectionForArray(IntoleranceSelectionModel selection, PostResponseHandler handler) {
        post("SetIntoleranceSelections", new Gson().toJson(selection), handler);
    }

    public void requestPostLifestyleConditionSelection(String profileId, int lifeStyleId, boolean selected, PostResponseHandler handler) {
        // As with intolerances, the id goes as a string and the status as 1 or 0.
        post("SetLifeStyleSelections", selection(profileId, "LifeStyleSelection",
                json("LifeStyleID", String.valueOf(lifeStyleId), "SelectionStatus", selected ? 1 : 0)), handler);
    }

    // ===========================================================
    // Home, content and notifications
    // ===========================================================

    public void getHomeScreenProducts(PostResponseHandler handler, String profileId) {
        post("GetHomeScreenProducts", json("ProfileID", profileId), handler);
    }

    public void requestBlogsFeed(PostResponseHandler handler, int count) {
        // count is sent as the number of tips to return.
        post("GetTips", json("Count", count), handler);
    }

    public void requestGuidanceNotes(PostResponseHandler handler) {
        post("GetGuidanceNotes", json(), handler);
    }

    public void requestPostGetNotifications(int pageNumber, PostResponseHandler handler) {
        // PageNumber is sent as given, so the caller keeps track of which page comes next.
        post("GetNotifications", json("PageNumber", pageNumber), handler);
    }

    // ===========================================================
    // Search
    // ===========================================================

    public void requestGetSearchCategory(PostResponseHandler handler) {
        post("GetSearchCategories", json(), handler);
    }

    public void requestGetProductCategoryLists(PostResponseHandler handler, String keyword) {
        post("GetProductCategories", json("Keyword", keyword), handler);
    }

    public void requestSearchIngredients(PostResponseHandler handler, String keyword) {
        post("SearchIngredients", json("Keyword", keyword), handler);
    }

    /**
     * The body is the model's fields in JSON (productName, ingredientsIncludeIds, ...).
     */
    public void requestSearchProductWith(PostResponseHandler handler, ProductSearchInputParamsModel params) {
        post("SearchProducts", new Gson().toJson(params), handler);
    }

    public void requestGetProductDetailsSearch(String keyword, PostResponseHandler handler) {
        post("SearchProductsByKeyword", json("Keyword", keyword), handler);
    }

    public void requestGetSearchHistory(PostResponseHandler handler) {
        post("GetSearchHistory", json(), handler);
    }

    public void clearProductSearchHistory(PostResponseHandler handler) {
        post("ClearSearchHistory", json(), handler);
    }

    public void requestGetPopularSearches(PostResponseHandler handler) {
        post("GetPopularSearches", json(), handler);
    }

    public void requestGetReadyMadeLists(PostResponseHandler handler) {
        post("GetReadyMadeLists", json(), handler);
    }

    public void requestGetReadyMadeListItems(String readyMadeListId, PostResponseHandler handler) {
        post("GetReadyMadeListItems", json("ReadyMadeListID", readyMadeListId), handler);
    }

    // ===========================================================
    // Products
    // ===========================================================

    public void requestGetProductDetails(int productId, PostResponseHandler handler) {
        post("GetProductDetails", json("ProductID", productId), handler);
    }

    public void requestGetProductDetailsByBarcode(String barcode, PostResponseHandler handler) {
        post("GetProductDetailsByBarcode", json("BarCodeNumber", barcode), handler);
    }

    public void requestGetNoteByProduct(int productId, PostResponseHandler handler) {
        post("GetProductNotes", json("ProductID", productId), handler);
    }

    public void requestSetProductLike(int productId, boolean liked, PostResponseHandler handler) {
        // isLiked is sent as JSON true or false.
        post("SetProductLike", json("ProductID", productId, "isLiked", liked), handler);
    }

    public void requestSetProductFavorite(int productId, boolean favourite, PostResponseHandler handler) {
        // The endpoint and key use the spelling Favourite, not the method name's Favorite.
        post("SetProductFavourite", json("ProductID", productId, "isFavourite", favourite), handler);
    }

    public void requestGetProductFavoriteList(PostResponseHandler handler) {
        post("GetProductFavourites", json(), handler);
    }

    public void requestSendFeedback(String productName, String feedback, PostResponseHandler handler) {
        post("SendFeedback", json("ProductName", productName, "Feedback", feedback), handler);
    }

    // ===========================================================
    // Shopping lists
    // ===========================================================

    public void requestGetShoppingLists(PostResponseHandler handler) {
        post("GetShoppingLists", json(), handler);
    }

    public void requestCreateShoppingList(String listName, PostResponseHandler handler) {
        post("CreateShoppingList", json("ListName", listName), handler);
    }

    public void requestDeleteShoppingList(int shoppingListId) {
        // With no handler, the outcome is not reported back, so the caller cannot learn whether
        // the list was deleted.
        post("DeleteShoppingList", json("ShoppingListID", shoppingListId), null);
    }

    public void requestGetItemsFromShoppingList(int shoppingListId, PostResponseHandler handler) {
        post("GetShoppingListItems", json("ShoppingListID", shoppingListId), handler);
    }

    public void requestAddItemToShoppingList(int shoppingListId, int productId, PostResponseHandler handler) {
        post("AddShoppingListItem", json("ShoppingListID", shoppingListId, "ProductID", productId), handler);
    }

    public void requestDeleteItemFromShoppingList(int shoppingListItemId, PostResponseHandler handler) {
        post("DeleteShoppingListItem", json("ShoppingListItemID", shoppingListItemId), handler);
    }

    /**
     * Status 1 is crossed out, as in the list items the server sends.
     */
    public void requestSetShoppingListItemStatus(int shoppingListItemId, boolean crossedOut) {
        // crossedOut true sends Status 1 and false sends 0. With no handler, the reply is dropped
        // after post's 401 check.
        post("SetShoppingListItemStatus", json("ShoppingListItemID", shoppingListItemId, "Status", crossedOut ? 1 : 0), null);
    }
}
