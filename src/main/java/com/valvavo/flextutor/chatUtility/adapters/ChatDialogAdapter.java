/*
 * Binds each QBChatDialog in a list to a row and keeps those same dialog objects current as events
 * arrive. updateNewMessage finds a dialog by id, overwrites its last message and sender, and
 * raises the unread count unless ChatActivity has marked that dialog as open. A click clears the
 * count before passing the dialog to the registered listener. addData swaps in a whole new list
 * and removeDialog drops one entry, and each is followed by the matching notify call.
 */
package com.valvavo.flextutor.chatUtility.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.squareup.picasso.Picasso;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.chatUtility.activities.ChatActivity;
import com.valvavo.flextutor.ui.CircularImageView;

import java.util.ArrayList;

/**
 * Lists chat dialogs with the last message, the unread count and a group marker. my_id is the
 * current user's id, used to add the "You: " prefix.
 */
public class ChatDialogAdapter extends RecyclerView.Adapter<ChatDialogAdapter.ViewHolder>  {

    /**
     * Held by reference; getData hands out this same list, so changes made through it alter what
     * the rows show.
     */
    private ArrayList<QBChatDialog> result;
    /**
     * Null until setOnDialogClickedListener is called; while it is null, clicks neither clear the
     * unread count nor report anything.
     */
    private DialogClickListener dialogClickedListener;
    private final Context context;
    private Integer my_id;

    public ChatDialogAdapter(Context context, ArrayList<QBChatDialog> result, Integer my_id) {

        this.context = context;
        this.result = result;
        this.my_id = my_id;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CircularImageView image;
        TextView name, lastMessage, unreadCount;
        View core;

        public ViewHolder(View itemLayoutView) {

            super(itemLayoutView);
            image = itemLayoutView.findViewById(R.id.iv_icon);
            name = itemLayoutView.findViewById(R.id.tv_title);
            lastMessage = itemLayoutView.findViewById(R.id.tv_last_message);
            unreadCount = itemLayoutView.findViewById(R.id.unreadCount);
            core = itemLayoutView;

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.chat_dialog_list_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final QBChatDialog chatDialog = result.get(position);
        holder.name.setText(chatDialog.getName());

        if(chatDialog.getLastMessage() == null){
            holder.lastMessage.setText("Start chatting with " + chatDialog.getName());
        }
        else {
            // Integer.equals compares values, so when the current user sent the last message the
            // preview reads, for example, "You: see you".
            String message = chatDialog.getLastMessageUserId().equals(my_id)?"You: ":"";
            message += chatDialog.getLastMessage();
            holder.lastMessage.setText(message);
        }

        if(chatDialog.getType().equals(QBDialogType.GROUP) || chatDialog.getType().equals(QBDialogType.PUBLIC_GROUP)){
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to 60 by
            // 60 pixels first; a drawable without bounds would not be drawn.
            Drawable groupIcon = context.getResources().getDrawable(R.drawable.group_icon);
            groupIcon.setBounds(0,0,60,60);
            holder.name.setCompoundDrawables(groupIcon,null,null,null);
        }
        else{
            // Clearing the icon stops a recycled row that earlier showed a group from keeping the
            // marker.
            holder.name.setCompoundDrawables(null,null,null,null);
        }

        // The count appears only when it is above zero and is hidden otherwise, including on
        // recycled rows.
        if(chatDialog.getUnreadMessageCount() > 0) {
            holder.unreadCount.setText(chatDialog.getUnreadMessageCount().toString());
            holder.unreadCount.setVisibility(View.VISIBLE);
        }
        else {
            holder.unreadCount.setVisibility(View.GONE);
        }

        // Every row loads the same fixed image address.
        String imageUrl = "http://chat-host.example/assets/profile_images/logo.png";

        Picasso.with(context)
                .load(imageUrl)
                .into(holder.image);

        holder.core.setOnClickListener(view -> {
            if (dialogClickedListener != null) {
                // The count is cleared on the dialog object itself, so the rebind that follows
                // hides the badge.
                chatDialog.setUnreadMessageCount(0);
                // The holder's current position is used rather than the captured one, because rows
                // may have moved since binding.
                notifyItemChanged(holder.getAdapterPosition());
                dialogClickedListener.onDialogClicked(chatDialog);
            }
        });

        holder.core.setOnLongClickListener(view -> {
            if(dialogClickedListener!=null) {
                dialogClickedListener.onDialogLongClicked(chatDialog);
            }
            // Returning true consumes the long press, so no regular click follows it.
            return true;

        });

    }

    public void updateNewMessage(QBChatMessage message, String dialogId)
    {
        // Messages for dialogs that are not in the list are ignored.
        int index = getIndexOfDialog(dialogId);
        if(index == -1)
            return;
        QBChatDialog chatDialog = result.get(index);
        chatDialog.setLastMessage(message.getBody());
        chatDialog.setLastMessageUserId(message.getSenderId());
        // With dialog "abc" open, a message for "xyz" raises xyz's unread count, for example from
        // 2 to 3, while messages for "abc" leave its count unchanged.
        if(!ChatActivity.currentDialogId.equals(dialogId)){
            chatDialog.setUnreadMessageCount(chatDialog.getUnreadMessageCount() + 1);
        }
        notifyItemChanged(index);
    }

    /**
     * Linear scan by dialog id; returns the first matching index, or -1 when none matches.
     */
    public int getIndexOfDialog(String dialogId){
        for(int i=0;i<result.size();i++)
        {
            if(result.get(i).getDialogId().equals(dialogId)){
                return i;
            }
        }
        return -1;
    }
    @Override
    public int getItemCount() {

        return result.size();

    }

    public void setOnDialogClickedListener(DialogClickListener listener) {

        dialogClickedListener = listener;

    }

    public void addData(ArrayList<QBChatDialog> data) {

        // Replaces the list reference rather than merging, and notifyDataSetChanged rebinds every
        // row.
        result = data;
        notifyDataSetChanged();

    }

    public ArrayList<QBChatDialog> getData() {

        return result;

    }

    public void removeDialog(QBChatDialog chatDialog) {

        // The position is taken before removal so notifyItemRemoved can refer to the slot the
        // dialog held.
        int position = result.indexOf(chatDialog);
        result.remove(position);
        notifyItemRemoved(position);

    }

    public interface DialogClickListener {

        void onDialogClicked(QBChatDialog chatDialog);
        void onDialogLongClicked(QBChatDialog chatDialog);

    }

}
