// Stand-in for the app's own backend: the content part (healthy bytes blogs, web pages, reels and their likes and
// watch status, the user's status of a screen, health quizzes).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

/**
 * Catalogue records come from what was put in the store: "blogs" (title, subtitle, link, featured_image,
 * sort_order, language "en"/"hi"), "pages" (path, html), "reels" (reels_id, ismonetory, video_url_360, ...),
 * "quizzes" (id = quiz id, title, questions, answers, complete); a quiz and the quiz list are sent as one JSON
 * string holding their JSON text, as the app reads the body of its untyped fetch as text. What the app posts is kept: "reelLikes"
 * (reelid, userid), "reelWatches" (reelsid, userid), "userStatuses".
 */
public class ContentEndpoints implements Endpoints {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/wp-json/app-blogs/v1/posts/", ex -> {
            String language = ex.query("language") == null ? "en" : ex.query("language");
            JsonArray posts = new JsonArray();
            for (JsonObject blog : server.store().find("blogs", "language", language)) {
                blog.remove("id");
                posts.add(blog);
            }
            ex.json(200, posts);
        });
        server.route("GET", "/pages/*", ex -> {
            List<JsonObject> pages = server.store().find("pages", "path", ex.path());
            if (pages.isEmpty()) {
                ex.text(404, "Not found");
                return;
            }
            ex.bytes(200, "text/html; charset=utf-8", StandInServer.text(pages.get(0), "html").getBytes("UTF-8"));
        });
        // Every reel, each with iswatched 1 when this user's watch status was saved.
        server.route("POST", "/reels/getall", ex -> {
            String userId = StandInServer.text(server.readJson(ex), "userid");
            JsonArray reels = new JsonArray();
            for (JsonObject reel : server.store().list("reels")) {
                reel.remove("id");
                boolean watched = !watches(server, userId, StandInServer.text(reel, "reels_id")).isEmpty();
                reel.addProperty("iswatched", watched ? 1 : 0);
                reels.add(reel);
            }
            ex.json(200, VitalsEndpoints.envelope(0, "", reels.toString()));
        });
        server.route("POST", "/reels/likes", ex -> {
            JsonObject request = server.readJson(ex);
            String reelId = StandInServer.text(request, "reelid");
            List<JsonObject> likes = server.store().find("reelLikes", "reelid", reelId);
            boolean liked = false;
            for (JsonObject like : likes) {
                liked |= StandInServer.text(like, "userid").equals(StandInServer.text(request, "userid"));
            }
            JsonObject row = new JsonObject();
            row.addProperty("reelsLikesCount", likes.size());
            row.addProperty("isReelsLiked", liked ? 1 : 0);
            JsonArray data = new JsonArray();
            data.add(row);
            ex.json(200, VitalsEndpoints.envelope(0, "", data.toString()));
        });
        // foraction "like" keeps one like of the user for the reel, "unlike" removes it.
        server.route("POST", "/reels/update/likes", ex -> {
            JsonObject request = server.readJson(ex);
            String reelId = StandInServer.text(request, "reelid");
            String userId = StandInServer.text(request, "userid");
            JsonObject mine = null;
            for (JsonObject like : server.store().find("reelLikes", "reelid", reelId)) {
                if (StandInServer.text(like, "userid").equals(userId)) {
                    mine = like;
                }
            }
            String action = StandInServer.text(request, "foraction");
            if ("like".equals(action) && mine == null) {
                JsonObject like = new JsonObject();
                like.addProperty("reelid", reelId);
                like.addProperty("userid", userId);
                server.store().put("reelLikes", like);
            } else if ("unlike".equals(action) && mine != null) {
                server.store().delete("reelLikes", StandInServer.text(mine, "id"));
            }
            ex.json(200, VitalsEndpoints.envelope(0, "", ""));
        });
        server.route("POST", "/reels/watched/save", ex -> {
            JsonObject request = server.readJson(ex);
            String reelId = StandInServer.text(request, "reelsid");
            String userId = StandInServer.text(request, "userid");
            if (reelId.isEmpty()) {
                ex.json(200, VitalsEndpoints.envelope(1, "No reel", ""));
                return;
            }
            if (watches(server, userId, reelId).isEmpty()) {
                server.store().put("reelWatches", request);
            }
            ex.json(200, VitalsEndpoints.envelope(0, "", ""));
        });
        server.route("POST", "/userstatus/save", ex -> {
            server.store().put("userStatuses", server.readJson(ex));
            ex.json(200, VitalsEndpoints.envelope(0, "", ""));
        });
        // Without an id: the list of quizzes (id, title, logo, questions = their number, description).
        server.route("*", "/API/HealthVaultAPI/quiz.php", ex -> {
            if (ex.query("id") == null) {
                JsonArray list = new JsonArray();
                for (JsonObject stored : server.store().list("quizzes")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", StandInServer.text(stored, "id"));
                    row.addProperty("title", StandInServer.text(stored, "title"));
                    row.addProperty("logo", StandInServer.text(stored, "logo"));
                    row.addProperty("questions", stored.has("questions") ? String.valueOf(stored.getAsJsonArray("questions").size()) : "0");
                    row.addProperty("description", StandInServer.text(stored, "description"));
                    list.add(row);
                }
                ex.json(200, new JsonPrimitive(list.toString()));
                return;
            }
            JsonObject quiz = server.store().get("quizzes", ex.query("id") == null ? "" : ex.query("id"));
            if (quiz == null) {
                ex.text(404, "Not found");
                return;
            }
            quiz.remove("id");
            ex.json(200, new JsonPrimitive(quiz.toString()));
        });
    }

    private static List<JsonObject> watches(StandInServer server, String userId, String reelId) {
        List<JsonObject> found = server.store().find("reelWatches", "reelsid", reelId);
        found.removeIf(watch -> !StandInServer.text(watch, "userid").equals(userId));
        return found;
    }
}
