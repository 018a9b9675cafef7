/*
 * Builds the teacher home screen: an image slider at the top and six tappable cards that open
 * teacher tools. onCreateView inflates the layout and runs init, which caches the host activity,
 * finds the views, sets this fragment as the click listener for the six cards and creates the
 * progress dialog; only then does it choose where the slides come from. With a connection it posts
 * the stored activation code to the slider service and, on a successful reply, passes the parsed
 * name and image URL pairs to populateSlider. Offline it fills the slider from two bundled
 * drawables instead. Both paths apply the same transition, indicator, hidden caption and 4000 ms
 * interval, while onStart and onStop resume and halt the automatic cycling.
 */
package com.valvavo.flextutor.teacher.fragmemt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.valvavo.flextutor.ConnectionHTTPS.NetworkConnection;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.activity.ClassAndSubjectActivity;
import com.valvavo.flextutor.activity.MyAccount;
import com.valvavo.flextutor.adapter.SchoolListAdapter;
import com.valvavo.flextutor.pojo.HomeSlider;
import com.valvavo.flextutor.teacher.activity.QuizOnDeviceActivity;
import com.valvavo.flextutor.teacher.activity.UploadActivity;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so the six cards wired in init all arrive at the single switch
 * in onClick.
 */
public class TeacherHomeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = TeacherHomeFragment.class.getSimpleName();
    /**
     * Cached from getActivity() in init and used as the Context for slides, dialogs and intents,
     * so it is only valid after init has run.
     */
    private Activity mActivity;
    private View mView;
    private SliderLayout mSliderLayout;
    /**
     * Replaced with a new list on every successful slider reply rather than appended to.
     */
    private ArrayList<HomeSlider> arrayList;
    /**
     * Shared by getHomeSlider and populateSlider: started before the request and stopped on every
     * outcome path, including populateSlider on success.
     */
    private CircularProgressBar progressBar;
    private AlertDialog.Builder builder;

    /**
     * Icons of the six cards, found in init and resized only on tablets.
     */
    private ImageView iv_cq, iv_qod, iv_sq, iv_ql, iv_mp, iv_sl;

    public TeacherHomeFragment() {
// Required empty public constructor
    }


    /**
     * Returns the inflated view whether or not the slider request has finished; network slides are
     * added later, when the callback runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_teacher_home, container, false);
        // Must run before either slider branch, because both use mSliderLayout and the network
        // branch also uses progressBar.
        init();
        // The connectivity check happens once, when the view is created; if the request later
        // fails, the offline drawables are not used as a fallback.
        if (Utility.isConnectingToInternet()) {
            getHomeSlider();
        } else {
            HashMap<String, Integer> file_maps = new HashMap<String, Integer>();
            // Each bundled slide has its own key, so both are shown.
            file_maps.put("1", R.drawable.slider_slide_1);
            file_maps.put("2", R.drawable.slider_slide_2);
            // The key string of each bundled slide becomes its "extra" value, so the slide from
            // slider_slide_1 carries "1".
            for (String name : file_maps.keySet()) {
                TextSliderView textSliderView = new TextSliderView(mActivity);
                textSliderView
                        .image(file_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                // slider clicks are ignored
                            }
                        });
//add your extra information
                textSliderView.bundle(new Bundle());
                // Attaches a fresh Bundle to each slide so its "extra" value is not shared with
                // any other slide.
                textSliderView.getBundle()
                        .putString("extra", name);
                mSliderLayout.addSlider(textSliderView);
            }
            // These settings mirror the ones at the end of populateSlider, so online and offline
            // sliders look and cycle the same.
            mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // Hides the description_layout of each slide as it appears, so the name stored with a
            // slide is never shown as a caption.
            mSliderLayout.setCustomAnimation(new DescriptionAnimation() {
                @Override
                public void onNextItemAppear(View view) {
                    View v = view.findViewById(R.id.description_layout);
                    v.setVisibility(View.INVISIBLE);
                }
            });
            // Time between automatic slide changes, in milliseconds.
            mSliderLayout.setDuration(4000);
        }
        return mView;
    }

    /*HOME SLIDER WEB SERVICE*/
    private void getHomeSlider() {
        // The progress dialog is not cancelable (see init), so the user waits until the callback
        // stops it.
        progressBar.start();
        String url = "https://learning.example/app/index.php/Page/getslider";
        Log.e(TAG, "Url : " + url);
        JSONObject inputJSON = new JSONObject();
        try {
            // If the key was never stored, whatever Utility.getSharedPreferences returns is sent;
            // a put failure is only logged, and the request still goes out without the field.
            inputJSON.put("activation_code", Utility.getSharedPreferences(getActivity(), Constant.ACTIVATION_CODE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "input : " + inputJSON);

        // The lambda runs when the POST completes; result is the parsed JSON reply, or null when
        // nothing usable came back.
        new NetworkConnection(getActivity()).postJSON(url, inputJSON, new Status(), (url1, result, status) -> {
            Log.e(TAG, "Response: " + String.valueOf(result));
            if (result != null) {
                try {
                    // success is compared as a string, ignoring case, so "true" and "TRUE" both
                    // count; a missing success key throws and lands in the catch below.
                    if (result.getString("success").equalsIgnoreCase("true")) {
                        arrayList = new ArrayList<>();
                        JSONArray jsonArray = result.getJSONArray("slider");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element must have both name and image_url, otherwise
                            // getString throws and the whole list is dropped. For example,
                            // {"success":"true","slider":[{"name":"a","image_url":"u"}]} yields
                            // one slide showing image u with extra "a".
                            arrayList.add(new HomeSlider(jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getString("image_url")));
                        }
                        populateSlider(arrayList);
                    } else if (result.getString("success").equalsIgnoreCase("false")) {
                        progressBar.stop();
                        MyDialog.iPhone(result.getString("message"), mActivity);
                    } else {
                        progressBar.stop();
                        MyDialog.iPhone("Something went wrong!", mActivity);
                    }
                } catch (Exception e) {
                    // Parse errors stop the spinner and are only logged; no dialog is shown and
                    // the slider stays empty.
                    progressBar.stop();
                    e.printStackTrace();
                }
            } else {
                // A null result shows a retry message and leaves the slider empty.
                progressBar.stop();
                MyDialog.iPhone("No response from server \n" + "Please try again!", mActivity);
            }
        });
    }

    /**
     * Prepares the views and helpers that onCreateView and the slider code depend on; it reads
     * mView, so it must follow inflation.
     */
    private void init() {
        mActivity = getActivity();
        mSliderLayout = mView.findViewById(R.id.teacher_slider);
        // On tablets the slider is stretched to the full display width with a fixed height of 300
        // pixels.
        if (getResources().getBoolean(R.bool.isTablet)) {
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            // LinearLayout.LayoutParams assumes the slider's parent is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, 300);
            mSliderLayout.setLayoutParams(layoutParams);
        }
        mView.findViewById(R.id.cv_teacher_container1).setOnClickListener(this);
        mView.findViewById(R.id.cv_teacher_container2).setOnClickListener(this);
        mView.findViewById(R.id.cv_teacher_container3).setOnClickListener(this);
        mView.findViewById(R.id.cv_teacher_container4).setOnClickListener(this);
        mView.findViewById(R.id.cv_teacher_container5).setOnClickListener(this);
        mView.findViewById(R.id.cv_teacher_container6).setOnClickListener(this);
        // Created once per view and reused by every slider request.
        progressBar = new CircularProgressBar(getActivity());
        progressBar.setCancelable(false);
        builder = new AlertDialog.Builder(getActivity());

        /*IMAGE COMMAN CODE*/
        iv_cq = mView.findViewById(R.id.iv_cq);
        iv_qod = mView.findViewById(R.id.iv_qod);
        iv_sq = mView.findViewById(R.id.iv_sq);
        iv_ql = mView.findViewById(R.id.iv_ql);
        iv_mp = mView.findViewById(R.id.iv_mp);
        iv_sl = mView.findViewById(R.id.iv_sl);

        if (getResources().getBoolean(R.bool.isTablet)) {
            // All six icons share this single 90 by 90 pixel params object, centred in each icon's
            // RelativeLayout parent, so any later change to it affects every icon.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(90, 90);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_cq.setBackgroundResource(R.drawable.icon_take_test_120);
            iv_cq.setLayoutParams(layoutParams);
            iv_qod.setBackgroundResource(R.drawable.icon_test_exam_library_120);
            iv_qod.setLayoutParams(layoutParams);
            iv_sq.setBackgroundResource(R.drawable.icon_videos_120);
            iv_sq.setLayoutParams(layoutParams);
            iv_ql.setBackgroundResource(R.drawable.icon_books_120);
            iv_ql.setLayoutParams(layoutParams);
            iv_mp.setBackgroundResource(R.drawable.icon_profile_120);
            iv_mp.setLayoutParams(layoutParams);
            iv_sl.setBackgroundResource(R.drawable.icon_scores_120);
            iv_sl.setLayoutParams(layoutParams);
        }
    }

    /**
     * Called only from the successful branch of getHomeSlider, with the freshly parsed list.
     */
    private void populateSlider(ArrayList<HomeSlider> arrayList) {
        // Stopped first, so the spinner closes even when the list is empty; an empty list adds no
        // slides but still applies the settings below.
        progressBar.stop();
        for (int i = 0; i < arrayList.size(); i++) {
            TextSliderView textSliderView = new TextSliderView(mActivity);
            textSliderView
                    .image(arrayList.get(i).getImageUrl())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // slider clicks are ignored
                        }
                    });

            //add your extra information
            textSliderView.bundle(new Bundle());
            // Stores the slide's name under "extra", the same key the offline slides use.
            textSliderView.getBundle()
                    .putString("extra", arrayList.get(i).getName());
            mSliderLayout.addSlider(textSliderView);
        }
        mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSliderLayout.setCustomAnimation(new DescriptionAnimation() {
            @Override
            public void onNextItemAppear(View view) {
                View v = view.findViewById(R.id.description_layout);
                v.setVisibility(View.INVISIBLE);
            }
        });
        // Same 4000 ms interval as the offline slider.
        mSliderLayout.setDuration(4000);
    }

    /**
     * Routes each card tap by view id; cards 1 to 3 and 6 act without a connection check, while 4
     * and 5 need the internet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_teacher_container1:
                // The upload choices are built locally as JSON objects with name and id, the shape
                // SchoolListAdapter hands back when an item is picked.
                ArrayList<JSONObject> arrayList = new ArrayList<>();
                try {
                    JSONObject json1 = new JSONObject();
                    json1.put("name", "Books");
                    json1.put("id", "1");
                    arrayList.add(json1);
                    JSONObject json2 = new JSONObject();
                    json2.put("name", "Video");
                    json2.put("id", "2");
                    arrayList.add(json2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (arrayList.size() > 0) {
                    Dialog dialog = new Dialog(mActivity);
                    try {
                        // requestFeature has to come before setContentView, or Android throws;
                        // hiding the title lets the custom layout fill the dialog.
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        // A transparent window background lets the layout's own background and
                        // shape show through.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setContentView(R.layout.dialog_school_list);
                        // Runs after setContentView so the dialog spans the screen width and wraps
                        // its content height.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView tv_title = dialog.findViewById(R.id.tv_title);
                        tv_title.setText("Upload content type");
                        RecyclerView rv_school_list = dialog.findViewById(R.id.rv_school_list);
                        rv_school_list.setLayoutManager(new LinearLayoutManager(mActivity));
                        // The callback receives the picked JSON object and dismisses the list
                        // before moving on.
                        rv_school_list.setAdapter(new SchoolListAdapter(mActivity, arrayList, object -> {
                            try {
                                dialog.dismiss();
                                // An id of "3" first shows the upload warning, and UploadActivity
                                // opens only after "Okay" is tapped; any other id opens it
                                // straight away.
                                if (object.getString("id").equalsIgnoreCase("3")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                    builder.setMessage(getString(R.string.txt_upload_warring))
                                            .setCancelable(true)
                                            .setPositiveButton("Okay", (dialog1, id) -> {
                                                dialog1.cancel();
                                                try {
                                                    Intent intent = new Intent(mActivity, UploadActivity.class);
                                                    intent.putExtra("name", object.getString("name"));
                                                    intent.putExtra("id", object.getString("id"));
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    // UploadActivity receives the picked choice's name and id as
                                    // string extras, for example "Books" and "1".
                                    Intent intent = new Intent(mActivity, UploadActivity.class);
                                    intent.putExtra("name", object.getString("name"));
                                    intent.putExtra("id", object.getString("id"));
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }));
                        // The close icon dismisses without choosing anything.
                        dialog.findViewById(R.id.iv_close).setOnClickListener(v1 -> dialog.dismiss());
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MyDialog.iPhone("No school found. \nTry after some time or Contact Administrator on 01234567890", mActivity);
                }
                break;
            case R.id.cv_teacher_container2:
                // Opens the on-device quiz screen without checking connectivity.
                startActivity(new Intent(mActivity, QuizOnDeviceActivity.class));
                break;
            case R.id.cv_teacher_container3:
                // Shared quizzes and scores (card 6) only show a toast.
                Utility.showToast(mActivity, "Shared Quizzes");
                break;
            case R.id.cv_teacher_container4:
                // Class and subject selection and the account screen both require a connection;
                // without one the standard internet alert is shown instead.
                if (Utility.isConnectingToInternet()) {
                    startActivity(new Intent(mActivity, ClassAndSubjectActivity.class));
                } else {
                    Utility.showInternetAlert(mActivity);
                }
                break;
            case R.id.cv_teacher_container5:
                if (Utility.isConnectingToInternet()) {
                    startActivity(new Intent(mActivity, MyAccount.class));
                } else {
                    Utility.showInternetAlert(mActivity);
                }
                break;
            case R.id.cv_teacher_container6:
                Utility.showToast(mActivity, "My scores");
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarted each time the fragment is visible again, after onStop stopped it.
        mSliderLayout.startAutoCycle();
    }

    @Override
    public void onStop() {
        // Auto cycling is halted before super.onStop, so the slider stops changing while the
        // fragment is not visible.
        mSliderLayout.stopAutoCycle();
        super.onStop();
    }
}
