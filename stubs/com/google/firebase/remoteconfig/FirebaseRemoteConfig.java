// Stand-in for Firebase Remote Config (not served): values live in memory; defaults come from the
// app's defaults XML and a fetch reads key/values as JSON from <driefcase.server>/remote-config.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Remote Config of one FirebaseApp. A value is read from the activated fetch first, then from the
 * defaults, then falls back to "", false or 0.
 *
 * The server is the system property "driefcase.server" (for example http://127.0.0.1:8080):
 * GET <server>/remote-config answers a JSON object of keys to values (or {"entries": {...}}).
 * Without the property a fetch brings nothing and the defaults stay in force. A fetch within the
 * minimum fetch interval of the last one from the same server reuses it and reads nothing new.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static final Map<FirebaseApp, FirebaseRemoteConfig> INSTANCES = new IdentityHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "remote-config");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private volatile Map<String, String> active = Collections.emptyMap();
    private Map<String, String> fetched;
    private String lastFetchServer;
    private long lastFetchMillis;
    private volatile long minimumFetchIntervalInSeconds = 12 * 60 * 60;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static FirebaseRemoteConfig getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseRemoteConfig getInstance(FirebaseApp app) {
        FirebaseRemoteConfig config = INSTANCES.get(app);
        if (config == null) {
            config = new FirebaseRemoteConfig(app.getApplicationContext());
            INSTANCES.put(app, config);
        }
        return config;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalInSeconds = settings.getMinimumFetchIntervalInSeconds();
        return Tasks.forResult(null);
    }

    /**
     * Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. A broken
     * file keeps the entries read before the fault.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("key".equals(tag)) {
                        key = "";
                    } else if ("value".equals(tag)) {
                        value = "";
                    }
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key += parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value += parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            parsed.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Defaults XML could not be read completely", e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(parsed);
        return Tasks.forResult(null);
    }

    /** Answers true when a fetched config was activated. */
    public Task<Boolean> fetchAndActivate() {
        return runAsync(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                fetchNow(false);
                return activateNow();
            }
        });
    }

    /** Makes the last fetched config the active one; answers false when nothing new was fetched. */
    public Task<Boolean> activate() {
        return runAsync(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activateNow();
            }
        });
    }

    /**
     * Real-time updates: the registration reads the server once; when its values differ from the
     * active ones they are kept as fetched and the listener hears onUpdate (then activate applies
     * them). A failed read is reported to onError. A removed registration hears nothing more.
     */
    public ConfigUpdateListenerRegistration addOnConfigUpdateListener(final ConfigUpdateListener listener) {
        final AtomicBoolean removed = new AtomicBoolean();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> values = fetchNow(true);
                    if (values != null && !values.equals(active) && !removed.get()) {
                        listener.onUpdate(new ConfigUpdate());
                    }
                } catch (FirebaseRemoteConfigException e) {
                    if (!removed.get()) {
                        listener.onError(e);
                    }
                }
            }
        });
        return new ConfigUpdateListenerRegistration() {
            @Override
            public void remove() {
                removed.set(true);
            }
        };
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        for (String value : new String[] {active.get(key), defaults.get(key)}) {
            if (value != null && TRUE.matcher(value).matches()) {
                return true;
            }
            if (value != null && FALSE.matcher(value).matches()) {
                return false;
            }
        }
        return false;
    }

    public long getLong(String key) {
        for (String value : new String[] {active.get(key), defaults.get(key)}) {
            if (value != null) {
                try {
                    return Long.parseLong(value);
                } catch (NumberFormatException ignored) {
                    // not a number: the next source is tried
                }
            }
        }
        return 0L;
    }

    private static <T> Task<T> runAsync(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private synchronized boolean activateNow() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /**
     * Reads the server's values into fetched and returns them, or returns null when there is no
     * server or the last fetch from it is recent enough (unless ignoreInterval).
     */
    private Map<String, String> fetchNow(boolean ignoreInterval) throws FirebaseRemoteConfigException {
        String server = System.getProperty("driefcase.server");
        if (server == null || server.isEmpty()) {
            return null;
        }
        synchronized (this) {
            if (!ignoreInterval && server.equals(lastFetchServer)
                    && System.currentTimeMillis() - lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
                return null;
            }
        }
        Map<String, String> values = download(server);
        synchronized (this) {
            fetched = values;
            lastFetchServer = server;
            lastFetchMillis = System.currentTimeMillis();
        }
        return values;
    }

    private static Map<String, String> download(String server) throws FirebaseRemoteConfigException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server + "/remote-config").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new FirebaseRemoteConfigException("Fetch failed: HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONObject entries = json.optJSONObject("entries");
            if (entries == null) {
                entries = json;
            }
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = entries.get(key);
                if (value != JSONObject.NULL) {
                    values.put(key, String.valueOf(value));
                }
            }
            return values;
        } catch (IOException | org.json.JSONException e) {
            throw new FirebaseRemoteConfigException("Fetch failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
