/*
 * Serializable wrapper around a list of announcements. The list starts empty rather than null, and
 * the getter returns it directly, not a copy.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Announcements implements Serializable {

    private List<Announcement> announcements = new ArrayList<Announcement>();

    public List<Announcement> getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(List<Announcement> announcements) {
        this.announcements = announcements;
    }
}
