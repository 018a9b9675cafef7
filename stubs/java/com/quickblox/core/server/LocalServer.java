// Stand-in for the QuickBlox back end (its REST API and chat server) that the SDK stand-ins talk
// to: one in-process store of users, dialogs with their history and unread counts, and uploaded
// files, plus the chat sessions (the current chat user, who is online) and the message listeners.
// Not part of the SDK's API: the app and its tests reach it only through QBUsers, QBChatService,
// QBRestChatService, QBChatDialog and QBContent. Replies and messages are posted to the main thread.
package com.quickblox.core.server;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class LocalServer {

    private static final class Dialog {
        String id;
        String name;
        QBDialogType type;
        ArrayList<Integer> occupants;
        String lastMessage;
        Integer lastMessageUserId;
        final Map<Integer, Integer> unread = new HashMap<>();
        final ArrayList<QBChatMessage> history = new ArrayList<>();
    }

    private static final ArrayList<QBUser> users = new ArrayList<>();
    /** By id, least recently active first. */
    private static final LinkedHashMap<String, Dialog> dialogs = new LinkedHashMap<>();
    private static final Map<Integer, byte[]> files = new HashMap<>();
    /** Each listener with the id of its dialog, or null for every dialog. */
    private static final Map<QBChatDialogMessageListener, String> listeners = new LinkedHashMap<>();
    private static final Set<Integer> online = new HashSet<>();
    private static QBUser current;
    private static int lastId;

    private LocalServer() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static QBResponseException notFound() {
        return new QBResponseException("Entity you are looking for was not found.");
    }

    /** The user as the server answers it: no password. */
    private static QBUser answer(QBUser record) {
        QBUser user = new QBUser(record.getLogin(), null);
        user.setId(record.getId());
        user.setFullName(record.getFullName());
        user.setCustomData(record.getCustomData());
        return user;
    }

    public static QBUser signUp(QBUser user) throws QBResponseException {
        for (QBUser record : users) {
            if (Objects.equals(record.getLogin(), user.getLogin())) {
                throw new QBResponseException("login has already been taken");
            }
        }
        QBUser record = new QBUser(user.getLogin(), user.getPassword());
        record.setId(++lastId);
        record.setFullName(user.getFullName());
        record.setCustomData(user.getCustomData());
        users.add(record);
        return answer(record);
    }

    public static QBUser signIn(QBUser user) throws QBResponseException {
        for (QBUser record : users) {
            if (Objects.equals(record.getLogin(), user.getLogin()) && Objects.equals(record.getPassword(), user.getPassword())) {
                return answer(record);
            }
        }
        throw new QBResponseException("Unauthorized");
    }

    /** Users in order of sign-up, page numbered from 1. */
    public static ArrayList<QBUser> getUsers(int page, int perPage) {
        ArrayList<QBUser> list = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(users.size(), page * perPage); i++) {
            list.add(answer(users.get(i)));
        }
        return list;
    }

    public static QBUser getUser(int id) throws QBResponseException {
        for (QBUser record : users) {
            if (record.getId() == id) {
                return answer(record);
            }
        }
        throw notFound();
    }

    /** Chat login by login and password: the user becomes the current chat user and is online. */
    public static void login(QBUser user) throws QBResponseException {
        current = signIn(user);
        online.add(current.getId());
    }

    public static QBUser getCurrentUser() {
        return current;
    }

    private static Integer me() throws QBResponseException {
        if (current == null) {
            throw new QBResponseException("Unauthorized");
        }
        return current.getId();
    }

    private static Dialog find(String dialogId) throws QBResponseException {
        Dialog dialog = dialogs.get(dialogId);
        if (dialog == null) {
            throw notFound();
        }
        return dialog;
    }

    /** The dialog as the current user sees it: a private one is named after the other occupant. */
    private static QBChatDialog answer(Dialog dialog) throws QBResponseException {
        Integer me = me();
        QBChatDialog answer = new QBChatDialog();
        answer.setDialogId(dialog.id);
        answer.setType(dialog.type);
        answer.setOccupantsIds(dialog.occupants);
        answer.setName(dialog.name);
        if (dialog.type == QBDialogType.PRIVATE) {
            for (Integer id : dialog.occupants) {
                if (!id.equals(me)) {
                    answer.setName(getUser(id).getFullName());
                }
            }
        }
        answer.setLastMessage(dialog.lastMessage);
        answer.setLastMessageUserId(dialog.lastMessageUserId);
        answer.setUnreadMessageCount(dialog.unread.getOrDefault(me, 0));
        return answer;
    }

    public static QBChatDialog createDialog(QBChatDialog dialog) throws QBResponseException {
        ArrayList<Integer> occupants = new ArrayList<>(dialog.getOccupants());
        if (!occupants.contains(me())) {
            occupants.add(0, me());
        }
        if (dialog.getType() == QBDialogType.PRIVATE) {
            for (Dialog existing : dialogs.values()) {
                if (existing.type == QBDialogType.PRIVATE && new HashSet<>(existing.occupants).equals(new HashSet<>(occupants))) {
                    return answer(existing);
                }
            }
        }
        Dialog created = new Dialog();
        created.id = String.format("%024x", ++lastId);
        created.name = dialog.getName();
        created.type = dialog.getType();
        created.occupants = occupants;
        dialogs.put(created.id, created);
        return answer(created);
    }

    public static ArrayList<QBChatDialog> getDialogs(QBDialogType type) throws QBResponseException {
        ArrayList<QBChatDialog> list = new ArrayList<>();
        for (Dialog dialog : dialogs.values()) {
            if (dialog.occupants.contains(me()) && (type == null || dialog.type == type)) {
                list.add(0, answer(dialog));
            }
        }
        return list;
    }

    public static QBChatDialog addOccupants(String dialogId, List<Integer> userIds) throws QBResponseException {
        Dialog dialog = find(dialogId);
        for (Integer id : userIds) {
            if (!dialog.occupants.contains(id)) {
                dialog.occupants.add(id);
            }
        }
        return answer(dialog);
    }

    /**
     * Needs no login and checks no ownership; the QuickBlox server lets only the owner delete a
     * dialog for everyone.
     */
    public static void deleteDialog(String dialogId) throws QBResponseException {
        find(dialogId);
        dialogs.remove(dialogId);
    }

    public static ArrayList<QBChatMessage> getMessages(String dialogId) throws QBResponseException {
        Dialog dialog = find(dialogId);
        dialog.unread.remove(me());
        return new ArrayList<>(dialog.history);
    }

    public static Collection<Integer> getOnlineUsers(String dialogId) throws SmackException.NotConnectedException {
        if (current == null) {
            throw new SmackException.NotConnectedException();
        }
        ArrayList<Integer> list = new ArrayList<>(dialogs.get(dialogId).occupants);
        list.retainAll(online);
        return list;
    }

    public static void addListener(String dialogId, QBChatDialogMessageListener listener) {
        listeners.put(listener, dialogId);
    }

    public static void removeListener(QBChatDialogMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends as the current chat user. A message marked saveToHistory is kept in the history and
     * becomes the dialog's last message, unread for the other occupants. The listeners (of every
     * dialog, or of this one) get it if, when it arrives, the current chat user is an occupant and,
     * in a private dialog, not its sender (group messages come back to their sender too).
     */
    public static void send(String dialogId, QBChatMessage message) throws SmackException.NotConnectedException {
        if (current == null) {
            throw new SmackException.NotConnectedException();
        }
        Integer sender = current.getId();
        message.setSenderId(sender);
        Dialog dialog = dialogs.get(dialogId);
        if (message.isSaveToHistory()) {
            dialog.history.add(message);
            dialog.lastMessage = message.getBody();
            dialog.lastMessageUserId = sender;
            for (Integer id : dialog.occupants) {
                if (!id.equals(sender)) {
                    dialog.unread.merge(id, 1, Integer::sum);
                }
            }
            dialogs.remove(dialogId);
            dialogs.put(dialogId, dialog);
        }
        for (Map.Entry<QBChatDialogMessageListener, String> entry : new ArrayList<>(listeners.entrySet())) {
            QBChatDialogMessageListener listener = entry.getKey();
            if (entry.getValue() == null || entry.getValue().equals(dialogId)) {
                post(() -> {
                    if (current != null && dialog.occupants.contains(current.getId())
                            && !(dialog.type == QBDialogType.PRIVATE && sender.equals(current.getId()))) {
                        listener.processMessage(dialogId, message, sender);
                    }
                });
            }
        }
    }

    public static int putFile(byte[] bytes) {
        files.put(++lastId, bytes);
        return lastId;
    }

    public static InputStream download(int fileId, QBProgressCallback progressCallback) throws QBResponseException {
        byte[] bytes = files.get(fileId);
        if (bytes == null) {
            throw notFound();
        }
        int done = 0;
        do {
            done = Math.min(done + 8192, bytes.length);
            int percent = bytes.length == 0 ? 100 : (int) (100L * done / bytes.length);
            post(() -> progressCallback.onProgressUpdate(percent));
        } while (done < bytes.length);
        return new ByteArrayInputStream(bytes);
    }
}
