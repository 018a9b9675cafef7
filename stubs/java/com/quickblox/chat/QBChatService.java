// Stand-in for the QuickBlox SDK's QBChatService: the chat connection of this process. Logging
// in (login and password checked by the stand-in's server, LocalServer) makes that user the
// current chat user, the one messages are sent as, and marks them online; logging in another
// user switches to them and keeps the first online.
package com.quickblox.chat;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;

public class QBChatService {
    private static final QBChatService INSTANCE = new QBChatService();
    private final QBIncomingMessagesManager incomingMessagesManager = new QBIncomingMessagesManager();

    public static QBChatService getInstance() {
        return INSTANCE;
    }

    /** Replies onSuccess(null) or onError on the main thread. */
    public void login(QBUser user, QBEntityCallback callback) {
        new Performer<Void>(() -> {
            LocalServer.login(user);
            return null;
        }).performAsync(callback);
    }

    public void login(QBUser user) throws SmackException {
        try {
            LocalServer.login(user);
        } catch (QBResponseException e) {
            throw new SmackException(e.getMessage());
        }
    }

    public boolean isLoggedIn() {
        // Stays true for the rest of the process once anyone logs in, since this stub has no
        // logout, unlike the SDK.
        return LocalServer.getCurrentUser() != null;
    }

    /** The logged-in chat user (as stored: id, login, full name, custom data), or null. */
    public QBUser getUser() {
        return LocalServer.getCurrentUser();
    }

    public QBIncomingMessagesManager getIncomingMessagesManager() {
        return incomingMessagesManager;
    }
}
