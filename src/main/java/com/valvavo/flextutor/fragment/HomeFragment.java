/*
 * Builds the home screen: a slide carousel on top and a grid of tiles, each of which opens another
 * screen, asks the user to choose in an alert, or first checks the activation code with the
 * server. onCreateView inflates the layout and calls init, which wires the tile clicks and creates
 * the shared progress dialog and alert builder. The carousel is then filled either from the
 * server, through getHomeSlider and populateSlider, or from two bundled images. The book and video
 * tiles open a file picker under one request code, and onActivityResult plays the chosen video or
 * decrypts the chosen book before opening it. The chat tile, after a valid code check, goes
 * through checkFirstAndCreateUser, which sets up a chat user once and records that in shared
 * preferences.
 */
package com.valvavo.flextutor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.valvavo.flextutor.ApplicationController;
import com.valvavo.flextutor.ConnectionHTTPS.NetworkConnection;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.activity.BooksClassAndSubjectActivity;
import com.valvavo.flextutor.activity.ClassAndSubjectActivity;
import com.valvavo.flextutor.activity.FileExplore;
import com.valvavo.flextutor.activity.HelpActivity;
import com.valvavo.flextutor.activity.MyAccount;
import com.valvavo.flextutor.activity.OnlineClassesActivity;
import com.valvavo.flextutor.activity.PlayVideo;
import com.valvavo.flextutor.activity.ReadPDFOffLineActivity;
import com.valvavo.flextutor.activity.ScoreLogActivity;
import com.valvavo.flextutor.activity.TakeTestActivity;
import com.valvavo.flextutor.activity.VideoClassAndSubjectActivity;
import com.valvavo.flextutor.chatUtility.activities.ChatCurrentActivity;
import com.valvavo.flextutor.pojo.HomeSlider;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Encryptor;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class HomeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Set in init from getActivity and used by every click handler and network callback after
     * that, including callbacks that arrive once onCreateView has returned.
     */
    private Activity mActivity;
    private View mView;
    private ImageView elImageView, videoImageView, booksImageView, viewProfileImageView, myScoreImageView,
            onlineClassesImageView, flexopediaImageView, chatImageView, helpImageView;
    /**
     * One builder is shared by every option dialog. Each tile click sets its message and both
     * buttons again before create, and the nested storage dialogs overwrite the same builder while
     * the outer dialog is being cancelled.
     */
    private AlertDialog.Builder builder;
    /**
     * Non-cancelable spinner created in init. getHomeSlider starts it, and each branch of the
     * slider response stops it, either directly or through populateSlider.
     */
    private CircularProgressBar progressBar;
    /**
     * Replaced by a fresh list on each successful slider response; only populateSlider reads its
     * items.
     */
    private ArrayList<HomeSlider> arrayList;
    /**
     * Carousel view from the layout. Slides are added to it by onCreateView or populateSlider, and
     * onStart and onStop control its auto cycle.
     */
    private SliderLayout mSliderLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        // init must run first because it sets mActivity, mSliderLayout and progressBar, which both
        // branches below use.
        init();
        // Online, the slides arrive later from the server. Offline, the two bundled drawables are
        // added at once, with the same transformer, indicator, animation and duration that
        // populateSlider uses for server slides.
        if (Utility.isConnectingToInternet()) {
            getHomeSlider();
        } else {
            // Each bundled slide has its own key, so both are shown.
            HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
            hashMap.put("1", R.drawable.slider_slide_1);
            hashMap.put("2", R.drawable.slider_slide_2);
            for (String name : hashMap.keySet()) {
                TextSliderView textSliderView = new TextSliderView(mActivity);
                textSliderView
                        .image(hashMap.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(baseSliderView -> {
                        });
                //add your extra information
                textSliderView.bundle(new Bundle());
                // The key goes into the slide's bundle under "extra", the same key under which
                // populateSlider stores a server slide's name.
                textSliderView.getBundle()
                        .putString("extra", name);
                mSliderLayout.addSlider(textSliderView);
            }
            // Accordion page transition, with the position indicator centred at the bottom of the
            // carousel.
            mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // Hides each slide's description area as it comes in, so only the image shows.
            mSliderLayout.setCustomAnimation(new DescriptionAnimation() {
                @Override
                public void onNextItemAppear(View view) {
                    view.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
                }
            });
            // 4000 ms between automatic slide changes; the cycling itself starts in onStart.
            mSliderLayout.setDuration(4000);
        }
        return mView;
    }

    /**
     * Posts the stored activation code to the slider endpoint. The callback runs later, after
     * onCreateView has already returned the view. On a "true" answer it turns the "slider" array
     * into HomeSlider items, each made from name and image_url, and passes them to populateSlider.
     */
    private void getHomeSlider() {
        progressBar.start();
        Log.e(TAG, "Url : " + "https://learning-portal.example/portal/index.php/Page/getslider");
        JSONObject input = new JSONObject();
        // A failure while building the input is only logged, and the request is still sent.
        try {
            input.put("activation_code", Utility.getSharedPreferences(getActivity(), Constant.ACTIVATION_CODE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkConnection networkConnection = new NetworkConnection(getActivity());
        networkConnection.postJSON("https://learning-portal.example/portal/index.php/Page/getslider", input, new Status(), (url, response, status) -> {
            Log.e(TAG, "Response: " + response);
            if (response != null) {
                try {
                    // success is read as a string and compared ignoring case. A value other than
                    // true or false shows a generic message, and a missing key throws into the
                    // catch, which stops the spinner without showing any dialog.
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        arrayList = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("slider");
                        // Each element needs both name and image_url. One missing field throws,
                        // which drops the whole list, skips populateSlider and only stops the
                        // spinner.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(new HomeSlider(jsonArray.getJSONObject(i).getString("name"),
                                    jsonArray.getJSONObject(i).getString("image_url")));
                        }
                        // populateSlider stops the spinner, so this branch has no stop call of its
                        // own.
                        populateSlider(arrayList);
                    } else if (response.getString("success").equalsIgnoreCase("false")) {
                        progressBar.stop();
                        MyDialog.iPhone(response.getString("message"), mActivity);
                    } else {
                        progressBar.stop();
                        MyDialog.iPhone("Something went wrong!", mActivity);
                    }
                } catch (Exception e) {
                    progressBar.stop();
                    e.printStackTrace();
                }
            } else {
                // A null response is treated as no answer from the server: the spinner stops and a
                // retry message is shown.
                progressBar.stop();
                MyDialog.iPhone("No response from server \nPlease try again!", mActivity);
            }
        });
    }

    /**
     * Caches the activity, sizes the carousel and icons for tablets, routes every tile to onClick,
     * and builds the spinner and the alert builder that the other methods share.
     */
    private void init() {
        mActivity = getActivity();
        mSliderLayout = mView.findViewById(R.id.slider);
        // On tablets the carousel takes the full display width and a fixed height of 300.
        // LayoutParams sizes are in pixels, so the on-screen height varies with screen density.
        if (getResources().getBoolean(R.bool.isTablet)) {
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, 300);
            mSliderLayout.setLayoutParams(lp);
        }
        // All nine tile containers share this fragment as their listener, and onClick picks the
        // action by view id.
        mView.findViewById(R.id.cv_container_books)
                .setOnClickListener(this);
        mView.findViewById(R.id.cv_container_videos)
                .setOnClickListener(this);
        mView.findViewById(R.id.cv_container_test_exam)
                .setOnClickListener(this);
        mView.findViewById(R.id.cv_container_my_score)
                .setOnClickListener(this);
        mView.findViewById(R.id.cv_container_online_classes)
                .setOnClickListener(this);
        mView.findViewById(R.id.cv_container_flexopedia)
                .setOnClickListener(this);
        mView.findViewById(R.id.cv_container_view_refresh_profile)
                .setOnClickListener(this);
        mView.findViewById(R.id.cv_container_chat)
                .setOnClickListener(this);
        mView.findViewById(R.id.cv_container_help)
                .setOnClickListener(this);
        helpImageView = mView.findViewById(R.id.iv_help);
        elImageView = mView.findViewById(R.id.iv_el);
        videoImageView = mView.findViewById(R.id.iv_video);
        booksImageView = mView.findViewById(R.id.iv_books);
        viewProfileImageView = mView.findViewById(R.id.iv_view_profile);
        myScoreImageView = mView.findViewById(R.id.iv_my_score);
        onlineClassesImageView = mView.findViewById(R.id.iv_oc);
        flexopediaImageView = mView.findViewById(R.id.iv_flexopedia);
        chatImageView = mView.findViewById(R.id.iv_chat);
        // Tablet icons switch to the 120 drawables. All of them get one shared params object, 90
        // by 90 pixels and centred horizontally.
        if (getResources().getBoolean(R.bool.isTablet)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(90, 90);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            helpImageView.setLayoutParams(layoutParams);
            helpImageView.setBackgroundResource(R.drawable.icon_help_120);
            helpImageView.setLayoutParams(layoutParams);
            elImageView.setBackgroundResource(R.drawable.icon_test_exam_library_120);
            elImageView.setLayoutParams(layoutParams);
            videoImageView.setBackgroundResource(R.drawable.icon_videos_120);
            videoImageView.setLayoutParams(layoutParams);
            booksImageView.setBackgroundResource(R.drawable.icon_books_120);
            booksImageView.setLayoutParams(layoutParams);
            viewProfileImageView.setBackgroundResource(R.drawable.icon_profile_120);
            viewProfileImageView.setLayoutParams(layoutParams);
            myScoreImageView.setBackgroundResource(R.drawable.icon_scores_120);
            myScoreImageView.setLayoutParams(layoutParams);
            onlineClassesImageView.setBackgroundResource(R.drawable.icon_online_class_120);
            onlineClassesImageView.setLayoutParams(layoutParams);
            flexopediaImageView.setBackgroundResource(R.drawable.icon_flexopedia_120);
            flexopediaImageView.setLayoutParams(layoutParams);
            chatImageView.setBackgroundResource(R.drawable.icon_chat_120);
            chatImageView.setLayoutParams(layoutParams);
        }
        // Created here rather than in getHomeSlider so that the slider, chat and online-class
        // responses and the book decryption in onActivityResult all use the same instance.
        progressBar = new CircularProgressBar(getActivity());
        progressBar.setCancelable(false);
        builder = new AlertDialog.Builder(getActivity());
    }

    /**
     * Stops the spinner first, then adds one image slide per item, each loaded from its image URL
     * with its name stored under "extra". It then applies the same carousel settings as the
     * offline branch of onCreateView. An empty list adds no slides but still configures the
     * carousel.
     */
    private void populateSlider(ArrayList<HomeSlider> list) {
        progressBar.stop();
        for (int i = 0; i < list.size(); i++) {
            TextSliderView textSliderView = new TextSliderView(mActivity);
            textSliderView
                    .image(list.get(i)
                            .getImageUrl())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(baseSliderView -> {
                    });
            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", list.get(i)
                            .getName());
            // addSlider appends, so any slides already present stay in the carousel.
            mSliderLayout.addSlider(textSliderView);
        }
        mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSliderLayout.setCustomAnimation(new DescriptionAnimation() {
            @Override
            public void onNextItemAppear(View view) {
                view.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
            }
        });
        mSliderLayout.setDuration(4000);
    }

    /**
     * Dispatches on the tapped tile's id. Tiles that depend on the network check connectivity
     * first and show the internet alert when there is none.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // The positive button opens the book download screen when online. The negative button
            // reads a local book through FileExplore. When external storage is available it first
            // asks whether to look on the phone or the SD card; otherwise it goes straight to
            // phone storage.
            case R.id.cv_container_books:
                builder.setMessage(getString(R.string.message_book_option_click))
                        .setCancelable(true)
                        .setPositiveButton("DOWNLOAD BOOKS", (dialog, id) -> {
                            dialog.cancel();
                            if (Utility.isConnectingToInternet()) {
                                startActivity(new Intent(mActivity, BooksClassAndSubjectActivity.class));
                            } else {
                                Utility.showInternetAlert(mActivity);
                            }
                        })
                        .setNegativeButton("READ BOOK", (dialog, id) -> {
                            dialog.cancel();
                            if (Utility.isExternalStorageAvailable(getActivity())) {
                                // Reuses the shared builder, so these buttons replace the outer
                                // dialog's buttons inside the builder. The next tap on a tile sets
                                // its own buttons again before create.
                                builder.setMessage("Select Book storage")
                                        .setCancelable(true)
                                        .setPositiveButton("PHONE", (dialog1, id1) -> {
                                            dialog1.cancel();
                                            Intent intent1 = new Intent(getActivity(), FileExplore.class);
                                            intent1.putExtra("type", getString(R.string.books_folder));
                                            // An empty location selects phone storage, while the
                                            // SD card button passes EXTERNAL_FILE_LOCATION
                                            // instead.
                                            intent1.putExtra("location", "");
                                            // 7653 is the request code that onActivityResult
                                            // checks. There, "type", "path" and "file_name" are
                                            // read from the returned data to decide which file to
                                            // open.
                                            startActivityForResult(intent1, 7653);
                                        })
                                        .setNegativeButton("SD CARD", (dialog1, id1) -> {
                                            dialog1.cancel();
                                            Intent intent1 = new Intent(getActivity(), FileExplore.class);
                                            intent1.putExtra("type", getString(R.string.books_folder));
                                            intent1.putExtra("location", ApplicationController.EXTERNAL_FILE_LOCATION);
                                            startActivityForResult(intent1, 7653);
                                        });
                                builder.create()
                                        .show();
                            } else {
                                // With no external storage there is nothing to choose, so the
                                // picker opens on phone storage directly.
                                Intent intent1 = new Intent(getActivity(), FileExplore.class);
                                intent1.putExtra("type", getString(R.string.books_folder));
                                intent1.putExtra("location", "");
                                startActivityForResult(intent1, 7653);
                            }
                        });
                builder.create()
                        .show();
                break;
            // Same flow as the books tile but with the videos folder as type, so onActivityResult
            // plays the picked file instead of decrypting it.
            case R.id.cv_container_videos:
                builder.setMessage(getString(R.string.message_video_option_click))
                        .setCancelable(true)
                        .setPositiveButton("DOWNLOAD VIDEOS", (dialog, id) -> {
                            dialog.cancel();
                            if (Utility.isConnectingToInternet()) {
                                startActivity(new Intent(mActivity, VideoClassAndSubjectActivity.class));
                            } else {
                                Utility.showInternetAlert(mActivity);
                            }
                        })
                        .setNegativeButton("VIEW VIDEO", (dialog, id) -> {
                            dialog.cancel();
                            if (Utility.isExternalStorageAvailable(getActivity())) {
                                builder.setMessage("Select Video storage")
                                        .setCancelable(true)
                                        .setPositiveButton("PHONE", (dialog1, id1) -> {
                                            dialog1.cancel();
                                            Intent intent1 = new Intent(getActivity(), FileExplore.class);
                                            intent1.putExtra("type", getString(R.string.videos_folder));
                                            intent1.putExtra("location", "");
                                            startActivityForResult(intent1, 7653);
                                        })
                                        .setNegativeButton("SD CARD", (dialog1, id1) -> {
                                            dialog1.cancel();
                                            Intent intent1 = new Intent(getActivity(), FileExplore.class);
                                            intent1.putExtra("type", getString(R.string.videos_folder));
                                            intent1.putExtra("location", ApplicationController.EXTERNAL_FILE_LOCATION);
                                            startActivityForResult(intent1, 7653);
                                        });
                                builder.create()
                                        .show();
                            } else {
                                Intent intent1 = new Intent(getActivity(), FileExplore.class);
                                intent1.putExtra("type", getString(R.string.videos_folder));
                                intent1.putExtra("location", "");
                                startActivityForResult(intent1, 7653);
                            }
                        });
                builder.create()
                        .show();
                break;
            // Scores open without any network check.
            case R.id.cv_container_my_score:
                startActivity(new Intent(mActivity, ScoreLogActivity.class));
                break;
            // The account screen opens only while the device reports a connection.
            case R.id.cv_container_view_refresh_profile:
                if (Utility.isConnectingToInternet()) {
                    startActivity(new Intent(mActivity, MyAccount.class));
                } else {
                    Utility.showInternetAlert(mActivity);
                }
                break;
            case R.id.cv_container_help:
                startActivity(new Intent(mActivity, HelpActivity.class));
                break;
            // Sends the activation code and device id to the validity endpoint before chat. Only a
            // "true" answer goes on to checkFirstAndCreateUser; a "false" answer shows the
            // server's message.
            case R.id.cv_container_chat:
                if (Utility.isConnectingToInternet()) {
                    Log.e(TAG, "URL : " + "https://learning-portal.example/portal/index.php/User/checkActivationCodeValidity");
                    JSONObject input = new JSONObject();
                    try {
                        input.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
                        input.put("device_id", Utility.getDeviceID(mActivity));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NetworkConnection connection1 = new NetworkConnection(mActivity);
                    connection1.postJSON("https://learning-portal.example/portal/index.php/User/checkActivationCodeValidity", input, new Status(), (url, response, status) -> {
                        Log.e(TAG, "Response " + response);
                        if (response != null) {
                            try {
                                if (response.getString("success")
                                        .equalsIgnoreCase("true")) {
                                    checkFirstAndCreateUser();
                                } else if (response.getString("success")
                                        .equalsIgnoreCase("false")) {
                                    progressBar.stop();
                                    MyDialog.iPhone(response.getString("message"), mActivity);
                                } else if (response.getString("success")
                                        .equalsIgnoreCase("warring")) {
                                    progressBar.stop();
                                    final Dialog alert = MyDialog.iPhone(response.getString("message"), mActivity);
                                    alert.findViewById(R.id.yes)
                                            .setOnClickListener(v -> {
                                                alert.dismiss();
                                                Intent i = new Intent(Intent.ACTION_MAIN);
                                                i.addCategory(Intent.CATEGORY_HOME);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                getActivity().finish();
                                                System.exit(0);
                                            });
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                progressBar.stop();
                            }
                        } else {
                            // A null response shows a retry message if the device still reports a
                            // connection, and the internet alert otherwise.
                            progressBar.stop();
                            if (Utility.isConnectingToInternet()) {
                                MyDialog.iPhone("Please try again!", mActivity);
                            } else {
                                Utility.showInternetAlert(mActivity);
                            }
                        }
                    });
                } else {
                    Utility.showInternetAlert(mActivity);
                }
                break;
            // Downloading tests needs the network, but taking a test opens TakeTestActivity at
            // once with no check.
            case R.id.cv_container_test_exam:
                builder.setMessage(getString(R.string.message_take_test_option_click))
                        .setCancelable(true)
                        .setPositiveButton("DOWNLOAD TESTS", (dialog, id) -> {
                            dialog.cancel();
                            if (Utility.isConnectingToInternet()) {
                                startActivity(new Intent(mActivity, ClassAndSubjectActivity.class));
                            } else {
                                Utility.showInternetAlert(mActivity);
                            }
                        })
                        .setNegativeButton("TAKE TEST", (dialog, id) -> startActivity(new Intent(mActivity, TakeTestActivity.class)));
                builder.create()
                        .show();
                break;
            // Same validity check and answer handling as the chat tile, except that a "true"
            // answer opens the online classes screen directly.
            case R.id.cv_container_online_classes:
                if (Utility.isConnectingToInternet()) {
                    Log.e(TAG, "URL : " + "https://learning-portal.example/portal/index.php/User/checkActivationCodeValidity");
                    JSONObject input = new JSONObject();
                    try {
                        input.put("activation_code", Utility.getSharedPreferences(mActivity, Constant.ACTIVATION_CODE));
                        input.put("device_id", Utility.getDeviceID(mActivity));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NetworkConnection connection = new NetworkConnection(mActivity);
                    connection.postJSON("https://learning-portal.example/portal/index.php/User/checkActivationCodeValidity", input, new Status(), (url, response, status) -> {
                        Log.e(TAG, "Response " + response);
                        if (response != null) {
                            try {
                                if (response.getString("success")
                                        .equalsIgnoreCase("true")) {
                                    startActivity(new Intent(mActivity, OnlineClassesActivity.class));
                                } else if (response.getString("success")
                                        .equalsIgnoreCase("false")) {
                                    progressBar.stop();
                                    MyDialog.iPhone(response.getString("message"), mActivity);
                                } else if (response.getString("success")
                                        .equalsIgnoreCase("warring")) {
                                    progressBar.stop();
                                    final Dialog alert = MyDialog.iPhone(response.getString("message"), mActivity);
                                    alert.findViewById(R.id.yes)
                                            .setOnClickListener(v -> {
                                                alert.dismiss();
                                                Intent i = new Intent(Intent.ACTION_MAIN);
                                                i.addCategory(Intent.CATEGORY_HOME);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                getActivity().finish();
                                                System.exit(0);
                                            });
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                progressBar.stop();
                            }
                        } else {
                            progressBar.stop();
                            if (Utility.isConnectingToInternet()) {
                                MyDialog.iPhone("Please try again!", mActivity);
                            } else {
                                Utility.showInternetAlert(mActivity);
                            }
                        }
                    });
                } else {
                    Utility.showInternetAlert(mActivity);
                }
                break;
            // Opens the external reader app through its launch intent when that package is
            // installed, or otherwise its store page through an ACTION_VIEW link.
            case R.id.cv_container_flexopedia:
                if (Utility.appInstalledOrNot(mActivity, "org.kiwix.kiwixmobile")) {
                    PackageManager manager = getActivity().getPackageManager();
                    intent = manager.getLaunchIntentForPackage("org.kiwix.kiwixmobile");
                    getActivity().startActivity(intent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.kiwix.kiwixmobile&hl=en")));
                }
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
        // Stops cycling before the superclass call while the fragment is no longer visible.
        mSliderLayout.stopAutoCycle();
        super.onStop();
    }

    /**
     * The setup branch runs while FIRST_CHAT reads as an empty string. It shows a progress dialog,
     * fills in the chat user with the stored name and role, and runs a combined sign-up and
     * sign-in, falling back to a plain sign-in on error. Either success stores the returned user
     * id and sets FIRST_CHAT to "false", so later taps open the chat screen directly.
     */
    private void checkFirstAndCreateUser() {
        if (Utility.getSharedPreferences(mActivity, Constant.FIRST_CHAT)
                .equals("")) {
            final MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                    .content("Setting up new chat feature")
                    .progress(true, 0)
                    .build();
            dialog.show();
            // The chat user comes from Utility. The full name is the stored name, and the stored
            // role is carried as the user's custom data.
            QBUser user = Utility.getChatUser(getContext());
            user.setFullName(Utility.getSharedPreferences(mActivity, Constant.NAME));
            user.setCustomData(Utility.getSharedPreferences(mActivity, Constant.ROLE));
            QBUsers.signUpSignInTask(user)
                    .performAsync(new QBEntityCallback<QBUser>() {
                        @Override
                        public void onSuccess(QBUser qbUser, Bundle bundle) {
                            dialog.dismiss();
                            // The chat user id is saved before FIRST_CHAT is set and the chat
                            // screen opens.
                            Utility.setChatUserID(mActivity, qbUser.getId());
                            Utility.setSharedPreference(mActivity, Constant.FIRST_CHAT, "false");
                            startActivity(new Intent(mActivity, ChatCurrentActivity.class));
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            // The dialog is dismissed before the fallback, so the second attempt
                            // runs with no progress shown.
                            dialog.dismiss();
                            // The fallback sign-in uses the same user object; if it fails as well
                            // the user is told.
                            QBUsers.signIn(user)
                                    .performAsync(new QBEntityCallback<QBUser>() {
                                        @Override
                                        public void onSuccess(QBUser qbUser, Bundle bundle) {
                                            Utility.setChatUserID(mActivity, qbUser.getId());
                                            Utility.setSharedPreference(mActivity, Constant.FIRST_CHAT, "false");
                                            startActivity(new Intent(mActivity, ChatCurrentActivity.class));
                                        }

                                        @Override
                                        public void onError(QBResponseException e) {
                                            // Only this toast reports the failure. FIRST_CHAT
                                            // stays unchanged, so the next chat tap repeats the
                                            // whole setup.
                                            Utility.showToast(mActivity, "Unable to start chat, please try again later.");
                                        }
                                    });
                        }
                    });
        } else {
            startActivity(new Intent(mActivity, ChatCurrentActivity.class));
        }
    }

    /**
     * Handles the file returned by FileExplore for request 7653. A videos type plays the file if
     * it exists. A books type decrypts it in the background into the app's books directory and
     * opens the decrypted copy. Any other type shows a toast that points to help.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7653 && data != null) {
            // A picker backed out of with no answer gives null data, which is ignored; every
            // getStringExtra call below depends on it being present.
            String fileName = data.getStringExtra("file_name");
            // Joined as path, slash, name: path "/sdcard/books" with file_name "_Algebra.pdf"
            // gives "/sdcard/books/_Algebra.pdf". A missing extra turns into the text "null" in
            // the string, so the existence checks below fail instead of throwing.
            String fileLocation = data.getStringExtra("path") + "/" + fileName;
            // Type is compared ignoring case against the same folder strings that were sent to
            // FileExplore.
            if (data.getStringExtra("type")
                    .equalsIgnoreCase(getString(R.string.videos_folder))) {
                try {
                    File file = new File(fileLocation);
                    // A missing video is only logged and nothing is shown to the user.
                    if (file.exists()) {
                        Intent i = new Intent(mActivity, PlayVideo.class);
                        i.putExtra("url", fileLocation);
                        startActivity(i);
                    } else {
                        Log.e(TAG, "File is not exists");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data.getStringExtra("type")
                    .equalsIgnoreCase(getString(R.string.books_folder))) {
                try {
                    // The spinner runs from onPreExecute to onPostExecute on the main thread,
                    // while the decryption runs off it.
                    @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> task;
                    task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressBar.start();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // Writes the decrypted book under filesDir/books with the same
                                // file name, using the key from string resources. A failure is
                                // only logged, and onPostExecute then opens a file only if a copy
                                // from an earlier run is already there.
                                Encryptor.decrypt(fileLocation, mActivity.getFilesDir() + "/books/", fileName, getResources().getString(R.string.encryption_key));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            progressBar.stop();
                            // Rebuilds the same path that Encryptor was given, as directory plus
                            // file name.
                            String path = mActivity.getFilesDir() + "/books/" + fileName;
                            File file = new File(path);
                            if (file.exists()) {
                                Intent i = new Intent(mActivity, ReadPDFOffLineActivity.class);
                                // The title drops the first character of the file name, so
                                // "_Algebra.pdf" becomes "Algebra.pdf", and a one-character name
                                // gives an empty title.
                                i.putExtra("title", fileName.substring(1, fileName.length()));
                                i.putExtra("uri", path);
                                startActivity(i);
                            } else {
                                Log.e(TAG, "File is not exists");
                            }
                        }
                    };
                    // Each call builds a new task, because an AsyncTask can only be executed once.
                    task.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached when the returned type matches neither the books nor the videos folder.
                Utility.showToast(mActivity, "Nothing to view, Tap HELP to find out why");
            }
        }
    }
}
