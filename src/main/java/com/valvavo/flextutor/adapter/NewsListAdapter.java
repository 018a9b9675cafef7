/*
 * Shows news items, each a JSON object, as rows with a title and a description, and reports a tap
 * anywhere on a row to the caller with that row's object. onBindViewHolder passes each position's
 * object to its holder, whose bind renders both texts and connects three click targets to the same
 * callback.
 */
package com.valvavo.flextutor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvavo.flextutor.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ItemHolder> {

    private LayoutInflater layoutInflater;
    private ArrayList<JSONObject> arrayList;
    /**
     * Static, so every instance of this adapter shares one context, and each new adapter
     * overwrites it.
     */
    private static Context mContext;
    private NewsListAdapter.OnItemClickListener onItemClickListener;

    public NewsListAdapter(Context context, ArrayList<JSONObject> arrayList, OnItemClickListener onItemClickListener) {
        layoutInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        this.onItemClickListener = onItemClickListener;
        this.mContext = context;
    }

    @Override
    public NewsListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_news_list,
                parent, false);
        return new NewsListAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsListAdapter.ItemHolder holder, final int position) {
        holder.bind(arrayList.get(position), onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject item);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView, descriptionTextView;
        private LinearLayout linearLayout;

        public ItemHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.tv_title);
            descriptionTextView = itemView.findViewById(R.id.tv_description);
            linearLayout = itemView.findViewById(R.id.cv_container1);
        }

        /**
         * The title and description hold HTML markup and are rendered as styled text through
         * Html.fromHtml. If title is missing, the exception also skips the description, so a
         * recycled holder keeps both texts from its previous row; the click listeners below are
         * still attached.
         */
        public void bind(final JSONObject item, final OnItemClickListener listener) {

            try {
                titleTextView.setText(Html.fromHtml(item.getString("title")));
                descriptionTextView.setText(Html.fromHtml(item.getString("description")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The title, the description and the container each forward the same item, so the tap
            // reaches the callback whichever child receives it.
            titleTextView.setOnClickListener(v -> listener.onItemClick(item));
            descriptionTextView.setOnClickListener(v -> listener.onItemClick(item));
            linearLayout.setOnClickListener(v -> listener.onItemClick(item));
        }
    }
}
