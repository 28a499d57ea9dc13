// Stand-in for the app's backend servers, which can't be had: one request as the stand-in reads it
// (JSON body, form-urlencoded or multipart body, query string).
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public final class Req {
  public String path, tail, flag, body;
  String query;
  private JsonObject json;
  private final Map<String, String> form = new HashMap<>(), params = new HashMap<>();

  Req(HttpExchange ex) throws Exception {
    path = ex.getRequestURI().getPath();
    String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    tail = p.substring(p.lastIndexOf('/') + 1);
    query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
    decode(query, params);
    byte[] in = ex.getRequestBody().readAllBytes();
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
    if (type.startsWith("multipart/") && b.find()) {
      multipart(new String(in, StandardCharsets.ISO_8859_1), b.group(1));
      body = form.toString();
    } else {
      body = new String(in, StandardCharsets.UTF_8);
      String t = body.trim();
      if (t.startsWith("{")) try { json = JsonParser.parseString(t).getAsJsonObject(); } catch (Exception e) { json = null; }
      if (json == null) decode(body, form);
    }
    flag = json != null && json.has("flag") ? get("flag") : form.containsKey("flag") ? form.get("flag") : params.get("flag");
  }

  /** JSON body field, else form field, else query parameter; null if absent. */
  public String get(String key) {
    if (json != null && json.has(key)) {
      JsonElement e = json.get(key);
      return e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    return form.containsKey(key) ? form.get(key) : params.get(key);
  }

  public int getInt(String key, int def) {
    try { return Integer.parseInt(get(key).trim()); } catch (Exception e) { return def; }
  }

  private static void decode(String s, Map<String, String> into) {
    for (String kv : s.split("&")) {
      if (kv.isEmpty()) continue;
      int i = kv.indexOf('=');
      into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
    }
  }

  private static String dec(String s) {
    try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
  }

  /** Keeps the text fields; a file field keeps its file name. */
  private void multipart(String all, String boundary) {
    for (String part : all.split(Pattern.quote("--" + boundary))) {
      int h = part.indexOf("\r\n\r\n");
      if (h < 0) continue;
      String head = part.substring(0, h);
      Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
      if (!n.find()) continue;
      String v = part.substring(h + 4);
      if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
      form.put(n.group(1), f.find() ? f.group(1) : new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
    }
  }
}
