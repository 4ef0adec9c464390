/*
 * Filters announcements from the public portal by mode and by nearness to a fix in central Cape
 * Town, reading titles from the result list's adapter items. The first test keeps only the bus
 * announcements near the device. The second drops the nearness limit, then unchecks Bus and Rail
 * to reach the empty message, and checks where the back key leads from the filter screen.
 */
package com.telsario.tct.fragments.publicTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Announcement;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J12: announcements from the public portal, kept when one of their modes is checked. */
public class AnnouncementsJobTest extends JobTestBase
{
    @Test
    public void busAnnouncementsNearMe() throws Exception
    {
        openAnnouncements();
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_announcements_search_nearby)).isChecked());
        // Unchecking Rail leaves the bus announcements, in the order listed below.
        tapCheckBox("Rail");
        tap(R.id.button_announcements_show);
        waitForScreen(AnnouncementsResultFragment.class);
        assertEquals(Arrays.asList("MyCiTi holiday timetable", "Golden Arrow route change", "Extra services for the New Year"), titles());
        assertTrue(allText(activity.findViewById(R.id.listview_announcements)).contains("Buses to Claremont leave from bay 4"));
    }

    @Test
    public void modeFilterKeepsAnnouncementsOfAnyCheckedMode() throws Exception
    {
        openAnnouncements();
        // Unchecking Nearby brings in the rail announcement as well, first in the list.
        tap(R.id.checkbox_announcements_search_nearby);
        tap(R.id.button_announcements_show);
        waitForScreen(AnnouncementsResultFragment.class);
        assertEquals(Arrays.asList("Southern Line delays", "MyCiTi holiday timetable", "Golden Arrow route change",
                "Extra services for the New Year"), titles());

        // Back returns to the filter screen, where Bus and Rail are then unchecked, leaving no
        // announcement to show.
        activity.onBackPressed();
        waitForScreen(AnnouncementsSearchFragment.class);
        tapCheckBox("Bus");
        tapCheckBox("Rail");
        tap(R.id.button_announcements_show);
        waitForScreen(AnnouncementsResultFragment.class);
        assertEquals(new ArrayList<String>(), titles());
        assertEquals("There are no announcements to display.\n", allText(screen().getView()));

        // The back key takes the filter screen to the public portal, as on the other search screens.
        tap(R.id.imagebutton_footer_search);
        waitForScreen(AnnouncementsSearchFragment.class);
        // A raw key event goes through the activity's key handling, unlike the onBackPressed call
        // used above.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(String.valueOf(screen()), screen() instanceof PublicTransportFragment);
    }

    private void openAnnouncements() throws Exception
    {
        setUpDevice(true, fix(-33.9249, 18.4241));
        openPortal(R.id.button_public_transport, R.id.button_public_portal_announcements_search, AnnouncementsSearchFragment.class);
    }

    private List<String> titles()
    {
        // Reads titles from the adapter's items rather than from drawn rows, so rows that were
        // never laid out are counted too.
        ListView list = (ListView) activity.findViewById(R.id.listview_announcements);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((Announcement) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }
}
