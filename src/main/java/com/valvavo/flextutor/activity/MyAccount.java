/*
 * Shows and edits the signed-in user's profile. On creation it posts the stored activation code,
 * role and device id to the profile endpoint, fills the form from the reply and caches the
 * returned school list. selectSchool picks from that cached list and saves the chosen school's id
 * and name in shared preferences. updateProfile checks the form, posts email, mobile and that
 * saved school id, and reloads the profile on success. Each request starts the shared progress
 * bar, and each branch of its callback stops it.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.valvavo.flextutor.ConnectionHTTPS.NetworkConnection;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.SchoolListAdapter;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccount extends AppCompatActivity
{
    /**
     * Set in init and used as the context for toasts, dialogs, preferences and network calls.
     */
    private Activity mActivity;
    private static final String TAG = MyAccount.class.getSimpleName();

    private EditText userNameEditText, activationCodeEditText,
            emailEditText, phoneEditText, schoolEditText,
            dobEditText, accessLevelEditText;

    private CircularProgressBar progressBar;

    /**
     * Null until the first profile reply with success "true"; each such reply replaces it, and
     * selectSchool reads it.
     */
    private ArrayList<JSONObject> schoolArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        // Keeps the soft keyboard hidden when the window gains focus, so the form opens without it
        // covering the fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setupToolbar();

        // Must run before getProfileInfo, which starts progressBar and whose callback writes into
        // the edit texts set up here.
        init();

        getProfileInfo();
    }

    private void init()
    {
        mActivity = MyAccount.this;

        progressBar = new CircularProgressBar(mActivity);
        // Not cancelable, so the spinner stays until a callback branch calls stop.
        progressBar.setCancelable(false);

        userNameEditText = findViewById(R.id.et_user_name);
        activationCodeEditText = findViewById(R.id.et_activation_id);
        emailEditText = findViewById(R.id.et_email);
        phoneEditText = findViewById(R.id.et_phone);
        schoolEditText = findViewById(R.id.et_school);
        dobEditText = findViewById(R.id.et_dob);
        accessLevelEditText = findViewById(R.id.et_access_level);
    }

    /**
     * Takes a View so it can act as a click handler. The checks run in order (email, then mobile,
     * then school), and the first failure shows a toast and sends nothing.
     */
    public void updateProfile(View view)
    {
        String emailAddress = emailEditText.getText().toString().trim();
        String mobile = phoneEditText.getText().toString().trim();
        String school = schoolEditText.getText().toString().trim();

        if (!Utility.isValidEmail(emailAddress))
        {
            Utility.showToast(mActivity, "Invalid email address!");
        }
        else if (!Utility.isValidMobile(mobile))
        {
            Utility.showToast(mActivity, "Invalid mobile number!");
        }
        else if (school.equalsIgnoreCase(""))
        {
            Utility.showToast(mActivity, "School name should not be empty!");
        }
        else
        {
            if (Utility.isConnectingToInternet())
            {
                progressBar.start();
                Log.e(TAG, "URL : " + "https://api.learning-portal.example/portal/index.php/User/updateProfile");

                JSONObject jsonObject = new JSONObject();
                // A failed put is only printed, and the request is still sent with whatever fields
                // were added.
                try
                {
                    jsonObject.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
                    jsonObject.put("email", emailAddress);
                    jsonObject.put("mobile", mobile);
                    // This id is written by selectSchool when the user picks a school from the
                    // dialog.
                    jsonObject.put("school", Utility.getSharedPreferences(mActivity, Constant.SCHOOL_ID));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                Log.e(TAG, "Input: " + jsonObject);

                NetworkConnection networkConnection = new NetworkConnection(mActivity);
                // A null response means the server gave no reply, which is handled in the final
                // else.
                networkConnection.postJSON("https://api.learning-portal.example/portal/index.php/User/updateProfile", jsonObject, new Status(), (url, response, status) ->
                {
                    Log.e(TAG, "Response: " + response);

                    if (response != null)
                    {
                        try
                        {
                            // success is compared without case. On "true" the profile is fetched
                            // again so the fields show what the server stored.
                            if (response.getString("success").equalsIgnoreCase("true"))
                            {
                                Utility.showToast(mActivity, response.getString("message"));
                                // Stopped before getProfileInfo, which starts the same progress
                                // bar again.
                                progressBar.stop();
                                getProfileInfo();
                            }
                            else if (response.getString("success").equalsIgnoreCase("false"))
                            {
                                progressBar.stop();
                                MyDialog.iPhone(response.getString("message"), mActivity);
                            }
                            else
                            {
                                progressBar.stop();
                                MyDialog.iPhone("Something went wrong!", mActivity);
                            }
                        }
                        catch (Exception e)
                        {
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
            else
            {
                // No request is made, so the progress bar was never started and needs no stop.
                Utility.showInternetAlert(mActivity);
            }
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was set as the support action bar on
        // the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("My Account");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Needs a list filled by a successful getProfileInfo. When the list is null or empty, only a
     * message dialog is shown.
     */
    public void selectSchool(View view)
    {
        if (schoolArrayList != null && schoolArrayList.size() > 0)
        {
            Dialog dialog = new Dialog(mActivity);
            try
            {
                // requestFeature has to come before setContentView; Android throws if a window
                // feature is requested after content is added.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_school_list);
                // Set after setContentView so the dialog fills the screen width and wraps its
                // height.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                RecyclerView schoolRecyclerView = dialog.findViewById(R.id.rv_school_list);
                schoolRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                // Picking a school closes the dialog, shows its name and saves its id and name, so
                // the next updateProfile sends that id.
                schoolRecyclerView.setAdapter(new SchoolListAdapter(mActivity, schoolArrayList, schoolObject ->
                {
                    try
                    {
                        dialog.dismiss();
                        schoolEditText.setText(schoolObject.getString("name"));
                        Utility.setSharedPreference(mActivity, Constant.SCHOOL_ID, schoolObject.getString("id"));
                        Utility.setSharedPreference(mActivity, Constant.SCHOOL_NAME, schoolObject.getString("name"));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }));

                dialog.findViewById(R.id.iv_close).setOnClickListener(v -> dialog.dismiss());
                dialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            MyDialog.iPhone("No school found. \nTry after some time or Contact Administrator on 08000000000", mActivity);
        }
    }

    /**
     * Fills the form from the server and rebuilds schoolArrayList. It runs on creation and again
     * after each successful update.
     */
    private void getProfileInfo()
    {
        progressBar.start();
        Log.e(TAG, "URL : " + "https://api.learning-portal.example/portal/index.php/User/prfofile");

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
            jsonObject.put("role", Utility.getSharedPreferences(mActivity, Constant.ROLE));
            jsonObject.put("device_id", Utility.getDeviceID(mActivity));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.e(TAG, "Input: " + jsonObject);

        NetworkConnection networkConnection = new NetworkConnection(mActivity);
        networkConnection.postJSON("https://api.learning-portal.example/portal/index.php/User/prfofile", jsonObject, new Status(), (url, response, status) ->
        {
            Log.e(TAG, "Response: " + response);

            if (response != null)
            {
                try
                {
                    if (response.getString("success").equalsIgnoreCase("true"))
                    {
                        // A fresh list keeps repeated loads from adding duplicates. If a later key
                        // is missing, the list stays empty and selectSchool shows the no-school
                        // message.
                        schoolArrayList = new ArrayList<>();

                        userNameEditText.setText(response.getString("name"));
                        // The activation code shown is the stored one, not a value from the reply.
                        activationCodeEditText.setText(Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
                        emailEditText.setText(response.getString("email"));
                        phoneEditText.setText(response.getString("mobile"));
                        schoolEditText.setText(response.getString("school"));
                        dobEditText.setText(response.getString("dob"));
                        accessLevelEditText.setText(response.getString("useraccess"));

                        // getJSONArray throws if "schoollist" is absent, which leads to the
                        // generic error dialog in the catch.
                        JSONArray schoolListArray = response.getJSONArray("schoollist");
                        for (int i = 0; i < schoolListArray.length(); i++)
                        {
                            schoolArrayList.add(schoolListArray.getJSONObject(i));
                        }

                        progressBar.stop();
                    }
                    else if (response.getString("success").equalsIgnoreCase("false"))
                    {
                        progressBar.stop();
                        MyDialog.iPhone(response.getString("message"), mActivity);
                    }
                    else if (response.getString("success").equalsIgnoreCase("warring"))
                    {
                        progressBar.stop();
                        Dialog dialog = MyDialog.iPhone(response.getString("message"), mActivity);
                        dialog.setCancelable(false);
                        dialog.findViewById(R.id.yes).setOnClickListener(v ->
                        {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            // System.exit ends the whole app process, not just this screen.
                            System.exit(0);
                        });
                    }
                    else
                    {
                        progressBar.stop();
                        MyDialog.iPhone("Something went wrong!", mActivity);
                    }
                }
                catch (Exception e)
                {
                    progressBar.stop();
                    e.printStackTrace();
                    MyDialog.iPhone("Something went wrong!", mActivity);
                }
            }
            else
            {
                progressBar.stop();
                MyDialog.iPhone("No response from server \nPlease try again!", mActivity);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
