// Stand-in for the QuickBlox SDK's QBRestChatService: dialogs and their history, as the current
// chat user (QBChatService) sees them, answered from the stand-in's server (LocalServer).
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;

import java.util.ArrayList;

public class QBRestChatService {

    /** The user's dialogs of this type (all types for null), most recently active first. */
    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(QBDialogType type, QBRequestGetBuilder requestBuilder) {
        return new Performer<>(() -> LocalServer.getDialogs(type));
    }

    /** The user joins the occupants; a private dialog that already exists for the pair is returned as it is. */
    public static Performer<QBChatDialog> createChatDialog(QBChatDialog dialog) {
        return new Performer<>(() -> LocalServer.createDialog(dialog));
    }

    public static Performer<QBChatDialog> updateChatDialog(QBChatDialog dialog, QBDialogRequestBuilder requestBuilder) {
        return new Performer<>(() -> LocalServer.addOccupants(dialog.getDialogId(), requestBuilder.getUsersToAdd()));
    }

    /** Deletes the dialog with its history for everyone. */
    public static Performer<Void> deleteDialog(String dialogId, boolean forceDelete) {
        // forceDelete is ignored; in the SDK, false removes the dialog only for the current user.
        return new Performer<>(() -> {
            LocalServer.deleteDialog(dialogId);
            return null;
        });
    }

    /** The saved messages, oldest first; the user's unread count of the dialog goes back to 0. */
    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(QBChatDialog dialog, QBRequestGetBuilder requestBuilder) {
        return new Performer<>(() -> LocalServer.getMessages(dialog.getDialogId()));
    }
}
