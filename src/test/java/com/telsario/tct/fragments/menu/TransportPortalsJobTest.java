/*
 * Checks that the transport portal chosen last is the one the app opens on its next start: first
 * the private portal after login, then the public portal reached through the portals screen.
 */
package com.telsario.tct.fragments.menu;

import static org.junit.Assert.assertEquals;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.fragments.privateTransport.PrivateTransportFragment;
import com.telsario.tct.fragments.publicTransport.PublicTransportFragment;

import org.junit.Test;

/** J9: the portals, and the one used last opening on the next start. */
public class TransportPortalsJobTest extends JobTestBase
{
    @Test
    public void portalUsedLastOpensOnNextStart() throws Exception
    {
        startAndLogIn();
        tap(R.id.button_private_transport);
        waitForScreen(PrivateTransportFragment.class);
        // Tapping the private portal stores its name under this preference key before any restart
        // reads it.
        assertEquals("PrivateTransport", activity.getSharedPreferences().getString("previous_protal_used", null));
        startApp();
        waitForScreen(PrivateTransportFragment.class);

        tap(R.id.imagebutton_transport_portals);
        waitForScreen(TransportPortalsFragment.class);
        tap(R.id.image_button_public_transport);
        waitForScreen(PublicTransportFragment.class);
        startApp();
        waitForScreen(PublicTransportFragment.class);
    }
}
