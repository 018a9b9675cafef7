/*
 * Runs the teacher's upload screen, which sends one lesson file with its school, class, subject,
 * chapter and optional group to the server. Each level's choices are fetched by a JSON POST that
 * depends on the ids picked above it, cached in a list and offered in a popup. Picking a value
 * clears every level below it, so a later tap fetches fresh data. The file picker's result is
 * checked against the upload type from the launching Intent, and uploadFile checks the fields from
 * top to bottom before sending a multipart POST. The text fields enforce the order of selection,
 * while the id fields and the file fields carry the data that gets sent.
 */
package com.valvavo.flextutor.teacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.valvavo.flextutor.ApplicationController;
import com.valvavo.flextutor.ConnectionHTTPS.NetworkConnection;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.activity.FileExplore;
import com.valvavo.flextutor.adapter.SchoolListAdapter;
import com.valvavo.flextutor.services.VolleyMultipartRequest;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout click handlers (selectSchool, selectClass, selectSubject, selectChapter, selectGroup,
 * browseFile, uploadFile) call into this activity, which holds all selection state in its own
 * fields and keeps none of it across recreation.
 */
public class UploadActivity extends AppCompatActivity
{
    private static final String TAG = UploadActivity.class.getSimpleName();
    /**
     * The activity itself, kept so that lambdas and anonymous listeners can pass it as the Context
     * for dialogs, toasts, preferences and network calls.
     */
    private Activity mActivity;
    /**
     * Shared by all five fetch methods: each one starts it before posting and stops it on every
     * branch of its callback. It is made non-cancelable in init.
     */
    private CircularProgressBar progressBar;

    /**
     * Holds the picked file's name only after the name has passed the extension check for the
     * upload type. uploadFile tests this text, not file_name, to decide whether a file has been
     * chosen.
     */
    private EditText browseFileNameEditText;
    /**
     * The select and upload methods test these visible fields, not the ids, to enforce the order
     * school, class, subject, chapter, and group when private.
     */
    private EditText classEditText;
    private EditText subjectEditText;
    private EditText chapterEditText;
    private EditText schoolEditText;
    private EditText groupEditText;

    /**
     * Read from the launching Intent's "id" and "name" extras and sent with the upload. The id
     * "1", "2" or "3" chooses which extension onActivityResult accepts.
     */
    private String upload_type_id;
    private String upload_type_name;
    /**
     * Each id is set from the "id" of the item picked in its popup. When a parent is picked, child
     * ids are reset to "" except group_id, which is set to null.
     */
    private String school_id;
    private String class_id;
    private String subject_id;
    private String chapter_id;
    private String group_id;



    /**
     * Caches of the JSON items last fetched for each level. A select method shows the cached list
     * when it is non-empty, and otherwise fetches again. Picking a parent clears the child lists,
     * so stale children are never shown.
     */
    private ArrayList<JSONObject> schoolArrayList = new ArrayList<>();
    private ArrayList<JSONObject> classArrayList = new ArrayList<>();
    private ArrayList<JSONObject> subjectArrayList = new ArrayList<>();
    private ArrayList<JSONObject> chapterArrayList = new ArrayList<>();
    private ArrayList<JSONObject> groupArrayList = new ArrayList<>();

    /**
     * The radio group's checked button decides access: text equal to "Private", ignoring case,
     * sets isPrivate and shows the group row. isPrivate selects the "isPublic" value that is sent.
     */
    private RadioGroup radioAccessLevel;
    private RadioButton checkedRadioButton;
    private RelativeLayout groupRelativeLayout;
    private boolean isPrivate = false;

    /**
     * Request code passed to startActivityForResult in browseFile and matched in onActivityResult.
     */
    private static final int FILE_SELECT_CODE = 7653;




    /**
     * Set from the picker's result in onActivityResult. uploadFileToServer reads file_location for
     * the bytes, file_name for the part name and file_extension as a parameter.
     */
    private String file_name;
    private String file_extension;
    private String file_location;

    /**
     * The toolbar and views are set up before anything else, because getSchool and the radio
     * listener use progressBar, radioAccessLevel and the group views that init looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        mActivity = UploadActivity.this;
        setupToolbar();
        init();

        // If the Intent has no extras, getExtras() returns null and the exception is caught, so
        // both upload type fields stay null.
        try
        {
            upload_type_id = getIntent().getExtras().getString("id");
            upload_type_name = getIntent().getExtras().getString("name");
        }
        catch(Exception e)
        {
                e.printStackTrace();
        }

        // School data is loaded as soon as the screen opens, so that the first tap on the school
        // field can show the list at once. Offline, an alert is shown and selectSchool will try
        // again later.
        if(Utility.isConnectingToInternet())
        {
            getSchool();
        } else
        {
            Utility.showInternetAlert(mActivity);
        }

        // Any button whose text is not "Private" counts as public. Switching to public hides the
        // group row and empties its text, so uploadFile skips the group check.
        radioAccessLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // find the radiobutton by returned id
                checkedRadioButton = findViewById(radioAccessLevel.getCheckedRadioButtonId());


                if(checkedRadioButton.getText().toString().equalsIgnoreCase("Private"))
                {
                    groupRelativeLayout.setVisibility(View.VISIBLE);
                    isPrivate = true;
                }
                else
                {
                    groupRelativeLayout.setVisibility(View.GONE);
                    groupEditText.setText("");
                    isPrivate = false;
                }

            }
        });
    }

    /**
     * Looks up the views and puts the screen in its public default: group row hidden and isPrivate
     * false, to match the row's visibility.
     */
    private void init()
    {
        // Keeps the soft keyboard from opening by itself when the screen is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        browseFileNameEditText = findViewById(R.id.et_file_name);

        groupEditText = findViewById(R.id.et_group);
        schoolEditText = findViewById(R.id.et_school);
        classEditText = findViewById(R.id.et_class);
        subjectEditText = findViewById(R.id.et_subject);
        chapterEditText = findViewById(R.id.et_chapter);

        radioAccessLevel = findViewById(R.id.radio_access_level);
        // The progress bar is non-cancelable, so the user cannot tap other fields while a fetch is
        // in flight. It is released only by the stop() calls in the fetch callbacks.
        progressBar = new CircularProgressBar(mActivity);
        progressBar.setCancelable(false);


        groupRelativeLayout = findViewById(R.id.rl_group);
        groupRelativeLayout.setVisibility(View.GONE);
        isPrivate = false;
    }

    /**
     * Installs the layout toolbar as the action bar and enables its home arrow, which
     * onOptionsItemSelected maps to Back.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Upload Tutorial");
    }


    /**
     * The home arrow acts like the Back key and the event counts as handled. Any other item goes
     * to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Fetches the school list with the stored activation code and role. On success it only fills
     * schoolArrayList and shows a hint, without opening a popup; selectSchool opens it from the
     * cache on the next tap.
     */
    private void getSchool()
    {
        progressBar.start();
        String url = "https://lessons.example/app/index.php/Test/getSchool";
        Log.e(TAG, "URL : " + url);

        // A failure while building the body is only logged, so the request is still sent with
        // whatever keys were added.
        JSONObject input = new JSONObject();
        try {
            input.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
            input.put("role", Utility.getSharedPreferences(mActivity, Constant.ROLE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Input: " + input);
        NetworkConnection networkConnection = new NetworkConnection(mActivity);
        // The callback gets a null resp when the server did not answer, which leads to the retry
        // dialog in the last branch.
        networkConnection.postJSON(url, input, new Status(), (s, resp, status) -> {
                Log.e(TAG, "Response : " + String.valueOf(resp));
                if (resp != null) {
                    try {
                        // getString returns the value as text, so a JSON boolean true and the
                        // string "true" both match here. A value that is neither true nor false
                        // gets the generic dialog.
                        if (resp.getString("success").equalsIgnoreCase("true")) {

                            // A new list replaces the old one, so entries from an earlier load
                            // never mix with this response.
                            schoolArrayList = new ArrayList<>();
                            JSONArray schoolArray = resp.getJSONArray("school_info");
                            for(int i=0; i<schoolArray.length(); i++)
                            {
                                JSONObject object = schoolArray.getJSONObject(i);
                                schoolArrayList.add(object);
                            }
                            progressBar.stop();
                            Utility.showToast(mActivity, "Tap on select school");
                        } else if (resp.getString("success").equalsIgnoreCase("false")) {
                            progressBar.stop();
                            MyDialog.iPhone(resp.getString("message"), mActivity);
                        } else {
                            progressBar.stop();
                            MyDialog.iPhone("Something went wrong!", mActivity);
                        }
                    } catch (Exception e) {
                        progressBar.stop();
                        e.printStackTrace();
                    }
                }
                else
                {
                    progressBar.stop();
                    MyDialog.iPhone("No response from server \nPlease try again!", mActivity);
                }
        });
    }

    /**
     * Fetches classes for the current school_id. Unlike getSchool, it opens the popup as soon as
     * the list arrives, and openClassPopup reports an empty result with a dialog.
     */
    private void getAvailableClass()
    {
        progressBar.start();
        String url = "https://lessons.example/app/index.php/Test/getClass";
        Log.e(TAG, "URL : " + url);

        JSONObject input = new JSONObject();
        try {
            input.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
            input.put("role", Utility.getSharedPreferences(mActivity, Constant.ROLE));
            // school_id is set by the school popup; selectClass only calls this once the school
            // field has text.
            input.put("school_id", school_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Input: " + input);
        NetworkConnection networkConnection = new NetworkConnection(mActivity);
        networkConnection.postJSON(url, input, new Status(), (s, resp, status) -> {
                Log.e(TAG, "Response : " + String.valueOf(resp));
                if (resp != null) {
                    try {
                        if (resp.getString("success").equalsIgnoreCase("true")) {

                            // The class list is replaced, not appended to, so a repeated fetch
                            // cannot duplicate entries.
                            classArrayList = new ArrayList<>();
                            JSONArray classArray = resp.getJSONArray("class_info");
                            for(int i=0; i<classArray.length(); i++)
                            {
                                JSONObject object = classArray.getJSONObject(i);
                                classArrayList.add(object);
                            }

                            // The popup is opened before the bar is stopped; both run in the same
                            // callback.
                            openClassPopup(classArrayList);
                            progressBar.stop();

                        } else if (resp.getString("success").equalsIgnoreCase("false")) {
                            progressBar.stop();
                            MyDialog.iPhone(resp.getString("message"), mActivity);
                        } else {
                            progressBar.stop();
                            MyDialog.iPhone("Something went wrong!", mActivity);
                        }
                    } catch (Exception e) {
                        progressBar.stop();
                        e.printStackTrace();
                    }
                }
                else
                {
                    progressBar.stop();
                    MyDialog.iPhone("No response from server \nPlease try again!", mActivity);
                }
        });
    }

    /**
     * Fetches subjects for the current school and class, caches them and opens the subject popup.
     * It follows the same success, false, other and null-response branches as getAvailableClass.
     */
    private void getSubject()
    {
        progressBar.start();
        String url = "https://lessons.example/app/index.php/Test/getSubject";
        Log.e(TAG, "URL : " + url);

        JSONObject input = new JSONObject();
        try {
            input.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
            input.put("role", Utility.getSharedPreferences(mActivity, Constant.ROLE));
            input.put("school_id", school_id);
            input.put("class_id", class_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Input: " + input);
        NetworkConnection networkConnection = new NetworkConnection(mActivity);
        networkConnection.postJSON(url, input, new Status(), (s, resp, status) -> {
                Log.e(TAG, "Response : " + String.valueOf(resp));
                if (resp != null) {
                    try {
                        if (resp.getString("success").equalsIgnoreCase("true")) {

                            subjectArrayList = new ArrayList<>();
                            JSONArray subjectArray = resp.getJSONArray("subject_info");
                            for(int i=0; i<subjectArray.length(); i++)
                            {
                                JSONObject object = subjectArray.getJSONObject(i);
                                subjectArrayList.add(object);
                            }

                            openSubjectPopup(subjectArrayList);
                            progressBar.stop();
                        } else if (resp.getString("success").equalsIgnoreCase("false")) {
                            progressBar.stop();
                            MyDialog.iPhone(resp.getString("message"), mActivity);
                        } else {
                            progressBar.stop();
                            MyDialog.iPhone("Something went wrong!", mActivity);
                        }
                    } catch (Exception e) {
                        progressBar.stop();
                        e.printStackTrace();
                    }
                }
                else
                {
                    progressBar.stop();
                    MyDialog.iPhone("No response from server \nPlease try again!", mActivity);
                }
        });
    }

    /**
     * Fetches chapters for the chosen school, class and subject, then caches them and opens the
     * chapter popup. The error branches are the same as in the other fetches.
     */
    private void getChapter()
    {
        progressBar.start();
        String url = "https://lessons.example/app/index.php/Test/getChapter";
        Log.e(TAG, "URL : " + url);

        JSONObject input = new JSONObject();
        try {
            input.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
            input.put("role", Utility.getSharedPreferences(mActivity, Constant.ROLE));
            input.put("school_id", school_id);
            input.put("class_id", class_id);
            input.put("subject_id", subject_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Input: " + input);
        NetworkConnection networkConnection = new NetworkConnection(mActivity);
        networkConnection.postJSON(url, input, new Status(), (s, resp, status) -> {
                Log.e(TAG, "Response : " + String.valueOf(resp));
                if (resp != null) {
                    try {
                        if (resp.getString("success").equalsIgnoreCase("true")) {

                            chapterArrayList = new ArrayList<>();
                            JSONArray chapterArray = resp.getJSONArray("chapter_info");
                            for(int i=0; i<chapterArray.length(); i++)
                            {
                                JSONObject object = chapterArray.getJSONObject(i);
                                chapterArrayList.add(object);
                            }

                            openChapterPopup(chapterArrayList);
                            progressBar.stop();
                        } else if (resp.getString("success").equalsIgnoreCase("false")) {
                            progressBar.stop();
                            MyDialog.iPhone(resp.getString("message"), mActivity);
                        } else {
                            progressBar.stop();
                            MyDialog.iPhone("Something went wrong!", mActivity);
                        }
                    } catch (Exception e) {
                        progressBar.stop();
                        e.printStackTrace();
                    }
                }
                else
                {
                    progressBar.stop();
                    MyDialog.iPhone("No response from server \nPlease try again!", mActivity);
                }
        });
    }

    /**
     * Fetches groups with the same body as getChapter: school, class and subject, but no chapter
     * id. Groups therefore depend on the subject, which is why picking a chapter leaves the group
     * alone.
     */
    private void getGroup()
    {
        progressBar.start();
        String url = "https://lessons.example/app/index.php/Test/getGroup";
        Log.e(TAG, "URL : " + url);

        JSONObject input = new JSONObject();
        try {
            input.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
            input.put("role", Utility.getSharedPreferences(mActivity, Constant.ROLE));
            input.put("school_id", school_id);
            input.put("class_id", class_id);
            input.put("subject_id", subject_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Input: " + input);
        NetworkConnection networkConnection = new NetworkConnection(mActivity);
        networkConnection.postJSON(url, input, new Status(), (s, resp, status) -> {
                Log.e(TAG, "Response : " + String.valueOf(resp));
                if (resp != null) {
                    try {
                        if (resp.getString("success").equalsIgnoreCase("true")) {

                            groupArrayList = new ArrayList<>();
                            JSONArray groupArray = resp.getJSONArray("group_info");
                            for(int i=0; i<groupArray.length(); i++)
                            {
                                JSONObject object = groupArray.getJSONObject(i);
                                groupArrayList.add(object);
                            }

                            openGroupPopup(groupArrayList);
                            progressBar.stop();
                        } else if (resp.getString("success").equalsIgnoreCase("false")) {
                            progressBar.stop();
                            MyDialog.iPhone(resp.getString("message"), mActivity);
                        } else {
                            progressBar.stop();
                            MyDialog.iPhone("Something went wrong!", mActivity);
                        }
                    } catch (Exception e) {
                        progressBar.stop();
                        e.printStackTrace();
                    }
                }
                else
                {
                    progressBar.stop();
                    MyDialog.iPhone("No response from server \nPlease try again!", mActivity);
                }
        });
    }


    /**
     * Shows cached schools if there are any. Otherwise it fetches again, for example after a
     * failed or empty first load in onCreate.
     */
    public void selectSchool(View view)
    {
        if(schoolArrayList.size() > 0)
        {
            openSchoolPopup(schoolArrayList);
        }
        else
        {
            if(Utility.isConnectingToInternet())
            {
                getSchool();
            }
            else
            {
                Utility.showInternetAlert(mActivity);
            }
        }

    }

    /**
     * Refuses until a school name is shown. A cached list is reused; it is non-empty only if no
     * other school was picked since it was fetched, because the school popup clears it.
     */
    public void selectClass(View view)
    {
        // trim() means a field holding only spaces counts as empty.
        if (schoolEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select school");
        }
        else if(classArrayList.size() > 0)
        {
            openClassPopup(classArrayList);
        }
        else
        {
            if(Utility.isConnectingToInternet())
            {
                getAvailableClass();
            }
            else
            {
                Utility.showInternetAlert(mActivity);
            }
        }
    }

    /**
     * Needs school and class text, checked in that order, so the first missing level is the one
     * named in the toast.
     */
    public void selectSubject(View view)
    {
        if (schoolEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select school");
        }
        else if (classEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select class");
        }
        else if(subjectArrayList.size() > 0)
        {
            openSubjectPopup(subjectArrayList);
        }
        else
        {
            if(Utility.isConnectingToInternet())
            {
                getSubject();
            }
            else
            {
                Utility.showInternetAlert(mActivity);
            }
        }
    }

    /**
     * Needs school, class and subject before the chapter list is shown or fetched.
     */
    public void selectChapter(View view)
    {
        if (schoolEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select school");
        }
        else if (classEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select class");
        }
        else if (subjectEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select subject");
        }
        else if(chapterArrayList.size() > 0)
        {
            openChapterPopup(chapterArrayList);
        }
        else
        {
            if(Utility.isConnectingToInternet())
            {
                getChapter();
            }
            else
            {
                Utility.showInternetAlert(mActivity);
            }
        }
    }

    /**
     * Needs all four upper levels. If they are set but the access level is public, nothing
     * happens, since the group row is hidden then.
     */
    public void selectGroup(View view)
    {
        if (schoolEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select school");
        }
        else if (classEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select class");
        }
        else if (subjectEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select subject");
        }
        else if (chapterEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select chapter");
        }
        else if(isPrivate)
        {
            if(groupArrayList.size() > 0)
            {
                openGroupPopup(groupArrayList);
            }
            else
            {
                if(Utility.isConnectingToInternet())
                {
                    getGroup();
                }
                else
                {
                    Utility.showInternetAlert(mActivity);
                }
            }
        }
    }

    /**
     * Opens the file picker only once the four levels are chosen. The result arrives in
     * onActivityResult under FILE_SELECT_CODE.
     */
    public void browseFile(View view)
    {
        if (schoolEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select school");
        }
        else if (classEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select class");
        }
        else if (subjectEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select subject");
        }
        else if (chapterEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select chapter");
        }
        else
        {
            Intent i = new Intent(mActivity, FileExplore.class);
            // An empty "type" extra is passed to the picker; filtering by file type is done
            // afterwards in onActivityResult, not by the picker. The empty "location" is phone
            // storage, as FileExplore's other callers pass.
            i.putExtra("type", "");
            i.putExtra("location", "");
            // The picker returns its choice through onActivityResult with this request code.
            startActivityForResult(i, FILE_SELECT_CODE);
        }
    }

    /**
     * Checks in order: school, class, subject, chapter, then group when private, then the file
     * name. Only when all pass does it call uploadFileToServer. The ids sent are the ones the
     * popups set alongside this text.
     */
    public void uploadFile(View view)
    {
        if (schoolEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select school");
        }
        else if (classEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select class");
        }
        else if (subjectEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select subject");
        }
        else if (chapterEditText.getText().toString().trim().equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "Select chapter");
        }
        else if(isPrivate)
        {
            if (groupEditText.getText().toString().trim().equalsIgnoreCase(""))
            {
                Utility.showToast(mActivity, "Select group. If you are uploading content private");
            }
            else
            {
                // No trim here: the file field is only ever set in onActivityResult, either to a
                // name or to "".
                if(browseFileNameEditText.getText().toString().equalsIgnoreCase(""))
                {
                    Utility.showToast(mActivity, "Select file to upload");
                }
                else
                {
                    uploadFileToServer();
                }
            }
        }
        else
        {
            if(browseFileNameEditText.getText().toString().equalsIgnoreCase(""))
            {
                Utility.showToast(mActivity, "Select file to upload");
            }
            else
            {
                uploadFileToServer();
            }
        }


    }




    /**
     * resultCode is not consulted; only a null Intent counts as no selection. Any other Intent is
     * read through its "path" and "file_name" extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILE_SELECT_CODE:
                if (data != null) {
                    // Example: path "/sdcard/Docs" and file_name "notes.pdf" give file_location
                    // "/sdcard/Docs/notes.pdf".
                    file_location = data.getStringExtra("path") + "/" + data.getStringExtra("file_name");
                    // Takes the text after the last '/': "/sdcard/Docs/notes.pdf" gives
                    // "notes.pdf".
                    file_name = file_location.substring(file_location.lastIndexOf('/') + 1);

                    try
                    {
                        // Takes the text after the last '.': "notes.pdf" gives "pdf". With no dot,
                        // lastIndexOf returns -1, so the whole location becomes the extension and
                        // fails every check below.
                        file_extension = file_location.substring(file_location.lastIndexOf(".")+1, file_location.length());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    // A file name of exactly "404", ignoring case, is treated as no selection, and
                    // the stored file fields are cleared.
                    if (!file_name.equalsIgnoreCase("404"))
                    {
                        Log.e(TAG, "File extension : " + file_extension);
                        // Each upload type accepts one extension, ignoring case: "1" pdf, "2" mp4,
                        // "3" xls. A mismatch empties the file field so uploadFile will refuse.
                        if (upload_type_id.equalsIgnoreCase("1")) {

                            if (file_extension.equalsIgnoreCase("pdf")) {
                                // The field is filled only when the extension matches and is
                                // emptied on a refusal, so uploadFile, which checks this field,
                                // cannot send a refused file.
                                browseFileNameEditText.setText(file_name);
                            } else {
                                browseFileNameEditText.setText("");
                                Utility.showToast(mActivity, "We accept only PDF file");
                            }
                        }
                        else if (upload_type_id.equalsIgnoreCase("2"))
                        {
                            if (file_extension.equalsIgnoreCase("mp4")) {
                                browseFileNameEditText.setText(file_name);
                            } else {
                                browseFileNameEditText.setText("");
                                Utility.showToast(mActivity, "We accept only MP4 file");
                            }
                        }
                        else if (upload_type_id.equalsIgnoreCase("3"))
                        {
                            if (file_extension.equalsIgnoreCase("xls")) {
                                browseFileNameEditText.setText(file_name);
                            } else {
                                browseFileNameEditText.setText("");
                                Utility.showToast(mActivity, "We accept only XLS file");
                            }
                        }
                        else
                        {
                            Utility.showToast(mActivity, "Invalid");
                        }
                    }
                    else
                    {
                        browseFileNameEditText.setText("");
                        file_location = "";
                        file_name = "";
                        Utility.showToast(mActivity, "No file selected!");
                    }
                } else {
                    Utility.showToast(mActivity, "No file selected!");
                }
                break;
        }
    }


    /**
     * Shows a title-less list dialog of schools. Picking one fills the school field and id and
     * resets every lower level. The parameter shadows the field, but callers pass the field.
     */
    public void openSchoolPopup(ArrayList<JSONObject> schoolArrayList)
    {
        // An empty list shows an error dialog instead of an empty popup.
        if(schoolArrayList.size()>0)
        {
            final Dialog dialog = new Dialog(mActivity);

            try {
                // requestFeature has to run before setContentView, because Android rejects window
                // features requested after content is added.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_school_list);
                // The width is set after the content so that the dialog spans the screen instead
                // of wrapping its list.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                TextView dialogTitleLabel = dialog.findViewById(R.id.tv_title);
                dialogTitleLabel.setText("Select school");

                RecyclerView recyclerView = dialog.findViewById(R.id.rv_school_list);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
                recyclerView.setLayoutManager(layoutManager);

                // SchoolListAdapter is reused for every level and hands the tapped JSONObject to
                // this lambda. Each item must carry "name" and "id", and a missing key is caught
                // and logged after the dialog is dismissed.
                SchoolListAdapter adapter = new SchoolListAdapter(mActivity, schoolArrayList, item -> {
                        try
                        {
                            dialog.dismiss();
                            // Choosing a school clears class, subject, chapter and group, both
                            // their text and ids, and the cached lists, so children from an
                            // earlier school are never reused.
                            schoolEditText.setText(item.getString("name"));
                            school_id = item.getString("id");


                            classEditText.setText("");
                            subjectEditText.setText("");
                            chapterEditText.setText("");

                            class_id = "";
                            subject_id = "";
                            chapter_id = "";

                            classArrayList.clear();
                            subjectArrayList.clear();
                            chapterArrayList.clear();

                            groupEditText.setText("");
                            // The group id is set to null rather than "", and getParams later
                            // sends whatever value it holds.
                            group_id = null;
                            groupArrayList.clear();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                });

                recyclerView.setAdapter(adapter);

                // The close icon only dismisses the dialog, and all selections stay as they were.
                dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            MyDialog.iPhone("No school found. \nTry after some time or Contact Administrator on 08000000000", mActivity);
        }
    }

    /**
     * Shows the class list in the same dialog layout. Picking a class keeps the school and resets
     * subject, chapter and group, both text and ids, and their caches.
     */
    public void openClassPopup(ArrayList<JSONObject> classArrayList)
    {
        if(classArrayList.size()>0)
        {
            final Dialog dialog = new Dialog(mActivity);

            try {
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_school_list);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                TextView dialogTitleLabel = dialog.findViewById(R.id.tv_title);
                dialogTitleLabel.setText("Select class");

                RecyclerView recyclerView = dialog.findViewById(R.id.rv_school_list);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
                recyclerView.setLayoutManager(layoutManager);

                // A missing key throws after some fields may already have changed, for example the
                // class text set without its id; the exception is only logged.
                SchoolListAdapter adapter = new SchoolListAdapter(mActivity, classArrayList, item -> {
                        try {
                            dialog.dismiss();
                            classEditText.setText(item.getString("name"));
                            // Changing the class invalidates subject, chapter and group; the
                            // school stays as it is.
                            class_id = item.getString("id");

                            subjectEditText.setText("");
                            chapterEditText.setText("");

                            subject_id = "";
                            chapter_id = "";

                            subjectArrayList.clear();
                            chapterArrayList.clear();

                            groupEditText.setText("");
                            group_id = null;
                            groupArrayList.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                });

                recyclerView.setAdapter(adapter);

                dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            MyDialog.iPhone("No school found. \nTry after some time or Contact Administrator on 08000000000", mActivity);
        }
    }

    /**
     * Shows the subject list. Picking a subject clears the chapter and the group, because
     * getGroup's body depends on the subject.
     */
    public void openSubjectPopup(ArrayList<JSONObject> subjectArrayList)
    {
        if(subjectArrayList.size()>0)
        {
            final Dialog dialog = new Dialog(mActivity);

            try {
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_school_list);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                TextView dialogTitleLabel = dialog.findViewById(R.id.tv_title);
                dialogTitleLabel.setText("Select subject");

                RecyclerView recyclerView = dialog.findViewById(R.id.rv_school_list);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
                recyclerView.setLayoutManager(layoutManager);

                // The dialog is dismissed first, so it closes even if reading "name" or "id"
                // throws.
                SchoolListAdapter adapter = new SchoolListAdapter(mActivity, subjectArrayList, item -> {
                        try
                        {
                            dialog.dismiss();
                            subjectEditText.setText(item.getString("name"));
                            // Changing the subject invalidates the chapter and, as groups are
                            // fetched per subject, the group.
                            subject_id = item.getString("id");
                            chapterEditText.setText("");
                            chapter_id = "";
                            chapterArrayList.clear();
                            groupEditText.setText("");
                            group_id = null;
                            groupArrayList.clear();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                });

                recyclerView.setAdapter(adapter);

                dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            MyDialog.iPhone("No school found. \nTry after some time or Contact Administrator on 08000000000", mActivity);
        }
    }

    /**
     * Shows the chapter list. Picking a chapter sets only its text and id, because nothing below
     * it depends on the chapter.
     */
    public void openChapterPopup(ArrayList<JSONObject> chapterArrayList)
    {
        if(chapterArrayList.size()>0)
        {
            final Dialog dialog = new Dialog(mActivity);

            try {
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_school_list);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                TextView dialogTitleLabel = dialog.findViewById(R.id.tv_title);
                dialogTitleLabel.setText("Select chapter");

                RecyclerView recyclerView = dialog.findViewById(R.id.rv_school_list);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
                recyclerView.setLayoutManager(layoutManager);


                // No child state is cleared here; the group stays, since groups are fetched per
                // subject.
                SchoolListAdapter adapter = new SchoolListAdapter(mActivity, chapterArrayList, item ->
                    {
                        try
                        {
                            dialog.dismiss();
                            chapterEditText.setText(item.getString("name"));
                            chapter_id = item.getString("id");
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    });

                recyclerView.setAdapter(adapter);

                dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            MyDialog.iPhone("No school found. \nTry after some time or Contact Administrator on 08000000000", mActivity);
        }
    }

    /**
     * Shows the group list, reached only from selectGroup when private. Picking a group sets the
     * text that uploadFile checks and the id that getParams sends.
     */
    public void openGroupPopup(ArrayList<JSONObject> groupArrayList)
    {
        if(groupArrayList.size()>0)
        {
            final Dialog dialog = new Dialog(mActivity);

            try {
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_school_list);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                TextView dialogTitleLabel = dialog.findViewById(R.id.tv_title);
                dialogTitleLabel.setText("Select group");

                RecyclerView recyclerView = dialog.findViewById(R.id.rv_school_list);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
                recyclerView.setLayoutManager(layoutManager);


                // Sets the group text and id together, so uploadFile's text check stands for the
                // id being set.
                SchoolListAdapter adapter = new SchoolListAdapter(mActivity, groupArrayList, item ->
                    {
                        try
                        {
                            dialog.dismiss();
                            groupEditText.setText(item.getString("name"));
                            group_id = item.getString("id");
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    });

                recyclerView.setAdapter(adapter);

                dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            MyDialog.iPhone("No school found. \nTry after some time or Contact Administrator on 08000000000", mActivity);
        }
    }



    /**
     * Builds a multipart POST holding the form fields from getParams and the file part from
     * getByteData, and queues it through the app's request queue. A blocking dialog stays up until
     * one of the two listeners runs.
     */
    private void uploadFileToServer()
    {
        Log.e(TAG, "File Location : " + file_location);
        Log.e(TAG, "File Name : " + file_name);


        String url = "https://uploads.example/index.php/Test/uploadtest";
        Log.e(TAG, "URL : " + url);


        // A separate non-cancelable dialog from progressBar; each listener dismisses it first,
        // before handling its result.
        final ProgressDialog loading = new ProgressDialog(mActivity);
        loading.setMessage("Please wait");
        loading.setCancelable(false);
        loading.show();

        try
        {
            // The listeners and the overridden getParams and getByteData read the activity's
            // fields when they are called, not when this request is built.
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    loading.dismiss();




                    Log.d(TAG, "respone alex---->" + response.data);

                    // The body bytes are decoded with the platform's default charset.
                    String rawres = new String(response.data);
                    Log.d(TAG, "respone alex---->" + rawres);

                    // An empty body counts as a failed upload even though the request itself
                    // succeeded.
                    if(rawres.equalsIgnoreCase(""))
                    {
                        Log.e(TAG, "Problem in upload file!");
                        Utility.showToast(mActivity, "Problem in upload file!");
                    }
                    else
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(rawres);
                            // getBoolean accepts a JSON boolean or the strings "true" and "false".
                            // On true the server message is shown and finish() closes the screen;
                            // on false the message is shown and the form stays.
                            if(jsonObject.getBoolean("success"))
                            {
                                Utility.showToast(mActivity, jsonObject.getString("message"));
                                finish();
                            }
                            else
                            {
                                Utility.showToast(mActivity, jsonObject.getString("message"));
                            }
                        }
                        catch(Exception e)
                        {
                            Utility.showToast(mActivity, e.getMessage());
                            e.printStackTrace();
                        }
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.dismiss();
                    // networkResponse is null when no HTTP response arrived at all; that case is
                    // handled by the error's class alone.
                    NetworkResponse networkResponse = error.networkResponse;
                    String errorMessage = "Unknown error";
                    Log.e(TAG, errorMessage);
                    // With no HTTP response, only a timeout or a connection failure gets a
                    // specific message; other Volley errors keep the default text, which is shown
                    // to the user at the end.
                    if (networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                            Log.e(TAG, errorMessage);
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                            Log.e(TAG, errorMessage);
                        }
                    } else {
                        // With a response, the body must be JSON holding both "status" and
                        // "message"; otherwise the JSONException is logged and "Unknown error"
                        // stays the text shown.
                        String result = new String(networkResponse.data);
                        try
                        {
                            JSONObject response = new JSONObject(result);
                            String status = response.getString("status");
                            String message = response.getString("message");

                            Log.e("Error Status", status);
                            Log.e("Error Message", message);

                            // Only 400, 401, 404 and 500 get their own text. For 401 with message
                            // "Session expired", the toast reads "Session expired Please login
                            // again". Other codes keep "Unknown error".
                            switch (networkResponse.statusCode)
                            {
                                case 404:
                                    errorMessage = "Resource not found";
                                    Log.e(TAG, errorMessage);
                                    break;
                                case 401:
                                    errorMessage = message+" Please login again";
                                    Log.e(TAG, errorMessage);
                                    break;
                                case 400:
                                    errorMessage = message+" Check your inputs";
                                    Log.e(TAG, errorMessage);
                                    break;
                                case 500:
                                    errorMessage = message+" Something is getting wrong";
                                    Log.e(TAG, errorMessage);
                                    break;
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    error.printStackTrace();
                    // Every error path ends here, so the user always sees one toast, at least
                    // "Unknown error".
                    Utility.showToast(mActivity, errorMessage);
                }
            })
            {
                // The form fields of the multipart body. Ids come from the popup selections and
                // may be "" or null for levels that were reset and not picked again. The upload
                // type values come from the launching Intent.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
                    params.put("school_id", school_id);
                    params.put("class_id", class_id);
                    params.put("subject_id", subject_id);
                    params.put("chapter_id", chapter_id);
                    // group_id keeps whatever the group popup last set, and is null if no group
                    // was picked since the school, class or subject last changed; the group field
                    // is cleared when the access level changes, but this id is not.
                    params.put("group_id", group_id);
                    params.put("upload_type_id", upload_type_id);
                    params.put("upload_type_name", upload_type_name);
                    params.put("file_extension", file_extension);

                    // A private upload sends "0" and a public one sends "1".
                    if(isPrivate)
                    {
                        params.put("isPublic", "0");
                    }
                    else
                    {
                        params.put("isPublic", "1");
                    }
                    return params;
                }

                // The body has a single file part named "testfile", using file_name as its file
                // name and the bytes read from file_location.
                @Override
                protected Map<String, DataPart> getByteData()
                {
                    Map<String, DataPart> params = new HashMap<>();

                    // getByte reads the whole file into memory here, so the request holds the full
                    // contents.
                    params.put("testfile", new DataPart(file_name, getByte(file_location)));
                    return params;
                }
            };


            // This fixed policy reports a 50000 ms timeout and a constant retry count; its retry()
            // rethrows the error, so a failed attempt is not resent and the error listener runs.
            multipartRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });


            // ApplicationController's shared queue sends the request in the background and calls a
            // listener when it finishes.
            ApplicationController.getInstance().addToRequestQueue(multipartRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }



    /**
     * Reads a file into a byte array sized from File.length(). A missing file has length 0 and
     * gives an empty array. If opening or reading fails, the error is logged and the buffer is
     * returned as it is.
     */
    private byte[] getByte(String path)
    {
        File file = new File(path);
        // The long length is cast to int, so only sizes up to Integer.MAX_VALUE map to a matching
        // array length.
        int size = (int) file.length();
        Log.e(TAG, "File size : "+ size);
        byte[] bytes = new byte[size];


        try {
            // A single read call fills the buffer, and the stream is closed right after it when no
            // exception occurs.
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The caller gets the buffer even after an exception, with any bytes not read still at
        // zero.
        return bytes;
    }


}
