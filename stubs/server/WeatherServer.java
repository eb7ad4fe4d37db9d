/*
 * Stand-in for the public weather API (the /data/2.5/ endpoints) that the app calls: find, group,
 * forecast and forecast/daily. Nothing is canned: every answer is computed from the request, the
 * current time and the small city table in stubs/server/cities.csv (read relative to the working
 * directory). The weather is a few lines of deterministic arithmetic on the city's latitude and
 * longitude, the day of year and the hour, so the same city at the same time always gets the
 * same values. All values are metric. JDK only (com.sun.net.httpserver), no libraries.
 *
 * Run: java stubs/server/WeatherServer.java [port]   (from the project root; default port 8089)
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    static final Path CITIES = Path.of("stubs", "server", "cities.csv");
    static final String BASE = "/data/2.5/";
    static final long HOUR = 3600, DAY = 86400;

    record City(int id, String name, String country, double lat, double lon) {}

    /** The weather of one city at one moment; precip is in mm/h (rain or snow, by code). */
    record Wx(long t, double temp, int humidity, int pressure, double speed, int deg, int clouds,
              int code, boolean day, double wet, double precip) {
        boolean snow() { return code == 600 || code == 601; }
    }

    static final class NotFound extends RuntimeException {
        private static final long serialVersionUID = 1L;
        NotFound(String message) { super(message); }
    }

    static Map<Integer, City> cities = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port);
        System.out.println("Weather stub on http://localhost:" + server.getAddress().getPort() + BASE);
    }

    /** Loads the city table and starts the server on 127.0.0.1 (port 0 = any free port). */
    public static HttpServer start(int port) throws IOException {
        Map<Integer, City> table = new LinkedHashMap<>();
        for (String line : Files.readAllLines(CITIES, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(",");
            if (f.length < 5 || f[0].equals("id")) continue;
            City c = new City(Integer.parseInt(f[0].trim()), f[1].trim(), f[2].trim(),
                    Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()));
            table.put(c.id(), c);
        }
        cities = table;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        return server;
    }

    // ---------------------------------------------------------------- HTTP

    static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"GET".equals(ex.getRequestMethod())) throw new NotFound("only GET is supported");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            long now = Instant.now().getEpochSecond();
            // No API key is checked, and units and lang are never read, so every reply is metric
            // and English. The real API answers 401 without a key and gives Kelvin unless told
            // otherwise.
            body = switch (path.startsWith(BASE) ? path.substring(BASE.length()) : path) {
                case "find" -> find(param(q, "q"));
                case "group" -> group(param(q, "id"), now);
                case "forecast" -> forecast(city(param(q, "id")), now);
                case "forecast/daily" -> daily(city(param(q, "id")), count(param(q, "cnt")), now);
                default -> throw new NotFound("unknown path " + path);
            };
        } catch (NotFound e) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":" + str(e.getMessage()) + "}";
        } catch (RuntimeException e) {
            status = 500;
            body = "{\"cod\":\"500\",\"message\":" + str(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            throw new NotFound("malformed query string");
        }
        return q;
    }

    static String param(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.isBlank()) throw new NotFound("missing parameter " + name);
        return v.trim();
    }

    static int integer(String s, String what) {
        try { return Integer.parseInt(s.trim()); }
        catch (NumberFormatException e) { throw new NotFound("malformed " + what + ": " + s); }
    }

    static City city(String id) {
        City c = cities.get(integer(id, "id"));
        if (c == null) throw new NotFound("city not found: " + id);
        return c;
    }

    static int count(String cnt) {
        int n = integer(cnt, "cnt");
        if (n < 1 || n > 16) throw new NotFound("cnt must be 1..16: " + cnt);
        return n;
    }

    // ---------------------------------------------------------------- endpoints

    static String find(String name) {
        StringBuilder list = new StringBuilder();
        int n = 0;
        for (City c : cities.values()) {
            // The whole q is matched as a case-insensitive substring of the name. A query with a
            // country suffix, such as "London,GB", therefore finds nothing here, though the real
            // search accepts it.
            if (!c.name().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) continue;
            list.append(n++ > 0 ? "," : "").append("{\"id\":").append(c.id())
                .append(",\"name\":").append(str(c.name())).append(",\"coord\":").append(coord(c))
                .append(",\"sys\":{\"country\":").append(str(c.country())).append("}}");
        }
        return "{\"message\":\"like\",\"cod\":\"200\",\"count\":" + n + ",\"list\":[" + list + "]}";
    }

    static String group(String ids, long now) {
        List<City> asked = new ArrayList<>();
        for (String id : ids.split(",", -1)) asked.add(city(id));
        StringBuilder sb = new StringBuilder("{\"cnt\":" + asked.size() + ",\"list\":[");
        for (int i = 0; i < asked.size(); i++) {
            City c = asked.get(i);
            Wx w = weather(c, now);
            long[] sun = sun(c, now);
            // Here temp_min and temp_max span the city's whole local day, and dt is the request
            // time. The real reply gives the current observation's values and its calculation
            // time.
            double[] range = dayRange(c, localMidnight(c, now));
            sb.append(i > 0 ? "," : "").append("{\"coord\":").append(coord(c))
              .append(",\"sys\":{\"country\":").append(str(c.country()))
              .append(",\"sunrise\":").append(sun[0]).append(",\"sunset\":").append(sun[1]).append('}')
              .append(",\"weather\":").append(condition(w.code(), w.day()))
              .append(",\"main\":{\"temp\":").append(num(w.temp())).append(",\"pressure\":").append(w.pressure())
              .append(",\"humidity\":").append(w.humidity()).append(",\"temp_min\":").append(num(range[0]))
              .append(",\"temp_max\":").append(num(range[1])).append('}')
              .append(",\"wind\":{\"speed\":").append(num(w.speed())).append(",\"deg\":").append(w.deg()).append('}')
              .append(",\"clouds\":{\"all\":").append(w.clouds()).append('}')
              .append(precip(w, "1h", 1))
              .append(",\"dt\":").append(now).append(",\"id\":").append(c.id())
              .append(",\"name\":").append(str(c.name())).append('}');
        }
        return sb.append("]}").toString();
    }

    static String forecast(City c, long now) {
        // temp_min and temp_max are copies of temp in every 3-hour entry, so they never differ as
        // the real ones can.
        long start = Math.floorDiv(now, 3 * HOUR) * 3 * HOUR;
        StringBuilder sb = new StringBuilder("{\"cod\":\"200\",\"message\":0,\"cnt\":40,\"city\":")
            .append(cityJson(c)).append(",\"list\":[");
        for (int i = 0; i < 40; i++) {
            Wx w = weather(c, start + i * 3 * HOUR);
            String t = num(w.temp());
            sb.append(i > 0 ? "," : "").append("{\"dt\":").append(w.t())
              .append(",\"main\":{\"temp\":").append(t).append(",\"temp_min\":").append(t)
              .append(",\"temp_max\":").append(t).append(",\"pressure\":").append(w.pressure())
              .append(",\"sea_level\":").append(w.pressure()).append(",\"grnd_level\":").append(w.pressure())
              .append(",\"humidity\":").append(w.humidity()).append(",\"temp_kf\":0}")
              .append(",\"weather\":").append(condition(w.code(), w.day()))
              .append(",\"wind\":{\"speed\":").append(num(w.speed())).append(",\"deg\":").append(w.deg()).append('}')
              .append(precip(w, "3h", 3))
              .append(",\"sys\":{\"pod\":\"").append(w.day() ? 'd' : 'n').append("\"}}");
        }
        return sb.append("]}").toString();
    }

    static String daily(City c, int cnt, long now) {
        StringBuilder sb = new StringBuilder("{\"cod\":\"200\",\"message\":0,\"city\":").append(cityJson(c))
            .append(",\"cnt\":").append(cnt).append(",\"list\":[");
        for (int i = 0; i < cnt; i++) {
            long noon = Math.floorDiv(now, DAY) * DAY + i * DAY + 12 * HOUR;
            long midnight = localMidnight(c, noon);
            double[] range = dayRange(c, midnight);
            // The day's weather is that of its wettest hour; its precipitation is the whole day's.
            Wx w = null;
            double total = 0;
            for (int h = 0; h < 24; h++) {
                Wx x = weather(c, midnight + h * HOUR);
                total += x.precip();
                if (w == null || x.wet() > w.wet()) w = x;
            }
            String amount = w.precip() > 0 ? num(total) : null;
            sb.append(i > 0 ? "," : "").append("{\"dt\":").append(noon)
              .append(",\"temp\":{\"day\":").append(num(temp(c, midnight + 13 * HOUR)))
              .append(",\"min\":").append(num(range[0])).append(",\"max\":").append(num(range[1]))
              .append(",\"night\":").append(num(temp(c, midnight + 23 * HOUR)))
              .append(",\"eve\":").append(num(temp(c, midnight + 18 * HOUR)))
              .append(",\"morn\":").append(num(temp(c, midnight + 7 * HOUR))).append('}')
              .append(",\"pressure\":").append(w.pressure()).append(",\"humidity\":").append(w.humidity())
              .append(",\"weather\":").append(condition(w.code(), true))
              .append(",\"speed\":").append(num(w.speed())).append(",\"deg\":").append(w.deg())
              .append(",\"clouds\":").append(w.clouds())
              .append(amount == null ? "" : (w.snow() ? ",\"snow\":" : ",\"rain\":") + amount).append('}');
        }
        return sb.append("]}").toString();
    }

    // ---------------------------------------------------------------- the weather model

    static double phase(City c) { return (c.id() % 997) / 997.0 * 2 * Math.PI; }

    static int dayOfYear(long t) { return LocalDateTime.ofEpochSecond(t, 0, ZoneOffset.UTC).getDayOfYear(); }

    /** Local solar time offset from UTC in seconds (15 degrees of longitude per hour). */
    static long offset(City c) { return Math.round(c.lon() / 15 * HOUR); }

    static double localHour(City c, long t) { return Math.floorMod(t + offset(c), DAY) / (double) HOUR; }

    static long localMidnight(City c, long t) { return Math.floorDiv(t + offset(c), DAY) * DAY - offset(c); }

    /** Sunrise and sunset (Unix seconds) of the local solar day containing t. */
    static long[] sun(City c, long t) {
        long noon = localMidnight(c, t) + 12 * HOUR;
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (dayOfYear(noon) + 10) / 365.0));
        double x = -Math.tan(Math.toRadians(c.lat())) * Math.tan(decl); // polar night > 1, polar day < -1
        long half = Math.round(Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, x)))) / 15 * HOUR);
        return new long[] {noon - half, noon + half};
    }

    /** Warmer near the equator, seasonal by hemisphere, peaking at 15:00 local, drifting over days. */
    static double temp(City c, long t) {
        double lat = Math.abs(c.lat()), days = t / (double) DAY;
        double season = Math.signum(c.lat()) * Math.cos(2 * Math.PI * (dayOfYear(t) - 200) / 365.0);
        double swing = 4 * Math.cos(2 * Math.PI * (localHour(c, t) - 15) / 24);
        double drift = 3 * Math.sin(2 * Math.PI * days / 5.3 + phase(c));
        return 30 - 0.0072 * lat * lat + 0.18 * lat * season + swing + drift;
    }

    /** Wetness in -1..1: a wet spell every 3.7 days per city, plus shorter showers. */
    static double wet(City c, long t) {
        double days = t / (double) DAY, p = phase(c);
        return 0.75 * Math.sin(2 * Math.PI * days / 3.7 + p) + 0.25 * Math.sin(2 * Math.PI * days / 1.3 + 2 * p);
    }

    static Wx weather(City c, long t) {
        double w = wet(c, t), temp = temp(c, t), hour = localHour(c, t), days = t / (double) DAY, p = phase(c);
        int clouds = (int) Math.max(0, Math.min(100, Math.round(45 + 55 * w + 25 * Math.sin(2 * Math.PI * days / 0.9 + p))));
        int humidity = (int) Math.max(15, Math.min(100, Math.round(62 + 28 * w - 8 * Math.cos(2 * Math.PI * (hour - 15) / 24))));
        int pressure = (int) Math.round(1016 - 11 * w + 3 * Math.sin(2 * Math.PI * days / 7 + p));
        double speed = 1.5 + 3 * Math.abs(w) + 1.5 * (1 + Math.sin(2 * Math.PI * days / 2.9 + 3 * p));
        int deg = (int) Math.floorMod(Math.round(Math.toDegrees(p) + days * 41), 360L);
        long[] sun = sun(c, t);
        boolean day = t >= sun[0] && t < sun[1];
        int code;
        double precip = 0;
        if (w > 0.55) {                                  // precipitation, intensity k in 0..1
            double k = (w - 0.55) / 0.45;
            precip = 0.1 + 9 * k * k;
            if (temp <= 2) code = k < 0.5 ? 600 : 601;
            else if (temp >= 24 && k > 0.5) code = 200;
            else if (k < 0.2) code = 300;
            else code = k < 0.55 ? 500 : k < 0.85 ? 501 : 502;
        } else if (w > 0.35 && humidity >= 80 && hour < 9) {
            code = 701;                                  // mist on damp mornings
        } else {
            code = clouds < 12 ? 800 : clouds < 35 ? 801 : clouds < 60 ? 802 : clouds < 85 ? 803 : 804;
        }
        return new Wx(t, temp, humidity, pressure, speed, deg, clouds, code, day, w, precip);
    }

    /** Min and max temperature over the 24 hours from the given local midnight. */
    static double[] dayRange(City c, long midnight) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int h = 0; h < 24; h++) {
            double v = temp(c, midnight + h * HOUR);
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new double[] {min, max};
    }

    // ---------------------------------------------------------------- JSON pieces

    static String condition(int code, boolean day) {
        // Only these thirteen codes exist here, out of the real API's many. weather never yields
        // another, and any other code would throw and produce a 500 reply.
        String[] m = switch (code) {
            case 800 -> new String[] {"Clear", "clear sky", "01"};
            case 801 -> new String[] {"Clouds", "few clouds", "02"};
            case 802 -> new String[] {"Clouds", "scattered clouds", "03"};
            case 803 -> new String[] {"Clouds", "broken clouds", "04"};
            case 804 -> new String[] {"Clouds", "overcast clouds", "04"};
            case 500 -> new String[] {"Rain", "light rain", "10"};
            case 501 -> new String[] {"Rain", "moderate rain", "10"};
            case 502 -> new String[] {"Rain", "heavy intensity rain", "10"};
            case 300 -> new String[] {"Drizzle", "light intensity drizzle", "09"};
            case 200 -> new String[] {"Thunderstorm", "thunderstorm with light rain", "11"};
            case 600 -> new String[] {"Snow", "light snow", "13"};
            case 601 -> new String[] {"Snow", "snow", "13"};
            case 701 -> new String[] {"Mist", "mist", "50"};
            default -> throw new IllegalArgumentException("condition " + code);
        };
        return "[{\"id\":" + code + ",\"main\":" + str(m[0]) + ",\"description\":" + str(m[1])
            + ",\"icon\":\"" + m[2] + (day ? "d" : "n") + "\"}]";
    }

    /** ,"rain":{"1h":x} or ,"snow":{"3h":x} (amount over the given hours), or nothing when dry. */
    static String precip(Wx w, String key, int hours) {
        if (w.precip() <= 0) return "";
        return ",\"" + (w.snow() ? "snow" : "rain") + "\":{\"" + key + "\":" + num(w.precip() * hours) + "}";
    }

    static String cityJson(City c) {
        // population is always 0 here.
        return "{\"id\":" + c.id() + ",\"name\":" + str(c.name()) + ",\"country\":" + str(c.country())
            + ",\"population\":0,\"coord\":" + coord(c) + "}";
    }

    static String coord(City c) { return "{\"lon\":" + deg4(c.lon()) + ",\"lat\":" + deg4(c.lat()) + "}"; }

    static String num(double v) { return String.format(Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0 + 0.0); }

    static String deg4(double v) { return String.format(Locale.ROOT, "%.4f", v); }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
