/*
 * Shows test scores as rows with the test name, the marks and the attempt date, each with a
 * checkbox that marks its Score as selected. Selection lives on the Score objects themselves: the
 * checkbox click handler writes it, onBindViewHolder reads it back to set the box, and after each
 * change the whole list goes to the caller so it can act on every selected score at once.
 */
package com.valvavo.flextutor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.pojo.Score;

import java.util.ArrayList;

public class ScoreCardAdapter extends RecyclerView.Adapter<ScoreCardAdapter.ItemHolder> {

    private LayoutInflater layoutInflater;
    private ArrayList<Score> arrayList;
    private OnItemClickListener onItemClickListener;

    public ScoreCardAdapter(Context context, ArrayList<Score> arrayList, OnItemClickListener onItemClickListener) {
        layoutInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ScoreCardAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_score_test_list,
                parent, false);
        return new ScoreCardAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ScoreCardAdapter.ItemHolder holder, final int position) {
        holder.bind(arrayList.get(position), onItemClickListener);

        // Set after bind on every bind because recycled holders keep their previous checked state;
        // without this, a reused row could show another score's selection.
        if (arrayList.get(position).isSelected()) {
            holder.scoreCheckBox.setChecked(true);
        } else {
            holder.scoreCheckBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(ArrayList<Score> arrayList);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView testNameTextView, obtainMarksTextView, dateTextView;
        private CheckBox scoreCheckBox;

        public ItemHolder(View itemView) {
            super(itemView);

            testNameTextView = itemView.findViewById(R.id.tv_test_name);
            obtainMarksTextView = itemView.findViewById(R.id.tv_obtain_marks);
            dateTextView = itemView.findViewById(R.id.tv_obtain_date);
            scoreCheckBox = itemView.findViewById(R.id.cb_score);
        }

        public void bind(final Score item, final OnItemClickListener listener) {

            // Reads the box after the click has already toggled it. For example, tapping an
            // unchecked box on the second row sets that Score as selected, and the listener
            // receives the full list with that Score marked.
            scoreCheckBox.setOnClickListener(v -> {
                if (scoreCheckBox.isChecked()) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }

                // arrayList is the adapter's own field, reached through this non-static inner
                // class, so the caller gets the same list the adapter displays.
                listener.onItemClick(arrayList);
            });

            testNameTextView.setText(item.getTestName());
            obtainMarksTextView.setText(item.getMarks());
            dateTextView.setText(item.getAttemptDate());
        }
    }
}
