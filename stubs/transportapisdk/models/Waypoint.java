// Stand-in for the transportapisdk library, which is not served: a model of the transport API's journey
// answer, read by Gson from the JSON of the stand-in server (standin.JourneyPlanner). Members the app calls only.
package transportapisdk.models;

/**
 * A waypoint is either a stop or a location (the trip's start or end).
 */
public class Waypoint
{
    private Stop stop;
    private Location location;
    private String departureTime;
    private String arrivalTime;

    public Stop getStop()
    {
        return stop;
    }

    public Location getLocation()
    {
        return location;
    }

    public String getDepartureTime()
    {
        return departureTime;
    }

    public String getArrivalTime()
    {
        return arrivalTime;
    }
}
