// Stand-in for the app's backend servers, which can't be had: the calls of the app's interactive area
// (Discover tab, topics / votes / events, movies, specials, watch). Data: interactive-*.json; votes cast are
// kept in memory. Topic comments go through the play area's getcommentlist / pushcomment (PlayApi).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.*;

final class InteractiveApi {
  /** vote id -> users who voted on it; option id -> votes cast here. */
  private static final Map<String, Set<String>> voters = new HashMap<>();
  private static final Map<String, Integer> cast = new HashMap<>();

  static void register() {
    Backend.on("video", "getFindImg", r -> Backend.ok(Backend.data("interactive-discover")));
    Backend.on("each", "queryeach", r -> {
      JsonArray rows = new JsonArray();
      for (JsonElement e : Backend.data("interactive-each")) {
        JsonObject o = e.getAsJsonObject(), row = new JsonObject();
        row.add("cid", o.get("id"));
        for (String k : new String[] {"type", "title", "picture", "url"}) if (o.has(k)) row.add(k, o.get(k));
        rows.add(row);
      }
      return Backend.ok(Backend.page(rows, r));
    });
    Backend.on("each", "detailsweb", r -> Backend.ok(detail(r.get("id"), "3", "url")));
    Backend.on("each", "detailstalk", r -> Backend.ok(detail(r.get("id"), "1", "id", "title", "summary", "picture")));
    Backend.on("each", "detailsvote", r -> {
      JsonArray out = detail(r.get("id"), "2", "title", "summary", "picture", "append");
      synchronized (voters) {
        for (JsonElement e : out) {
          JsonObject o = e.getAsJsonObject();
          o.addProperty("allow", voters.getOrDefault(r.get("id"), Set.of()).contains(r.get("uid")) ? "0" : "1");
          for (JsonElement a : o.getAsJsonArray("append")) {
            JsonObject opt = a.getAsJsonObject();
            int n = Integer.parseInt(opt.get("number").getAsString()) + cast.getOrDefault(opt.get("option_id").getAsString(), 0);
            opt.addProperty("number", String.valueOf(n));
          }
        }
      }
      return Backend.ok(out);
    });
    Backend.on("each", "addvote", r -> {
      String option = r.get("id"), uid = r.get("uid");
      if (uid == null || uid.isEmpty() || "-1".equals(uid)) return Backend.fail("请先登录");
      for (JsonElement e : Backend.data("interactive-each")) {
        JsonObject o = e.getAsJsonObject();
        if (!o.has("append")) continue;
        for (JsonElement a : o.getAsJsonArray("append")) {
          if (!a.getAsJsonObject().get("option_id").getAsString().equals(option)) continue;
          synchronized (voters) {
            if (!voters.computeIfAbsent(o.get("id").getAsString(), k -> new HashSet<>()).add(uid)) return Backend.fail("您已经投过票了");
            cast.merge(option, 1, Integer::sum);
          }
          Map<String, Object> m = Backend.ok(null);
          m.remove("data");
          m.put("errmsg", "投票成功");
          return m;
        }
      }
      return Backend.fail("投票选项不存在");
    });
    Backend.on("video", "getMovies", r -> Backend.ok(Backend.page(films("movie"), r)));
    Backend.on("video", "getSpecials", r -> Backend.ok(Backend.page(films("special"), r)));
    Backend.on("video", "getMovieContents", r -> {
      String id = r.get("id");
      for (JsonElement e : Backend.data("interactive-films")) {
        JsonObject f = e.getAsJsonObject();
        if (!f.get("id").getAsString().equals(id)) continue;
        Set<String> ids = new HashSet<>();
        for (JsonElement v : f.getAsJsonArray("videos")) ids.add(v.getAsString());
        JsonArray videos = new JsonArray();
        for (JsonElement v : Backend.data("interactive-videos")) if (ids.contains(v.getAsJsonObject().get("id").getAsString())) videos.add(v);
        JsonObject data = new JsonObject();
        data.add("title", f.get("title"));
        data.add("banner", f.get("banner"));
        data.add("data", Backend.page(videos, r));
        return Backend.ok(data);
      }
      return Backend.fail("内容不存在");
    });
    // Every page is full: a page that runs past the end of the list carries on from its start.
    Backend.on("video", "getVideos", r -> Backend.ok(Backend.page(Backend.data("interactive-videos"), r, true)));
  }

  /** The interactive entry of that id and type, with the given fields, as a one-element list (empty if none). */
  private static JsonArray detail(String id, String type, String... keys) {
    JsonArray out = new JsonArray();
    for (JsonElement e : Backend.data("interactive-each")) {
      JsonObject o = e.getAsJsonObject();
      if (!o.get("id").getAsString().equals(id) || !o.get("type").getAsString().equals(type)) continue;
      JsonObject d = new JsonObject();
      for (String k : keys) d.add(k, o.get(k));
      out.add(d);
    }
    return out;
  }

  private static JsonArray films(String kind) {
    JsonArray out = new JsonArray();
    for (JsonElement e : Backend.data("interactive-films")) {
      JsonObject f = e.getAsJsonObject(), row = new JsonObject();
      if (!f.get("kind").getAsString().equals(kind)) continue;
      for (String k : new String[] {"id", "title", "pic"}) row.add(k, f.get(k));
      out.add(row);
    }
    return out;
  }
}
