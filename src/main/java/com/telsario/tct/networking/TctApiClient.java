/*
 * Lazily builds one shared Retrofit proxy for the Tct REST service and declares its endpoints as
 * asynchronous calls. getTctApiClient stores the given activity in a static field. On the first
 * call only, it also wires an OkHttp client with a 20-second read timeout to a base URL taken from
 * the tct.api.url system property or a built-in default. Before each request goes out, the
 * interceptor adds JSON headers, the app key, the device position when location is usable, and the
 * session token when one is held, all read from that stored activity. Callers invoke interface
 * methods, which return at once and report the converted response or the failure through the
 * Callback passed last.
 */
package com.telsario.tct.networking;

import com.squareup.okhttp.OkHttpClient;
import com.telsario.tct.MainActivity;
import com.telsario.tct.dataObjects.AboutTct;
import com.telsario.tct.dataObjects.AuthenticationPost;
import com.telsario.tct.dataObjects.Issue;
import com.telsario.tct.dataObjects.MessagePost;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.Resources;
import com.telsario.tct.dataObjects.Token;
import com.telsario.tct.dataObjects.User;
import com.telsario.tct.dataObjects.UserUpdateResponse;
import com.telsario.tct.dataObjects.WayFinders;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Body;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

public class TctApiClient {
    /**
     * Built once and never reset, so changing the tct.api.url property after the first call has no
     * effect.
     */
    private static TctApiInterface sTctApiService;
    /**
     * Read by the interceptor when each request is sent, not captured when the adapter is built.
     */
    private static MainActivity sMainActivity;

    /**
     * Only the first call builds the service. Its interceptor reads from the activity passed by
     * the latest call, so a recreated activity takes the place of the one destroyed.
     */
    public static TctApiInterface getTctApiClient(final MainActivity mainActivity) {
        // mainActivity must not be null: the interceptor dereferences it on every request without
        // a check.
        sMainActivity = mainActivity;
        if (sTctApiService == null) {
            final OkHttpClient httpClient = new OkHttpClient();
            // Only the read timeout is set here; other timeouts stay at the client's defaults.
            httpClient.setReadTimeout(20, TimeUnit.SECONDS);

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint (System.getProperty("tct.api.url", "https://transport-api.example/v1"))
                    .setClient(new OkClient(httpClient))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // Copied to a local once, so every header of this request comes from
                            // one activity even if a later getTctApiClient call replaces the
                            // static field meanwhile.
                            MainActivity mainActivity = sMainActivity;
                            request.addHeader("Accept", "application/json;versions=1");
                            request.addHeader("Content-type", "application/json");

                            // Position headers need all four checks to pass; the && chain reaches
                            // isInitialised only after the null test, so a missing location
                            // service just leaves the headers out.
                            if (mainActivity.isUseLocation() && mainActivity.canGetLocation() && (mainActivity.mLocationService != null && mainActivity.mLocationService.isInitialised())) {
                                Point location = mainActivity.mLocationService.getPoint();
                                // String concatenation formats the floats with Float.toString,
                                // e.g. a latitude of -33.92f is sent as "-33.92".
                                request.addHeader("Latitude", "" + location.getLatitude());
                                request.addHeader("Longitude", "" + location.getLongitude());
                            }

                            request.addHeader("AppKey", "YOUR_APP_KEY");

                            // With no token the header is left out entirely rather than sent
                            // empty.
                            if (mainActivity.hasAppToken())
                                request.addHeader("Token", mainActivity.getAppToken());
                        }
                    })
                    .build();

            // The returned proxy turns each interface call into an HTTP request through this
            // adapter's client, endpoint and interceptor.
            sTctApiService = restAdapter.create(TctApiInterface.class);
        }

        return sTctApiService;
    }

    /**
     * Every method returns void and takes a Callback last, which makes Retrofit run it
     * asynchronously; the Callback's type parameter sets what the response body is converted to.
     */
    public interface TctApiInterface {
        @GET("/About")
        void getAbout(Callback<AboutTct> cb);

        /**
         * A null argument leaves that query parameter out of the URL entirely.
         */
        @GET("/Resources")
        void getTctResources(@Query("LastUpdatedDate") String dateString, @Query("ExcludeGroup") String arrayOfGroups,
        @Query("Culture") String culture, @Query("version") String version, Callback<Resources> cb);

        @GET("/Users/{emailAddress}")
        void getUser(@EncodedPath("emailAddress") String email, Callback<String> cb);

        /**
         * patchAuthentication below uses this same path; the GET answers with a User, the PATCH
         * with a UserUpdateResponse.
         */
        @GET("/Users/{authIdentifier}/Authorise/{pin}")
        void getAuthentication(@EncodedPath("authIdentifier") String emailorMobile, @EncodedPath("pin") String pin, @Query("AuthorisationType") String type, Callback<User> cb);

        @POST("/Users")
        void postUser(@Body User user, Callback<Token> cb);

        @PATCH("/Pins")
        void patchPin(@Body AuthenticationPost authenticationPost, Callback<String> cb);

        /**
         * patchUser and putUser share a path keyed by the old mobile number, with the new details
         * in the body; they differ only in HTTP method and response type.
         */
        @PATCH ("/Users/{mobileNumber}")
        void patchUser(@EncodedPath("mobileNumber") String mobileNumberOld, @Body User user, Callback<User> cb);

        @PATCH("/Users/{mobileNumber}/Authorise/{pin}")
        void patchAuthentication(@EncodedPath("mobileNumber") String emailorMobile, @EncodedPath("pin") String pin, @Query("AuthorisationType") String type, Callback<UserUpdateResponse> cb);

        @PUT ("/Users/{mobileNumber}")
        void putUser(@EncodedPath("mobileNumber") String mobileNumberOld, @Body User user, Callback<UserUpdateResponse> cb);

        @GET("/Ways")
        void getTctResourcesWays(Callback<WayFinders> cb);

        @POST("/Messages")
        void postMessage(@Body MessagePost messagePost, Callback<String> cb);

        @POST("/Pins")
        void postPin(@Body AuthenticationPost authenticationPost, Callback<String> cb);

        @POST("/Issues")
        void postIssue(@Body Issue issue, Callback<String> cb);
    }
}
