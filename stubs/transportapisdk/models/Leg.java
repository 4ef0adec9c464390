// Stand-in for the transportapisdk library, which is not served: a model of the transport API's journey
// answer, read by Gson from the JSON of the stand-in server (standin.JourneyPlanner). Members the app calls only.
package transportapisdk.models;

import java.util.List;

/**
 * type is "Walking" or "Transit". A walking leg has directions and no line or fare; a transit leg
 * has its line and fare. duration is in seconds.
 */
public class Leg
{
    private String type;
    private Distance distance;
    private int duration;
    private Line line;
    private Fare fare;
    private List<Waypoint> waypoints;
    private List<Direction> directions;
    private Geometry geometry;

    public String getType()
    {
        return type;
    }

    public Distance getDistance()
    {
        return distance;
    }

    public int getDuration()
    {
        return duration;
    }

    public Line getLine()
    {
        return line;
    }

    public Fare getFare()
    {
        return fare;
    }

    public List<Waypoint> getWaypoints()
    {
        return waypoints;
    }

    public List<Direction> getDirections()
    {
        return directions;
    }

    public Geometry getGeometry()
    {
        return geometry;
    }
}
