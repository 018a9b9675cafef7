/*
 * A RecyclerView adapter that shows users as rows with a checkbox, for picking members of a group
 * chat, and collects the ticked user ids in selectedList, which getSelectedArrayList hands out as
 * the same live list. setResult supplies the users that every count and bind reads, so it comes
 * before the list is shown. Ids passed as occupants through the second constructor show ticked and
 * locked and are never added to the selection. Selection state lives in the adapter rather than in
 * the views, so a row recycled for another user shows that user's own state.
 */
package com.valvavo.flextutor.chatUtility.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.Picasso;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.ui.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupChatUserListAdapter extends RecyclerView.Adapter<GroupChatUserListAdapter.ItemHolder> {

    private static final String TAG = GroupChatUserListAdapter.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private ArrayList<QBUser> arrayList;
    private Context mContext;
    /**
     * Ids the user has ticked, in the order ticked; it outlives setResult, so a ticked user who
     * reappears in a new result still shows ticked.
     */
    private List<Integer> selectedList = new ArrayList<>();
    /**
     * Ids already in the chat; empty with the first constructor, so every box there is enabled,
     * while the second constructor keeps the caller's list object itself.
     */
    private List<Integer> occupants = new ArrayList<>();

    public GroupChatUserListAdapter(Context mContext) {
        this.layoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    public GroupChatUserListAdapter(Context mContext, List<Integer> occupants) {
        this.layoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.occupants = occupants;
    }

    public void setResult(ArrayList<QBUser> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_group_chat_user_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupChatUserListAdapter.ItemHolder holder, int position) {
        holder.bind(arrayList.get(position));

    }

    /**
     * Returns the adapter's own list, so ticks made after this call still show up in what the
     * caller holds.
     */
    public List<Integer> getSelectedArrayList() {
        return selectedList;
    }

    @Override
    public int getItemCount() {
        // Counts the logged-in user too, since that row is hidden at bind time rather than left
        // out of the list.
        return arrayList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private LinearLayout mRootLayout;
        private TextView mTitleTextView;
        private TextView mTypeTextView;
        private CircularImageView mIconImageView;
        private AppCompatCheckBox groupCheckBox;
        private View core;

        public ItemHolder(View view) {
            super(view);
            core = view;
            mRootLayout = view.findViewById(R.id.ll_container);
            mTitleTextView = view.findViewById(R.id.tv_title);
            mTypeTextView = view.findViewById(R.id.tv_type);
            groupCheckBox = view.findViewById(R.id.addToGroupChat);
            mIconImageView = view.findViewById(R.id.iv_icon);

        }

        public void bind(final QBUser user) {
            mTitleTextView.setText(user.getFullName());
            // The previous user's listener is removed first, so resetting a recycled row's box
            // does not add or remove that user's id.
            groupCheckBox.setOnCheckedChangeListener(null);
            // Existing occupants are shown checked and cannot be toggled
            if (occupants.contains(user.getId())) {
                groupCheckBox.setEnabled(false);
                groupCheckBox.setChecked(true);
            } else {
                groupCheckBox.setEnabled(true);
                groupCheckBox.setChecked(selectedList.contains(user.getId()));
            }

            // The label shows only when custom data is exactly "teacher"; calling equals on the
            // literal also covers null custom data, which hides it.
            if ("teacher".equals(user.getCustomData())) {
                mTypeTextView.setVisibility(View.VISIBLE);
            } else {
                mTypeTextView.setVisibility(View.GONE);
            }
            // Hide the row of the logged-in user
            if(user.getId().equals(QBChatService.getInstance().getUser().getId())){
                core.setVisibility(View.GONE);
            }else{
                core.setVisibility(View.VISIBLE);
            }
            Picasso.with(mContext)
                    .load("http://assets.example/app/assets/profile_images/logo.png")
                    .into(mIconImageView);
            // Set after setChecked above, so only this user's own ticks change the selection.
            groupCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    selectedList.add(user.getId());
                } else {
                    // getId returns an Integer, so this is remove(Object) and drops the first
                    // entry equal to the id, not the entry at that index.
                    selectedList.remove(user.getId());
                }
            });

            // Tapping the row toggles the box and so goes through the listener; an existing
            // occupant's disabled box stays as it is.
            mRootLayout.setOnClickListener(view -> {
                if (groupCheckBox.isEnabled()) {
                    groupCheckBox.setChecked(!groupCheckBox.isChecked());
                }
            });
        }
    }
}
