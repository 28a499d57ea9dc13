// Stand-in for the app's backend servers, which can't be had: the calls of the app's play screen
// (video detail, dated episodes, comments, collects). Programmes: the demand area's catalog
// (data/demand-catalog.json) and data/play-programmes.json; column videos: data/demand-videos.json;
// videos of the discover pages: data/interactive-videos.json;
// posted comments and collects are kept in memory.
package backend;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;

final class PlayApi {
  private static final String[] CATES = {"TV", "Movie", "Variety", "Animation", "Documentary", "Music", "Sport", "Entertainment"};
  private static final List<JsonObject> comments = new ArrayList<>();
  private static final List<String[]> collects = new ArrayList<>(); // {passuserid, contentid, type}

  static void register() {
    if (comments.isEmpty()) for (JsonElement e : Backend.data("play-comments")) comments.add(e.getAsJsonObject());
    // Programme detail by id: flag get<cate> (getTV, getMovie, ...); related = up to 6 others of its kind.
    for (String cate : CATES) {
      Backend.on("newvideo", "get" + cate, r -> {
        JsonObject p = programme(r.get("id"));
        if (p == null || !cate.equals(p.get("cate").getAsString())) return Backend.fail("节目不存在");
        JsonObject d = p.deepCopy();
        d.add("url", urls(p));
        JsonArray rel = new JsonArray();
        for (JsonObject o : programmes())
          if (rel.size() < 6 && cate.equals(o.get("cate").getAsString()) && !o.get("id").equals(p.get("id"))) rel.add(pick(o, "id", "name", "picture"));
        d.add("relation", rel);
        return Backend.ok(d);
      });
    }
    // Dated episodes of a variety show or documentary, paged.
    Backend.on("newvideo", "getDataUrl", r -> {
      JsonObject p = programme(r.get("id"));
      return p == null ? Backend.fail("节目不存在") : Backend.ok(Backend.page(episodes(p), r));
    });
    // Column video detail (a list with one item); getMovie on the column path is the same for news/collected items.
    Backend.on("column", "querycolumnvideodetail", r -> columnDetail(r.get("videoId")));
    Backend.on("column", "getMovie", r -> columnDetail(r.get("id")));

    Backend.on("getcommentlist", null, r -> {
      List<JsonObject> mine = new ArrayList<>();
      synchronized (comments) {
        for (JsonObject c : comments) if (c.get("oid").getAsString().equals(r.get("oid"))) mine.add(c);
      }
      mine.sort((a, b) -> b.get("subtime").getAsString().compareTo(a.get("subtime").getAsString()));
      JsonArray all = new JsonArray();
      for (JsonObject c : mine) all.add(c);
      JsonObject data = new JsonObject();
      data.add("list", Backend.page(all, r));
      data.addProperty("record_count", all.size());
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("success", true); m.put("error_msg", ""); m.put("data", data);
      return m;
    });
    Backend.on("pushcomment", null, r -> {
      Map<String, Object> m = new LinkedHashMap<>();
      if (empty(r.get("oid")) || empty(r.get("uid")) || empty(r.get("content"))) {
        m.put("success", false); m.put("error_msg", "参数错误");
        return m;
      }
      JsonObject c = new JsonObject();
      c.addProperty("oid", r.get("oid"));
      c.addProperty("user_id", r.get("uid"));
      c.addProperty("user_name", r.get("uname"));
      c.addProperty("user_img", r.get("uimg"));
      c.addProperty("user_address", r.get("uaddr"));
      c.addProperty("comment", r.get("content"));
      c.addProperty("subtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
      synchronized (comments) { comments.add(c); }
      m.put("success", true); m.put("error_msg", "");
      return m;
    });

    // Collects of a user (passuserid) by content id.
    Backend.on("collect", "validationCollectInfo", r -> {
      Map<String, Object> m = Backend.ok(null);
      m.put("flag", findCollect(r) != null);
      return m;
    });
    Backend.on("collect", "addCollectInfo", r -> {
      if (empty(r.get("passuserid")) || empty(r.get("contentid"))) return Backend.fail("参数错误");
      synchronized (collects) {
        if (findCollect(r) != null) return Backend.fail("已收藏");
        collects.add(new String[] {r.get("passuserid"), r.get("contentid"), r.get("type")});
      }
      return Backend.ok(null);
    });
    Backend.on("collect", "deleteCollectInfo", r -> {
      synchronized (collects) {
        String[] c = findCollect(r);
        if (c == null) return Backend.fail("未收藏");
        collects.remove(c);
      }
      return Backend.ok(null);
    });
    // The user's collect list (type "1": the on-demand list, which holds every collect).
    Backend.on("collect", "queryCollectInfo", r -> {
      JsonArray out = new JsonArray();
      synchronized (collects) {
        for (String[] c : collects) if (c[0].equals(r.get("passuserid"))) out.add(collectItem(c[1], c[2]));
      }
      return Backend.ok(out);
    });
  }

  private static boolean empty(String s) { return s == null || s.isEmpty(); }

  private static List<JsonObject> programmes() {
    List<JsonObject> all = new ArrayList<>();
    for (String set : new String[] {"demand-catalog", "play-programmes"})
      for (JsonElement e : Backend.data(set)) all.add(e.getAsJsonObject());
    return all;
  }

  private static JsonObject programme(String id) {
    for (JsonObject p : programmes()) if (p.get("id").getAsString().equals(id)) return p;
    return null;
  }

  private static JsonObject columnVideo(String id) {
    for (JsonElement e : Backend.data("demand-videos")) {
      JsonObject o = e.getAsJsonObject();
      if (o.has("videoid") && o.get("videoid").getAsString().equals(id)) return o;
    }
    return null;
  }

  /** A video of the discover pages (watch, movie and special videos); its "adder" is who added it, "url" its play address. */
  private static JsonObject discoverVideo(String id) {
    for (JsonElement e : Backend.data("interactive-videos"))
      if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
    return null;
  }

  /** Dated episodes: those of data/play-episodes.json, else one per play url (named by number, dated by playdata). */
  private static JsonArray episodes(JsonObject p) {
    JsonArray out = new JsonArray();
    for (JsonElement e : Backend.data("play-episodes"))
      if (e.getAsJsonObject().get("pid").equals(p.get("id"))) out.add(e);
    JsonArray urls = p.has("url") ? p.getAsJsonArray("url") : new JsonArray();
    if (out.size() == 0) for (int i = 0; i < urls.size(); i++) {
      JsonObject e = new JsonObject();
      e.addProperty("name", p.get("name").getAsString() + " 第" + (i + 1) + "期");
      if (p.has("playdata")) e.addProperty("date", p.get("playdata").getAsString().split(" ")[0]);
      e.add("image", p.get("picture"));
      e.add("url", urls.get(i));
      out.add(e);
    }
    return out;
  }

  /** Play urls: the dated episodes' urls for shows with a dated list, else the programme's own. */
  private static JsonArray urls(JsonObject p) {
    String cate = p.get("cate").getAsString();
    if (!cate.equals("Variety") && !cate.equals("Documentary")) return p.has("url") ? p.getAsJsonArray("url") : new JsonArray();
    JsonArray out = new JsonArray();
    for (JsonElement e : episodes(p)) out.add(e.getAsJsonObject().get("url"));
    return out;
  }

  private static JsonElement firstUrl(JsonObject p) {
    if (p.has("adder")) return p.get("adder");
    JsonArray urls = urls(p);
    return urls.size() == 0 ? null : urls.get(0);
  }

  private static Object columnDetail(String id) {
    JsonObject d = new JsonObject();
    JsonObject v = columnVideo(id);
    if (v != null) {
      for (String k : new String[] {"videoid", "columned", "videotitle", "screenshot", "playduration", "keyword"}) if (v.has(k)) d.add(k, v.get(k));
      if (v.has("columnname")) d.add("column_name", v.get("columnname"));
      d.add("adder", v.has("adder") ? v.get("adder") : v.get("url"));
    } else {
      JsonObject w = discoverVideo(id), p = w != null ? w : programme(id);
      if (p == null) return Backend.fail("视频不存在");
      d.add("videoid", p.get("id"));
      d.add("videotitle", p.get("name"));
      d.add("screenshot", p.get("picture"));
      d.add("adder", w != null ? w.get("url") : firstUrl(p));
      if (w != null) { d.add("playduration", w.get("playduration")); d.add("column_name", w.get("column_name")); }
    }
    JsonArray list = new JsonArray();
    list.add(d);
    return Backend.ok(list);
  }

  private static String[] findCollect(Req r) {
    synchronized (collects) {
      for (String[] c : collects) if (c[0].equals(r.get("passuserid")) && c[1].equals(r.get("contentid"))) return c;
    }
    return null;
  }

  /** One collect as the My tab reads it: movie fields for type "2", video fields otherwise. */
  private static JsonObject collectItem(String id, String type) {
    JsonObject v = columnVideo(id), p = programme(id), o = new JsonObject();
    String title = v != null ? v.get("videotitle").getAsString() : p != null ? p.get("name").getAsString() : "";
    JsonElement img = v != null ? v.get("screenshot") : p != null ? p.get("picture") : null;
    JsonElement url = v != null ? (v.has("adder") ? v.get("adder") : v.get("url")) : p != null ? firstUrl(p) : null;
    o.addProperty("type", type);
    if ("2".equals(type)) {
      o.addProperty("movieid", id); o.addProperty("moviename", title); o.add("picture", img); o.add("addres", url);
    } else {
      o.addProperty("videoid", id); o.addProperty("videotitle", title); o.add("screenshot", img); o.add("playaddres", url);
      if (v != null) { o.add("columnname", v.get("columnname")); o.add("playduration", v.get("playduration")); }
      try { o.addProperty("videoType", Integer.parseInt(type)); } catch (Exception e) { o.addProperty("videoType", 0); }
    }
    return o;
  }

  private static JsonObject pick(JsonObject from, String... keys) {
    JsonObject o = new JsonObject();
    for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
    return o;
  }
}
