/*
 * Shows the classes and subjects the server returns for this user and device, and lets the user
 * pick one before going on to StudentExamLibraryActivity. onCreate sets up the toolbar and views
 * through init, and every onResume fetches the list again. The list adapter's callback saves the
 * chosen class and subject ids and names in shared preferences. The Continue button reads those
 * four keys back and asks the user to confirm. init must run before onResume, because the request
 * code uses mActivity and the progress bar that init creates.
 */
package com.valvavo.flextutor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.valvavo.flextutor.ConnectionHTTPS.NetworkConnection;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.ClassListAdapter;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassAndSubjectActivity extends AppCompatActivity {

    private static final String TAG = ClassAndSubjectActivity.class.getSimpleName();
    private Activity mActivity;
    private CircularProgressBar progressBar;
    private ArrayList<JSONObject> arrayList;
    private AlertDialog.Builder builder;

    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_class_and_subject);
        setupToolbar();
        init();

        findViewById(R.id.btn_continue).setOnClickListener((View view) -> {
            // Each test uses OR: a non-empty id or a non-empty name is enough, first for the class
            // and then for the subject. The values live in shared preferences, so a selection
            // saved on an earlier visit also passes this check.
            if (!Utility.getSharedPreferences(mActivity, Constant.CLASS_ID).equalsIgnoreCase("") ||
                    !Utility.getSharedPreferences(mActivity, Constant.CLASS_NAME).equalsIgnoreCase("")) {

                if (!Utility.getSharedPreferences(mActivity, Constant.SUBJECT_ID).equalsIgnoreCase("") ||
                        !Utility.getSharedPreferences(mActivity, Constant.SUBJECT_NAME).equalsIgnoreCase("")) {

                    builder.setMessage("" +
                            "You have selected class " + Utility.getSharedPreferences(mActivity, Constant.CLASS_NAME) +
                            " and subject " + Utility.getSharedPreferences(mActivity, Constant.SUBJECT_NAME) + " confirm to view all test in this class")
                            .setCancelable(true)
                            .setPositiveButton("Yes", (DialogInterface dialog, int id) -> {
                                // The dialog is closed before the next screen starts. This
                                // activity is not finished, so Back returns here, and onResume
                                // then reloads the list.
                                dialog.cancel();
                                startActivity(new Intent(mActivity, StudentExamLibraryActivity.class));
                            })
                            .setNegativeButton("No", (DialogInterface dialog, int id) -> {
                                dialog.cancel();
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    Utility.showToast(mActivity, "Select subject and class");
                }
            } else {
                Utility.showToast(mActivity, "Select subject and class");
            }
        });
    }

    private void init() {
        // This must be set first, because every later helper call and callback in this class
        // passes mActivity as the context.
        mActivity = this;
        progressBar = new CircularProgressBar(mActivity);
        // The spinner cannot be dismissed by the user. Each branch of the response callback,
        // including the null and exception paths, calls stop() itself.
        progressBar.setCancelable(false);

        mRecyclerView = findViewById(R.id.rv_class);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // One builder is kept for the activity. Each Continue click sets the message and both
        // buttons again before create(), so the values from an earlier click are replaced.
        builder = new AlertDialog.Builder(mActivity);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Class and Subject");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen. It builds a new adapter each
        // time, so the list and any open state start fresh.
        getClassAndSubject();
    }

    private void getClassAndSubject() {
        progressBar.start();
        String url = "https://learning.example/portal/index.php/Listing/getAllSubject";
        Log.e(TAG, "Url : " + url);
        JSONObject object = new JSONObject();
        try {
            // The body is made of three saved preference values plus the device id. If a put
            // fails, the error is only printed, and the request still goes out with the fields
            // already added.
            object.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
            object.put("school_id", Utility.getSharedPreferences(mActivity, Constant.SCHOOL_ID));
            object.put("role", Utility.getSharedPreferences(mActivity, Constant.ROLE));
            object.put("device_id", Utility.getDeviceID(mActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Input: " + object);

        new NetworkConnection(mActivity).postJSON(url, object, new Status(), (url1, response, status) -> {
            Log.e(TAG, "Response : " + String.valueOf(response));
            // A null response means no usable reply came back, so the spinner is stopped and the
            // user is asked to retry.
            if (response == null) {
                progressBar.stop();
                MyDialog.iPhone("No response from server \n" +
                        "Please try again!", mActivity);
                return;
            }
            try {
                // "success" is read as a string and compared without case to "true", "false" and
                // "warring". Any other value gets the generic message. If the key is missing,
                // getString throws and the catch below only stops the spinner.
                if (response.getString("success").equalsIgnoreCase("true")) {
                    arrayList = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray("classlist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // JSONObject.put returns the same object, so each class entry goes into
                        // the list already carrying an "isOpen" key set to the string "false".
                        arrayList.add(jsonArray.getJSONObject(i).put("isOpen", "false"));
                    }
                    mRecyclerView.setAdapter(new ClassListAdapter(mActivity, arrayList, jsonObject -> {
                        try {

                            // The four keys are written in order. If a field is missing, getString
                            // throws after the earlier keys were already saved, so the stored
                            // class and subject can be left mixed.
                            Utility.setSharedPreference(mActivity, Constant.CLASS_ID, jsonObject.getString("class_id"));
                            Utility.setSharedPreference(mActivity, Constant.CLASS_NAME, jsonObject.getString("class_name"));
                            Utility.setSharedPreference(mActivity, Constant.SUBJECT_ID, jsonObject.getString("subject_id"));
                            Utility.setSharedPreference(mActivity, Constant.SUBJECT_NAME, jsonObject.getString("subject_name"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }));
                    progressBar.stop();
                } else if (response.getString("success").equalsIgnoreCase("false")) {
                    progressBar.stop();
                    MyDialog.iPhone(response.getString("message"), mActivity);
                } else if (response.getString("success").equalsIgnoreCase("warring")) {
                    progressBar.stop();
                    // This dialog cannot be cancelled. Its Yes button sends the user to the home
                    // screen, finishes this activity and then ends the process with System.exit.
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
                    progressBar.stop();
                    MyDialog.iPhone("Something went wrong!", mActivity);
                }

            } catch (Exception e) {
                // JSON errors inside the callback are only logged, after the spinner is stopped.
                // The user sees no message.
                progressBar.stop();
                e.printStackTrace();
            }
        });
    }
}
