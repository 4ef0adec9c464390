package com.telsario.tct.fragments.privateTransport;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;

/** Drives the private transport portal: a device in central Cape Town, logged in, with the Maps app. */
abstract class PrivateTransportTestBase extends JobTestBase
{
    /** Logs in with a fix in central Cape Town, opens the private portal and taps one of its buttons. */
    protected <T extends Fragment> T openPortal(int button, Class<T> screen) throws Exception
    {
        setUpDevice(true, fix(-33.9253, 18.4239));
        return openPortal(R.id.button_private_transport, button, screen);
    }

    /** The texts of the screen, its lists laid out. */
    protected String shown()
    {
        idle();
        layOut(screen().getView());
        return allText(screen().getView());
    }

    private static void layOut(View view)
    {
        if (view instanceof ListView)
            shadowOf((ListView) view).populateItems();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                layOut(((ViewGroup) view).getChildAt(i));
    }

    /** Taps a view (0: the row itself) of the list's first row showing the text. */
    protected void tapRow(int list, String text, int view)
    {
        ListView listView = (ListView) activity.findViewById(list);
        shadowOf(listView).populateItems();
        View row = shadowOf(listView).findItemContainingText(text);
        (view == 0 ? row : row.findViewById(view)).performClick();
        idle();
    }

    /** Searches places by the text and picks the one found. */
    protected void softSearch(String text) throws Exception
    {
        findPlaces(text);
        tapRow(R.id.listview_soft_search, text, R.id.button_soft_search_tile);
        waitForScreen(PrivateRouteSearchFragment.class);
    }
}
