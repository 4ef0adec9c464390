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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getModes() {
        return modes;
    }

    public void setModes(List<String> modes) {
        this.modes = modes;
    }
}
