/*
 * Turns JSON bodies from the server into JSONResponse results, and into model objects appended to
 * lists the caller passes in. Except for the login parser, each parse method first runs
 * parseErrorResponse, which reads the integer Status and, when it is not STATUS_OK, the
 * SystemError text, and returns that result at once; only a body with Status 1 goes on to field
 * parsing. Field parsing sits in a try block that logs and swallows any exception, so entries
 * added before a bad one stay in the output list, and many methods then return a fresh OK
 * response. Some methods also write shared state: the login body and flags go to
 * SharedPreferences, CydeZaApplication statics and PostAPI, the account parser sets
 * CydeZaApplication.status, and the product search sets CydeZaApplication.totalRecordCount.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cydeza.cydeza.models.FeedInformation;
import com.cydeza.cydeza.models.HomeTip;
import com.cydeza.cydeza.models.ProfileRow;
import com.cydeza.cydeza.models.ReadyMadeSearch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton class which helps create {@link JSONResponse} objects
 * or parse {@link JSONObject} data.
 * */
public class JSONHelper {
	// ===========================================================
    // Constants
    // ===========================================================
    public static final int STATUS_OK = 1;
    public static int STATUS_NO_CONNECTION = -1;
    /**
     * Never assigned in this class, so it holds the int default 0 unless other code sets it; error
     * results carry this value, and the parsers here tell success apart only by comparing with
     * STATUS_OK.
     */
    public static int STATUS_FAIL;
    
    /**
     * Key of the integer result code read by parseErrorResponse; a value of 1 (STATUS_OK) lets
     * parsing continue.
     */
    public static String ID_STATUS = "Status";
    /**
     * Key of the error text, read only when the status is not STATUS_OK.
     */
    public static String ID_ERROR = "SystemError";
    
	private static final String DEBUG_TAG = "JSONHelper";
    // ===========================================================
    // Fields
    // ===========================================================
    /**
     * The one and only instance of this class
     * */
    private static JSONHelper instance;
    
    // ===========================================================
    // Constructors
    // ===========================================================

    private JSONHelper(){}
    
    /**
     * Creates an instance of the class or returns the existing one.
     * */
    public static JSONHelper getInstance() {
    	// Lazily creates the single instance on first call; later calls return the same object. An
    	// instance is needed because the parse methods are instance methods and the two response
    	// classes at the end are inner classes tied to an enclosing instance.
    	if(instance == null){
    		instance = new JSONHelper();
    	}
		return instance;
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    /**
     * Creates an {@link JSONResponse} object with error status and specific message.
     * This is used when the server response can't be parsed.
     * */
    public static JSONResponse createServerResponseError(){
    	// Used by parseErrorResponse when Status, or SystemError on a non-OK status, is missing or
    	// unreadable; the message comes from string resources through CydeZaApplication.
    	JSONResponse serverResponse = new JSONResponse();
    	serverResponse.status = STATUS_FAIL;
    	serverResponse.error = CydeZaApplication.getResString(R.string.server_response_error);
    	return serverResponse;
    }
    
    /**
     * Creates an {@link JSONResponse} object with error status and specific message.
     * This is used when there is no response body to parse.
     * */
    public static JSONResponse createSkipError(){
    	// Returned by parseErrorResponse for a null body, so every parser except
    	// parseLoginResponse reports this connection error for null instead of throwing.
    	JSONResponse serverResponse = new JSONResponse();
    	serverResponse.status = STATUS_FAIL;
    	serverResponse.error = CydeZaApplication.getResString(R.string.error_no_connection);
    	return serverResponse;
    }
    /**
     * Creates an {@link JSONResponse} object with OK status.
     * */
    public static JSONResponse createOkResponse(){
    	// Built fresh, so error text read by an earlier parseErrorResponse call is not carried
    	// into it; only status is set.
    	JSONResponse serverResponse = new JSONResponse();
    	serverResponse.status = STATUS_OK;
    	return serverResponse;
    }
    
    /**
     * Parses the login body into a LoginResponse. An explicit error key gives a failed result.
     * Otherwise status is set to OK and the token and account flags are read; any missing or
     * mistyped field sends control to the catch block, which rechecks the body as a general Status
     * response and then as an AuthenticationStatus response. A null body returns null, not an
     * error response.
     */
    public JSONResponse parseLoginResponse(JSONObject body,Activity activity){
    	if(body == null){
    		return null;
    	}
    	// Save information in preferences
    	SharedPreferences sharedPrefs = activity.getSharedPreferences("APP.sp",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPrefs.edit();
    	editor.putString("USER_INFO", body.toString());
    	editor.commit();
    	
    	LoginResponse response = new LoginResponse();
    	try{
    		// Check for errors
    		if(body.has("error")){
    			response.status = STATUS_FAIL;
    			response.error = body.getString("error");
    			// If error_description is absent, getString throws here and control reaches the
    			// catch block with status already failed; the fallback then decides the result.
    			response.errorDescription = body.getString("error_description");
    			return response;
    		}
    		// Parse basic information first to see if authentication is ok
    		// token_type
    		// access_token
    		response.status = STATUS_OK;
    		// The error field is reused to carry the token type and access token joined by a
    		// space, for example token_type "Bearer" and access_token "abc" give "Bearer abc".
    		response.error = body.getString("token_type")+" "+body.getString("access_token");
    		// appScreenID arrives as a string; a non-numeric value makes Integer.parseInt throw
    		// NumberFormatException, which the catch below also handles.
    		response.appScreenID = Integer.parseInt( body.getString("appScreenID") );
    		response.isOnBoardingCompleted = body.getBoolean("isOnBoardingCompleted");
    		response.isTOCAccepted = body.getBoolean("isTOCAccepted");
    		response.isEvelinaUser = body.getBoolean("isEvelinaUser");
    		response.isUpdatedTOCAccepted = body.getBoolean("isUpdatedTOCAccepted");
    		response.primaryProfileId = body.getString("primaryProfileID");
    		response.emailAddress = body.getString("emailAddress");
    		response.PrivacyPolicyVersion = body.getInt("PrivacyPolicyVersion");
    		response.TermsConditionsVersion = body.getInt("TermsConditionsVersion");
    		
    		// These saves and the PostAPI call run only when every field above parsed, since any
    		// exception skips them.
    		CydeZaApplication.savePrimaryProfileId(response.primaryProfileId);
    		CydeZaApplication.saveUserEmailAddress(response.emailAddress);
    		
    		PostAPI.getInstance(activity).saveIsEvelinaUser(activity, response.isEvelinaUser);
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    		// Might be a general error response
    		JSONResponse errorResponse = parseErrorResponse(body);
    		if(errorResponse.status != STATUS_OK){
    			return errorResponse;
    		}
    		else{
    			// Parse the other possible error type
    			try{
    				// Reached only when Status is 1. AuthenticationStatus 1 still needs a
    				// non-empty Data.AccountDetails array; an empty one throws so the inner catch
    				// marks the login failed.
    				response.authenticationStatus = body.getInt("AuthenticationStatus");
    				if(response.authenticationStatus == STATUS_OK){
    					// Check if there are account details
    					JSONObject data = body.getJSONObject("Data");
    					JSONArray detailsArray = data.getJSONArray("AccountDetails");
    					if(detailsArray.length()<1){
    						throw new Exception("No account details");
    					}
    				}
    				else{
    					// Authentication failed
            			response.status = STATUS_FAIL;
            			response.error = CydeZaApplication.getResString(R.string.authentication_failed);
    				}
    			}
    			catch(Exception ex){
    	    		Log.d(DEBUG_TAG,ex.toString());
    	    		// A missing AuthenticationStatus, Data or AccountDetails also lands here and
    	    		// fails the login, leaving any error text set earlier unchanged.
    	    		response.status = STATUS_FAIL;
    			}
    		}
    	}
    	// On the fallback path, response keeps the status and fields set before the first
    	// exception, unless no authenticated account details were found, which fails it.
    	return response;
    }
    
    /**
     * Checks the general response envelope. For {"Status":0,"SystemError":"x"} it returns status 0
     * with error "x"; for {"Status":1} it returns status 1 with no error text; a missing Status,
     * or a non-OK Status without SystemError, returns createServerResponseError. The other parsers
     * call it first as their gate, the login parser only in its fallback.
     */
    public JSONResponse parseErrorResponse(JSONObject body){
    	if(body == null){	
    		return createSkipError();
    	}
    	JSONResponse response = new JSONResponse();
    	// Check for general error
    	try{
    		response.status = body.getInt(ID_STATUS);
    		if(response.status != STATUS_OK){
        		response.error = body.getString(ID_ERROR);
    		}
    	}
    	catch(Exception e){
    		return createServerResponseError();
    	}
    	return response;
    }
    
    /**
     * Fills tips from Data.Tips and returns the checked response itself. A null list or absent
     * Tips key adds nothing; a missing Data object or a tip lacking any of its five string keys is
     * logged, tips parsed so far stay in the list, and the response stays OK.
     */
    public JSONResponse parseGetRequestTips(JSONObject body,ArrayList<HomeTip> tips){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	try{
    		// The data field of this request contains the relevant information
    		JSONObject data = body.getJSONObject("Data");
    		// Check if we have any tips
    		if( tips !=null && data.has("Tips")){
        		JSONArray jsonTips = data.getJSONArray("Tips");
        		for(int i=0;i<jsonTips.length();i++){
        			JSONObject jsonTip = jsonTips.getJSONObject(i);
        			HomeTip tip = new HomeTip();
              		tip.Content = jsonTip.getString("Content");
              		tip.DateAdded = jsonTip.getString("DateAdded");
              		tip.ReferTargetURL = jsonTip.getString("ReferTargetURL");
              		tip.ShortSummary = jsonTip.getString("ShortSummary");
              		tip.ImageURL = jsonTip.getString("ImageURL");
              		tips.add(tip);
        		}
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return response;
    }
    
    /**
     * Unlike most parsers here, the Notifications array is read from the top level of the body,
     * not from Data. A null list or absent key leaves infos untouched.
     */
    public JSONResponse parseGetNotifications(JSONObject body,List<FeedInformation> infos){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	try{
    		// Check if there are any feeds
    		if(infos != null && body.has("Notifications") ){
    			JSONArray notificationsArray = body.getJSONArray("Notifications");
    			for(int i=0;i<notificationsArray.length();i++){
    				JSONObject notificationObject = notificationsArray.getJSONObject(i);
    				FeedInformation info = new FeedInformation();
    				// All three notification keys are required; a missing one ends the loop with
    				// earlier entries kept.
    				info.setTitle(notificationObject.getString("NotificationTitle"));
    				info.setDescription(notificationObject.getString("NotificationText"));
    				info.setCreatedDateString(notificationObject.getString("CreatedDateUTC"));
    				infos.add(info);
    			}
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return response;
    }
    
    /**
     * Reads two arrays from Data: AccountDetails, whose entries also carry TOC, Evelina and expiry
     * flags, and ProfileDetails, whose entries do not. Both arrays are looked up before any row is
     * built, so if either key is missing no rows are added. Apart from the null-list case below, a
     * passed Status check ends in a new OK response whatever the parsing did.
     */
    public JSONResponse parseGetAccountDetails(JSONObject body, ArrayList<ProfileRow> profileRows,Activity activity){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	try{
    		// The data field contains an array of account details. 
    		// Every entry represents information about a profile
    		JSONObject data = body.getJSONObject("Data");
    		JSONArray profileArray = data.getJSONArray("AccountDetails");
    		JSONArray profileDetailsArray = data.getJSONArray("ProfileDetails");
    		for(int i=0;i<profileArray.length();i++){
    			JSONObject profileObject = profileArray.getJSONObject(i);
    			ProfileRow profileRow = new ProfileRow();
    			profileRow.firstName = profileObject.getString("FirstName");
    			profileRow.lastName = profileObject.getString("LastName");
    			profileRow.profileID = profileObject.getString("ProfileID");
    			profileRow.dateOfBirth = profileObject.getString("DateOfBirth");
    			profileRow.emailSubscription = profileObject.getBoolean("Email_Subscription");
    			profileRow.isTOCAccepted = profileObject.getBoolean("isTOCAccepted");
    			profileRow.isEvelinaUser = profileObject.getBoolean("isEvelinaUser");
    			// Saved on every account entry, so with several entries the last one's flag is the
    			// stored value.
    			PostAPI.getInstance(activity).saveIsEvelinaUser(activity, profileRow.isEvelinaUser);
    			profileRow.setAllergenList(profileObject.getString("AllergenList"));
    			profileRow.setIntoleranceList(profileObject.getString("IntoleranceList"));
    			profileRow.setLifestyleList(profileObject.getString("LifeStyleList"));
    			
    			// CydeZaApplication.status is a shared static; when several entries carry
    			// isAccountExpired the last one wins, and entries without it leave the previous
    			// value.
    			if(profileObject.has("isAccountExpired")){
    				CydeZaApplication.status = profileObject.getBoolean("isAccountExpired");
    			}
    			
    			profileRow.numOfAllergies = profileObject.getInt("NumOfAllergies");
    			profileRow.numOfIntolerances = profileObject.getInt("NumOfIntolerances");
    			profileRow.numOfLifeStyle = profileObject.getInt("NumOfLifeStyle");
    			// Gender 1 maps to genderFemale true; any other number, including 0, maps to
    			// false.
    			profileRow.genderFemale = profileObject.getInt("Gender") == 1;
    			// With a null list the method acts as a lookup: it returns the checked response
    			// with error holding the first account's ProfileID, after that entry's flags were
    			// already saved. An empty AccountDetails array never reaches this, and the
    			// ProfileDetails loop then throws on the null list, which is logged.
    			if(profileRows == null){
    				response.error = profileRow.profileID;
    				return response;
    			}
    			profileRows.add(profileRow);
    		}
    		// Profile rows are appended after account rows, so account rows come first in
    		// profileRows; isTOCAccepted and isEvelinaUser are not set on these rows and the saved
    		// Evelina flag is not touched.
    		for(int i=0;i<profileDetailsArray.length();i++){
    			JSONObject profileObject = profileDetailsArray.getJSONObject(i);
    			ProfileRow profileRow = new ProfileRow();
    			profileRow.firstName = profileObject.getString("FirstName");
    			profileRow.lastName = profileObject.getString("LastName");
    			profileRow.profileID = profileObject.getString("ProfileID");
    			profileRow.dateOfBirth = profileObject.getString("DateOfBirth");
    			profileRow.emailSubscription = profileObject.getBoolean("Email_Subscription");
    			profileRow.numOfAllergies = profileObject.getInt("NumOfAllergies");
    			profileRow.numOfIntolerances = profileObject.getInt("NumOfIntolerances");
    			profileRow.numOfLifeStyle = profileObject.getInt("NumOfLifeStyle");
    			profileRow.genderFemale = profileObject.getInt("Gender") == 1;
    			profileRow.setAllergenList(profileObject.getString("AllergenList"));
    			profileRow.setIntoleranceList(profileObject.getString("IntoleranceList"));
    			profileRow.setLifestyleList(profileObject.getString("LifeStyleList"));
    			profileRows.add(profileRow);
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return JSONHelper.createOkResponse();
    }
    
    /**
     * Each ReadyMadeList entry needs all six keys; a missing one stops the loop, keeping earlier
     * entries, and a null output list throws on the first add and is logged.
     */
    public JSONResponse parseGetReadyMadeLists(JSONObject body, ArrayList<ReadyMadeSearch> readymadeSearches){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	try{
    		// The data field contains an array of ready made lists.
    		JSONObject data = body.getJSONObject("Data");
    		JSONArray jsonSearches = data.getJSONArray("ReadyMadeList");
    		for(int i=0;i<jsonSearches.length();i++){
    			JSONObject jsonSearch = jsonSearches.getJSONObject(i);
    			ReadyMadeSearch readymadeSearch = new ReadyMadeSearch();
    			readymadeSearch.readyMadeListID = jsonSearch.getInt("ReadyMadeListID");
    			readymadeSearch.pinnedToTop = jsonSearch.getBoolean("pinnedToTop");
    			readymadeSearch.listImageURL = jsonSearch.getString("ListImageURL");
    			readymadeSearch.totalSubItemCount = jsonSearch.getInt("totalSubItemCount");
    			readymadeSearch.createdDate = jsonSearch.getString("CreatedDate");
    			readymadeSearch.listName = jsonSearch.getString("ListName");
        		readymadeSearches.add(readymadeSearch);
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return JSONHelper.createOkResponse();
    }
    
    /**
     * Returns a new ForgotPasswordResponse, not the checked response, so the Status and error read
     * by parseErrorResponse are not copied into it; only email is filled, read as an int. If Email
     * is absent or not numeric, the failure is logged and email stays 0.
     */
    public JSONResponse parseForgotPasswordResponse(JSONObject body){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	ForgotPasswordResponse forgot = new ForgotPasswordResponse();
    	try{
    		forgot.email = body.getInt("Email");
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return forgot;
    }
    
    /**
     * Both branches return the same object, so the result equals parseErrorResponse(body).
     */
    public JSONResponse parseCreateProfileResponse(JSONObject body){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	return response;
    }
    
    /**
     * Fills rows from Data.ProductDetails. ProductID, ProductName and ProductImageURL are
     * required; every other key is read only when present, so an absent one leaves that row field
     * as ProductRow initialises it.
     */
    public JSONResponse parseGetProductDetailsSearch(JSONObject body, ArrayList<ProductRow> rows){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	try{
    		// The data field contains an array of product result information. 
    		// Every entry represents information about an individual product.
    		JSONObject data = body.getJSONObject("Data");
    		JSONArray productArray = data.getJSONArray("ProductDetails");
    		for(int i=0;i<productArray.length();i++){
    			JSONObject productObject = productArray.getJSONObject(i);
    			ProductRow productRow = new ProductRow();
    			productRow.id = productObject.getInt("ProductID");
    			productRow.name = productObject.getString("ProductName");
    			productRow.imageURL = productObject.getString("ProductImageURL");
    			// The total count goes to a shared static rather than to the row; when several
    			// products carry it, the last one read is kept.
    			if( productObject.has("TotalRecordCount")){
    				CydeZaApplication.totalRecordCount = productObject.getInt("TotalRecordCount");
    			}
    			if( productObject.has("TotalLikeCount")){
    				productRow.totalLikeCount = productObject.getInt("TotalLikeCount");
    			}
    			if( productObject.has("isUserLiked")){
    				productRow.isUserLiked = productObject.getBoolean("isUserLiked");
    			}
    			if( productObject.has("isUserFavourite")){
    				productRow.isUserFavorite = productObject.getBoolean("isUserFavourite");
    			}
    			if( productObject.has("isNoteVisible")){
    				productRow.isNoteVisible = productObject.getInt("isNoteVisible");
    			}
    			if( productObject.has("FilterBrand")){
    				productRow.filterBrand = productObject.getString("FilterBrand");
    			}
    			if( productObject.has("FilterLastModified")){
    				productRow.filterLastModified= productObject.getString("FilterLastModified");
    			}
    			if( productObject.has("FilterManufacturer")){
    				productRow.filterManufacturer= productObject.getString("FilterManufacturer");
    			}
    			if( productObject.has("FilterPopularity")){
    				productRow.filterPopulariy = productObject.getString("FilterPopularity");
    			}
    			if( productObject.has("NotCompatibleProfileNames")){
    				productRow.notCompatibleProfileNames = productObject.getString("NotCompatibleProfileNames");
    			}
    			if( productObject.has("isCompatibleWithAllProfiles")){
    				productRow.isCompatibleWithAllProfiles = productObject.getInt("isCompatibleWithAllProfiles");
    			}
    			if( productObject.has("Brand")){
    				productRow.brand = productObject.getString("Brand");
    			}
    			if( productObject.has("Sugar")){
    				productRow.sugarContent = productObject.getString("Sugar");
    			}
    			if( productObject.has("LastModified")){
    				productRow.lastModified = productObject.getString("LastModified");
    			}
    			// has() is true for a key holding JSON null and getDouble on null throws, so the
    			// isNull check keeps one null sugar value from ending the whole loop. Absent or
    			// null becomes -1f: {"SugarPer100g":null} gives -1f, {"SugarPer100g":4.5} gives
    			// 4.5f.
    			if( productObject.has("SugarPer100g") && !productObject.isNull("SugarPer100g") ){
    				productRow.sugarPer100g = (float) productObject.getDouble("SugarPer100g");
    			}
    			else{
    				productRow.sugarPer100g = -1f;
    			}
    			if( productObject.has("IsSugarWise") ){
    				productRow.setSugarWise(productObject.getBoolean("IsSugarWise"));
    			}
    			
    			rows.add(productRow);
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return JSONHelper.createOkResponse();
    }
    
    /**
     * Follows parseGetProductDetailsSearch for Data.ReadyMadeListItems, with three differences:
     * the like count key is the lowercase totalLikeCount, Brand is not read, and TotalRecordCount
     * is not read, so the shared total is left unchanged.
     */
    public JSONResponse parseGetProductReadyMadeSearch(JSONObject body, ArrayList<ProductRow> rows){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	try{
    		// The data field contains an array of product result information. 
    		// Every entry represents information about an individual product.
    		JSONObject data = body.getJSONObject("Data");
    		JSONArray productArray = data.getJSONArray("ReadyMadeListItems");
    		for(int i=0;i<productArray.length();i++){
    			JSONObject productObject = productArray.getJSONObject(i);
    			ProductRow productRow = new ProductRow();
    			productRow.id = productObject.getInt("ProductID");
    			productRow.name = productObject.getString("ProductName");
    			productRow.imageURL = productObject.getString("ProductImageURL");
    			if( productObject.has("totalLikeCount")){
    				productRow.totalLikeCount = productObject.getInt("totalLikeCount");
    			}
    			if( productObject.has("isUserLiked")){
    				productRow.isUserLiked = productObject.getBoolean("isUserLiked");
    			}
    			if( productObject.has("isUserFavourite")){
    				productRow.isUserFavorite = productObject.getBoolean("isUserFavourite");
    			}
    			if( productObject.has("isNoteVisible")){
    				productRow.isNoteVisible = productObject.getInt("isNoteVisible");
    			}
    			if( productObject.has("FilterBrand")){
    				productRow.filterBrand = productObject.getString("FilterBrand");
    			}
    			if( productObject.has("FilterLastModified")){
    				productRow.filterLastModified= productObject.getString("FilterLastModified");
    			}
    			if( productObject.has("FilterManufacturer")){
    				productRow.filterManufacturer= productObject.getString("FilterManufacturer");
    			}
    			if( productObject.has("FilterPopularity")){
    				productRow.filterPopulariy = productObject.getString("FilterPopularity");
    			}
    			if( productObject.has("NotCompatibleProfileNames")){
    				productRow.notCompatibleProfileNames = productObject.getString("NotCompatibleProfileNames");
    			}
    			if( productObject.has("isCompatibleWithAllProfiles")){
    				productRow.isCompatibleWithAllProfiles = productObject.getInt("isCompatibleWithAllProfiles");
    			}
    			if( productObject.has("Sugar")){
    				productRow.sugarContent = productObject.getString("Sugar");
    			}
    			if( productObject.has("LastModified")){
    				productRow.lastModified = productObject.getString("LastModified");
    			}
    			// Same -1f value for an absent or null sugar entry as in the search parser.
    			if( productObject.has("SugarPer100g") && !productObject.isNull("SugarPer100g") ){
    				productRow.sugarPer100g = (float) productObject.getDouble("SugarPer100g");
    			}
    			else{
    				productRow.sugarPer100g = -1f;
    			}
    			if( productObject.has("IsSugarWise") ){
    				productRow.setSugarWise(productObject.getBoolean("IsSugarWise"));
    			}
    			rows.add(productRow);
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return JSONHelper.createOkResponse();
    }
    
    /**
     * Same flow as the tips parser: a null list or absent NotesDetails adds nothing, every note
     * needs all five keys, and the checked response is returned.
     */
    public JSONResponse parseGetNoteByProduct(JSONObject body, ArrayList<NotesDetail> notes){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	try{
    		// The data field of this request contains the relevant information
    		JSONObject data = body.getJSONObject("Data");
    		// Check if we have any notes
    		if( notes !=null && data.has("NotesDetails")){
        		JSONArray jsonNotes = data.getJSONArray("NotesDetails");
        		for(int i=0;i<jsonNotes.length();i++){
        			JSONObject jsonNote = jsonNotes.getJSONObject(i);
        			NotesDetail note = new NotesDetail();
        			note.productNotesID = jsonNote.getInt("ProductNotesID");
        			note.productNotesText = jsonNote.getString("ProductNotesText");
        			note.timeStamp = jsonNote.getString("TimeStamp");
        			note.isUserLiked = jsonNote.getBoolean("isUserLiked");
        			note.totalLikeCount = jsonNote.getInt("totalLikeCount");
        			notes.add(note);
        		}
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return response;
    }
    
    /**
     * Builds a GetProductDetailsResponse from Data and fills up to four caller lists, each only
     * when it is non-null and its key exists. All steps share one try block, so an exception in an
     * earlier section skips every later one; for example a missing IsSugarWise leaves all four
     * lists empty.
     */
    public JSONResponse parseGetProductDetails(JSONObject body,ArrayList<AllergyDetail> allergyDetails, 
    		ArrayList<IngredientLabel> ingredientLabels, 
    		ArrayList<IngredientDetail> ingredientDetails,
    		ArrayList<NutritionDetail> nutritionDetails){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	GetProductDetailsResponse jsonResponse = new GetProductDetailsResponse();
    	try{
    		// The data field of this request contains the relevant information
    		JSONObject data = body.getJSONObject("Data");
			JSONObject productDetails;
    		if( data.has("ProductDetails")){
    			// Only the first ProductDetails entry is used; an empty array throws here and
    			// leaves productID 0, which the final check turns into a failure.
    			productDetails = data.getJSONArray("ProductDetails").getJSONObject(0);
    			jsonResponse.productID = productDetails.getInt("ProductID");
    			jsonResponse.productName = productDetails.getString("ProductName");
    			jsonResponse.packagingName = productDetails.getString("PackagingName");
    			jsonResponse.manufactureName = productDetails.getString("Manufacture Name");
    			jsonResponse.productImageURL = productDetails.getString("ProductImageURL");
    			jsonResponse.totalLikeCount = productDetails.getInt("totalLikeCount");
    			jsonResponse.isUserLiked = productDetails.getBoolean("isUserLiked");
    			jsonResponse.isUserFavorite = productDetails.getBoolean("isUserFavourite");
    			// Lowercase sugarPer100g here, unlike the SugarPer100g key in the list parsers;
    			// absent or null gives -1f.
    			if( productDetails.has("sugarPer100g") && !productDetails.isNull("sugarPer100g") ){
    				jsonResponse.sugarPer100g = (float) productDetails.getDouble("sugarPer100g");
    			}
    			else{
    				jsonResponse.sugarPer100g = -1f;
    			}
   				// Read without a has() check, so a product without IsSugarWise throws here after
   				// the fields above are set, and the lists below stay empty.
   				jsonResponse.setisSugarWise(productDetails.getBoolean("IsSugarWise"));
    		}
    		
    		if( allergyDetails != null && data.has("AllergyDetails")){
        		// Each allergy entry needs ProfileID, ProfileName and IngredientName; a missing
        		// one stops this loop and every later section.
        		JSONArray jsonDetails = data.getJSONArray("AllergyDetails");
        		for(int i=0;i<jsonDetails.length();i++){
        			JSONObject jsonDetail = jsonDetails.getJSONObject(i);
        			AllergyDetail detail = new AllergyDetail();
        			detail.profileID = jsonDetail.getString("ProfileID");
        			detail.profileName = jsonDetail.getString("ProfileName");
        			detail.ingredientName= jsonDetail.getString("IngredientName");
        			allergyDetails.add(detail);
        		}
    		}
    		if( ingredientLabels != null && data.has("IngredientLabel")){
        		JSONArray jsonDetails = data.getJSONArray("IngredientLabel");
        		for(int i=0;i<jsonDetails.length();i++){
        			JSONObject jsonDetail = jsonDetails.getJSONObject(i);
        			IngredientLabel label = new IngredientLabel();
        			label.name = jsonDetail.getString("IngredientLabel");
        			ingredientLabels.add(label);
        		}
    		}
    		
    		if( ingredientDetails != null && data.has("IngredientDetails")){
        		JSONArray jsonDetails = data.getJSONArray("IngredientDetails");
        		for(int i=0;i<jsonDetails.length();i++){
        			JSONObject jsonDetail = jsonDetails.getJSONObject(i);
        			IngredientDetail detail = new IngredientDetail();
        			detail.name = jsonDetail.getString("Name");
        			ingredientDetails.add(detail);
        		}
    		}
    		
    		if( nutritionDetails != null && data.has("NutritionDetails")){
        		JSONArray jsonDetails = data.getJSONArray("NutritionDetails");
        		// The first NutritionDetails element is a header, not a nutrient: Types[0] holds
        		// the column names under keys UnitName1..UnitNameN, and N is its key count. For
        		// example Types[0] = {"UnitName1":"a","UnitName2":"b"} gives units 2 and columns
        		// ["a","b"]; any extra key raises the count, and the lookup of a UnitName key that
        		// does not exist then throws.
        		if(jsonDetails.length() != 0){
        			// The first node of this is used to extract unit names;
        			JSONObject jsonUnitNames = jsonDetails.getJSONObject(0);
        			jsonUnitNames = jsonUnitNames.getJSONArray("Types").getJSONObject(0);
        			int units = jsonUnitNames.length();
        			jsonResponse.nutritionDetailColumnNames = new String[units];
        			for(int i=0;i<units;i++){
        				String key = "UnitName"+(i+1);
        				jsonResponse.nutritionDetailColumnNames[i] = jsonUnitNames.getString(key);
        			}
        			if( nutritionDetails != null ){
        				// Rows start at index 1 to skip the header. Each row's Quantity[0] must
        				// hold Unit1..UnitN, and quantity[j] lines up with
        				// nutritionDetailColumnNames[j].
        				for(int i=1;i<jsonDetails.length();i++){
        					JSONObject jsonDetail = jsonDetails.getJSONObject(i);
        					NutritionDetail detail = new NutritionDetail();
        					detail.name = jsonDetail.getString("Nutrition Name");
        					// Extract the quantity for each unit
        					detail.quantity = new String[units];
        					JSONObject jsonQuantity = jsonDetail.getJSONArray("Quantity").getJSONObject(0);
        					for(int j=0;j<units;j++){
        						detail.quantity[j] = jsonQuantity.getString("Unit"+(j+1));
        					}
        					nutritionDetails.add(detail);
        				}
        			}
        		}
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	// productID stays 0 when ProductDetails is absent, empty or its ProductID failed to parse,
    	// and a server ID of 0 is treated the same; each such case sets the invalid product ID
    	// error, keeping whatever lists were filled.
    	if(jsonResponse.productID	== 0){
    		// Error with the input product ID
    		jsonResponse.status = STATUS_FAIL;
    		jsonResponse.error = CydeZaApplication.getResString(R.string.invalid_product_id);
    	}
    	return jsonResponse;
    }
    
    /**
     * Unlike the search parsers, totalLikeCount, isUserLiked and isUserFavourite are required
     * here; a favorite missing any of them ends the loop with earlier favorites kept.
     */
    public JSONResponse parseGetProductFavoriteList(JSONObject body, ArrayList<ProductRow> favorites){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	try{
    		// The data field contains an array of favorite information. 
    		JSONObject data = body.getJSONObject("Data");
    		JSONArray favoriteArray = data.getJSONArray("ProductFavouriteList");
    		for(int i=0;i<favoriteArray.length();i++){
    			JSONObject productObject = favoriteArray.getJSONObject(i);
    			ProductRow favorite = new ProductRow();
    			favorite.id = productObject.getInt("ProductID");
    			favorite.name = productObject.getString("ProductName");
    			favorite.imageURL = productObject.getString("ProductImageURL");
    			favorite.totalLikeCount = productObject.getInt("totalLikeCount");
    			favorite.isUserLiked = productObject.getBoolean("isUserLiked");
    			favorite.isUserFavorite = productObject.getBoolean("isUserFavourite");
    			if( productObject.has("Sugar")){
    				favorite.sugarContent = productObject.getString("Sugar");
    			}
    			if( productObject.has("LastModified")){
    				favorite.lastModified = productObject.getString("LastModified");
    			}
    			if( productObject.has("SugarPer100g") && !productObject.isNull("SugarPer100g") ){
    				favorite.sugarPer100g = (float) productObject.getDouble("SugarPer100g");
    			}
    			else{
    				favorite.sugarPer100g = -1f;
    			}
    			if( productObject.has("IsSugarWise") ){
    				favorite.setSugarWise(productObject.getBoolean("IsSugarWise"));
    			}
    			if( productObject.has("isCompatibleWithAllProfiles") ){
    				favorite.isCompatibleWithAllProfiles = productObject.getInt("isCompatibleWithAllProfiles");
    			}
    			favorites.add(favorite);
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return JSONHelper.createOkResponse();
    }
    
    /**
     * Every ShoppingLists entry needs all five keys; rows are added in array order.
     */
    public JSONResponse parseGetShoppingLists(JSONObject body, ArrayList<ShopRow> rows){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	try{
    		// The data field contains an array of shopping information. 
    		JSONObject data = body.getJSONObject("Data");
    		JSONArray shopArray = data.getJSONArray("ShoppingLists");
    		for(int i=0;i<shopArray.length();i++){
    			JSONObject shopObject = shopArray.getJSONObject(i);
    			ShopRow row = new ShopRow();
    			row.id = shopObject.getInt("ShoppingListID");
    			row.accountId = shopObject.getInt("AccountID");
    			row.name = shopObject.getString("ListName");
    			row.dateCreated = shopObject.getString("CreatedDate");
    			row.totalSubItemCount = shopObject.getInt("totalSubItemCount");
    			rows.add(row);
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return JSONHelper.createOkResponse();
    }
    
    public JSONResponse parseGetItemsFromShoppingList(JSONObject body, ArrayList<ShopListRow> rows){
    	JSONResponse response = parseErrorResponse(body);
    	if(response.status != STATUS_OK){
    		return response;
    	}
    	try{
    		// The data field contains an array of shopping list information. 
    		JSONObject data = body.getJSONObject("Data");
    		JSONArray shopListArray = data.getJSONArray("ShoppingListItems");
    		for(int i=0;i<shopListArray.length();i++){
    			JSONObject listObject = shopListArray.getJSONObject(i);
    			ShopListRow row = new ShopListRow();
    			// ShoppingListItemID, ProductImageURL, ProductID, ProductName and Status are
    			// required; a missing one ends the loop with earlier rows kept.
    			row.shoppingListItemID = listObject.getInt("ShoppingListItemID");
    			row.imageURL = listObject.getString("ProductImageURL");
    			row.productID = listObject.getInt("ProductID");
    			row.productName = listObject.getString("ProductName");
    			// Status 1 marks the item crossed out; any other value leaves it not crossed out.
    			// This is the item's own Status, separate from the body's Status checked earlier.
    			row.isCrossedOut = listObject.getInt("Status") == 1;
    			if( listObject.has("IsSugarWise") ){
    				row.isSugarWise = listObject.getBoolean("IsSugarWise");
    			}
    			if( listObject.has("isCompatibleWithAllProfiles") ){
    				row.isCompatibleWithAllProfiles = listObject.getInt("isCompatibleWithAllProfiles");
    			}
    			// Absent or null gives -1f, stored in sugarPer100gram on this row type.
    			if( listObject.has("SugarPer100g") && !listObject.isNull("SugarPer100g") ){
    				row.sugarPer100gram = (float)listObject.getDouble("SugarPer100g");
    			}
    			else{
    				row.sugarPer100gram = -1f;
    			}
    			rows.add(row);
    		}
    	}
    	catch(Exception e){
    		Log.d(DEBUG_TAG,e.toString());
    	}
    	return JSONHelper.createOkResponse();
    }
    
    /**
     * No payload is read; the result is only the Status check.
     */
    public JSONResponse parseCreateShoppingList(JSONObject body){
    	return parseErrorResponse(body);
    }
    
    public JSONResponse parseGetSearchcategories(JSONObject body, ArrayList<CategoryModel> lstCategoryModel,ArrayList<CategoryModel> lstCategoryModelLevel1){
        // Top-level IDs already seen. For example, rows (1,10), (1,11), (2,20) put (1,10) and
        // (2,20) in lstCategoryModelLevel1 and all three in lstCategoryModel.
        ArrayList<Integer> ids=new ArrayList<Integer>();
        // ids is created before the Status check. Both lists must be non-null: a null
        // lstCategoryModelLevel1 throws on the first new top-level ID, a null lstCategoryModel on
        // the first add, and either is logged.
        JSONResponse response = parseErrorResponse(body);
        if(response.status != STATUS_OK){
            return response;
        }
        try{
            // The data field contains an array of categories information.
            JSONObject data = body.getJSONObject("Data");
            JSONArray categoryArray = data.getJSONArray("Categories");
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject listObject = categoryArray.getJSONObject(i);
                CategoryModel categoryModel=new CategoryModel();
                // All four category keys are required per entry.
                categoryModel.categoryId_lv_1=listObject.getInt("Category_lvl_1_ID");
                categoryModel.categoryId_lv_2=listObject.getInt("Category_lvl_2_ID");
                categoryModel.categoryName_lv_1=listObject.getString("Category_lvl_1_Name");
                categoryModel.categoryName_lv_2=listObject.getString("Category_lvl_2_Name");
                
                // Keep only the first entry of every top level category
                if (!ids.contains(categoryModel.categoryId_lv_1)) {
                    ids.add(categoryModel.categoryId_lv_1);
                    lstCategoryModelLevel1.add(categoryModel);
                }
                
                // The same CategoryModel object goes into both lists, so changing a first-of-group
                // entry through one list also changes it in the other. Each entry scans all
                // top-level IDs seen so far.
                lstCategoryModel.add(categoryModel);
                
            }
        }
        catch(Exception e){
            Log.d(DEBUG_TAG,e.toString());
        }
        return JSONHelper.createOkResponse();
    }
    
    
    /**
     * Entry parsing is left to ProductSearchInputParamsModel.initWith; if it throws, the exception
     * is logged and later entries are skipped while earlier ones stay in lstModels.
     */
    public JSONResponse parseGetSearchHistory(JSONObject body, ArrayList<ProductSearchInputParamsModel> lstModels){
        
        JSONResponse response = parseErrorResponse(body);
        if(response.status != STATUS_OK){
            return response;
        }
        try{
            // The data field contains an array of searchModel information.
            JSONObject data = body.getJSONObject("Data");
            JSONArray list = data.getJSONArray("ProductSearchHistory");
            for (int i = 0; i < list.length(); i++) {
                JSONObject listObject = list.getJSONObject(i);
                ProductSearchInputParamsModel searchModel=new ProductSearchInputParamsModel();
                searchModel.initWith(listObject);
                lstModels.add(searchModel);
                
            }
        }
        catch(Exception e){
            Log.d(DEBUG_TAG,e.toString());
        }
        return JSONHelper.createOkResponse();
    }
    
    /**
     * Same flow as the search history parser, but reads Data.PopularSearch and uses
     * initWithPopularSearch on each entry.
     */
    public JSONResponse parseGetPopularSearche(JSONObject body, ArrayList<ProductSearchInputParamsModel> lstModels){
        
        JSONResponse response = parseErrorResponse(body);
        if(response.status != STATUS_OK){
            return response;
        }
        try{
            // The data field contains an array of searchModel information.
            JSONObject data = body.getJSONObject("Data");
            JSONArray list = data.getJSONArray("PopularSearch");
            for (int i = 0; i < list.length(); i++) {
                JSONObject listObject = list.getJSONObject(i);
                ProductSearchInputParamsModel searchModel=new ProductSearchInputParamsModel();
                searchModel.initWithPopularSearch(listObject);
                lstModels.add(searchModel);
            }
        }
        catch(Exception e){
            Log.d(DEBUG_TAG,e.toString());
        }
        return JSONHelper.createOkResponse();
    }
    
    /**
     * Reads Data.Ingredients and lets FODMAPLowIngredientModel.initWith parse each entry; a new OK
     * response is returned even when parsing stopped early.
     */
    public JSONResponse parseGetFodMapLowIngredients(JSONObject body, ArrayList<FODMAPLowIngredientModel> lstModels){
        
        JSONResponse response = parseErrorResponse(body);
        if(response.status != STATUS_OK){
            return response;
        }
        try{
            // The data field contains an array of ingredient information.
            JSONObject data = body.getJSONObject("Data");
            JSONArray list = data.getJSONArray("Ingredients");
            for (int i = 0; i < list.length(); i++) {
                JSONObject listObject = list.getJSONObject(i);
                FODMAPLowIngredientModel searchModel=new FODMAPLowIngredientModel();
                searchModel.initWith(listObject);
                lstModels.add(searchModel);
                
            }
        }
        catch(Exception e){
            Log.d(DEBUG_TAG,e.toString());
        }
        return JSONHelper.createOkResponse();
    }
    
    
    /**
     * Reads Data.Categories, the same key as parseGetSearchcategories, but builds one
     * ProductCategoryModel per entry through its initWith, with no grouping by top-level ID.
     */
    public JSONResponse parseProductCategories(JSONObject body, ArrayList<ProductCategoryModel> lstModels){
        
        JSONResponse response = parseErrorResponse(body);
        if(response.status != STATUS_OK){
            return response;
        }
        try{
            // The data field contains an array of category information.
            JSONObject data = body.getJSONObject("Data");
            JSONArray list = data.getJSONArray("Categories");
            for (int i = 0; i < list.length(); i++) {
                JSONObject listObject = list.getJSONObject(i);
                ProductCategoryModel productCategoryModel=new ProductCategoryModel();
                productCategoryModel.initWith(listObject);
                lstModels.add(productCategoryModel);
                
            }
        }
        catch(Exception e){
            Log.d(DEBUG_TAG,e.toString());
        }
        return JSONHelper.createOkResponse();
    }
    
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public class GetProductDetailsResponse extends JSONResponse{
    	/**
    	 * Product fields are package-private and set directly by parseGetProductDetails; productID
    	 * 0 is the value that parser treats as a failed lookup.
    	 */
    	int productID;
    	String productName;
    	String packagingName;
    	String manufactureName;
    	String productImageURL;
    	int totalLikeCount;
    	boolean isUserLiked;
    	boolean isUserFavorite;
    	/**
    	 * -1f when the sugar value was absent or null.
    	 */
    	float sugarPer100g;
    	/**
    	 * Private, unlike the other fields, and reached through isSugarWise() and
    	 * setisSugarWise().
    	 */
    	private boolean isSugarWise;
    	public boolean isSugarWise(){
    		return isSugarWise;
    	}
    	public void setisSugarWise(boolean isSugarWise) {
			this.isSugarWise = isSugarWise;
		}
    	/**
    	 * Stays null unless a nutrition header was parsed; its length is the unit count, and each
    	 * NutritionDetail.quantity array uses the same indexes.
    	 */
    	String[] nutritionDetailColumnNames;
    }
    /**
     * Result of parseForgotPasswordResponse; as an inner class it needs a JSONHelper instance to
     * be created, which the instance method supplies.
     */
    public class ForgotPasswordResponse extends JSONResponse{
    	/**
    	 * Read with getInt from the Email key, so it holds a number; 0 when the key is absent or
    	 * not numeric.
    	 */
    	int email;
    }
}
