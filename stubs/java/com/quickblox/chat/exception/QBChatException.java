// Stand-in for the QuickBlox SDK's QBChatException: a chat error handed to
// QBChatDialogMessageListener.processError (the stand-in raises none).
package com.quickblox.chat.exception;

public class QBChatException extends Exception {
}
