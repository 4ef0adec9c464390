/*
 * Lists the announcements stored in the activity's shared dataObjects map under "Announcements",
 * using an AnnouncementAdapter. A "none to display" label appears when that list is empty. The
 * screen also sets the activity's mode, title, footer icons and current screen, both when its view
 * is built and on each resume.
 */
package com.telsario.tct.fragments.publicTransport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.AnnouncementAdapter;
import com.telsario.tct.dataObjects.Announcements;

public class AnnouncementsResultFragment extends Fragment {

    public static String Tag = "AnnouncementsResultFragment";

    public MainActivity mainActivity;

    private void updateContext()
    {
        mainActivity.activateMode(MainActivity.AppContext.ANNOUNCEMENTS);
        mainActivity.getSupportActionBar().setTitle(R.string.announcements);

        ImageButton imageButtonList = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton imageButtonSearch = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton imageButtonMap = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);

        // The list and search icons swap drawables with those set by AnnouncementsSearchFragment,
        // so the footer shows which of the two screens is active.
        imageButtonList.setImageResource(R.drawable.listlr);
        imageButtonSearch.setImageResource(R.drawable.arrowupgit);
        imageButtonMap.setImageResource(R.drawable.mapgit);

        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
        mainActivity.gotoState = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_announcements_result, container, false);

        // mainActivity is assigned here rather than in onCreate, so updateContext, including the
        // call from onResume, depends on onCreateView having run first.
        mainActivity = (MainActivity)getActivity();

        updateContext();

        // An Announcements object must already be stored under this key, or the calls below throw.
        // AnnouncementsSearchFragment puts the filtered result there just before it activates this
        // screen.
        Announcements AnnouncementsObj = (Announcements)mainActivity.dataObjects.get("Announcements");

        AnnouncementAdapter adapter = new AnnouncementAdapter(mainActivity, mainActivity);
        adapter.updateAnnouncements(AnnouncementsObj.getAnnouncements());

        ((ListView)view.findViewById(R.id.listview_announcements)).setAdapter(adapter);

        // The label's visibility is set in both branches, so the layout's default never decides
        // it.
        if(AnnouncementsObj.getAnnouncements().size() == 0)
        {
            ((TextView)view.findViewById(R.id.announcements_none_to_display)).setVisibility(View.VISIBLE);
        }
        else
        {
            ((TextView)view.findViewById(R.id.announcements_none_to_display)).setVisibility(View.GONE);
        }

        return view;
    }
}
