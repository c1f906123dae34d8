// Stand-in for the app's own backend: the login endpoints (mobile login, OTPs, sign-up, email verification, API tokens).
package backend;

import static backend.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * Users live in "users" (UserId, MobileNumber, Email, FirstName, LastName, PHRID, IsWhatsAppOptIn,
 * IsVerified, and the PinCode the profile update keeps); each OTP sent for a mobile is a record in "otpTransactions" (id = transaction id,
 * MobileNumber); ABHA addresses are AbhaEndpoints' "abha_address" (mobile, abhaAddress, firstName, lastName);
 * issued API tokens are in "apiTokens" (id = token, UserId); care-context discoveries are kept in
 * "careContextLinkRequests". /LoginUser, /VerifyMobileOTP and the token requests are answered
 * encrypted when the app sent them encrypted (the token refresh always is); the rest is plain JSON.
 */
public class LoginEndpoints implements Endpoints {

    private static final long TOKEN_SECONDS = 3600;

    @Override
    public void register(StandInServer server) {
        // Login by mobile number (or ABHA address): unknown is errorCode 1 (not registered); known returns the account.
        server.route("POST", "/LoginUser", ex -> {
            JsonObject request = server.readJson(ex);
            String mobile = text(request, "MobileNumber");
            JsonObject user = mobile.isEmpty() ? null : first(server.store().find("users", "MobileNumber", mobile));
            if (user == null && !text(request, "PHRID").isEmpty()) {
                user = first(server.store().find("users", "PHRID", text(request, "PHRID")));
            }
            JsonObject reply;
            if (user == null) {
                reply = envelope(1, "No User Found", ""); // the text the app tests for an unknown user
            } else {
                JsonObject data = new JsonObject();
                for (String field : new String[]{"UserId", "MobileNumber", "Email", "FirstName", "LastName", "PHRID"}) {
                    data.addProperty(field, text(user, field));
                }
                data.addProperty("Pincode", text(user, "PinCode")); // Login keeps it as the main user's pin
                data.addProperty("IsWhatsAppOptIn", user.has("IsWhatsAppOptIn") && user.get("IsWhatsAppOptIn").getAsBoolean());
                reply = envelope(0, "", data.toString());
            }
            answer(server, ex, reply);
        });

        // DriefCase OTP for a mobile number and its check.
        server.route("POST", "/GenerateMobileOTP", ex -> {
            String mobile = text(server.readJson(ex), "mobile");
            if (mobile.length() != 10) {
                ex.json(200, envelope(1, "Please enter a valid mobile number", ""));
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("TransactionID", sendOtp(server, mobile));
            ex.json(200, envelope(0, "", data.toString()));
        });
        server.route("POST", "/VerifyMobileOTP", ex -> {
            JsonObject request = server.readJson(ex);
            boolean verified = checkOtp(server, text(request, "TransactionID"), text(request, "otp"));
            answer(server, ex, verified ? envelope(0, "", "") : envelope(1, "Invalid OTP", ""));
        });

        // ABHA address login by mobile: the addresses AbhaEndpoints keeps for that number.
        server.route("POST", "/v3/phr/login/mobile/generateOTP", ex -> {
            String mobile = text(server.readJson(ex), "mobilenumber");
            ex.json(200, envelope(0, "", abhaOtpSent(server, mobile).toString()));
        });
        server.route("POST", "/v3/phr/login/mobile/verifyOTP", ex -> abhaVerify(server, ex));

        // Sign-up: a number or an email already registered is refused. The reply is plain JSON whichever
        // way the request came.
        server.route("POST", "/register/user", ex -> {
            JsonObject request = server.readJson(ex);
            String mobile = text(request, "MobileNo");
            String email = text(request, "Email");
            if (!mobile.isEmpty() && !server.store().find("users", "MobileNumber", mobile).isEmpty()) {
                ex.json(200, legacy(true, "Mobile number already exists", null));
                return;
            }
            if (!email.isEmpty() && !server.store().find("users", "Email", email).isEmpty()) {
                ex.json(200, legacy(true, "Email address is already registered", null));
                return;
            }
            JsonObject user = new JsonObject();
            user.addProperty("UserId", UUID.randomUUID().toString());
            user.addProperty("MobileNumber", mobile);
            user.addProperty("Email", email);
            user.addProperty("FirstName", text(request, "FirstName"));
            user.addProperty("LastName", text(request, "LastName"));
            user.addProperty("PHRID", text(request, "HealthId"));
            user.addProperty("IsWhatsAppOptIn", request.has("IsWhatsAppOptIn") && request.get("IsWhatsAppOptIn").getAsBoolean());
            user.addProperty("IsVerified", false);
            putUser(server, user);
            if (!email.isEmpty()) {
                server.sendOtp(email);
            }
            JsonObject result = new JsonObject();
            result.addProperty("UserId", text(user, "UserId"));
            result.addProperty("JWTToken", issueToken(server, text(user, "UserId")));
            result.addProperty("DFCEmail", email);
            ex.json(200, legacy(false, "", result));
        });
        server.route("POST", "/user/whatsApp/optIn", ex -> {
            JsonObject request = server.readJson(ex);
            JsonObject user = first(server.store().find("users", "UserId", text(request, "userId")));
            if (user == null) {
                ex.json(200, envelope(1, "User not found", ""));
                return;
            }
            user.addProperty("IsWhatsAppOptIn", true);
            putUser(server, user);
            ex.json(200, envelope(0, "", ""));
        });

        // Email verification after sign-up: a code to the account's email, its check, and a new address.
        portal(server, "SendVerificationCode", ex -> {
            JsonObject user = first(server.store().find("users", "UserId", text(server.readJson(ex), "UserId")));
            JsonObject result = new JsonObject();
            result.addProperty("IsSuccess", user != null && !text(user, "Email").isEmpty());
            if (result.get("IsSuccess").getAsBoolean()) {
                server.sendOtp(text(user, "Email"));
            }
            ex.json(200, legacy(false, "", result));
        });
        portal(server, "VerifyUser", ex -> {
            JsonObject request = server.readJson(ex);
            JsonObject user = first(server.store().find("users", "UserId", text(request, "UserId")));
            if (user == null) {
                ex.json(200, legacy(true, "User not found", null));
                return;
            }
            boolean verified = server.checkOtp(text(user, "Email"), text(request, "VerificationCode"));
            if (verified) {
                user.addProperty("IsVerified", true);
                putUser(server, user);
            }
            JsonObject result = new JsonObject();
            result.addProperty("IsVerify", verified);
            result.addProperty("DFCEmail", text(user, "Email"));
            ex.json(200, legacy(false, "", result));
        });
        portal(server, "EditEmailAddress", ex -> {
            JsonObject request = server.readJson(ex);
            JsonObject user = first(server.store().find("users", "UserId", text(request, "UserId")));
            String email = text(request, "Email");
            JsonObject result = new JsonObject();
            result.addProperty("IsUserNotFound", user == null);
            result.addProperty("IsEmailExists", !server.store().find("users", "Email", email).isEmpty());
            if (user == null || result.get("IsEmailExists").getAsBoolean()) {
                ex.json(200, legacy(true, user == null ? "User not found" : "Email address is already registered", result));
                return;
            }
            user.addProperty("Email", email);
            user.addProperty("IsVerified", false);
            putUser(server, user);
            server.sendOtp(email);
            ex.json(200, legacy(false, "Email address updated", result));
        });

        // ABHA address sign-up: the address must exist (AbhaEndpoints' "abha_address"); an OTP to its
        // mobile confirms it, and the confirmed profile is answered.
        server.route("POST", "/v3/phr/login/abha/searchAuth", ex -> {
            JsonObject address = abhaAddress(server, text(server.readJson(ex), "ABHAAddress"));
            if (address == null) {
                ex.json(200, envelope(1, "ABHA address not found", ""));
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("abhaAddress", text(address, "abhaAddress"));
            // The link screen goes on only for an address whose status is Active.
            data.addProperty("status", text(address, "status").isEmpty() ? "ACTIVE" : text(address, "status"));
            JsonArray methods = new JsonArray();
            methods.add("MOBILE_OTP");
            data.add("authMethods", methods);
            ex.json(200, envelope(0, "", data.toString()));
        });
        server.route("POST", "/v3/phr/login/abha/generateOTP", ex -> {
            JsonObject address = abhaAddress(server, text(server.readJson(ex), "ABHAAddress"));
            if (address == null || text(address, "mobile").isEmpty()) {
                ex.json(200, envelope(1, "ABHA address not found", ""));
                return;
            }
            JsonObject data = abhaOtpSent(server, text(address, "mobile"));
            JsonObject txn = server.store().get("otpTransactions", text(data, "txnId"));
            txn.addProperty("abhaAddress", text(address, "abhaAddress"));
            server.store().put("otpTransactions", txn);
            ex.json(200, envelope(0, "", data.toString()));
        });
        server.route("POST", "/v3/phr/login/abha/verifyOTP", ex -> {
            JsonObject request = server.readJson(ex);
            JsonObject txn = server.store().get("otpTransactions", text(request, "txnId"));
            JsonObject address = txn == null ? null : abhaAddress(server, text(txn, "abhaAddress"));
            if (address == null || !checkOtp(server, text(request, "txnId"), text(request, "otp"))) {
                ex.json(200, envelope(1, "OTP is incorrect", ""));
                return;
            }
            // Profile fields come from the address record, else from its ABHA number's account.
            JsonObject account = first(server.store().find("abha_account", "ABHANumber", text(address, "ABHANumber")));
            JsonObject profile = new JsonObject();
            profile.addProperty("healthId", text(address, "abhaAddress"));
            for (String field : new String[]{"firstName", "middleName", "lastName", "gender", "mobile", "dayOfBirth", "monthOfBirth", "yearOfBirth", "pinCode"}) {
                String value = text(address, field).isEmpty() ? text(account, field) : text(address, field);
                profile.addProperty(field.equals("pinCode") ? "pincode" : field, value);
            }
            // The address's access token too, for the add-member confirmation (AbhaVerifyCallback reads tokens.token).
            JsonObject tokens = new JsonObject();
            tokens.addProperty("token", abhaToken(server, address));
            profile.add("tokens", tokens);
            ex.json(200, envelope(0, "", profile.toString()));
        });
        // State and district of a pin code ("pinCodes": PinCode, stateCode, distrctCode, cityId).
        server.route("POST", "/get/stateDistrict/byPincode", ex -> {
            JsonObject place = first(server.store().find("pinCodes", "PinCode", text(server.readJson(ex), "PinCode")));
            JsonObject reply = new JsonObject();
            reply.addProperty("isError", place == null);
            if (place == null) {
                reply.addProperty("errorMessage", "Invalid pin code");
            } else {
                reply.addProperty("stateCode", place.get("stateCode").getAsInt());
                reply.addProperty("distrctCode", place.get("distrctCode").getAsInt());
                reply.addProperty("cityId", text(place, "cityId"));
            }
            ex.json(200, reply);
        });

        // The ABHA address chosen after the mobile OTP: it must be one of that number's addresses; its
        // access token is kept like AbhaEndpoints' ("abha_token": token, refreshToken, abhaAddress).
        server.route("POST", "/v3/phr/login/mobile/verifyABHA", ex -> {
            JsonObject request = server.readJson(ex);
            JsonObject txn = server.store().get("otpTransactions", text(request, "txnId"));
            if (txn == null) {
                ex.json(200, envelope(1, "Transaction is not found", ""));
                return;
            }
            JsonObject address = abhaAddress(server, text(request, "abhaAddress"));
            if (address == null || !text(address, "mobile").equals(text(txn, "MobileNumber"))) {
                ex.json(200, envelope(2, "ABHA address is not linked to this mobile number", ""));
                return;
            }
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            JsonObject claims = new JsonObject();
            claims.addProperty("system", "ABHA-A"); // an ABHA address's token; the found screen files the login by it
            claims.addProperty("phrAddress", text(address, "abhaAddress"));
            claims.addProperty("healthIdNumber", text(address, "ABHANumber"));
            claims.addProperty("exp", System.currentTimeMillis() / 1000 + 1800);
            JsonObject token = new JsonObject();
            token.addProperty("token", b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)));
            token.addProperty("refreshToken", UUID.randomUUID().toString());
            token.addProperty("abhaAddress", text(address, "abhaAddress"));
            token.addProperty("ABHANumber", text(address, "ABHANumber"));
            server.store().put("abha_token", token);
            JsonObject data = new JsonObject();
            data.addProperty("token", text(token, "token"));
            ex.json(200, envelope(0, "", data.toString()));
        });
        // A verified number set on a user (a family member added without one).
        server.route("POST", "/UpdateMobile", ex -> {
            JsonObject request = server.readJson(ex);
            JsonObject user = first(server.store().find("users", "UserId", text(request, "UserId")));
            String mobile = text(request, "MobileNumber");
            if (user == null || mobile.length() != 10) {
                ex.json(200, envelope(1, user == null ? "User not found" : "Invalid mobile number", ""));
                return;
            }
            user.addProperty("MobileNumber", mobile);
            putUser(server, user);
            ex.json(200, envelope(0, "", ""));
        });

        // The ABHA addresses recorded on a user (its PHRID) with their ABHA numbers, when AbhaEndpoints knows them.
        // A family member (UserId a member of MainUserId) lists the addresses linked to it ("abha_links"); no UserId
        // (home with no member picked) is the account holder, MainUserId.
        server.route("POST", "/ndhm/get/user/abha-address-list", ex -> {
            JsonObject request = server.readJson(ex);
            String id = text(request, "UserId").isEmpty() ? text(request, "MainUserId") : text(request, "UserId");
            JsonObject user = first(server.store().find("users", "UserId", id));
            JsonObject member = server.store().get("family_members", text(request, "UserId"));
            JsonObject reply = new JsonObject();
            if (user == null && member != null && text(member, "UserId").equals(text(request, "MainUserId"))) {
                JsonArray list = new JsonArray();
                for (JsonObject link : server.store().find("abha_links", "UserId", text(request, "UserId"))) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("abhaAddress", text(link, "abhaAddress"));
                    entry.addProperty("healthIDNumber", text(link, "healthIDNumber"));
                    list.add(entry);
                }
                reply.add("error", com.google.gson.JsonNull.INSTANCE);
                reply.add("abhaAddressList", list);
                ex.json(200, reply);
                return;
            }
            if (user == null) {
                reply.addProperty("error", "User not found");
                ex.json(200, reply);
                return;
            }
            JsonArray list = new JsonArray();
            if (!text(user, "PHRID").isEmpty()) {
                JsonObject address = abhaAddress(server, text(user, "PHRID"));
                JsonObject entry = new JsonObject();
                entry.addProperty("abhaAddress", text(user, "PHRID"));
                entry.addProperty("healthIDNumber", address == null ? "" : text(address, "ABHANumber"));
                list.add(entry);
            }
            reply.add("error", com.google.gson.JsonNull.INSTANCE);
            reply.add("abhaAddressList", list);
            ex.json(200, reply);
        });

        // Care-context discovery at the user's sign-up provider (HIPID) for an ABHA address (PHRID): the
        // provider's records of that address ("careContexts": PHRID, hipId) become a link request whose
        // id is the reference number; with none, an error.
        server.route("POST", "/patient/care-contexts/discover", ex -> {
            String phrId = ex.header("PHRID") == null ? "" : ex.header("PHRID");
            String hipId = ex.header("HIPID") == null ? "" : ex.header("HIPID");
            int found = 0;
            for (JsonObject record : server.store().find("careContexts", "PHRID", phrId)) {
                if (text(record, "hipId").equals(hipId)) {
                    found++;
                }
            }
            JsonObject reply = new JsonObject();
            if (phrId.isEmpty() || found == 0) {
                JsonObject error = new JsonObject();
                error.addProperty("code", "1000");
                error.addProperty("message", "No care contexts found for " + phrId);
                reply.add("error", error);
            } else {
                JsonObject link = new JsonObject();
                link.addProperty("PHRID", phrId);
                link.addProperty("hipId", hipId);
                link.addProperty("careContextCount", found);
                reply.addProperty("referenceNumber", server.store().put("careContextLinkRequests", link));
                reply.addProperty("authenticationType", "DIRECT");
            }
            reply.addProperty("transactionId", UUID.randomUUID().toString());
            ex.json(200, reply);
        });

        // The user id the app's cloud (AWS) session is opened for: the token's user, or a new one kept
        // in "awsUsers" for a token that has none yet.
        server.route("GET", "/get/awsUserId", ex -> {
            String token = ex.header("Authorization") == null ? "" : ex.header("Authorization").replace("Bearer ", "").trim();
            JsonObject issued = server.store().get("apiTokens", token);
            String userId = issued == null ? "" : text(issued, "UserId");
            if (userId.isEmpty() || userId.startsWith("00000000-")) {
                JsonObject known = first(server.store().find("awsUsers", "token", token));
                if (known != null) {
                    userId = text(known, "id");
                } else {
                    JsonObject awsUser = new JsonObject();
                    awsUser.addProperty("token", token);
                    userId = server.store().put("awsUsers", awsUser);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("userId", userId);
            ex.json(200, reply);
        });

        // API tokens: a new one for "userId|ddMMyyyyHHmmss" (Base64), or a refreshed one for a token issued here.
        server.route("POST", "/GetAuthenticationToken", ex -> {
            JsonObject request = server.readJson(ex);
            String userId = "";
            try {
                String decoded = new String(Base64.getMimeDecoder().decode(text(request, "UserId")), StandardCharsets.UTF_8);
                userId = decoded.contains("|") ? decoded.substring(0, decoded.indexOf('|')) : "";
            } catch (IllegalArgumentException e) {
                userId = "";
            }
            JsonObject reply = new JsonObject();
            if (userId.isEmpty()) {
                reply.addProperty("ErrorCode", 1);
                reply.addProperty("ErrorMessage", "Invalid user");
            } else {
                reply.addProperty("ErrorCode", 0);
                reply.addProperty("ErrorMessage", "");
                reply.addProperty("Token", issueToken(server, userId));
            }
            answer(server, ex, reply);
        });
        server.route("POST", "/RefreshAuthenticationToken", ex -> {
            String token = ex.header("Authorization") == null ? "" : ex.header("Authorization").replace("Bearer ", "").trim();
            JsonObject issued = server.store().get("apiTokens", token);
            JsonObject reply = new JsonObject();
            if (issued == null) {
                reply.addProperty("ErrorCode", 1);
                reply.addProperty("ErrorMessage", "Unknown token");
            } else {
                reply.addProperty("ErrorCode", 0);
                reply.addProperty("ErrorMessage", "");
                reply.addProperty("Token", issueToken(server, text(issued, "UserId")));
            }
            ex.text(200, server.encryptPayload(reply.toString()));
        });
    }

    /** A new access token for an ABHA address, kept in "abha_token" like the address tokens above. */
    private static String abhaToken(StandInServer server, JsonObject address) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject claims = new JsonObject();
        claims.addProperty("system", "ABHA-A");
        claims.addProperty("phrAddress", text(address, "abhaAddress"));
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + 1800);
        JsonObject token = new JsonObject();
        token.addProperty("token", b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)));
        token.addProperty("refreshToken", UUID.randomUUID().toString());
        token.addProperty("abhaAddress", text(address, "abhaAddress"));
        token.addProperty("ABHANumber", text(address, "ABHANumber"));
        server.store().put("abha_token", token);
        return text(token, "token");
    }

    /** A portal command path, at the host root or under one or two base segments (e.g. /API/HealthVaultAPI/...). */
    private static void portal(StandInServer server, String command, StandInServer.Handler handler) {
        server.route("POST", "/" + command, handler);
        server.route("POST", "/{base}/" + command, handler);
        server.route("POST", "/{base}/{api}/" + command, handler);
    }

    /** AbhaEndpoints' record of an address (given with or without "@abdm"), or null. */
    private static JsonObject abhaAddress(StandInServer server, String address) {
        String value = address.trim().toLowerCase();
        if (!value.isEmpty() && !value.endsWith("@abdm")) {
            value = value + "@abdm";
        }
        return value.isEmpty() ? null : first(server.store().find("abha_address", "abhaAddress", value));
    }

    private static void abhaVerify(StandInServer server, StandInServer.Exchange ex) throws java.io.IOException {
        JsonObject request = server.readJson(ex);
        String txnId = text(request, "txnId");
        JsonObject txn = server.store().get("otpTransactions", txnId);
        if (txn == null || !checkOtp(server, txnId, text(request, "otp"))) {
            answer(server, ex, envelope(1, "OTP is incorrect", ""));
            return;
        }
        JsonArray addresses = new JsonArray();
        for (JsonObject address : server.store().find("abha_address", "mobile", text(txn, "MobileNumber"))) {
            JsonObject entry = new JsonObject();
            entry.addProperty("PHRID", text(address, "abhaAddress"));
            entry.addProperty("FullName", (text(address, "firstName") + " " + text(address, "lastName")).trim());
            entry.addProperty("IsLinked", server.store().find("users", "PHRID", text(address, "abhaAddress")).isEmpty() ? 0 : 1);
            addresses.add(entry);
        }
        JsonObject tokens = new JsonObject();
        tokens.addProperty("token", UUID.randomUUID().toString());
        JsonObject data = new JsonObject();
        data.addProperty("txnId", txnId);
        data.add("tokens", tokens);
        data.add("objPHRIDDetails", addresses);
        answer(server, ex, envelope(0, "", data.toString()));
    }

    private static JsonObject abhaOtpSent(StandInServer server, String mobile) {
        JsonObject data = new JsonObject();
        data.addProperty("txnId", sendOtp(server, mobile));
        data.addProperty("message", "OTP sent to mobile number ending with " + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : mobile));
        return data;
    }

    /** Sends a new OTP to the mobile and returns the transaction id it is checked under. */
    private static String sendOtp(StandInServer server, String mobile) {
        JsonObject txn = new JsonObject();
        txn.addProperty("id", UUID.randomUUID().toString());
        txn.addProperty("MobileNumber", mobile);
        String id = server.store().put("otpTransactions", txn);
        server.sendOtp(mobile);
        return id;
    }

    private static boolean checkOtp(StandInServer server, String txnId, String otp) {
        JsonObject txn = server.store().get("otpTransactions", txnId);
        return txn != null && server.checkOtp(text(txn, "MobileNumber"), otp);
    }

    /** A JWT-shaped token whose payload holds the user and an exp claim (seconds). */
    private static String issueToken(StandInServer server, String userId) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", userId);
        payload.addProperty("exp", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        JsonObject record = new JsonObject();
        record.addProperty("id", token);
        record.addProperty("UserId", userId);
        server.store().put("apiTokens", record);
        return token;
    }

    private static void putUser(StandInServer server, JsonObject user) {
        JsonObject existing = first(server.store().find("users", "UserId", text(user, "UserId")));
        if (existing != null) {
            user.addProperty("id", text(existing, "id"));
        }
        server.store().put("users", user);
    }

    /** Plain JSON for a plain request; the encrypted form the app decrypts for an encrypted one. */
    private static void answer(StandInServer server, StandInServer.Exchange ex, JsonObject reply) throws java.io.IOException {
        if (ex.json() != null) {
            ex.json(200, reply);
        } else {
            ex.text(200, server.encryptPayload(reply.toString()));
        }
    }

    private static JsonObject envelope(int errorCode, String errorMessage, String responseData) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", errorCode);
        body.addProperty("errorMessage", errorMessage);
        body.addProperty("responseData", responseData);
        return body;
    }

    /** The older service's reply: IsError, Message and a Result object. */
    private static JsonObject legacy(boolean isError, String message, JsonObject result) {
        JsonObject body = new JsonObject();
        body.addProperty("IsError", isError);
        body.addProperty("Message", message);
        body.addProperty("ErrorCode", isError ? 1 : 0);
        if (result != null) {
            body.add("Result", result);
        }
        return body;
    }

    private static JsonObject first(List<JsonObject> records) {
        return records.isEmpty() ? null : records.get(0);
    }
}
