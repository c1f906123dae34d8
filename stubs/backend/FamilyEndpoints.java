// Stand-in for the app's own backend: the family endpoints (family members, relationships, the user's profile, pincodes).
package backend;

import static backend.StandInServer.text;
import static backend.StandInServer.ok;
import static backend.StandInServer.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Family members live in "family_members" (id = DetailId, UserId of the account that added them, names,
 * BirthDate yyyy-MM-dd, Gender M/F/T, RelationshipId, Email, MobileNumber, BloodGroup, IsDeleted); the account
 * holder is the "users" record of LoginEndpoints, which the profile calls read and update. Relationships and pincodes
 * are reference tables ("relationships", "pincodes") filled once when the server starts. An ABHA address linked to
 * the holder or a member is an "abha_links" record (UserId, abhaAddress, healthIDNumber); long-term tokens are in
 * "abha_long_term_tokens" (id = PHR address), locker setups in "member_lockers" (UserId, HealthId).
 */
public class FamilyEndpoints implements Endpoints {

    private static final String MEMBERS = "family_members";

    @Override
    public void register(StandInServer server) {
        seed(server.store());
        portal(server, "get_member_list", ex -> memberList(server, ex));
        portal(server, "add_member_details", ex -> addMember(server, ex));
        portal(server, "update_member_details", ex -> updateMember(server, ex));
        portal(server, "get_member_details", ex -> memberDetails(server, ex));
        portal(server, "get_all_relationship", ex -> relationships(server, ex));
        portal(server, "get_user_profile_details", ex -> profile(server, ex));
        portal(server, "update_user_profile_details", ex -> updateProfile(server, ex));
        portal(server, "api_get_city_by_pincode", ex -> cityByPincode(server, ex));
        // The CM profile update (name, birth date, gender, pincode); answers {"msg": ...}.
        server.route("POST", "/update/user/profile", ex -> cmUpdateProfile(server, ex));
        // ABHA addresses linked to the account holder or a member, and the steps that follow a link.
        server.route("POST", "/ndhm/assign/healtId/toUser", ex -> assignAbha(server, ex));
        server.route("POST", "/ndhm/get/user/abha-list", ex -> familyAbhaList(server, ex));
        server.route("POST", "/ndhm/generate/longTermToken", ex -> longTermToken(server, ex));
        server.route("POST", "/locker/setup/request", ex -> setupLocker(server, ex));
        // How many other accounts already use a member's mobile number (the app then asks for its OTP).
        server.route("POST", "/CheckMobile", ex -> checkMobile(server, ex));
        // Whether an ABHA address is already on an account (PHRID or a link) and whether an email is taken.
        server.route("POST", "/patient/profile/validate", ex -> {
            JsonObject request = server.readJson(ex);
            String address = text(request, "HealthId").toLowerCase();
            String email = text(request, "EmailId");
            JsonObject reply = new JsonObject();
            reply.addProperty("isHealthIdAlreadyAssign", !address.isEmpty()
                    && !(server.store().find("users", "PHRID", address).isEmpty() && server.store().find("abha_links", "abhaAddress", address).isEmpty()));
            reply.addProperty("isEmailIdExists", !email.isEmpty() && !server.store().find("users", "Email", email).isEmpty());
            ex.json(200, reply);
        });
        // A changed email is verified by a code sent to it; the code is checked for the request it was sent with.
        server.route("POST", "/send/email/VerificationCode", ex -> {
            JsonObject request = server.readJson(ex);
            JsonObject sent = new JsonObject();
            sent.addProperty("Email", text(request, "Email"));
            sent.addProperty("UserId", text(request, "UserId"));
            String requestId = server.store().put("email_verifications", sent);
            server.sendOtp(text(request, "Email"));
            JsonObject reply = new JsonObject();
            reply.addProperty("requestId", requestId);
            ex.json(200, reply);
        });
        server.route("POST", "/verify/email/VerificationCode", ex -> {
            JsonObject request = server.readJson(ex);
            JsonObject sent = server.store().get("email_verifications", text(request, "RequestId"));
            boolean verified = sent != null && text(sent, "Email").equals(text(request, "Email"))
                    && server.checkOtp(text(request, "Email"), text(request, "Code"));
            JsonObject reply = new JsonObject();
            reply.addProperty("isEmailVerified", verified);
            reply.addProperty("message", verified ? "Email verified" : "Invalid code");
            ex.json(200, reply);
        });
    }

    private void checkMobile(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        int others = 0;
        for (JsonObject user : server.store().find("users", "MobileNumber", text(request, "MobileNumber"))) {
            if (!text(user, "UserId").equals(text(request, "UserId"))) {
                others++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("TotalUserWithSameMobile", others);
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", 0);
        body.addProperty("errorMessage", "");
        body.addProperty("responseData", data.toString());
        ex.json(200, body);
    }

    private static void seed(Store store) {
        String[] relations = {"Father", "Mother", "Spouse", "Son", "Daughter", "Brother", "Sister", "Other"};
        for (int i = 0; i < relations.length; i++) {
            JsonObject relation = new JsonObject();
            relation.addProperty("id", String.valueOf(i + 1));
            relation.addProperty("Relation", relations[i]);
            store.put("relationships", relation);
        }
        String[][] pincodes = {
                {"110001", "1", "New Delhi", "Delhi"},
                {"400001", "2", "Mumbai", "Maharashtra"},
                {"560001", "3", "Bengaluru", "Karnataka"},
                {"600001", "4", "Chennai", "Tamil Nadu"},
                {"700001", "5", "Kolkata", "West Bengal"},
        };
        for (String[] row : pincodes) {
            JsonObject pin = new JsonObject();
            pin.addProperty("id", row[0]);
            pin.addProperty("CityId", row[1]);
            pin.addProperty("CityName", row[2]);
            pin.addProperty("StateName", row[3]);
            store.put("pincodes", pin);
        }
    }

    /** A portal API path, at the host root or under one or two base segments (e.g. /portalapp/...). */
    private static void portal(StandInServer server, String name, StandInServer.Handler handler) {
        server.route("POST", "/" + name, handler);
        server.route("POST", "/{base}/" + name, handler);
        server.route("POST", "/{base}/{api}/" + name, handler);
    }

    // ========================= MEMBERS =========================

    /** The account holder first (DetailId = UserId), then the members the account added, deleted ones flagged; BirthDate dd/MM/yyyy (home takes the year after the second "/"). */
    private void memberList(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String userId = text(server.readJson(ex), "UserId");
        JsonObject user = user(server.store(), userId);
        if (user == null) {
            ex.json(200, fail("User not found"));
            return;
        }
        JsonArray members = new JsonArray();
        JsonObject self = new JsonObject();
        self.addProperty("DetailId", userId);
        self.addProperty("FirstName", text(user, "FirstName"));
        self.addProperty("Middlename", text(user, "MiddleName"));
        self.addProperty("LastName", text(user, "LastName"));
        self.addProperty("BirthDate", toDisplayDate(text(user, "BirthDate")));
        self.addProperty("MobileNumber", text(user, "MobileNumber"));
        self.addProperty("IsVaccineAvailable", "0");
        self.addProperty("CowinBeneficiaryRefID", "");
        self.addProperty("IsDeleted", false);
        members.add(self);
        for (JsonObject member : server.store().find(MEMBERS, "UserId", userId)) {
            JsonObject row = new JsonObject();
            row.addProperty("DetailId", text(member, "id"));
            row.addProperty("FirstName", text(member, "FirstName"));
            row.addProperty("Middlename", text(member, "Middlename"));
            row.addProperty("LastName", text(member, "LastName"));
            row.addProperty("BirthDate", toDisplayDate(text(member, "BirthDate")));
            row.addProperty("MobileNumber", text(member, "MobileNumber"));
            row.addProperty("IsVaccineAvailable", "0");
            row.addProperty("CowinBeneficiaryRefID", "");
            row.addProperty("IsDeleted", member.has("IsDeleted") && member.get("IsDeleted").getAsBoolean());
            members.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("LastUpdatedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        result.add("MemberList", members);
        ex.json(200, ok(result, ""));
    }

    /** Needs a known account, a first name and a relationship; a second live member with the same first name is refused. */
    private void addMember(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String userId = text(request, "UserId");
        String refusal = checkMember(server.store(), request, userId, null);
        if (refusal != null) {
            ex.json(200, fail(refusal));
            return;
        }
        JsonObject member = memberFields(request);
        member.addProperty("UserId", userId);
        member.addProperty("IsDeleted", false);
        String id = server.store().put(MEMBERS, member);
        JsonObject result = new JsonObject();
        result.addProperty("DetailId", id);
        ex.json(200, ok(result, "Member added successfully"));
    }

    private void updateMember(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String userId = text(request, "UserId");
        JsonObject holder = userId.equals(text(request, "MemberId")) ? user(server.store(), userId) : null;
        if (holder != null) {
            // The account holder's own row: the account is updated (the holder has no relationship).
            if (text(request, "FirstName").trim().isEmpty()) {
                ex.json(200, fail("First name is required"));
                return;
            }
            JsonObject change = memberFields(request);
            change.addProperty("MiddleName", text(change, "Middlename"));
            change.remove("Middlename");
            change.remove("RelationshipId");
            change.remove("MobileNumber");
            server.store().update("users", text(holder, "id"), change);
            ex.json(200, ok(null, "Member details updated successfully"));
            return;
        }
        JsonObject member = liveMember(server.store(), userId, text(request, "MemberId"));
        if (member == null) {
            ex.json(200, fail("Member not found"));
            return;
        }
        String refusal = checkMember(server.store(), request, userId, text(member, "id"));
        if (refusal != null) {
            ex.json(200, fail(refusal));
            return;
        }
        server.store().update(MEMBERS, text(member, "id"), memberFields(request));
        ex.json(200, ok(null, "Member details updated successfully"));
    }

    /** The member's details; BirthDate as dd/MM/yyyy and the gender spelled out, as the app reads them. */
    private void memberDetails(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String userId = text(request, "UserId");
        JsonObject member = liveMember(server.store(), userId, text(request, "MemberId"));
        if (member == null && userId.equals(text(request, "MemberId"))) {
            // The account holder's own row of the member list: the details come from the account.
            member = user(server.store(), userId);
            if (member != null) {
                member.addProperty("Middlename", text(member, "MiddleName"));
                member.addProperty("RelationshipId", "");
            }
        }
        if (member == null) {
            ex.json(200, fail("Member not found"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("FirstName", text(member, "FirstName"));
        result.addProperty("MiddleName", text(member, "Middlename"));
        result.addProperty("LastName", text(member, "LastName"));
        result.addProperty("BirthDate", toDisplayDate(text(member, "BirthDate")));
        result.addProperty("RelationshipId", text(member, "RelationshipId"));
        result.addProperty("Email", text(member, "Email"));
        result.addProperty("MobileNumber", text(member, "MobileNumber"));
        result.addProperty("CTGender", genderName(text(member, "Gender")));
        result.addProperty("BloodGroup", number(text(member, "BloodGroup")));
        result.addProperty("IsEmailVerified", member.has("IsEmailVerified") && member.get("IsEmailVerified").getAsBoolean());
        ex.json(200, ok(result, ""));
    }

    private static String checkMember(Store store, JsonObject request, String userId, String memberId) {
        if (user(store, userId) == null) {
            return "User not found";
        }
        String firstName = text(request, "FirstName").trim();
        if (firstName.isEmpty()) {
            return "First name is required";
        }
        if (text(request, "RelationshipId").isEmpty() || store.get("relationships", text(request, "RelationshipId")) == null) {
            return "Please select a relationship";
        }
        for (JsonObject other : store.find(MEMBERS, "UserId", userId)) {
            boolean deleted = other.has("IsDeleted") && other.get("IsDeleted").getAsBoolean();
            if (!deleted && !text(other, "id").equals(memberId) && text(other, "FirstName").equalsIgnoreCase(firstName)) {
                return "Member name already exists";
            }
        }
        return null;
    }

    private static JsonObject memberFields(JsonObject request) {
        JsonObject member = new JsonObject();
        for (String field : new String[]{"FirstName", "Middlename", "LastName", "BirthDate", "Gender", "RelationshipId", "Email", "BloodGroup"}) {
            member.addProperty(field, text(request, field).trim());
        }
        member.addProperty("MobileNumber", text(request, "MobileNo"));
        member.addProperty("IsEmailVerified", request.has("IsEmailVerified") && request.get("IsEmailVerified").getAsBoolean());
        return member;
    }

    private static JsonObject liveMember(Store store, String userId, String memberId) {
        JsonObject member = memberId.isEmpty() ? null : store.get(MEMBERS, memberId);
        if (member == null || !text(member, "UserId").equals(userId)
                || (member.has("IsDeleted") && member.get("IsDeleted").getAsBoolean())) {
            return null;
        }
        return member;
    }

    private void relationships(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject relation : server.store().list("relationships")) {
            JsonObject row = new JsonObject();
            row.addProperty("RelationshipId", text(relation, "id"));
            row.addProperty("Relation", text(relation, "Relation"));
            list.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("RelationshipList", list);
        ex.json(200, ok(result, ""));
    }

    // ========================= PROFILE =========================

    private void profile(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject user = user(server.store(), text(server.readJson(ex), "UserId"));
        if (user == null) {
            ex.json(200, fail("User not found"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("FirstName", text(user, "FirstName"));
        result.addProperty("MiddleName", text(user, "MiddleName"));
        result.addProperty("LastName", text(user, "LastName"));
        result.addProperty("BirthDate", toDisplayDate(text(user, "BirthDate")));
        result.addProperty("CTGender", genderName(text(user, "Gender")));
        result.addProperty("Email", text(user, "Email"));
        result.addProperty("IsEmailVerified", user.has("IsEmailVerified") && user.get("IsEmailVerified").getAsBoolean());
        result.addProperty("MobileNumber", text(user, "MobileNumber"));
        result.addProperty("Address", text(user, "Address"));
        result.addProperty("PinCode", text(user, "PinCode").isEmpty() ? "0" : text(user, "PinCode"));
        result.addProperty("MstCityId", text(user, "CityId"));
        result.addProperty("BloodGroup", number(text(user, "BloodGroup")));
        result.addProperty("AadhaarNumber", "");
        result.addProperty("CarouselPath", "");
        result.add("SelectedSecurityQuestions", new JsonArray());
        ex.json(200, ok(result, ""));
    }

    /** A pincode must be one the server knows; the city then comes from it. */
    private void updateProfile(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        JsonObject user = user(server.store(), text(request, "UserId"));
        if (user == null) {
            ex.json(200, fail("User not found"));
            return;
        }
        if (text(request, "FirstName").trim().isEmpty()) {
            ex.json(200, fail("First name is required"));
            return;
        }
        String pincode = text(request, "Pincode");
        JsonObject pin = pincode.isEmpty() ? null : server.store().get("pincodes", pincode);
        if (!pincode.isEmpty() && pin == null) {
            ex.json(200, fail("Invalid pincode"));
            return;
        }
        JsonObject change = new JsonObject();
        change.addProperty("FirstName", text(request, "FirstName").trim());
        change.addProperty("MiddleName", text(request, "Middlename").trim());
        change.addProperty("LastName", text(request, "LastName").trim());
        change.addProperty("BirthDate", text(request, "BirthDate"));
        change.addProperty("Gender", text(request, "Gender"));
        if (request.has("EmailId")) { // the wizard leaves it out: a changed email comes by /update/user/profile once verified
            change.addProperty("Email", text(request, "EmailId"));
        }
        change.addProperty("IsEmailVerified", request.has("IsEmailVerified") && request.get("IsEmailVerified").getAsBoolean());
        change.addProperty("Address", text(request, "Address"));
        change.addProperty("PinCode", pincode);
        change.addProperty("CityId", pin == null ? "" : text(pin, "CityId"));
        change.addProperty("BloodGroup", text(request, "BloodGroup"));
        if (!text(request, "MobileNo").isEmpty()) {
            change.addProperty("MobileNumber", text(request, "MobileNo"));
        }
        server.store().update("users", text(user, "id"), change);
        ex.json(200, ok(null, "Profile updated successfully"));
    }

    private void cmUpdateProfile(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        JsonObject user = user(server.store(), text(request, "UserId"));
        if (user == null && text(request, "UserId").isEmpty() && text(request, "mobileNumber").matches("\\d{10}")) {
            // A sign-up not yet on an account (no UserId): its profile makes the account of its mobile number.
            List<JsonObject> byMobile = server.store().find("users", "MobileNumber", text(request, "mobileNumber"));
            user = byMobile.isEmpty() ? new JsonObject() : byMobile.get(0);
            if (byMobile.isEmpty()) {
                user.addProperty("UserId", java.util.UUID.randomUUID().toString());
                user.addProperty("MobileNumber", text(request, "mobileNumber"));
                user.addProperty("id", server.store().put("users", user));
            }
        }
        // A family member's id updates the member (FamilyMemberListActivity writes the Aadhaar profile to it).
        String collection = user != null ? "users" : MEMBERS;
        if (user == null) {
            user = server.store().get(MEMBERS, text(request, "UserId"));
        }
        JsonObject reply = new JsonObject();
        if (user == null) {
            reply.addProperty("msg", "User not found");
            ex.json(200, reply);
            return;
        }
        JsonObject change = new JsonObject();
        String[][] fields = {{"firstName", "FirstName"}, {"middlename", "MiddleName"}, {"lastName", "LastName"},
                {"dob", "BirthDate"}, {"gender", "Gender"}, {"pincode", "PinCode"}, {"address", "Address"},
                {"HealthId", "PHRID"}, {"emailId", "Email"}, {"fcmToken", "FcmToken"}, {"fcmTokenGeneratedVia", "FcmTokenGeneratedVia"}};
        for (String[] field : fields) {
            if (!text(request, field[0]).isEmpty()) {
                change.addProperty(MEMBERS.equals(collection) && "MiddleName".equals(field[1]) ? "Middlename" : field[1], text(request, field[0]));
            }
        }
        server.store().update(collection, text(user, "id"), change);
        reply.add("error", com.google.gson.JsonNull.INSTANCE); // the ABHA screens read success as "error":null
        reply.addProperty("msg", "Profile updated successfully");
        reply.addProperty("dfcEmail", text(user, "Email"));
        ex.json(200, reply);
    }

    private void cityByPincode(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String pincode = text(server.readJson(ex), "Pincode");
        JsonObject pin = pincode.isEmpty() ? null : server.store().get("pincodes", pincode);
        if (pin == null) {
            ex.json(200, fail("Invalid pincode"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("CityName", text(pin, "CityName"));
        result.addProperty("CityId", text(pin, "CityId"));
        ex.json(200, ok(result, ""));
    }

    // ========================= ABHA LINKS =========================

    /** An address belongs to one account or member; linking it again to the same one is a no-op. */
    private void assignAbha(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String userId = text(request, "UserId");
        String address = text(request, "HealthId");
        if (userId.isEmpty() || address.isEmpty()) {
            ex.json(200, fail("UserId and HealthId are required"));
            return;
        }
        for (JsonObject link : server.store().find("abha_links", "abhaAddress", address)) {
            if (!text(link, "UserId").equals(userId)) {
                ex.json(200, fail("ABHA address is already linked with another member"));
                return;
            }
            ex.json(200, ok(null, "ABHA address already linked"));
            return;
        }
        JsonObject holder = user(server.store(), userId);
        if (holder != null && text(holder, "PHRID").isEmpty()) {
            // An account holder's first address is the account's own (PHRID, as the login answers it).
            JsonObject change = new JsonObject();
            change.addProperty("PHRID", address);
            server.store().update("users", text(holder, "id"), change);
        }
        JsonObject link = new JsonObject();
        link.addProperty("UserId", userId);
        link.addProperty("abhaAddress", address);
        link.addProperty("healthIDNumber", text(request, "healthIdNumber"));
        server.store().put("abha_links", link);
        ex.json(200, ok(null, "ABHA address linked"));
    }

    /**
     * The account holder's own ABHA address (PHRID, as the login answers it), then the links of the holder (MainUserId)
     * and of every live member the holder added; "error" null is success.
     */
    private void familyAbhaList(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String mainUserId = text(server.readJson(ex), "MainUserId");
        JsonObject reply = new JsonObject();
        JsonObject holder = user(server.store(), mainUserId);
        if (holder == null) {
            reply.addProperty("error", "User not found");
            ex.json(200, reply);
            return;
        }
        List<String> ids = new java.util.ArrayList<>();
        ids.add(mainUserId);
        for (JsonObject member : server.store().find(MEMBERS, "UserId", mainUserId)) {
            if (!(member.has("IsDeleted") && member.get("IsDeleted").getAsBoolean())) {
                ids.add(text(member, "id"));
            }
        }
        JsonArray list = new JsonArray();
        if (!text(holder, "PHRID").isEmpty()) {
            List<JsonObject> known = server.store().find("abha_address", "abhaAddress", text(holder, "PHRID"));
            JsonObject row = new JsonObject();
            row.addProperty("userId", mainUserId);
            row.addProperty("abhaAddress", text(holder, "PHRID"));
            row.addProperty("healthIDNumber", known.isEmpty() ? "" : text(known.get(0), "ABHANumber"));
            list.add(row);
        }
        for (String id : ids) {
            for (JsonObject link : server.store().find("abha_links", "UserId", id)) {
                if (id.equals(mainUserId) && text(link, "abhaAddress").equals(text(holder, "PHRID"))) {
                    continue; // listed above
                }
                JsonObject row = new JsonObject();
                row.addProperty("userId", id);
                row.addProperty("abhaAddress", text(link, "abhaAddress"));
                row.addProperty("healthIDNumber", text(link, "healthIDNumber"));
                list.add(row);
            }
        }
        reply.add("error", com.google.gson.JsonNull.INSTANCE);
        reply.add("abhaList", list);
        ex.json(200, reply);
    }

    /** One long-term token per PHR address; asking again returns the same one. */
    private void longTermToken(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String phrId = text(server.readJson(ex), "PHRID");
        JsonObject reply = new JsonObject();
        if (phrId.isEmpty()) {
            reply.addProperty("errorCode", 1);
            reply.addProperty("errorMsg", "PHRID is required");
            ex.json(200, reply);
            return;
        }
        JsonObject token = server.store().get("abha_long_term_tokens", phrId);
        if (token == null) {
            token = new JsonObject();
            token.addProperty("id", phrId);
            token.addProperty("uniqueId", java.util.UUID.randomUUID().toString());
            token.addProperty("authUniqueId", java.util.UUID.randomUUID().toString());
            server.store().put("abha_long_term_tokens", token);
        }
        reply.addProperty("errorCode", 0);
        reply.addProperty("errorMsg", "");
        reply.addProperty("uniqueId", text(token, "uniqueId"));
        reply.addProperty("authUniqueId", text(token, "authUniqueId"));
        reply.addProperty("subUniqueID", "");
        ex.json(200, reply);
    }

    /** Sets up the health locker of a user (header UserId) for an ABHA address (header HealthId). */
    private void setupLocker(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String userId = ex.header("UserId") == null ? "" : ex.header("UserId");
        String healthId = ex.header("HealthId") == null ? "" : ex.header("HealthId");
        if (userId.isEmpty() || healthId.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("code", "400");
            error.addProperty("message", "UserId and HealthId are required");
            JsonObject reply = new JsonObject();
            reply.add("error", error);
            ex.json(200, reply);
            return;
        }
        JsonObject locker = null;
        for (JsonObject existing : server.store().find("member_lockers", "HealthId", healthId)) {
            if (text(existing, "UserId").equals(userId)) {
                locker = existing;
            }
        }
        if (locker == null) {
            locker = new JsonObject();
            locker.addProperty("UserId", userId);
            locker.addProperty("HealthId", healthId);
            locker.addProperty("authorizationId", java.util.UUID.randomUUID().toString());
            server.store().put("member_lockers", locker);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("authorizationId", text(locker, "authorizationId"));
        reply.addProperty("subscriptionId", "");
        reply.addProperty("autoApprovalId", "");
        ex.json(200, reply);
    }

    // ========================= HELPERS =========================

    private static JsonObject user(Store store, String userId) {
        List<JsonObject> users = userId.isEmpty() ? null : store.find("users", "UserId", userId);
        return users == null || users.isEmpty() ? null : users.get(0);
    }

    /** yyyy-MM-dd (as the app sends it) to dd/MM/yyyy (as the app reads it); anything else as it is. */
    private static String toDisplayDate(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(parsed);
        } catch (Exception e) {
            return date;
        }
    }

    private static String genderName(String code) {
        switch (code) {
            case "M":
                return "Male";
            case "F":
                return "Female";
            case "T":
                return "Transgender";
            default:
                return "";
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
