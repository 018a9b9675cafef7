/*
 * Shows schools, each a JSON object, as card rows with the school name, and reports a tap on the
 * name or its card to the caller with that row's object. onBindViewHolder passes each position's
 * object to its holder, whose bind fills the name and attaches the two click handlers.
 */
package com.valvavo.flextutor.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvavo.flextutor.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SchoolListAdapter extends RecyclerView.Adapter<SchoolListAdapter.ItemHolder> {

    private LayoutInflater layoutInflater;
    private ArrayList<JSONObject> arrayList;
    private OnItemClickListener onItemClickListener;

    /**
     * The context is used only to get the inflater and is not kept as a field.
     */
    public SchoolListAdapter(Context context, ArrayList<JSONObject> arrayList, OnItemClickListener onItemClickListener) {
        layoutInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public SchoolListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_school_list,
                parent, false);
        return new SchoolListAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(SchoolListAdapter.ItemHolder holder, final int position) {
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

        private TextView schoolNameTextView;
        private CardView schoolCardView;

        public ItemHolder(View itemView) {
            super(itemView);

            schoolNameTextView = itemView.findViewById(R.id.tv_school_name);
            schoolCardView = itemView.findViewById(R.id.cv_file);

        }

        /**
         * A missing or non-string name is only logged, so a recycled holder keeps the name it last
         * showed. Both click handlers are still attached, and the name text and the card forward
         * the same item.
         */
        public void bind(final JSONObject item, final OnItemClickListener listener) {

            try {
                schoolNameTextView.setText(item.getString("name"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            schoolNameTextView.setOnClickListener(v -> listener.onItemClick(item));
            schoolCardView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }
}
