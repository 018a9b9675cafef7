// Stand-in for the QuickBlox SDK's QBFile: an uploaded file, its id (for downloadFileById and a
// QBAttachment's id) and its name.
package com.quickblox.content.model;

public class QBFile {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
