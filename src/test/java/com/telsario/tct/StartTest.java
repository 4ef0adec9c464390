package com.telsario.tct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;

import org.junit.Test;

/** J1: the start, as the host starts the app. */
public class StartTest extends JobTestBase
{
    @Test
    public void startShowsFirstScreenAndCountsLaunch() throws Exception
    {
        startApp();
        waitFor("first screen", () -> screen() != null && screen().getView() != null);

        assertNotNull(activity.findViewById(R.id.relative_layout_context_bar));
        assertNotNull(activity.footerBarNavigation);
        String id = PreferenceManager.getDefaultSharedPreferences(activity).getString("UniqueContextId", "");
        assertFalse(id.isEmpty());
        assertEquals(id, activity.UniqueContextId);
        assertEquals(1L, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }
}
