// Stand-in for the QuickBlox SDK's QBResponseException: a request the server refused, with its
// reason as the message.
package com.quickblox.core.exception;

public class QBResponseException extends Exception {

    public QBResponseException(String message) {
        super(message);
    }
}
