/*
 * Shows the main menu and sends each menu choice to its screen through
 * MainActivity.activateFragment. onCreateView inflates the layout, keeps the host activity, resets
 * gotoState to 0 and wires two views per entry, an image button and a text button, to the same
 * show method. updateContext puts the shared activity into neutral mode with the menu footer and
 * menu title, and it runs again on every onResume so the menu state comes back whenever the
 * fragment returns to the foreground. Switching profile goes through a confirmation dialog, and
 * its result arrives in onActivityResult.
 */
package com.telsario.tct.fragments.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.fragments.alertDialogs.TwoButtonDialog;
import com.telsario.tct.fragments.login.WelcomeFragment;

public class MainMenuFragment extends Fragment {

    public final static String Tag = "MainMenuFragment";

    /**
     * Host activity, cast in onCreateView. updateContext and every show method reach through it,
     * so none of them may run before the view has been created.
     */
    MainActivity mainActivity;

    /**
     * Request code given to the switch-profile dialog as its target request code. onActivityResult
     * acts only when it sees this value.
     */
    private final static int SWITCH_PROFILES = 1;

    /**
     * Resets the shared activity UI to the menu state: hides the soft keyboard, switches to
     * NEUTRAL mode, shows the menu footer, sets the action-bar title and marks the current screen
     * as TRANSPORT_PORTALS. It only writes activity state, so running it twice has no further
     * effect.
     */
    private void updateContext(){
        mainActivity.hideKeyboard();
        mainActivity.activateMode(MainActivity.AppContext.NEUTRAL);
        mainActivity.showFooter(MainActivity.FooterType.Menu);
        mainActivity.getSupportActionBar().setTitle(R.string.main_menu);
        mainActivity.currentScreen = MainActivity.TRANSPORT_PORTALS;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, not only at view creation, because the screens opened from
        // here change the same activity mode, footer and title.
        updateContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        // The cast assumes the host is MainActivity. Any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
        // Only view creation resets gotoState to 0. onResume leaves it as it is.
        mainActivity.gotoState = 0;
        // Runs here as well as in onResume so the activity is already in menu state as soon as the
        // layout exists.
        updateContext();

        // Each menu entry has an image button and a text button, and both call the same show
        // method. A change to one entry's behaviour belongs in that method, not in the listeners.
        view.findViewById(R.id.image_button_main_menu_tell_tct).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showTellTct(v);
            }
        });
        view.findViewById(R.id.button_main_menu_tell_tct).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showTellTct(v);
            }
        });

        view.findViewById(R.id.image_button_main_menu_city_wayfinder).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showCityWayfinders(v);
            }
        });
        view.findViewById(R.id.button_main_menu_city_wayfinder).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showCityWayfinders(v);
            }
        });

        view.findViewById(R.id.image_button_main_menu_my_connect).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showMyConnect(v);
            }
        });
        view.findViewById(R.id.button_main_menu_my_connect).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showMyConnect(v);
            }
        });

        view.findViewById(R.id.image_button_main_menu_system_map).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showSystemMap(v);
            }
        });
        view.findViewById(R.id.button_main_menu_system_map).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showSystemMap(v);
            }
        });

        view.findViewById(R.id.image_button_main_menu_favourites).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showFavourites(v);
            }
        });
        view.findViewById(R.id.button_main_menu_favourites).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showFavourites(v);
            }
        });

        view.findViewById(R.id.image_button_main_menu_my_profile).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showMyProfile(v);
            }
        });
        view.findViewById(R.id.button_main_menu_my_profile).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showMyProfile(v);
            }
        });

        view.findViewById(R.id.image_button_main_menu_about).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showAbout(v);
            }
        });
        view.findViewById(R.id.button_main_menu_about).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showAbout(v);
            }
        });

        view.findViewById(R.id.image_button_main_menu_switch_user_profile).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showSwitchUserProfile(v);
            }
        });
        view.findViewById(R.id.button_main_menu_switch_user_profile).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showSwitchUserProfile(v);
            }
        });
            

        return view;
    }

    /**
     * Each show method builds a new fragment on every click and hands it to
     * MainActivity.activateFragment with its tag, true and a fade transition. This one passes a
     * literal tag string instead of a class constant.
     */
    public void showTellTct(View v){
        TellTctFragment tellTctFragment = new TellTctFragment();
        mainActivity.activateFragment("TellTctFragment", tellTctFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }

    public void showCityWayfinders(View v){
        CityWayfinderFragment cityWayfinderFragment = new CityWayfinderFragment();
        mainActivity.activateFragment(CityWayfinderFragment.Tag, cityWayfinderFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_FADE);

    }

    public void showMyConnect(View v){
        MyConnectOptionsFragment myConnectOptionsFragment = new MyConnectOptionsFragment();
        mainActivity.activateFragment(MyConnectOptionsFragment.Tag, myConnectOptionsFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }

    public void showSystemMap(View v){
        SystemMapFragment systemMapFragment = new SystemMapFragment();
        mainActivity.activateFragment(SystemMapFragment.Tag, systemMapFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }

    public void showFavourites(View v){
        FavouritesFragment favouritesFragment = new FavouritesFragment();
        mainActivity.activateFragment(FavouritesFragment.Tag, favouritesFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }

    /**
     * Like showTellTct, this passes its tag as a literal string.
     */
    public void showMyProfile(View v){
        UserProfileFragment userProfileFragment = new UserProfileFragment();
        mainActivity.activateFragment("UserProfileFragment", userProfileFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }

    public void showAbout(View v){
        AboutFragment aboutFragment = new AboutFragment();
        mainActivity.activateFragment(AboutFragment.Tag, aboutFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }

    /**
     * Asks for confirmation before switching profile. The dialog gets a warning title, the switch
     * message and the button labels no, then yes. setTargetFragment with SWITCH_PROFILES ties its
     * result to this fragment, and show commits it through a new transaction under the tag
     * "dialog".
     */
    public void showSwitchUserProfile(View v){
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog();
        twoButtonDialog.initialise(getString(R.string.warning), getString(R.string.switch_user_profile_message), getString(R.string.no), getString(R.string.yes));
        twoButtonDialog.setTargetFragment(this, SWITCH_PROFILES);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        twoButtonDialog.show(ft, "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results tagged SWITCH_PROFILES are handled. Any other request code is ignored.
        if(requestCode == SWITCH_PROFILES) {
            if(resultCode == Activity.RESULT_OK) {

            }
            else if(resultCode == Activity.RESULT_CANCELED) {
                // RESULT_CANCELED removes the current user through the activity, then activates
                // WelcomeFragment, passing false where the menu entries pass true.
                mainActivity.removeUser();
                mainActivity.activateFragment(WelcomeFragment.Tag, new WelcomeFragment(), false, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            }
        }
    }
}
