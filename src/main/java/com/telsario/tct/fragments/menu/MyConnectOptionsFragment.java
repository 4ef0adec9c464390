/*
 * Lets the user choose which payment-station services to look for, then opens the matching
 * stations as a list. showPaymentStations reads three checkboxes and filters every station from
 * the activity's databaseManager. It sorts the matches by distance from the current location when
 * location is usable, or by name otherwise. It then stores the result in the activity's
 * dataObjects and hands it to a new MyConnectStationsFragment. updateContext sets MY_CONNECT mode,
 * the title and the footer icons, and it runs both on view creation and on each resume.
 */
package com.telsario.tct.fragments.menu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.PaymentStation;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.utilities.DistanceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyConnectOptionsFragment extends Fragment {

    private MainActivity mainActivity;

    public static String Tag = "MyConnectOptionsFragment";

    /**
     * Changes icons on the activity's shared footerBarNavigation, so it must run after
     * mainActivity is assigned in onCreateView.
     */
    private void updateContext(){
        mainActivity.activateMode(MainActivity.AppContext.MY_CONNECT);
        mainActivity.getSupportActionBar().setTitle(R.string.my_connect_options);
        ImageButton imageButtonFooterList = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton imageButtonFooterSearch = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton imageButtonFooterMap = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);
        imageButtonFooterList.setImageResource(R.drawable.listgit);
        imageButtonFooterSearch.setImageResource(R.drawable.arrowuplr);
        imageButtonFooterMap.setImageResource(R.drawable.mapgit);
        mainActivity.currentScreen = MainActivity.NORMAL;
    }
    @Override
    public void onResume() {
        super.onResume();
        updateContext();
        // Set after updateContext on every resume, so gotoState is 5 each time the user comes back
        // to this screen.
        mainActivity.gotoState = 5;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_connect_options, container, false);
        mainActivity = (MainActivity) getActivity();
        updateContext();

        view.findViewById(R.id.button_my_connect_show_stations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentStations(v);
            }
        });

        return view;
    }

    /**
     * Runs from the show-stations button. A non-cancelable progress dialog is stored on the
     * activity and stays up during filtering and sorting. It is dismissed before each early return
     * and before navigation.
     */
    public void showPaymentStations(View view) {
        boolean isClose = true;
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_myconnect));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        // Each checkbox selects one service: card sale (hasCardSales), top-up (isLoading) or tap
        // to pay (isMover).
        boolean hasCardSales = ((CheckBox) getView().findViewById(R.id.checkbox_my_connect_card_sale)).isChecked();
        boolean isLoading = ((CheckBox) getView().findViewById(R.id.checkbox_my_connect_top_up)).isChecked();
        boolean isMover = ((CheckBox) getView().findViewById(R.id.checkbox_my_connect_tap_to_pay)).isChecked();

        Point mPoint = new Point();
        // isClose ends up true only when the activity can get location, the location service is
        // initialised and location use is on. It then chooses distance ordering over name
        // ordering.
        if(mainActivity.canGetLocation() && mainActivity.mLocationService.isInitialised() && mainActivity.isUseLocation())
            isClose = true;
        else
            isClose = false;

        if(isClose) {
            if(!mainActivity.mLocationService.isInitialised() && mainActivity.isUseLocation()){
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationNotInitialisedPopup(getView());
                return;
            }
            else if(!mainActivity.isUseLocation() || !mainActivity.canGetLocation() || !mainActivity.mLocationService.isInitialised() ){
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationSettingsPopup(getView());
                return;
            }
            else{
                // Location services are initialised
                mPoint = mainActivity.mLocationService.getPoint();
            }
        }

        // A station is kept if any ticked service matches, and the continue statements add it at
        // most once. For example, a station with both mover and card sales appears once when both
        // boxes are ticked. With no box ticked the list stays empty.
        ArrayList<PaymentStation> matchingPaymentStations = new ArrayList<PaymentStation>();
        for(PaymentStation paymentStation : mainActivity.databaseManager.getPaymentStations().getPaymentStations()) {
            if(paymentStation.isMover() && isMover){
                matchingPaymentStations.add(paymentStation);
                continue;
            }
            if (paymentStation.isCardSales() && hasCardSales) {
                matchingPaymentStations.add(paymentStation);
                continue;
            }
            if (paymentStation.isLoading() && isLoading) {
                matchingPaymentStations.add(paymentStation);
            }
        }
        if(isClose){
            // The comparator reads the current location on each comparison and subtracts the two
            // distances, so nearer stations come first. For example, distances of 120 and 450 give
            // -330, and the first station sorts ahead.
            Collections.sort(matchingPaymentStations, new Comparator<PaymentStation>() {
                @Override
                public int compare(PaymentStation lhs, PaymentStation rhs) {
                    int dist1 = DistanceUtility.getDistanceBetween(mainActivity.mLocationService.getPoint(), lhs.getPoint());
                    int dist2 = DistanceUtility.getDistanceBetween(mainActivity.mLocationService.getPoint(), rhs.getPoint());
                    return dist1 - dist2;
                }
            });
        }
        else {
            // Without usable location, stations sort by name using String.compareTo, which is
            // case-sensitive.
            Collections.sort(matchingPaymentStations, new Comparator<PaymentStation>() {
                @Override
                public int compare(PaymentStation lhs, PaymentStation rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }

        // The list is stored under "MyConnectStationsResults" in the activity's dataObjects and is
        // also passed directly to the next fragment through setPaymentStations.
        mainActivity.dataObjects.put("MyConnectStationsResults", matchingPaymentStations);
        mainActivity.progressDialog.dismiss();

        MyConnectStationsFragment myConnectStationsFragment = new MyConnectStationsFragment();
        myConnectStationsFragment.setPaymentStations(matchingPaymentStations);
        mainActivity.activateFragment(MyConnectStationsFragment.Tag, myConnectStationsFragment, true, mainActivity.transitionType);
    }
}
