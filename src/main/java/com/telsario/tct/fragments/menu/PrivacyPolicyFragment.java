/*
 * Shows privacy policy text, supplied through setText, in a single TextView. setText has to be
 * called before the view is created, because onCreateView copies the stored text into the TextView
 * only once. updateContext puts the activity in LOGIN mode with the privacy policy title, and it
 * runs at creation and on each resume.
 */
package com.telsario.tct.fragments.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;

public class PrivacyPolicyFragment extends Fragment {

    public final static String Tag = "PrivacyPolicyragment";

    MainActivity mainActivity;

    private String text;

    public void setText(String text) {
        // Turns each literal backslash-n pair into the platform line separator. For example, the
        // characters a, backslash, n, b become a line break between a and b. A null argument
        // throws here.
        this.text = text.replace("\\n",System.getProperty("line.separator"));
    }

    private void updateContext(){
        mainActivity.activateMode(MainActivity.AppContext.LOGIN);
        mainActivity.getSupportActionBar().setTitle(R.string.privacy_policy);
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        // gotoState 4 is set only at view creation.
        mainActivity.gotoState = 4;
        updateContext();

        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        TextView textViewPolicyText = (TextView) view.findViewById(R.id.textview_privacy_policy);
        textViewPolicyText.setText(text);

        return view;
    }
}
