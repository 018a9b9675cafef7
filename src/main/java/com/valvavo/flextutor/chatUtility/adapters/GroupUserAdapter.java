/*
 * Lists chat users by id, each row showing the user's name, an online or offline label and an
 * icon, and passes the tapped row's QBUser to the OnItemClickListener. Each bind first looks the
 * id up in the cache behind Utility; on a miss it fetches the user from QuickBlox asynchronously,
 * caches the reply and fills the row only if the row is still tagged with that id. Online status
 * comes from the collection given to setOnlineList, which showUser reads, so that call must come
 * before any row shows a user.
 */
package com.valvavo.flextutor.chatUtility.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.Picasso;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.ui.CircularImageView;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;
import java.util.Collection;

public class GroupUserAdapter extends RecyclerView.Adapter<GroupUserAdapter.ItemHolder> {

    private static final String TAG = GroupUserAdapter.class.getSimpleName();

    private LayoutInflater layoutInflater;
    private Context mContext;
    private ArrayList<Integer> arrayList;
    private Collection<Integer> onlineList;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(QBUser qbUser);
    }

    public GroupUserAdapter(Context mContext, Collection<Integer> arrayList, OnItemClickListener onItemClickListener) {
        this.layoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        // The given Collection is cast to ArrayList, so callers must pass an ArrayList; positions
        // index into it and duplicate ids give duplicate rows.
        this.arrayList = (ArrayList<Integer>) arrayList;
        this.onItemClickListener = onItemClickListener;

    }

    /**
     * Replacing the collection redraws every row, so each label follows the new set; an id missing
     * from it reads as offline.
     */
    public void setOnlineList(Collection<Integer> onlineList) {
        this.onlineList = onlineList;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_chat_user_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        // Use the cached user if available, otherwise fetch it and cache it
        final QBUser qbUser = Utility.getUserDetailOf(mContext, arrayList.get(position));
        // The row remembers whom it is bound to, as a recycled holder is bound again.
        holder.itemView.setTag(arrayList.get(position));
        if (qbUser == null) {
            // Until the reply arrives the row shows no name, status or click target. The reply may
            // arrive after this holder is recycled for another position: it is then only cached.
            holder.mTitleTextView.setText("");
            holder.mTypeTextView.setText("");
            holder.mRootLayout.setOnClickListener(null);
            QBUsers.getUser(arrayList.get(position)).performAsync(new QBEntityCallback<QBUser>() {
                @Override
                public void onSuccess(final QBUser qbUser, Bundle bundle) {
                    // The tag holds the Integer set above, so equals compares id values: a row
                    // bound to id 5 and rebound to 9 before the reply for 5 arrives holds tag 9
                    // and shows nothing of user 5.
                    if (qbUser.getId().equals(holder.itemView.getTag())) {
                        showUser(holder, qbUser);
                    }
                    Utility.setUserDetailOf(mContext, qbUser);
                }

                // A failed fetch leaves the row blank with no click target until it is bound
                // again.
                @Override
                public void onError(QBResponseException e) {

                }
            });
        } else {
            showUser(holder, qbUser);
        }

    }

    private void showUser(ItemHolder holder, final QBUser qbUser) {
        holder.mTitleTextView.setText(qbUser.getFullName());

        holder.mTypeTextView.setVisibility(View.VISIBLE);
        // Both branches set text and colour, so a recycled row never keeps the other state's
        // colour.
        if (onlineList.contains(qbUser.getId())) {
            holder.mTypeTextView.setText("Online");
            holder.mTypeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else {
            holder.mTypeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.ef_grey));
            holder.mTypeTextView.setText("Offline");
        }


        Picasso.with(mContext)
                .load("http://assets.example/app/assets/profile_images/logo.png")
                .into(holder.mIconImageView);


        // The lambda captures the user just shown, replacing any earlier listener of this recycled
        // row.
        holder.mRootLayout.setOnClickListener(view -> onItemClickListener.onClick(qbUser));

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private LinearLayout mRootLayout;
        private TextView mTitleTextView;
        private TextView mTypeTextView;
        private CircularImageView mIconImageView;

        public ItemHolder(View view) {
            super(view);

            mRootLayout = view.findViewById(R.id.ll_container);
            mTitleTextView = view.findViewById(R.id.tv_title);
            mTypeTextView = view.findViewById(R.id.tv_type);
            mIconImageView = view.findViewById(R.id.iv_icon);
        }
    }
}
