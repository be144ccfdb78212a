/*
 * STAND-IN for the weather service (OpenWeatherMap's current-weather endpoint). It is not the real
 * service: it answers from the small data file cities.csv beside it (name, condition, temperature
 * in degrees Celsius) so the weather screen can be run and tested on this machine without network
 * access or an API key.
 *
 * It answers what WeatherActivity.WeatherFetchTask sends:
 *   GET /data/2.5/weather?q=<city>&units=metric&APPID=<key>
 * with 200 and {"weather":[{"main":...}],"main":{"temp":...},"name":...,"cod":200} (the fields the
 * app reads, all from the city's row) for a known city (matched ignoring case; ",country" after
 * the name is ignored), and with 404 and the service's body
 * {"cod":"404","message":"city not found"} for an unknown one. Any APPID value is
 * accepted, even an empty one; a request without the APPID parameter gets the service's 401.
 * units=metric gives Celsius, units=imperial Fahrenheit, anything else Kelvin, as the service does.
 *
 * Run:   java stubs/weather/WeatherStubServer.java [port] [cities.csv]      (JDK 17, no dependencies)
 *        default port 8089; default data file stubs/weather/cities.csv (or the system property
 *        weather.stub.cities). Point the app at it by setting the preference WEATHER_BASE_URL
 *        (LauncherState.WEATHER_BASE_URL) to http://127.0.0.1:<port>.
 * In-process (tests): HttpServer server = weather.WeatherStubServer.start(0); int port = server.getAddress().getPort();
 *        ... server.stop(0);
 */

package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherStubServer {

    public static final String PATH = "/data/2.5/weather";
    public static final int DEFAULT_PORT = 8089;
    public static final String NOT_FOUND_BODY = "{\"cod\":\"404\",\"message\":\"city not found\"}";
    public static final String UNAUTHORIZED_BODY = "{\"cod\":401, \"message\": \"Invalid API key. Please see https://openweathermap.org/faq#error401 for more info.\"}";

    /** One row of cities.csv. */
    public static final class City {
        public final String name;
        public final String condition;
        public final double tempCelsius;

        City(String name, String condition, double tempCelsius) {
            this.name = name;
            this.condition = condition;
            this.tempCelsius = tempCelsius;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Map<String, City> cities = args.length > 1 ? loadCities(Paths.get(args[1])) : loadDefaultCities();
        HttpServer server = start(port, cities);
        System.out.println("Weather stand-in on http://127.0.0.1:" + server.getAddress().getPort() + PATH
                + " with " + cities.size() + " cities; set WEATHER_BASE_URL to http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on port (0 = any free port) with the default data file. */
    public static HttpServer start(int port) throws IOException {
        return start(port, loadDefaultCities());
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) answering from cities (lower-case name to row). */
    public static HttpServer start(int port, final Map<String, City> cities) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            try {
                handle(exchange, cities);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Map<String, City> cities) throws IOException {
        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (!query.containsKey("APPID") && !query.containsKey("appid")) {
            send(exchange, 401, UNAUTHORIZED_BODY);
            return;
        }
        String q = query.get("q");
        if (q == null || q.trim().isEmpty()) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}");
            return;
        }
        String name = q.split(",")[0].trim().toLowerCase(Locale.ROOT);
        City city = cities.get(name);
        if (city == null) {
            send(exchange, 404, NOT_FOUND_BODY);
            return;
        }
        String units = query.getOrDefault("units", "standard");
        double temp = convert(city.tempCelsius, units);
        String body = "{\"weather\":[{\"main\":\"" + escape(city.condition) + "\"}],"
                + "\"main\":{\"temp\":" + round(temp) + "},"
                + "\"name\":\"" + escape(city.name) + "\",\"cod\":200}";
        send(exchange, 200, body);
    }

    private static double convert(double celsius, String units) {
        if ("metric".equalsIgnoreCase(units)) {
            return celsius;
        } else if ("imperial".equalsIgnoreCase(units)) {
            return celsius * 9 / 5 + 32;
        }
        return celsius + 273.15;
    }

    private static String round(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * The data file: the system property weather.stub.cities, else stubs/weather/cities.csv or
     * cities.csv under the working directory, else cities.csv on the class path.
     */
    public static Map<String, City> loadDefaultCities() throws IOException {
        String property = System.getProperty("weather.stub.cities");
        if (property != null) {
            return loadCities(Paths.get(property));
        }
        for (String candidate : new String[]{"stubs/weather/cities.csv", "cities.csv"}) {
            Path path = Paths.get(candidate);
            if (Files.isRegularFile(path)) {
                return loadCities(path);
            }
        }
        InputStream in = WeatherStubServer.class.getResourceAsStream("/cities.csv");
        if (in == null) {
            throw new IOException("cities.csv not found: run from the project folder or set -Dweather.stub.cities=<file>");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return parseCities(reader);
        }
    }

    public static Map<String, City> loadCities(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return parseCities(reader);
        }
    }

    private static Map<String, City> parseCities(Reader reader) throws IOException {
        Map<String, City> cities = new LinkedHashMap<>();
        BufferedReader lines = new BufferedReader(reader);
        String line;
        boolean header = true;
        while ((line = lines.readLine()) != null) {
            if (header) {
                header = false;
                if (line.toLowerCase(Locale.ROOT).startsWith("name,")) {
                    continue;
                }
            }
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(",");
            if (parts.length < 3) {
                continue;
            }
            City city = new City(parts[0].trim(), parts[1].trim(), Double.parseDouble(parts[2].trim()));
            cities.put(city.name.toLowerCase(Locale.ROOT), city);
        }
        return cities;
    }
}
