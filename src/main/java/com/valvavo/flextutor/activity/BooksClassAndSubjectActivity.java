/*
 * Runs two chained POST requests and then a download. On create it asks the portal for the classes
 * using the stored activation code, school, role and device id, and fills the first list. Picking
 * a subject stores its class and subject ids and names in shared preferences, and getBooks() then
 * requests that subject's items and fills the second list. Tapping an item calls download(), which
 * reads its URL on a background thread and passes the stream to save(). Subclasses change the kind
 * listed through the protected fields and by overriding libraryAdapter, download and save.
 */
package com.valvavo.flextutor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.valvavo.flextutor.ConnectionHTTPS.NetworkConnection;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.BooksLibraryAdapter;
import com.valvavo.flextutor.adapter.ClassListAdapter;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Encryptor;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick a class and subject, lists that subject's books, and downloads a tapped book
 * encrypted into <storage>/FLExTutor/<books_folder>/ as "_" + its name (the home screen shows the
 * name without the first character). VideoClassAndSubjectActivity lists and saves videos the same way.
 */
public class BooksClassAndSubjectActivity extends AppCompatActivity {

    private static final String TAG = BooksClassAndSubjectActivity.class.getSimpleName();
    /**
     * Set in init() to this activity and used as the Context for every dialog, toast, preference
     * read and adapter.
     */
    protected Activity mActivity;
    private CircularProgressBar progressBar;
    private RecyclerView mRecyclerView, libraryRecyclerView;
    // What this screen lists: its title, the request, the answer's list and the download's folder.
    protected String library = "Books", listPath = "Listing/getAllBooks", listKey = "booklist";
    /**
     * A string resource id, resolved with getString only when a download starts, that names the
     * subfolder under FLExTutor.
     */
    protected int folderName = R.string.books_folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_books_class_and_subject);
        setupToolbar();
        init();
        // Runs after init() because the response callback writes into mRecyclerView and stops
        // progressBar, and both are created there.
        getClassAndSubject();
    }

    private void init() {
        mActivity = this;
        progressBar = new CircularProgressBar(mActivity);
        progressBar.setCancelable(false);

        mRecyclerView = findViewById(R.id.rv_class);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        libraryRecyclerView = findViewById(R.id.rv_library);
        libraryRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(library);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getClassAndSubject() {
        progressBar.start();
        String url = "https://learning.example/portal/index.php/Listing/getAllSubject";
        Log.e(TAG, "Url : " + url);
        JSONObject object = new JSONObject();
        try {
            // A failing put is only printed, and the request is still sent with the fields added
            // before it.
            object.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
            object.put("school_id", Utility.getSharedPreferences(mActivity, Constant.SCHOOL_ID));
            object.put("role", Utility.getSharedPreferences(mActivity, Constant.ROLE));
            object.put("device_id", Utility.getDeviceID(mActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Input: " + object);

        new NetworkConnection(mActivity).postJSON(url, object, new Status(), (url1, response, status) -> {
            Log.e(TAG, "Response : " + response);
            try {
                if (isSuccess(response)) {
                    ArrayList<JSONObject> arrayList = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray("classlist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // put returns the same object, so each class gets isOpen set to the string
                        // "false" in place and is added in one step.
                        arrayList.add(jsonArray.getJSONObject(i).put("isOpen", "false"));
                    }
                    // Picking a subject stores the choice and lists its books (or videos).
                    mRecyclerView.setAdapter(new ClassListAdapter(mActivity, arrayList, jsonObject -> {
                        try {
                            Utility.setSharedPreference(mActivity, Constant.CLASS_ID, jsonObject.getString("class_id"));
                            Utility.setSharedPreference(mActivity, Constant.CLASS_NAME, jsonObject.getString("class_name"));
                            Utility.setSharedPreference(mActivity, Constant.SUBJECT_ID, jsonObject.getString("subject_id"));
                            Utility.setSharedPreference(mActivity, Constant.SUBJECT_NAME, jsonObject.getString("subject_name"));
                            getBooks();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }));
                }
            } catch (Exception e) {
                // Reached on a parse error such as a missing "classlist" key, and the class list
                // then stays as it was.
                progressBar.stop();
                e.printStackTrace();
            }
        });
    }

    /**
     * Requests the items of the class and subject the picker stored. listPath and listKey choose
     * the request path and the array read back, for example "Listing/getAllBooks" and "booklist".
     */
    private void getBooks() {
        progressBar.start();
        String url = "https://learning.example/portal/index.php/" + listPath;
        Log.e(TAG, "Url : " + url);
        JSONObject object = new JSONObject();
        try {
            object.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
            object.put("school_id", Utility.getSharedPreferences(mActivity, Constant.SCHOOL_ID));
            object.put("class_id", Utility.getSharedPreferences(mActivity, Constant.CLASS_ID));
            object.put("subject_id", Utility.getSharedPreferences(mActivity, Constant.SUBJECT_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Input: " + object);

        new NetworkConnection(mActivity).postJSON(url, object, new Status(), (url1, response, status) -> {
            Log.e(TAG, "Response : " + response);
            try {
                if (isSuccess(response)) {
                    ArrayList<JSONObject> arrayList = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray(listKey);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayList.add(jsonArray.getJSONObject(i));
                    }
                    // An empty array still sets an empty adapter, so the items of the previous
                    // subject are cleared; the toast reads "No books for this subject".
                    if (arrayList.isEmpty()) {
                        Utility.showToast(mActivity, "No " + library.toLowerCase() + " for this subject");
                    }
                    libraryRecyclerView.setAdapter(libraryAdapter(arrayList));
                }
            } catch (Exception e) {
                progressBar.stop();
                e.printStackTrace();
            }
        });
    }

    /**
     * Subclasses override this to show another kind of item; here a tapped book is downloaded
     * using its book_url and book_name fields.
     */
    protected RecyclerView.Adapter libraryAdapter(ArrayList<JSONObject> arrayList) {
        return new BooksLibraryAdapter(mActivity, arrayList, item -> download(item, "book"));
    }

    /** Downloads the tapped item ("book" or "video" fields) on a background thread and saves it. */
    protected void download(JSONObject item, String kind) {
        progressBar.start();
        // Built before the thread starts, from the primary external storage root and not from the
        // SD card root held by ApplicationController.
        String folder = Environment.getExternalStorageDirectory() + "/FLExTutor/" + getString(folderName);
        // Network and file work run off the main thread. Only the result text comes back through
        // runOnUiThread, and only that callback touches the spinner and the toast.
        new Thread(() -> {
            String message;
            try {
                // The field names come from kind: "book" reads book_url and book_name.
                String url = item.getString(kind + "_url");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                save(connection.getInputStream(), folder, item.getString(kind + "_name"), url);
                // Drops the last letter of the title to make it singular: "Books" gives "Book
                // downloaded".
                message = library.substring(0, library.length() - 1) + " downloaded";
            } catch (Exception e) {
                // Any exception ends here and produces the retry message, whether it comes from a
                // missing field, a bad URL, I/O or the save.
                Log.e(TAG, "Error in download: " + e);
                message = "Download failed, please try again!";
            }
            // Copied into a final local because message is assigned in two branches, and a lambda
            // can capture only effectively final variables.
            String text = message;
            runOnUiThread(() -> {
                progressBar.stop();
                Utility.showToast(mActivity, text);
            });
        }).start();
    }

    /** Writes a book encrypted with the app's key. */
    protected void save(InputStream in, String folder, String name, String url) throws Exception {
        // The stored name is prefixed with an underscore: a name of "Maths.pdf" is written as
        // "_Maths.pdf" inside folder. The key is the encryption_key string resource.
        Encryptor.encrypt(in, folder, "_" + name, getString(R.string.encryption_key));
    }

    /** Stops the spinner and, unless "success" is "true", shows the answer as the other screens do. */
    private boolean isSuccess(JSONObject response) throws Exception {
        // Stopped before any branch, so every outcome leaves the spinner down, including a
        // JSONException from a missing "success" key.
        progressBar.stop();
        if (response == null) {
            MyDialog.iPhone("No response from server \nPlease try again!", mActivity);
        } else if (response.getString("success").equalsIgnoreCase("true")) {
            return true;
        } else if (response.getString("success").equalsIgnoreCase("false")) {
            MyDialog.iPhone(response.getString("message"), mActivity);
        } else if (response.getString("success").equalsIgnoreCase("warring")) {
            Dialog dialog = MyDialog.iPhone(response.getString("message"), mActivity);
            dialog.setCancelable(false);
            dialog.findViewById(R.id.yes).setOnClickListener((View view) -> {
                dialog.dismiss();
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(a);
                finish();
                // System.exit stops the whole app process, not only this screen.
                System.exit(0);
            });
        } else {
            MyDialog.iPhone("Something went wrong!", mActivity);
        }
        // Every non-success path returns false, so callers fill their lists only when the status
        // is "true".
        return false;
    }
}
