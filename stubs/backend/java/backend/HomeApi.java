// Stand-in for the app's backend servers, which can't be had: the calls of the app's home area (header
// pictures, home categories with their hot/new lists and paged "more" lists, video search, hot keywords;
// avatar upload and user info are SettingApi's, collects PlayApi's). Categories: data/home-sets.json, whose items name column videos
// (demand-videos), live channels (live-channels, live-epg) or interactive items (interactive-each) by id.
package backend;

import com.google.gson.*;
import java.text.SimpleDateFormat;
import java.util.*;

final class HomeApi {
  private static final Map<String, String> KINDS = Map.of("TV", "电视剧", "Movie", "电影", "Variety", "综艺", "Animation", "动漫",
      "Documentary", "纪录片", "Music", "音乐", "Sport", "体育", "Entertainment", "娱乐");
  private static final Map<String, String> EACH_TYPES = Map.of("1", "话题", "2", "投票", "3", "活动");
  /** Keywords searched so far, with their counts (they join the hot keywords). */
  private static final Map<String, Integer> searched = new HashMap<>();

  static void register() {
    Backend.on("home", "querypicture", r -> {
      JsonArray all = Backend.data("home-pictures"), out = new JsonArray();
      int n = r.getInt("number", all.size());
      for (int i = 0; i < all.size() && i < n; i++) out.add(all.get(i));
      return Backend.ok(List.of(out));
    });
    Backend.on("home", "queryset", r -> {
      JsonArray out = new JsonArray();
      for (JsonElement e : Backend.data("home-sets")) out.add(category(e.getAsJsonObject(), true));
      return Backend.ok(List.of(out));
    });
    // A category's grid again, hottest first (type "0") or newest first (type "1").
    Backend.on("home", "changelist", r -> {
      JsonObject set = set(r.get("id"));
      if (set == null) return Backend.fail("分类不存在");
      return Backend.ok(List.of(category(set, !"1".equals(r.get("type")))));
    });
    // A category's "more" list, newest first, paged.
    Backend.on("home", "getlist", r -> {
      JsonObject set = set(r.get("id"));
      if (set == null) return Backend.fail("分类不存在");
      JsonArray list = new JsonArray();
      for (JsonObject item : items(set, false)) {
        JsonObject o = new JsonObject();
        o.add("title", item.get("title"));
        o.add("picture", item.get("picture"));
        o.add("cid", item.get("cid"));
        if (item.has("column_name")) o.add("column_name", item.get("column_name"));
        if (item.has("playduration")) o.add("playduration", item.get("playduration"));
        list.add(o);
      }
      // A page past the end has no list.
      JsonObject page = new JsonObject();
      JsonArray rows = Backend.page(list, r);
      if (rows.size() > 0) page.add("list", rows);
      return Backend.ok(List.of(page));
    });
    // Programmes by name and column videos by title (in one column when columnid is given), paged.
    Backend.on("column", "queryvideo", r -> {
      String keyword = r.get("videotitle"), column = r.get("columnid");
      if (keyword != null && !keyword.isEmpty()) synchronized (searched) { searched.merge(keyword, 1, Integer::sum); }
      JsonArray hits = new JsonArray();
      if (column == null || column.isEmpty()) for (JsonElement e : Backend.data("play-programmes")) {
        JsonObject p = e.getAsJsonObject();
        if (!contains(p, "name", keyword)) continue;
        JsonObject o = pick(p, "id", "name", "type", "year", "region", "actor", "picture");
        o.addProperty("type_name", KINDS.get(p.get("cate").getAsString()));
        hits.add(o);
      }
      for (JsonElement e : Backend.data("demand-videos")) {
        JsonObject v = e.getAsJsonObject();
        if (contains(v, "videotitle", keyword) && (column == null || column.isEmpty() || column.equals(v.get("columned").getAsString())))
          hits.add(pick(v, "videoid", "videotitle", "screenshot", "columnname", "playduration"));
      }
      JsonArray page = Backend.page(hits, r);
      return Backend.ok(page.size() == 0 ? null : page);
    });
    Backend.on("system", "queryHotKeyWords", r -> {
      Map<String, Integer> hot = new HashMap<>();
      for (JsonElement e : Backend.data("home-keywords"))
        hot.put(e.getAsJsonObject().get("keyWord").getAsString(), e.getAsJsonObject().get("hits").getAsInt());
      synchronized (searched) { searched.forEach((k, n) -> hot.merge(k, n, Integer::sum)); }
      List<Map.Entry<String, Integer>> list = new ArrayList<>(hot.entrySet());
      list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
      JsonArray out = new JsonArray();
      for (int i = 0; i < list.size() && i < 8; i++) {
        JsonObject o = new JsonObject();
        o.addProperty("keyWord", list.get(i).getKey());
        out.add(o);
      }
      return Backend.ok(out);
    });
  }

  private static JsonObject set(String id) {
    for (JsonElement e : Backend.data("home-sets")) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
    return null;
  }

  /** A category as the home page reads it: its first "size" items, hottest or newest first. */
  private static JsonObject category(JsonObject set, boolean hot) {
    JsonObject o = pick(set, "id", "name", "type");
    JsonArray list = new JsonArray();
    List<JsonObject> all = items(set, hot);
    for (int i = 0; i < all.size() && i < set.get("size").getAsInt(); i++) list.add(all.get(i));
    o.add("list", list);
    return o;
  }

  /** A category's items with the fields of what they name; hottest first, else newest first (data order for items without a date). */
  private static List<JsonObject> items(JsonObject set, boolean hot) {
    String source = set.get("source").getAsString();
    List<JsonObject> out = new ArrayList<>();
    for (JsonElement e : set.getAsJsonArray("items")) {
      String cid = e.getAsJsonObject().get("cid").getAsString();
      JsonObject o = new JsonObject();
      o.addProperty("cid", cid);
      o.addProperty("cate", "0");
      o.add("hits", e.getAsJsonObject().get("hits"));
      JsonObject from = find(source.equals("video") ? "demand-videos" : source.equals("channel") ? "live-channels" : "interactive-each",
          source.equals("video") ? "videoid" : source.equals("channel") ? "channelid" : "id", cid);
      if (from == null) continue;
      if (source.equals("video")) {
        o.add("title", from.get("videotitle")); o.add("picture", from.get("screenshot")); o.add("date", from.get("playdata"));
        o.add("column_name", from.get("columnname")); o.add("playduration", from.get("playduration"));
      } else if (source.equals("channel")) {
        o.add("title", from.get("channelname")); o.add("picture", from.get("screenshot")); o.add("logo", from.get("logo"));
        o.addProperty("video_title", onAir(cid));
      } else {
        o.add("title", from.get("title")); o.add("picture", from.get("picture"));
        o.addProperty("type", EACH_TYPES.get(from.get("type").getAsString()));
      }
      out.add(o);
    }
    if (hot) out.sort(Comparator.comparing((JsonObject o) -> o.get("hits").getAsInt()).reversed());
    else out.sort(Comparator.comparing((JsonObject o) -> o.has("date") ? o.get("date").getAsString() : "").reversed());
    return out;
  }

  /** The programme a channel's guide has on air now. */
  private static String onAir(String channelId) {
    JsonObject epg = find("live-epg", "channelid", channelId);
    if (epg == null) return "";
    String now = new SimpleDateFormat("HH:mm").format(new Date()), name = "";
    for (JsonElement p : epg.getAsJsonArray("programmes"))
      if (p.getAsJsonArray().get(0).getAsString().compareTo(now) <= 0) name = p.getAsJsonArray().get(1).getAsString();
    return name;
  }

  private static JsonObject find(String data, String key, String value) {
    for (JsonElement e : Backend.data(data)) {
      JsonObject o = e.getAsJsonObject();
      if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
    }
    return null;
  }

  private static boolean contains(JsonObject o, String field, String keyword) {
    return keyword == null || keyword.isEmpty() || (o.has(field) && o.get(field).getAsString().contains(keyword));
  }

  private static JsonObject pick(JsonObject from, String... keys) {
    JsonObject o = new JsonObject();
    for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
    return o;
  }
}
