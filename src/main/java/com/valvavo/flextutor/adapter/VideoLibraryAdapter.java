/*
 * Displays video JSON objects as tappable rows and forwards the tapped row's object to a listener.
 * Each row shows the "video_name" value, or a fallback label when that key is absent. The adapter
 * keeps no selection state, so a tap changes nothing in the list itself.
 */
package com.valvavo.flextutor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.flextutor.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoLibraryAdapter extends RecyclerView.Adapter<VideoLibraryAdapter.ItemHolder> {
    private LayoutInflater layoutInflater;
    private ArrayList<JSONObject> arrayList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(JSONObject jsonObject);
    }




    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;

        private LinearLayout linearLayout;

        public ItemHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.tv_title);

            linearLayout = itemView.findViewById(R.id.cv_container1);

        }

        public void bind(JSONObject jsonObject, final OnItemClickListener listener) {

            try {
                // has() is checked first so a missing key produces a label instead of an
                // exception. For a row at position 3 without the key, the title reads "Title not
                // found : 3".
                if(jsonObject.has("video_name"))
                    titleTextView.setText(jsonObject.getString("video_name"));
                else
                    titleTextView.setText("Title not found : "+getAdapterPosition());
            } catch (Exception e) {
                // Exceptions from getString are only printed, and the title keeps whatever text
                // the view last showed.
                e.printStackTrace();
            }


            // Listeners are set again on every bind so that a recycled view always reports the
            // object it currently displays; the title and container both send the same object.
            titleTextView.setOnClickListener(v -> {
                listener.onItemClick(jsonObject);
            });
            linearLayout.setOnClickListener(v -> {
                listener.onItemClick(jsonObject);
            });

        }

    }

    public VideoLibraryAdapter(Context context, ArrayList<JSONObject> arrayList, OnItemClickListener onItemClickListener) {
        layoutInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        this.onItemClickListener = onItemClickListener;
        mContext = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_video_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        // All display and click wiring happens in bind; no per-position state is applied here.
        holder.bind(arrayList.get(position), onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

}
