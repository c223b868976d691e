// Stand-in for the app's catalogue server (the three fixed addresses in app.wallpaper.ServerApi):
// a small working server on this machine. It answers get_data.php, installs.php,
// increment_likes.php and increment_downloads.php from its own data file (catalogue.json here),
// which it reads at start and writes back on every change.
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class CatalogueServer {
    private final HttpServer http;
    private final Path dataFile;
    private final JsonObject data;

    /** Serves dataFile on the loopback address; port 0 takes a free port. */
    public CatalogueServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public CatalogueServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base address the app is pointed at (system property catalogue.server). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String commands = "/appsData/" + data.get("app").getAsString() + "/commands/";
        JsonObject answer = null;
        if (path.equals("/installs.php")) {
            answer = install(form);
        } else if (path.equals(commands + "get_data.php")) {
            answer = catalogue(form);
        } else if (path.equals(commands + "increment_likes.php")) {
            answer = increment(form, "likes");
        } else if (path.equals(commands + "increment_downloads.php")) {
            answer = increment(form, "downloads");
        }
        byte[] body = (answer == null ? "not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject answer(boolean error, JsonElement message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        answer.add("message", message);
        return answer;
    }

    private static JsonObject row(int id, String name, String likes) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("name", name);
        row.addProperty("likes", likes);
        row.addProperty("downloads", 0);
        return row;
    }

    /** The catalogue: id 0 store info, id 1 server settings (inside "likes"), then the items. */
    private JsonObject catalogue(Map<String, String> form) {
        if (!data.get("dbName").getAsString().equals(form.get("dbName"))) {
            return answer(true, new JsonObject());
        }
        JsonObject settings = data.getAsJsonObject("settings").deepCopy();
        JsonArray servers = new JsonArray();
        servers.add(url());
        settings.add("availableServers", servers);
        JsonArray message = new JsonArray();
        message.add(row(0, "store", data.getAsJsonObject("storeInfo").toString()));
        message.add(row(1, "settings", settings.toString()));
        message.addAll(data.getAsJsonArray("items"));
        return answer(false, message);
    }

    private JsonObject increment(Map<String, String> form, String field) throws IOException {
        if (data.get("dbName").getAsString().equals(form.get("dbName"))) {
            for (JsonElement element : data.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("id").getAsString().equals(form.get("id"))) {
                    item.addProperty(field, item.get(field).getAsInt() + 1);
                    save();
                    return answer(false, item);
                }
            }
        }
        return answer(true, new JsonObject());
    }

    /** Counts one install of the app named in "table". */
    private JsonObject install(Map<String, String> form) throws IOException {
        String table = form.get("table");
        if (!"installs".equals(form.get("dbName")) || table == null) {
            return answer(true, new JsonObject());
        }
        JsonObject installs = data.getAsJsonObject("installs");
        installs.addProperty(table, installs.has(table) ? installs.get(table).getAsInt() + 1 : 1);
        save();
        return answer(false, installs);
    }

    private void save() throws IOException {
        Files.writeString(dataFile, new GsonBuilder().setPrettyPrinting().create().toJson(data));
    }

    /** Arguments: [port (8089)] [data file (target/catalogue.json, first copied from stubs/server/catalogue.json)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "target/catalogue.json");
        if (!Files.exists(dataFile)) {
            Files.copy(Paths.get("stubs/server/catalogue.json"), dataFile);
        }
        CatalogueServer server = new CatalogueServer(port, dataFile).start();
        System.out.println("Catalogue server at " + server.url() + " (data: " + dataFile + ")");
    }
}
