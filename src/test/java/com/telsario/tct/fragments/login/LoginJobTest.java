package com.telsario.tct.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telsario.tct.JobTestBase;

import org.junit.Test;

/** J6: login by e-mail and PIN. */
public class LoginJobTest extends JobTestBase
{
    @Test
    public void registeredUserLogsInAndResourcesLoad() throws Exception
    {
        startAndLogIn();
        assertEquals(SEEDED_EMAIL, activity.getUser_2().getEmailAddress());
        assertTrue(activity.hasAppToken());
        assertTrue(activity.databaseManager.getStops().getStops().size() > 0);
    }
}
