/*
 * Lazily builds one shared Retrofit proxy for the Wimt journey service and declares its endpoints
 * as asynchronous calls. getWimtApiClient stores the given activity in a static field. On the
 * first call only, it also builds the adapter against the base URL from the wimt.api.url system
 * property or a built-in default, leaving Retrofit's default HTTP client in place. Before each
 * request goes out, the interceptor adds JSON headers, a User-Agent from AppConstants, the app
 * key, the device position when location is usable, and the session token when one is held. Each
 * endpoint reports the converted response or the failure through the Callback passed last.
 */
package com.telsario.tct.networking;

import com.telsario.tct.AppConstants;
import com.telsario.tct.MainActivity;
import com.telsario.tct.dataObjects.AboutWimt;
import com.telsario.tct.dataObjects.Announcements;
import com.telsario.tct.dataObjects.Favourite;
import com.telsario.tct.dataObjects.Favourites;
import com.telsario.tct.dataObjects.Incidents;
import com.telsario.tct.dataObjects.Locations;
import com.telsario.tct.dataObjects.Operators;
import com.telsario.tct.dataObjects.PaymentStations;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.PrivateRoutes;
import com.telsario.tct.dataObjects.PublicDisplayMapRoute;
import com.telsario.tct.dataObjects.PublicRoutes;
import com.telsario.tct.dataObjects.SearchItems;
import com.telsario.tct.dataObjects.Stops;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public class WimtApiClient {
    /**
     * Built once and shared; unlike TctApiClient no custom OkHttp client is set, so no read
     * timeout is configured here.
     */
    private static WimtApiInterface sWimtApiService;
    /**
     * Read by the interceptor at request time, so it must hold an activity before the first
     * request is sent.
     */
    private static MainActivity sMainActivity;

    /**
     * Only the first call builds the service. Its interceptor reads from the activity passed by
     * the latest call, so a recreated activity takes the place of the one destroyed.
     */
    public static WimtApiInterface getWimtApiClient(final MainActivity mainActivity) {
        // mainActivity must not be null; the interceptor dereferences it for every request without
        // a check.
        sMainActivity = mainActivity;
        if (sWimtApiService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("wimt.api.url", "https://journey-api.example/v1"))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // One read of the static field per request keeps all headers of this
                            // request tied to the same activity.
                            MainActivity mainActivity = sMainActivity;
                            request.addHeader("Accept", "application/json;versions=1");
                            request.addHeader("Content-type", "application/json");
                            // This header is the only one TctApiClient's interceptor does not also
                            // send.
                            request.addHeader("User-Agent", AppConstants.UserAgent);

                            // Same guard as in TctApiClient: position is sent only when location
                            // is allowed and obtainable and the service exists and is initialised,
                            // with the null test running before isInitialised.
                            if (mainActivity.isUseLocation() && mainActivity.canGetLocation() && (mainActivity.mLocationService != null && mainActivity.mLocationService.isInitialised())) {
                                Point location = mainActivity.mLocationService.getPoint();
                                request.addHeader("Latitude", "" + location.getLatitude());
                                request.addHeader("Longitude", "" + location.getLongitude());
                            }

                            request.addHeader("AppKey", "YOUR_APP_KEY");

                            // While no token is held the header is omitted, not sent empty.
                            if (mainActivity.hasAppToken())
                                request.addHeader("Token", mainActivity.getAppToken());
                        }
                    })
                    .build();

            sWimtApiService = restAdapter.create(WimtApiInterface.class);
        }

        return sWimtApiService;
    }

    /**
     * Coordinates are boxed Float, so passing null leaves that query parameter out of the URL.
     */
    public interface WimtApiInterface {
        @GET("/About")
        void getAbout(Callback<AboutWimt> cb);

        @GET("/Announcements")
        void getAnnouncements(@Query("Latitude") Float latitude, @Query("Longitude") Float longitude, Callback<Announcements> cb);

        @GET("/Favourites")
        void getFavourites(Callback<Favourites> cb);

        @POST("/Favourites")
        void postFavourite(@Body Favourite favourite, Callback<Favourite> cb);

        /**
         * The favourite's id travels as a query parameter on the collection path, trailing slash
         * included, not as a path segment.
         */
        @DELETE ("/Favourites/")
        void deleteFavourite(@Query("FavouriteId") String favouriteId, Callback<String> cb);

        @GET("/Incidents")
        void getIncidents(@Query("Latitude") Float latitude, @Query("Longitude") Float longitude, Callback<Incidents> cb);

        @GET("/Operators")
        void getOperators(Callback<Operators> cb);

        @GET("/Paths")
        void getPaths(@Query("StartLatitude") Float originLatitude, @Query("StartLongitude") Float originLongitude,
                      @Query("EndLatitude") Float destinationLatitude, @Query("EndLongitude") Float destinationLongitude,
                      @Query("StartDate") String startDate, @Query("EndDate") String endDate, @Query("ExcludedModes") String[] excludedModes,
                      @Query("ExcludedOperators") String[] excludedOperators, @Query("PrivateMode") String privateMode, Callback<PublicRoutes> cb);

        @GET("/Locations")
        void getLocation(@Query("SearchText") String searchText, @Query("Categories") String categories, @Query("Address") String address,
                         @Query("Latitude") Float latitude, @Query("Longitude") Float longitude, Callback<Locations> cb);

        @GET("/PaymentStations")
        void getPaymentStations(@Query("Latitude") Float latitude, @Query("Longitude") Float longitude, Callback<PaymentStations> cb);

        /**
         * withDirections, withTraffic and alternateRoutes are primitives, so they cannot be null
         * and appear in every request, e.g. AlternateRoutes=0.
         */
        @GET("/Routes")
        void getRoutes(@Query("StartLatitude") Float originLatitude, @Query("StartLongitude") Float originLongitude,
                       @Query("EndLatitude") Float destinationLatitude, @Query("EndLongitude") Float destinationLongitude,
                       @Query("WithDirections") boolean withDirections, @Query("WithTraffic") boolean withTraffic,
                       @Query("AlternateRoutes") int alternateRoutes, @Query("Mode") String privateMode, Callback<PrivateRoutes> cb);

        @GET("/SearchItems")
        void getSearchItems(@Query("SearchText") String searchText, @Query("Latitude") Float latitude, @Query("Longitude") Float longitude, Callback<SearchItems> cb);

        @GET("/Stops")
        void getStops(@Query("Latitude") Float latitude, @Query("Longitude") Float longitude, Callback<Stops> cb);

        @GET("/Trips")
        void getTrips(@Query("TripId") String tripId, Callback<PublicDisplayMapRoute> cb);
    }
}
