/*
 * Shows subject JSON objects as rows with a title, radio button and divider, and lets only one row
 * be checked at a time. A tap on a row's title or radio button stores that row's adapter position
 * in lastCheckedPosition, rebinds every row, and then passes the row's object to the listener.
 * onBindViewHolder reads lastCheckedPosition to check exactly the tapped row and hides the divider
 * on the first row. The inner holder reaches the adapter's selection field and list directly, so
 * all holders share one selection.
 */
package com.valvavo.flextutor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvavo.flextutor.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.ItemHolder> {
    private LayoutInflater layoutInflater;
    private ArrayList<JSONObject> arrayList;
    private OnItemClickListener onItemClickListener;
    /**
     * -1 means nothing is selected; adapter positions start at 0, so no row matches until the
     * first tap.
     */
    private int lastCheckedPosition = -1;

    public interface OnItemClickListener {

        void onItemClick(JSONObject jsonObject);
    }




    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private RadioButton mRadioButton;
        private View dividerView;


        public ItemHolder(View itemView) {

            super(itemView);

            titleTextView = itemView.findViewById(R.id.tv_subject_name);
            mRadioButton = itemView.findViewById(R.id.rb_subject);
            dividerView = itemView.findViewById(R.id.view_divider);



        }

        public void bind(JSONObject jsonObject, final OnItemClickListener listener) {

            try {
                // If "subject_name" is missing, getString throws and the exception is only
                // printed, so a recycled view keeps the title it showed before.
                titleTextView.setText(jsonObject.getString("subject_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }


            titleTextView.setOnClickListener(v -> {
                lastCheckedPosition = getAdapterPosition();
                // Rebinding every row is what unchecks the row selected before. For example, after
                // row 0 and then row 2 are tapped, both are rebound: row 0 becomes unchecked and
                // row 2 becomes checked.
                notifyItemRangeChanged(0, arrayList.size());
                listener.onItemClick(jsonObject);
            });
            mRadioButton.setOnClickListener(v -> {
                lastCheckedPosition = getAdapterPosition();
                notifyItemRangeChanged(0, arrayList.size());
                listener.onItemClick(jsonObject);
            });
        }

    }

    public SubjectListAdapter(Context context, ArrayList<JSONObject> arrayList, OnItemClickListener onItemClickListener) {
        layoutInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        this.onItemClickListener = onItemClickListener;
        lastCheckedPosition =-1;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_subject_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        holder.bind(arrayList.get(position), onItemClickListener);
        if (position == lastCheckedPosition) {
            holder.mRadioButton.setChecked(true);
        } else {
            holder.mRadioButton.setChecked(false);
        }
        // Both branches set visibility because holders are recycled; a view hidden at row 0 would
        // otherwise stay hidden when reused lower down.
        if(position==0){
            holder.dividerView.setVisibility(View.GONE);
        }else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

}
