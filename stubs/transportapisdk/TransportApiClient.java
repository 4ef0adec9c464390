// Stand-in for the transportapisdk library, which is not served. Sends the journey request as JSON to
// the transport API server, by default the address below; the system property transport.api.url points
// it elsewhere (the stand-in server on this machine, whose standin.JourneyPlanner answers it).
package transportapisdk;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import transportapisdk.models.Journey;

public class TransportApiClient
{
    private final TransportApiClientSettings settings;
    private final Gson gson = new Gson();

    public TransportApiClient(TransportApiClientSettings settings)
    {
        this.settings = settings;
    }

    /**
     * POST {base}/journeys with
     * {"geometry":{"type":"MultiPoint","coordinates":[[startLon,startLat],[endLon,endLat]]},
     * "time":..., "timeType":"DepartAfter"|"ArriveBefore", "omitModes":[...], "omitAgencies":[...],
     * "maxItineraries":n}; options left null are not sent. The answer is a Journey. exclude is not
     * used by this replacement.
     */
    public TransportApiResult<Journey> postJourney(JourneyBodyOptions options, double startLatitude, double startLongitude,
                                                   double endLatitude, double endLongitude, String exclude)
    {
        JsonArray coordinates = new JsonArray();
        coordinates.add(pair(startLongitude, startLatitude));
        coordinates.add(pair(endLongitude, endLatitude));
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "MultiPoint");
        geometry.add("coordinates", coordinates);

        JsonObject body = new JsonObject();
        body.add("geometry", geometry);
        body.addProperty("time", options.time);
        body.addProperty("timeType", options.timeType == null ? null : options.timeType.name());
        body.add("omitModes", gson.toJsonTree(options.omitModes));
        body.add("omitAgencies", gson.toJsonTree(options.omitAgencies));
        body.addProperty("maxItineraries", options.maxItineraries);

        TransportApiResult<Journey> result = new TransportApiResult<>();
        HttpURLConnection connection = null;
        try
        {
            String base = System.getProperty("transport.api.url", "https://transport-sdk.example/v1");
            connection = (HttpURLConnection) new URL(base + "/journeys").openConnection();
            connection.setConnectTimeout(settings.timeout * 1000);
            connection.setReadTimeout(settings.timeout * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300)
            {
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
                {
                    result.data = gson.fromJson(reader, Journey.class);
                }
                result.isSuccess = true;
            }
        }
        catch (IOException | JsonParseException e)
        {
            result.data = null;
            result.isSuccess = false;
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    private static JsonArray pair(double longitude, double latitude)
    {
        JsonArray pair = new JsonArray();
        pair.add(longitude);
        pair.add(latitude);
        return pair;
    }
}
