/*
 * Shows the tests stored in the local database as a list and lets the user delete one after
 * confirming. onCreate sets up the toolbar, then init creates the database helper and finds the
 * views, and only after that does showTests read every test and install a new adapter, so init has
 * to run before showTests. A tap on a row goes to confirmDelete. Its Delete button removes the
 * test by id and then calls showTests again, so the list and the empty-state text follow the
 * database.
 */
package com.valvavo.flextutor.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.TestListAdapter;
import com.valvavo.flextutor.databse.MyDatabaseHelper;
import com.valvavo.flextutor.pojo.TestInfo;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;

/**
 * Lists the tests saved on this device; tapping one asks to delete it.
 */
public class QuizOnDeviceActivity extends AppCompatActivity {
    private static final String TAG = QuizOnDeviceActivity.class.getSimpleName();
    private Activity mActivity;
    private MyDatabaseHelper databaseHelper;
    private RecyclerView mRecyclerView;
    private TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_on_device);
        mActivity = QuizOnDeviceActivity.this;
        setupToolbar();
        init();
        showTests();
    }

    private void init() {
        databaseHelper = new MyDatabaseHelper(mActivity);
        mRecyclerView = findViewById(R.id.rv_quiz);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        emptyTextView = findViewById(R.id.tv_no_quiz);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the
        // layout's toolbar just before; the up arrow shown here is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Quizzes on Device");
    }

    private void showTests() {
        ArrayList<TestInfo> testList = databaseHelper.getAllTest();
        Log.e(TAG, "Tests on device : " + testList.size());
        // The empty-state text is shown only when the query returns zero tests and is hidden
        // otherwise; it is recomputed on every refresh.
        emptyTextView.setVisibility(testList.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is built on every call rather than updating the old one; the method
        // reference hands each tapped TestInfo to confirmDelete.
        mRecyclerView.setAdapter(new TestListAdapter(mActivity, testList, this::confirmDelete));
    }

    private void confirmDelete(TestInfo testInfo) {
        new AlertDialog.Builder(mActivity)
                .setMessage("Delete " + testInfo.getTest_name() + " from this device?")
                .setPositiveButton("Delete", (dialog, id) -> {
                    dialog.dismiss();
                    // The test id is held as a string and parsed to long here, so a non-numeric id
                    // throws NumberFormatException; the boolean from deleteQuiz decides which
                    // toast is shown.
                    if (databaseHelper.deleteQuiz(Long.parseLong(testInfo.getTest_id()))) {
                        Utility.showToast(mActivity, testInfo.getTest_name() + " deleted");
                    } else {
                        Utility.showToast(mActivity, "Could not delete " + testInfo.getTest_name());
                    }
                    // Refreshes whether or not the delete succeeded, re-reading the whole table.
                    showTests();
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss())
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupToolbar, and it acts like the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
