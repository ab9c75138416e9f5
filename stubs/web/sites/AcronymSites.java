/*
 * Stand-in for the two acronym web sites the search fetches: militarywords.com
 * (result.aspx?term=X&tab=acro) and abbreviations.com (bs.aspx?st=X&...). A local HTTP server that
 * the JVM's HTTP proxy setting (http.proxyHost / http.proxyPort) points the app's unchanged URLs
 * at; it builds each page from the requested term and the data file stubs/web/acronym-sites.txt.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves militarywords pages (each definition, and the term itself, in a font size 2 tag) and
 * abbreviations pages (each definition in a dsc cell). Terms match in any case; an unknown term
 * gives a page without definitions.
 */
public class AcronymSites {
    /** Data file, relative to the project directory (Maven's working directory). */
    public static final String DATA_FILE = "stubs/web/acronym-sites.txt";

    private final List<String[]> entries = new ArrayList<>();
    private HttpServer server;

    /** Starts serving on the loopback address; port 0 picks a free port. Returns the port. */
    public int start(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                entries.add(line.split("\\|", 3));
            }
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Through a proxy the request URI is the full URL; the path tells the site
        String path = exchange.getRequestURI().getPath();
        String page;
        if (path.equals("/result.aspx")) {
            page = militaryWordsPage(parameter(exchange, "term"));
        } else if (path.equals("/bs.aspx")) {
            page = abbreviationsPage(parameter(exchange, "st"));
        } else {
            page = null;
        }

        byte[] body = (page != null ? page : "<html><body>Not found</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name) && parts.length == 2) {
                    return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** Definitions of the term on one site ("mw" or "ab"); the first element is the term as listed. */
    private List<String> lookUp(String term, String site) {
        List<String> found = new ArrayList<>();
        for (String[] entry : entries) {
            if (entry[1].equalsIgnoreCase(term) && (entry[0].equals(site) || entry[0].equals("both"))) {
                if (found.isEmpty()) {
                    found.add(entry[1]);
                }
                found.add(entry[2]);
            }
        }
        return found;
    }

    private String militaryWordsPage(String term) {
        StringBuilder page = new StringBuilder("<html><head><title>Military Words</title></head><body>\n");
        List<String> found = lookUp(term, "mw");
        if (found.isEmpty()) {
            page.append("<p>No acronyms found.</p>\n");
        } else {
            page.append("<table>\n<tr><td><b><font size='2'>").append(found.get(0)).append("</font></b></td></tr>\n");
            for (String def : found.subList(1, found.size())) {
                page.append("<tr><td><font size='2'>").append(def).append("</font></td></tr>\n");
            }
            page.append("</table>\n");
        }
        return page.append("</body></html>\n").toString();
    }

    private String abbreviationsPage(String term) {
        StringBuilder page = new StringBuilder("<html><head><title>Abbreviations</title></head><body>\n");
        List<String> found = lookUp(term, "ab");
        if (found.isEmpty()) {
            page.append("<p>No results.</p>\n");
        } else {
            page.append("<table>\n");
            for (String def : found.subList(1, found.size())) {
                page.append("<tr><td class=tm>").append(found.get(0)).append("</td><td class=dsc align=left>")
                        .append(def).append("</td></tr>\n");
            }
            page.append("</table>\n");
        }
        return page.append("</body></html>\n").toString();
    }
}
