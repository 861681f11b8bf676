// Stand-in for the WelleVik API server, the maker's REST API that the SDK's tasks call.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A small in-memory WelleVik API on 127.0.0.1, on the paths of com.wellevik.network's resources.
 * Applications (key, limited API key, channel names) come from a JSON data file; devices and their
 * sending reports live in memory. A call without the application's limited API key in the
 * X-Limited-Api-Key header answers 401, a call on a device it does not know 404.
 */
public class ApiServer {

    /**
     * Serves an in-memory HTTP JSON API on the loopback address: applications are read once from a
     * JSON data file when the server is built, while devices, their settings and their sending
     * reports exist only in memory and change only through requests. Every request passes through
     * the synchronized handle. It sends devices/{key}/sendings straight to report storage, and it
     * checks applications/{key}/... paths against the X-Limited-Api-Key header before serving
     * channels, creating devices or passing per-device routes to handleDevice. All replies go
     * through send, which wraps data in a status/data envelope except for 204 and 304.
     */
    public static final String DATA_FILE = "stubs/apiserver/applications.json";
    private static final String HEADER_LIMITED_API_KEY = "X-Limited-Api-Key";

    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, App> mApps = new HashMap<>();
    private final Map<String, Device> mDevices = new HashMap<>();
    private final HttpServer mServer;

    /** Starts on the port (0 for any free one) with the applications of DATA_FILE, read relative to the working directory. */
    public static ApiServer start(int port) throws IOException {
        return start(port, DATA_FILE);
    }

    public static ApiServer start(int port, String dataFile) throws IOException {
        return new ApiServer(port, dataFile);
    }

    private ApiServer(int port, String dataFile) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        List<App> apps = mGson.fromJson(json, new TypeToken<List<App>>() {}.getType());
        for (App app : apps) {
            mApps.put(app.mKey, app);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Usage: ApiServer [port], 8080 by default. */
    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("WelleVik API server stand-in listening on " + server.getUrl());
    }

    /** The base API URL to pass to WelleVik.initialize, e.g. http://127.0.0.1:8080/ */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The device as the server holds it, or null when it does not know the device. */
    public synchronized Device getDevice(String deviceKey) {
        return mDevices.get(deviceKey);
    }

    /** The PIN last "sent by SMS" for the device's MSISDN verification, or null. */
    public synchronized String getLastPin(String deviceKey) {
        Device device = mDevices.get(deviceKey);
        return device == null ? null : device.mPin;
    }

    /** Forgets the device, as if it was deleted on the server; calls on it then answer 404. */
    public synchronized void forgetDevice(String deviceKey) {
        mDevices.remove(deviceKey);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            List<String> path = Arrays.asList(exchange.getRequestURI().getPath().substring(1).split("/"));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = body.isEmpty() ? new JsonObject() : mGson.fromJson(body, JsonObject.class);
            String apiKey = exchange.getRequestHeaders().getFirst(HEADER_LIMITED_API_KEY);
            System.out.println("[ApiServer] " + method + " " + exchange.getRequestURI());

            Device device;
            if (path.size() == 3 && path.get(0).equals("devices") && path.get(2).equals("sendings")) {
                device = mDevices.get(path.get(1));
                if (device == null) {
                    send(exchange, 404, null);
                } else if (!mApps.get(device.mApplicationKey).mLimitedApiKey.equals(apiKey)) {
                    send(exchange, 401, null);
                } else {
                    for (JsonElement status : request.getAsJsonArray("statuses")) {
                        device.mReports.add(mGson.fromJson(status, new TypeToken<Map<String, String>>() {}.getType()));
                    }
                    send(exchange, 204, null);
                }
                return;
            }
            if (path.size() < 3 || !path.get(0).equals("applications")) {
                send(exchange, 404, null);
                return;
            }
            App app = mApps.get(path.get(1));
            if (app == null || !app.mLimitedApiKey.equals(apiKey)) {
                send(exchange, 401, null);
                return;
            }
            String route = method + " " + String.join("/", path.subList(2, Math.min(3, path.size())));
            if (route.equals("GET channels")) {
                String eTag = "\"" + Integer.toHexString(app.mChannels.hashCode()) + "\"";
                exchange.getResponseHeaders().set("ETag", eTag);
                send(exchange, eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200,
                        data("channels", app.mChannels));
                return;
            }
            if (route.equals("POST devices") && path.size() == 3) {
                device = new Device(app.mKey, UUID.randomUUID().toString());
                device.update(request);
                mDevices.put(device.mKey, device);
                send(exchange, 201, device.toData());
                return;
            }
            device = path.size() > 3 && path.get(2).equals("devices") ? mDevices.get(path.get(3)) : null;
            if (device == null || !device.mApplicationKey.equals(app.mKey)) {
                send(exchange, 404, null);
                return;
            }
            handleDevice(exchange, method + " " + String.join("/", path.subList(4, path.size())), request, device);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            send(exchange, 500, null);
        }
    }

    private void handleDevice(HttpExchange exchange, String route, JsonObject request, Device device)
            throws IOException {
        switch (route) {
            case "GET ":
                send(exchange, 200, device.toData());
                break;
            case "PUT ":
                device.update(request);
                send(exchange, 200, device.toData());
                break;
            case "DELETE ":
                mDevices.remove(device.mKey);
                send(exchange, 204, null);
                break;
            case "PUT token":
                device.mToken = string(request, "token");
                send(exchange, 200, data("token", device.mToken));
                break;
            case "DELETE token":
                device.mToken = null;
                send(exchange, 204, null);
                break;
            case "POST locations":
                device.mLocations.add(new double[] {request.get("lat").getAsDouble(), request.get("lon").getAsDouble()});
                send(exchange, 201, null);
                break;
            case "POST msisdn/pin":
                device.mPendingMsisdn = string(request, "msisdn");
                device.mPin = String.format("%04d", mRandom.nextInt(10000));
                System.out.println("[ApiServer] SMS to " + device.mPendingMsisdn + ": WelleVik PIN " + device.mPin);
                send(exchange, 200, data("msisdn", device.mPendingMsisdn));
                break;
            case "POST msisdn/verify":
                String msisdn = string(request, "msisdn");
                if (device.mPin == null || !device.mPin.equals(string(request, "pin"))
                        || !msisdn.equals(device.mPendingMsisdn)) {
                    send(exchange, 400, null);
                } else {
                    device.mMsisdn = msisdn;
                    send(exchange, 200, data("msisdn", msisdn));
                }
                break;
            case "DELETE msisdn":
                device.mMsisdn = null;
                send(exchange, 204, null);
                break;
            case "PUT tags":
                device.mTags = mGson.fromJson(request.get("tags"), new TypeToken<Map<String, String>>() {}.getType());
                send(exchange, 200, data("tags", device.mTags));
                break;
            case "PUT channels":
                device.mChannels = mGson.fromJson(request.get("channels"), new TypeToken<List<String>>() {}.getType());
                send(exchange, 200, data("channels", device.mChannels));
                break;
            default:
                send(exchange, 404, null);
        }
    }

    /** 204 and 304 go without a body; others carry {"status": ..., "data": data}. */
    private void send(HttpExchange exchange, int code, Map<String, Object> data) throws IOException {
        if (code == 204 || code == 304) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", code < 300 ? "success" : "failed");
        response.put("data", data);
        byte[] bytes = mGson.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> data(String name, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(name, value);
        return data;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** One application of the data file. */
    private static class App {

        @SerializedName("application_key")
        private String mKey;

        @SerializedName("limited_api_key")
        private String mLimitedApiKey;

        @SerializedName("channels")
        private List<String> mChannels;
    }

    /** A registered device, as the server holds it. */
    public static class Device {

        private final String mApplicationKey;
        private final String mKey;
        private String mAlias;
        private String mIdentifier;
        private String mToken;
        private String mMsisdn;
        private String mPendingMsisdn;
        private String mPin;
        private Map<String, String> mTags = new HashMap<>();
        private List<String> mChannels = new ArrayList<>();
        private final List<double[]> mLocations = new ArrayList<>();
        private final List<Map<String, String>> mReports = new ArrayList<>();

        private Device(String applicationKey, String key) {
            mApplicationKey = applicationKey;
            mKey = key;
        }

        private void update(JsonObject request) {
            mAlias = string(request, "alias");
            mIdentifier = string(request, "identifier");
        }

        /** "active" is a number, as the SDK's Gson reads booleans from 0/1. */
        private Map<String, Object> toData() {
            Map<String, Object> data = data("key", mKey);
            data.put("token", mToken);
            data.put("alias", mAlias);
            data.put("identifier", mIdentifier);
            data.put("msisdn", mMsisdn);
            data.put("active", 1);
            return data;
        }

        public String getAlias() {
            return mAlias;
        }

        public String getIdentifier() {
            return mIdentifier;
        }

        public String getToken() {
            return mToken;
        }

        public String getMsisdn() {
            return mMsisdn;
        }

        public Map<String, String> getTags() {
            return mTags;
        }

        public List<String> getChannels() {
            return mChannels;
        }

        /** Each location as {latitude, longitude}, in arrival order. */
        public List<double[]> getLocations() {
            return mLocations;
        }

        /** Each report as sent: {"sending_key": ..., "status": ...}, in arrival order. */
        public List<Map<String, String>> getReports() {
            return mReports;
        }
    }
}
