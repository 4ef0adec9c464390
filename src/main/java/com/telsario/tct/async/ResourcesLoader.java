/*
 * Refreshes transit resources from two API clients into the local database and into
 * mainActivity.dataObjects, posting progress text through mainActivity.handler and reporting the
 * outcome once to the listener. doInBackground picks the first step from state, and each step's
 * success callback stores its data and then starts the next request, so the order is fixed:
 * getTctResources, getAbout, getWayfinderData, getOperators, getStops, getPaymentStations,
 * getFavourites. getAbout is reached only on a hard reload, and the chain stops after wayfinders
 * for TCT_ONLY. A request failure or a database exception ends the chain with
 * onResourcesLoadedCompleted(false), and isComplete records that a result has been sent.
 */
package com.telsario.tct.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;

import com.telsario.tct.MainActivity;
import com.telsario.tct.dataObjects.AboutTct;
import com.telsario.tct.dataObjects.Favourites;
import com.telsario.tct.dataObjects.Operators;
import com.telsario.tct.dataObjects.PaymentStations;
import com.telsario.tct.dataObjects.Resources;
import com.telsario.tct.dataObjects.Stops;
import com.telsario.tct.dataObjects.WayFinders;
import com.telsario.tct.interfaces.IResourcesLoadedComplete;
import com.telsario.tct.networking.TctApiClient;
import com.telsario.tct.networking.WimtApiClient;
import com.telsario.tct.utilities.DateUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The task's own completion says nothing about loading, because doInBackground only starts the
 * first request; callers must wait for the listener instead.
 */
public class ResourcesLoader extends AsyncTask {

    /*
    ** 0 TCT ONLY
    ** 1 WIMT ONLY
    ** 2 Both TCT and Wimt
     */
    public static final int TCT_ONLY = 0;
    public static final int WIMT_ONLY = 1;
    public static final int TCT_AND_WIMT = 2;
    /**
     * When true, the stored timestamp is ignored, existing resources are removed before insert,
     * and the chain continues through getAbout instead of ending on cached data.
     */
    private boolean isHardReload = false;
    private IResourcesLoadedComplete listener;
    private MainActivity mainActivity;
    /**
     * Chooses the entry step, where the chain stops, and which step counter the progress labels
     * show (x/2, x/4 or x/6).
     */
    private int state = TCT_AND_WIMT;
    /**
     * Set just before every listener call. The catch blocks report only while it is still false,
     * but the failure callbacks and success endings set it without checking.
     */
    private boolean isComplete = false;

    public ResourcesLoader(final MainActivity mainActivity, boolean isHardReload, int state, IResourcesLoadedComplete listener) {
        this.listener = listener;
        this.mainActivity = mainActivity;
        this.isHardReload = isHardReload;
        this.state = state;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // WIMT_ONLY skips every TCT step; TCT_ONLY and TCT_AND_WIMT both begin with the TCT
        // resources request.
        if (state == WIMT_ONLY)
            getOperators();
        else
            getTctResources();

        // Returns as soon as the first request is queued; every later step runs in the Retrofit
        // callbacks.
        return null;
    }

    private void getTctResources() {
        Bundle bundle = new Bundle();
        bundle.putString("Message", "Initialising TCT...");
        Message msg = new Message();
        msg.setData(bundle);
        // The UI side reads the text under the "Message" key of the message's data bundle.
        mainActivity.handler.sendMessage(msg);


        boolean doesLastUpdatedDateTimeExist = mainActivity.getSharedPreferences().contains("TctResourcesLastUpdatedDate");
        String lastUpdatedPreferencesDateTime = null;

        boolean hasOldResources = false;

        // A timestamp is passed to the request only when one is stored and this is not a hard
        // reload; otherwise the request carries null and hasOldResources stays false.
        if (doesLastUpdatedDateTimeExist && !isHardReload) {
            hasOldResources = true;
            lastUpdatedPreferencesDateTime = mainActivity.getSharedPreferences().getString("TctResourcesLastUpdatedDate", null);
        }

        // The anonymous callback can only read effectively final locals, and hasOldResources is
        // reassigned, so its value is copied here.
        final boolean hasResources = hasOldResources;

        // The stored timestamp goes in as the first argument; the remaining arguments are fixed
        // for every call.
        TctApiClient.getTctApiClient(mainActivity).getTctResources(lastUpdatedPreferencesDateTime, null, null, "1", new Callback<Resources>() {
            @Override
            public void success(Resources tctResources, Response response) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext()).edit();
                // The timestamp is committed before the insert and removed again if the database
                // write fails, so the next load asks for the whole set.
                editor.putString("TctResourcesLastUpdatedDate", DateUtility.dateToIsoFormatUtcDate(DateUtility.getCurrentDate()));
                // commit writes synchronously, so the timestamp is stored before the database
                // insert starts.
                editor.commit();

                // A response with no resource list skips the insert but keeps the new timestamp
                // and carries on as a success.
                if (tctResources.getResources() != null) {
                    try {
                        // Clearing first means a hard reload replaces the table contents instead
                        // of adding to them.
                        if (isHardReload)
                            mainActivity.databaseManager.removeAllResources();

                        mainActivity.databaseManager.insertResources(tctResources);
                    }catch (Exception ex) {
                        editor.remove("TctResourcesLastUpdatedDate").commit();
                        if(!isComplete) {
                            isComplete = true;
                            listener.onResourcesLoadedCompleted(false);
                        }
                        // Returning here stops the chain, so neither getAbout nor the cached-data
                        // load runs after a failed insert.
                        return;
                    }
                }

                // Without a hard reload the chain ends here with data read back from the database,
                // so the WIMT steps are not run on this path even when state is TCT_AND_WIMT.
                if (isHardReload)
                    getAbout();
                else {
                    mainActivity.setAboutTct(mainActivity.databaseManager.getAboutTct());
                    mainActivity.dataObjects.put("Operators", mainActivity.databaseManager.getOperators());

                    Stops stops = new Stops();
                    // The database stop list is wrapped in a new Stops object marked
                    // SORTED_BY_NAME before it is put in the shared map.
                    stops.setSortedState(Stops.SORTED_BY_NAME);
                    stops.setStops(mainActivity.databaseManager.getStops().getStops());

                    mainActivity.dataObjects.put("Stops", stops);
                    isComplete = true;
                    listener.onResourcesLoadedCompleted(true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a request failure, cached data is used only if a timestamp existed before the
                // call and this is not a hard reload; a first run or a hard reload reports false.
                if (!isHardReload && hasResources )
                {
                    mainActivity.setAboutTct(mainActivity.databaseManager.getAboutTct());
                    mainActivity.dataObjects.put("Operators", mainActivity.databaseManager.getOperators());

                    Stops stops = new Stops();
                    stops.setSortedState(Stops.SORTED_BY_NAME);
                    stops.setStops(mainActivity.databaseManager.getStops().getStops());

                    mainActivity.dataObjects.put("Stops", stops);

                    isComplete = true;
                    listener.onResourcesLoadedCompleted(true);
                }
                else
                {
                    isComplete = true;
                    listener.onResourcesLoadedCompleted(false);
                }
            }
        });
    }

    private void getAbout() {
        Bundle bundle = new Bundle();
        try {
            // TCT_ONLY runs two steps in total, so this is 1/2; the full chain counts six steps
            // and this is 1/6.
            if (state == TCT_ONLY)
                bundle.putString("Message", "Updating resources 1/2");
            else
                bundle.putString("Message", "Updating resources 1/6");
        }catch (Exception ex) {
            if(!isComplete) {
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        }

        Message msg = new Message();
        msg.setData(bundle);
        mainActivity.handler.sendMessage(msg);
        TctApiClient.getTctApiClient(mainActivity).getAbout(new Callback<AboutTct>() {
            @Override
            public void success(AboutTct aboutTct, Response response) {
                // The in-memory value is set before the database write, so it stays set even if
                // addAboutTct throws.
                mainActivity.setAboutTct(aboutTct);

                try {
                    mainActivity.databaseManager.addAboutTct(aboutTct);

                    // Called inside the try, so an exception while starting the next step is also
                    // reported as false.
                    getWayfinderData();
                }catch (Exception ex) {
                    if(!isComplete) {
                        isComplete = true;
                        listener.onResourcesLoadedCompleted(false);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed about request ends the chain; wayfinders and later steps are never
                // requested.
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        });
    }

    private void getWayfinderData() {
        Bundle bundle = new Bundle();
        try {
            // Labels follow getAbout's: 2/2 for TCT_ONLY, 2/6 for the full chain.
            if (state == TCT_ONLY)
                bundle.putString("Message", "Updating resources 2/2");
            else
                bundle.putString("Message", "Updating resources 2/6");
        }catch (Exception ex) {
            if(!isComplete) {
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        }

        Message msg = new Message();
        msg.setData(bundle);
        mainActivity.handler.sendMessage(msg);
        TctApiClient.getTctApiClient(mainActivity).getTctResourcesWays(new Callback<WayFinders>() {
            @Override
            public void success(WayFinders wayFinders, Response response) {
                try {
                    // An insert exception reports false and returns, so the chain does not
                    // continue.
                    mainActivity.databaseManager.insertWayfinders(wayFinders);
                }catch (Exception ex) {
                    if(!isComplete) {
                        isComplete = true;
                        listener.onResourcesLoadedCompleted(false);
                    }
                    return;
                }

                // State 0 ends after wayfinders. Any other state continues into the operators and
                // stops steps. A failed wayfinder insert has returned above.
                if(state==TCT_ONLY) {
                    isComplete = true;
                    listener.onResourcesLoadedCompleted(true);
                }
                else
                    getOperators();
            }

            @Override
            public void failure(RetrofitError error) {
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        });
    }

    private void getOperators() {
        Bundle bundle = new Bundle();
        try {
            // WIMT_ONLY starts here, so this is 1/4; in the full chain two TCT steps came before,
            // making it 3/6.
            if (state == WIMT_ONLY)
                bundle.putString("Message", "Updating resources 1/4");
            else
                bundle.putString("Message", "Updating resources 3/6");
        }catch (Exception ex) {
            if(!isComplete) {
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        }

        Message msg = new Message();
        msg.setData(bundle);
        mainActivity.handler.sendMessage(msg);
        // Get operators
        WimtApiClient.getWimtApiClient(mainActivity).getOperators(new Callback<Operators>() {
            @Override
            public void success(Operators operators, Response response) {
                // The in-memory map is updated before the database write. getStops runs only if
                // the write succeeds.
                mainActivity.dataObjects.put("Operators", operators);
                try {
                    // If this write throws, the operators already put in dataObjects stay there
                    // while the listener gets false.
                    mainActivity.databaseManager.addOperators(operators);
                }catch (Exception ex) {
                    if(!isComplete) {
                        isComplete = true;
                        listener.onResourcesLoadedCompleted(false);
                    }
                    return;
                }
                // Stops are requested only after operators are stored.
                getStops();
            }

            @Override
            public void failure(RetrofitError error) {
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        });
    }

    private void getStops() {
        Bundle bundle = new Bundle();
        try {
            // Same counting as getOperators: 2/4 for WIMT_ONLY, 4/6 for the full chain.
            if (state == WIMT_ONLY)
                bundle.putString("Message", "Updating resources 2/4");
            else
                bundle.putString("Message", "Updating resources 4/6");
        }catch (Exception ex) {
            if(!isComplete) {
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        }

        Message msg = new Message();
        msg.setData(bundle);
        mainActivity.handler.sendMessage(msg);
        // Get stops
        WimtApiClient.getWimtApiClient(mainActivity).getStops(null, null, new Callback<Stops>() {
            @Override
            public void success(Stops stops, Response response) {
                // The raw response goes into the map before the write; if the write throws, the
                // map keeps this object rather than the sorted wrapper set below.
                mainActivity.dataObjects.put("Stops", stops);
                try {
                    mainActivity.databaseManager.addStops(stops);
                }catch (Exception ex) {
                    if(!isComplete) {
                        isComplete = true;
                        listener.onResourcesLoadedCompleted(false);
                    }
                    return;
                }

                // After a successful write, the entry is replaced by a new Stops marked
                // SORTED_BY_NAME that holds the same list, matching the shape the cached path puts
                // in the map.
                Stops s = new Stops();
                s.setSortedState(Stops.SORTED_BY_NAME);
                s.setStops(stops.getStops());

                mainActivity.dataObjects.put("Stops", s);
                getPaymentStations();
            }

            @Override
            public void failure(RetrofitError error) {
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        });
    }

    private void getPaymentStations() {
        Bundle bundle = new Bundle();
        try {
            // 3/4 for WIMT_ONLY, 5/6 for the full chain.
            if (state == WIMT_ONLY)
                bundle.putString("Message", "Updating resources 3/4");
            else
                bundle.putString("Message", "Updating resources 5/6");
        }catch (Exception ex) {
            if(!isComplete) {
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        }

        Message msg = new Message();
        msg.setData(bundle);
        mainActivity.handler.sendMessage(msg);
        // Get payment stations
        WimtApiClient.getWimtApiClient(mainActivity).getPaymentStations(null, null, new Callback<PaymentStations>() {
            @Override
            public void success(PaymentStations paymentStations, Response response) {
                try {
                    // Payment stations are written only to the database; nothing is put in
                    // dataObjects for them.
                    mainActivity.databaseManager.addPaymentStations(paymentStations);
                }catch (Exception ex) {
                    if(!isComplete) {
                        isComplete = true;
                        listener.onResourcesLoadedCompleted(false);
                    }
                    return;
                }

                // Favourites are requested only after payment stations are stored.
                getFavourites();
            }

            @Override
            public void failure(RetrofitError error) {
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        });
    }

    private void getFavourites() {
        Bundle bundle = new Bundle();
        try {
            // Last step of both WIMT_ONLY and the full chain, so 4/4 or 6/6.
            if (state == WIMT_ONLY)
                bundle.putString("Message", "Updating resources 4/4");
            else
                bundle.putString("Message", "Updating resources 6/6");
        }catch (Exception ex) {
            if(!isComplete) {
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        }
        Message msg = new Message();
        msg.setData(bundle);
        mainActivity.handler.sendMessage(msg);
        // Get favourites
        WimtApiClient.getWimtApiClient(mainActivity).getFavourites(new Callback<Favourites>() {
            @Override
            public void success(Favourites favourites, Response response) {
                // The dialog is dismissed before the write, so it closes whether or not
                // addFavourites throws.
                mainActivity.progressDialog.dismiss();
                try {
                    mainActivity.databaseManager.addFavourites(favourites);
                }catch (Exception ex) {
                    if(!isComplete) {
                        isComplete = true;
                        listener.onResourcesLoadedCompleted(false);
                    }
                    return;
                }

                // Unlike operators and stops, favourites reach the shared map only after the
                // database write succeeds.
                mainActivity.dataObjects.put("Favourites", favourites);

                // Write the data time to shared preferences
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext()).edit();
                // This key differs from the TCT timestamp and is written only when every step of a
                // WIMT_ONLY or full chain has succeeded.
                editor.putString("TctResourcesAndStopsUpdatedDate", DateUtility.dateToIsoFormatUtcDate(DateUtility.getCurrentDate()));
                editor.commit();

                isComplete = true;
                // The only successful ending for a run that reaches the WIMT steps; each earlier
                // exit reports false.
                listener.onResourcesLoadedCompleted(true);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed favourites request reports false even though every earlier step has
                // already been written to the database.
                isComplete = true;
                listener.onResourcesLoadedCompleted(false);
            }
        });
    }
}
