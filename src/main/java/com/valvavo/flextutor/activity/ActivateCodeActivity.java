/*
 * Runs a two-step activation and sign-up screen. A typed code is posted with the device id for
 * verification. A positive reply fills a hidden form with the server's profile, stores the school
 * id and name in shared preferences, and keeps the school list for selectSchool. Continue checks
 * the form, posts it with the verified code, device id and push token, stores code, name and role,
 * then opens the student or teacher home by role. A "try" launch fills in DEMOSTUDENT and verifies
 * it at once, and some failures relaunch the screen in "code" mode.
 */
package com.valvavo.flextutor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.valvavo.flextutor.ConnectionHTTPS.NetworkConnection;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.SchoolListAdapter;
import com.valvavo.flextutor.teacher.activity.TeacherHomeActivity;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivateCodeActivity extends AppCompatActivity {

    private static final String TAG = ActivateCodeActivity.class.getSimpleName();
    /**
     * Hidden by init and shown only after a code is verified.
     */
    private LinearLayout signUpForm;
    private Activity mActivity;
    private EditText nameEditText, phoneEditText, emailEditText, schoolEditText, dobEditText, roleEditText, accessLevelEditText;
    /**
     * Null until the first successful verification, then rebuilt on each one; selectSchool reads
     * it.
     */
    private ArrayList<JSONObject> schoolArrayList;
    /**
     * Code returned by the server on verification and sent back on sign-up, which may differ from
     * the text typed in the box.
     */
    private String activationCode;
    private CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_code);
        // Keeps the soft keyboard closed when the screen opens; the check button sets the same
        // mode again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fullScreenActivity();
        // Must run before the listeners below, which use the views and progress bar it assigns,
        // and before the try launch clicks the check button.
        init();

        // The help button and the phone number both open AboutUsActivity.
        findViewById(R.id.helpButton).setOnClickListener(view -> {
            startActivity(new Intent(this, AboutUsActivity.class));
        });
        findViewById(R.id.phoneNumber).setOnClickListener(view -> {
            startActivity(new Intent(this, AboutUsActivity.class));
        });
        findViewById(R.id.buyActivationCode).setOnClickListener(view -> {
            // Opens the code purchase page in whichever app handles a view intent.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://learning-site.example/get-codes")));
        });
        findViewById(R.id.btn_check_activate_code_validity).setOnClickListener(view -> {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // This local shadows the field, so the server's code is written through this. further
            // down.
            String activationCode = ((EditText) findViewById(R.id.et_activation_code)).getText().toString().trim();
            // Only an empty or whitespace-only entry is rejected here; any other text is sent to
            // the server.
            if (activationCode.equalsIgnoreCase("")) {
                Utility.showToast(mActivity, "Invalid activation code");
            } else if (Utility.isConnectingToInternet()) {
                // Started before the request and stopped on every branch of the callback,
                // exceptions included.
                progressBar.start();
                String URL = "https://learning-server.example/portal/index.php/User/Verify_activation_code";
                Log.e(TAG, "URL: " + URL);
                JSONObject input = new JSONObject();
                try {
                    input.put("code", activationCode);
                    input.put("device_id", Utility.getDeviceID(mActivity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "Input: " + input);
                NetworkConnection networkConnection = new NetworkConnection(mActivity);
                // A fresh Status per request; the callback reads only the response, where null
                // means the request failed.
                networkConnection.postJSON(URL, input, new Status(), (url, response, status) -> {
                    Log.e(TAG, "Response: " + response);
                    if (response != null) {
                        try {
                            // success is compared as text against true, false and warring, and any
                            // other value gets the generic dialog. A missing key throws, and the
                            // catch below then only stops the progress bar.
                            if (response.getString("success").equalsIgnoreCase("true")) {
                                // Replaced on each successful check, so repeated checks do not
                                // pile up duplicate schools.
                                schoolArrayList = new ArrayList<>();
                                Utility.showToast(mActivity, response.getString("message"));
                                this.activationCode = response.getString("activation_code");
                                // This stored school id is what sign-up sends, unless the user
                                // picks another school in selectSchool.
                                Utility.setSharedPreference(mActivity, Constant.SCHOOL_ID, response.getString("school_id"));
                                Utility.setSharedPreference(mActivity, Constant.SCHOOL_NAME, response.getString("school_name"));
                                nameEditText.setText(response.getString("name"));
                                phoneEditText.setText(response.getString("mobile"));
                                dobEditText.setText(response.getString("dob"));
                                emailEditText.setText(response.getString("email"));
                                schoolEditText.setText(response.getString("school_name"));
                                roleEditText.setText(response.getString("role"));
                                accessLevelEditText.setText(response.getString("useraccess"));

                                JSONArray schoolList = response.getJSONArray("schoollist");
                                for (int i = 0; i < schoolList.length(); i++) {
                                    schoolArrayList.add(schoolList.getJSONObject(i));
                                }
                                // The spinner stops here only after every field and list entry is
                                // read. If any read throws, the catch stops it instead and the
                                // form stays hidden.
                                progressBar.stop();
                                signUpForm.setVisibility(View.VISIBLE);
                            } else if (response.getString("success").equalsIgnoreCase("false")) {
                                progressBar.stop();
                                MyDialog.iPhone(response.getString("message"), mActivity);
                            } else if (response.getString("success").equalsIgnoreCase("warring")) {
                                progressBar.stop();
                                Dialog dialog = MyDialog.iPhone(response.getString("message"), mActivity);
                                dialog.findViewById(R.id.yes).setOnClickListener(view2 -> {
                                    dialog.dismiss();
                                    if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("try")) {
                                        startActivity(new Intent(this, ActivateCodeActivity.class).putExtra("type", "code"));
                                        finish();
                                    }
                                });
                            } else {
                                progressBar.stop();
                                MyDialog.iPhone("Something went wrong!", mActivity);
                            }
                        } catch (Exception e) {
                            progressBar.stop();
                            e.printStackTrace();
                        }
                    } else {
                        progressBar.stop();
                        MyDialog.iPhone("No response from server \nPlease try again!", mActivity);
                    }
                });
            } else {
                Utility.showInternetAlert(mActivity);
            }
        });

        // for direct activation
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("try")) {
            ((EditText) findViewById(R.id.et_activation_code)).setText("DEMOSTUDENT");
            // callOnClick has an effect only because the listener was set above. The code section
            // is then hidden, so a try user never sees the entry box.
            findViewById(R.id.btn_check_activate_code_validity).callOnClick();
            findViewById(R.id.codeEditingSection).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_continue).setOnClickListener(view -> {
            String name = nameEditText.getText().toString().trim();
            String email = emailEditText.getText().toString().trim();
            String mobile = phoneEditText.getText().toString().trim();
            String school = schoolEditText.getText().toString().trim();
            String role = roleEditText.getText().toString().trim();
            String dob = dobEditText.getText().toString().trim();
            String access_level = accessLevelEditText.getText().toString().trim();
            // The checks run in this order and only the first failure is shown. Role and access
            // level are not checked and may be sent empty.
            if (name.equalsIgnoreCase("")) {
                Utility.showToast(mActivity, "Name should not be empty!");
            } else if (!Utility.isValidEmail(email)) {
                Utility.showToast(mActivity, "Invalid email address!");
            } else if (!Utility.isValidMobile(mobile)) {
                Utility.showToast(mActivity, "Invalid mobile number!");
            } else if (school.equalsIgnoreCase("")) {
                Utility.showToast(mActivity, "School name should not be empty!");
            } else if (dob.equalsIgnoreCase("")) {
                Utility.showToast(mActivity, "Date of birth should not be empty!");
            } else if (Utility.isConnectingToInternet()) {
                progressBar.start();
                String URL = "https://learning-server.example/portal/index.php/User/signUp";
                Log.e(TAG, "URL: " + URL);
                // getToken returns null when Firebase has not issued a token yet.
                String gcmToken = FirebaseInstanceId.getInstance().getToken();
                Log.e(TAG, "Gcm Token: " + gcmToken);
                JSONObject input = new JSONObject();
                try {
                    // Sends the code from the verification reply, not the text box; it is set only
                    // by the successful verification that also reveals this form.
                    input.put("activation_code", activationCode);
                    input.put("name", name);
                    input.put("email", email);
                    input.put("mobile", mobile);
                    // Sends the stored school id; the school box shows only the name.
                    input.put("school", Utility.getSharedPreferences(mActivity, Constant.SCHOOL_ID));
                    input.put("dob", dob);
                    input.put("role", role);
                    input.put("user_access_level", access_level);
                    input.put("device_id", Utility.getDeviceID(mActivity));
                    input.put("gcm_id", gcmToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "Input: " + input);
                NetworkConnection networkConnection = new NetworkConnection(mActivity);
                networkConnection.postJSON(URL, input, new Status(), (url, response, status) -> {
                    Log.e(TAG, "Response: " + response);
                    if (response != null) {
                        try {
                            if (response.getString("success").equalsIgnoreCase("true")) {
                                String message = response.getString("message");
                                // Demo codes also store the current time as a decimal string of
                                // epoch milliseconds.
                                if (response.getString("activation_code").equalsIgnoreCase("demostudent") || response.getString("activation_code").equalsIgnoreCase("demoteacher")) {
                                    String nowTime = String.valueOf(System.currentTimeMillis());
                                    Utility.setSharedPreference(mActivity, Constant.DEMO_CODE_ACTIVATION_TIME, nowTime);
                                }
                                // Role must be stored before getInsideTheApp, which reads it back
                                // from shared preferences to choose the home screen.
                                Utility.setSharedPreference(mActivity, Constant.ACTIVATION_CODE, response.getString("activation_code"));
                                Utility.setSharedPreference(mActivity, Constant.NAME, response.getString("name"));
                                Utility.setSharedPreference(mActivity, Constant.ROLE, response.getString("role"));
                                getInsideTheApp(message);
                            } else if (response.getString("success").equalsIgnoreCase("false")) {
                                progressBar.stop();
                                MyDialog.iPhone(response.getString("message"), mActivity);
                                // In try mode, a refused demo sign-up shows the message,
                                // relaunches this screen in code mode and closes this instance.
                                if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("try")) {
                                    startActivity(new Intent(this, ActivateCodeActivity.class).putExtra("type", "code"));
                                    finish();
                                }
                            } else {
                                progressBar.stop();
                                MyDialog.iPhone("Something went wrong!", mActivity);
                            }
                        } catch (Exception e) {
                            progressBar.stop();
                            e.printStackTrace();
                        }
                    } else {
                        progressBar.stop();
                        MyDialog.iPhone("No response from server \nPlease try again!", mActivity);
                    }
                });
            } else {
                Utility.showInternetAlert(mActivity);
            }
        });
    }

    /**
     * Any stored role other than student (case ignored) opens the teacher home, so an unknown role
     * is routed there too. finish() removes this screen, so back does not return to activation.
     */
    private void getInsideTheApp(String message) {
        progressBar.stop();
        Utility.showToast(mActivity, message);
        Intent homeIntent;
        if (Utility.getSharedPreferences(mActivity, Constant.ROLE).equalsIgnoreCase("student")) {
            homeIntent = new Intent(mActivity, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            homeIntent = new Intent(mActivity, TeacherHomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(homeIntent);
        finish();
    }


    /**
     * mActivity is the context for every toast, dialog and request on this screen. The progress
     * bar is made non-cancelable, so the stop() calls end it.
     */
    private void init() {
        mActivity = this;

        signUpForm = (LinearLayout) findViewById(R.id.ll_sign_up_form);
        signUpForm.setVisibility(View.GONE);

        progressBar = new CircularProgressBar(mActivity);
        progressBar.setCancelable(false);

        nameEditText = (EditText) findViewById(R.id.et_name);
        emailEditText = (EditText) findViewById(R.id.et_email);
        phoneEditText = (EditText) findViewById(R.id.et_phone);
        roleEditText = (EditText) findViewById(R.id.et_role);
        accessLevelEditText = (EditText) findViewById(R.id.et_access_level);
        schoolEditText = (EditText) findViewById(R.id.et_school);
        dobEditText = (EditText) findViewById(R.id.et_dob);
    }


    /**
     * Needs a successful verification first, since that creates schoolArrayList. A picked school
     * overwrites the box text and the stored school id and name, so sign-up sends the chosen id.
     */
    public void selectSchool(View view) {
        if (schoolArrayList.size() > 0) {
            Dialog dialog = new Dialog(mActivity);
            try {
                // requestFeature must come before setContentView or Android throws. Any failure in
                // building the dialog is caught below, and then no dialog appears.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_school_list);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                RecyclerView schoolRecyclerView = (RecyclerView) dialog.findViewById(R.id.rv_school_list);
                schoolRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                SchoolListAdapter schoolListAdapter = new SchoolListAdapter(mActivity, schoolArrayList, schoolObject -> {
                    try {
                        dialog.dismiss();
                        schoolEditText.setText(schoolObject.getString("name"));
                        Utility.setSharedPreference(mActivity, Constant.SCHOOL_ID, schoolObject.getString("id"));
                        Utility.setSharedPreference(mActivity, Constant.SCHOOL_NAME, schoolObject.getString("name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
                schoolRecyclerView.setAdapter(schoolListAdapter);

                dialog.findViewById(R.id.iv_close).setOnClickListener(v -> dialog.dismiss());
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty school list from the server shows a message instead of an empty picker.
            MyDialog.iPhone("No school found. \nTry after some time or Contact Administrator on 08000000000", mActivity);
        }
    }

    /**
     * Full Screen Activity
     */
    private void fullScreenActivity() {
        // Hides only the support action bar; the status bar is left as it is.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    /**
     * Limits birth dates to the range from the start of 1900 to 1 January of the year twelve years
     * back.
     */
    public void selectDate(View view) {
        // If a parse throws, the remaining bound keeps 0 and is passed to the picker as is.
        long min = 0;
        long max = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            // Only the year is kept after subtracting 12, and day and month are fixed at 1
            // January. If the current year is Y, the latest pickable day is 1 January of Y−12,
            // even late in year Y.
            calendar.add(Calendar.YEAR, -12);
            int maxCalYear = calendar.get(Calendar.YEAR);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

            min = dateFormat.parse("01-01-1900").getTime();

            max = dateFormat.parse("01-01-" + maxCalYear).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DatePickerDialog.Builder ib = new DatePickerDialog.Builder() {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                // The picked date is read as a time, so no locale's date text is parsed back.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                // The picker gives epoch milliseconds, formatted in the default time zone with the
                // same dd-MM-yyyy pattern used for the bounds.
                Date date = new Date(dialog.getDate());

                dobEditText.setText(sdf.format(date));

                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        }.dateRange(min, max);

        ib.positiveAction("OK")
                .negativeAction("CANCEL");
        // The builder is wrapped in a DialogFragment and shown through the support fragment
        // manager without a tag.
        DialogFragment fragment = DialogFragment.newInstance(ib);
        fragment.show(getSupportFragmentManager(), null);
    }
}
