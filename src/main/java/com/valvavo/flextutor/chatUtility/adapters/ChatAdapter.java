/*
 * Feeds a RecyclerView with one-to-one chat messages, using the sent layout when a message's
 * sender id equals the user id given to the constructor and the received layout otherwise. Binding
 * writes the body and, when one can be parsed, the time. Attachments become a button that opens a
 * file already stored in the FLExTUTOR folder of external storage, or downloads the file, saves it
 * there and rebinds the row so the button then reads OPEN. The message list is held by reference,
 * so addMessage both stores a message and tells the view about the insertion.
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
import com.quickblox.content.QBContent;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.ui.CircularImageView;
import com.valvavo.flextutor.utility.Utility;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    Context context;
    /**
     * Kept by reference, not copied; changes made to it outside addMessage show on a later bind
     * but are not announced to the view.
     */
    private ArrayList<QBChatMessage> dataSet;
    /**
     * View type values that getItemViewType returns and onCreateViewHolder reads back to choose a
     * layout.
     */
    private static final int MY_MESSAGE = 1;
    private static final int OPPONENT_MESSAGE = 2;
    /**
     * The current user's id; messages whose sender id equals it use the sent layout.
     */
    private Integer my_id;
    public ChatAdapter(Context context, ArrayList<QBChatMessage> data, Integer my_id) {

        this.context = context;
        this.dataSet = data;
        this.my_id = my_id;

    }

    /**
     * The lookups run as field initializers after super(v) has set itemView; an id missing from
     * the inflated layout leaves its field null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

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
        if(viewType == MY_MESSAGE){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_message, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.opponent_message, parent, false);
        }
        return new ViewHolder(view);

    }

    @Override
    public int getItemViewType(int position) {
        // Integer.equals compares values, so sender 42 and my_id 42 give MY_MESSAGE even when they
        // are separate Integer objects.
        if(dataSet.get(position).getSenderId().equals(my_id)) {
            return MY_MESSAGE;
        }
        return OPPONENT_MESSAGE;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        QBChatMessage obj = dataSet.get(position);
        holder.message_text.setText(obj.getBody());
        try {
            // A missing "time" property becomes the string "null", parseLong throws, and the time
            // view is hidden; a numeric value is read as epoch milliseconds.
            holder.message_time.setText(formatDate(Long.parseLong(String.valueOf(obj.getProperty("time")))));
            holder.message_time.setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            holder.message_time.setVisibility(View.GONE);
        }

        // Every attachment writes into the same views, so with several attachments the last one
        // decides the label and the button.
        if(obj.getAttachments() != null && obj.getAttachments().size() > 0) {
            for(final QBAttachment attachment : obj.getAttachments()){
                // Only the last path segment is kept, so "docs/notes.pdf" is looked up and saved
                // as "notes.pdf", while the text shows the full name.
                String filename = new File(attachment.getName()).getName();
                holder.download.setVisibility(View.VISIBLE);
                holder.message_text.setText(attachment.getName());
                File file = new File(Environment.getExternalStorageDirectory()+"/FLExTUTOR/", filename);
                // The existence check runs at bind time, so the rebind after a download repeats
                // it.
                if(file.exists()) {
                    holder.download.setText("OPEN");
                    holder.download.setOnClickListener(view -> {
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        // The type comes from the extension that Utility.fileExt returns; an
                        // unknown extension gives null and the intent carries no type.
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
                        // The dialog cannot be cancelled, so it stays up until progress reaches
                        // 100 or the download fails.
                        MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                                .content("Downloading file...")
                                .progress(false, 200)
                                .cancelable(false)
                                .build();
                        progressDialog.show();
                        // The attachment id string is parsed as the int file id, and the dialog
                        // closes once a progress report of 100 arrives.
                        QBContent.downloadFileById(Integer.parseInt(attachment.getId()), percent -> {
                            progressDialog.setProgress(percent);
                            if(percent == 100){
                                progressDialog.dismiss();
                            }
                        }).performAsync(new QBEntityCallback<InputStream>() {
                            @Override
                            public void onSuccess(InputStream inputStream, Bundle params) {
                                // Rebinding the row afterwards reruns the file check so the button
                                // reads OPEN; the position is the one captured when the row was
                                // bound.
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
        // The new message is at the last index, so a list that grows to 6 reports an insertion at
        // position 5.
        notifyItemInserted(getItemCount() - 1);

    }

}
