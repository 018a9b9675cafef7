/*
 * Shows school classes as rows that expand into a nested list of their subjects, and reports the
 * chosen class to the caller with the chosen subject's id and name added. Expansion state is the
 * isOpen key inside each class's JSON object, so the data list is the shared state. The class-name
 * click handler rewrites those flags and calls notifyDataSetChanged, and the next bind reads them
 * to show or hide each nested list.
 */
package com.valvavo.flextutor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solovyev.android.views.llm.LinearLayoutManager;

public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ItemHolder> {

    private ArrayList<JSONObject> arrayList;
    private LayoutInflater layoutInflater;
    private Activity mActivity;
    private ClassListAdapter.OnItemClickListener onItemClickListener;
    private int lastOpenPosition = -1;

    public ClassListAdapter(Activity activity, ArrayList<JSONObject> arrayList, OnItemClickListener onItemClickListener) {
        layoutInflater = LayoutInflater.from(activity);
        this.arrayList = arrayList;
        mActivity = activity;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ClassListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_class_list, parent, false);
        return new ClassListAdapter.ItemHolder(view);
    }

    /**
     * The lint warning about capturing the bound position is suppressed. The click handler
     * compares against that position, and every click rebinds all rows, so each handler is rebuilt
     * with the current position.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(ClassListAdapter.ItemHolder holder, final int position) {
        try {
            JSONObject arrayObject = arrayList.get(position);

            // Reset to hidden first because holders are recycled and may still show the nested
            // list of the row they last displayed.
            holder.subjectRecyclerView.setVisibility(View.GONE);
            holder.classNameTextView.setText(arrayObject.getString("class_name"));

            // isOpen is written below as the strings true and false, and JSONObject.getBoolean
            // accepts those strings as well as real booleans. A row with no isOpen key throws
            // here, and the outer catch leaves it collapsed with no subject adapter.
            if (arrayObject.getBoolean("isOpen")) {
                holder.subjectRecyclerView.setVisibility(View.VISIBLE);
            }

            ArrayList<JSONObject> mSubjectArrayList = new ArrayList<>();
            JSONArray jsonArray = arrayObject.getJSONArray("subject_list");

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mSubjectArrayList.add(jsonArray.getJSONObject(i));
                }
            }

            holder.subjectRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, true));
            // A new subject adapter is built on every bind. Selecting a subject writes into this
            // class object in the shared list, so the subject id and name stay on it after the
            // callback.
            SubjectListAdapter subjectListAdapter = new SubjectListAdapter(mActivity, mSubjectArrayList, item -> {
                try {
                    arrayObject.put("subject_id", item.getString("subject_id"));
                    arrayObject.put("subject_name", item.getString("subject_name"));
                    onItemClickListener.onItemClick(arrayObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            holder.subjectRecyclerView.setAdapter(subjectListAdapter);

            holder.classNameTextView.setOnClickListener(v -> {
                // Any previously chosen subject is cleared from preferences as soon as a class row
                // is tapped, whether the row then expands or collapses.
                Utility.setSharedPreference(mActivity, Constant.SUBJECT_ID, "");
                Utility.setSharedPreference(mActivity, Constant.SUBJECT_NAME, "");
                try {
                    // only one class can be expanded at a time
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (i != position) {
                            arrayList.get(i).put("isOpen", "false");
                        }
                    }

                    // A class opens only if it has subjects. For example, tapping a closed class
                    // with three subjects opens it and closes every other class, while tapping a
                    // class with none leaves all classes closed and shows a toast.
                    if (mSubjectArrayList.size() > 0) {
                        if (arrayObject.getBoolean("isOpen")) {
                            arrayObject.put("isOpen", "false");
                        } else {
                            arrayObject.put("isOpen", "true");
                        }
                    } else {
                        arrayObject.put("isOpen", "false");
                        Utility.showToast(mActivity, "Subject not available!");
                    }

                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject item);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private RecyclerView subjectRecyclerView;
        private TextView classNameTextView;

        public ItemHolder(View itemView) {
            super(itemView);

            classNameTextView = itemView.findViewById(R.id.tv_class_name);
            subjectRecyclerView = itemView.findViewById(R.id.rv_subject);
        }
    }
}
