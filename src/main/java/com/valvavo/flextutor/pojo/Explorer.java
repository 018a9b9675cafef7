/*
 * Pairs a file string with an int icon; toString returns only the file.
 */
package com.valvavo.flextutor.pojo;

public class Explorer {
    public String file;
    public int icon;

    public Explorer(String file, Integer icon) {
        this.file = file;
        this.icon = icon;
    }

    public String toString() {
        return file;
    }
}
