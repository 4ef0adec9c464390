/*
 * Shows a string resource as colour-highlighted text with an OK button and a "don't show again"
 * button. The "don't show again" choice is stored in the default shared preferences under a key
 * supplied by the caller. initialise must be called first, because isShowDialog, the text lookup
 * and the preference write all use its activity, resource id and key. setBlurrableFragment must
 * also be called, because onDismiss unblurs that fragment without a null check. isShowDialog
 * returns false once the key exists, whatever value is stored under it.
 */
package com.telsario.tct.fragments.detailsDialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.interfaces.IBlurrable;

public class OnceOffInformationDialog extends DialogFragment
{
    public static final String Tag = "MyConnectDetailsPopup";
    private int contentId;
    private MainActivity mainActivity;
    private IBlurrable blurrableFragment;
    private String uniqueKey;

    public void initialise(MainActivity activity, int content, String key)
    {
        mainActivity = activity;
        contentId = content;
        uniqueKey = key;
    }

    public boolean isShowDialog()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext());
        // Only the key's presence is checked; the stored value is never read back.
        return !(prefs.contains(uniqueKey));
    }

    public void setBlurrableFragment(IBlurrable b)
    {
        blurrableFragment = b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_Panel);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Splits the text on single spaces and rebuilds it word by word. Each word is coloured lr
     * while inside a #beginred ... #endred run, and git otherwise. A token containing either
     * marker only toggles the flag and is not appended, so any other characters in that token are
     * lost. A token that is exactly "." overwrites the previous word's trailing space: "go . now"
     * becomes "go.now ".
     */
    private SpannableStringBuilder getSpannableStringBuilderText(String text)
    {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");

        boolean highlight = false;

        String[] tagArray = text.split(" ");

        for (String s : tagArray)
        {
            if (s.contains("#beginred"))
            {
                s.replace("#beginred", "");
                highlight = true;
            }
            else if (s.contains("#endred"))
            {
                s.replace("#endred", "");
                highlight = false;
            }
            else if (s.equalsIgnoreCase("."))
            {
                int NON_HIGHLITE = getResources().getColor(R.color.git);
                ForegroundColorSpan fcsNORMAL = new ForegroundColorSpan(NON_HIGHLITE);
                // This assumes a word was already appended; a leading "." would make the start
                // index -1.
                stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(),s);
                stringBuilder.setSpan(fcsNORMAL, stringBuilder.length() - s.length(), stringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else
            {
                stringBuilder.append(s + " ");

                ForegroundColorSpan fcs = null;

                // Empty tokens, which come from consecutive spaces, are never highlighted; they
                // add a single git-coloured space.
                if (highlight == true && s.length() > 0)
                {
                    int HIGHLITE = getResources().getColor(R.color.lr);
                    fcs = new ForegroundColorSpan(HIGHLITE);
                }
                else
                {
                    int NON_HIGHLITE = getResources().getColor(R.color.git);
                    fcs = new ForegroundColorSpan(NON_HIGHLITE);
                }

                // The span covers the word plus its trailing space. For example, with "x " already
                // in the builder, appending "ab" gives length 5 and a span from 5 - 3 = 2 to 5.
                stringBuilder.setSpan(fcs, stringBuilder.length() - (1 + s.length()), stringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        return stringBuilder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_once_off, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.textview_dialog_once_off_content);
        String text = getText(contentId).toString();
        textView.setText(getSpannableStringBuilderText(text));

        Button button = (Button) rootView.findViewById(R.id.dialog_once_off_ok);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
            }
        });

        button = (Button) rootView.findViewById(R.id.dialog_once_off_dont_show);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // Any value works because only the key's presence is checked; commit writes
                // synchronously before the dialog closes.
                editor.putString(uniqueKey, "true");
                editor.commit();
                getDialog().dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // There is no null check, so setBlurrableFragment must have been called before any
        // dismissal.
        blurrableFragment.unBlur();
        super.onDismiss(dialog);
    }
}
