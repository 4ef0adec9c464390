/*
 * Counts app launches in the private "apprater" preferences and offers a rating dialog once there
 * have been at least seven launches and three days have passed since the first. appLaunched must
 * run on each launch: it updates the counters and, when both thresholds are met, passes its editor
 * to showRateDialog. The "No, thanks" button uses that editor to store a flag that ends all
 * further counting and prompting.
 */
package com.telsario.tct.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater
{
    private final static String APP_TITLE = "Tct";
    private final static String APP_PNAME = "com.telsario.tct";

    private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 7;//Min number of launches

    /**
     * Once both thresholds are met the dialog comes back on every later launch, because neither
     * "Remind me later" nor the store link resets the counters; only the dontshowagain flag stops
     * it.
     */
    public static void appLaunched(Context mContext)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // After opting out, launches are no longer counted either.
        if (prefs.getBoolean("dontshowagain", false))
            return;

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long rawDate = prefs.getLong("date_firstlaunch", 0);
        Long date_firstLaunch;
        // Zero means no first-launch time is stored yet; the current time is saved on that run and
        // kept from then on.
        if (rawDate == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        else
            date_firstLaunch = rawDate;

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT)
        {
            // The delay is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int
            // before being added to the long timestamp.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
                showRateDialog(mContext, editor);
        }

        // Runs before the user can tap a dialog button, since show does not block; the "No,
        // thanks" handler later commits its own change through the same editor.
        editor.commit();
    }

    /**
     * Builds the layout in code; editor may be null, in which case "No, thanks" only closes the
     * dialog without storing anything.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("Rate " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A market: URI with ACTION_VIEW opens the store listing for APP_PNAME.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
