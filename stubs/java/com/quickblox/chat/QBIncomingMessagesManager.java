// Stand-in for the QuickBlox SDK's QBIncomingMessagesManager: listeners here get the messages of
// every dialog that reach the current chat user.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.server.LocalServer;

public class QBIncomingMessagesManager {

    public void addDialogMessageListener(QBChatDialogMessageListener listener) {
        LocalServer.addListener(null, listener);
    }

    public void removeDialogMessageListrener(QBChatDialogMessageListener listener) {
        LocalServer.removeListener(listener);
    }
}
