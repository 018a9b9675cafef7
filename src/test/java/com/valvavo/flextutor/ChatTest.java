/*
 * Robolectric tests of chat: the dialog list, a private conversation with history and incoming
 * messages, group members, attachments, deleting a dialog, and push messages. device signs up this
 * device's chat user, stores its id and FIRST_CHAT in preferences and logs it in; other creates
 * more users, dialog creates dialogs, and message builds bodies saved to history. Screens are
 * started with Robolectric and polled with waitFor. row lays a list out at 480×1600 to find the
 * row holding a text. Logins and names carry the per-test suffix s, so records left by earlier
 * tests never match.
 */
package com.valvavo.flextutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.content.QBContent;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.valvavo.flextutor.chatUtility.MyFirebaseMessagingService;
import com.valvavo.flextutor.chatUtility.activities.AddMemberToGroupChatActivity;
import com.valvavo.flextutor.chatUtility.activities.ChatActivity;
import com.valvavo.flextutor.chatUtility.activities.ChatCurrentActivity;
import com.valvavo.flextutor.chatUtility.adapters.ChatDialogAdapter;
import com.valvavo.flextutor.chatUtility.adapters.GroupChatAdapter;
import com.valvavo.flextutor.chatUtility.adapters.GroupUserAdapter;
import com.valvavo.flextutor.chatUtility.services.CallService;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Utility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat behind the licence: the chat user's preferences are stored, other users come through the stand-in. */
public class ChatTest extends PortalTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /** The stand-in's store lives for the whole JVM: logins and names are made unique per test. */
    private final String s = Long.toString(System.nanoTime(), 36);

    /** What sign-up and the chat tile's set-up store, the chat user signed up in the stand-in and logged in. */
    private QBUser device(String name) throws Exception {
        // The same "C"+s goes to signedUp and serves as login and password here, because
        // getChatUser builds its login and password from the stored activation code.
        signedUp("C" + s, name, "student");
        QBUser user = new QBUser("C" + s, "C" + s);
        user.setFullName(name);
        user.setCustomData("student");
        Utility.setChatUserID(app, QBUsers.signUp(user).perform().getId());
        Utility.setSharedPreference(app, Constant.FIRST_CHAT, "false");
        QBChatService.getInstance().login(Utility.getChatUser(app));
        // A fresh getChatUser is returned because it now also carries the stored id.
        return Utility.getChatUser(app);
    }

    private static QBUser other(String login, String name) throws Exception {
        QBUser user = new QBUser(login, "secret12");
        user.setFullName(name);
        user.setCustomData("teacher");
        // The id returned by sign-up is copied onto the local object so the tests can use getId on
        // it later.
        user.setId(QBUsers.signUp(user).perform().getId());
        return user;
    }

    private static QBChatDialog dialog(QBDialogType type, String name, Integer... ids) throws Exception {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setType(type);
        dialog.setName(name);
        dialog.setOccupantsIds(Arrays.asList(ids));
        // Returns the dialog as the server created it, with its dialog id set.
        return QBRestChatService.createChatDialog(dialog).perform();
    }

    private static QBChatMessage message(String body) {
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        // Saving to history is what lets a ChatActivity opened later load the message.
        message.setSaveToHistory(true);
        return message;
    }

    private ChatActivity open(QBChatDialog dialog) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("dialog", dialog)).setup().get();
        // The adapter is set asynchronously, so open waits for it before returning.
        waitFor(() -> list(chat, R.id.rv_message_list).getAdapter() != null);
        return chat;
    }

    private static RecyclerView list(Object screen, int id) {
        // The user and member lists live in dialogs and the others in activities, so the lookup
        // depends on what the screen is.
        return screen instanceof android.app.Dialog ? ((android.app.Dialog) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
    }

    /** The laid-out row showing this text, or null. */
    private static View row(RecyclerView rv, String text) {
        // Measuring and laying out first makes the RecyclerView create its visible rows; only rows
        // within the 1600 pixels exist, so text further down is not found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        for (int i = 0; i < rv.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches contained text regardless of case, so "added 1" finds the
            // longer system message.
            rv.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return rv.getChildAt(i);
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The round avatar shows its placeholder, which Picasso's load from the unreachable image host leaves in place. */
    private static void avatarShows(View row, int id) {
        assertNotNull(((ImageView) row.findViewById(id)).getBackground());
    }

    @Test
    public void listsDialogsAndStartsAChat() throws Exception {
        device("Asha " + s);
        QBUser ravi = other("R" + s, "Ravi " + s);
        QBChatService.getInstance().login(ravi);
        // The other user is logged in while the private dialog is created and the message sent, so
        // the device's user sees one unread message from them.
        QBChatDialog withRavi = dialog(QBDialogType.PRIVATE, null, Utility.getChatUser(app).getId());
        withRavi.sendMessage(message("Hello Asha"));

        ChatCurrentActivity screen = Robolectric.buildActivity(ChatCurrentActivity.class).setup().get();
        RecyclerView dialogs = list(screen, R.id.rv_dialog_list);
        waitFor(() -> dialogs.getAdapter() != null);
        View row = row(dialogs, "Ravi " + s);
        assertEquals("Hello Asha", text(row, R.id.tv_last_message));
        assertEquals("1", text(row, R.id.unreadCount));

        screen.findViewById(R.id.fab_new_chat).performClick();
        waitFor(() -> list(ShadowDialog.getLatestDialog(), R.id.rv_user_list) != null);
        RecyclerView users = list(ShadowDialog.getLatestDialog(), R.id.rv_user_list);
        avatarShows(row(users, "Ravi " + s), R.id.iv_icon);
        // Tapping the device's own row only shows a toast; tapping the other user then starts
        // ChatActivity.
        row(users, "Asha " + s).performClick();
        assertEquals("You cannot chat with yourself.", ShadowToast.getTextOfLatestToast());
        row(users, "Ravi " + s).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // Choosing that user opens the existing private dialog rather than a new one.
        assertEquals(withRavi, started.getSerializableExtra("dialog"));
    }

    @Test
    public void conversationHistoryIncomingAndGroupMembers() throws Exception {
        device("Asha " + s);
        QBUser ravi = other("R" + s, "Ravi " + s);
        QBUser mina = other("M" + s, "Mina " + s);
        QBChatDialog withRavi = dialog(QBDialogType.PRIVATE, null, ravi.getId());
        ChatActivity chat = open(withRavi);
        for (String body : new String[]{"One", "Two"}) {
            ((TextView) chat.findViewById(R.id.et_message)).setText(body);
            chat.findViewById(R.id.btn_send).performClick();
        }
        // Each send posts one notification, so two sends give two; the second one is checked.
        waitFor(() -> server.notifications().size() == 2);
        JSONObject sent = server.notifications().get(1);
        // Only the other user is a recipient, because sendNotification leaves out the device's own
        // id, and two occupants make the chat private.
        assertEquals("[" + ravi.getId() + "]", sent.getJSONArray("occupants").toString());
        assertEquals(withRavi.getDialogId() + " Asha " + s + " Two private", sent.getString("dialog_id") + " " + sent.getString("title") + " " + sent.getString("message") + " " + sent.getString("chat_type"));

        // Reopening loads both sent messages from history in order, and the device's own messages
        // have no author view.
        RecyclerView history = list(open(withRavi), R.id.rv_message_list);
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals(0, history.indexOfChild(row(history, "One")));
        assertEquals(1, history.indexOfChild(row(history, "Two")));
        assertNull(row(history, "One").findViewById(R.id.message_author));
        assertNull(row(history, "Two").findViewById(R.id.message_author));
        // Sending as the other user and then logging back in as the device user makes "Hi back"
        // arrive as an incoming message, which does show an author.
        QBChatService.getInstance().login(ravi);
        withRavi.sendMessage(message("Hi back"));
        QBChatService.getInstance().login(Utility.getChatUser(app));
        waitFor(() -> row(history, "Hi back") != null);
        assertTrue(row(history, "Hi back").findViewById(R.id.message_author) != null);
        avatarShows(row(history, "Hi back"), R.id.message_image);

        // The group starts with one other member; the third user is added through the members
        // dialog and the add-member screen.
        QBChatDialog club = dialog(QBDialogType.GROUP, "Club " + s, ravi.getId());
        ChatActivity group = open(club);
        shadowOf(group).clickMenuItem(R.id.action_members);
        waitFor(() -> list(ShadowDialog.getLatestDialog(), R.id.rv_member_list) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_members).performClick();
        AddMemberToGroupChatActivity add = Robolectric.buildActivity(AddMemberToGroupChatActivity.class, shadowOf(group).getNextStartedActivity()).setup().get();
        waitFor(() -> list(add, R.id.rv_user_list).getAdapter() != null);
        avatarShows(row(list(add, R.id.rv_user_list), "Mina " + s), R.id.iv_icon);
        row(list(add, R.id.rv_user_list), "Mina " + s).performClick();
        // A row bound again, as when recycled, keeps its tick and the selection.
        list(add, R.id.rv_user_list).getAdapter().notifyDataSetChanged();
        assertTrue(((CompoundButton) row(list(add, R.id.rv_user_list), "Mina " + s).findViewById(R.id.addToGroupChat)).isChecked());
        add.findViewById(R.id.createGroupChat).performClick();
        RecyclerView messages = list(group, R.id.rv_message_list);
        waitFor(() -> row(messages, "added 1 new members") != null);
        // The new member is notified too.
        waitFor(() -> server.notifications().size() == 3);
        // The notice of the addition goes to both members, the newly added one included, in that
        // order.
        assertEquals("[" + ravi.getId() + "," + mina.getId() + "]", server.notifications().get(2).getJSONArray("occupants").toString());
        assertEquals("Asha " + s + " added 1 new members to the group.", text(row(messages, "added 1"), R.id.message_text));
        // The system message row has no time view.
        assertNull(row(messages, "added 1").findViewById(R.id.message_time));

        shadowOf(group).clickMenuItem(R.id.action_members);
        waitFor(() -> list(ShadowDialog.getLatestDialog(), R.id.rv_member_list) != null
                && row(list(ShadowDialog.getLatestDialog(), R.id.rv_member_list), "Mina " + s) != null);
        RecyclerView members = list(ShadowDialog.getLatestDialog(), R.id.rv_member_list);
        // The added user only signed up and never logged in, so shows Offline, while the logged-in
        // device user shows Online.
        assertEquals("Offline", text(row(members, "Mina " + s), R.id.tv_type));
        assertEquals("Online", text(row(members, "Asha " + s), R.id.tv_type));
    }

    /** Binds one holder to row 0 (an uncached user, fetched) and at once to row 1 (a cached one), then lets the reply arrive. */
    private View rebound(RecyclerView.Adapter adapter, int viewType) {
        // One holder is created and bound twice in a row, as a recycled row would be; pending
        // replies run only when the looper is idled.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), viewType);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return holder.itemView;
    }

    @Test
    public void lateUserRepliesLeaveRecycledRowsAlone() throws Exception {
        Integer me = device("Asha " + s).getId();
        QBUser ravi = other("R" + s, "Ravi " + s);
        Utility.setUserDetailOf(app, ravi);
        GroupUserAdapter members = new GroupUserAdapter(app, new ArrayList<>(Arrays.asList(other("M" + s, "Mina").getId(), ravi.getId())), u -> {});
        members.setOnlineList(new ArrayList<>());
        // The second user is cached by setUserDetailOf and the first is not, so the late reply for
        // the uncached user has to leave the row now showing the cached one unchanged.
        assertEquals("Ravi " + s, text(rebound(members, 0), R.id.tv_title));

        QBChatMessage fromTara = message("Hi"), fromRavi = message("Hello");
        fromTara.setSenderId(other("T" + s, "Tara").getId());
        fromRavi.setSenderId(ravi.getId());
        // Same check for group chat rows: the first sender is uncached and the second cached, and
        // the row bound last keeps the cached sender's name as author.
        assertEquals("Ravi " + s, text(rebound(new GroupChatAdapter(app, new ArrayList<>(Arrays.asList(fromTara, fromRavi)), me), 2), R.id.message_author));
    }

    @Test
    public void attachmentDownloadsIntoFlextutorFolder() throws Exception {
        device("Asha " + s);
        File file = new File(app.getCacheDir(), "notes" + s + ".txt");
        Files.write(file.toPath(), "Chapter notes".getBytes());
        QBAttachment attachment = new QBAttachment("file");
        // The file is uploaded first, and the attachment refers to it by the content id the upload
        // returns.
        attachment.setId(QBContent.uploadFileTask(file, false, null).perform().getId().toString());
        attachment.setName(file.getName());
        QBChatMessage withFile = message("file");
        withFile.addAttachment(attachment);
        // A group dialog with no other occupants is enough to carry the message.
        QBChatDialog files = dialog(QBDialogType.GROUP, "Files " + s);
        files.sendMessage(withFile);

        RecyclerView messages = list(open(files), R.id.rv_message_list);
        TextView button = row(messages, file.getName()).findViewById(R.id.fileAttachmentDownload);
        assertEquals("DOWNLOAD", button.getText().toString());
        button.performClick();
        // The button changes from DOWNLOAD to OPEN once the file is saved into the same FLExTUTOR
        // folder that Utility.saveToFile writes to, where its content is then checked.
        waitFor(() -> text(row(messages, file.getName()), R.id.fileAttachmentDownload).equals("OPEN"));
        File saved = new File(Environment.getExternalStorageDirectory(), "FLExTUTOR/" + file.getName());
        assertEquals("Chapter notes", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void longTapDeletesADialog() throws Exception {
        device("Asha " + s);
        for (String name : new String[]{"One ", "Two ", "Three "}) dialog(QBDialogType.GROUP, name + s);
        ChatCurrentActivity screen = Robolectric.buildActivity(ChatCurrentActivity.class).setup().get();
        RecyclerView dialogs = list(screen, R.id.rv_dialog_list);
        waitFor(() -> dialogs.getAdapter() != null);
        ArrayList<QBChatDialog> shown = ((ChatDialogAdapter) dialogs.getAdapter()).getData();
        // The first and third dialogs, in the order the adapter holds them, are kept so the row
        // after the deleted one can be checked.
        QBChatDialog old = shown.get(0), last = shown.get(2);
        avatarShows(row(dialogs, old.getName()), R.id.iv_icon);
        row(dialogs, old.getName()).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialogs.getAdapter().getItemCount() == 2);
        // The dialog is also gone from the server, not only from the list.
        assertFalse(QBRestChatService.getChatDialogs(null, new QBRequestGetBuilder()).perform().contains(old));
        // A row after the deleted one opens its own dialog.
        row(dialogs, last.getName()).performClick();
        // The started intent carries the third dialog, so positions were updated after the
        // removal.
        assertEquals(last, shadowOf(screen).getNextStartedActivity().getSerializableExtra("dialog"));
    }

    private static void push(MyFirebaseMessagingService service, String dialogId, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("dialog_id", dialogId);
        data.put("title", "Club");
        data.put("sender_name", "Ravi");
        data.put("message", message);
        data.put("chat_type", "group");
        data.put("time", String.valueOf(System.currentTimeMillis()));
        // Only data is set on the message; these keys are what the service reads.
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushesStartCallsAndGroupNotificationsPerDialog() throws Exception {
        device("Asha " + s);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Map<String, String> call = new HashMap<>();
        call.put("calling", "1");
        // A "calling" key in the data starts CallService with this device's chat user.
        service.onMessageReceived(new RemoteMessage(call));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CallService.class.getName(), started.getComponent().getClassName());
        assertEquals("C" + s, ((QBUser) started.getSerializableExtra(CallService.EXTRA_USER)).getLogin());

        // Screens of earlier tests in this JVM may have been left open.
        ChatCurrentActivity.isOpen = false;
        // With both cleared, no open screen matches these pushes, so they are notified.
        ChatActivity.currentDialogId = "";
        push(service, "D" + s, "Hi");
        push(service, "D" + s, "Are you there?");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two pushes for one dialog share one notification keyed by the hash of the dialog id; its
        // lines list the newest first and its text counts them.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(("D" + s).hashCode());
        assertEquals("2 new messages", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertArrayEquals(new CharSequence[]{"Ravi: Are you there?", "Ravi: Hi"},
                Arrays.stream(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).map(CharSequence::toString).toArray());

        ActivityController<ChatCurrentActivity> dialogs = Robolectric.buildActivity(ChatCurrentActivity.class).setup();
        push(service, "E" + s, "Not now");
        // The push for the E dialog arrived while the dialog list was in front, and the push for
        // the dialog open in ChatActivity arrives while that chat is shown; neither is notified,
        // so the count stays 1.
        dialogs.pause().stop();
        QBChatDialog club = dialog(QBDialogType.GROUP, "Club " + s);
        open(club);
        push(service, club.getDialogId(), "Seen here");
        assertEquals(1, shadowOf(manager).size());
    }
}
