// Stand-in for the app's backend servers, which can't be had: a small in-process HTTP server on 127.0.0.1:80
// (stubs/hosts maps every host the app calls there). Routes on the path's last segment plus the JSON "flag";
// answers are computed from stubs/backend/data and the request, state of writes is kept in memory.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class Backend {
  public interface Handler { Object handle(Req r) throws Exception; }

  private static final Map<String, Handler> routes = new HashMap<>();
  private static final Set<String> boughtIds = Collections.synchronizedSet(new HashSet<>());
  private static final List<String> seen = Collections.synchronizedList(new ArrayList<>());
  private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  private static HttpServer server;

  /** Idempotent. A server another Robolectric sandbox (class loader) of this JVM started is stopped and replaced. */
  public static synchronized void start() {
    Object running = System.getProperties().get("backend.server");
    if (server != null && running == server) return;
    if (server == null) {
      StartApi.register(); HomeApi.register(); LiveApi.register(); DemandApi.register();
      PlayApi.register(); InteractiveApi.register(); SettingApi.register();
    }
    if (running instanceof HttpServer) ((HttpServer) running).stop(0);
    try {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    } catch (Exception e) { throw new IllegalStateException("backend stand-in cannot listen on 127.0.0.1:80", e); }
    server.createContext("/", Backend::serve);
    server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
    server.start();
    System.getProperties().put("backend.server", server);
  }

  /** flag null = any flag (used when no exact tail+flag route is there). */
  public static void on(String tail, String flag, Handler h) { synchronized (routes) { routes.put(tail + "\n" + flag, h); } }

  private static void serve(HttpExchange ex) {
    int status = 200; String out;
    try {
      Req r = new Req(ex);
      seen.add(r.path + " " + (r.body.isEmpty() ? r.query : r.body));
      System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + r.body);
      if ("GET".equals(ex.getRequestMethod()) && r.path.matches("(?i).*\\.(jpe?g|png|gif)")) {
        reply(ex, 200, "image/png", picture(r.path));
        return;
      }
      Handler h;
      synchronized (routes) { h = routes.get(r.tail + "\n" + r.flag); if (h == null) h = routes.get(r.tail + "\nnull"); }
      if (h == null) { status = 404; out = gson.toJson(map("404", "no such call")); }
      else { Object o = h.handle(r); out = o instanceof String ? (String) o : gson.toJson(o); }
    } catch (Exception e) {
      e.printStackTrace();
      status = 500; out = gson.toJson(map("500", String.valueOf(e)));
    }
    reply(ex, status, "application/json; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
  }

  private static void reply(HttpExchange ex, int status, String type, byte[] b) {
    try {
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(status, b.length);
      ex.getResponseBody().write(b);
    } catch (Exception e) { e.printStackTrace(); }
    ex.close();
  }

  /** A picture the data names: a small PNG of one colour worked out from its path, so that different pictures look different. */
  public static byte[] picture(String path) throws IOException {
    int w = 160, h = 120;
    int[] px = new int[w * h];
    Arrays.fill(px, path.hashCode() | 0xFF000000);
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    img.setRGB(0, 0, w, h, px, 0, w);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  private static Map<String, Object> map(String code, String errmsg) {
    Map<String, Object> m = new LinkedHashMap<>(); m.put("code", code); m.put("errmsg", errmsg); return m;
  }

  public static Map<String, Object> ok(Object data) { Map<String, Object> m = map("200", ""); m.put("data", data); return m; }

  public static Map<String, Object> fail(String errmsg) { return map("400", errmsg); }

  /** Parses stubs/backend/data/<name>.json (a fresh copy each call). */
  public static JsonArray data(String name) {
    File f = new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs/backend/data/" + name + ".json");
    try { return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray(); }
    catch (Exception e) { throw new IllegalStateException("backend data " + f, e); }
  }

  /** The page asked for by pageindex (1-based) / pagesize, or pageIndex / kPageSize; all of it without a page size. */
  public static JsonArray page(JsonArray all, Req r) { return page(all, r, false); }

  /** The same; with wrap, a page that runs past the end of the list carries on from its start, so every page is full. */
  public static JsonArray page(JsonArray all, Req r, boolean wrap) {
    int size = r.getInt("pagesize", r.getInt("kPageSize", 0));
    if (size <= 0) return all;
    int from = (Math.max(1, r.getInt("pageindex", r.getInt("pageIndex", 1))) - 1) * size;
    JsonArray out = new JsonArray();
    for (int i = from; (wrap ? all.size() > 0 : i < all.size()) && i < from + size; i++) out.add(all.get(i % all.size()));
    return out;
  }

  public static void buy(String contentId) { boughtIds.add(contentId); }

  public static boolean bought(String contentId) { return boughtIds.contains(contentId); }

  public static List<String> log() { synchronized (seen) { return new ArrayList<>(seen); } }
}
