// Stand-in for Smack's SmackException (the XMPP library under the QuickBlox chat): the checked
// exception of the chat connection, with the nested NotConnectedException the app catches.
package org.jivesoftware.smack;

public class SmackException extends Exception {

    public SmackException(String message) {
        super(message);
    }

    /** Thrown when a chat call needs a connection and the user is not logged in to chat. */
    public static class NotConnectedException extends SmackException {

        public NotConnectedException() {
            super("Client is not, or no longer, connected.");
        }
    }
}
