package unnamed;

import apps.driefcase.com.model.AllReelsData;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Receives what DashboardRepository loaded: the blog posts as the server's JSON array, and the
 * free reels sorted by sort order.
 */
public interface DashboardDataListener {

    void onBlogsLoaded(JSONArray blogs);

    void onReelsLoaded(ArrayList<AllReelsData> reels);
}
