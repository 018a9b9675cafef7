/*
 * Shows book entries, each a JSON object, as rows with only a title, and reports a tap on a row to
 * the caller with that row's object. The constructor takes the list and the listener once.
 * onBindViewHolder passes each position's object to its holder, whose bind fills the title and
 * attaches the click handlers.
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

public class BooksLibraryAdapter extends RecyclerView.Adapter<BooksLibraryAdapter.ItemHolder> {

    private LayoutInflater layoutInflater;
    private ArrayList<JSONObject> arrayList;
    /**
     * Static, so every instance of this adapter shares one context, and each new adapter
     * overwrites it.
     */
    private static Context mContext;
    private BooksLibraryAdapter.OnItemClickListener onItemClickListener;

    public BooksLibraryAdapter(Context context, ArrayList<JSONObject> arrayList, OnItemClickListener onItemClickListener) {
        layoutInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        this.onItemClickListener = onItemClickListener;
        this.mContext = context;
    }

    @Override
    public BooksLibraryAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the video-list row layout; the holder expects it to contain tv_title and
        // cv_container1.
        View view = layoutInflater.inflate(R.layout.row_video_list,
                parent, false);
        return new BooksLibraryAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(BooksLibraryAdapter.ItemHolder holder, final int position) {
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

        private TextView titleTextView;
        private LinearLayout linearLayout;

        public ItemHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.tv_title);
            linearLayout = itemView.findViewById(R.id.cv_container1);
        }

        /**
         * A missing or non-string book_name is only logged, so a recycled holder keeps the title
         * of the row it last showed. Both click listeners are still attached, and the title and
         * its container forward the same item.
         */
        public void bind(final JSONObject item, final OnItemClickListener listener) {

            try {
                titleTextView.setText(item.getString("book_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            titleTextView.setOnClickListener(v -> listener.onItemClick(item));
            linearLayout.setOnClickListener(v -> listener.onItemClick(item));
        }
    }
}
