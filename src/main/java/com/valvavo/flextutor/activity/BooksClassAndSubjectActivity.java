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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick a class and subject, lists that subject's books, and downloads a tapped book
 * encrypted into <storage>/FLExTutor/<books_folder>/ as "_" + its name (the home screen shows the
 * name without the first character).
 */
public class BooksClassAndSubjectActivity extends AppCompatActivity {

    private static final String TAG = BooksClassAndSubjectActivity.class.getSimpleName();
    private Activity mActivity;
    private CircularProgressBar progressBar;
    private RecyclerView mRecyclerView, booksRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_books_class_and_subject);
        setupToolbar();
        init();
        getClassAndSubject();
    }

    private void init() {
        mActivity = this;
        progressBar = new CircularProgressBar(mActivity);
        progressBar.setCancelable(false);

        mRecyclerView = findViewById(R.id.rv_class);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        booksRecyclerView = findViewById(R.id.rv_library);
        booksRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Books");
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
                        arrayList.add(jsonArray.getJSONObject(i).put("isOpen", "false"));
                    }
                    // Picking a subject stores the choice and lists its books.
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
                progressBar.stop();
                e.printStackTrace();
            }
        });
    }

    private void getBooks() {
        progressBar.start();
        String url = "https://learning.example/portal/index.php/Listing/getAllBooks";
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
                    JSONArray jsonArray = response.getJSONArray("booklist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayList.add(jsonArray.getJSONObject(i));
                    }
                    if (arrayList.isEmpty()) {
                        Utility.showToast(mActivity, "No books for this subject");
                    }
                    booksRecyclerView.setAdapter(new BooksLibraryAdapter(mActivity, arrayList, this::downloadBook));
                }
            } catch (Exception e) {
                progressBar.stop();
                e.printStackTrace();
            }
        });
    }

    /** Downloads the book on a background thread and writes it encrypted with the app's key. */
    private void downloadBook(JSONObject item) {
        progressBar.start();
        String folder = Environment.getExternalStorageDirectory() + "/FLExTutor/" + getString(R.string.books_folder);
        String key = getString(R.string.encryption_key);
        new Thread(() -> {
            String message;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(item.getString("book_url")).openConnection();
                Encryptor.encrypt(connection.getInputStream(), folder, "_" + item.getString("book_name"), key);
                message = "Book downloaded";
            } catch (Exception e) {
                Log.e(TAG, "Error in downloadBook: " + e);
                message = "Download failed, please try again!";
            }
            String text = message;
            runOnUiThread(() -> {
                progressBar.stop();
                Utility.showToast(mActivity, text);
            });
        }).start();
    }

    /** Stops the spinner and, unless "success" is "true", shows the answer as the other screens do. */
    private boolean isSuccess(JSONObject response) throws Exception {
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
                System.exit(0);
            });
        } else {
            MyDialog.iPhone("Something went wrong!", mActivity);
        }
        return false;
    }
}
