/*
 * Keeps chat notification lines in memory for each notification id, through one shared instance.
 * addNewPostMessage appends, and the count and list getters read the same list.
 * getUnreadPostMessages creates and stores an empty list for an unknown id, so reads never return
 * null. The list it returns is the live one, so later adds change it.
 */
package com.valvavo.flextutor.utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lines of the chat notifications, kept per notification id (one id per dialog) in this
 * process, oldest first.
 */
public class NotificationDataHandler {
    private static final NotificationDataHandler INSTANCE = new NotificationDataHandler();
    private final HashMap<Integer, ArrayList<String>> messages = new HashMap<>();

    public static NotificationDataHandler getInstance() {
        return INSTANCE;
    }

    public void addNewPostMessage(int notificationId, String message) {
        getUnreadPostMessages(notificationId).add(message);
    }

    public int getUnreadPostCount(int notificationId) {
        return getUnreadPostMessages(notificationId).size();
    }

    public ArrayList<String> getUnreadPostMessages(int notificationId) {
        // Because a lookup of an unknown id inserts an empty list, getUnreadPostCount on a new id
        // returns 0 and leaves an entry behind.
        ArrayList<String> list = messages.get(notificationId);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(notificationId, list);
        }
        return list;
    }
}
