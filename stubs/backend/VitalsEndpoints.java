// Stand-in for the app's own backend: the vitals part (heart-rate readings and reports, the link-with-ABHA setting, steps).
package backend;

import static backend.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Heart-rate readings are kept in "heartbeats" (UserID, Activity, ReadingDtm, HeartbeatValue), the activity names
 * in "heartbeatActivities" (ActivityShortCode, ActivityName), the link-with-ABHA setting in "heartRateSettings"
 * (id = user), saved hourly steps in "steps" (userid, start_time, end_time, step_count, duration). Reports are
 * worked out from what was kept. A saved step entry without userid belongs to the user of the API token.
 */
public class VitalsEndpoints implements Endpoints {

    private static final String API = "/API/HealthVaultAPI/";
    private static final DateTimeFormatter DTM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public void register(StandInServer server) {
        server.route("POST", API + "heartbeat/insert", ex -> {
            JsonObject reading = server.readJson(ex);
            if (reading == null || !reading.has("UserID") || !reading.has("HeartbeatValue")) {
                ex.json(200, result(true, "Invalid reading", null));
                return;
            }
            server.store().put("heartbeats", reading);
            ex.json(200, result(false, "Heart rate saved", null));
        });
        server.route("POST", API + "heartbeat/reading", ex -> {
            List<JsonObject> readings = server.store().find("heartbeats", "UserID", text(server.readJson(ex), "UserID"));
            JsonObject last = null;
            for (JsonObject reading : readings) {
                if (last == null || text(reading, "ReadingDtm").compareTo(text(last, "ReadingDtm")) >= 0) {
                    last = reading;
                }
            }
            ex.json(200, result(false, "", last == null ? null : last.toString()));
        });
        // The names come as a JSON string in "Message".
        server.route("POST", API + "heartbeat/activity", ex -> {
            JsonArray activities = new JsonArray();
            for (JsonObject activity : server.store().list("heartbeatActivities")) {
                activity.remove("id");
                activities.add(activity);
            }
            ex.json(200, result(false, activities.toString(), null));
        });
        server.route("POST", API + "heartbeat/report", ex -> {
            JsonObject request = server.readJson(ex);
            ex.json(200, result(false, "", heartRateReport(server, request).toString()));
        });
        server.route("POST", "/setting/user/heartRate", ex -> {
            JsonObject request = server.readJson(ex);
            String userId = text(request, "UserId");
            if (userId.isEmpty() || !request.has("IsHeartRateLinkWithAbha")) {
                ex.json(200, message("Invalid request"));
                return;
            }
            JsonObject setting = new JsonObject();
            setting.addProperty("id", userId);
            setting.addProperty("isHeartRateLinkWithAbha", request.get("IsHeartRateLinkWithAbha").getAsBoolean());
            server.store().put("heartRateSettings", setting);
            ex.json(200, message("Setting saved"));
        });
        server.route("POST", "/get/user/heartRateSetting", ex -> {
            JsonObject setting = server.store().get("heartRateSettings", text(server.readJson(ex), "id"));
            JsonObject body = new JsonObject();
            body.addProperty("isHeartRateLinkWithAbha", setting != null && setting.get("isHeartRateLinkWithAbha").getAsBoolean());
            ex.json(200, body);
        });
        server.route("POST", "/stepcounter/save", ex -> {
            JsonObject request = server.readJson(ex);
            if (request == null || !request.has("steps_data") || !request.get("steps_data").isJsonArray()) {
                ex.json(200, envelope(1, "No steps", ""));
                return;
            }
            String userId = text(request, "userid");
            if (userId.isEmpty()) {
                userId = tokenUser(server, ex.header("Authorization"));
            }
            for (com.google.gson.JsonElement element : request.getAsJsonArray("steps_data")) {
                JsonObject entry = element.getAsJsonObject().deepCopy();
                entry.addProperty("userid", userId);
                server.store().put("steps", entry);
            }
            ex.json(200, envelope(0, "Steps saved", ""));
        });
        server.route("POST", "/stepcounter/report", ex -> {
            JsonObject request = server.readJson(ex);
            ex.json(200, envelope(0, "", stepReport(server, request).toString()));
        });
    }

    /**
     * Per hour ("D": keys "HH" of the day startDate) or per day (otherwise: keys yyyy-MM-dd from startDate to
     * endDate); dates come as yyyy-MM-dd or "dd MMM yyyy".
     */
    private static JsonArray stepReport(StandInServer server, JsonObject request) {
        String userId = text(request, "userid");
        LocalDate from = date(text(request, "startDate"));
        LocalDate to = date(text(request, "endDate"));
        boolean hourly = "D".equals(text(request, "reportfor"));
        Map<String, Integer> totals = new TreeMap<>();
        for (JsonObject entry : server.store().find("steps", "userid", userId)) {
            LocalDateTime start = LocalDateTime.parse(text(entry, "start_time"), DTM);
            LocalDate day = start.toLocalDate();
            if (from == null || to == null || day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            String key = hourly ? String.format(Locale.ENGLISH, "%02d", start.getHour()) : day.toString();
            totals.merge(key, Integer.parseInt(text(entry, "step_count")), Integer::sum);
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Integer> total : totals.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("forvalue", total.getKey());
            row.addProperty("totalstep", String.valueOf(total.getValue()));
            rows.add(row);
        }
        return rows;
    }

    private static LocalDate date(String value) {
        try {
            return LocalDate.parse(value);
        } catch (Exception e) {
            try {
                return LocalDate.parse(value, DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * ReportFor H (the last hour, per minute "HH:mm"), D (today, per hour "HH"), W (the last seven days, per day),
     * M (this month, per day) or Y (the last twelve months, per "yyyy-MM"); Activity "All" takes every reading.
     */
    private static JsonObject heartRateReport(StandInServer server, JsonObject request) {
        String reportFor = text(request, "ReportFor");
        String activity = text(request, "Activity");
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime from;
        String name;
        DateTimeFormatter key;
        switch (reportFor) {
            case "H":
                from = now.minusHours(1);
                name = "Hour";
                key = DateTimeFormatter.ofPattern("HH:mm");
                break;
            case "D":
                from = now.toLocalDate().atStartOfDay();
                name = "Day";
                key = DateTimeFormatter.ofPattern("HH");
                break;
            case "W":
                from = now.toLocalDate().minusDays(6).atStartOfDay();
                name = "Week";
                key = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                break;
            case "Y":
                from = now.toLocalDate().withDayOfMonth(1).minusMonths(11).atStartOfDay();
                name = "Year";
                key = DateTimeFormatter.ofPattern("yyyy-MM");
                break;
            default:
                from = now.toLocalDate().withDayOfMonth(1).atStartOfDay();
                name = "Month";
                key = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        }
        Map<String, int[]> groups = new TreeMap<>();
        for (JsonObject reading : server.store().find("heartbeats", "UserID", text(request, "UserID"))) {
            if (!activity.isEmpty() && !"All".equalsIgnoreCase(activity) && !activity.equalsIgnoreCase(text(reading, "Activity"))) {
                continue;
            }
            // The app sends yyyy-MM-ddTHH:mm:ss.
            LocalDateTime at = LocalDateTime.parse(text(reading, "ReadingDtm").replace(' ', 'T'));
            if (at.isBefore(from) || at.isAfter(now)) {
                continue;
            }
            int value = reading.get("HeartbeatValue").getAsInt();
            int[] group = groups.computeIfAbsent(key.format(at), k -> new int[] {0, 0, Integer.MAX_VALUE, Integer.MIN_VALUE});
            group[0] += value;
            group[1]++;
            group[2] = Math.min(group[2], value);
            group[3] = Math.max(group[3], value);
        }
        JsonArray values = new JsonArray();
        for (Map.Entry<String, int[]> group : groups.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("ForValue", group.getKey());
            row.addProperty("AverageValue", String.valueOf(group.getValue()[0] / group.getValue()[1]));
            row.addProperty("MinValue", String.valueOf(group.getValue()[2]));
            row.addProperty("MaxValue", String.valueOf(group.getValue()[3]));
            values.add(row);
        }
        JsonObject report = new JsonObject();
        report.addProperty("ReportFor", name);
        report.addProperty("From", DTM.format(from));
        report.addProperty("To", DTM.format(now));
        report.add("heartbeatvalues", values);
        return report;
    }

    private static String tokenUser(StandInServer server, String authorization) {
        String token = authorization == null ? "" : authorization.replace("Bearer ", "").trim();
        JsonObject issued = server.store().get("apiTokens", token);
        return issued == null ? "" : text(issued, "UserId");
    }

    private static JsonObject result(boolean isError, String message, String result) {
        JsonObject body = new JsonObject();
        body.addProperty("IsError", isError);
        body.addProperty("Message", message);
        body.addProperty("Result", result);
        return body;
    }

    private static JsonObject message(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return body;
    }

    static JsonObject envelope(int errorCode, String errorMessage, String responseData) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", errorCode);
        body.addProperty("errorMessage", errorMessage);
        body.addProperty("responseData", responseData);
        return body;
    }
}
