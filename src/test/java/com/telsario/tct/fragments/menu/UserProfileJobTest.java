package com.telsario.tct.fragments.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J8: the profile shows the stored user, checks the edits and sends them. */
public class UserProfileJobTest extends JobTestBase
{
    @Test
    public void profileShowsUserRejectsBadEmailAndSavesEdit() throws Exception
    {
        startAndLogIn();
        // The user leaves the app a while (home key, settings or share) and comes back.
        android.app.Instrumentation lifecycle = new android.app.Instrumentation();
        lifecycle.callActivityOnPause(activity);
        lifecycle.callActivityOnStop(activity);
        lifecycle.callActivityOnStart(activity);
        lifecycle.callActivityOnResume(activity);
        idle();
        openProfile();
        assertEquals(SEEDED_EMAIL, text(R.id.edittext_user_email));
        assertEquals("Thandi", text(R.id.edittext_user_first_name));
        assertEquals("821234567", text(R.id.edit_text_register_mobile_number_profile));
        assertEquals("14/05/1990", text(R.id.edittext_user_date_of_birth));

        type(R.id.edittext_user_email, "thandi@");
        tap(R.id.button_user_save);
        assertEquals("Invalid email address", error(R.id.edittext_user_email));
        assertTrue(screen() instanceof UserProfileFragment);

        type(R.id.edittext_user_email, SEEDED_EMAIL);
        type(R.id.edittext_user_passport_number, "A1234567");
        tap(R.id.button_user_save);
        waitForScreen(MainMenuFragment.class);
        assertEquals("Profile updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("A1234567", activity.getSavedUser().getPassport());
        // Living in Namibia with a South African number, the user keeps the number's dial code.
        User user = activity.getSavedUser();
        user.setCountry("NA");
        activity.setUser(user);

        // The birth date picker opens on the date shown: May is month 4 counted from 0.
        openProfile();
        assertEquals("A1234567", text(R.id.edittext_user_passport_number));
        assertEquals("27", text(R.id.edit_text_register_mobile_extension_profile));
        tap(R.id.edittext_user_date_of_birth);
        assertEquals(1990, activity.datePickerDialog.getDatePicker().getYear());
        assertEquals(4, activity.datePickerDialog.getDatePicker().getMonth());
        assertEquals(14, activity.datePickerDialog.getDatePicker().getDayOfMonth());
    }

    private void openProfile() throws Exception
    {
        tap(R.id.imagebutton_main_menu);
        tap(R.id.button_main_menu_my_profile);
        waitForScreen(UserProfileFragment.class);
    }
}
