// Stand-in for the app's own backend: the vaccine part (vaccination schedule of a member, vaccines given, reminders).
package backend;

import static backend.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * The schedule is a reference table filled once: "vaccine_age_groups" (id = AgeGroupID, AgeGroup, Days after
 * birth) and "vaccines" (id = VaccineId, Vaccine, AgeGroupID; a vaccine a user added also has MemberId). Vaccines
 * given are "member_vaccines" (id = member:vaccine, GivenOn MM/dd/yyyy, Remarks). Reminders set for a member are
 * "vaccine_notifications" (MemberId, Comment, OneTimeDate). A member's birth date is the FAMILY part's
 * family_members record (id = member id) or, for the account holder, the LOGIN part's users record.
 * The schedule is also written as a PDF to the documents' S3 bucket ("s3", key member id/DocumentName).
 */
public class VaccineEndpoints implements Endpoints {

    private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    @Override
    public void register(StandInServer server) {
        seed(server.store());
        portal(server, "get_all_vaccine_common", ex -> commonVaccines(server, ex));
        portal(server, "get_all_vaccine_by_member", ex -> memberSchedule(server, ex));
        portal(server, "add_vaccine_by_user", ex -> addVaccine(server, ex));
        portal(server, "get_notification_by_member", ex -> memberNotifications(server, ex));
        portal(server, "add_notification", ex -> addNotification(server, ex));
        portal(server, "delete_notification_by_member", ex -> deleteNotifications(server, ex));
    }

    private static void seed(Store store) {
        Object[][] groups = {
                {"1", "At birth", 0, new String[]{"BCG", "OPV 0", "Hepatitis B 1"}},
                {"2", "6 weeks", 42, new String[]{"DTwP 1", "IPV 1", "Hepatitis B 2", "Hib 1", "Rotavirus 1", "PCV 1"}},
                {"3", "10 weeks", 70, new String[]{"DTwP 2", "IPV 2", "Hib 2", "Rotavirus 2", "PCV 2"}},
                {"4", "14 weeks", 98, new String[]{"DTwP 3", "IPV 3", "Hib 3", "Rotavirus 3", "PCV 3"}},
                {"5", "9 months", 274, new String[]{"MMR 1"}},
                {"6", "12 months", 365, new String[]{"Hepatitis A 1"}},
        };
        for (Object[] group : groups) {
            JsonObject ageGroup = new JsonObject();
            ageGroup.addProperty("id", (String) group[0]);
            ageGroup.addProperty("AgeGroup", (String) group[1]);
            ageGroup.addProperty("Days", (Integer) group[2]);
            store.put("vaccine_age_groups", ageGroup);
            for (String name : (String[]) group[3]) {
                JsonObject vaccine = new JsonObject();
                vaccine.addProperty("Vaccine", name);
                vaccine.addProperty("AgeGroupID", (String) group[0]);
                store.put("vaccines", vaccine);
            }
        }
    }

    private static void portal(StandInServer server, String name, StandInServer.Handler handler) {
        server.route("POST", "/" + name, handler);
        server.route("POST", "/{base}/" + name, handler);
        server.route("POST", "/{base}/{api}/" + name, handler);
    }

    /** The vaccines every member is offered (not those a user added for one member). */
    private void commonVaccines(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject vaccine : server.store().list("vaccines")) {
            if (!vaccine.has("MemberId")) {
                list.add(vaccineItem(vaccine));
            }
        }
        JsonObject result = new JsonObject();
        result.add("VaccineList", list);
        ex.json(200, result(false, "", result));
    }

    /** The member's vaccines grouped by age group in schedule order, due dates counted from the birth date. */
    private void memberSchedule(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String memberId = text(server.readJson(ex), "UserId");
        LocalDate birth = birthDate(server.store(), memberId);
        if (birth == null) {
            ex.json(200, result(true, "Member not found", null));
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject group : server.store().list("vaccine_age_groups")) {
            String due = birth.plusDays(group.get("Days").getAsInt()).format(US_DATE);
            for (JsonObject vaccine : server.store().find("vaccines", "AgeGroupID", text(group, "id"))) {
                if (vaccine.has("MemberId") && !text(vaccine, "MemberId").equals(memberId)) {
                    continue;
                }
                JsonObject item = vaccineItem(vaccine);
                JsonObject given = server.store().get("member_vaccines", memberId + ":" + text(vaccine, "id"));
                item.addProperty("DueOn", due);
                item.addProperty("AgeGroup", text(group, "AgeGroup"));
                item.addProperty("AgeGroupID", text(group, "id"));
                item.addProperty("GivenOn", text(given, "GivenOn"));
                item.addProperty("Remarks", text(given, "Remarks"));
                list.add(item);
            }
        }
        // The schedule as a PDF in the documents' bucket, under the member's folder, named in DocumentName.
        String documentName = "VaccineSchedule_" + memberId + ".pdf";
        JsonObject pdf = new JsonObject();
        pdf.addProperty("id", memberId + "/" + documentName);
        pdf.addProperty("data", Base64.getEncoder().encodeToString(schedulePdf(list)));
        pdf.addProperty("contentType", "application/pdf");
        server.store().put("s3", pdf);
        JsonObject result = new JsonObject();
        result.add("VaccinesMemberList", list);
        result.addProperty("DocumentName", documentName);
        ex.json(200, result(false, "", result));
    }

    /** One A4 page listing each vaccine with its age group, due date and the date given. */
    private static byte[] schedulePdf(JsonArray vaccines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL (Vaccination schedule) Tj");
        for (JsonElement element : vaccines) {
            JsonObject vaccine = element.getAsJsonObject();
            String line = text(vaccine, "AgeGroup") + "   " + text(vaccine, "Vaccine") + "   due " + text(vaccine, "DueOn")
                    + (text(vaccine, "GivenOn").isEmpty() ? "" : "   given " + text(vaccine, "GivenOn"));
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Mode "insert" with no VaccineId adds a vaccine of the member's own to the age group; either mode then marks it
     * given on GivenOn (sent as MM-dd-yyyy) with the batch in Remarks.
     */
    private void addVaccine(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        String memberId = text(request, "UserId");
        // An insert sends the all-zero id and names the vaccine instead.
        String vaccineId = text(request, "VaccineId").replaceAll("^[0-]+$", "");
        String mode = text(request, "Mode");
        if (memberId.isEmpty() || text(request, "GivenOn").isEmpty() || (!mode.equals("insert") && !mode.equals("update"))) {
            ex.json(200, result(true, "Invalid vaccine details", null));
            return;
        }
        if (vaccineId.isEmpty()) {
            if (!mode.equals("insert") || text(request, "VaccineName").isEmpty()
                    || server.store().get("vaccine_age_groups", text(request, "AgeGroupId")) == null) {
                ex.json(200, result(true, "Invalid vaccine details", null));
                return;
            }
            JsonObject vaccine = new JsonObject();
            vaccine.addProperty("Vaccine", text(request, "VaccineName"));
            vaccine.addProperty("AgeGroupID", text(request, "AgeGroupId"));
            vaccine.addProperty("MemberId", memberId);
            vaccineId = server.store().put("vaccines", vaccine);
        } else if (server.store().get("vaccines", vaccineId) == null) {
            ex.json(200, result(true, "Vaccine not found", null));
            return;
        }
        JsonObject given = new JsonObject();
        given.addProperty("id", memberId + ":" + vaccineId);
        given.addProperty("GivenOn", text(request, "GivenOn").replace('-', '/'));
        given.addProperty("Remarks", text(request, "Remarks"));
        server.store().put("member_vaccines", given);
        JsonObject saved = vaccineItem(server.store().get("vaccines", vaccineId));
        saved.addProperty("Mode", mode);
        saved.addProperty("AgeGroupID", text(request, "AgeGroupId"));
        saved.addProperty("GivenOn", text(given, "GivenOn"));
        saved.addProperty("Remarks", text(given, "Remarks"));
        JsonArray list = new JsonArray();
        list.add(saved);
        JsonObject result = new JsonObject();
        result.add("VaccineList", list);
        ex.json(200, result(false, "Vaccine saved", result));
    }

    private void memberNotifications(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String memberId = text(server.readJson(ex), "MemberId");
        JsonArray list = new JsonArray();
        for (JsonObject notification : server.store().find("vaccine_notifications", "MemberId", memberId)) {
            JsonObject item = new JsonObject();
            item.addProperty("MemberId", memberId);
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("notificationList", list);
        ex.json(200, result(false, "", result));
    }

    private void addNotification(StandInServer server, StandInServer.Exchange ex) throws Exception {
        JsonObject request = server.readJson(ex);
        if (text(request, "MemberId").isEmpty()) {
            ex.json(200, result(true, "Invalid reminder", null));
            return;
        }
        request.remove("id");
        server.store().put("vaccine_notifications", request);
        ex.json(200, result(false, "Reminder saved", null));
    }

    private void deleteNotifications(StandInServer server, StandInServer.Exchange ex) throws Exception {
        String memberId = text(server.readJson(ex), "MemberId");
        List<JsonObject> notifications = server.store().find("vaccine_notifications", "MemberId", memberId);
        for (JsonObject notification : notifications) {
            server.store().delete("vaccine_notifications", text(notification, "id"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("IsSuccsess", !notifications.isEmpty());
        ex.json(200, result(notifications.isEmpty(), notifications.isEmpty() ? "No reminders set" : "Reminders deleted", result));
    }

    private static LocalDate birthDate(Store store, String memberId) {
        JsonObject member = memberId.isEmpty() ? null : store.get("family_members", memberId);
        if (member == null && !memberId.isEmpty()) {
            List<JsonObject> users = store.find("users", "UserId", memberId);
            member = users.isEmpty() ? null : users.get(0);
        }
        try {
            return member == null ? null : LocalDate.parse(text(member, "BirthDate"));
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject vaccineItem(JsonObject vaccine) {
        JsonObject item = new JsonObject();
        item.addProperty("VaccineId", text(vaccine, "id"));
        item.addProperty("Vaccine", text(vaccine, "Vaccine"));
        return item;
    }

    private static JsonObject result(boolean isError, String message, JsonObject result) {
        JsonObject body = new JsonObject();
        body.addProperty("IsError", isError);
        body.addProperty("Message", message);
        body.add("Result", result);
        return body;
    }
}
