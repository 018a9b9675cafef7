/*
 * Fetches the tests for the class and subject last picked on another screen, read from shared
 * preferences. One POST carries the activation code, school, class, subject, role and device id,
 * and the answer fills ExamLibraryAdapter. The adapter's tap callback is saveTest, which stores
 * the test's id, name, full JSON and type in the local database, asks for each media question's
 * image to be saved, and shows a toast.
 */
package com.valvavo.flextutor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valvavo.flextutor.ConnectionHTTPS.NetworkConnection;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.ExamLibraryAdapter;
import com.valvavo.flextutor.databse.MyDatabaseHelper;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the tests of the stored class and subject; tapping one saves it on the device (a media
 * test's question images too) for TakeTestActivity.
 */
public class StudentExamLibraryActivity extends AppCompatActivity {

    private static final String TAG = StudentExamLibraryActivity.class.getSimpleName();
    private Activity mActivity;
    private CircularProgressBar progressBar;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_exam_library);
        mActivity = this;
        setupToolbar();
        init();
        // Runs after init() because the callback sets the adapter on mRecyclerView and stops
        // progressBar.
        getAllTest();
    }

    private void init() {
        progressBar = new CircularProgressBar(mActivity);
        progressBar.setCancelable(false);

        mRecyclerView = findViewById(R.id.rv_test);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Exam Library");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getAllTest() {
        progressBar.start();
        String url = "https://learning.example/portal/index.php/Listing/getAllTest";
        Log.e(TAG, "Url : " + url);
        JSONObject object = new JSONObject();
        try {
            object.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
            object.put("school_id", Utility.getSharedPreferences(mActivity, Constant.SCHOOL_ID));
            object.put("class_id", Utility.getSharedPreferences(mActivity, Constant.CLASS_ID));
            object.put("subject_id", Utility.getSharedPreferences(mActivity, Constant.SUBJECT_ID));
            object.put("role", Utility.getSharedPreferences(mActivity, Constant.ROLE));
            object.put("device_id", Utility.getDeviceID(mActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Input: " + object);

        new NetworkConnection(mActivity).postJSON(url, object, new Status(), (url1, response, status) -> {
            Log.e(TAG, "Response : " + String.valueOf(response));
            // A null response is handled before the try, so the getString calls below can assume
            // there is an object.
            if (response == null) {
                progressBar.stop();
                MyDialog.iPhone("No response from server \n" +
                        "Please try again!", mActivity);
                return;
            }
            try {
                // A missing "success" key throws here and lands in the catch, which only stops the
                // spinner.
                if (response.getString("success").equalsIgnoreCase("true")) {
                    ArrayList<JSONObject> arrayList = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray("testlist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayList.add(jsonArray.getJSONObject(i));
                    }
                    // Each tap calls saveTest with the tapped test object, so tapping the same
                    // test twice saves it twice.
                    mRecyclerView.setAdapter(new ExamLibraryAdapter(mActivity, arrayList, this::saveTest));
                    // Stopped only after the adapter is set; a parse error before this point is
                    // caught below, and the spinner is stopped there.
                    progressBar.stop();
                } else if (response.getString("success").equalsIgnoreCase("false")) {
                    progressBar.stop();
                    MyDialog.iPhone(response.getString("message"), mActivity);
                } else if (response.getString("success").equalsIgnoreCase("warring")) {
                    progressBar.stop();
                    Dialog dialog = MyDialog.iPhone(response.getString("message"), mActivity);
                    dialog.setCancelable(false);
                    dialog.findViewById(R.id.yes).setOnClickListener(view -> {
                        dialog.dismiss();
                        Intent a = new Intent(Intent.ACTION_MAIN);
                        a.addCategory(Intent.CATEGORY_HOME);
                        a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(a);
                        finish();
                        System.exit(0);
                    });
                } else {
                    // Any other status value, matched without case, gets a generic message.
                    progressBar.stop();
                    MyDialog.iPhone("Something went wrong!", mActivity);
                }
            } catch (Exception e) {
                progressBar.stop();
                e.printStackTrace();
            }
        });
    }

    /**
     * Saves the whole test object; each media question's image goes to files/images under the
     * last segment of its URL, the name MediaViewPagerFragment reads.
     */
    private void saveTest(JSONObject test) {
        // A missing test_id, test_name, test_type, questions or image field stops the rest and is
        // only logged. The database save comes first, so a failure in the image loop leaves the
        // test stored but shows no toast.
        try {
            new MyDatabaseHelper(mActivity).saveTest(test.getString("test_id"), test.getString("test_name"), test, test.getString("test_type"));
            // Only media tests have their images fetched; a test of any other type is only stored
            // in the database.
            if (test.getString("test_type").equalsIgnoreCase("media")) {
                JSONArray questions = test.getJSONArray("questions");
                for (int i = 0; i < questions.length(); i++) {
                    String image = questions.getJSONObject(i).getString("image");
                    // An empty image string means the question has no picture, and nothing is
                    // fetched for it.
                    if (!image.equalsIgnoreCase("")) {
                        // The file name is the last path segment of the URL: ".../uploads/q1.png"
                        // becomes "q1.png". With no slash, lastIndexOf gives -1 and the whole
                        // string is used.
                        new NetworkConnection(mActivity).saveImage(mActivity, image, image.substring(image.lastIndexOf('/') + 1));
                    }
                }
            }
            Utility.showToast(mActivity, test.getString("test_name") + " saved on your device");
        } catch (Exception e) {
            Log.e(TAG, "Error in saveTest : " + e);
        }
    }
}
