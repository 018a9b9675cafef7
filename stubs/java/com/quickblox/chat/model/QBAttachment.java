// Stand-in for the QuickBlox SDK's QBAttachment: a file attached to a chat message, its id being
// the QBContent file id (as a string) and its name the file's name.
package com.quickblox.chat.model;

import java.io.Serializable;

public class QBAttachment implements Serializable {
    private final String type;
    private String id;
    private String name;

    public QBAttachment(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
