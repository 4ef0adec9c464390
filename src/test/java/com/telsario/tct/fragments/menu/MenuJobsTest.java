/*
 * Runs the other main-menu screens through the UI against StandInServer: MyConnect station lists
 * with their service ticks, text filter and details, the system map images, city wayfinder popups,
 * Tell TCT issues, Message TCT and About's links. The Tell TCT tests cover validation, place
 * search, the map pick, gallery and camera photos, and the call-back number. Each test logs in
 * with startAndLogIn, either directly or through open or openTellTctOnStrandStreet; a test that
 * needs a position calls setUpDevice with a fix first. Posted issues are read by counting
 * StandInServer.issues() before confirming and then parsing the entry at that index once the list
 * grows.
 */
package com.telsario.tct.fragments.menu;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.PaymentStation;
import com.telsario.tct.fragments.map.TctMapFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** J19-J24: MyConnect, system map, city wayfinder, Tell TCT, message and about, from the main menu. */
public class MenuJobsTest extends JobTestBase
{
    @Test
    public void myConnectStationsNearestFirstWithFilterAndDetails() throws Exception
    {
        // The fix sets the distance shown in each row; from this point the second row reads
        // 12.3km.
        setUpDevice(true, fix(-33.8224, 18.4900));
        open(R.id.button_main_menu_my_connect, MyConnectOptionsFragment.class);
        // The boxes start ticked, as showStations also assumes, so these two taps leave only
        // tap-to-pay selected.
        tap(R.id.checkbox_my_connect_card_sale);
        tap(R.id.checkbox_my_connect_top_up);
        tap(R.id.button_my_connect_show_stations);
        waitForScreen(MyConnectStationsFragment.class);
        // With a fix the list is nearest first, unlike the name order seen in the test without
        // one.
        assertEquals(asList("Table View Kiosk", "Civic Centre Kiosk"), stations());
        // Row text reads in order distance, type, name, followed by further fields.
        assertTrue(allText(list().getChildAt(1)).startsWith("12.3km\nKiosk\nCivic Centre Kiosk\n"));

        // The upper-case 'CIVIC' still matches, so the filter ignores case.
        type(R.id.edittext_my_connect_search_filter, "CIVIC");
        waitFor("filtered list", () -> stations().equals(asList("Civic Centre Kiosk")));
        list().getChildAt(0).findViewById(R.id.imageview_tile_map_detail_button_detail).performClick();
        idle();
        assertTrue(dialogText().contains("Hertzog Boulevard, Cape Town\nTop-ups from R10, Card R35, Mover packages from R20\n"));

        // Rotated with the details open, the app starts again, as it does, and leads to the portals.
        app.recreate();
        // recreate replaces the activity, so the field is refreshed before any further lookup.
        activity = app.get();
        waitForScreen(TransportPortalsFragment.class);
        // No dialog survives the restart.
        assertEquals(null, dialogText());
    }

    @Test
    public void stationsKeepAnyTickedServiceOnceSortedByNameAndFilteredByText() throws Exception
    {
        startAndLogIn();
        // Each call reopens MyConnect with its own ticks; a station is kept when it offers any
        // ticked service, and the list is in name order.
        assertEquals(asList("Civic Centre Kiosk", "Table View Kiosk"), showStations(false, false, true));
        assertEquals(asList("Civic Centre Kiosk", "Sea Point Corner Shop", "Table View Kiosk", "Waterfront Kiosk"), showStations(true, false, false));
        List<String> all = asList("Civic Centre Kiosk", "Gardens Pharmacy", "Sea Point Corner Shop", "Table View Kiosk", "Waterfront Kiosk");
        assertEquals(all, showStations(false, true, false));
        assertEquals(asList("Civic Centre Kiosk", "Sea Point Corner Shop", "Table View Kiosk", "Waterfront Kiosk"), showStations(true, false, true));
        // Top-up alone already gives every station, so ticking all three gives the same list
        // without duplicates.
        assertEquals(all, showStations(true, true, true));
        // Mixed-case 'kIOSK' matches the three names containing Kiosk.
        type(R.id.edittext_my_connect_search_filter, "kIOSK");
        waitFor("filtered list", () -> stations().equals(asList("Civic Centre Kiosk", "Table View Kiosk", "Waterfront Kiosk")));
        // 'Kiosks' is part of no name, so the list empties.
        type(R.id.edittext_my_connect_search_filter, "Kiosks");
        waitFor("empty list", () -> stations().isEmpty());
        // Clearing the filter brings back the full list for the ticks in force.
        type(R.id.edittext_my_connect_search_filter, "");
        waitFor("whole list", () -> stations().equals(all));
        // With nothing ticked, no station is listed.
        assertEquals(asList(), showStations(false, false, false));
    }

    @Test
    public void systemMapShowsEachOperatorsRouteMap() throws Exception
    {
        open(R.id.button_main_menu_system_map, SystemMapFragment.class);
        // The operator labels are compared as the screen's whole text, in order.
        waitFor("operators", () -> allText(screen().getView()).equals("Golden Arrow\nMetrorail\nMyCiTi\n"));
        // Each route map is identified by RGB values found among its sampled pixels.
        assertTrue(routeMapColours("Metrorail").contains(0xD7261E));
        // Back returns to the operator list so that the second map can be opened.
        activity.onBackPressed();
        waitForScreen(SystemMapFragment.class);
        Set<Integer> myCiTi = routeMapColours("MyCiTi");
        // The second map must hold its own two colours and lack the first map's colour, which
        // shows that a different image was loaded.
        assertTrue(myCiTi.contains(0xF39200) && myCiTi.contains(0x0098D8) && !myCiTi.contains(0xD7261E));
    }

    @Test
    public void wayfinderRowsOpenTheirDetails() throws Exception
    {
        open(R.id.button_main_menu_city_wayfinder, CityWayfinderFragment.class);
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.wayfinder_relative_layout);
        // Only three names appear as text, but the layout also holds image children, so child
        // indices do not match the name order.
        assertEquals("Civic Centre\nCape Town Station\nCape Town Bus Terminus\n", allText(rows));
        // Child 0 is an ImageView with a drawable set; clicking it opens details too, as the
        // second click shows.
        assertTrue(((ImageView) rows.getChildAt(0)).getDrawable() != null);
        // Child 3 opens the details popup under the tag WayfinderDetailsPopup.
        rows.getChildAt(3).performClick();
        idle();
        assertTrue(popupText("WayfinderDetailsPopup").startsWith("Metrorail station on Adderley Street."));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WayfinderDetailsPopup")).dismiss();
        // The first popup was dismissed before this click, so the tag lookup finds the new popup.
        rows.getChildAt(0).performClick();
        idle();
        assertTrue(popupText("WayfinderDetailsPopup").startsWith("Main MyCiTi station on Hertzog Boulevard."));
    }

    /** In native graphics, so that the photo is read from its file as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void issueWithPhotoAndNumberIsPostedForThePlacePicked() throws Exception
    {
        // Starts on Tell TCT with the location already filled from the fix.
        openTellTctOnStrandStreet();
        tap(R.id.button_tell_tct_location_dropdown_toggle);
        tap(R.id.button_tell_tct_search_text);
        // Clicking the tile's button rather than its map image puts the place straight into the
        // location field; the map image path is covered in the validation test.
        searchLongStreet().findViewById(R.id.button_soft_search_tile).performClick();
        waitForScreen(TellTctFragment.class);
        assertEquals("Long Street, Cape Town", text(R.id.edit_text_tell_tct_location));

        type(R.id.edit_text_tell_tct_message, "The shelter roof is broken");
        ((Spinner) activity.findViewById(R.id.spinner_tell_tct_incident_category)).setSelection(1);
        // The photo button starts another activity, whose result is fed back on the next line.
        tap(R.id.image_button_tell_tct_photo);
        // receiveResult answers the activity started by the photo tap with RESULT_OK and the
        // media-store URI from photo().
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo()));
        idle();
        // With call-me-back ticked, the posted issue carries a mobileNumber object.
        tap(R.id.checkbox_call_me_back);
        int posted = StandInServer.issues().size();
        // The category at spinner position 1 is sent as resourceId issue-bus.
        tap(R.id.button_tell_tct_confirm);

        JsonObject issue = postedIssue(posted);
        assertEquals("issue-bus", issue.get("resourceId").getAsString());
        assertEquals("The shelter roof is broken", issue.get("comments").getAsString());
        assertEquals("27821234567", issue.getAsJsonObject("mobileNumber").get("mobileNumber").getAsString());
        // '/9j/' is how the Base64 text of a JPEG header begins, so the picked PNG is sent
        // re-encoded as JPEG.
        assertTrue(issue.get("image").getAsString().startsWith("/9j/"));
        // The point is the searched place's, not the Strand Street fix's.
        assertPoint(-33.9226, 18.4175, issue);
        waitForScreen(MainMenuFragment.class);
        // After posting, the app returns to the main menu and shows a thank-you toast.
        assertEquals("Thank you, your report was sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void issueChecksMessageNumberAndCategoryAndAsksForAPhoto() throws Exception
    {
        setUpDevice(true, fix(-33.9205, 18.4270));
        startAndLogIn();
        tap(R.id.imagebutton_main_menu);
        // Back before the current location's place comes (the stand-in held): the reply finds the screen gone.
        synchronized (StandInServer.class)
        {
            tap(R.id.button_main_menu_tell_tct);
            activity.onBackPressed();
            waitForScreen(MainMenuFragment.class);
        }
        tap(R.id.button_main_menu_tell_tct);
        // The second opening must still fill the location from the fix.
        waitFor("current location", () -> text(R.id.edit_text_tell_tct_location).equals("Strand Street"));
        Spinner categories = (Spinner) activity.findViewById(R.id.spinner_tell_tct_incident_category);
        List<String> names = new ArrayList<>();
        // Each category row is built with getView and read from its textview_category; position 0
        // is the prompt entry.
        for (int i = 0; i < categories.getCount(); i++)
            names.add(((TextView) categories.getAdapter().getView(i, null, categories).findViewById(R.id.textview_category)).getText().toString());
        assertEquals(asList("Select a category", "Bus service", "Other", "Road or pothole", "Traffic lights", "Train service"), names);
        int posted = StandInServer.issues().size();

        // Checks run in order, and the empty message is reported first.
        tap(R.id.button_tell_tct_confirm);
        assertEquals("Please enter a message", error(R.id.edit_text_tell_tct_message));
        type(R.id.edit_text_tell_tct_message, "Pothole in the bus lane");
        tap(R.id.checkbox_call_me_back);
        // With call-me-back ticked, the number '82123' is rejected with a field error.
        type(R.id.edit_text_telltct_mobile_number, "82123");
        tap(R.id.button_tell_tct_confirm);
        assertEquals("Invalid mobile number", error(R.id.edit_text_telltct_mobile_number));
        // Unticking call-me-back and clearing the number leaves only the category check, which
        // shows a dialog rather than a field error.
        tap(R.id.checkbox_call_me_back);
        type(R.id.edit_text_telltct_mobile_number, "");
        tap(R.id.button_tell_tct_confirm);
        assertTrue(dialogText().contains("Please select a category."));
        tapInDialog(android.R.id.button2);
        // None of the refused confirms posted an issue.
        assertEquals(posted, StandInServer.issues().size());

        // Spinner position 3 is sent as resourceId issue-road.
        categories.setSelection(3);
        tap(R.id.button_tell_tct_location_dropdown_toggle);
        tap(R.id.button_tell_tct_search_text);
        // The tile's map image opens TctMapFragment on the place; unlike the long-press flow, this
        // map can be saved at once.
        searchLongStreet().findViewById(R.id.imageview_soft_search_tile_map).performClick();
        waitForScreen(TctMapFragment.class);
        tap(R.id.button_tct_map_save);
        waitForScreen(TellTctFragment.class);
        waitFor("the place picked", () -> text(R.id.edit_text_tell_tct_location).equals("Long Street, Cape Town"));
        tap(R.id.button_tell_tct_confirm);
        // Without a photo the app asks first, and button2 posts the issue without one.
        assertTrue(dialogText().contains("We recommend that you attach a photo"));
        tapInDialog(android.R.id.button2);
        JsonObject issue = postedIssue(posted);
        assertEquals("issue-road", issue.get("resourceId").getAsString());
        // Neither the photo nor the unticked number appears as a key.
        assertFalse(issue.has("image") || issue.has("mobileNumber"));
        assertPoint(-33.9226, 18.4175, issue);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenWithTheCameraIsPosted() throws Exception
    {
        openTellTctOnStrandStreet();
        type(R.id.edit_text_tell_tct_message, "Graffiti on the shelter");
        ((Spinner) activity.findViewById(R.id.spinner_tell_tct_incident_category)).setSelection(2);
        // Spinner position 2 was chosen just above; the photo tap starts the activity answered
        // below.
        tap(R.id.image_button_tell_tct_photo);
        // A camera app gives back no URI, only its picture.
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picture);
        idle();
        int posted = StandInServer.issues().size();
        tap(R.id.button_tell_tct_confirm);
        // The camera bitmap is posted as an image, as the gallery file is.
        assertTrue(postedIssue(posted).has("image"));
    }

    @Test
    public void messageIsPosted() throws Exception
    {
        startAndLogIn();
        View messageButton = activity.findViewById(R.id.imagebutton_footer_message_tct);
        // The footer message button is hidden here, so the screen is opened by calling
        // showMessageTct directly.
        assertEquals(View.GONE, messageButton.getVisibility());
        activity.showMessageTct(messageButton);
        idle();
        assertEquals("Message TCT", activity.getSupportActionBar().getTitle());
        type(R.id.edittext_send_message, "The 104 bus skipped Gardens");
        tap(R.id.button_send_message);
        // The message is posted as a one-field JSON body, matched exactly.
        waitFor("message", () -> StandInServer.messages().contains("{\"message\":\"The 104 bus skipped Gardens\"}"));
        waitForScreen(MainMenuFragment.class);
    }

    @Test
    public void aboutShowsVersionAndOpensSiteMailAndPrivacyPolicy() throws Exception
    {
        open(R.id.button_main_menu_about, AboutFragment.class);
        // The About text is matched as consecutive labels and values.
        assertTrue(allText(screen().getView()).contains("Version\n1.0\nDeveloper\nExample Developer\nSupport\nsupport@transitapp.example\nPrivacy policy\n"));
        tap(R.id.textview_about_developer_result);
        // Each link tap starts an activity, which is read back with getNextStartedActivity.
        assertEquals("http://www.transitapp.example", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(R.id.textview_about_support_result);
        // Support opens a mail intent whose first EXTRA_EMAIL entry is the support address.
        assertEquals("support@transitapp.example", shadowOf(activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(R.id.textview_about_privacy_policy_result);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://www.transitapp.example/privacy-policy/", policy.getDataString());
    }

    /**
     * Sets the Strand Street fix, opens Tell TCT and waits until the location field shows the
     * place for that fix.
     */
    private void openTellTctOnStrandStreet() throws Exception
    {
        setUpDevice(true, fix(-33.9205, 18.4270));
        open(R.id.button_main_menu_tell_tct, TellTctFragment.class);
        waitFor("current location", () -> text(R.id.edit_text_tell_tct_location).equals("Strand Street"));
    }

    /**
     * Logs in, opens the menu, taps one entry and returns once the given screen is showing.
     */
    private void open(int menuButton, Class<? extends android.support.v4.app.Fragment> screen) throws Exception
    {
        startAndLogIn();
        tap(R.id.imagebutton_main_menu);
        tap(menuButton);
        waitForScreen(screen);
    }

    /**
     * Reopens MyConnect and taps off each box that is not wanted, so it assumes all three boxes
     * start ticked on every visit; for example, (true, false, true) taps only top-up.
     */
    private List<String> showStations(boolean cardSales, boolean topUp, boolean tapToPay) throws Exception
    {
        tap(R.id.imagebutton_main_menu);
        tap(R.id.button_main_menu_my_connect);
        waitForScreen(MyConnectOptionsFragment.class);
        boolean[] wanted = {cardSales, topUp, tapToPay};
        int[] boxes = {R.id.checkbox_my_connect_card_sale, R.id.checkbox_my_connect_top_up, R.id.checkbox_my_connect_tap_to_pay};
        for (int i = 0; i < boxes.length; i++)
            if (!wanted[i])
                tap(boxes[i]);
        tap(R.id.button_my_connect_show_stations);
        waitForScreen(MyConnectStationsFragment.class);
        return stations();
    }

    private ListView list()
    {
        return (ListView) activity.findViewById(R.id.listview_my_connect_stations);
    }

    /**
     * Reads names from the adapter items rather than the row views, so every filtered entry
     * counts, whether or not it is laid out.
     */
    private List<String> stations()
    {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            names.add(((PaymentStation) list().getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * Clicks the operator label whose text matches exactly, waits for the image, checks that it is
     * fitted and centred, then returns the RGB values of its sampled pixels.
     */
    private Set<Integer> routeMapColours(String operator) throws Exception
    {
        ViewGroup operators = (ViewGroup) activity.findViewById(R.id.system_map_relative_layout);
        for (int i = 0; i < operators.getChildCount(); i++)
            if (((TextView) operators.getChildAt(i)).getText().toString().equals(operator))
                operators.getChildAt(i).performClick();
        idle();
        waitForScreen(SystemMapImageDisplayFragment.class);
        ImageView image = (ImageView) activity.findViewById(R.id.touch_image_view);
        waitFor("route map", () -> image.getDrawable() != null);
        // The whole map shows, as large as the view allows and centred in it.
        RectF shown = new RectF(0, 0, image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());
        image.getImageMatrix().mapRect(shown);
        // Half a pixel of slack on each edge allows for rounding while the map must stay inside
        // the view.
        assertTrue(shown.toString(), shown.left >= -0.5f && shown.top >= -0.5f && shown.right <= image.getWidth() + 0.5f && shown.bottom <= image.getHeight() + 0.5f);
        // At least one dimension must fill the view to within a pixel, which is what fitting the
        // whole map as large as possible gives.
        assertTrue(shown.toString(), Math.abs(shown.width() - image.getWidth()) < 1 || Math.abs(shown.height() - image.getHeight()) < 1);
        assertEquals(image.getWidth() / 2f, shown.centerX(), 1);
        assertEquals(image.getHeight() / 2f, shown.centerY(), 1);
        Bitmap map = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Set<Integer> colours = new HashSet<>();
        // Every second column and row is sampled, a quarter of the pixels, and alpha is masked off
        // so that colours compare as 24-bit RGB.
        for (int x = 0; x < map.getWidth(); x += 2)
            for (int y = 0; y < map.getHeight(); y += 2)
                colours.add(map.getPixel(x, y) & 0xFFFFFF);
        return colours;
    }

    private String popupText(String tag)
    {
        // If no fragment has the tag, the null result makes the getDialog call throw.
        return allText(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView());
    }

    /** Types into the soft search and returns the result row the Geocoder gave. */
    private View searchLongStreet() throws Exception
    {
        // Row 0 is built through the adapter rather than taken from the laid-out list.
        ListView results = findPlaces("Long Street");
        return results.getAdapter().getView(0, null, results);
    }

    /** A photo as a gallery or camera app leaves it: in the media store, whose DATA column (RealPathUtil) names its file. */
    private Uri photo() throws Exception
    {
        // Inserts a media-store row, then writes a 40 by 30 PNG through the content resolver so
        // that the URI resolves to real bytes.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "shelter.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri))
        {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    private JsonObject postedIssue(int before) throws Exception
    {
        // Waits for the list to grow past before, then parses the entry at that index, which is
        // the first one added since the count was taken.
        waitFor("issue posted", () -> StandInServer.issues().size() > before);
        return JsonParser.parseString(StandInServer.issues().get(before)).getAsJsonObject();
    }

    private static void assertPoint(double latitude, double longitude, JsonObject issue)
    {
        // Both coordinates are compared to within 1e-4 degrees.
        assertEquals(latitude, issue.getAsJsonObject("point").get("latitude").getAsDouble(), 1e-4);
        assertEquals(longitude, issue.getAsJsonObject("point").get("longitude").getAsDouble(), 1e-4);
    }
}
