package com.telsario.tct.fragments.publicTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Announcement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
        tap(modeBox("Rail").getId());
        tap(R.id.button_announcements_show);
        waitForScreen(AnnouncementsResultFragment.class);
        assertEquals(Arrays.asList("MyCiTi holiday timetable", "Golden Arrow route change", "Extra services for the New Year"), titles());
        assertTrue(allText(activity.findViewById(R.id.listview_announcements)).contains("Buses to Claremont leave from bay 4"));
    }

    @Test
    public void modeFilterKeepsAnnouncementsOfAnyCheckedMode() throws Exception
    {
        openAnnouncements();
        tap(R.id.checkbox_announcements_search_nearby);
        tap(R.id.button_announcements_show);
        waitForScreen(AnnouncementsResultFragment.class);
        assertEquals(Arrays.asList("Southern Line delays", "MyCiTi holiday timetable", "Golden Arrow route change",
                "Extra services for the New Year"), titles());

        activity.onBackPressed();
        waitForScreen(AnnouncementsSearchFragment.class);
        tap(modeBox("Bus").getId());
        tap(modeBox("Rail").getId());
        tap(R.id.button_announcements_show);
        waitForScreen(AnnouncementsResultFragment.class);
        assertEquals(new ArrayList<String>(), titles());
        assertEquals("There are no announcements to display.\n", allText(screen().getView()));
    }

    private void openAnnouncements() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.9249);
        here.setLongitude(18.4241);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("location_on", true).commit();
        startAndLogIn();
        tap(R.id.button_public_transport);
        waitForScreen(PublicTransportFragment.class);
        tap(R.id.button_public_portal_announcements_search);
        waitForScreen(AnnouncementsSearchFragment.class);
    }

    /** The checkbox beside a mode's label; each row adds its checkbox, then its label. */
    private CheckBox modeBox(String mode)
    {
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.relative_layout_announcement_checkboxes);
        for (int i = 1; i < rows.getChildCount(); i++)
            if (!(rows.getChildAt(i) instanceof CheckBox) && ((TextView) rows.getChildAt(i)).getText().toString().equals(mode))
                return (CheckBox) rows.getChildAt(i - 1);
        throw new AssertionError("No mode " + mode);
    }

    private List<String> titles()
    {
        ListView list = (ListView) activity.findViewById(R.id.listview_announcements);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((Announcement) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }
}
