// Stand-in for the transportapisdk library, which is not served: a model of the transport API's journey
// answer, read by Gson from the JSON of the stand-in server (standin.JourneyPlanner). Members the app calls only.
package transportapisdk.models;

import java.util.List;

/**
 * GeoJSON-like: coordinates are [longitude, latitude] pairs, a path ("LineString") or a single
 * point ("MultiPoint" with one pair).
 */
public class Geometry
{
    private List<List<Double>> coordinates;

    public List<List<Double>> getCoordinates()
    {
        return coordinates;
    }
}
