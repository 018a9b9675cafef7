// Stand-in for the QuickBlox SDK's QBChatDialog: a chat dialog as its occupant sees it (name,
// type, occupants, last message, unread count), through which the logged-in chat user sends
// messages and gets them; the dialog itself lives in the stand-in's server (LocalServer).
package com.quickblox.chat.model;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.server.LocalServer;

import org.jivesoftware.smack.SmackException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class QBChatDialog implements Serializable {
    private String dialogId;
    private String name;
    private QBDialogType type;
    private ArrayList<Integer> occupants = new ArrayList<>();
    private String lastMessage;
    private Integer lastMessageUserId;
    private Integer unreadMessageCount = 0;

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public List<Integer> getOccupants() {
        return occupants;
    }

    public void setOccupantsIds(List<Integer> occupantsIds) {
        occupants = new ArrayList<>(occupantsIds);
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Integer getLastMessageUserId() {
        return lastMessageUserId;
    }

    public void setLastMessageUserId(Integer lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /** Every dialog goes through the one in-process chat service, so there is nothing to bind. */
    public void initForChat(QBChatService chatService) {
    }

    /** Sends as the logged-in chat user; private and group dialogs alike need no join. */
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        LocalServer.send(dialogId, message);
    }

    public void sendMessageWithoutJoin(QBChatMessage message) throws SmackException.NotConnectedException {
        LocalServer.send(dialogId, message);
    }

    /** The occupants who are logged in to chat. */
    public Collection<Integer> getOnlineUsers() throws SmackException.NotConnectedException {
        return LocalServer.getOnlineUsers(dialogId);
    }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        // A listener is kept once across all dialogs and the incoming manager, so adding it here
        // replaces its earlier registration, unlike the SDK.
        LocalServer.addListener(dialogId, listener);
    }

    public void removeMessageListrener(QBChatDialogMessageListener listener) {
        LocalServer.removeListener(listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QBChatDialog && Objects.equals(dialogId, ((QBChatDialog) o).dialogId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(dialogId);
    }
}
