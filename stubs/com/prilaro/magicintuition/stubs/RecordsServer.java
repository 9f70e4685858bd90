/*
 * Stand-in for the records server, the game's server that keeps the global records lists. Not the real
 * service: a small HTTP server on this machine (com.sun.net.httpserver) that answers the two requests
 * RecordsLoader sends, GET <base><game>?request=fetch[&year=YYYY] and
 * GET <base><game>?request=check&userName=&intuition=&trueAnswers=&falseAnswers=&date=&hash=, with the JSON
 * that RecordsResponse parses: {"records":[{userName, intuition, trueAnswers, falseAnswers, date, hash}...],
 * "prize":place}. It keeps one list per game and year in memory, the best ten by intuition; a check ranks its
 * entry by intuition (after equal ones) and the prize is the place it earned, 0 when it is not placed; the same
 * result (name and date) sent again keeps its place. The hash is kept as sent, not verified. The app reaches it through the "recordsUrlPref" setting (see RecordsLoader).
 */
package com.prilaro.magicintuition.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecordsServer implements HttpHandler {

    /** The path RecordsLoader puts before the game's name. */
    public static final String PATH = "/a/magic_intuition/records_service_2/";
    /** Places in a list: the app has cups for ten. */
    public static final int PLACES = 10;

    private final HttpServer server;
    // "game/year" -> records, best first
    private final Map<String, List<JSONObject>> lists = new HashMap<>();

    private RecordsServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on this machine; port 0 takes a free port. */
    public static RecordsServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        RecordsServer records = new RecordsServer(http);
        http.createContext(PATH, records);
        http.start();
        return records;
    }

    /** The base URL for the app's "recordsUrlPref" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getRawPath();
            body = answer(path.substring(path.lastIndexOf('/') + 1), query(exchange.getRequestURI().getRawQuery()));
            if (body == null) {
                status = 400;
                body = "bad request";
            }
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String game, Map<String, String> query) throws JSONException {
        String request = query.get("request");
        int prize = 0;
        List<JSONObject> list;
        if ("check".equals(request)) {
            long date = Long.parseLong(query.get("date"));
            JSONObject entry = new JSONObject()
                    .put("userName", query.get("userName"))
                    .put("intuition", Integer.parseInt(query.get("intuition")))
                    .put("trueAnswers", Integer.parseInt(query.get("trueAnswers")))
                    .put("falseAnswers", Integer.parseInt(query.get("falseAnswers")))
                    .put("date", date)
                    .put("hash", query.get("hash") == null ? "" : query.get("hash"));
            list = list(game, Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault()).getYear());
            for (int i = 0; i < list.size(); i++) {
                // The same result sent again (the records screen's refresh) keeps its place.
                if (list.get(i).getLong("date") == date && list.get(i).getString("userName").equals(entry.getString("userName"))) {
                    return new JSONObject().put("records", new JSONArray(list)).put("prize", i + 1).toString();
                }
            }
            int place = 0;
            while (place < list.size() && list.get(place).getInt("intuition") >= entry.getInt("intuition")) {
                place++;
            }
            if (place < PLACES) {
                list.add(place, entry);
                prize = place + 1;
                while (list.size() > PLACES) {
                    list.remove(list.size() - 1);
                }
            }
        } else if ("fetch".equals(request)) {
            String year = query.get("year");
            list = list(game, year == null ? LocalDate.now().getYear() : Integer.parseInt(year));
        } else {
            return null;
        }
        return new JSONObject().put("records", new JSONArray(list)).put("prize", prize).toString();
    }

    private List<JSONObject> list(String game, int year) {
        String key = game + "/" + year;
        List<JSONObject> list = lists.get(key);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(key, list);
        }
        return list;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
