/*
 * Part of the stand-in backend (stub.backend.StandInServer): one HTTP request as the routes read it,
 * with its decoded path segments, query, headers, cookies, JSON body and multipart parts.
 */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    /** One part of a multipart body; filename is null for a plain field. */
    static final class Part {
        String name, filename, type;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    final String method, path;
    final String[] segments;
    final Map<String, String> query = new LinkedHashMap<>();
    final HttpExchange exchange;
    final byte[] body;
    private JsonObject json;
    private List<Part> parts;

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod().toUpperCase();
        String raw = exchange.getRequestURI().getRawPath();
        String[] s = raw.replaceAll("/+", "/").replaceAll("^/|/$", "").split("/");
        segments = new String[s.length];
        // URLDecoder reads a "+" as a space, as in form-encoded text. Escaping it to %2B first
        // keeps a plus in a path segment literal, so "a+b" stays "a+b".
        for (int i = 0; i < s.length; i++) segments[i] = decode(s[i].replace("+", "%2B"));
        path = "/" + String.join("/", segments);
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null)
            for (String kv : q.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                query.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
            }
        body = readAll(exchange.getRequestBody());
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The path variables when method and pattern ("{}" matches one segment) fit, else null. */
    String[] at(String m, String pattern) {
        if (!method.equals(m)) return null;
        String[] p = pattern.substring(1).split("/");
        if (p.length != segments.length) return null;
        List<String> vars = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("{}")) vars.add(segments[i]);
            else if (!p[i].equals(segments[i])) return null;
        }
        return vars.toArray(new String[0]);
    }

    /** A query value, then a JSON body field, then a multipart field of that name; "" when absent. */
    String p(String name) {
        String v = query.get(name);
        if (v != null) return v;
        JsonElement e = json().get(name);
        if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        for (Part part : parts()) if (part.filename == null && name.equals(part.name)) return part.text();
        return "";
    }

    String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    String cookie(String name) {
        for (String c : header("Cookie").split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0 && c.substring(0, eq).trim().equals(name)) return c.substring(eq + 1).trim();
        }
        return "";
    }

    JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            String ct = header("Content-Type");
            if (body.length > 0 && !ct.startsWith("multipart/")) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) json = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: no fields
                }
            }
        }
        return json;
    }

    List<Part> parts() {
        if (parts != null) return parts;
        parts = new ArrayList<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(header("Content-Type"));
        if (!header("Content-Type").startsWith("multipart/") || !b.find()) return parts;
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (n.find()) part.name = n.group(1);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (f.find()) part.filename = f.group(1);
            Matcher t = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(head);
            part.type = t.find() ? t.group(1).trim() : "application/octet-stream";
            int end = next - 2; // CRLF before the next delimiter
            part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
