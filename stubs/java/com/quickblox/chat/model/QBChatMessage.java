// Stand-in for the QuickBlox SDK's QBChatMessage: a chat message with its body, sender, string
// properties and attachments; only messages marked saveToHistory are kept in the dialog's history.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class QBChatMessage implements Serializable {
    private String body;
    private Integer senderId;
    private boolean saveToHistory;
    private final HashMap<String, String> properties = new HashMap<>();
    private final ArrayList<QBAttachment> attachments = new ArrayList<>();

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public boolean isSaveToHistory() {
        return saveToHistory;
    }

    public void setSaveToHistory(boolean saveToHistory) {
        this.saveToHistory = saveToHistory;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Collection<QBAttachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(QBAttachment attachment) {
        attachments.add(attachment);
    }
}
