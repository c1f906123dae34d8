// Stand-in for the app's own backend: the consent endpoints (ABDM consent manager: consent, locker-setup, subscription
// and authorization requests, consent PIN, lockers, provider search and care-context linking).
package backend;

import static backend.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The patient of a request is the ABHA address whose ABHA token ("abha_token", kept by AbhaEndpoints) comes in
 * X-AUTH-TOKEN. Requests a HIU raised for a patient are records of "consent_requests", "locker_setups",
 * "subscription_requests" and "authorization_requests" with a "patientAddress" field; answering one changes its
 * status. A consent PIN ("consent_pins") is checked by /verify/consentPin, which hands out a one-time temporary token
 * ("consent_pin_tokens") that approving a consent or revoking one needs. Approved consents become "consent_artefacts";
 * an approved locker setup becomes a "lockers" record, whose auto-approval policy the owner's consent PIN lets them change. Linking a provider: the provider directory ("providers"),
 * government programmes ("govt_programs") and what a provider holds for a patient ("hip_records") are put by whoever
 * runs the server; discovery finds the patient's record at the provider, init sends an OTP, confirm checks it and
 * keeps the link in "patient_links". A consent request the user raises for their own records is a
 * "consent_requests" record with selfRequested set: it waits for the user's own approval, and approving it makes
 * the "linked_documents" of the granted care contexts its "consent_documents".
 */
public class ConsentEndpoints implements Endpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StandInServer server) {
        Store store = server.store();

        // ---- incoming requests ----
        server.route("POST", "/PatientsRequestList", ex -> {
            String patient = patientOf(store, ex);
            if (patient == null) {
                error(ex, "1001", "Invalid token");
                return;
            }
            JsonObject page = ex.json() != null ? ex.json() : new JsonObject();
            String status = ex.header("status");
            JsonObject body = new JsonObject();
            body.add("consents", page(store, "consent_requests", patient, status, page, "consentLimit", "consentOffset"));
            body.add("lockerSetups", page(store, "locker_setups", patient, status, page, "lockerSetupLimit", "lockerSetupOffset"));
            body.add("subscriptions", page(store, "subscription_requests", patient, status, page, "subscriptionLimit", "subscriptionOffset"));
            body.add("authorizations", page(store, "authorization_requests", patient, status, page, "authorizationLimit", "authorizationOffset"));
            ex.json(200, body);
        });
        server.route("POST", "/consentRequest/approve", ex -> {
            JsonObject pinToken = takePinToken(store, ex.header("X-AUTH-TOKEN"), "consentrequest.approve");
            JsonObject request = store.get("consent_requests", nonNull(ex.header("consentRequestID")));
            if (pinToken == null && request != null) {
                // Right after creating the PIN the app approves with the PIN itself.
                pinToken = pinOf(store, text(request, "patientAddress"), ex.header("X-AUTH-TOKEN"));
            }
            if (pinToken == null || request == null || !text(request, "patientAddress").equals(text(pinToken, "abhaAddress"))) {
                answer(ex, 401, "Consent PIN not verified for this request");
                return;
            }
            if (!"REQUESTED".equals(text(request, "status"))) {
                answer(ex, 409, "Request is already " + text(request, "status"));
                return;
            }
            JsonObject approval = ex.json();
            JsonArray consents = approval != null && approval.has("consents") ? approval.getAsJsonArray("consents") : new JsonArray();
            if (consents.size() == 0) {
                answer(ex, 400, "No provider selected");
                return;
            }
            for (JsonElement element : consents) {
                JsonObject consent = element.getAsJsonObject();
                JsonObject detail = new JsonObject();
                detail.addProperty("consentId", UUID.randomUUID().toString());
                detail.addProperty("createdAt", now());
                detail.addProperty("lastUpdated", now());
                copy(consent, detail, "hip", "careContexts", "hiTypes", "permission");
                copy(request, detail, "hiu", "purpose", "requester", "patient");
                if (detail.has("permission") && detail.getAsJsonObject("permission").has("dateRange")) {
                    detail.add("dateRange", detail.getAsJsonObject("permission").get("dateRange").deepCopy());
                }
                JsonObject artefact = new JsonObject();
                artefact.addProperty("consentRequestId", text(request, "id"));
                artefact.addProperty("patientAddress", text(request, "patientAddress"));
                artefact.addProperty("status", "GRANTED");
                artefact.add("consentDetail", detail);
                store.put("consent_artefacts", artefact);
            }
            if (request.has("selfRequested")) {
                collectDocuments(store, request, consents);
            }
            setStatus(store, "consent_requests", request, "GRANTED");
            answer(ex, 202, "Consent granted");
        });
        server.route("POST", "/consentRequest/deny", ex -> {
            JsonObject request = ownRequest(store, ex, "consent_requests", ex.header("consentRequestID"));
            if (request == null) {
                answer(ex, 404, "Consent request not found");
                return;
            }
            setStatus(store, "consent_requests", request, "DENIED");
            answer(ex, 202, "Consent denied");
        });
        server.route("GET", "/consent-request/consent-artefact", ex -> {
            String requestId = nonNull(ex.header("ConsentRequestId"));
            JsonArray artefacts = new JsonArray();
            for (JsonObject artefact : store.find("consent_artefacts", "consentRequestId", requestId)) {
                JsonObject item = new JsonObject();
                item.addProperty("status", text(artefact, "status"));
                item.add("consentDetail", artefact.get("consentDetail"));
                artefacts.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("artefactDetails", artefacts);
            ex.json(200, body);
        });
        server.route("POST", "/user/consent/revoke", ex -> revoke(store, ex));

        // ---- consent requests the user raises to fetch their own records (the app is the requester) ----
        server.route("POST", "/consent-requests/init", ex -> {
            JsonObject request = ex.json();
            String patient = text(request, "abhaAddress");
            if (patient.isEmpty() || !request.has("providers") || request.getAsJsonArray("providers").size() == 0) {
                ex.json(400, new JsonObject());
                return;
            }
            JsonObject raised = new JsonObject();
            raised.addProperty("id", UUID.randomUUID().toString());
            raised.addProperty("patientAddress", patient);
            raised.addProperty("selfRequested", true);
            raised.addProperty("status", "REQUESTED");
            raised.addProperty("createdAt", now());
            raised.addProperty("lastUpdated", now());
            JsonObject hiu = new JsonObject();
            hiu.addProperty("id", "driefcase");
            hiu.addProperty("name", "DriefCase");
            raised.add("hiu", hiu);
            JsonObject requester = new JsonObject();
            requester.addProperty("name", patient);
            raised.add("requester", requester);
            JsonObject purpose = new JsonObject();
            purpose.addProperty("code", "PATRQT");
            purpose.addProperty("text", "Self requested");
            raised.add("purpose", purpose);
            JsonObject patientId = new JsonObject();
            patientId.addProperty("id", patient);
            raised.add("patient", patientId);
            JsonObject dateRange = new JsonObject();
            dateRange.addProperty("from", text(request, "fromDate"));
            dateRange.addProperty("to", text(request, "toDate"));
            JsonObject permission = new JsonObject();
            permission.addProperty("accessMode", "VIEW");
            permission.add("dateRange", dateRange);
            permission.addProperty("dataEraseAt", text(request, "toDate"));
            raised.add("permission", permission);
            raised.add("hiTypes", request.has("hiType") ? request.get("hiType").deepCopy() : new JsonArray());
            raised.add("providers", request.get("providers").deepCopy());
            store.put("consent_requests", raised);
            ex.json(202, new JsonObject());
        });
        server.route("POST", "/ndhm/consent/list", ex -> {
            JsonObject request = ex.json();
            int page = Math.max(1, Integer.parseInt(text(request, "pageNumber").isEmpty() ? "1" : text(request, "pageNumber")));
            JsonArray list = new JsonArray();
            List<JsonObject> raised = store.find("consent_requests", "patientAddress", text(request, "abha_addess"));
            raised.removeIf(r -> !r.has("selfRequested"));
            for (int i = (page - 1) * 10; i < raised.size() && i < page * 10; i++) {
                JsonObject consent = raised.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("ConsentId", text(consent, "id"));
                item.addProperty("HealthId", text(consent, "patientAddress"));
                item.addProperty("RequestStatus", text(consent, "status"));
                item.addProperty("ConsentCreatedOn", text(consent, "createdAt"));
                item.addProperty("ConsentGrantedOn", "GRANTED".equals(text(consent, "status")) ? text(consent, "lastUpdated") : "");
                item.addProperty("ConsentExpiryOn", text(consent.getAsJsonObject("permission"), "dataEraseAt"));
                item.addProperty("Name", text(consent.getAsJsonObject("hiu"), "name"));
                item.addProperty("FilesAvailable", store.find("consent_documents", "consentId", text(consent, "id")).size());
                list.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("consentDetailList", list);
            ex.json(200, body);
        });
        appRoute(server, "get_consent_document_list", ex -> {
            String consentId = text(ex.json(), "ConsentId");
            JsonObject body = new JsonObject();
            if (store.get("consent_requests", consentId) == null) {
                body.addProperty("isError", true);
                body.addProperty("errorMsg", "Consent not found");
                ex.json(200, body);
                return;
            }
            JsonArray documents = new JsonArray();
            for (JsonObject document : store.find("consent_documents", "consentId", consentId)) {
                document.remove("id");
                document.remove("consentId");
                documents.add(document);
            }
            body.addProperty("isError", false);
            body.add("consentDocumentList", documents);
            ex.json(200, body);
        });

        // ---- consent PIN ----
        server.route("GET", "/get/patientInfo", ex -> {
            String patient = patientOf(store, ex);
            if (patient == null) {
                error(ex, "1001", "Invalid token");
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("id", patient);
            List<JsonObject> addresses = store.find("abha_address", "abhaAddress", patient);
            if (!addresses.isEmpty()) {
                JsonObject address = addresses.get(0);
                body.addProperty("healthid", text(address, "ABHANumber"));
                JsonObject name = new JsonObject();
                name.addProperty("first", text(address, "firstName"));
                name.addProperty("middle", text(address, "middleName"));
                name.addProperty("last", text(address, "lastName"));
                body.add("name", name);
                body.addProperty("gender", text(address, "gender"));
                JsonObject birth = new JsonObject();
                birth.addProperty("day", number(address, "dayOfBirth"));
                birth.addProperty("month", number(address, "monthOfBirth"));
                birth.addProperty("year", number(address, "yearOfBirth"));
                body.add("dateOfBirth", birth);
                JsonObject mobile = new JsonObject();
                mobile.addProperty("type", "MOBILE");
                mobile.addProperty("value", text(address, "mobile"));
                body.add("verifiedIdentifiers", single(mobile));
            }
            body.addProperty("hasTransactionPin", !store.find("consent_pins", "abhaAddress", patient).isEmpty());
            ex.json(200, body);
        });
        server.route("POST", "/create/consentPin", ex -> {
            String patient = patientOf(store, ex);
            String pin = text(ex.json(), "pin");
            if (patient == null || !pin.matches("\\d{4}")) {
                error(ex, "1002", "A 4 digit PIN is needed");
                return;
            }
            if (!store.find("consent_pins", "abhaAddress", patient).isEmpty()) {
                error(ex, "1003", "Consent PIN already exists");
                return;
            }
            JsonObject record = new JsonObject();
            record.addProperty("abhaAddress", patient);
            record.addProperty("pin", pin);
            store.put("consent_pins", record);
            ex.bytes(204, "application/json", new byte[0]);
        });
        server.route("POST", "/verify/consentPin", ex -> {
            String patient = patientOf(store, ex);
            JsonObject request = ex.json();
            List<JsonObject> pins = patient == null ? null : store.find("consent_pins", "abhaAddress", patient);
            if (pins == null || pins.isEmpty() || !text(pins.get(0), "pin").equals(text(request, "pin"))) {
                error(ex, "1004", "Invalid consent PIN");
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("temporaryToken", pinToken(store, patient, text(request, "scope")));
            ex.json(200, body);
        });
        // Changing the PIN follows a verify: the temporary token of that verify comes in X-AUTH-TOKEN.
        server.route("POST", "/ChangePin", ex -> setPin(store, ex, takePinToken(store, ex.header("X-AUTH-TOKEN"), "profile.changepin")));
        // The PIN change and reset calls answer the app's envelope: errorCode, errorMessage, responseData.
        server.route("POST", "/ForgotPinGenerateOTP", ex -> {
            String patient = patientOf(store, ex);
            if (patient == null) {
                envelope(ex, 1, "Invalid token", "");
                return;
            }
            JsonObject session = new JsonObject();
            session.addProperty("abhaAddress", patient);
            String sessionId = store.put("pin_reset_sessions", session);
            server.sendOtp(sessionId);
            JsonObject data = new JsonObject();
            data.addProperty("sessionId", sessionId);
            data.addProperty("otpMedium", "MOBILE");
            data.addProperty("otpMediumValue", patient);
            data.addProperty("expiryInMinutes", 10);
            envelope(ex, 0, "", data.toString());
        });
        server.route("POST", "/ForgotPinVerifyOTP", ex -> {
            JsonObject request = ex.json();
            JsonObject session = store.get("pin_reset_sessions", text(request, "sessionId"));
            // The app sends the OTP as a number, so leading zeros are gone: the 6 digits are restored.
            String otp = request != null && request.has("value") && request.get("value").isJsonPrimitive()
                    && request.getAsJsonPrimitive("value").isNumber() ? String.format(Locale.ROOT, "%06d", request.get("value").getAsLong()) : text(request, "value");
            if (session == null || !server.checkOtp(text(request, "sessionId"), otp)) {
                envelope(ex, 1, "Invalid OTP", "");
                return;
            }
            store.delete("pin_reset_sessions", text(session, "id"));
            envelope(ex, 0, "", pinToken(store, text(session, "abhaAddress"), "profile.changepin"));
        });
        server.route("POST", "/ResetPin", ex -> setPin(store, ex, takePinToken(store, ex.header("X-AUTH-TOKEN"), "profile.changepin")));

        // ---- lockers ----
        server.route("POST", "/GetLockerList", ex -> {
            JsonObject request = ex.json();
            String patient = text(request, "PHRID");
            JsonArray lockers = new JsonArray();
            for (JsonObject locker : store.find("lockers", "patientAddress", patient)) {
                JsonObject item = new JsonObject();
                item.addProperty("lockerId", text(locker, "lockerId"));
                item.addProperty("lockerName", text(locker, "lockerName"));
                lockers.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("lockers", lockers);
            ex.json(200, body);
        });
        server.route("POST", "/GetLockerDetails", ex -> {
            List<JsonObject> lockers = store.find("lockers", "lockerId", text(ex.json(), "LockerID"));
            if (lockers.isEmpty()) {
                error(ex, "1006", "Locker not found");
                return;
            }
            JsonObject locker = lockers.get(0);
            locker.remove("id");
            locker.remove("patientAddress");
            ex.json(200, locker);
        });
        server.route("POST", "/locker/requests/approve", ex -> {
            JsonObject approval = ex.json();
            String requestId = approval != null && approval.has("authorization") ? text(approval.getAsJsonObject("authorization"), "requestId") : "";
            JsonObject setup = null;
            for (JsonObject candidate : store.list("locker_setups")) {
                if (requestId.equals(text(candidate.getAsJsonObject("authorization"), "requestId"))) {
                    setup = candidate;
                }
            }
            if (setup == null || !text(setup, "patientAddress").equals(nonNull(ex.header("HealthID")))) {
                error(ex, "1007", "Locker setup request not found");
                return;
            }
            JsonObject subscription = setup.getAsJsonObject("subscription");
            JsonObject authorization = setup.getAsJsonObject("authorization");
            subscription.addProperty("status", "GRANTED");
            authorization.addProperty("status", "GRANTED");
            store.update("locker_setups", text(setup, "id"), setup);

            JsonObject locker = new JsonObject();
            locker.addProperty("lockerId", UUID.randomUUID().toString());
            locker.addProperty("lockerName", subscription.has("hiu") ? text(subscription.getAsJsonObject("hiu"), "name") : "");
            locker.addProperty("patientAddress", text(setup, "patientAddress"));
            locker.addProperty("active", true);
            locker.addProperty("dateCreated", now());
            JsonObject granted = approval.has("subscription") ? approval.getAsJsonObject("subscription") : new JsonObject();
            granted.addProperty("subscriptionId", UUID.randomUUID().toString());
            granted.addProperty("status", "GRANTED");
            locker.add("subscriptions", single(granted));
            JsonObject grantedAuth = authorization.deepCopy();
            grantedAuth.addProperty("authorizationId", UUID.randomUUID().toString());
            locker.add("authorizations", single(grantedAuth));
            JsonObject autoApproval = approval.has("autoApproval") ? approval.getAsJsonObject("autoApproval") : new JsonObject();
            autoApproval.addProperty("autoApprovalId", UUID.randomUUID().toString());
            autoApproval.addProperty("active", true);
            JsonObject policy = new JsonObject();
            copy(autoApproval, policy, "includedSources", "excludedSources", "isApplicableForAllHIPs", "hiu");
            autoApproval.add("policy", policy);
            locker.add("autoApprovals", single(autoApproval));
            store.put("lockers", locker);

            JsonObject body = new JsonObject();
            body.addProperty("subscriptionId", text(granted, "subscriptionId"));
            body.addProperty("authorizationId", text(grantedAuth, "authorizationId"));
            body.addProperty("autoApprovalId", text(autoApproval, "autoApprovalId"));
            ex.json(200, body);
        });

        // A locker's auto-approval policy for one HIU; the consent PIN of the locker's owner comes in X-AUTH-TOKEN.
        server.route("POST", "/cm/consents/auto-approve", ex -> {
            JsonObject request = ex.json();
            String hiuId = request != null && request.has("hiu") && request.get("hiu").isJsonObject()
                    ? text(request.getAsJsonObject("hiu"), "id") : text(request, "hiu");
            String pin = nonNull(ex.header("X-AUTH-TOKEN")).replaceFirst("^Bearer ", "");
            boolean found = false;
            for (JsonObject locker : store.list("lockers")) {
                JsonArray autoApprovals = locker.has("autoApprovals") ? locker.getAsJsonArray("autoApprovals") : new JsonArray();
                for (JsonElement element : autoApprovals) {
                    JsonObject autoApproval = element.getAsJsonObject();
                    JsonObject policy = autoApproval.has("policy") ? autoApproval.getAsJsonObject("policy") : new JsonObject();
                    if (!hiuId.equals(policy.has("hiu") ? text(policy.getAsJsonObject("hiu"), "id") : "")) {
                        continue;
                    }
                    found = true;
                    List<JsonObject> pins = store.find("consent_pins", "abhaAddress", text(locker, "patientAddress"));
                    if (pins.isEmpty() || !text(pins.get(0), "pin").equals(pin)) {
                        continue;
                    }
                    copy(request, policy, "includedSources", "excludedSources", "isApplicableForAllHIPs");
                    autoApproval.addProperty("active", true);
                    autoApproval.addProperty("autoApprovalId", UUID.randomUUID().toString());
                    store.update("lockers", text(locker, "id"), locker);
                    JsonObject body = new JsonObject();
                    body.addProperty("autoApprovalId", text(autoApproval, "autoApprovalId"));
                    ex.json(200, body);
                    return;
                }
            }
            ex.json(found ? 401 : 404, new JsonObject());
        });

        // ---- subscription and authorization requests ----
        server.route("POST", "/subscription/request/approve", ex -> answerRequest(store, ex, "subscription_requests", "GRANTED"));
        server.route("POST", "/subscription/request/deny", ex -> {
            // The subscription of a locker setup request is denied with the whole setup.
            for (JsonObject setup : store.list("locker_setups")) {
                String owner = text(setup, "patientAddress");
                if (text(setup.getAsJsonObject("subscription"), "id").equals(ex.header("request-id"))
                        && (owner.equals(patientOf(store, ex)) || owner.equals(ex.header("HealthID")))) {
                    setup.getAsJsonObject("subscription").addProperty("status", "DENIED");
                    setup.getAsJsonObject("authorization").addProperty("status", "DENIED");
                    store.update("locker_setups", text(setup, "id"), setup);
                    ex.json(200, new JsonObject());
                    return;
                }
            }
            answerRequest(store, ex, "subscription_requests", "DENIED");
        });
        server.route("POST", "/authorization/requests/approve", ex -> answerRequest(store, ex, "authorization_requests", "GRANTED"));
        server.route("POST", "/authorization/requests/deny", ex -> answerRequest(store, ex, "authorization_requests", "DENIED"));
        server.route("POST", "/authorization/requests/revoke", ex -> answerRequest(store, ex, "authorization_requests", "REVOKED"));

        // The details of a subscription request.
        server.route("POST", "/ndhm/get/subscription-requests/details", ex -> {
            JsonObject request = store.get("subscription_requests", text(ex.json(), "SubscriptionRequestId"));
            if (request == null) {
                ex.json(400, new JsonObject());
                return;
            }
            JsonObject answer = request.has("answer") ? request.getAsJsonObject("answer") : new JsonObject();
            JsonObject body = new JsonObject();
            body.addProperty("subscriptionId", text(request, "subscriptionId").isEmpty() ? text(request, "id") : text(request, "subscriptionId"));
            body.addProperty("status", text(request, "status"));
            body.addProperty("dateCreated", text(request, "createdAt"));
            body.addProperty("dateGranted", text(request, "lastUpdated"));
            copy(request, body, "purpose", "patient");
            if (request.has("hiu")) {
                JsonObject requester = request.getAsJsonObject("hiu").deepCopy();
                requester.addProperty("type", "HIU");
                body.add("requester", requester);
            }
            copy(answer, body, "includedSources", "excludedSources");
            ex.json(200, body);
        });

        // ---- lookups the provider search and the request lists start from (other features of the app call them too) ----
        // States and districts are what was put in "states" ({stateName, stateCode}) and "districts" (with stateCode).
        server.route("POST", "/LoadStates", ex -> {
            JsonArray states = new JsonArray();
            for (JsonObject state : store.list("states")) {
                state.remove("id");
                states.add(state);
            }
            envelope(ex, 0, "", states.toString());
        });
        server.route("POST", "/LoadDistricts", ex -> {
            JsonArray districts = new JsonArray();
            for (JsonObject district : store.find("districts", "stateCode", nonNull(ex.header("StateCode")))) {
                JsonObject item = new JsonObject();
                item.addProperty("name", text(district, "districtName"));
                item.addProperty("code", text(district, "districtCode"));
                item.addProperty("districtName", text(district, "districtName"));
                item.addProperty("districtCode", text(district, "districtCode"));
                districts.add(item);
            }
            envelope(ex, 0, "", districts.toString());
        });

        // ---- providers and care-context linking ----
        server.route("POST", "/cm/providers", ex -> {
            String name = nonNull(ex.header("name")).toLowerCase(Locale.ROOT);
            JsonArray providers = new JsonArray();
            for (JsonObject provider : store.list("providers")) {
                if (text(provider.getAsJsonObject("identifier"), "name").toLowerCase(Locale.ROOT).contains(name)) {
                    provider.remove("id");
                    providers.add(provider);
                }
            }
            ex.json(200, providers);
        });
        server.route("GET", "/user/govt-programs", ex -> {
            JsonArray programs = new JsonArray();
            for (JsonObject program : store.list("govt_programs")) {
                program.remove("id");
                programs.add(program);
            }
            JsonObject body = new JsonObject();
            body.add("userGovtProgramDetails", programs);
            ex.json(200, body);
        });
        server.route("POST", "/v1/care-contexts/discover", ex -> {
            String patient = patientOf(store, ex);
            JsonObject request = ex.json();
            String hipId = request != null && request.has("hip") ? text(request.getAsJsonObject("hip"), "id") : "";
            JsonObject record = null;
            for (JsonObject candidate : store.find("hip_records", "hipId", hipId)) {
                if (text(candidate, "abhaAddress").equals(patient)) {
                    record = candidate;
                }
            }
            if (patient == null || record == null) {
                error(ex, "1008", "No records of this patient at the provider");
                return;
            }
            JsonObject txn = new JsonObject();
            txn.addProperty("hipId", hipId);
            txn.addProperty("abhaAddress", patient);
            txn.addProperty("recordId", text(record, "id"));
            String transactionId = store.put("link_txns", txn);
            JsonObject body = new JsonObject();
            body.addProperty("transactionId", transactionId);
            body.add("patient", patientRecord(record, null));
            ex.json(200, body);
        });
        server.route("POST", "/v1/links/link/init", ex -> {
            JsonObject request = ex.json();
            JsonObject txn = store.get("link_txns", text(request, "transactionId"));
            if (txn == null || !text(txn, "abhaAddress").equals(patientOf(store, ex))) {
                error(ex, "1009", "Unknown transaction");
                return;
            }
            JsonArray chosen = new JsonArray();
            if (request.has("patient") && request.getAsJsonObject("patient").has("careContexts")) {
                for (JsonElement careContext : request.getAsJsonObject("patient").getAsJsonArray("careContexts")) {
                    chosen.add(text(careContext.getAsJsonObject(), "referenceNumber"));
                }
            }
            if (chosen.size() == 0) {
                error(ex, "1010", "No care context selected");
                return;
            }
            String linkRef = UUID.randomUUID().toString();
            JsonObject changes = new JsonObject();
            changes.add("chosen", chosen);
            changes.addProperty("linkRefNumber", linkRef);
            store.update("link_txns", text(txn, "id"), changes);
            server.sendOtp(linkRef);
            JsonObject meta = new JsonObject();
            meta.addProperty("communicationMedium", "MOBILE");
            meta.addProperty("communicationHint", "OTP");
            meta.addProperty("communicationExpiry", new Date(System.currentTimeMillis() + 600000L).toString());
            JsonObject link = new JsonObject();
            link.addProperty("referenceNumber", linkRef);
            link.addProperty("authenticationType", "MEDIATE");
            link.add("meta", meta);
            JsonObject body = new JsonObject();
            body.addProperty("transactionId", text(txn, "id"));
            body.add("link", link);
            ex.json(200, body);
        });
        server.route("POST", "/v1/links/link/confirm", ex -> {
            JsonObject request = ex.json();
            String linkRef = text(request, "linkRefNumber");
            List<JsonObject> txns = store.find("link_txns", "linkRefNumber", linkRef);
            if (txns.isEmpty() || !server.checkOtp(linkRef, text(request, "token"))) {
                error(ex, "1011", "Invalid OTP");
                return;
            }
            JsonObject txn = txns.get(0);
            JsonObject record = store.get("hip_records", text(txn, "recordId"));
            JsonObject linked = patientRecord(record, txn.getAsJsonArray("chosen"));
            JsonObject link = new JsonObject();
            link.addProperty("abhaAddress", text(txn, "abhaAddress"));
            JsonObject hip = new JsonObject();
            hip.addProperty("id", text(record, "hipId"));
            hip.addProperty("name", text(record, "hipName"));
            link.add("hip", hip);
            link.addProperty("referenceNumber", text(linked, "referenceNumber"));
            link.addProperty("display", text(linked, "display"));
            link.add("careContexts", linked.get("careContexts"));
            store.put("patient_links", link);
            store.delete("link_txns", text(txn, "id"));
            JsonObject body = new JsonObject();
            body.add("patient", linked);
            ex.json(200, body);
        });
        server.route("POST", "/patients/links", ex -> {
            String patient = patientOf(store, ex);
            if (patient == null) {
                error(ex, "1001", "Invalid token");
                return;
            }
            JsonArray links = new JsonArray();
            for (JsonObject link : store.find("patient_links", "abhaAddress", patient)) {
                link.remove("id");
                link.remove("abhaAddress");
                links.add(link);
            }
            JsonObject patientLinks = new JsonObject();
            patientLinks.addProperty("id", patient);
            patientLinks.add("links", links);
            JsonObject body = new JsonObject();
            body.add("patient", patientLinks);
            ex.json(200, body);
        });
        server.route("POST", "/provider/linked/documents", ex -> {
            JsonObject request = ex.json();
            JsonArray references = request != null && request.has("careContextReferenceNumber") && request.get("careContextReferenceNumber").isJsonArray()
                    ? request.getAsJsonArray("careContextReferenceNumber") : new JsonArray();
            JsonArray documents = new JsonArray();
            for (JsonObject document : store.find("linked_documents", "HipId", text(request, "HipId"))) {
                if (references.contains(document.get("careContextReference"))) {
                    document.remove("id");
                    document.remove("HipId");
                    document.remove("careContextReference");
                    documents.add(document);
                }
            }
            JsonObject body = new JsonObject();
            body.add("documentIdList", documents);
            ex.json(200, body);
        });
        server.route("POST", "/provider/documents/fetch", ex -> {
            store.put("document_fetches", ex.json() != null ? ex.json() : new JsonObject());
            ex.json(200, new JsonObject());
        });
    }

    /** A call of the app's own API (ApiService): its path follows the base URL's path, whatever that is. */
    private static void appRoute(StandInServer server, String name, StandInServer.Handler handler) {
        server.route("POST", "/" + name, handler);
        server.route("POST", "/{base}/" + name, handler);
        server.route("POST", "/{base}/{api}/" + name, handler);
    }

    /** The documents linked under the granted care contexts become the documents of a consent the user raised. */
    private static void collectDocuments(Store store, JsonObject request, JsonArray consents) {
        for (JsonElement element : consents) {
            JsonObject consent = element.getAsJsonObject();
            String hipId = consent.has("hip") ? text(consent.getAsJsonObject("hip"), "id") : "";
            JsonArray careContexts = consent.has("careContexts") ? consent.getAsJsonArray("careContexts") : new JsonArray();
            for (JsonElement careContext : careContexts) {
                String reference = text(careContext.getAsJsonObject(), "careContextReference");
                for (JsonObject linked : store.find("linked_documents", "HipId", hipId)) {
                    if (!reference.equals(text(linked, "careContextReference"))) {
                        continue;
                    }
                    JsonObject document = new JsonObject();
                    document.addProperty("consentId", text(request, "id"));
                    document.addProperty("documentId", text(linked, "documentId"));
                    document.addProperty("userId", text(request, "patientAddress"));
                    document.addProperty("userName", text(request, "patientAddress"));
                    document.addProperty("doctorName", text(linked, "doctorName"));
                    document.addProperty("documentDate", text(linked, "documentDate"));
                    document.addProperty("documenType", text(linked, "documentType"));
                    document.addProperty("labName", text(linked, "labName"));
                    store.put("consent_documents", document);
                }
            }
        }
    }

    private static void revoke(Store store, StandInServer.Exchange ex) throws Exception {
        JsonObject pinToken = takePinToken(store, ex.header("TempToken"), "consent.revoke");
        JsonObject request = ex.json();
        if (pinToken == null || request == null || !request.has("consents")) {
            error(ex, "1012", "Consent PIN not verified");
            return;
        }
        for (JsonElement consentId : request.getAsJsonArray("consents")) {
            for (JsonObject artefact : store.list("consent_artefacts")) {
                if (artefact.getAsJsonObject("consentDetail").get("consentId").equals(consentId)
                        && text(artefact, "patientAddress").equals(text(pinToken, "abhaAddress"))) {
                    JsonObject changes = new JsonObject();
                    changes.addProperty("status", "REVOKED");
                    store.update("consent_artefacts", text(artefact, "id"), changes);
                }
            }
        }
        ex.json(200, new JsonObject());
    }

    private static void setPin(Store store, StandInServer.Exchange ex, JsonObject pinToken) throws Exception {
        String pin = text(ex.json(), "pin");
        if (pinToken == null) {
            envelope(ex, 1, "Consent PIN not verified", "");
            return;
        }
        if (!pin.matches("\\d{4}")) {
            envelope(ex, 2, "A 4 digit PIN is needed", "");
            return;
        }
        for (JsonObject old : store.find("consent_pins", "abhaAddress", text(pinToken, "abhaAddress"))) {
            store.delete("consent_pins", text(old, "id"));
        }
        JsonObject record = new JsonObject();
        record.addProperty("abhaAddress", text(pinToken, "abhaAddress"));
        record.addProperty("pin", pin);
        store.put("consent_pins", record);
        envelope(ex, 0, "", "");
    }

    /** A subscription or authorization request of the caller's patient (header request-id) gets a new status. */
    private static void answerRequest(Store store, StandInServer.Exchange ex, String collection, String status) throws Exception {
        JsonObject request = ownRequest(store, ex, collection, ex.header("request-id"));
        if (request == null) {
            error(ex, "1013", "Request not found");
            return;
        }
        if (ex.json() != null) {
            JsonObject changes = new JsonObject();
            changes.add("answer", ex.json());
            store.update(collection, text(request, "id"), changes);
        }
        setStatus(store, collection, request, status);
        ex.json(200, new JsonObject());
    }

    /** The request with that id when it belongs to the patient of the ABHA token, or of the HealthID header. */
    private static JsonObject ownRequest(Store store, StandInServer.Exchange ex, String collection, String id) {
        JsonObject request = store.get(collection, nonNull(id));
        if (request == null) {
            return null;
        }
        String patient = patientOf(store, ex);
        String owner = text(request, "patientAddress");
        return owner.equals(patient) || owner.equals(ex.header("HealthID")) ? request : null;
    }

    private static void setStatus(Store store, String collection, JsonObject request, String status) {
        JsonObject changes = new JsonObject();
        changes.addProperty("status", status);
        changes.addProperty("lastUpdated", now());
        store.update(collection, text(request, "id"), changes);
    }

    private static JsonObject page(Store store, String collection, String patient, String status, JsonObject request,
                                   String limitField, String offsetField) {
        int limit = request.has(limitField) ? request.get(limitField).getAsInt() : 0;
        int offset = request.has(offsetField) ? request.get(offsetField).getAsInt() : 0;
        JsonArray all = new JsonArray();
        for (JsonObject record : store.find(collection, "patientAddress", patient)) {
            String recordStatus = record.has("subscription") ? text(record.getAsJsonObject("subscription"), "status") : text(record, "status");
            if (status == null || status.isEmpty() || "ALL".equalsIgnoreCase(status) || status.equalsIgnoreCase(recordStatus)) {
                record.remove("patientAddress");
                all.add(record);
            }
        }
        JsonArray requests = new JsonArray();
        for (int i = offset; i < all.size() && (limit <= 0 || i < offset + limit); i++) {
            requests.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("requests", requests);
        page.addProperty("size", all.size());
        page.addProperty("limit", limit);
        page.addProperty("offset", offset);
        return page;
    }

    /** The patient as the provider knows them, with all care contexts or only the chosen reference numbers. */
    private static JsonObject patientRecord(JsonObject record, JsonArray chosen) {
        JsonObject patient = new JsonObject();
        patient.addProperty("referenceNumber", text(record, "referenceNumber"));
        patient.addProperty("display", text(record, "display"));
        JsonArray careContexts = new JsonArray();
        for (JsonElement careContext : record.getAsJsonArray("careContexts")) {
            if (chosen == null || chosen.contains(careContext.getAsJsonObject().get("referenceNumber"))) {
                careContexts.add(careContext.deepCopy());
            }
        }
        patient.add("careContexts", careContexts);
        JsonArray matchedBy = new JsonArray();
        matchedBy.add("MOBILE");
        patient.add("matchedBy", matchedBy);
        return patient;
    }

    /** The ABHA address of the ABHA token in X-AUTH-TOKEN, or null. */
    private static String patientOf(Store store, StandInServer.Exchange ex) {
        String token = nonNull(ex.header("X-AUTH-TOKEN")).replaceFirst("^Bearer ", "");
        List<JsonObject> tokens = store.find("abha_token", "token", token);
        return token.isEmpty() || tokens.isEmpty() ? null : text(tokens.get(0), "abhaAddress");
    }

    /** The consent-PIN record of the address when pin is its PIN, else null. */
    private static JsonObject pinOf(Store store, String abhaAddress, String pin) {
        List<JsonObject> pins = store.find("consent_pins", "abhaAddress", abhaAddress);
        return !pins.isEmpty() && text(pins.get(0), "pin").equals(nonNull(pin)) ? pins.get(0) : null;
    }

    private static String pinToken(Store store, String abhaAddress, String scope) {
        JsonObject record = new JsonObject();
        record.addProperty("token", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
        record.addProperty("abhaAddress", abhaAddress);
        record.addProperty("scope", scope == null || scope.isEmpty() ? "consentrequest.approve" : scope);
        store.put("consent_pin_tokens", record);
        return text(record, "token");
    }

    /** The temporary token record (used up by this call) when it exists and, if a scope is named, has that scope. */
    private static JsonObject takePinToken(Store store, String token, String scope) {
        List<JsonObject> found = store.find("consent_pin_tokens", "token", nonNull(token).replaceFirst("^Bearer ", ""));
        if (found.isEmpty() || (scope != null && !scope.equals(text(found.get(0), "scope")))) {
            return null;
        }
        store.delete("consent_pin_tokens", text(found.get(0), "id"));
        return found.get(0);
    }

    private static JsonArray single(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String field : fields) {
            if (from.has(field)) {
                to.add(field, from.get(field).deepCopy());
            }
        }
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static int number(JsonObject object, String field) {
        String value = text(object, field);
        return value.matches("\\d+") ? Integer.parseInt(value) : 0;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** The {code, message} answer the consent calls read. */
    private static void answer(StandInServer.Exchange ex, int code, String message) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        ex.json(200, body);
    }

    /** The {error: {code, message}} answer of the consent-manager calls. */
    private static void error(StandInServer.Exchange ex, String code, String message) throws Exception {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        ex.json(200, body);
    }

    private static void envelope(StandInServer.Exchange ex, int errorCode, String errorMessage, String responseData) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", errorCode);
        body.addProperty("errorMessage", errorMessage);
        body.addProperty("responseData", responseData);
        ex.json(200, body);
    }
}
