/*
 * Wraps Volley for JSON POSTs and Picasso for images behind one helper bound to a Context.
 * postJSON sends a body, waits up to 30 seconds with no retry, and reports back through
 * RequestComplete with a Status set to 200 or JSON_ERROR. saveImage downloads a bitmap and writes
 * it as PNG under the app's files directory. loadImage shows an image from the cache first and
 * falls back to the network. The static TARGETS set is shared by every instance.
 */
package com.valvavo.flextutor.ConnectionHTTPS;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.valvavo.flextutor.ApplicationController;
import com.valvavo.flextutor.ConnectionHTTPS.callback.RequestComplete;
import com.valvavo.flextutor.ConnectionHTTPS.util.ConnectionCode;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;
import com.valvavo.flextutor.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class NetworkConnection {
    private static final String TAG = NetworkConnection.class.getSimpleName();
    /**
     * Used by both image methods as Picasso's context; postJSON does not use it.
     */
    private Context mContext;
    // Picasso holds a Target only weakly: kept here until it is done, or it may be collected first.
    private static final Set<Target> TARGETS = new HashSet<>();

    public NetworkConnection(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The callback runs once per outcome: with the parsed body and code 200, or with null and
     * JSON_ERROR for any Volley error, timeouts included. If building or queuing the request
     * throws, the exception is only logged and the callback is never called.
     */
    public void postJSON(final String url, final JSONObject input, final Status status, final RequestComplete callback) {
        JsonObjectRequest request;
        try {
            request = new JsonObjectRequest(Request.Method.POST, url, input, response -> {
                try {
                    status.setCode(200);
                    callback.callback(url, response, status);
                } catch (Exception e) {
                    // An error thrown by the callback is only logged: the callback is not called a
                    // second time for the same response.
                    e.printStackTrace();
                }
            }, error -> {
                error.printStackTrace();
                status.setCode(ConnectionCode.JSON_ERROR);
                callback.callback(url, null, status);
            }
            );
            // A 30000 ms timeout and 0 retries mean the POST is sent once, and a slow server
            // yields JSON_ERROR after 30 seconds. The backoff multiplier has no effect with zero
            // retries.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Queued on the app-wide queue held by ApplicationController, so the method returns at
            // once.
            ApplicationController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            Log.e(TAG, "Error in postJSON: " + e);
            e.printStackTrace();
        }
    }

    /**
     * The file lands at the files directory plus /images/file_name and replaces any file of that
     * name. Nothing tells the caller whether or when it was written.
     */
    public void saveImage(Activity mActivity, String url, final String file_name) {
        Picasso.with(mContext)
                .load(url)
                .into(new Target() {
                    { TARGETS.add(this); }

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Removed on both success and failure, so the static set does not keep
                        // finished targets.
                        TARGETS.remove(this);
                        try {
                            String root = mActivity.getFilesDir().toString();
                            File myDir = new File(root, "/images");
                            if (!myDir.exists()) {
                                myDir.mkdirs();
                            }
                            File file = new File(myDir, file_name);
                            Log.e(TAG, "Location : " + file);
                            Log.e(TAG, "Image Name : " + file_name);
                            FileOutputStream out = new FileOutputStream(file);

                            // PNG is lossless, so the quality value of 90 has no effect on the
                            // bytes written.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        TARGETS.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

    }

    /**
     * Two passes: the first reads only Picasso's caches; on a miss, the second skips the disk
     * cache and loads from the network into the same view.
     */
    public void loadImage(final String url, ImageView mImageView){
        Picasso.with(mContext)
                .load(url)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(mImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // not in the cache, fetch from the network
                        Picasso
                                .with(mContext)
                                .load(url)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .into(mImageView, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                });
    }
}
