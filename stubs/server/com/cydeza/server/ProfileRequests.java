/*
 * The replacement of the CydeZa server, used for runs and tests: the requests of onboarding, the
 * profiles and their food choices, the access codes and the home screen.
 */
package com.cydeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads and changes the accounts' profiles (names, DateOfBirth "dd/MM/yyyy", Gender 1 = female,
 * and the numbers of their chosen allergens, intolerances and lifestyles), reads the sections
 * "AllergenGroups", "IntoleranceGroups", "LifeStyleGroups" and "AccessCodes" (each code with its
 * registration questions), and keeps per AccountID: "AccessCodesEntered" (the codes it entered),
 * "RegistrationAnswers" (question id to answer), "DeviceTokens" (its messaging token) and
 * "ScanHistory" (the ProductIDs it scanned, newest first; scanning adds to it).
 */
final class ProfileRequests {

    /** The onboarding stage whose completion completes onboarding. */
    private static final int LAST_ONBOARDING_STAGE = 5;
    /** Products changed at most this many days ago are the latest. */
    private static final int LATEST_DAYS = 30;

    /** One kind of food choice: its data section, the keys of its replies and of the app's bodies. */
    private enum Kind {
        ALLERGEN("Allergen", "Allergens", "ConditionSelection", "CondtionID", "AllergenIDs", "AllergenList", "NumOfAllergies"),
        INTOLERANCE("Intolerance", "Intolerances", "IntoleranceSelection", "IntoleranceID", "IntoleranceIDs", "IntoleranceList", "NumOfIntolerances"),
        LIFESTYLE("LifeStyle", "LifeStyles", "LifeStyleSelection", "LifeStyleID", "LifeStyleIDs", "LifeStyleList", "NumOfLifeStyle");

        final String prefix;
        final String items;
        final String selections;
        final String selectionId;
        final String profileKey;
        final String listKey;
        final String countKey;

        Kind(String prefix, String items, String selections, String selectionId, String profileKey, String listKey, String countKey) {
            this.prefix = prefix;
            this.items = items;
            this.selections = selections;
            this.selectionId = selectionId;
            this.profileKey = profileKey;
            this.listKey = listKey;
            this.countKey = countKey;
        }

        JsonArray groups() {
            return CydeZaServer.data().getAsJsonArray(prefix + "Groups");
        }
    }

    private ProfileRequests() {
    }

    static void register() {
        CydeZaServer.route("GetAccountDetails", true, ProfileRequests::accountDetails);
        CydeZaServer.route("CreateProfile", true, ProfileRequests::createProfile);
        CydeZaServer.route("GetProfileDetails", true, ProfileRequests::profileDetails);
        CydeZaServer.route("EditProfile", true, ProfileRequests::editProfile);
        CydeZaServer.route("DeleteProfile", true, ProfileRequests::deleteProfile);
        CydeZaServer.route("GetProfileConditionGroups", true, ProfileRequests::conditionGroups);
        CydeZaServer.route("SetAllergySelections", true, call -> select(call, Kind.ALLERGEN));
        CydeZaServer.route("SetIntoleranceSelections", true, call -> select(call, Kind.INTOLERANCE));
        CydeZaServer.route("SetLifeStyleSelections", true, call -> select(call, Kind.LIFESTYLE));
        CydeZaServer.route("ValidateAccessCode", true, ProfileRequests::validateAccessCode);
        CydeZaServer.route("GetRegistrationQuestions", true, ProfileRequests::registrationQuestions);
        CydeZaServer.route("PostRegistrationAnswers", true, ProfileRequests::registrationAnswers);
        CydeZaServer.route("SetOnBoardingStage", true, ProfileRequests::onBoardingStage);
        CydeZaServer.route("GetHomeScreenProducts", true, ProfileRequests::homeScreenProducts);
        CydeZaServer.route("SetDeviceToken", true, ProfileRequests::deviceToken);
    }

    /** A failure with its text under both keys the app reads: SystemError and Message. */
    private static JsonObject fail(CydeZaServer.Call call, int httpStatus, String message) {
        JsonObject reply = call.fail(httpStatus, message);
        reply.addProperty("Message", message);
        return reply;
    }

    /** A section keyed by AccountID, made when missing. */
    private static JsonObject perAccount(String section) {
        if (!CydeZaServer.data().has(section)) {
            CydeZaServer.data().add(section, new JsonObject());
        }
        return CydeZaServer.data().getAsJsonObject(section);
    }

    /** The account's entry in a section keyed by AccountID, made from empty when missing. */
    @SuppressWarnings("unchecked")
    private static <T extends JsonElement> T entry(String section, CydeZaServer.Call call, T empty) {
        if (!perAccount(section).has(accountId(call))) {
            perAccount(section).add(accountId(call), empty);
        }
        return (T) perAccount(section).get(accountId(call));
    }

    private static String accountId(CydeZaServer.Call call) {
        return call.account.get("AccountID").getAsString();
    }

    /** The account's profile named by the body's ProfileID, or null. */
    private static JsonObject profile(CydeZaServer.Call call) {
        return Catalogue.profile(call.account, call.body.get("ProfileID").getAsString());
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement each : ids) {
            if (each.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** The item of this kind with this id, or null. */
    private static JsonObject item(Kind kind, int id) {
        for (JsonElement group : kind.groups()) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray(kind.items)) {
                if (item.getAsJsonObject().get(kind.prefix + "ID").getAsInt() == id) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The profile as home lists it: who it is, and the names and numbers of its choices. */
    private static JsonObject profileRow(JsonObject profile, JsonObject account) {
        JsonObject row = new JsonObject();
        for (String key : new String[] {"FirstName", "LastName", "ProfileID", "DateOfBirth", "Gender"}) {
            row.add(key, profile.get(key));
        }
        row.add("Email_Subscription", account.get("Email_Subscription"));
        for (Kind kind : Kind.values()) {
            JsonArray ids = profile.getAsJsonArray(kind.profileKey);
            List<String> names = new ArrayList<>();
            for (JsonElement group : kind.groups()) {
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray(kind.items)) {
                    if (contains(ids, item.getAsJsonObject().get(kind.prefix + "ID").getAsInt())) {
                        names.add(item.getAsJsonObject().get(kind.prefix + "Name").getAsString());
                    }
                }
            }
            row.addProperty(kind.listKey, String.join(", ", names));
            row.addProperty(kind.countKey, ids.size());
        }
        return row;
    }

    /** Data.AccountDetails holds the primary profile with the account's flags, Data.ProfileDetails the others. */
    private static JsonObject accountDetails(CydeZaServer.Call call) {
        JsonArray accountDetails = new JsonArray();
        JsonArray profileDetails = new JsonArray();
        for (JsonElement each : call.account.getAsJsonArray("Profiles")) {
            JsonObject profile = each.getAsJsonObject();
            JsonObject row = profileRow(profile, call.account);
            if (profile.get("IsPrimary").getAsBoolean()) {
                row.addProperty("isTOCAccepted", call.account.get("TermsConditionsVersion").getAsInt() > 0
                        && call.account.get("PrivacyPolicyVersion").getAsInt() > 0);
                row.add("isEvelinaUser", call.account.get("isEvelinaUser"));
                accountDetails.add(row);
            } else {
                profileDetails.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("AccountDetails", accountDetails);
        data.add("ProfileDetails", profileDetails);
        JsonObject reply = CydeZaServer.ok();
        reply.add("Data", data);
        return reply;
    }

    /**
     * Body {FirstName, LastName, DateOfBirth, isFemale, isPrimary}. The primary profile the
     * account already has takes the new details (onboarding names it); otherwise a new profile
     * with no choices is added. Answers its ProfileID.
     */
    private static JsonObject createProfile(CydeZaServer.Call call) {
        boolean primary = call.body.get("isPrimary").getAsBoolean();
        JsonObject profile = primary ? SessionRequests.primaryProfile(call.account) : null;
        if (profile == null) {
            int last = 0;
            for (JsonElement account : CydeZaServer.data().getAsJsonArray("Accounts")) {
                for (JsonElement each : account.getAsJsonObject().getAsJsonArray("Profiles")) {
                    last = Math.max(last, each.getAsJsonObject().get("ProfileID").getAsInt());
                }
            }
            profile = new JsonObject();
            profile.addProperty("ProfileID", String.valueOf(last + 1));
            profile.addProperty("IsPrimary", primary);
            for (Kind kind : Kind.values()) {
                profile.add(kind.profileKey, new JsonArray());
            }
            call.account.getAsJsonArray("Profiles").add(profile);
        }
        profile.add("FirstName", call.body.get("FirstName"));
        profile.add("LastName", call.body.get("LastName"));
        profile.add("DateOfBirth", call.body.get("DateOfBirth"));
        profile.addProperty("Gender", call.body.get("isFemale").getAsBoolean() ? 1 : 0);
        JsonObject reply = CydeZaServer.ok();
        reply.add("ProfileID", profile.get("ProfileID"));
        return reply;
    }

    /** Body {ProfileID}. The profile's name is its FirstName; the year comes from DateOfBirth. */
    private static JsonObject profileDetails(CydeZaServer.Call call) {
        JsonObject profile = profile(call);
        if (profile == null) {
            return fail(call, 404, "This profile does not exist.");
        }
        String dateOfBirth = profile.get("DateOfBirth").getAsString();
        JsonObject detail = new JsonObject();
        detail.add("ProfileGUID", profile.get("ProfileID"));
        detail.add("ProfileName", profile.get("FirstName"));
        detail.addProperty("YearOfBirth", dateOfBirth.substring(dateOfBirth.lastIndexOf('/') + 1));
        detail.add("Gender", profile.get("Gender"));
        JsonObject reply = CydeZaServer.ok();
        reply.add("ProfileDetail", detail);
        return reply;
    }

    /** Body {ProfileGUID: the ProfileID, ProfileName, YearOfBirth, Gender}. */
    private static JsonObject editProfile(CydeZaServer.Call call) {
        JsonObject profile = Catalogue.profile(call.account, call.body.get("ProfileGUID").getAsString());
        if (profile == null) {
            return fail(call, 404, "This profile does not exist.");
        }
        String dateOfBirth = profile.get("DateOfBirth").getAsString();
        profile.add("FirstName", call.body.get("ProfileName"));
        profile.addProperty("DateOfBirth", dateOfBirth.substring(0, dateOfBirth.lastIndexOf('/') + 1) + call.body.get("YearOfBirth").getAsString());
        profile.add("Gender", call.body.get("Gender"));
        return CydeZaServer.ok();
    }

    /** Body {ProfileID}. The primary profile stays. */
    private static JsonObject deleteProfile(CydeZaServer.Call call) {
        JsonObject profile = profile(call);
        if (profile == null) {
            return fail(call, 404, "This profile does not exist.");
        }
        if (profile.get("IsPrimary").getAsBoolean()) {
            return fail(call, 400, "The account's own profile cannot be deleted.");
        }
        call.account.getAsJsonArray("Profiles").remove(profile);
        return CydeZaServer.ok();
    }

    /**
     * Body {ProfileID}. Every group of each kind with its items; an item's id and SelectionStatus
     * are text ("1" chosen by the profile), a group's SelectionStatus is 1 when all its items are.
     */
    private static JsonObject conditionGroups(CydeZaServer.Call call) {
        JsonObject profile = profile(call);
        if (profile == null) {
            return fail(call, 404, "This profile does not exist.");
        }
        JsonObject data = new JsonObject();
        for (Kind kind : Kind.values()) {
            JsonArray ids = profile.getAsJsonArray(kind.profileKey);
            JsonArray details = new JsonArray();
            for (JsonElement each : kind.groups()) {
                JsonObject group = each.getAsJsonObject();
                JsonArray items = new JsonArray();
                boolean all = true;
                for (JsonElement element : group.getAsJsonArray(kind.items)) {
                    JsonObject item = element.getAsJsonObject().deepCopy();
                    boolean chosen = contains(ids, item.get(kind.prefix + "ID").getAsInt());
                    all &= chosen;
                    item.addProperty(kind.prefix + "ID", item.get(kind.prefix + "ID").getAsString());
                    item.addProperty("SelectionStatus", chosen ? "1" : "0");
                    if (item.has(kind.prefix + "Image")) {
                        item.addProperty(kind.prefix + "Image", call.base + item.get(kind.prefix + "Image").getAsString());
                    }
                    items.add(item);
                }
                JsonObject detail = new JsonObject();
                detail.add(kind.prefix + "GroupName", group.get(kind.prefix + "GroupName"));
                detail.add(kind.prefix + "GroupDescription", group.get(kind.prefix + "GroupDescription"));
                detail.addProperty(kind.prefix + "GroupImage", call.base + group.get(kind.prefix + "GroupImage").getAsString());
                detail.addProperty("SelectionStatus", all ? 1 : 0);
                detail.add(kind.items, items);
                details.add(detail);
            }
            data.add(kind.prefix + "Details", details);
        }
        JsonObject reply = CydeZaServer.ok();
        reply.add("Data", data);
        return reply;
    }

    /**
     * Body {"Profile":[{ProfileID}], "<selections>":[{"<id key>":id, "SelectionStatus":1 or 0}]}:
     * chooses (1) or drops (0) each item for the profile.
     */
    private static JsonObject select(CydeZaServer.Call call, Kind kind) {
        JsonObject profile = Catalogue.profile(call.account,
                call.body.getAsJsonArray("Profile").get(0).getAsJsonObject().get("ProfileID").getAsString());
        if (profile == null) {
            return fail(call, 404, "This profile does not exist.");
        }
        JsonArray ids = profile.getAsJsonArray(kind.profileKey);
        for (JsonElement each : call.body.getAsJsonArray(kind.selections)) {
            int id = each.getAsJsonObject().get(kind.selectionId).getAsInt();
            if (item(kind, id) == null) {
                return fail(call, 400, "There is no " + kind.prefix + " " + id + ".");
            }
            boolean chosen = each.getAsJsonObject().get("SelectionStatus").getAsInt() == 1;
            if (chosen && !contains(ids, id)) {
                ids.add(id);
            }
            for (int i = ids.size() - 1; !chosen && i >= 0; i--) {
                if (ids.get(i).getAsInt() == id) {
                    ids.remove(i);
                }
            }
        }
        return CydeZaServer.ok();
    }

    /** The entry of the section "AccessCodes" with this code, ignoring case, or null. */
    private static JsonObject accessCode(String code) {
        for (JsonElement each : CydeZaServer.data().getAsJsonArray("AccessCodes")) {
            if (each.getAsJsonObject().get("AccessCode").getAsString().equalsIgnoreCase(code.trim())) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    /** Query AccessCode. A known code is kept for the account and says whether it has questions. */
    private static JsonObject validateAccessCode(CydeZaServer.Call call) {
        String code = call.query.get("AccessCode");
        JsonObject accessCode = accessCode(code);
        if (accessCode == null) {
            return fail(call, 400, "The access code " + code + " is not recognised. Please check it and try again.");
        }
        JsonArray codes = entry("AccessCodesEntered", call, new JsonArray());
        if (!codes.contains(accessCode.get("AccessCode"))) {
            codes.add(accessCode.get("AccessCode"));
        }
        JsonObject reply = CydeZaServer.ok();
        reply.addProperty("IsAccessCodeHasAnyQuestion", accessCode.getAsJsonArray("RegistrationQuestions").size() > 0);
        return reply;
    }

    /** Query AccessCode: that code's questions. */
    private static JsonObject registrationQuestions(CydeZaServer.Call call) {
        JsonObject accessCode = accessCode(call.query.get("AccessCode"));
        if (accessCode == null) {
            return fail(call, 404, "The access code " + call.query.get("AccessCode") + " is not recognised.");
        }
        JsonObject reply = CydeZaServer.ok();
        reply.add("RegistrationQuestions", accessCode.get("RegistrationQuestions"));
        return reply;
    }

    /** The registration question with this id, or null. */
    private static JsonObject question(int id) {
        for (JsonElement accessCode : CydeZaServer.data().getAsJsonArray("AccessCodes")) {
            for (JsonElement question : accessCode.getAsJsonObject().getAsJsonArray("RegistrationQuestions")) {
                if (question.getAsJsonObject().get("RegistrationQuestionID").getAsInt() == id) {
                    return question.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Body {"RegistrationAnswers":[{RegistrationQuestionID, RegistrationAnswer}]}. Each answer is
     * kept for the account; a required question needs one.
     */
    private static JsonObject registrationAnswers(CydeZaServer.Call call) {
        JsonArray given = call.body.getAsJsonArray("RegistrationAnswers");
        for (JsonElement each : given) {
            JsonObject question = question(each.getAsJsonObject().get("RegistrationQuestionID").getAsInt());
            String answer = each.getAsJsonObject().get("RegistrationAnswer").getAsString().trim();
            if (question == null || (question.get("IsRequired").getAsBoolean() && answer.isEmpty())) {
                return fail(call, 400, question == null ? "There is no such question." : question.get("ValidationMessage").getAsString());
            }
        }
        JsonObject answers = entry("RegistrationAnswers", call, new JsonObject());
        for (JsonElement each : given) {
            answers.addProperty(
                    each.getAsJsonObject().get("RegistrationQuestionID").getAsString(),
                    each.getAsJsonObject().get("RegistrationAnswer").getAsString().trim());
        }
        JsonObject reply = CydeZaServer.ok();
        reply.addProperty("Message", "Thank you. Your " + given.size() + (given.size() == 1 ? " answer is" : " answers are") + " saved.");
        return reply;
    }

    /** Body {Stage, Value}. Value 1 marks the stage done, so the next login resumes after it. */
    private static JsonObject onBoardingStage(CydeZaServer.Call call) {
        int stage = call.body.get("Stage").getAsInt();
        if (call.body.get("Value").getAsInt() == 1) {
            call.account.addProperty("appScreenID", stage);
            if (stage == LAST_ONBOARDING_STAGE) {
                call.account.addProperty("isOnBoardingCompleted", true);
            }
        }
        return CydeZaServer.ok();
    }

    /** Body {DeviceToken}: the token pushes to this account go to. */
    private static JsonObject deviceToken(CydeZaServer.Call call) {
        perAccount("DeviceTokens").add(accountId(call), call.body.get("DeviceToken"));
        return CydeZaServer.ok();
    }

    /**
     * Body {ProfileID}. Recommended: the products that suit the profile, most liked first.
     * Latest: the products changed in the last LATEST_DAYS days, newest first. Scan history: the
     * account's, newest first.
     */
    private static JsonObject homeScreenProducts(CydeZaServer.Call call) {
        JsonObject profile = profile(call);
        if (profile == null) {
            return fail(call, 404, "This profile does not exist.");
        }
        List<JsonObject> suited = new ArrayList<>();
        List<JsonObject> latest = new ArrayList<>();
        for (JsonElement each : CydeZaServer.data().getAsJsonArray("Products")) {
            JsonObject product = each.getAsJsonObject();
            if (Catalogue.suits(product, Collections.singletonList(profile))) {
                suited.add(product);
            }
            if (product.get("DaysSinceModified").getAsInt() <= LATEST_DAYS) {
                latest.add(product);
            }
        }
        suited.sort(Comparator.comparingInt((JsonObject product) -> product.get("TotalLikeCount").getAsInt()).reversed());
        latest.sort(Comparator.comparingInt(product -> product.get("DaysSinceModified").getAsInt()));

        JsonArray recommended = new JsonArray();
        for (JsonObject product : suited) {
            JsonObject row = Catalogue.itemRow(product, call.account, call.base);
            for (String key : new String[] {"Brand", "IngredientLabel", "BarCodeNumber"}) {
                row.add(key, product.get(key));
            }
            row.add("isSugarWise", product.get("IsSugarWise"));
            recommended.add(row);
        }
        JsonArray latestRows = new JsonArray();
        for (JsonObject product : latest) {
            latestRows.add(Catalogue.itemRow(product, call.account, call.base));
        }
        JsonArray scanned = new JsonArray();
        for (JsonElement id : entry("ScanHistory", call, new JsonArray())) {
            scanned.add(Catalogue.itemRow(Catalogue.product(id.getAsInt()), call.account, call.base));
        }
        JsonObject reply = CydeZaServer.ok();
        reply.add("RecommendedProducts", recommended);
        reply.add("LatestProducts", latestRows);
        reply.add("ProductScanHistory", scanned);
        return reply;
    }
}
