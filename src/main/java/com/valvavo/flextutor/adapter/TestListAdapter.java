/*
 * Lists TestInfo items as rows with a test name and radio button, with single-choice selection
 * kept in the adapter. Tapping the title, the row container or the radio button has the same
 * effect. It records the adapter position in selectedPosition, rebinds all rows so only that row's
 * radio button is checked, and then reports the item to the listener. The holders are inner
 * classes that write the adapter's selectedPosition, so every row sees one shared selection.
 */
package com.valvavo.flextutor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.pojo.TestInfo;

import java.util.ArrayList;

public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.ItemHolder> {
    private LayoutInflater layoutInflater;
    private ArrayList<TestInfo> arrayList;
    private OnItemClickListener onItemClickListener;
    /**
     * Set to -1 in the constructor, which marks no selection because it never equals a valid
     * position.
     */
    private int selectedPosition;

    public interface OnItemClickListener {

        void onItemClick(TestInfo testInfo);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private RadioButton mRadioButton;

        private RelativeLayout relativeLayout;

        public ItemHolder(View itemView) {

            super(itemView);

            titleTextView = itemView.findViewById(R.id.tv_title);
            mRadioButton = itemView.findViewById(R.id.rb_test);
            relativeLayout = itemView.findViewById(R.id.cv_container1);

        }

        public void bind(TestInfo testInfo, final OnItemClickListener listener) {

            try {
                // Any exception while reading or setting the name is only printed, so the row may
                // keep stale text from a recycled view.
                titleTextView.setText(testInfo.getTest_name());
            } catch (Exception e) {
                e.printStackTrace();
            }


            titleTextView.setOnClickListener(v -> {
                selectedPosition = getAdapterPosition();
                // Without rebinding the whole range, the previously selected row's radio button
                // would stay checked next to the new one.
                notifyItemRangeChanged(0, arrayList.size());
                listener.onItemClick(testInfo);
            });
            // The container, title and radio button are all wired with identical handlers, so a
            // tap anywhere on the row selects it.
            relativeLayout.setOnClickListener(v -> {
                selectedPosition = getAdapterPosition();
                notifyItemRangeChanged(0, arrayList.size());
                listener.onItemClick(testInfo);
            });
            mRadioButton.setOnClickListener(v -> {
                selectedPosition = getAdapterPosition();
                notifyItemRangeChanged(0, arrayList.size());
                listener.onItemClick(testInfo);
            });

        }

    }

    public TestListAdapter(Context context, ArrayList<TestInfo> arrayList, OnItemClickListener onItemClickListener) {
        layoutInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        selectedPosition = -1;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_test_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // A failure inside bind is caught here, so the checked state below is still applied to
        // that row.
        try {
            holder.bind(arrayList.get(position), onItemClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The radio button is set explicitly in both cases because a recycled holder may arrive
        // already checked from another position.
        if (position == selectedPosition) {
            holder.mRadioButton.setChecked(true);
        } else {
            holder.mRadioButton.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

}
