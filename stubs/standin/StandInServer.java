// Stand-in for the app's three servers, which can't be reached here (see the class comment below).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's three servers (its own API under /tct, the journey API under /wimt and the transport
 * API under /transport), which can't be reached here. It runs in the same JVM on a free loopback port and computes
 * every answer from the request and from the small Cape Town data set beside it (data.json). Users, PINs, tokens,
 * favourites, issues and messages are kept in memory. There is no SMS or e-mail: each PIN issued is written to
 * System.out and can be read with lastPin.
 */
public class StandInServer
{
    private static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> pins = new ConcurrentHashMap<>();
    private static final List<String> issues = new CopyOnWriteArrayList<>();
    private static final List<String> messages = new CopyOnWriteArrayList<>();
    private static final List<JsonObject> users = new ArrayList<>();
    private static final Map<JsonObject, List<JsonObject>> favourites = new IdentityHashMap<>();
    private static JsonObject data;
    private static JourneyPlanner planner;
    private static String baseUrl;
    private static int favouriteCount;

    /**
     * Starts the server once per class loader (Robolectric loads this class again for each graphics mode) and,
     * at each call, points the app's clients at it through the system properties tct.api.url, wimt.api.url and
     * transport.api.url. Returns the base URL.
     */
    public static synchronized String start()
    {
        if (baseUrl == null)
        {
            try
            {
                data = JsonParser.parseReader(new InputStreamReader(StandInServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
                planner = new JourneyPlanner(Arrays.asList(gson.fromJson(data.get("lines"), JourneyPlanner.Line[].class)));
                for (JsonElement user : data.getAsJsonArray("users"))
                    users.add(user.getAsJsonObject());
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", StandInServer::handle);
                // Started from a daemon thread, so that its dispatcher thread is a daemon too and the JVM can end.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("tct.api.url", baseUrl + "/tct");
        System.setProperty("wimt.api.url", baseUrl + "/wimt");
        System.setProperty("transport.api.url", baseUrl + "/transport");
        return baseUrl;
    }

    public static void main(String[] args) throws InterruptedException
    {
        start();
        System.out.println("stand-in: " + System.getProperty("tct.api.url"));
        System.out.println("stand-in: " + System.getProperty("wimt.api.url"));
        System.out.println("stand-in: " + System.getProperty("transport.api.url"));
        Thread.currentThread().join();
    }

    /** The last PIN issued for an e-mail address or a mobile number ("27" and 9 digits), or null. */
    public static String lastPin(String id)
    {
        return pins.get(id.toLowerCase());
    }

    /** The bodies of the issues posted so far. */
    public static List<String> issues()
    {
        return issues;
    }

    /** The bodies of the messages posted so far. */
    public static List<String> messages()
    {
        return messages;
    }

    /** Thrown to answer with an error status. */
    private static class Status extends RuntimeException
    {
        final int code;

        Status(int code)
        {
            this.code = code;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        if (exchange.getRequestURI().getRawQuery() != null)
            for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
            {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        int status = 200;
        byte[] answer;
        try
        {
            if (path.startsWith("/maps/"))
            {
                answer = map(path);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            else
            {
                answer = answer(exchange.getRequestMethod(), path, query, body, exchange.getRequestHeaders().getFirst("Token")).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        }
        catch (Status e)
        {
            status = e.code;
            answer = new byte[0];
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            status = 500;
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** Path segments after the first two become "{}", e.g. "GET /tct/Users/{}/Authorise/{}". */
    private static synchronized String answer(String method, String path, Map<String, String> query, String body, String token)
    {
        String[] segment = path.split("/");
        String key = method + " /" + (segment.length > 1 ? segment[1] : "") + "/" + (segment.length > 2 ? segment[2] : "")
                + (segment.length > 3 ? "/{}" : "") + (segment.length > 4 ? "/" + segment[4] + "/{}" : "");
        String id = segment.length > 3 ? segment[3] : null;
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject user;
        switch (key)
        {
            case "GET /tct/About":
                return gson.toJson(data.get("about"));
            case "GET /tct/Resources":
                return gson.toJson(wrap("resources", data.get("resources")));
            case "GET /tct/Ways":
                List<JsonObject> ways = list(data.getAsJsonArray("wayFinders"));
                ways.sort(Comparator.comparingInt(w -> w.get("sequencePosition").getAsInt()));
                return gson.toJson(wrap("wayFinders", gson.toJsonTree(ways)));
            case "GET /tct/Users/{}":
                found(id);
                issuePin(id);
                return gson.toJson("PIN sent to " + id);
            case "GET /tct/Users/{}/Authorise/{}":
                checkPin(id, segment[5]);
                user = found(id);
                user.addProperty("token", UUID.randomUUID().toString());
                user.addProperty("authenticated", true);
                return gson.toJson(user);
            case "POST /tct/Users":
                if (find(string(request, "emailAddress")) != null || find(mobile(request)) != null)
                    throw new Status(409);
                request.addProperty("token", UUID.randomUUID().toString());
                request.addProperty("authenticated", false);
                request.addProperty("emailAuthRequired", request.has("emailAddress"));
                users.add(request);
                issuePin(mobile(request));
                JsonObject newToken = new JsonObject();
                newToken.add("token", request.get("token"));
                newToken.add("emailAuthRequired", request.get("emailAuthRequired"));
                return gson.toJson(newToken);
            case "PUT /tct/Users/{}":
                user = find(string(request, "emailAddress"));
                if (user == null)
                    user = found(mobile(request));
                update(user, request);
                issuePin(id);
                return gson.toJson(emailAuthRequired(user));
            case "PATCH /tct/Users/{}":
                user = byToken(token);
                if (user == null)
                    throw new Status(404);
                if (!mobile(request).equals(mobile(user)))
                    issuePin(mobile(request));
                update(user, request);
                return gson.toJson(user);
            case "PATCH /tct/Users/{}/Authorise/{}":
                checkPin(id, segment[5]);
                user = found(id);
                user.addProperty(id.contains("@") ? "emailAuthRequired" : "authenticated", !id.contains("@"));
                return gson.toJson(emailAuthRequired(user));
            case "POST /tct/Pins":
            case "PATCH /tct/Pins":
                String pinFor = request.has("emailAddress") ? string(request, "emailAddress") : mobile(request);
                found(pinFor);
                issuePin(pinFor);
                return gson.toJson("PIN sent to " + pinFor);
            case "POST /tct/Issues":
                issues.add(body);
                return gson.toJson("issue-" + issues.size());
            case "POST /tct/Messages":
                messages.add(body);
                return gson.toJson("message-" + messages.size());
            case "GET /wimt/Operators":
                List<JsonObject> operators = list(data.getAsJsonArray("operators"));
                for (JsonObject operator : operators)
                    operator.addProperty("routeMapUrl", baseUrl + string(operator, "routeMapUrl"));
                return gson.toJson(wrap("operators", gson.toJsonTree(sorted(operators, query))));
            case "GET /wimt/Stops":
                return gson.toJson(wrap("stops", gson.toJsonTree(sorted(list(data.getAsJsonArray("stops")), query))));
            case "GET /wimt/PaymentStations":
                return gson.toJson(wrap("paymentStations", gson.toJsonTree(sorted(list(data.getAsJsonArray("paymentStations")), query))));
            case "GET /wimt/Favourites":
                return gson.toJson(wrap("favourites", gson.toJsonTree(favourites.getOrDefault(byToken(token), new ArrayList<>()))));
            case "POST /wimt/Favourites":
                user = byToken(token);
                if (user == null)
                    throw new Status(404);
                request.addProperty("favouriteId", "favourite-" + ++favouriteCount);
                favourites.computeIfAbsent(user, u -> new ArrayList<>()).add(request);
                return gson.toJson(request);
            case "DELETE /wimt/Favourites":
                if (!favourites.getOrDefault(byToken(token), new ArrayList<>()).removeIf(f -> string(f, "favouriteId").equals(query.get("FavouriteId"))))
                    throw new Status(404);
                return gson.toJson("deleted " + query.get("FavouriteId"));
            case "GET /wimt/Locations":
                return gson.toJson(wrap("locations", gson.toJsonTree(locations(query))));
            case "GET /wimt/Incidents":
                List<JsonObject> incidents = list(data.getAsJsonArray("incidents"));
                incidents.sort(Comparator.comparing((JsonObject i) -> string(i, "startDate")).reversed());
                return gson.toJson(wrap("incidents", gson.toJsonTree(incidents)));
            case "GET /wimt/Announcements":
                return gson.toJson(wrap("announcements", data.get("announcements")));
            case "GET /wimt/Routes":
                return gson.toJson(wrap("routes", routes(query)));
            case "POST /transport/journeys":
                return planner.journey(body);
            default:
                throw new Status(404);
        }
    }

    private static void issuePin(String id)
    {
        String pin = String.format("%05d", random.nextInt(100000));
        pins.put(id.toLowerCase(), pin);
        System.out.println("stand-in: PIN for " + id + ": " + pin);
    }

    /** The latest PIN for the e-mail or number is accepted, whatever the AuthorisationType. */
    private static void checkPin(String id, String pin)
    {
        if (!pin.equals(lastPin(id)))
            throw new Status(403);
    }

    /** The user with this e-mail address (any case) or mobile number, or null. */
    private static JsonObject find(String id)
    {
        for (JsonObject user : users)
            if (id != null && (id.equalsIgnoreCase(string(user, "emailAddress")) || id.equals(mobile(user))))
                return user;
        return null;
    }

    private static JsonObject found(String id)
    {
        JsonObject user = find(id);
        if (user == null)
            throw new Status(404);
        return user;
    }

    private static JsonObject byToken(String token)
    {
        for (JsonObject user : users)
            if (token != null && token.equals(string(user, "token")))
                return user;
        return null;
    }

    /**
     * Replaces the user's details with the posted ones. The token and the authenticated flag stay; a new e-mail
     * address needs to be authorised.
     */
    private static void update(JsonObject user, JsonObject details)
    {
        JsonObject kept = user.deepCopy();
        user.keySet().clear();
        for (Map.Entry<String, JsonElement> entry : details.entrySet())
            user.add(entry.getKey(), entry.getValue());
        for (String name : Arrays.asList("token", "authenticated"))
            if (kept.has(name))
                user.add(name, kept.get(name));
        boolean newEmail = user.has("emailAddress") && !string(user, "emailAddress").equalsIgnoreCase(string(kept, "emailAddress"));
        user.addProperty("emailAuthRequired", newEmail || kept.get("emailAuthRequired").getAsBoolean());
    }

    private static JsonObject emailAuthRequired(JsonObject user)
    {
        JsonObject response = new JsonObject();
        response.add("emailAuthRequired", user.get("emailAuthRequired"));
        return response;
    }

    private static String string(JsonObject object, String name)
    {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static String mobile(JsonObject user)
    {
        return user.has("phoneNumberDetails") ? string(user.getAsJsonObject("phoneNumberDetails"), "mobileNumber") : null;
    }

    private static JsonObject wrap(String name, JsonElement list)
    {
        JsonObject wrapper = new JsonObject();
        wrapper.add(name, list);
        return wrapper;
    }

    /** Copies, so that an answer never changes the data set. */
    private static List<JsonObject> list(JsonArray array)
    {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonElement element : array)
            copies.add(element.getAsJsonObject().deepCopy());
        return copies;
    }

    /** Nearest first when the request gives Latitude and Longitude, else by name. */
    private static List<JsonObject> sorted(List<JsonObject> items, Map<String, String> query)
    {
        double[] from = point(query, "");
        items.sort(from != null ? Comparator.comparingDouble(item -> metres(from, point(item))) : Comparator.comparing(item -> string(item, "name")));
        return items;
    }

    /**
     * By search text and/or place categories (the PlaceOfInterestCategory texts), with each place's distance from
     * the point given; for a point alone, the nearest place.
     */
    private static List<JsonObject> locations(Map<String, String> query)
    {
        String text = query.get("SearchText");
        List<String> categories = query.containsKey("Categories") ? Arrays.asList(query.get("Categories").split(",")) : null;
        List<String> categoryIds = new ArrayList<>();
        for (JsonObject resource : list(data.getAsJsonArray("resources")))
            if ("PlaceOfInterestCategory".equals(string(resource, "groupCategory")) && categories != null && categories.contains(string(resource, "text")))
                categoryIds.add(string(resource, "resourceId"));
        double[] from = point(query, "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject location : list(data.getAsJsonArray("locations")))
            if ((text == null || (string(location, "name") + " " + string(location, "description")).toLowerCase().contains(text.toLowerCase()))
                    && (categories == null || categoryIds.contains(string(location, "resourceId"))))
            {
                location.addProperty("distance", from == null ? 0 : Math.round(metres(from, point(location))));
                found.add(location);
            }
        sorted(found, query);
        return text == null && categories == null && from != null ? found.subList(0, 1) : found;
    }

    /**
     * Driving routes along two legs at right angles (north-south first, then east-west first) and one through the
     * place nearest the middle: as many as 1 + AlternateRoutes. Not found (404) when an end is more than 10 km from
     * every place of the data set.
     */
    private static JsonArray routes(Map<String, String> query)
    {
        double[] start = point(query, "Start");
        double[] end = point(query, "End");
        if (metres(start, point(nearest(start))) > 10000 || metres(end, point(nearest(end))) > 10000)
            throw new Status(404);
        double metresPerMinute = (Boolean.parseBoolean(query.get("WithTraffic")) ? 20000 : 30000) / 60.0;
        double[][][] paths = {
                {start, {end[0], start[1]}, end},
                {start, {start[0], end[1]}, end},
                {start, point(nearest(new double[] {(start[0] + end[0]) / 2, (start[1] + end[1]) / 2})), end}};
        JsonArray routes = new JsonArray();
        int count = 1 + (query.containsKey("AlternateRoutes") ? Integer.parseInt(query.get("AlternateRoutes")) : 0);
        for (int r = 0; r < Math.min(count, paths.length); r++)
        {
            List<double[]> path = new ArrayList<>();
            for (double[] point : paths[r])
                if (path.isEmpty() || metres(path.get(path.size() - 1), point) >= 1)
                    path.add(point);
            JsonArray steps = new JsonArray();
            JsonArray points = new JsonArray();
            double total = 0;
            double bearing = 0;
            for (int i = 0; i < path.size(); i++)
            {
                double[] here = path.get(i);
                JsonObject step = new JsonObject();
                step.addProperty("order", i + 1);
                double metres = 0;
                if (i == path.size() - 1)
                    step.addProperty("instructions", "Arrive at " + string(nearest(here), "name"));
                else
                {
                    double[] next = path.get(i + 1);
                    metres = metres(here, next);
                    double newBearing = Math.toDegrees(Math.atan2(next[1] - here[1], next[0] - here[0]) + 2 * Math.PI) % 360;
                    String turn = i == 0 ? "Head " + new String[] {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"}[(int) Math.round(newBearing / 45) % 8]
                            : "Turn " + ((newBearing - bearing + 360) % 360 < 180 ? "right" : "left");
                    step.addProperty("instructions", turn + " towards " + string(nearest(next), "name"));
                    bearing = newBearing;
                }
                step.addProperty("distance", Math.round(metres));
                step.addProperty("duration", Math.round(metres / metresPerMinute));
                step.add("point", point(here));
                steps.add(step);
                points.add(point(here));
                total += metres;
            }
            JsonObject route = new JsonObject();
            route.addProperty("totalDistance", Math.round(total));
            route.addProperty("estimatedTotalTime", Math.max(1, Math.round(total / metresPerMinute)));
            route.add("steps", steps);
            route.add("points", points);
            routes.add(route);
        }
        return routes;
    }

    /** The place of the data set nearest the point. */
    private static JsonObject nearest(double[] point)
    {
        List<JsonObject> places = list(data.getAsJsonArray("locations"));
        places.sort(Comparator.comparingDouble(place -> metres(point, point(place))));
        return places.get(0);
    }

    /** The point of an item, or of a stop's first stop point. */
    private static double[] point(JsonObject item)
    {
        JsonObject point = item.has("point") ? item.getAsJsonObject("point") : item.getAsJsonArray("stopPoints").get(0).getAsJsonObject().getAsJsonObject("point");
        return new double[] {point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble()};
    }

    /** The query's <prefix>Latitude and <prefix>Longitude, or null. */
    private static double[] point(Map<String, String> query, String prefix)
    {
        if (!query.containsKey(prefix + "Latitude") || !query.containsKey(prefix + "Longitude"))
            return null;
        return new double[] {Double.parseDouble(query.get(prefix + "Latitude")), Double.parseDouble(query.get(prefix + "Longitude"))};
    }

    private static JsonObject point(double[] point)
    {
        JsonObject json = new JsonObject();
        json.addProperty("latitude", (float) point[0]);
        json.addProperty("longitude", (float) point[1]);
        return json;
    }

    /** Great-circle distance in metres. */
    private static double metres(double[] from, double[] to)
    {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLon = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The operator's route map (/maps/<name>.png of its routeMapUrl): its lines drawn over a plain background. */
    private static byte[] map(String path)
    {
        String operator = null;
        for (JsonObject candidate : list(data.getAsJsonArray("operators")))
            if (path.equals(string(candidate, "routeMapUrl")))
                operator = string(candidate, "name");
        List<JourneyPlanner.Line> lines = new ArrayList<>();
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (JourneyPlanner.Line line : gson.fromJson(data.get("lines"), JourneyPlanner.Line[].class))
            if (line.agency.name.equals(operator))
            {
                lines.add(line);
                for (JourneyPlanner.StopAt stop : line.stops)
                {
                    minLat = Math.min(minLat, stop.latitude);
                    maxLat = Math.max(maxLat, stop.latitude);
                    minLon = Math.min(minLon, stop.longitude);
                    maxLon = Math.max(maxLon, stop.longitude);
                }
            }
        if (lines.isEmpty())
            throw new Status(404);
        int width = 800, height = 600, margin = 60;
        double xScale = Math.cos(Math.toRadians(minLat));
        double scale = Math.min((width - 2 * margin) / Math.max((maxLon - minLon) * xScale, 1e-6), (height - 2 * margin) / Math.max(maxLat - minLat, 1e-6));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(new Color(0xF4F1EA));
        graphics.fillRect(0, 0, width, height);
        // Lines first, then their stops on top.
        for (int pass = 0; pass < 2; pass++)
            for (JourneyPlanner.Line line : lines)
            {
                int[] x = new int[line.stops.size()];
                int[] y = new int[line.stops.size()];
                for (int i = 0; i < x.length; i++)
                {
                    x[i] = margin + (int) ((line.stops.get(i).longitude - minLon) * xScale * scale);
                    y[i] = height - margin - (int) ((line.stops.get(i).latitude - minLat) * scale);
                }
                graphics.setColor(Color.decode(line.colour));
                graphics.setStroke(new BasicStroke(8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                if (pass == 0)
                    graphics.drawPolyline(x, y, x.length);
                else
                    for (int i = 0; i < x.length; i++)
                    {
                        graphics.setColor(Color.WHITE);
                        graphics.fillOval(x[i] - 7, y[i] - 7, 14, 14);
                        graphics.setColor(Color.DARK_GRAY);
                        graphics.setStroke(new BasicStroke(2));
                        graphics.drawOval(x[i] - 7, y[i] - 7, 14, 14);
                        graphics.drawString(line.stops.get(i).name, x[i] + 12, y[i] + 5);
                    }
            }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try
        {
            ImageIO.write(image, "png", png);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }
}
