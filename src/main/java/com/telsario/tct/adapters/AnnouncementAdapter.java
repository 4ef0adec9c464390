/*
 * Feeds a list view with announcements. updateAnnouncements swaps in a new list and asks the view
 * to redraw, and getView then inflates or recycles one row per item and fills its three text
 * views. A ViewHolder kept in each row's tag saves repeated findViewById lookups when Android
 * hands back a row that scrolled off. Until the first update the list is empty, so the view shows
 * no rows.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Announcement;

import java.util.Collections;
import java.util.List;

/**
 * Lists announcements: title, description and the modes they concern.
 */
public class AnnouncementAdapter extends BaseAdapter {

    private final Context context;
    private MainActivity mainActivity;
    /**
     * Starts as an immutable empty list, so getCount returns 0 before updateAnnouncements is first
     * called.
     */
    private List<Announcement> announcements = Collections.emptyList();

    public AnnouncementAdapter(final Context context, final MainActivity mainActivity) {
        // The application context outlives any screen, and here it is used only to inflate rows.
        this.context = context.getApplicationContext();
        this.mainActivity = mainActivity;
    }

    public void updateAnnouncements(final List<Announcement> items) {
        ThreadPreconditions.checkOnMainThread();
        // Keeps the caller's list itself, not a copy.
        announcements = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return announcements.size();
    }

    @Override
    public Announcement getItem(final int position) {
        return announcements.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids stay stable only until the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listitem_announcement, viewGroup, false);
            holder = new ViewHolder((TextView) view.findViewById(R.id.textview_announcement_title),
                    (TextView) view.findViewById(R.id.textview_announcement_description),
                    (TextView) view.findViewById(R.id.textview_announcement_modes));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Announcement announcement = getItem(position);
        holder.title.setText(announcement.getTitle());
        holder.description.setText(announcement.getDescription());
        // Modes are joined with a comma and a space, so a list of Bus and Rail shows as "Bus,
        // Rail".
        holder.modes.setText(TextUtils.join(", ", announcement.getModes()));
        return view;
    }

    private static class ViewHolder {
        TextView title, description, modes;

        private ViewHolder(final TextView title, final TextView description, final TextView modes) {
            this.title = title;
            this.description = description;
            this.modes = modes;
        }
    }
}
