// Part of the stand-in server (the transport API cannot be reached here): plans the journeys that the
// transportapisdk replacement asks for, from the data set's lines, and answers in the JSON that its models read.
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Request (POST /journeys):
 * {"geometry":{"type":"MultiPoint","coordinates":[[startLon,startLat],[endLon,endLat]]},
 * "time":"yyyy-MM-dd'T'HH:mm:ss'Z'", "timeType":"DepartAfter"|"ArriveBefore", "omitModes":["Bus"],
 * "omitAgencies":[agency id], "maxItineraries":5}; all but geometry optional (now, DepartAfter, none, none, 5).
 * Answer: {"itineraries":[{"departureTime","arrivalTime","legs":[leg...]}]}, sorted by arrival, where a leg is
 * {"type":"Walking"|"Transit", "distance":{"value":metres}, "duration":seconds,
 * "line":{"mode","name","colour","agency":{"id","name"}}, "fare":{"cost":{"amount"}} (transit only),
 * "waypoints":[{"stop":{"name","geometry"} or "location":{"address","geometry"}, "arrivalTime","departureTime"}],
 * "directions":[{"instruction","distance":{"value"}}] (walking only, the last one the arrival),
 * "geometry":{"type":"LineString","coordinates":[[lon,lat]...]}}; a point's geometry is a one-pair MultiPoint.
 * A trip walks to the nearest stop of a line within WALK_RADIUS of the start, rides towards the end, at most
 * once changes to another line at a stop within TRANSFER_RADIUS, and walks from the line's nearest stop to
 * the end. Lines run in both directions along their stops, leaving their first stop at firstDeparture and
 * every headwayMinutes after until 23:00, city time.
 */
public class JourneyPlanner
{
    public static class Line
    {
        public Agency agency;
        public String mode, name, colour;
        public double fare;
        public String firstDeparture;
        public int headwayMinutes, minutesBetweenStops;
        public List<StopAt> stops;
    }

    public static class Agency
    {
        public String id, name;
    }

    public static class StopAt
    {
        public String name;
        public double latitude, longitude;
    }

    static final ZoneId CITY_ZONE = ZoneId.of("Africa/Johannesburg");
    static final double WALK_RADIUS = 2000;
    static final double TRANSFER_RADIUS = 300;
    static final double WALK_SPEED = 1.3;
    static final int LAST_DEPARTURE = 23 * 60;
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    private final List<Line> lines;
    private final Gson gson = new Gson();

    public JourneyPlanner(List<Line> lines)
    {
        this.lines = lines;
    }

    /** One ride on a line, from stop index from to stop index to; board and alight are epoch seconds. */
    private static class Ride
    {
        Line line;
        int from, to;
        long board, alight;

        Ride(Line line, int from, int to)
        {
            this.line = line;
            this.from = from;
            this.to = to;
        }
    }

    public String journey(String requestJson)
    {
        JsonObject request = JsonParser.parseString(requestJson).getAsJsonObject();
        JsonArray points = request.getAsJsonObject("geometry").getAsJsonArray("coordinates");
        double[] start = { points.get(0).getAsJsonArray().get(1).getAsDouble(), points.get(0).getAsJsonArray().get(0).getAsDouble() };
        double[] end = { points.get(1).getAsJsonArray().get(1).getAsDouble(), points.get(1).getAsJsonArray().get(0).getAsDouble() };
        long time = request.has("time") ? Instant.parse(request.get("time").getAsString()).getEpochSecond() : Instant.now().getEpochSecond();
        boolean departAfter = !request.has("timeType") || !request.get("timeType").getAsString().equals("ArriveBefore");
        List<String> omitModes = strings(request.get("omitModes"));
        List<String> omitAgencies = strings(request.get("omitAgencies"));
        int max = request.has("maxItineraries") && request.get("maxItineraries").getAsInt() > 0 ? request.get("maxItineraries").getAsInt() : 5;

        List<Line> usable = new ArrayList<>();
        for (Line line : lines)
        {
            if (!omitModes.contains(line.mode) && !omitAgencies.contains(line.agency.id))
                usable.add(line);
        }

        // Each option is a list of rides; a line that serves the trip alone is not used for a change.
        List<List<Ride>> options = new ArrayList<>();
        List<Line> direct = new ArrayList<>();
        for (Line line : usable)
        {
            int from = nearest(line, start, WALK_RADIUS);
            int to = nearest(line, end, WALK_RADIUS);
            if (from >= 0 && to >= 0 && from != to)
            {
                options.add(Arrays.asList(new Ride(line, from, to)));
                direct.add(line);
            }
        }
        for (Line first : usable)
        {
            for (Line second : usable)
            {
                if (first == second || direct.contains(first) || direct.contains(second))
                    continue;
                int from = nearest(first, start, WALK_RADIUS);
                int to = nearest(second, end, WALK_RADIUS);
                if (from < 0 || to < 0)
                    continue;
                double best = Double.MAX_VALUE;
                List<Ride> option = null;
                for (int i = 0; i < first.stops.size(); i++)
                {
                    for (int j = 0; j < second.stops.size(); j++)
                    {
                        double walk = distance(point(first.stops.get(i)), point(second.stops.get(j)));
                        if (i == from || j == to || walk > TRANSFER_RADIUS)
                            continue;
                        double minutes = Math.abs(i - from) * first.minutesBetweenStops + Math.abs(to - j) * second.minutesBetweenStops + walk / WALK_SPEED / 60;
                        if (minutes < best)
                        {
                            best = minutes;
                            option = Arrays.asList(new Ride(first, from, i), new Ride(second, j, to));
                        }
                    }
                }
                if (option != null)
                    options.add(option);
            }
        }

        // Up to max trips per option: each next one leaves later (or, arriving before, arrives earlier).
        // A change can make the next trip reach the same connection; then only the shorter one is kept.
        List<Map<String, Object>> itineraries = new ArrayList<>();
        for (List<Ride> option : options)
        {
            long at = time;
            Map<String, Object> previous = null;
            for (int n = 0; n < max; n++)
            {
                Map<String, Object> itinerary = schedule(option, start, end, at, departAfter);
                String same = departAfter ? "arrives" : "departs";
                if (previous != null && previous.get(same).equals(itinerary.get(same)))
                    itineraries.remove(previous);
                itineraries.add(itinerary);
                previous = itinerary;
                at = departAfter ? (long) itinerary.get("departs") + 1 : (long) itinerary.get("arrives") - 1;
            }
        }
        if (departAfter)
            itineraries.sort(Comparator.comparingLong(i -> (long) i.get("arrives")));
        else
            itineraries.sort(Comparator.comparingLong(i -> -(long) i.get("departs")));
        if (itineraries.size() > max)
            itineraries = new ArrayList<>(itineraries.subList(0, max));
        itineraries.sort(Comparator.comparingLong(i -> (long) i.get("arrives")));
        for (Map<String, Object> itinerary : itineraries)
        {
            itinerary.remove("departs");
            itinerary.remove("arrives");
        }
        return gson.toJson(map("itineraries", itineraries));
    }

    /** Times the rides for the first trip leaving after time, or the last arriving before it, and builds the legs. */
    private Map<String, Object> schedule(List<Ride> rides, double[] start, double[] end, long time, boolean departAfter)
    {
        int count = rides.size();
        if (departAfter)
        {
            long ready = time + walkSeconds(start, point(rides.get(0).line.stops.get(rides.get(0).from)));
            for (int r = 0; r < count; r++)
            {
                Ride ride = rides.get(r);
                ride.board = trip(ride, ready, true);
                ride.alight = ride.board + (long) Math.abs(ride.to - ride.from) * ride.line.minutesBetweenStops * 60;
                ready = ride.alight + (r + 1 < count ? walkSeconds(point(ride.line.stops.get(ride.to)), point(rides.get(r + 1).line.stops.get(rides.get(r + 1).from))) : 0);
            }
        }
        else
        {
            long latest = time - walkSeconds(point(rides.get(count - 1).line.stops.get(rides.get(count - 1).to)), end);
            for (int r = count - 1; r >= 0; r--)
            {
                Ride ride = rides.get(r);
                ride.alight = trip(ride, latest, false);
                ride.board = ride.alight - (long) Math.abs(ride.to - ride.from) * ride.line.minutesBetweenStops * 60;
                latest = ride.board - (r > 0 ? walkSeconds(point(rides.get(r - 1).line.stops.get(rides.get(r - 1).to)), point(ride.line.stops.get(ride.from))) : 0);
            }
        }

        List<Object> legs = new ArrayList<>();
        Ride first = rides.get(0);
        long departs = first.board - walkSeconds(start, point(first.line.stops.get(first.from)));
        legs.add(walk(location("Start", start), departs, first.line.stops.get(first.from), first.board, false));
        for (int r = 0; r < count; r++)
        {
            Ride ride = rides.get(r);
            legs.add(ride(ride));
            if (r + 1 < count)
            {
                StopAt from = ride.line.stops.get(ride.to);
                StopAt to = rides.get(r + 1).line.stops.get(rides.get(r + 1).from);
                if (distance(point(from), point(to)) >= 1)
                    legs.add(walk(stop(from, ride.alight, ride.alight), ride.alight, to, ride.alight + walkSeconds(point(from), point(to)), false));
            }
        }
        Ride last = rides.get(count - 1);
        long arrives = last.alight + walkSeconds(point(last.line.stops.get(last.to)), end);
        legs.add(walk(location("Destination", end), arrives, last.line.stops.get(last.to), last.alight, true));

        Map<String, Object> itinerary = map("departureTime", iso(departs), "arrivalTime", iso(arrives), "legs", legs);
        itinerary.put("departs", departs);
        itinerary.put("arrives", arrives);
        return itinerary;
    }

    /**
     * The time at the boarding stop of the first trip at or after time (departAfter), or at the
     * alighting stop of the last trip at or before it, over the day before, the day and the day after.
     */
    private long trip(Ride ride, long time, boolean departAfter)
    {
        Line line = ride.line;
        int size = line.stops.size();
        boolean forward = ride.to > ride.from;
        int index = departAfter ? ride.from : ride.to;
        int position = forward ? index : size - 1 - index;
        String[] hm = line.firstDeparture.split(":");
        int firstMinute = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
        LocalDate day = Instant.ofEpochSecond(time).atZone(CITY_ZONE).toLocalDate();
        long found = departAfter ? Long.MAX_VALUE : Long.MIN_VALUE;
        for (int d = -1; d <= 1; d++)
        {
            long midnight = day.plusDays(d).atStartOfDay(CITY_ZONE).toEpochSecond();
            for (int minute = firstMinute; minute <= LAST_DEPARTURE; minute += line.headwayMinutes)
            {
                long at = midnight + (minute + (long) position * line.minutesBetweenStops) * 60;
                if (departAfter && at >= time && at < found)
                    found = at;
                if (!departAfter && at <= time && at > found)
                    found = at;
            }
        }
        return found;
    }

    private Map<String, Object> ride(Ride ride)
    {
        Line line = ride.line;
        int step = ride.to > ride.from ? 1 : -1;
        List<Object> waypoints = new ArrayList<>();
        List<Object> path = new ArrayList<>();
        double metres = 0;
        for (int i = ride.from; ; i += step)
        {
            StopAt stop = line.stops.get(i);
            long at = ride.board + (long) Math.abs(i - ride.from) * line.minutesBetweenStops * 60;
            waypoints.add(stop(stop, at, at));
            path.add(pair(point(stop)));
            if (i != ride.from)
                metres += distance(point(line.stops.get(i - step)), point(stop));
            if (i == ride.to)
                break;
        }
        return map("type", "Transit",
                "distance", map("value", (int) Math.round(metres)),
                "duration", (int) (ride.alight - ride.board),
                "line", map("mode", line.mode, "name", line.name, "colour", line.colour, "agency", line.agency),
                "fare", map("cost", map("amount", line.fare)),
                "waypoints", waypoints,
                "geometry", map("type", "LineString", "coordinates", path));
    }

    /**
     * A walking leg between an outer waypoint (the trip's start or end, or the stop of a change) and a
     * stop; toOuter walks from the stop to the outer waypoint.
     */
    private Map<String, Object> walk(Map<String, Object> outer, long outerTime, StopAt stop, long stopTime, boolean toOuter)
    {
        double[] outerPoint = outer.containsKey("location") ? point(outer.get("location")) : point(outer.get("stop"));
        int metres = (int) Math.round(distance(outerPoint, point(stop)));
        Map<String, Object> stopWaypoint = stop(stop, stopTime, stopTime);
        outer.put(toOuter ? "arrivalTime" : "departureTime", iso(outerTime));
        List<Object> waypoints = toOuter ? Arrays.asList(stopWaypoint, outer) : Arrays.asList(outer, stopWaypoint);
        String towards = toOuter ? "Destination" : stop.name;
        List<Object> path = toOuter ? Arrays.asList(pair(point(stop)), pair(outerPoint)) : Arrays.asList(pair(outerPoint), pair(point(stop)));
        return map("type", "Walking",
                "distance", map("value", metres),
                "duration", (int) Math.abs(stopTime - outerTime),
                "waypoints", waypoints,
                "directions", Arrays.asList(map("instruction", "Walk to " + towards, "distance", map("value", metres)),
                        map("instruction", "Arrive at " + towards, "distance", map("value", 0))),
                "geometry", map("type", "LineString", "coordinates", path));
    }

    private static Map<String, Object> stop(StopAt stop, long arrival, long departure)
    {
        return map("stop", map("name", stop.name, "geometry", map("type", "MultiPoint", "coordinates", Arrays.asList(pair(point(stop))))),
                "arrivalTime", iso(arrival), "departureTime", iso(departure));
    }

    private static Map<String, Object> location(String address, double[] point)
    {
        return map("location", map("address", address, "geometry", map("type", "MultiPoint", "coordinates", Arrays.asList(pair(point)))));
    }

    /** The stop of line nearest to point within radius, or -1. */
    private static int nearest(Line line, double[] point, double radius)
    {
        int found = -1;
        double best = radius;
        for (int i = 0; i < line.stops.size(); i++)
        {
            double d = distance(point, point(line.stops.get(i)));
            if (d <= best)
            {
                best = d;
                found = i;
            }
        }
        return found;
    }

    private static long walkSeconds(double[] from, double[] to)
    {
        return Math.round(distance(from, to) / WALK_SPEED);
    }

    /** Haversine distance in metres between {latitude, longitude} points. */
    static double distance(double[] a, double[] b)
    {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double[] point(StopAt stop)
    {
        return new double[] { stop.latitude, stop.longitude };
    }

    /** The point of a built stop or location, from its geometry. */
    @SuppressWarnings("unchecked")
    private static double[] point(Object stopOrLocation)
    {
        Map<String, Object> geometry = (Map<String, Object>) ((Map<String, Object>) stopOrLocation).get("geometry");
        List<Double> pair = ((List<List<Double>>) geometry.get("coordinates")).get(0);
        return new double[] { pair.get(1), pair.get(0) };
    }

    /** [longitude, latitude], the order the app reads. */
    private static List<Double> pair(double[] point)
    {
        return Arrays.asList(point[1], point[0]);
    }

    private static String iso(long epochSecond)
    {
        return ISO.format(Instant.ofEpochSecond(epochSecond));
    }

    private static List<String> strings(JsonElement array)
    {
        List<String> strings = new ArrayList<>();
        if (array != null && array.isJsonArray())
        {
            for (JsonElement element : array.getAsJsonArray())
                strings.add(element.getAsString());
        }
        return strings;
    }

    private static Map<String, Object> map(Object... keysAndValues)
    {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
