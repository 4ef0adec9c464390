/*
 * Read-only serializable record: it has no setters and only the default constructor, so its three
 * fields stay null unless code writes the private fields.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.List;

public class Announcement implements Serializable {

    private String title;
    private String description;
    private List<String> modes;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getModes() {
        return modes;
    }
}
