// Stand-in for the transportapisdk library, which is not served: a model of the transport API's journey
// answer, read by Gson from the JSON of the stand-in server (standin.JourneyPlanner). Members the app calls only.
package transportapisdk.models;

import java.util.List;

/**
 * Times are UTC, yyyy-MM-dd'T'HH:mm:ss'Z'.
 */
public class Itinerary
{
    private String departureTime;
    private String arrivalTime;
    private List<Leg> legs;

    public String getDepartureTime()
    {
        return departureTime;
    }

    public String getArrivalTime()
    {
        return arrivalTime;
    }

    public List<Leg> getLegs()
    {
        return legs;
    }
}
