/*
 * Shows a list of users, each with a name, a label for users whose custom data is "teacher" and a
 * fixed avatar, and reports a tap on any user other than the signed-in one through the listener
 * passed to the constructor. Binding also fills Utility's per-user cache the first time a user is
 * seen, and GroupChatAdapter reads that cache to show author names without a fetch.
 */
package com.valvavo.flextutor.chatUtility.adapters;

import android.content.Context;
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
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;

public class ChatUserListAdapter extends RecyclerView.Adapter<ChatUserListAdapter.ItemHolder> {

    private static final String TAG = ChatUserListAdapter.class.getSimpleName();

    private LayoutInflater layoutInflater;
    private ArrayList<QBUser> arrayList;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public ChatUserListAdapter(Context context, ArrayList<QBUser> arrayList, OnItemClickListener onItemClickListener) {
        // The inflater is built once from the constructor's context and reused for every row.
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        this.arrayList = arrayList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_chat_user_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(arrayList.get(position),onItemClickListener);
        // The cache is written only when Utility has no entry for this id, so later binds leave an
        // existing entry untouched.
        if(Utility.getUserDetailOf(mContext,arrayList.get(position).getId()) == null){
            Utility.setUserDetailOf(mContext,arrayList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private LinearLayout mRootLayout;
        private CircularImageView mIconImageView;
        private TextView mTitleTextView;
        private TextView mTypeTextView;

        public ItemHolder(View view) {
            super(view);

            mRootLayout = view.findViewById(R.id.ll_container);
            mTitleTextView = view.findViewById(R.id.tv_title);
            mTypeTextView = view.findViewById(R.id.tv_type);
            mIconImageView = view.findViewById(R.id.iv_icon);
        }

        public void bind(QBUser user, final OnItemClickListener clickListener){
            mTitleTextView.setText(user.getFullName());
            // Only the exact value "teacher" shows the label; any other value hides it, which also
            // resets recycled rows.
            if(user.getCustomData().equals("teacher")) {
                mTypeTextView.setVisibility(View.VISIBLE);
            }
            else{
                mTypeTextView.setVisibility(View.GONE);
            }

            String imageUrl = "http://chat-host.example/assets/profile_images/logo.png";

            Picasso.with(mContext)
                    .load(imageUrl)
                    .into(mIconImageView);

            mRootLayout.setOnClickListener(v -> {
                // Compares the row's id with the user QBChatService reports as logged in, so
                // tapping one's own row shows a toast instead of calling the listener.
                if(!user.getId().equals(QBChatService.getInstance().getUser().getId())) {
                    clickListener.onClick(user);
                }
                else {
                    Utility.showToast(mContext,"You cannot chat with yourself.");
                }
            });
        }
    }

    /**
     * Receives the user tapped in the list; it is not called for the signed-in user's own row.
     */
    public interface OnItemClickListener {

        void onClick(QBUser qbUser);

    }
}
