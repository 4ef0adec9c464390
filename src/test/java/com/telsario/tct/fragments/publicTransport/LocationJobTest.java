/*
 * Checks how the device's location setting and fix reach a public route search and the API
 * clients. The first test asks for the current location with the app's location setting off, which
 * brings up a query dialog, then turns the setting on and plans a trip from there. The second puts
 * a local HTTP server in front of the address StandInServer.start() returns and records the
 * Latitude header of each request. It then checks that after the activity is recreated, both
 * clients send the new activity's fix.
 */
package com.telsario.tct.fragments.publicTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.telsario.tct.R;
import com.telsario.tct.networking.TctApiClient;
import com.telsario.tct.networking.WimtApiClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.StandInServer;

/** J26: with location on in the settings, the device's fix is the current location a search starts from. */
public class LocationJobTest extends RouteSearchSteps
{
    @Test
    public void currentLocationIsTheStartOfTheTrip() throws Exception
    {
        setUpDevice(false, observatory());
        openRouteSearch();
        choose(R.id.button_public_route_location_dropdown_toggle, "Get location");
        // With location_on false, Get location brings up this query dialog instead of a location.
        assertEquals(activity.getString(R.string.location_gps_query), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // commit writes at once, so the next Get location already sees location_on as true.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("location_on", true).commit();
        choose(R.id.button_public_route_location_dropdown_toggle, "Get location");
        assertEquals("Current location", text(R.id.edittext_public_route_location));
        pickStop(R.id.button_public_route_destination_dropdown_toggle, "Clare", "Claremont");
        String options = search();
        assertTrue(options, options.contains("Observatory - Claremont\n"));
        assertTrue(options, options.contains("Mowbray - Claremont Bus Terminus\n"));
    }

    /** After a rotation the API clients send the fix that the new activity has, not the destroyed one's. */
    @Test
    public void apiHeadersCarryTheFixOfTheRecreatedActivity() throws Exception
    {
        ShadowLocationManager device = setUpDevice(true, null);
        String standIn = StandInServer.start();
        // The map is filled on the server's thread and read on the test's, hence the concurrent
        // map. It rejects null values, so a missing header is stored as the text "null".
        Map<String, String> latitudes = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each request's Latitude header, and passes it on to the stand-in, so that the start loads as usual.
        recorder.createContext("/", exchange -> {
            latitudes.put(exchange.getRequestURI().getPath(), String.valueOf(exchange.getRequestHeaders().getFirst("Latitude")));
            byte[] answer;
            try (InputStream in = URI.create(standIn + exchange.getRequestURI()).toURL().openStream())
            {
                answer = in.readAllBytes();
            }
            catch (IOException e)
            {
                answer = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // An empty answer becomes a 404 with no body (length -1); any other answer becomes a
            // 200 with the bytes' length.
            exchange.sendResponseHeaders(answer.length == 0 ? 404 : 200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        recorder.start();
        String url = "http://127.0.0.1:" + recorder.getAddress().getPort();
        // Both base URLs point at the recorder, each with its own path prefix, so the recorded
        // paths tell the two clients' requests apart.
        System.setProperty("tct.api.url", url + "/tct");
        System.setProperty("wimt.api.url", url + "/wimt");
        try
        {
            // The first activity, with no fix yet, builds both clients.
            startApp();
            WimtApiClient.getWimtApiClient(activity);
            waitFor("resources", () -> activity.hasResources);
            device.setLastKnownLocation(LocationManager.GPS_PROVIDER, observatory());
            activity = app.recreate().get();
            // Only requests made after the recreation count.
            latitudes.clear();
            TctApiClient.getTctApiClient(activity).getAbout(ignored());
            WimtApiClient.getWimtApiClient(activity).getAbout(ignored());
            // hasResources is also waited on, so the recreated activity's own loading has finished
            // before the servers are stopped.
            waitFor("requests", () -> activity.hasResources && latitudes.containsKey("/tct/About") && latitudes.containsKey("/wimt/About"));
        }
        finally
        {
            StandInServer.start();
            recorder.stop(0);
        }
        // The only fix was set after the first activity built both clients, so these values come
        // from the recreated activity.
        assertEquals("-33.937", latitudes.get("/tct/About"));
        assertEquals("-33.937", latitudes.get("/wimt/About"));
    }

    private static <T> Callback<T> ignored()
    {
        return new Callback<T>()
        {
            @Override
            public void success(T answer, Response response)
            {
            }

            @Override
            public void failure(RetrofitError error)
            {
            }
        };
    }
}
