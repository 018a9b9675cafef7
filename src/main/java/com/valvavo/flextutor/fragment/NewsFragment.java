/*
 * Fetches the news list when the view is created. With a connection, getNews posts the user's
 * activation code, role and device id, and its callback sorts the reply by its success value. On
 * success the entries of newslist are copied into arrayList and populateRecyclerView shows them;
 * other replies show a dialog. A non-cancelable progress indicator is started before the request
 * and is stopped by the callback's success, failure and error branches.
 */
package com.valvavo.flextutor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavo.flextutor.ConnectionHTTPS.NetworkConnection;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.NewsListAdapter;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    private static final String TAG = NewsFragment.class.getSimpleName();

    private View mView;

    private CircularProgressBar progressBar;

    /**
     * Set only by the success branch of the callback and read by populateRecyclerView, which is
     * called right after the list is filled.
     */
    private ArrayList<JSONObject> arrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_news, container, false);

        progressBar = new CircularProgressBar(getActivity());
        progressBar.setCancelable(false);

        // Offline, no request is made: the alert is shown and the list stays empty.
        if (Utility.isConnectingToInternet()) {
            getNews();
        } else {
            Utility.showInternetAlert(getActivity());
        }

        return mView;
    }

    private void getNews() {
        progressBar.start();

        String url = "https://learning.example/app/index.php/News/getnews";

        Log.e(TAG, "URL : " + url);

        // Request body. If building it throws, the trace is printed and the request still goes out
        // with whatever keys were put before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activation_code", Utility.getSharedPreferences(getActivity(), Constant.ACTIVATION_CODE));
            jsonObject.put("user_type", Utility.getSharedPreferences(getActivity(), Constant.ROLE));
            jsonObject.put("device_id", Utility.getDeviceID(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "input : " + jsonObject);

        NetworkConnection connection = new NetworkConnection(getActivity());
        // Runs when the post completes; a null response is treated as no reply from the server.
        connection.postJSON(url, jsonObject, new Status(), (url1, response, status) -> {
            Log.e(TAG, "Response : " + response);
            if (response != null) {
                try {
                    // success is read as a string and matched case-insensitively against true,
                    // false and warring; a missing key throws JSONException, which lands in the
                    // catch and shows the generic message.
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = response.getJSONArray("newslist");

                        arrayList = new ArrayList<>();
                        // Each array element is kept as its own JSONObject; an empty newslist
                        // gives an empty list and an empty RecyclerView.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            arrayList.add(obj);
                        }
                        progressBar.stop();
                        populateRecyclerView();
                    } else if (response.getString("success").equalsIgnoreCase("false")) {
                        progressBar.stop();
                        MyDialog.iPhone(response.getString("message"), getActivity());
                    } else if (response.getString("success").equalsIgnoreCase("warring")) {
                        // For warring the dialog cannot be dismissed with back, only with OK,
                        // which opens the home screen, finishes the host activity and ends the
                        // process with System.exit(0).
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.message_demo_code_expiry))
                                .setCancelable(false)
                                .setPositiveButton("Ok", (dialog, id) -> {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    getActivity().finish();
                                    System.exit(0);
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        progressBar.stop();
                        MyDialog.iPhone("Something went wrong!", getActivity());
                    }
                } catch (Exception exc) {
                    progressBar.stop();
                    exc.printStackTrace();
                    MyDialog.iPhone("Something went wrong!", getActivity());
                }
            } else {
                progressBar.stop();
                MyDialog.iPhone("No response from server \n" + "Please try again!", getActivity());
            }
        });
    }

    /**
     * Builds a new layout manager and adapter over arrayList on each call; the callback handed to
     * the adapter is empty.
     */
    private void populateRecyclerView() {
        final RecyclerView rv = mView.findViewById(R.id.rv_news);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        NewsListAdapter adapter = new NewsListAdapter(getActivity(), arrayList, object -> {
        });

        rv.setAdapter(adapter);
    }
}
