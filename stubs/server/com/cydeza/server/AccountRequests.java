/*
 * The replacement of the CydeZa server, used for runs and tests: the account requests of the login,
 * registration, terms and menu screens (social login, forgot password, activation, new accounts,
 * device events, accepted terms, feedback surveys, password change) and the activation page.
 */
package com.cydeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * Changes the section "Accounts" of the data and keeps its own sections, made on first use:
 * "SocialLogins" ({Provider, SocialID, AccountID}), "Activations" ({Code, AccountID}: links not yet
 * opened), "DeviceEvents" ({DeviceUDID, DevicePlatform, Event, AccountID}) and "FeedbackSurveys"
 * ({AccountID, SurveyParams}). The activation mail is stood for by a line on System.out that holds
 * the activation link.
 */
final class AccountRequests {

    /**
     * The question of the menu's delete-account survey. The app sends nothing but this survey to
     * delete an account, so this survey answered "Yes" with an account's token removes the account.
     */
    static final String DELETE_ACCOUNT_QUESTION = "I no longer use the app.";

    private AccountRequests() {
    }

    static void register() {
        CydeZaServer.route("SocialLogin", false, AccountRequests::socialLogin);
        CydeZaServer.route("ForgotPassword", false, AccountRequests::forgotPassword);
        CydeZaServer.route("ResendActivationEmail", false, AccountRequests::resendActivationEmail);
        CydeZaServer.route("CreateAccount", false, AccountRequests::createAccount);
        CydeZaServer.route("UpdateDeviceInfo", false, AccountRequests::updateDeviceInfo);
        CydeZaServer.route("UpdateLegalContractInfo", true, AccountRequests::updateLegalContractInfo);
        CydeZaServer.route("FeedbackSurvey", false, AccountRequests::feedbackSurvey);
        CydeZaServer.route("ChangePassword", true, AccountRequests::changePassword);
        CydeZaServer.page("/activate", AccountRequests::activate);
    }

    /** The state's section of this name, added empty when missing. */
    private static JsonArray section(String name) {
        if (!CydeZaServer.data().has(name)) {
            CydeZaServer.data().add(name, new JsonArray());
        }
        return CydeZaServer.data().getAsJsonArray(name);
    }

    /** The entry of the section whose key has this value, or null. */
    private static JsonObject find(String section, String key, String value) {
        section(section);
        return Catalogue.find(section, key, value);
    }

    private static String text(CydeZaServer.Call call, String key) {
        JsonElement value = call.body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject status(int status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", status);
        return reply;
    }

    /** A refusal that both the JSONHelper parsers (SystemError) and the Gson models (Message) read. */
    private static JsonObject refuse(String message) {
        JsonObject reply = status(0);
        reply.addProperty("SystemError", message);
        reply.addProperty("Message", message);
        return reply;
    }

    /** A new account with no profile yet, not onboarded, that accepted the given versions. */
    private static JsonObject newAccount(String email, String password, boolean active, int termsVersion, int privacyVersion) {
        int id = 0;
        for (JsonElement account : CydeZaServer.data().getAsJsonArray("Accounts")) {
            id = Math.max(id, account.getAsJsonObject().get("AccountID").getAsInt());
        }
        JsonObject account = new JsonObject();
        account.addProperty("AccountID", String.valueOf(id + 1));
        account.addProperty("EmailAddress", email);
        account.addProperty("Password", password);
        account.addProperty("IsActive", active);
        account.addProperty("isOnBoardingCompleted", false);
        account.addProperty("appScreenID", 0);
        account.addProperty("isEvelinaUser", false);
        account.addProperty("Email_Subscription", false);
        account.addProperty("TermsConditionsVersion", termsVersion);
        account.addProperty("PrivacyPolicyVersion", privacyVersion);
        account.add("Profiles", new JsonArray());
        account.add("LikedProductIDs", new JsonArray());
        account.add("FavouriteProductIDs", new JsonArray());
        CydeZaServer.data().getAsJsonArray("Accounts").add(account);
        return account;
    }

    /**
     * Body: the app's SocialLogin {SocialID, FirstName, LastName, EmailAddress, Provider,
     * ExternalAccessToken}. Finds the account linked to the provider's id (Twitter and LinkedIn
     * send one, Google only the email address), else the account of the email address, else makes
     * an active account that has accepted no terms yet; links a provider's id to the account found;
     * then answers as a login does.
     */
    private static JsonObject socialLogin(CydeZaServer.Call call) {
        String provider = text(call, "Provider").toLowerCase();
        String socialId = text(call, "SocialID");
        String email = text(call, "EmailAddress");
        if (socialId.isEmpty() && email.isEmpty()) {
            return call.fail(400, "The sign-in gave neither an id nor an email address.");
        }
        JsonObject account = null;
        for (JsonElement link : section("SocialLogins")) {
            JsonObject social = link.getAsJsonObject();
            if (social.get("Provider").getAsString().equals(provider) && social.get("SocialID").getAsString().equals(socialId)) {
                account = find("Accounts", "AccountID", social.get("AccountID").getAsString());
            }
        }
        if (account == null) {
            account = email.isEmpty() ? null : SessionRequests.accountByEmail(email);
            if (account == null) {
                account = newAccount(email, UUID.randomUUID().toString(), true, 0, 0);
            }
            if (!socialId.isEmpty()) {
                JsonObject link = new JsonObject();
                link.addProperty("Provider", provider);
                link.addProperty("SocialID", socialId);
                link.addProperty("AccountID", account.get("AccountID").getAsString());
                section("SocialLogins").add(link);
            }
        }
        return SessionRequests.signIn(account);
    }

    /** Body {EmailAddress}. Answers 1 for an address with an account, else 0. */
    private static JsonObject forgotPassword(CydeZaServer.Call call) {
        if (SessionRequests.accountByEmail(text(call, "EmailAddress")) == null) {
            return refuse("No account is registered with this email address.");
        }
        return status(1);
    }

    /** Logs the activation link of the account, made once and kept until it is opened. */
    private static void mailActivationLink(CydeZaServer.Call call, JsonObject account) {
        JsonObject activation = find("Activations", "AccountID", account.get("AccountID").getAsString());
        if (activation == null) {
            activation = new JsonObject();
            activation.addProperty("Code", UUID.randomUUID().toString().replace("-", ""));
            activation.addProperty("AccountID", account.get("AccountID").getAsString());
            section("Activations").add(activation);
        }
        System.out.println("Activation mail to " + account.get("EmailAddress").getAsString() + ": "
                + call.base + "activate?code=" + activation.get("Code").getAsString());
    }

    /** Body {EmailAddress}. Mails the link again to an account that is not activated yet. */
    private static JsonObject resendActivationEmail(CydeZaServer.Call call) {
        JsonObject account = SessionRequests.accountByEmail(text(call, "EmailAddress"));
        if (account == null || account.get("IsActive").getAsBoolean()) {
            return refuse("There is no account waiting for activation with this email address.");
        }
        mailActivationLink(call, account);
        return status(1);
    }

    /**
     * Body {EmailAddress, Password, TermsConditionsVersion, PrivacyPolicyVersion}. Makes an
     * inactive account with the accepted versions and mails its activation link.
     */
    private static JsonObject createAccount(CydeZaServer.Call call) {
        String email = text(call, "EmailAddress");
        if (SessionRequests.accountByEmail(email) != null) {
            return refuse("An account is already registered with this email address.");
        }
        JsonObject account = newAccount(email, text(call, "Password"), false,
                call.body.get("TermsConditionsVersion").getAsInt(), call.body.get("PrivacyPolicyVersion").getAsInt());
        mailActivationLink(call, account);
        return status(1);
    }

    /** GET activate?code=..: the page the activation link opens; activates the account once. */
    private static String activate(CydeZaServer.Call call) {
        JsonObject activation = find("Activations", "Code", String.valueOf(call.query.get("code")));
        String message = "This activation link is not valid or was already used.";
        if (activation != null) {
            section("Activations").remove(activation);
            find("Accounts", "AccountID", activation.get("AccountID").getAsString()).addProperty("IsActive", true);
            message = "Your CydeZa account is activated. You can log in now.";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>CydeZa</title></head><body><p>" + message + "</p></body></html>";
    }

    /** Body {DevicePlatform, DeviceUDID, Event}: records the event, with the account if any. */
    private static JsonObject updateDeviceInfo(CydeZaServer.Call call) {
        JsonObject event = new JsonObject();
        event.addProperty("DeviceUDID", text(call, "DeviceUDID"));
        event.addProperty("DevicePlatform", text(call, "DevicePlatform"));
        event.addProperty("Event", text(call, "Event"));
        event.addProperty("AccountID", call.account == null ? null : call.account.get("AccountID").getAsString());
        section("DeviceEvents").add(event);
        return status(1);
    }

    /** Body {TermsConditionsVersion, PrivacyPolicyVersion}: the versions the account accepted. */
    private static JsonObject updateLegalContractInfo(CydeZaServer.Call call) {
        call.account.addProperty("TermsConditionsVersion", call.body.get("TermsConditionsVersion").getAsInt());
        call.account.addProperty("PrivacyPolicyVersion", call.body.get("PrivacyPolicyVersion").getAsInt());
        return status(1);
    }

    /**
     * Body {SurveyParams:[{Question, Answer}]}: records the answers, with the account if any. The
     * delete-account survey removes the account, its social links and its pending activation.
     */
    private static JsonObject feedbackSurvey(CydeZaServer.Call call) {
        JsonObject survey = new JsonObject();
        survey.addProperty("AccountID", call.account == null ? null : call.account.get("AccountID").getAsString());
        survey.add("SurveyParams", call.body.getAsJsonArray("SurveyParams"));
        section("FeedbackSurveys").add(survey);
        if (call.account == null) {
            return status(1);
        }
        for (JsonElement answer : call.body.getAsJsonArray("SurveyParams")) {
            if (DELETE_ACCOUNT_QUESTION.equals(answer.getAsJsonObject().get("Question").getAsString())
                    && "Yes".equals(answer.getAsJsonObject().get("Answer").getAsString())) {
                String accountId = call.account.get("AccountID").getAsString();
                CydeZaServer.data().getAsJsonArray("Accounts").remove(call.account);
                for (String linked : new String[] {"SocialLogins", "Activations"}) {
                    for (Iterator<JsonElement> it = section(linked).iterator(); it.hasNext(); ) {
                        if (it.next().getAsJsonObject().get("AccountID").getAsString().equals(accountId)) {
                            it.remove();
                        }
                    }
                }
            }
        }
        return status(1);
    }

    /** Body {OldPassword, NewPassword}. The old password must be the account's. */
    private static JsonObject changePassword(CydeZaServer.Call call) {
        if (!call.account.get("Password").getAsString().equals(text(call, "OldPassword"))) {
            JsonObject reply = refuse("The old password is incorrect.");
            reply.addProperty("ErrorMessage", "The old password is incorrect.");
            return reply;
        }
        call.account.addProperty("Password", text(call, "NewPassword"));
        return status(1);
    }
}
