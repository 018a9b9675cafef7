package com.valvavo.flextutor;

import android.app.Application;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

/**
 * The application: one Volley request queue for every screen, and the root of a removable SD card
 * ("" when there is none). With the system property "flextutor.server" set (for example
 * "http://127.0.0.1:8765"), every request goes to that scheme and host with its path kept.
 */
public class ApplicationController extends Application {
    /**
     * Stays "" when no removable card is found; onCreate sets it before any screen can read it.
     */
    public static String EXTERNAL_FILE_LOCATION = "";
    private static ApplicationController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // A removable card's app folder is <card root>/Android/data/<package>/files.
        for (File dir : getExternalFilesDirs(null)) {
            // Entries are null for storage that isn't mounted. If several removable volumes exist,
            // the last one wins.
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                // For example, "/storage/1A2B-3C4D/Android/data/<package>/files" gives
                // "/storage/1A2B-3C4D".
                EXTERNAL_FILE_LOCATION = path.substring(0, path.indexOf("/Android/"));
            }
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized ApplicationController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built on the first request, so the property is read only once; setting it
        // later has no effect.
        if (mRequestQueue == null) {
            String server = System.getProperty("flextutor.server");
            if (server == null) {
                mRequestQueue = Volley.newRequestQueue(this);
            } else {
                mRequestQueue = Volley.newRequestQueue(this, new HurlStack(url -> {
                    int path = url.indexOf('/', url.indexOf("://") + 3);
                    return server + (path < 0 ? "" : url.substring(path));
                }));
            }
        }
        mRequestQueue.add(request);
    }
}
