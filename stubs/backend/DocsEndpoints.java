// Stand-in for the app's own backend (its document endpoints) and for the AWS services the AWS SDK calls for it:
// S3 object storage (PUT/GET object) and Cognito Identity (credentials for the app's identity).
package backend;

import static backend.StandInServer.text;
import static backend.StandInServer.ok;
import static backend.StandInServer.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Documents: upload (the files go to the S3 stand-in, the upload_document call registers them), list, search,
 * update (bookmark, tag, delete, mark as error), edit details, share by link, shared-with-me users, download
 * links and the AWS token the app needs for S3. Records live in the store's "documents" collection, objects in
 * "s3", share links in "shares".
 */
public class DocsEndpoints implements Endpoints {

    /** The bucket the AWS token names; the app uploads to and downloads from it. */
    public static final String BUCKET = "driefcase-docs";

    private static final String DOCS = "documents";

    /**
     * The service's master list of document types (the types the app may link as health records, as its
     * DocumentListFragment names them, and other papers a patient keeps); ids are their places, from 1.
     */
    private static final String[] DOCUMENT_TYPES = {"PRESCRIPTIONS", "OP CONSULTATION", "DISCHARGE SUMMARY",
            "PATHOLOGY - BLOOD / URINE / STOOL INVESTIGATIONS", "RADIOLOGY - X-RAY / MRI / CT SCAN / ULTRASOUND",
            "CARDIAC - ECG / STRESS TEST", "ENDOSCOPY", "OTHER DIAGNOSTICS", "INVESTIGATION CHART", "HEALTH CHECK-UP",
            "IMMUNIZATION RECORD", "OPTHALMIC / DENTAL PRESCRIPTIONS", "WELLNESS RECORD", "HEALTH DOCUMENT RECORD",
            "MEDICAL BILLS", "INSURANCE", "OTHERS"};

    @Override
    public void register(StandInServer server) {
        for (int i = 0; i < DOCUMENT_TYPES.length; i++) {
            JsonObject type = new JsonObject();
            type.addProperty("DocumentTypeId", String.valueOf(i + 1));
            type.addProperty("DocumentType", DOCUMENT_TYPES[i]);
            server.store().put("document_types", type);
        }
        portal(server, "api_get_openid_token_for_aws", ex -> awsToken(server, ex));
        portal(server, "upload_document", ex -> upload(server, ex));
        portal(server, "get_member_document_details", ex -> list(server, ex));
        portal(server, "update_document_details", ex -> update(server, ex));
        portal(server, "download_document", ex -> download(server, ex));
        portal(server, "get_documentname_by_id", ex -> documentName(server, ex));
        portal(server, "api_edit_document_data", ex -> edit(server, ex));
        portal(server, "search_document_by_member", ex -> search(server, ex));
        portal(server, "get_shared_document_user_list", ex -> sharedUsers(server, ex));
        portal(server, "share_document_link", ex -> share(server, ex));
        portal(server, "share_document_link_with_doctor", ex -> share(server, ex));
        portal(server, "api_check_for_document_share", ex -> checkShare(server, ex));
        portal(server, "get_type_of_document", ex -> documentTypes(server, ex));
        portal(server, "document_level_unshare", ex -> unshare(server, ex));
        portal(server, "get_document_tag_by_id", ex -> documentTags(server, ex));
        // A member's documents screen checks its session by logging in again with the account's email.
        server.route("POST", "/portalapp/login", ex -> sessionLogin(server, ex));

        // Cognito Identity: the SDK posts to "/" and names the action in X-Amz-Target. The AWS SDK finds
        // its service endpoints through RegionUtils; the AWS token call points them at this server.
        server.route("POST", "/", ex -> cognito(server, ex));
        // S3, path style: /bucket/key.
        server.route("PUT", "/" + BUCKET + "/*", ex -> putObject(server, ex));
        server.route("GET", "/" + BUCKET + "/*", ex -> getObject(server, ex));
        server.route("HEAD", "/" + BUCKET + "/*", ex -> headObject(server, ex));
    }

    /**
     * The AWS SDK's endpoint setting: a regions file naming this server for ap-south-1's services. The SDK
     * reaches a region's endpoints over HTTPS only, so they name the TLS front below.
     */
    private static void pointAwsRegionsAt(String baseUrl) {
        try {
            StringBuilder xml = new StringBuilder("<XmlFile><Regions><Region><Name>ap-south-1</Name>");
            for (String service : new String[]{"cognito-identity", "s3", "sts"}) {
                xml.append("<Endpoint><ServiceName>").append(service).append("</ServiceName><Http>true</Http><Https>true</Https><Hostname>")
                        .append("127.0.0.1:").append(tlsPort()).append("</Hostname></Endpoint>");
            }
            xml.append("</Region></Regions></XmlFile>");
            java.io.File file = java.io.File.createTempFile("aws-regions", ".xml");
            file.deleteOnExit();
            java.nio.file.Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
            System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", file.getAbsolutePath());
            com.amazonaws.regions.RegionUtils.init();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static com.sun.net.httpserver.HttpsServer tlsFront;

    /**
     * Port of an HTTPS listener on loopback (one per process, a certificate made with the JDK's keytool,
     * trusted by the process's HttpsURLConnection) that passes each request on to the stand-in running now.
     */
    private static synchronized int tlsPort() throws Exception {
        if (tlsFront == null) {
            java.io.File store = java.io.File.createTempFile("standin-tls", ".p12");
            store.delete();
            store.deleteOnExit();
            char[] password = "standin".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store.getAbsolutePath(), "-storepass", "standin", "-keypass", "standin")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            keytool.waitFor();
            java.security.KeyStore keyStore = java.security.KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = new java.io.FileInputStream(store)) {
                keyStore.load(in, password);
            }
            javax.net.ssl.KeyManagerFactory keys = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            keys.init(keyStore, password);
            javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance("PKIX");
            trust.init(keyStore);
            javax.net.ssl.SSLContext serverContext = javax.net.ssl.SSLContext.getInstance("TLS");
            serverContext.init(keys.getKeyManagers(), null, null);
            javax.net.ssl.SSLContext clientContext = javax.net.ssl.SSLContext.getInstance("TLS");
            clientContext.init(null, trust.getTrustManagers(), null);
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

            com.sun.net.httpserver.HttpsServer front = com.sun.net.httpserver.HttpsServer.create(
                    new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            front.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(serverContext));
            front.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-tls");
                t.setDaemon(true);
                return t;
            }));
            front.createContext("/", DocsEndpoints::passOn);
            front.start();
            tlsFront = front;
        }
        return tlsFront.getAddress().getPort();
    }

    /** Sends one request on to the stand-in server (the "driefcase.server" setting) and its answer back. */
    private static void passOn(com.sun.net.httpserver.HttpExchange he) throws java.io.IOException {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                    System.getProperty(StandInServer.PROPERTY) + he.getRequestURI()).openConnection();
            connection.setRequestMethod(he.getRequestMethod());
            for (java.util.Map.Entry<String, List<String>> header : he.getRequestHeaders().entrySet()) {
                if (!header.getKey().equalsIgnoreCase("Host") && !header.getKey().equalsIgnoreCase("Content-Length")) {
                    connection.setRequestProperty(header.getKey(), String.join(",", header.getValue()));
                }
            }
            byte[] body = he.getRequestBody().readAllBytes();
            if (body.length > 0) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body);
            }
            int status = connection.getResponseCode();
            java.io.InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] answer = in == null ? new byte[0] : in.readAllBytes();
            String type = connection.getContentType();
            he.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            he.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            he.getResponseBody().write(answer);
        } finally {
            he.close();
        }
    }

    /** A portal API path, at the host root or under one base segment (e.g. /portalapp/...). */
    private static void portal(StandInServer server, String name, StandInServer.Handler handler) {
        server.route("POST", "/" + name, handler);
        server.route("POST", "/{base}/" + name, handler);
        server.route("POST", "/{base}/{api}/" + name, handler);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
    }

    /** Whether the document is the user's own or one of the user's family members' (FamilyEndpoints' "family_members"). */
    private static boolean owns(StandInServer server, JsonObject document, String userId) {
        JsonObject member = server.store().get("family_members", text(document, "MemberId"));
        return text(document, "UserId").equals(userId) || text(document, "MemberId").equals(userId)
                || member != null && text(member, "UserId").equals(userId);
    }

    /** Ids of the request's DocumentList entries. */
    private static List<String> documentIds(JsonObject request) {
        List<String> ids = new ArrayList<>();
        if (request != null && request.has("DocumentList") && request.get("DocumentList").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("DocumentList")) {
                ids.add(text(e.getAsJsonObject(), "DocumentId"));
            }
        }
        return ids;
    }

    private void awsToken(StandInServer server, StandInServer.Exchange ex) throws Exception {
        pointAwsRegionsAt(server.baseUrl());
        JsonObject request = server.readJson(ex);
        String userId = text(request, "UserId");
        JsonObject identity = server.store().get("aws_identities", userId);
        if (identity == null) {
            identity = new JsonObject();
            identity.addProperty("id", userId);
            identity.addProperty("CognitoIdentityId", "ap-south-1:" + UUID.randomUUID());
        }
        identity.addProperty("CognitoToken", UUID.randomUUID().toString());
        server.store().put("aws_identities", identity);
        JsonObject result = new JsonObject();
        result.addProperty("CognitoToken", text(identity, "CognitoToken"));
        result.addProperty("CognitoIdentityId", text(identity, "CognitoIdentityId"));
        result.addProperty("AwsBucket", BUCKET);
        result.addProperty("AwsS3Endpoint", server.baseUrl());
        result.addProperty("AwsCognitoRegion", "ap-south-1");
        ex.json(200, ok(result, "Success"));
    }

    /** GetCredentialsForIdentity for an identity the AWS token call handed out, with its current token. */
    private void cognito(StandInServer server, StandInServer.Exchange ex) throws Exception {
        // Every action under the AWSCognitoIdentityService prefix gets a GetCredentialsForIdentity
        // answer here. The real Cognito Identity service dispatches on the X-Amz-Target action,
        // such as GetId or GetOpenIdToken, and answers each one differently.
        String target = ex.header("X-Amz-Target");
        if (target == null || !target.startsWith("AWSCognitoIdentityService.")) {
            ex.json(404, fail("no route for POST /"));
            return;
        }
        JsonObject request = ex.json();
        String identityId = text(request, "IdentityId");
        List<JsonObject> known = server.store().find("aws_identities", "CognitoIdentityId", identityId);
        // The first Logins value is taken whatever provider name it sits under, and it only has to
        // equal the token stored by the AWS token call. Real Cognito validates the login token
        // with the identity provider named as the key.
        String token = request != null && request.has("Logins") && request.getAsJsonObject("Logins").size() > 0
                ? request.getAsJsonObject("Logins").entrySet().iterator().next().getValue().getAsString() : "";
        if (known.isEmpty() || !text(known.get(0), "CognitoToken").equals(token)) {
            JsonObject error = new JsonObject();
            error.addProperty("__type", "NotAuthorizedException");
            error.addProperty("message", "Invalid login token.");
            ex.json(400, error);
            return;
        }
        JsonObject credentials = new JsonObject();
        // These credentials are random strings, and none of the S3 handlers below checks them.
        // Real Cognito returns temporary credentials that S3 then verifies through the request
        // signature.
        credentials.addProperty("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.ENGLISH));
        credentials.addProperty("SecretKey", UUID.randomUUID().toString());
        credentials.addProperty("SessionToken", UUID.randomUUID().toString());
        credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
        JsonObject body = new JsonObject();
        body.addProperty("IdentityId", identityId);
        body.add("Credentials", credentials);
        ex.json(200, body);
    }

    private static String objectKey(StandInServer.Exchange ex) {
        return ex.path().substring(("/" + BUCKET + "/").length());
    }

    /**
     * Unlike S3, this PutObject handler ignores the Authorization header and the signature. Real
     * S3 rejects a request whose SigV4 signature does not match the credentials.
     */
    private void putObject(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject object = new JsonObject();
        object.addProperty("id", objectKey(ex));
        String payload = ex.header("x-amz-content-sha256");
        // For a STREAMING- payload, S3 checks each chunk's signature against the seed signature.
        // Here the signatures are dropped and only the data is kept.
        byte[] body = payload != null && payload.startsWith("STREAMING-") ? decodeChunks(ex.bytes()) : ex.bytes();
        object.addProperty("data", Base64.getEncoder().encodeToString(body));
        String contentType = ex.header("Content-Type");
        object.addProperty("contentType", contentType == null ? "application/octet-stream" : contentType);
        server.store().put("s3", object);
        // The answer has an empty body and this handler sets no ETag header. Real S3 PutObject
        // returns the object's ETag.
        ex.bytes(200, "application/xml", new byte[0]);
    }

    /**
     * The object of an aws-chunked body, as S3 keeps it: chunks "<hex size>;chunk-signature=...\r\n<data>\r\n",
     * the last one of size 0 (trailing headers after it are not part of the object).
     */
    private static byte[] decodeChunks(byte[] body) {
        java.io.ByteArrayOutputStream object = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            // Only the hex size before the first ';' is read, and the chunk-signature part is
            // discarded unchecked. For example, "400;chunk-signature=..." gives 1024 bytes of
            // data.
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            if (size == 0) {
                break;
            }
            object.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return object.toByteArray();
    }

    private void getObject(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject object = server.store().get("s3", objectKey(ex));
        if (object == null) {
            // S3's NoSuchKey error body also carries Message and RequestId elements. This answer
            // names only Code and Key, and the key is not XML-escaped.
            ex.bytes(404, "application/xml", ("<Error><Code>NoSuchKey</Code><Key>" + objectKey(ex) + "</Key></Error>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.bytes(200, text(object, "contentType"), Base64.getDecoder().decode(text(object, "data")));
    }

    private void headObject(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject object = server.store().get("s3", objectKey(ex));
        // S3 HeadObject answers the object's Content-Length, ETag and Last-Modified headers. This
        // handler sends only a status and a Content-Type, and a missing key gets no error body.
        ex.bytes(object == null ? 404 : 200, object == null ? "application/xml" : text(object, "contentType"), new byte[0]);
    }

    /** The files of one upload become one document; its pages are the uploaded object keys, in order. */
    private void upload(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        JsonArray files = request == null || !request.has("DocumentList") ? new JsonArray() : request.getAsJsonArray("DocumentList");
        String userId = text(request, "UserId");
        if (userId.isEmpty() || files.size() == 0) {
            ex.json(200, fail("Please select atleast one document to upload"));
            return;
        }
        JsonArray pages = new JsonArray();
        for (JsonElement file : files) {
            // The app puts each file under "<UserId>/<DocumentName>".
            String key = userId + "/" + text(file.getAsJsonObject(), "DocumentName");
            if (server.store().get("s3", key) == null) {
                ex.json(200, fail("Document " + key + " was not uploaded"));
                return;
            }
            pages.add(key);
        }
        JsonObject document = new JsonObject();
        document.addProperty("UserId", userId);
        document.addProperty("MemberId", userId);
        document.addProperty("PatientName", "");
        document.addProperty("DocumentType", "");
        document.addProperty("DocumentTypeId", "");
        document.addProperty("DocumentName", text(files.get(0).getAsJsonObject(), "DocumentName"));
        document.addProperty("DocumentDate", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
        document.addProperty("DoctorName", "");
        document.addProperty("LabName", "");
        document.addProperty("Tags", text(request, "Tags"));
        document.addProperty("IsEasyAccess", request.has("IsEasyAccess") && request.get("IsEasyAccess").getAsBoolean());
        document.addProperty("IsDeleted", false);
        document.addProperty("IsDocumentLinkedWithCareContext", false);
        document.addProperty("CTStatus", 1);
        document.addProperty("ErrorText", "");
        document.addProperty("ShowCreatedDtmEpoch", (int) (System.currentTimeMillis() / 1000));
        document.addProperty("UpdatedAt", now());
        document.add("DocumentPath", pages);
        String id = server.store().put(DOCS, document);
        server.store().update(DOCS, id, idFields(id));
        JsonObject result = new JsonObject();
        result.addProperty("DocumentId", id);
        JsonArray idList = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("DocumentID", id);
        idList.add(entry);
        result.add("DocumentIdList", idList);
        ex.json(200, ok(result, "Document uploaded successfully"));
    }

    private static JsonObject idFields(String id) {
        JsonObject fields = new JsonObject();
        fields.addProperty("DocumentId", id);
        return fields;
    }

    /** A stored yyyy-MM-dd date as the app's lists read it (dd-MMM-yyyy); "NA" and other text as kept. */
    private static String displayDate(String date) {
        try {
            return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (java.text.ParseException e) {
            return date;
        }
    }

    /** A document as the list answers it. */
    private static JsonObject listEntry(JsonObject document) {
        JsonObject entry = new JsonObject();
        for (String field : new String[]{"DocumentId", "PatientName", "Tags", "DocumentDate", "MemberId", "DocumentType",
                "DoctorName", "LabName", "SharedById"}) {
            entry.addProperty(field, text(document, field));
        }
        for (String field : new String[]{"IsDeleted", "IsDocumentLinkedWithCareContext", "IsEasyAccess"}) {
            entry.addProperty(field, document.has(field) && document.get(field).getAsBoolean());
        }
        entry.addProperty("DocumentDate", displayDate(text(document, "DocumentDate")));
        entry.addProperty("CTStatus", document.get("CTStatus").getAsInt());
        entry.addProperty("ShowCreatedDtmEpoch", document.get("ShowCreatedDtmEpoch").getAsInt());
        return entry;
    }

    /**
     * The member's documents for the list screen. Status "1": all of them (any CTStatus), or those changed after
     * LastUpdatedDate when one is sent, deleted ones then listed with IsDeleted so the app drops its copy.
     * Status "3": those the member shares with other users (the app marks them "shared by me"). With SharedById:
     * that user's documents shared with UserId.
     */
    private void list(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String userId = text(request, "UserId");
        String status = text(request, "CTDocumentStatus");
        String since = text(request, "LastUpdatedDate");
        String sharedBy = text(request, "SharedById");
        JsonArray rows = new JsonArray();
        for (JsonObject document : server.store().list(DOCS)) {
            if (!sharedBy.isEmpty()) {
                // Shared with me: the sharer's documents the user may still read.
                if (text(document, "MemberId").equals(sharedBy) && !document.get("IsDeleted").getAsBoolean()
                        && sharedWith(server, document, userId)) {
                    JsonObject entry = listEntry(document);
                    entry.addProperty("SharedById", sharedBy);
                    rows.add(entry);
                }
                continue;
            }
            if (!text(document, "MemberId").equals(userId)) {
                continue;
            }
            boolean deleted = document.get("IsDeleted").getAsBoolean();
            boolean listed = "3".equals(status) ? !deleted && sharedByOwner(server, document)
                    : since.isEmpty() ? !deleted : text(document, "UpdatedAt").compareTo(since) > 0;
            if (listed) {
                rows.add(listEntry(document));
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("LastUpdatedDate", now());
        result.addProperty("TotalRecords", rows.size());
        result.add("MemberDocumentDetailsList", rows);
        // A member's documents screen reads the rows under this name.
        result.add("MemberDocumentDetailsLists", rows);
        ex.json(200, ok(result, "Success"));
    }

    private static boolean sharedByOwner(StandInServer server, JsonObject document) {
        for (JsonObject share : server.store().find("shares", "DocumentId", text(document, "DocumentId"))) {
            if (!share.get("Revoked").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static boolean sharedWith(StandInServer server, JsonObject document, String userId) {
        for (JsonObject share : server.store().find("shares", "DocumentId", text(document, "DocumentId"))) {
            if (text(share, "SharedWithUserId").equals(userId) && !share.get("Revoked").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** OperationId: 1 bookmark, 2 set tags, 3 delete (the owner) or unshare (a receiver), 4 mark as error, 5 remove bookmark. */
    private void update(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String operation = text(request, "OperationId");
        if (operation.isEmpty()) {
            // The shared-with-me screen removes documents with no OperationId: a remove (3).
            operation = "3";
        }
        String userId = text(request, "UserId");
        List<String> ids = documentIds(request);
        if (ids.isEmpty()) {
            ex.json(200, fail("Please select atleast one document"));
            return;
        }
        for (String id : ids) {
            JsonObject document = server.store().get(DOCS, id);
            if (document == null) {
                ex.json(200, fail("Document not found"));
                return;
            }
            if (!owns(server, document, userId) && !("3".equals(operation) && sharedWith(server, document, userId))) {
                ex.json(200, fail("You do not have access to this document"));
                return;
            }
        }
        for (String id : ids) {
            JsonObject document = server.store().get(DOCS, id);
            JsonObject changes = new JsonObject();
            switch (operation) {
                case "1":
                    changes.addProperty("IsEasyAccess", true);
                    break;
                case "5":
                    changes.addProperty("IsEasyAccess", false);
                    break;
                case "2":
                    changes.addProperty("Tags", text(request, "Tags"));
                    break;
                case "3":
                    if (owns(server, document, userId)) {
                        changes.addProperty("IsDeleted", true);
                    } else {
                        for (JsonObject share : server.store().find("shares", "DocumentId", id)) {
                            if (text(share, "SharedWithUserId").equals(userId)) {
                                JsonObject revoke = new JsonObject();
                                revoke.addProperty("Revoked", true);
                                server.store().update("shares", text(share, "id"), revoke);
                            }
                        }
                    }
                    break;
                case "4":
                    changes.addProperty("CTStatus", 2);
                    changes.addProperty("ErrorText", text(request, "ErrorText"));
                    break;
                default:
                    ex.json(200, fail("Invalid operation"));
                    return;
            }
            changes.addProperty("UpdatedAt", now());
            server.store().update(DOCS, id, changes);
        }
        ex.json(200, ok(null, "Document details updated successfully"));
    }

    /** Page keys of each asked document the user may read. */
    private void download(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String userId = text(request, "UserId");
        JsonArray links = new JsonArray();
        for (String id : documentIds(request)) {
            JsonObject document = server.store().get(DOCS, id);
            if (document == null || document.get("IsDeleted").getAsBoolean()
                    || !(text(document, "MemberId").equals(userId) || text(document, "UserId").equals(userId) || sharedWith(server, document, userId))) {
                ex.json(200, fail("Document not found"));
                return;
            }
            JsonObject link = new JsonObject();
            link.addProperty("DocumentId", id);
            link.add("DocumentPath", document.get("DocumentPath").deepCopy());
            link.addProperty("BucketName", BUCKET);
            links.add(link);
        }
        JsonObject result = new JsonObject();
        result.add("documentDownloadLinkList", links);
        ex.json(200, ok(result, "Success"));
    }

    private void documentName(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject document = server.store().get(DOCS, text(server.readJson(ex), "DocumentId"));
        if (document == null) {
            ex.json(200, fail("Document not found"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("DocumentName", text(document, "DocumentName"));
        ex.json(200, ok(result, "Success"));
    }

    private void edit(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        JsonObject document = server.store().get(DOCS, text(request, "DocumentId"));
        if (document == null || !text(document, "MemberId").equals(text(request, "UserId"))) {
            ex.json(200, fail("Document not found"));
            return;
        }
        JsonObject changes = new JsonObject();
        for (String field : new String[]{"DoctorName", "DocumentDate", "DocumentTypeId", "LabName"}) {
            if (request.has(field) && !request.get(field).isJsonNull()) {
                changes.addProperty(field, text(request, field));
            }
        }
        if (changes.has("DocumentTypeId")) {
            List<JsonObject> types = server.store().find("document_types", "DocumentTypeId", text(changes, "DocumentTypeId"));
            changes.addProperty("DocumentType", types.isEmpty() ? text(changes, "DocumentTypeId") : text(types.get(0), "DocumentType"));
        }
        changes.addProperty("UpdatedAt", now());
        server.store().update(DOCS, text(request, "DocumentId"), changes);
        ex.json(200, ok(null, "Document details updated successfully"));
    }

    /** Advanced search: member, type, tag, text in doctor/patient/lab name, a yyyy-MM-dd date range. */
    private void search(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String userId = text(request, "UserId");
        String memberId = text(request, "MemberId");
        String typeId = text(request, "DocumentTypeId");
        String tag = text(request, "SearchTag").toLowerCase(Locale.ENGLISH);
        String name = text(request, "DoctorPatientLabName").toLowerCase(Locale.ENGLISH);
        String from = text(request, "FromDate");
        String to = text(request, "ToDate");
        boolean easyAccess = request.has("IsEasyAccess") && request.get("IsEasyAccess").getAsBoolean();
        JsonArray rows = new JsonArray();
        for (JsonObject document : server.store().list(DOCS)) {
            String date = text(document, "DocumentDate");
            date = date.length() >= 10 ? date.substring(0, 10) : date;
            if (document.get("IsDeleted").getAsBoolean()
                    || !(text(document, "MemberId").equals(memberId.isEmpty() ? userId : memberId))
                    || (!typeId.isEmpty() && !typeId.equals(text(document, "DocumentTypeId")) && !typeId.equals(text(document, "DocumentType")))
                    || (!tag.isEmpty() && !text(document, "Tags").toLowerCase(Locale.ENGLISH).contains(tag))
                    || (!name.isEmpty() && !(text(document, "DoctorName") + " " + text(document, "PatientName") + " "
                    + text(document, "LabName")).toLowerCase(Locale.ENGLISH).contains(name))
                    || (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)
                    || (easyAccess && !document.get("IsEasyAccess").getAsBoolean())) {
                continue;
            }
            rows.add(listEntry(document));
        }
        JsonObject result = new JsonObject();
        result.addProperty("TotalRecords", rows.size());
        result.add("MemberDocumentDetailsLists", rows);
        ex.json(200, ok(result, "Success"));
    }

    /** Shares the user's documents with the user registered under ShareToEmail. */
    private void share(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String userId = text(request, "UserId");
        String email = text(request, "ShareToEmail");
        List<JsonObject> users = server.store().find("users", "Email", email);
        if (email.isEmpty() || users.isEmpty()) {
            ex.json(200, fail("No DRiefcase user found with this email ID"));
            return;
        }
        String receiver = text(users.get(0), "UserId");
        if (receiver.equals(userId)) {
            ex.json(200, fail("You cannot share documents with yourself"));
            return;
        }
        List<String> ids = documentIds(request);
        for (String id : ids) {
            JsonObject document = server.store().get(DOCS, id);
            if (document == null || !text(document, "MemberId").equals(userId)) {
                ex.json(200, fail("Document not found"));
                return;
            }
        }
        for (String id : ids) {
            JsonObject share = new JsonObject();
            share.addProperty("DocumentId", id);
            share.addProperty("SharedById", userId);
            share.addProperty("SharedWithUserId", receiver);
            share.addProperty("AllowAccessUpTo", text(request, "AllowAccessUpTo"));
            share.addProperty("Revoked", false);
            server.store().put("shares", share);
            JsonObject touched = new JsonObject();
            touched.addProperty("UpdatedAt", now());
            server.store().update(DOCS, id, touched);
        }
        ex.json(200, ok(null, "Documents shared successfully"));
    }

    /** Users who shared documents with UserId. */
    private void sharedUsers(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String userId = text(server.readJson(ex), "UserId");
        JsonArray members = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject share : server.store().find("shares", "SharedWithUserId", userId)) {
            String sharer = text(share, "SharedById");
            if (share.get("Revoked").getAsBoolean() || seen.contains(sharer)) {
                continue;
            }
            seen.add(sharer);
            List<JsonObject> users = server.store().find("users", "UserId", sharer);
            JsonObject user = users.isEmpty() ? null : users.get(0);
            JsonObject member = new JsonObject();
            member.addProperty("UserId", sharer);
            member.addProperty("FirstName", text(user, "FirstName"));
            member.addProperty("LastName", text(user, "LastName"));
            member.addProperty("Name", (text(user, "FirstName") + " " + text(user, "LastName")).trim());
            members.add(member);
        }
        JsonObject result = new JsonObject();
        result.add("lstGetDocumentSharedMemberList", members);
        ex.json(200, ok(result, "Success"));
    }

    /** Whether any of the documents is shared with other users (the app then asks before marking it as error). */
    private void checkShare(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        boolean shared = false;
        for (String id : documentIds(request)) {
            for (JsonObject share : server.store().find("shares", "DocumentId", id)) {
                if (!share.get("Revoked").getAsBoolean()) {
                    shared = true;
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("IsShared", shared);
        result.addProperty("PopupMsg", shared ? "This document is shared with other users. Do you want to continue?" : "");
        ex.json(200, ok(result, "Success"));
    }

    /** The master list of document types, kept in "document_types" (DocumentTypeId, DocumentType). */
    private void documentTypes(StandInServer server, StandInServer.Exchange ex) throws Exception {
        server.readJson(ex);
        JsonArray types = new JsonArray();
        for (JsonObject type : server.store().list("document_types")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("DocumentTypeId", text(type, "DocumentTypeId"));
            entry.addProperty("DocumentType", text(type, "DocumentType"));
            types.add(entry);
        }
        JsonObject result = new JsonObject();
        result.add("TypeOfDocumnetList", types);
        ex.json(200, ok(result, "Success"));
    }

    /** Ends every share of the listed documents of UserId (or of a member of UserId). */
    private void unshare(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String userId = text(request, "UserId");
        List<String> ids = documentIds(request);
        if (ids.isEmpty()) {
            ex.json(200, fail("Please select atleast one document"));
            return;
        }
        for (String id : ids) {
            JsonObject document = server.store().get(DOCS, id);
            if (document == null || !owns(server, document, userId)) {
                ex.json(200, fail("Document not found"));
                return;
            }
        }
        for (String id : ids) {
            for (JsonObject share : server.store().find("shares", "DocumentId", id)) {
                JsonObject revoke = new JsonObject();
                revoke.addProperty("Revoked", true);
                server.store().update("shares", text(share, "id"), revoke);
            }
            JsonObject touched = new JsonObject();
            touched.addProperty("UpdatedAt", now());
            server.store().update(DOCS, id, touched);
        }
        ex.json(200, ok(null, "Documents unshared successfully"));
    }

    /** The session check: the account registered under Email, verified. */
    private void sessionLogin(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String email = text(request, "Email");
        List<JsonObject> users = email.isEmpty() ? new ArrayList<>() : server.store().find("users", "Email", email);
        if (users.isEmpty()) {
            ex.json(200, fail("Your session has expired. Please login again."));
            return;
        }
        JsonObject user = users.get(0);
        JsonObject result = new JsonObject();
        for (String field : new String[]{"UserId", "FirstName", "LastName", "MobileNumber", "PHRID"}) {
            result.addProperty(field, text(user, field));
        }
        result.addProperty("DFCEmail", email);
        result.addProperty("IsVerify", true);
        result.addProperty("IsPasswordNotSet", false);
        ex.json(200, ok(result, "Success"));
    }

    /** One document's tags, as one comma-separated string (the tag dialog starts from them). */
    private void documentTags(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        JsonObject document = server.store().get(DOCS, text(request, "DocumentId"));
        if (document == null || !owns(server, document, text(request, "UserId"))) {
            ex.json(200, fail("Document not found"));
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("Tag", text(document, "Tags"));
        ex.json(200, ok(result, "Success"));
    }
}
