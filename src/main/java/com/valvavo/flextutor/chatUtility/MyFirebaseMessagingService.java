/*
 * Handles incoming Firebase data messages in one of two ways. A message carrying a "calling" value
 * starts CallService with the stored chat user. Any other message becomes a chat notification,
 * unless ChatCurrentActivity is open or ChatActivity is already showing that message's dialog.
 * Notifications are keyed by the hash of the dialog id, and NotificationDataHandler collects
 * unread lines per key. When a dialog has more than one unread message, one inbox-style
 * notification lists them, replacing the earlier one.
 */
package com.valvavo.flextutor.chatUtility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.chatUtility.activities.ChatActivity;
import com.valvavo.flextutor.chatUtility.activities.ChatCurrentActivity;
import com.valvavo.flextutor.chatUtility.services.CallService;
import com.valvavo.flextutor.utility.NotificationDataHandler;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        // Only the presence of a non-null "calling" entry is tested, not its value.
        if (data.get("calling") != null) {
            CallService.start(this, Utility.getChatUser(this));
        } else {
            // Skip the notification while the chat is already on screen
            if (!ChatCurrentActivity.isOpen) {
                // A message for the dialog ChatActivity currently holds is dropped, since the user
                // is already reading it there.
                if (!ChatActivity.currentDialogId.equals(data.get("dialog_id")))
                    sendNotification(data);
            }
        }
    }

    private void sendNotification(Map<String, String> notificationData) {

        String title = notificationData.get("title");
        String messageBody = notificationData.get("message");
        String dialogID = notificationData.get("dialog_id");
        String senderName = notificationData.get("sender_name");
        String chatType = notificationData.get("chat_type");
        // Only the sender name gets a fallback; a missing "dialog_id", "chat_type" or "time"
        // throws further down.
        senderName = senderName == null ? "A User" : senderName;

        // "time" must be a decimal millisecond count; a missing or non-numeric value makes
        // parseLong throw and no notification is shown.
        long time = Long.parseLong(notificationData.get("time"));
        // Messages from the same dialog produce the same id, so each new notify replaces that
        // dialog's earlier notification instead of stacking a new one.
        int notificationId = dialogID.hashCode();


        Intent intent = new Intent(this, ChatCurrentActivity.class);
        // Each dialog's notification has its own one-shot intent (request code notificationId);
        // the tap opens ChatCurrentActivity with no dialog extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        // Group chats prefix the sender, so the line reads "<sender>: <message>". The message is
        // stored before the count is read so that the count includes it.
        NotificationDataHandler.getInstance().addNewPostMessage(notificationId, chatType.equals("group") ? senderName + ": " + messageBody : messageBody);
        int count = NotificationDataHandler.getInstance().getUnreadPostCount(notificationId);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setWhen(time)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // A single unread message keeps the plain title and text; the inbox layout is only used
        // from the second message on.
        if (count > 1) {
            NotificationCompat.InboxStyle inboxStyle =
                    new NotificationCompat.InboxStyle();
            ArrayList<String> messages = NotificationDataHandler.getInstance().getUnreadPostMessages(notificationId);
            // Lines are added from index count-1 down to 0, which puts the newest message first.
            // With count 3, the lines come from indices 2, 1 and 0.
            for (int i = count; i > 0; i--) {
                inboxStyle.addLine(messages.get(i - 1));
            }
            inboxStyle.setSummaryText(count + " new messages");
            notificationBuilder.setStyle(inboxStyle);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(count + " new messages");

        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
