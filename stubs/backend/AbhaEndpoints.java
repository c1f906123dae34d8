// Stand-in for the app's own backend: the ABHA (health ID) endpoints the consent manager serves.
package backend;

import static backend.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * ABHA numbers (collection "abha_account"), ABHA addresses ("abha_address"), OTP transactions
 * ("abha_txn") and ABHA tokens ("abha_token"). Answers are the app's ErrorModel: errorCode 0 with the
 * data as a JSON string in responseData, or a positive errorCode and errorMessage. OTPs go to the
 * server's outbox under the transaction id.
 */
public class AbhaEndpoints implements Endpoints {

    /** errorCode the app reads as "ABHA number deactivated": it offers the re-activation OTP. */
    static final int DEACTIVATED = 1001;

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StandInServer server) {
        Store store = server.store();

        // ---- Create an ABHA number with Aadhaar ----
        server.route("POST", "/v3/register/aadhaar/generateOTP", ex -> {
            String aadhaar = text(ex.json(), "aadhaar");
            List<JsonObject> residents = store.find("aadhaar", "aadhaar", aadhaar);
            if (!aadhaar.matches("\\d{12}") || residents.isEmpty()) {
                fail(ex, 1, "Invalid Aadhaar number");
                return;
            }
            JsonObject txn = newTxn(store, "aadhaar");
            txn.addProperty("aadhaar", aadhaar);
            store.put("abha_txn", txn);
            server.sendOtp(text(txn, "txnId"));
            JsonObject data = new JsonObject();
            data.addProperty("txnId", text(txn, "txnId"));
            // The app reads the message as the Aadhaar-linked mobile number.
            data.addProperty("message", text(residents.get(0), "mobile"));
            ok(ex, data);
        });
        server.route("POST", "/v3/register/aadhaar/verifyOTP", ex -> {
            JsonObject body = ex.json();
            JsonObject txn = checkedTxn(server, ex, body);
            if (txn == null) {
                return;
            }
            List<JsonObject> found = store.find("abha_account", "aadhaar", text(txn, "aadhaar"));
            boolean isNew = found.isEmpty();
            JsonObject account = isNew ? new JsonObject() : found.get(0);
            if (isNew) {
                // The resident's Aadhaar details ("aadhaar": aadhaar, names, gender, birth date,
                // address, pinCode, mobile) make the new ABHA number's profile.
                account = store.find("aadhaar", "aadhaar", text(txn, "aadhaar")).get(0).deepCopy();
                account.remove("id");
                account.addProperty("ABHANumber", newAbhaNumber());
                account.addProperty("status", "ACTIVE");
                // An ABHA number made with the Aadhaar OTP is KYC verified (e-KYC).
                account.addProperty("kycVerified", true);
            }
            if (text(body, "mobile").matches("\\d{10}")) {
                account.addProperty("mobile", text(body, "mobile"));
            }
            store.put("abha_account", account);
            store.update("abha_txn", text(txn, "id"), abhaOf(account));
            JsonObject data = tokensFor(store, text(account, "ABHANumber"), "");
            data.addProperty("txnId", text(txn, "txnId"));
            data.addProperty("isNew", isNew);
            data.add("ABHAProfile", profileOf(account));
            data.add("objPHRIDDetails", addressDetails(store, text(account, "ABHANumber")));
            ok(ex, data);
        });
        server.route("POST", "/v3/register/aadhaar/verifyMobile/generateOTP", ex -> {
            JsonObject body = ex.json();
            JsonObject txn = txn(store, text(body, "txnId"));
            if (txn == null || !text(body, "mobile").matches("\\d{10}")) {
                fail(ex, 1, "Invalid mobile number");
                return;
            }
            JsonObject change = new JsonObject();
            change.addProperty("mobile", text(body, "mobile"));
            store.update("abha_txn", text(txn, "id"), change);
            otpSent(server, ex, txn, mask(text(body, "mobile")));
        });
        server.route("POST", "/v3/register/aadhaar/verifyMobile/verifyOTP", ex -> {
            JsonObject body = ex.json();
            JsonObject txn = checkedTxn(server, ex, body);
            if (txn == null) {
                return;
            }
            JsonObject account = account(store, text(txn, "ABHANumber"));
            if (account != null) {
                JsonObject change = new JsonObject();
                change.addProperty("mobile", text(txn, "mobile"));
                store.update("abha_account", text(account, "id"), change);
            }
            JsonObject data = new JsonObject();
            data.addProperty("txnId", text(txn, "txnId"));
            data.addProperty("authResult", "success");
            data.addProperty("message", "Mobile number verified");
            ok(ex, data);
        });
        server.route("POST", "/v3/register/aadhaar/profile", ex -> {
            JsonObject txn = txn(store, ex.header("TransactionID"));
            JsonObject account = txn == null ? null : account(store, text(txn, "ABHANumber"));
            if (account == null) {
                fail(ex, 1, "ABHA profile not found");
                return;
            }
            ok(ex, profileOf(account));
        });

        // ---- Create an ABHA address: suggestions, availability, mobile OTP, create ----
        server.route("POST", "/v3/register/mobile/generateOTP", ex -> {
            String mobile = text(ex.json(), "mobile");
            if (!mobile.matches("\\d{10}")) {
                fail(ex, 1, "Invalid mobile number");
                return;
            }
            if (store.find("abha_address", "mobile", mobile).size() >= 6) {
                // The limit of six addresses a number: the app then asks for the login OTP of that number.
                fail(ex, 101, "Six ABHA addresses exist for this mobile number");
                return;
            }
            JsonObject txn = newTxn(store, "mobile");
            txn.addProperty("mobile", mobile);
            store.put("abha_txn", txn);
            otpSent(server, ex, txn, mask(mobile));
        });
        server.route("POST", "/v3/register/mobile/verifyOTP", ex -> {
            JsonObject txn = checkedTxn(server, ex, server.readJson(ex));
            if (txn == null) {
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("txnId", text(txn, "txnId"));
            // The number's addresses (PHRID, FullName, IsLinked), null when it has none.
            JsonArray details = addressDetails(store, store.find("abha_address", "mobile", text(txn, "mobile")));
            data.add("objPHRIDDetails", details.size() == 0 ? com.google.gson.JsonNull.INSTANCE : details);
            // A T token (no refresh token): with it and this transaction, now a verified mobile one like the
            // login's ("otpTransactions"), the app asks the token of the address picked (verifyABHA).
            JsonObject tokens = new JsonObject();
            tokens.addProperty("token", java.util.UUID.randomUUID().toString());
            tokens.addProperty("refreshToken", "");
            data.add("tokens", tokens);
            JsonObject verified = new JsonObject();
            verified.addProperty("id", text(txn, "txnId"));
            verified.addProperty("MobileNumber", text(txn, "mobile"));
            store.put("otpTransactions", verified);
            ok(ex, data);
        });
        server.route("POST", "/v3/register/mobile/suggestion", ex -> suggest(store, ex, ex.json()));
        server.route("POST", "/v3/register/aadhaar/suggestion", ex -> suggest(store, ex, ex.json()));
        server.route("POST", "/v3/register/abhanumber/suggestion", ex -> suggest(store, ex, ex.json()));
        server.route("POST", "/v3/register/mobile/isexists", ex -> {
            String address = normalAddress(text(ex.json(), "abhaAddress"));
            ex.json(200, model(0, "", String.valueOf(!store.find("abha_address", "abhaAddress", address).isEmpty())));
        });
        server.route("POST", "/v3/register/mobile/createABHA", ex -> createAddress(store, ex));
        server.route("POST", "/v3/register/abhanumber/createABHA", ex -> createAddress(store, ex));
        server.route("POST", "/v3/register/aadhaar/linkABHAAddress", ex -> createAddress(store, ex));

        // ---- ABHA number: login, KYC, re-activation, forgot number ----
        server.route("POST", "/v3/register/abhanumber/generateOTP", ex -> abhaNumberOtp(server, ex));
        server.route("POST", "/v3/abha/login/abhanumber/generateOTP", ex -> abhaNumberOtp(server, ex));
        server.route("POST", "/v3/phr/profile/linkdelink/generateOTP", ex -> abhaNumberOtp(server, ex));
        server.route("POST", "/v3/register/abhanumber/verifyOTP", ex -> abhaNumberLogin(server, ex));
        server.route("POST", "/v3/abha/login/abhanumber/verifyOTP", ex -> abhaNumberLogin(server, ex));
        server.route("POST", "/v3/phr/profile/linkdelink/verifyOTP", ex -> abhaNumberLogin(server, ex));
        server.route("POST", "/v3/abha/profile/reactivate/generateOTP", ex -> {
            JsonObject account = account(store, text(ex.json(), "ABHANumber"));
            if (account == null) {
                fail(ex, 1, "ABHA number not found");
                return;
            }
            JsonObject txn = newTxn(store, "reactivate");
            txn.addProperty("ABHANumber", text(account, "ABHANumber"));
            store.put("abha_txn", txn);
            otpSent(server, ex, txn, mask(text(account, "mobile")));
        });
        server.route("POST", "/v3/abha/profile/reactivate/verifyOTP", ex -> {
            JsonObject txn = checkedTxn(server, ex, ex.json());
            if (txn == null) {
                return;
            }
            JsonObject account = account(store, text(txn, "ABHANumber"));
            JsonObject change = new JsonObject();
            change.addProperty("status", "ACTIVE");
            store.update("abha_account", text(account, "id"), change);
            JsonObject data = new JsonObject();
            data.addProperty("txnId", text(txn, "txnId"));
            data.addProperty("message", "ABHA number re-activated");
            ok(ex, data);
        });
        server.route("POST", "/v3/abha/login/mobile/generateOTP", ex -> {
            String mobile = text(ex.json(), "mobilenumber");
            if (store.find("abha_account", "mobile", mobile).isEmpty()) {
                fail(ex, 1, "No ABHA number is linked to this mobile number");
                return;
            }
            JsonObject txn = newTxn(store, "forgot");
            txn.addProperty("mobile", mobile);
            store.put("abha_txn", txn);
            otpSent(server, ex, txn, mask(mobile));
        });
        server.route("POST", "/v3/abha/login/mobile/verifyOTP", ex -> {
            JsonObject txn = checkedTxn(server, ex, ex.json());
            if (txn == null) {
                return;
            }
            JsonArray accounts = new JsonArray();
            for (JsonObject account : store.find("abha_account", "mobile", text(txn, "mobile"))) {
                accounts.add(summaryOf(store, account));
            }
            JsonObject data = new JsonObject();
            data.addProperty("txnId", text(txn, "txnId"));
            data.add("accounts", accounts);
            ok(ex, data);
        });

        // ---- Forgotten ABHA address: OTP to the mobile (the transaction id is the answer), then the
        // address of that mobile whose name, gender and birth year match ----
        server.route("POST", "/ForgotHealthIDGenerateMobileOTP", ex -> {
            String mobile = text(ex.json(), "mobile");
            if (!mobile.matches("\\d{10}")) {
                fail(ex, 1, "Invalid mobile number");
                return;
            }
            JsonObject txn = newTxn(store, "forgotaddress");
            txn.addProperty("mobile", mobile);
            store.put("abha_txn", txn);
            server.sendOtp(text(txn, "txnId"));
            ex.json(200, model(0, "", text(txn, "txnId")));
        });
        server.route("POST", "/ForgotHealthIDRetriveUsingMobile", ex -> {
            JsonObject body = ex.json();
            JsonObject txn = checkedTxn(server, ex, body);
            if (txn == null) {
                return;
            }
            for (JsonObject address : store.find("abha_address", "mobile", text(txn, "mobile"))) {
                if (text(address, "firstName").equalsIgnoreCase(text(body, "firstName"))
                        && text(address, "gender").equalsIgnoreCase(text(body, "gender"))
                        && text(address, "yearOfBirth").equals(text(body, "yearOfBirth"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("healthId", text(address, "abhaAddress"));
                    data.addProperty("healthIdNumber", text(address, "ABHANumber"));
                    ok(ex, data);
                    return;
                }
            }
            fail(ex, 1, "No ABHA address found for these details");
        });

        // ---- ABHA card and the token cache ----
        server.route("POST", "/AbhaToken/Get", ex -> {
            String address = normalAddress(text(ex.json(), "ABHAAddress"));
            List<JsonObject> tokens = store.find("abha_token", "abhaAddress", address);
            JsonObject body = new JsonObject();
            if (tokens.isEmpty()) {
                // No token kept: not found. The app's callers take a 200 without ABHAToken as
                // "nothing to do" and start the OTP login only on an unsuccessful answer.
                body.addProperty("message", "No ABHA token for this ABHA address");
                ex.json(404, body);
                return;
            }
            JsonObject last = tokens.get(tokens.size() - 1);
            body.addProperty("ABHAToken", text(last, "token"));
            body.addProperty("ABHARefreshToken", text(last, "refreshToken"));
            ex.json(200, body);
        });
        server.route("POST", "/v3/phr/profile/regenerateToken", ex -> {
            List<JsonObject> tokens = store.find("abha_token", "refreshToken", text(ex.json(), "RefreshToken"));
            if (tokens.isEmpty()) {
                fail(ex, 1, "Invalid refresh token");
                return;
            }
            JsonObject old = tokens.get(0);
            ok(ex, tokensFor(store, text(old, "ABHANumber"), text(old, "abhaAddress")).getAsJsonObject("tokens"));
        });
        server.route("POST", "/v3/phr/profile/phrcardcropped", ex -> card(store, ex, "croppedImage"));
        server.route("POST", "/v3/phr/profile/phrcard", ex -> card(store, ex, null));
        server.route("POST", "/v3/phr/profile/saveabhacardpdf", ex -> keepCard(store, ex, "abha_card_saved",
                "ABHA card saved to your health locker"));
        server.route("POST", "/ShareABHAProfileImage", ex -> keepCard(store, ex, "abha_card_shared",
                "ABHA card sent on WhatsApp"));

        // ---- ABHA profile ----
        server.route("POST", "/v3/phr/profile", ex -> {
            JsonObject address = addressOfToken(store, text(ex.json(), "XToken"));
            JsonObject token = token(store, text(ex.json(), "XToken"));
            JsonObject account = token == null ? null : account(store, text(token, "ABHANumber"));
            if (address == null && account == null) {
                fail(ex, 1, "Invalid X-Token");
                return;
            }
            if (address == null) {
                // The token of an ABHA number with no address yet: the number's profile.
                JsonObject profile = profileOf(account);
                profile.addProperty("pincode", text(account, "pinCode"));
                profile.add("objPHRIDDetails", addressDetails(store, text(account, "ABHANumber")));
                ok(ex, profile);
                return;
            }
            JsonObject profile = address.deepCopy();
            profile.remove("id");
            profile.addProperty("ABHANumber", text(address, "ABHANumber"));
            profile.addProperty("preferredAbhaAddress", text(address, "abhaAddress"));
            for (String field : new String[]{"firstName", "middleName", "lastName", "gender", "mobile", "pincode", "address",
                    "dayOfBirth", "monthOfBirth", "yearOfBirth", "stateCode", "stateName", "districtCode", "districtName"}) {
                if (!profile.has(field)) {
                    profile.addProperty(field, "");
                }
            }
            ok(ex, profile);
        });
        server.route("POST", "/v3/abha/profile", ex -> {
            JsonObject token = token(store, text(ex.json(), "XToken"));
            JsonObject account = token == null ? null : account(store, text(token, "ABHANumber"));
            if (account == null) {
                fail(ex, 1, "Invalid X-Token");
                return;
            }
            ok(ex, profileOf(account));
        });
        server.route("POST", "/v3/phr/profile/update", ex -> {
            JsonObject body = ex.json();
            JsonObject address = addressOfToken(store, text(body, "xToken"));
            if (address == null) {
                fail(ex, 1, "Invalid X-Token");
                return;
            }
            JsonObject change = body.deepCopy();
            change.remove("xToken");
            JsonObject updated = store.update("abha_address", text(address, "id"), change);
            ok(ex, updated);
        });
        // ---- An ABHA address of the same ABHA number as the X-token's, and the number an address holds ----
        server.route("POST", "/v3/phr/profile/switchABHA", ex -> {
            JsonObject body = ex.json();
            JsonObject current = token(store, text(body, "XToken"));
            String address = normalAddress(text(body, "abhaAddress"));
            List<JsonObject> found = store.find("abha_address", "abhaAddress", address);
            if (current == null || found.isEmpty() || !text(found.get(0), "ABHANumber").equals(text(current, "ABHANumber"))) {
                fail(ex, 1, "ABHA address not linked to this ABHA number");
                return;
            }
            JsonObject data = tokensFor(store, text(current, "ABHANumber"), address);
            data.addProperty("abhaAddress", address);
            ok(ex, data);
        });
        server.route("POST", "/v3/phr/profile/updatehealthidnumber", ex -> {
            List<JsonObject> found = store.find("abha_address", "abhaAddress", normalAddress(text(ex.json(), "ABHAAddress")));
            if (found.isEmpty() || text(found.get(0), "ABHANumber").isEmpty()) {
                fail(ex, 1, "No ABHA number for this ABHA address");
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("abhaAddress", text(found.get(0), "abhaAddress"));
            data.addProperty("ABHANumber", text(found.get(0), "ABHANumber"));
            ok(ex, data);
        });
        // ---- WhatsApp opt-in of a user ("users", by UserId or MobileNumber) ----
        server.route("POST", "/WhatsAppOptIn", ex -> {
            JsonObject body = ex.json();
            List<JsonObject> users = store.find("users", "UserId", text(body, "UserID"));
            if (users.isEmpty()) {
                users = store.find("users", "MobileNumber", text(body, "MobileNumber"));
            }
            if (users.isEmpty()) {
                fail(ex, 1, "User not found");
                return;
            }
            JsonObject change = new JsonObject();
            change.addProperty("IsWhatsAppOptIn", "OPT_IN".equals(text(body, "Option")));
            store.update("users", text(users.get(0), "id"), change);
            ex.json(200, model(0, "", "Success"));
        });
        // ---- A user's ABHA address links ("abha_links": UserId, abhaAddress, healthIDNumber), answered
        // as {isError, message} ----
        server.route("POST", "/ndhm/add/healthId", ex -> {
            JsonObject body = ex.json();
            String userId = text(body, "UserId");
            String address = text(body, "HealthId");
            for (JsonObject link : store.find("abha_links", "abhaAddress", address)) {
                if (!text(link, "UserId").equals(userId)) {
                    linkReply(ex, true, "ABHA address is already linked with another account");
                    return;
                }
                linkReply(ex, false, "ABHA address already linked");
                return;
            }
            if (store.find("abha_address", "abhaAddress", normalAddress(address)).isEmpty()) {
                linkReply(ex, true, "ABHA address not found");
                return;
            }
            if (userId.isEmpty()) {
                // The link screen's check before the address's OTP: nobody else holds it.
                linkReply(ex, false, "ABHA address available");
                return;
            }
            JsonObject link = new JsonObject();
            link.addProperty("UserId", userId);
            link.addProperty("abhaAddress", address);
            link.addProperty("healthIDNumber", text(body, "healthIdNumber"));
            store.put("abha_links", link);
            linkReply(ex, false, "ABHA address linked");
        });
        server.route("POST", "/ndhm/delete/healthId", ex -> {
            JsonObject body = ex.json();
            for (JsonObject link : store.find("abha_links", "abhaAddress", text(body, "id"))) {
                if (text(link, "UserId").equals(text(body, "MemberId"))) {
                    store.delete("abha_links", text(link, "id"));
                    linkReply(ex, false, "ABHA address removed");
                    return;
                }
            }
            linkReply(ex, true, "ABHA address is not linked to this member");
        });
        // ---- Re-KYC of an ABHA number: OTP to its mobile, then the account is marked KYC verified ----
        server.route("POST", "/v3/abha/profile/rekyc/generateOTP", ex -> {
            JsonObject body = ex.json();
            JsonObject account = account(store, text(body, "ABHANumber"));
            if (account == null) {
                fail(ex, 1, "ABHA number not found");
                return;
            }
            JsonObject txn = newTxn(store, "rekyc");
            txn.addProperty("ABHANumber", text(account, "ABHANumber"));
            store.put("abha_txn", txn);
            otpSent(server, ex, txn, mask(text(account, "mobile")));
        });
        server.route("POST", "/v3/abha/profile/rekyc/verifyOTP", ex -> {
            JsonObject txn = checkedTxn(server, ex, ex.json());
            if (txn == null) {
                return;
            }
            JsonObject account = account(store, text(txn, "ABHANumber"));
            if (account == null) {
                fail(ex, 1, "ABHA number not found");
                return;
            }
            JsonObject change = new JsonObject();
            change.addProperty("kycVerified", true);
            store.update("abha_account", text(account, "id"), change);
            JsonObject data = new JsonObject();
            data.addProperty("txnId", text(txn, "txnId"));
            data.addProperty("message", "KYC verified");
            ok(ex, data);
        });
        // ---- Link (LINK) or unlink (DE_LINK) the X-token's ABHA address and the ABHA number of a
        // verified link transaction ----
        server.route("POST", "/v3/phr/profile/linkdelink/verify", ex -> {
            JsonObject body = ex.json();
            JsonObject txn = txn(store, text(body, "transactionId"));
            JsonObject address = addressOfToken(store, text(body, "xToken").isEmpty() ? ex.header("X-Token") : text(body, "xToken"));
            if (txn == null || text(txn, "ABHANumber").isEmpty() || address == null) {
                fail(ex, 1, "Invalid transaction");
                return;
            }
            boolean link = !"DE_LINK".equals(text(body, "action"));
            JsonObject change = new JsonObject();
            change.addProperty("ABHANumber", link ? text(txn, "ABHANumber") : "");
            store.update("abha_address", text(address, "id"), change);
            JsonObject data = new JsonObject();
            data.addProperty("authResult", "success");
            data.addProperty("message", link ? "ABHA number linked" : "ABHA number delinked");
            ok(ex, data);
        });
        // ---- A user's choice to link new care contexts automatically ("care_context_autolink") ----
        server.route("POST", "/ndhm/careContext/AutoLink", ex -> {
            JsonObject body = ex.json();
            if (text(body, "UserId").isEmpty()) {
                fail(ex, 1, "UserId is required");
                return;
            }
            JsonObject choice = new JsonObject();
            choice.addProperty("id", text(body, "UserId"));
            choice.addProperty("IsAutoLink", body.has("IsAutoLink") && body.get("IsAutoLink").getAsBoolean());
            store.put("care_context_autolink", choice);
            ok(ex, choice);
        });
        // ---- State and district of a pin code, from "pinCodes" (PinCode, stateCode, distrctCode)
        // named by "states" and "districts" ----
        server.route("POST", "/GetPincodeDetails", ex -> {
            JsonArray found = new JsonArray();
            JsonObject place = placeOf(store, text(ex.json(), "PinCode"));
            if (place != null) {
                JsonObject item = new JsonObject();
                item.addProperty("StateCode", text(place, "stateCode"));
                item.addProperty("StateName", text(place, "stateName"));
                item.addProperty("DistrictCode", text(place, "districtCode"));
                item.addProperty("DistrictName", text(place, "districtName"));
                found.add(item);
            }
            ex.json(200, model(0, "", found.toString()));
        });
        server.route("POST", "/v3/user/profile/pincode/suggestions", ex -> {
            JsonObject place = placeOf(store, text(ex.json(), "PinCode"));
            if (place == null) {
                fail(ex, 1, "Invalid pin code");
                return;
            }
            JsonObject data = new JsonObject();
            data.add("pincode_details", place);
            ok(ex, data);
        });
        server.route("POST", "/v3/phr/profile/updatemobile/generateOTP", ex -> {
            JsonObject body = ex.json();
            JsonObject txn = newTxn(store, "updatemobile");
            txn.addProperty("mobile", text(body, "mobilenumber"));
            txn.addProperty("xToken", text(body, "XToken"));
            store.put("abha_txn", txn);
            otpSent(server, ex, txn, mask(text(body, "mobilenumber")));
        });
        server.route("POST", "/v3/phr/profile/updatemobile/verifyOTP", ex -> {
            JsonObject txn = checkedTxn(server, ex, ex.json());
            if (txn == null) {
                return;
            }
            JsonObject address = addressOfToken(store, text(txn, "xToken"));
            if (address != null) {
                JsonObject change = new JsonObject();
                change.addProperty("mobile", text(txn, "mobile"));
                store.update("abha_address", text(address, "id"), change);
            }
            JsonObject data = new JsonObject();
            data.addProperty("txnId", text(txn, "txnId"));
            data.addProperty("message", "Mobile number updated");
            ok(ex, data);
        });
    }

    // ========================= flows =========================

    /** OTP for an ABHA number; a deactivated number answers DEACTIVATED instead. */
    private static void abhaNumberOtp(StandInServer server, StandInServer.Exchange ex) throws Exception {
        Store store = server.store();
        JsonObject account = account(store, text(ex.json(), "ABHANumber"));
        if (account == null) {
            fail(ex, 1, "ABHA number not found");
            return;
        }
        if ("DEACTIVATED".equals(text(account, "status"))) {
            fail(ex, DEACTIVATED, "This ABHA number is deactivated");
            return;
        }
        JsonObject txn = newTxn(store, "abhanumber");
        txn.addProperty("ABHANumber", text(account, "ABHANumber"));
        store.put("abha_txn", txn);
        otpSent(server, ex, txn, mask(text(account, "mobile")));
    }

    /** Verifies an ABHA-number OTP; answers tokens, the profile and the number's addresses. */
    private static void abhaNumberLogin(StandInServer server, StandInServer.Exchange ex) throws Exception {
        Store store = server.store();
        JsonObject txn = checkedTxn(server, ex, ex.json());
        if (txn == null) {
            return;
        }
        JsonObject account = account(store, text(txn, "ABHANumber"));
        JsonObject data = tokensFor(store, text(account, "ABHANumber"), "");
        data.addProperty("txnId", text(txn, "txnId"));
        data.addProperty("authResult", "success");
        data.addProperty("message", "OTP verified");
        data.add("ABHAProfile", profileOf(account));
        // The number's full profile, as the ABHA number login screen reads it.
        JsonObject entry = profileOf(account);
        for (String field : new String[]{"pincode", "address", "stateCode", "stateName", "districtCode", "districtName"}) {
            if (!entry.has(field)) {
                entry.addProperty(field, field.equals("pincode") ? text(account, "pinCode") : "");
            }
        }
        entry.addProperty("preferredAbhaAddress", text(summaryOf(store, account), "preferredAbhaAddress"));
        JsonArray accounts = new JsonArray();
        accounts.add(entry);
        data.add("accounts", accounts);
        data.add("objPHRIDDetails", addressDetails(store, text(account, "ABHANumber")));
        ok(ex, data);
    }

    /** Creates an ABHA address that is not taken yet, for the transaction's mobile or ABHA number. */
    private static void createAddress(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject body = ex.json();
        JsonObject txn = txn(store, text(body, "txnId"));
        if (txn == null) {
            fail(ex, 1, "Invalid transaction");
            return;
        }
        JsonObject details = body.has("phrDetails") && body.get("phrDetails").isJsonObject()
                ? body.getAsJsonObject("phrDetails").deepCopy() : new JsonObject();
        String address = normalAddress(text(details, "abhaAddress").isEmpty() ? text(body, "abhaAddress") : text(details, "abhaAddress"));
        if (!address.matches("[a-z0-9][a-z0-9._]{2,}@abdm")) {
            fail(ex, 1, "Invalid ABHA address");
            return;
        }
        if (!store.find("abha_address", "abhaAddress", address).isEmpty()) {
            fail(ex, 1, "ABHA address already exists");
            return;
        }
        details.addProperty("abhaAddress", address);
        String number = text(details, "ABHANumber").isEmpty() ? text(txn, "ABHANumber") : text(details, "ABHANumber");
        details.addProperty("ABHANumber", number);
        JsonObject account = account(store, number);
        if (text(details, "mobile").isEmpty()) {
            details.addProperty("mobile", account != null ? text(account, "mobile") : text(txn, "mobile"));
        }
        store.put("abha_address", details);
        JsonObject data = tokensFor(store, number, address);
        data.addProperty("txnId", text(txn, "txnId"));
        data.addProperty("abhaAddress", address);
        data.addProperty("healthIdNumber", number);
        ok(ex, data);
    }

    /** Addresses made from the names and birth year that nobody holds yet. */
    private static void suggest(Store store, StandInServer.Exchange ex, JsonObject body) throws Exception {
        JsonObject txn = txn(store, text(body, "txnId"));
        JsonObject account = txn == null ? null : account(store, text(txn, "ABHANumber"));
        String first = text(body, "firstName").isEmpty() && account != null ? text(account, "firstName") : text(body, "firstName");
        String last = text(body, "lastName").isEmpty() && account != null ? text(account, "lastName") : text(body, "lastName");
        String year = text(body, "yearOfBirth").isEmpty() && account != null ? text(account, "yearOfBirth") : text(body, "yearOfBirth");
        first = first.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        last = last.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        JsonArray list = new JsonArray();
        if (!first.isEmpty()) {
            String[] candidates = {first + "." + last, first + last, first + "_" + last, first + last + year, first + year};
            for (String candidate : candidates) {
                // Names without the "@abdm" the app adds, of the 8 to 18 characters it accepts.
                String name = candidate.replaceAll("^[._]+|[._]+$", "");
                if (name.length() > 7 && name.length() < 19 && store.find("abha_address", "abhaAddress", name + "@abdm").isEmpty()
                        && !list.contains(new com.google.gson.JsonPrimitive(name))) {
                    list.add(name);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("txnId", text(body, "txnId"));
        data.add("abhaAddressList", list);
        ok(ex, data);
    }

    /** The card of the address named in the PHRID header, as a Base64 PNG. */
    private static void card(Store store, StandInServer.Exchange ex, String field) throws Exception {
        String address = normalAddress(ex.header("PHRID"));
        JsonObject token = token(store, text(ex.json(), "XToken"));
        List<JsonObject> found = store.find("abha_address", "abhaAddress", address);
        if (token == null || found.isEmpty()) {
            fail(ex, 1, "Invalid X-Token");
            return;
        }
        // The stored profile: the address, its ABHA number's account for what the address lacks.
        JsonObject profile = found.get(0);
        JsonObject account = account(store, text(profile, "ABHANumber"));
        if (!"true".equals(text(profile, "kycVerified")) && (account == null || !"true".equals(text(account, "kycVerified")))) {
            // The card tab then offers to complete KYC, with this message.
            fail(ex, 101, "Your ABHA address is not KYC verified. Complete KYC to get your ABHA card.");
            return;
        }
        String name = (text(profile, "firstName") + " " + text(profile, "middleName") + " " + text(profile, "lastName")).trim().replaceAll("\\s+", " ");
        if (name.isEmpty() && account != null) {
            name = text(account, "name");
        }
        // A card of the printed card's size (the app samples and crops it by pixel position), drawn
        // with the JDK's 2D graphics (no display needed).
        BufferedImage image = new BufferedImage(1012, 638, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x1565C0));
        graphics.fillRect(0, 0, 1012, 638);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setColor(Color.WHITE);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 44));
        graphics.drawString("ABHA", 60, 110);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 36));
        graphics.drawString("Name: " + name, 60, 260);
        graphics.drawString("ABHA number: " + text(profile, "ABHANumber"), 60, 340);
        graphics.drawString("ABHA address: " + text(profile, "abhaAddress"), 60, 420);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String base64 = Base64.getEncoder().encodeToString(png.toByteArray());
        if (field == null) {
            // The full card is answered as the Base64 image itself.
            ex.json(200, model(0, "", base64));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty(field, base64);
        data.addProperty("IsCropped", true);
        ok(ex, data);
    }

    /** Keeps the card request; the app shows the answer's responseData as the message. */
    private static void keepCard(Store store, StandInServer.Exchange ex, String collection, String message) throws Exception {
        JsonObject body = ex.json() == null ? new JsonObject() : ex.json();
        body.addProperty("xToken", ex.header("X-TOKEN"));
        store.put(collection, body);
        ex.json(200, model(0, "", message));
    }

    // ========================= records =========================

    private static JsonObject newTxn(Store store, String kind) {
        JsonObject txn = new JsonObject();
        txn.addProperty("txnId", java.util.UUID.randomUUID().toString());
        txn.addProperty("kind", kind);
        return txn;
    }

    /** stateCode, stateName, districtCode and districtName of a kept pin code; null when unknown. */
    private static JsonObject placeOf(Store store, String pinCode) {
        List<JsonObject> pins = store.find("pinCodes", "PinCode", pinCode);
        if (pins.isEmpty()) {
            return null;
        }
        String stateCode = text(pins.get(0), "stateCode");
        String districtCode = text(pins.get(0), "distrctCode");
        JsonObject place = new JsonObject();
        place.addProperty("stateCode", stateCode);
        place.addProperty("districtCode", districtCode);
        for (JsonObject state : store.find("states", "stateCode", stateCode)) {
            place.addProperty("stateName", text(state, "stateName"));
        }
        for (JsonObject district : store.find("districts", "districtCode", districtCode)) {
            place.addProperty("districtName", text(district, "districtName"));
        }
        return place;
    }

    private static JsonObject txn(Store store, String txnId) {
        List<JsonObject> found = store.find("abha_txn", "txnId", txnId == null ? "" : txnId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The transaction of the txnId when body.otp is the OTP sent for it; else answers the error. */
    private static JsonObject checkedTxn(StandInServer server, StandInServer.Exchange ex, JsonObject body) throws Exception {
        // The verify calls whose body carries no txnId send the transaction id as their first
        // header (Authorization).
        String txnId = text(body, "txnId").isEmpty() ? ex.header("Authorization") : text(body, "txnId");
        JsonObject txn = txn(server.store(), txnId);
        if (txn == null) {
            fail(ex, 1, "Invalid transaction");
            return null;
        }
        if (!server.checkOtp(text(txn, "txnId"), text(body, "otp"))) {
            fail(ex, 1, "Invalid OTP");
            return null;
        }
        return txn;
    }

    private static void otpSent(StandInServer server, StandInServer.Exchange ex, JsonObject txn, String to) throws Exception {
        server.sendOtp(text(txn, "txnId"));
        JsonObject data = new JsonObject();
        data.addProperty("txnId", text(txn, "txnId"));
        data.addProperty("message", "OTP sent to " + to);
        ok(ex, data);
    }

    private static JsonObject account(Store store, String abhaNumber) {
        String digits = abhaNumber == null ? "" : abhaNumber.replaceAll("\\D", "");
        for (JsonObject account : store.list("abha_account")) {
            if (!digits.isEmpty() && text(account, "ABHANumber").replaceAll("\\D", "").equals(digits)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject abhaOf(JsonObject account) {
        JsonObject change = new JsonObject();
        change.addProperty("ABHANumber", text(account, "ABHANumber"));
        return change;
    }

    private static JsonObject profileOf(JsonObject account) {
        JsonObject profile = account.deepCopy();
        profile.remove("id");
        profile.remove("aadhaar");
        for (String field : new String[]{"firstName", "middleName", "lastName", "name", "gender", "mobile", "pinCode", "dayOfBirth", "monthOfBirth", "yearOfBirth"}) {
            if (!profile.has(field)) {
                profile.addProperty(field, "");
            }
        }
        return profile;
    }

    private static JsonObject summaryOf(Store store, JsonObject account) {
        JsonObject summary = new JsonObject();
        summary.addProperty("ABHANumber", text(account, "ABHANumber"));
        summary.addProperty("name", text(account, "name"));
        summary.addProperty("status", text(account, "status"));
        List<JsonObject> addresses = store.find("abha_address", "ABHANumber", text(account, "ABHANumber"));
        summary.addProperty("preferredAbhaAddress", addresses.isEmpty() ? "" : text(addresses.get(0), "abhaAddress"));
        return summary;
    }

    private static JsonArray addressDetails(Store store, String abhaNumber) {
        return addressDetails(store, store.find("abha_address", "ABHANumber", abhaNumber));
    }

    private static JsonArray addressDetails(Store store, List<JsonObject> addresses) {
        JsonArray list = new JsonArray();
        for (JsonObject address : addresses) {
            JsonObject entry = new JsonObject();
            entry.addProperty("PHRID", text(address, "abhaAddress"));
            entry.addProperty("FullName", (text(address, "firstName") + " " + text(address, "lastName")).trim());
            entry.addProperty("IsLinked", store.find("users", "PHRID", text(address, "abhaAddress")).isEmpty() ? 0 : 1);
            list.add(entry);
        }
        return list;
    }

    /** New token pair for an ABHA number or address, kept for AbhaToken/Get and regenerateToken. */
    private static JsonObject tokensFor(Store store, String abhaNumber, String abhaAddress) {
        JsonObject payload = new JsonObject();
        payload.addProperty("system", "ABHA-A");
        payload.addProperty("typ", "Transaction");
        payload.addProperty("sub", abhaAddress.isEmpty() ? abhaNumber : abhaAddress);
        payload.addProperty("exp", System.currentTimeMillis() / 1000L + 1800);
        payload.addProperty("jti", Long.toHexString(RANDOM.nextLong()));
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        // The token only has the shape of a JWT: its header says alg none and its third part is
        // random hex rather than a signature, whereas ABDM issues signed JWTs.
        String token = url.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + "." + Long.toHexString(RANDOM.nextLong());
        JsonObject record = new JsonObject();
        record.addProperty("token", token);
        record.addProperty("refreshToken", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
        record.addProperty("ABHANumber", abhaNumber);
        record.addProperty("abhaAddress", abhaAddress);
        store.put("abha_token", record);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("token", token);
        tokens.addProperty("refreshToken", text(record, "refreshToken"));
        JsonObject data = new JsonObject();
        data.add("tokens", tokens);
        return data;
    }

    private static JsonObject token(Store store, String token) {
        String bare = token == null ? "" : token.replaceFirst("^Bearer ", "");
        List<JsonObject> found = store.find("abha_token", "token", bare);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject addressOfToken(Store store, String token) {
        JsonObject record = token(store, token);
        if (record == null) {
            return null;
        }
        List<JsonObject> found = store.find("abha_address", "abhaAddress", text(record, "abhaAddress"));
        if (found.isEmpty()) {
            found = store.find("abha_address", "ABHANumber", text(record, "ABHANumber"));
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static String newAbhaNumber() {
        StringBuilder digits = new StringBuilder("91");
        while (digits.length() < 14) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.substring(0, 2) + "-" + digits.substring(2, 6) + "-" + digits.substring(6, 10) + "-" + digits.substring(10);
    }

    private static String normalAddress(String address) {
        String value = address == null ? "" : address.trim().toLowerCase(Locale.ROOT);
        return value.isEmpty() || value.endsWith("@abdm") ? value : value + "@abdm";
    }

    private static String mask(String mobile) {
        return mobile == null || mobile.length() < 4 ? "your mobile number" : "******" + mobile.substring(mobile.length() - 4);
    }

    // ========================= answers =========================

    private static void linkReply(StandInServer.Exchange ex, boolean isError, String message) throws Exception {
        JsonObject reply = new JsonObject();
        reply.addProperty("isError", isError);
        reply.addProperty("message", message);
        ex.json(200, reply);
    }

    static JsonObject model(int code, String message, String data) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", code);
        body.addProperty("errorMessage", message);
        body.addProperty("responseData", data);
        return body;
    }

    static void ok(StandInServer.Exchange ex, JsonObject data) throws Exception {
        ex.json(200, model(0, "", data == null ? "" : data.toString()));
    }

    static void fail(StandInServer.Exchange ex, int code, String message) throws Exception {
        ex.json(200, model(code, message, ""));
    }
}
