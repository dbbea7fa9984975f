/*
 * The replacement of the CydeZa server, used for runs and tests: the requests of the start and the
 * login screen (legal contract, login) and the legal pages.
 */
package com.cydeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the sections "Accounts" and "LegalContract" of the data.
 */
final class SessionRequests {

    /** The app's R.string.authentication_failed holds the same text. */
    static final String AUTHENTICATION_FAILED = "The email address or password is incorrect.";

    private SessionRequests() {
    }

    static void register() {
        CydeZaServer.route("GetLegalContracts", false, SessionRequests::legalContracts);
        CydeZaServer.route("Login", false, SessionRequests::login);
        CydeZaServer.page("/legal/terms", call -> page("Terms and Conditions",
                contract().get("TermsConditionsVersion").getAsInt(), contract().get("TermsConditionsText").getAsString()));
        CydeZaServer.page("/legal/privacy", call -> page("Privacy Policy",
                contract().get("PrivacyPolicyVersion").getAsInt(), contract().get("PrivacyPolicyText").getAsString()));
    }

    private static JsonObject contract() {
        return CydeZaServer.data().getAsJsonObject("LegalContract");
    }

    private static String page(String title, int version, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>Version " + version + "</p><p>" + text + "</p></body></html>";
    }

    private static JsonObject legalContracts(CydeZaServer.Call call) {
        JsonObject contract = contract();
        JsonObject info = new JsonObject();
        info.addProperty("Terms&ConditionsText", contract.get("TermsConditionsText").getAsString());
        info.addProperty("PrivacyPolicyText", contract.get("PrivacyPolicyText").getAsString());
        info.addProperty("Terms&ConditionsUrl", call.base + "legal/terms");
        info.addProperty("PrivacyPolicyUrl", call.base + "legal/privacy");
        info.addProperty("Terms&ConditionsVersion", contract.get("TermsConditionsVersion").getAsInt());
        info.addProperty("PrivacyPolicyVersion", contract.get("PrivacyPolicyVersion").getAsInt());
        JsonArray infos = new JsonArray();
        infos.add(info);
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", 1);
        reply.addProperty("ResultsetTimestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        reply.add("LegalContractInfo", infos);
        return reply;
    }

    /** Finds the account with this email address, ignoring case, or null. */
    static JsonObject accountByEmail(String email) {
        for (JsonElement account : CydeZaServer.data().getAsJsonArray("Accounts")) {
            if (account.getAsJsonObject().get("EmailAddress").getAsString().equalsIgnoreCase(email)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account's profile with IsPrimary true. */
    static JsonObject primaryProfile(JsonObject account) {
        for (JsonElement profile : account.getAsJsonArray("Profiles")) {
            if (profile.getAsJsonObject().get("IsPrimary").getAsBoolean()) {
                return profile.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject loginError(CydeZaServer.Call call, String error, String description) {
        call.status = 400;
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("error_description", description);
        return reply;
    }

    /**
     * Body {EmailAddress, Password}. Success issues a token; failures answer error and
     * error_description.
     */
    private static JsonObject login(CydeZaServer.Call call) {
        JsonObject account = accountByEmail(call.body.get("EmailAddress").getAsString());
        if (account == null) {
            return loginError(call, "account_not_found", "No account is registered with this email address.");
        }
        if (!account.get("Password").getAsString().equals(call.body.get("Password").getAsString())) {
            return loginError(call, "invalid_grant", AUTHENTICATION_FAILED);
        }
        if (!account.get("IsActive").getAsBoolean()) {
            return loginError(call, "account_inactive",
                    "This account is not activated yet. Please follow the link in the activation email we sent you.");
        }
        return signIn(account);
    }

    /** The reply of a successful login to the account: a new token and the account's state. */
    static JsonObject signIn(JsonObject account) {
        int termsVersion = account.get("TermsConditionsVersion").getAsInt();
        int privacyVersion = account.get("PrivacyPolicyVersion").getAsInt();
        JsonObject reply = new JsonObject();
        reply.addProperty("token_type", "bearer");
        reply.addProperty("access_token", CydeZaServer.issueToken(account));
        reply.addProperty("AccountID", account.get("AccountID").getAsString());
        reply.addProperty("emailAddress", account.get("EmailAddress").getAsString());
        // An account that has not made its primary profile in onboarding yet has none.
        reply.addProperty("primaryProfileID", primaryProfile(account) == null ? "" : primaryProfile(account).get("ProfileID").getAsString());
        reply.addProperty("appScreenID", account.get("appScreenID").getAsString());
        reply.addProperty("isOnBoardingCompleted", account.get("isOnBoardingCompleted").getAsBoolean());
        reply.addProperty("isEvelinaUser", account.get("isEvelinaUser").getAsBoolean());
        reply.addProperty("isTOCAccepted", termsVersion > 0 && privacyVersion > 0);
        reply.addProperty("isUpdatedTOCAccepted", termsVersion >= contract().get("TermsConditionsVersion").getAsInt()
                && privacyVersion >= contract().get("PrivacyPolicyVersion").getAsInt());
        reply.addProperty("TermsConditionsVersion", termsVersion);
        reply.addProperty("PrivacyPolicyVersion", privacyVersion);
        return reply;
    }
}
