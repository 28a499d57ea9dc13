// Stand-in for the app's backend servers, which can't be had: the calls of the app's demand area
// (channels and columns, column videos, the per-category catalog lists and their filter tags, play rights).
package backend;

import com.google.gson.*;
import java.util.*;

final class DemandApi {
  private static final String[] LIST_FIELDS = {"id", "name", "picture", "type", "region", "year", "summary", "actor"};

  static void register() {
    Backend.on("column", "querycolumninfo", r -> Backend.ok(Backend.data("demand-columns")));
    Backend.on("column", "querycolumnvideo", r -> {
      // The search screen sends the keyword as videotitle and leaves columnid out for "all".
      String column = r.get("columnid"), keyword = r.get("keyword") != null ? r.get("keyword") : r.get("videotitle");
      List<JsonObject> hits = new ArrayList<>();
      for (JsonElement e : Backend.data("demand-videos")) {
        JsonObject v = e.getAsJsonObject();
        if ((column == null || v.get("columned").getAsString().equals(column)) && contains(v, "videotitle", keyword)) hits.add(v);
      }
      hits.sort(Comparator.comparing((JsonObject v) -> v.get("playdata").getAsString()).reversed());
      return answer(Backend.page(toArray(hits), r));
    });
    for (String cate : new String[] {"TV", "Movie", "Variety", "Animation", "Documentary", "Music", "Sport", "Entertainment"}) {
      Backend.on("newvideo", "get" + cate + "List", r -> list(cate, r));
      Backend.on("newvideo", "get" + cate + "SearchTag", r -> tags(cate));
    }
    // Play rights: unpaid unless a test marked the content bought.
    Backend.on("userpower", "", r -> {
      if ("1".equals(r.get("type"))) return LiveApi.userpower(r); // a live channel's rights: the live area's
      if (!Backend.bought(r.get("contentId"))) return Backend.fail("未订购该节目");
      Map<String, Object> d = new LinkedHashMap<>();
      d.put("randomcode", ""); d.put("chargeFlag", "0"); d.put("address", "");
      return Backend.ok(d);
    });
  }

  /** One category of the catalog: filtered by type/region/year/keyword, latest first for order "2", else hottest first. */
  private static Object list(String cate, Req r) {
    List<JsonObject> hits = new ArrayList<>();
    for (JsonElement e : Backend.data("demand-catalog")) {
      JsonObject v = e.getAsJsonObject();
      if (v.get("cate").getAsString().equals(cate) && same(v, "type", r.get("type")) && same(v, "region", r.get("region"))
          && same(v, "year", r.get("year")) && contains(v, "name", r.get("keyword"))) hits.add(v);
    }
    if ("2".equals(r.get("order"))) hits.sort(Comparator.comparing((JsonObject v) -> v.get("playdata").getAsString()).reversed());
    else hits.sort(Comparator.comparing((JsonObject v) -> v.get("hot").getAsInt()).reversed());
    JsonArray out = new JsonArray();
    for (JsonElement e : Backend.page(toArray(hits), r)) {
      JsonObject v = new JsonObject();
      for (String f : LIST_FIELDS) v.add(f, e.getAsJsonObject().get(f));
      out.add(v);
    }
    return answer(out);
  }

  /** The filter conditions of one category: every type, region and year its titles have. */
  private static Object tags(String cate) {
    Map<String, Set<String>> tags = new LinkedHashMap<>();
    for (String f : new String[] {"type", "region", "year"}) tags.put(f, new TreeSet<>(Comparator.reverseOrder()));
    for (JsonElement e : Backend.data("demand-catalog")) {
      JsonObject v = e.getAsJsonObject();
      if (v.get("cate").getAsString().equals(cate)) for (String f : tags.keySet()) tags.get(f).add(v.get(f).getAsString());
    }
    return Backend.ok(tags);
  }

  /** An empty page has no data, as the app expects ("no data" when data is missing). */
  private static Object answer(JsonArray page) { return Backend.ok(page.size() == 0 ? null : page); }

  private static boolean same(JsonObject v, String field, String want) {
    return want == null || want.isEmpty() || want.equals(v.get(field).getAsString());
  }

  private static boolean contains(JsonObject v, String field, String keyword) {
    return keyword == null || keyword.isEmpty() || v.get(field).getAsString().contains(keyword);
  }

  private static JsonArray toArray(List<JsonObject> list) {
    JsonArray a = new JsonArray();
    list.forEach(a::add);
    return a;
  }
}
