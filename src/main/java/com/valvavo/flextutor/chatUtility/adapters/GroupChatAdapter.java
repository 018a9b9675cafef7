/*
 * Feeds a RecyclerView with group chat messages, sorting each one into a system notice, a message
 * by the current user or a message by another member. System notices show only their body.
 * Messages from other members also get an avatar and an author name, which is read from Utility's
 * user cache or fetched from QuickBlox and then cached, with the author view's tag preventing a
 * late reply from writing into a recycled row. Every non-system row handles the time and
 * attachment open or download in the same way, and a finished download rebinds the row so its
 * button reads OPEN.
 */
package com.valvavo.flextutor.chatUtility.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.content.QBContent;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.Picasso;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.ui.CircularImageView;
import com.valvavo.flextutor.utility.Utility;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class GroupChatAdapter extends RecyclerView.Adapter<GroupChatAdapter.ViewHolder> {

    Context context;
    /**
     * Kept by reference; addMessage appends to this same list and notifies the view.
     */
    private ArrayList<QBChatMessage> dataSet;
    private static final int MY_MESSAGE = 1;
    private static final int OPPONENT_MESSAGE = 2;
    /**
     * The system type is decided before any sender comparison in getItemViewType.
     */
    private static final int SYSTEM_MESSAGE = 0;
    private QBDialogType chatType;
    private String mId;
    /**
     * The current user's id, compared by value with each message's sender id.
     */
    private Integer my_id;

    public GroupChatAdapter(Context context, ArrayList<QBChatMessage> data, Integer my_id) {

        this.context = context;
        this.dataSet = data;
        this.my_id = my_id;

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each lookup runs after super(v) has set itemView; an id missing from the chosen layout
         * leaves its field null.
         */
        TextView message_text = itemView.findViewById(R.id.message_text);
        TextView message_author = itemView.findViewById(R.id.message_author);
        TextView message_time = itemView.findViewById(R.id.message_time);
        TextView download = itemView.findViewById(R.id.fileAttachmentDownload);
        ImageView photo = itemView.findViewById(R.id.chatAttachedImage);
        CircularImageView message_image = itemView.findViewById(R.id.message_image);

        ViewHolder(View v) {
            super(v);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        if (viewType == MY_MESSAGE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_message, parent, false);
        }
        else if(viewType == SYSTEM_MESSAGE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_message, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.opponent_message, parent, false);
        }
        return new ViewHolder(view);

    }

    @Override
    public int getItemViewType(int position) {
        // Messages carrying the "system" property set to "true" are shown as system notices
        String isSystemMessage = (String) dataSet.get(position).getProperty("system");
        // Only the exact string "true" marks a notice; a missing property or any other value falls
        // through to the sender check.
        if(isSystemMessage != null && isSystemMessage.equals("true")) {
            return SYSTEM_MESSAGE;
        }
        // Because the system check comes first, a notice sent by the current user still gets the
        // system layout.
        if(dataSet.get(position).getSenderId().equals(my_id)) {
            return MY_MESSAGE;
        }
        return OPPONENT_MESSAGE;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        QBChatMessage obj = dataSet.get(position);
        holder.message_text.setText(obj.getBody());
        // System notices skip the author, time and attachment steps below.
        if(getItemViewType(position) == SYSTEM_MESSAGE) {
            return;
        }
        // Messages from the current user get no avatar or author name.
        if(!obj.getSenderId().equals(my_id)){
            String imageUrl = "http://chat-host.example/assets/profile_images/logo.png";
            Picasso.with(context)
                    .load(imageUrl)
                    .into(holder.message_image);

            // A null result means this sender has not been cached yet.
            QBUser user = Utility.getUserDetailOf(context,obj.getSenderId());
            // The author view remembers whose name it is to show, as a recycled holder is bound
            // again.
            holder.message_author.setTag(obj.getSenderId());
            if(user == null){
                // The author is blank until the fetch succeeds, so a failed fetch leaves no name
                // of an earlier message.
                holder.message_author.setText("");
                QBUsers.getUser(obj.getSenderId()).performAsync(new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser qbUser, Bundle bundle) {

                        // This callback arrives later, after the holder may have been recycled for
                        // another row; the name is written only while the row shows this sender.
                        if (qbUser.getId().equals(holder.message_author.getTag())) {
                            holder.message_author.setText(qbUser.getFullName());
                        }
                        // The user is cached even when the row has moved on, so the next row bound
                        // for this sender reads the name without a fetch.
                        Utility.setUserDetailOf(context,qbUser);
                    }

                    // On failure the author stays blank, and because nothing is cached, the next
                    // bind fetches again.
                    @Override
                    public void onError(QBResponseException e) {

                    }
                });
            }
            else {
                holder.message_author.setText(user.getFullName());
            }

        }
        try {
            // A missing "time" property becomes "null", parseLong throws, and the time view is
            // hidden; a numeric value is read as epoch milliseconds.
            holder.message_time.setText(formatDate(Long.parseLong(String.valueOf(obj.getProperty("time")))));
            holder.message_time.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            holder.message_time.setVisibility(View.GONE);
        }

        // Every attachment writes into the same views, so with several attachments the last one
        // decides the label and the button.
        if(obj.getAttachments().size() > 0) {
            for(final QBAttachment attachment : obj.getAttachments()){
                // Only the last path segment is kept, so "docs/notes.pdf" is stored and looked up
                // as "notes.pdf".
                String filename = new File(attachment.getName()).getName();
                holder.download.setVisibility(View.VISIBLE);
                holder.message_text.setText(attachment.getName());
                File file = new File(Environment.getExternalStorageDirectory()+"/FLExTUTOR/", filename);
                // The file check runs at bind time; the rebind after a successful download repeats
                // it.
                if(file.exists()) {
                    holder.download.setText("OPEN");
                    holder.download.setOnClickListener(view -> {
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        // An extension MimeTypeMap does not know yields null, and the intent then
                        // carries no type.
                        String mimeType = myMime.getMimeTypeFromExtension(Utility.fileExt(filename));
                        newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                        // NEW_TASK lets startActivity work when the stored context is not an
                        // Activity.
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(newIntent);
                        } catch (ActivityNotFoundException e) {
                            Utility.showToast(context,"No handler for this type of file.");
                        }
                    });
                } else {
                    holder.download.setText("DOWNLOAD");
                    holder.download.setOnClickListener(view -> {
                        // The dialog cannot be cancelled and closes only on a progress report of
                        // 100 or on failure.
                        MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                                .content("Downloading file...")
                                .progress(false, 200)
                                .cancelable(false)
                                .build();
                        progressDialog.show();
                        // The attachment id string is parsed as the int file id passed to the
                        // download.
                        QBContent.downloadFileById(Integer.parseInt(attachment.getId()), percent -> {
                            progressDialog.setProgress(percent);
                            if(percent == 100){
                                progressDialog.dismiss();
                            }
                        }).performAsync(new QBEntityCallback<InputStream>() {
                            @Override
                            public void onSuccess(InputStream inputStream, Bundle params) {
                                // Rebinding the row afterwards reruns the file check so the button
                                // reads OPEN; the position is the one captured at bind time.
                                Utility.saveToFile(inputStream,filename);
                                // Here you have saved file
                                // to device
                                notifyItemChanged(position);
                            }

                            @Override
                            public void onError(QBResponseException errors) {
                                // The dialog is closed here because otherwise only a progress
                                // report of 100 closes it.
                                Utility.showToast(context,"Unable to download, please try again.");
                                progressDialog.dismiss();
                            }
                        });
                    });
                }
            }
        }
        else {
            // Hidden for rows without attachments, so a recycled holder does not keep the previous
            // row's button.
            holder.download.setVisibility(View.GONE);
        }

    }

    private String formatDate(long date){
        // Twelve-hour time with an AM/PM marker, so 14:05 shows as "02:05 PM".
        return DateFormat.format("hh:mm aa", new Date(date)).toString();
    }

    @Override
    public int getItemCount() {

        return dataSet.size();

    }

    public void addMessage(QBChatMessage chatMessage) {

        dataSet.add(chatMessage);
        // The new message takes the last index, so a list that grows to 6 reports an insertion at
        // position 5.
        notifyItemInserted(getItemCount() - 1);

    }

}
