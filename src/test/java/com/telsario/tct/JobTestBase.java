package com.telsario.tct;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server and MainActivity as the host does, and drives the screens by taps and typing.
 * The main looper is paused: the helpers run it until what a job waits for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase
{
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception
    {
        StandInServer.start();
        // The API clients keep the first activity they were built with; each test has its own activity.
        for (Class<?> client : new Class<?>[] { com.telsario.tct.networking.TctApiClient.class, com.telsario.tct.networking.WimtApiClient.class })
        {
            for (java.lang.reflect.Field field : client.getDeclaredFields())
            {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive())
                {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected MainActivity startApp()
    {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the app and logs in as the stand-in's registered user, as a user does, up to the transport portals. */
    protected MainActivity startAndLogIn() throws Exception
    {
        startApp();
        waitFor("resources", () -> activity.hasResources);
        tap(R.id.button_welcome_login);
        type(R.id.edittext_login_email, SEEDED_EMAIL);
        tap(R.id.button_login_login);
        waitFor("PIN screen", () -> activity.findViewById(R.id.editTextOneTimePinForce) != null);
        type(R.id.editTextOneTimePinForce, StandInServer.lastPin(SEEDED_EMAIL));
        tap(R.id.button_authorisation_authorise_force);
        waitForScreen(com.telsario.tct.fragments.menu.TransportPortalsFragment.class);
        return activity;
    }

    protected static final String SEEDED_EMAIL = "thandi.mokoena@example.com";

    protected void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for up to 20 s of background work (network, AsyncTask). */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (true)
        {
            idle();
            Boolean done;
            try
            {
                done = condition.call();
            }
            catch (RuntimeException e)
            {
                done = false;
            }
            if (Boolean.TRUE.equals(done))
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    protected Fragment screen()
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_neutral);
    }

    protected <T extends Fragment> T waitForScreen(final Class<T> type) throws Exception
    {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
        return type.cast(screen());
    }

    /** The text of the dialog showing last, or null. */
    protected String dialogText()
    {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (!(dialog instanceof DialogFragment) || ((DialogFragment) dialog).getDialog() == null)
            return null;
        return allText(((DialogFragment) dialog).getDialog().getWindow().getDecorView());
    }

    protected void tap(int id)
    {
        View view = activity.findViewById(id);
        if (view == null)
            throw new AssertionError("No view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        idle();
    }

    protected void type(int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Every shown text under the view, one per line. */
    public static String allText(View view)
    {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
        {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), text);
        }
    }
}
