/*
 * Declares a RecyclerView adapter whose constructor accepts a list of JSON objects; as written it
 * stores nothing from that argument and reports zero items, so a RecyclerView using it shows no
 * rows and never asks it to create or bind a holder.
 */
package com.valvavo.flextutor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookSearchAdapter extends RecyclerView.Adapter {

    private LayoutInflater layoutInflater;
    private Context mContext;
    private ArrayList<JSONObject> mSearchArrayList;
    private OnItemClickListener onItemClickListener;

    public BookSearchAdapter(ArrayList<JSONObject> arrayList) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public interface OnItemClickListener {
        void onClick();
    }

}
