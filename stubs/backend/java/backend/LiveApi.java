// Stand-in for the app's backend servers, which can't be had: the calls of the app's live area (channels of a
// category with the programme on air and the next one, programme guide per channel and date, play rights of a
// channel, order information, SMS check code, play-url JSON). Channel categories are StartApi's; play rights and
// SMS codes share their routes with DemandApi and SettingApi, which hand a channel's or a live code here.
package backend;

import com.google.gson.*;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

final class LiveApi {
  /** The guide covers 7 past days, today and 3 coming days, the dates the app offers. */
  private static final int PAST_DAYS = 7, NEXT_DAYS = 3;
  private static final String[] RATES = {"suit", "high", "standard", "easy"};
  private static final Random random = new Random();

  static void register() {
    Backend.on("channel", "querychannel", r -> {
      JsonArray out = new JsonArray();
      String now = new SimpleDateFormat("HH:mm").format(new Date());
      for (JsonElement e : Backend.data("live-channels")) {
        JsonObject c = e.getAsJsonObject();
        if (!c.get("classifyid").getAsString().equals(r.get("classifyid"))) continue;
        String id = c.get("channelid").getAsString();
        JsonArray today = epg(id, day(0));
        int i = 0;
        while (i + 1 < today.size() && text(today.get(i + 1), "epgtime").compareTo(now) <= 0) i++;
        JsonElement next = i + 1 < today.size() ? today.get(i + 1) : epg(id, day(1)).get(0);
        JsonObject ch = new JsonObject();
        for (String f : new String[] {"channelid", "channelname", "logo", "screenshot"}) ch.add(f, c.get(f));
        ch.addProperty("nowepgtime", text(today.get(i), "epgtime"));
        ch.addProperty("nowepgname", text(today.get(i), "epgname"));
        ch.addProperty("nextepgtime", text(next, "epgtime"));
        ch.addProperty("nextepgname", text(next, "epgname"));
        out.add(ch);
      }
      return Backend.ok(out);
    });
    Backend.on("channel", "queryepg", r -> {
      if (channel(r.get("channelid")) == null) return Backend.fail("频道不存在");
      return Backend.ok(epg(r.get("channelid"), r.get("epgdata")));
    });
    Backend.on("playurl", null, r -> {
      Map<String, Object> m = new LinkedHashMap<>();
      String id = r.get("channelid"), delay = r.get("delay");
      if (!Backend.bought(id)) {
        m.put("code", -1);
        m.put("message", "您尚未订购该频道");
        return m;
      }
      m.put("code", 0);
      m.put("message", "");
      m.put("url", "http://prog.tv-service.example/hls/" + id + "/" + r.get("rate") + ".m3u8" + (delay == null ? "" : "?delay=" + delay));
      return m;
    });
    Backend.on("system", "queryOrderInformation", LiveApi::orders);
  }

  /** Play rights of a live channel (type 1): unpaid unless a test marked it bought; then its play urls per quality. */
  static Object userpower(Req r) {
    String id = r.get("contentId");
    if (!Backend.bought(id)) return Backend.fail("您尚未订购该频道");
    Map<String, Object> d = new LinkedHashMap<>();
    d.put("randomcode", Long.toHexString(random.nextLong()));
    d.put("chargeflag", "1");
    for (String rate : RATES) d.put(rate, "http://prog.tv-service.example/live/playurl.m3u8?channelid=" + id + "&rate=" + rate);
    return Backend.ok(d);
  }

  /** The packages of this type that hold the content; every value URL-encoded, as the app decodes them. */
  static Object orders(Req r) throws Exception {
    String id = r.get("contentId"), type = r.get("type");
    JsonArray order = new JsonArray(), details = new JsonArray(), online = new JsonArray(), sms = new JsonArray(), phone = new JsonArray();
    for (JsonElement e : Backend.data("live-packages")) {
      JsonObject p = e.getAsJsonObject();
      JsonArray ids = p.getAsJsonArray("contentIds");
      if (!p.get("type").getAsString().equals(type) || !(ids.contains(new JsonPrimitive(String.valueOf(id))) || ids.contains(new JsonPrimitive("*")))) continue;
      String pid = p.get("id").getAsString();
      order.add(item(pid, p.get("name").getAsString() + " " + p.get("price").getAsString(), type, Backend.bought(id) ? "1" : "0"));
      for (JsonElement d : p.getAsJsonArray("details")) details.add(item(pid, d.getAsString(), type, "0"));
      if (sms.size() == 0) {
        online.add(item(pid, "http://prog.example/order.html?package=" + pid + "&contentId=" + id, type, "0"));
        sms.add(item(pid, p.get("sms").getAsString(), type, "0"));
        phone.add(item(pid, p.get("phone").getAsString(), type, "0"));
      }
    }
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("orderData", order);
    m.put("detailsData", details);
    m.put("onlineOrderData", online);
    m.put("messageOrderData", sms);
    m.put("phoneOrderData", phone);
    return m;
  }

  /** Sends a 6-digit code to a mobile number when the request is signed with the key of its type; answers the code. */
  static Object sendCheckCode(Req r) throws Exception {
    String phone = r.get("phone"), type = r.get("type");
    boolean signed = false;
    for (JsonElement e : Backend.data("live-sms")) {
      JsonObject k = e.getAsJsonObject();
      signed |= k.get("type").getAsString().equals(type) && md5(phone + k.get("key").getAsString() + r.get("platform")
          + k.get("salt").getAsString() + type + "2013").equalsIgnoreCase(String.valueOf(r.get("val")));
    }
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("success", signed && phone != null && phone.matches("1\\d{10}"));
    if (Boolean.TRUE.equals(m.get("success"))) m.put("code", String.format("%06d", random.nextInt(1000000)));
    return m;
  }

  /** The channel's daily schedule dated {@code date}; empty outside the guide's days. */
  static JsonArray epg(String channelId, String date) {
    JsonArray out = new JsonArray();
    JsonObject c = channel(channelId);
    boolean inGuide = false;
    for (int d = -PAST_DAYS; d <= NEXT_DAYS; d++) inGuide |= day(d).equals(date);
    if (c == null || !inGuide) return out;
    for (JsonElement e : Backend.data("live-epg")) {
      JsonObject s = e.getAsJsonObject();
      if (!s.get("channelid").getAsString().equals(channelId)) continue;
      for (JsonElement p : s.getAsJsonArray("programmes")) {
        String time = p.getAsJsonArray().get(0).getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("epgid", channelId + "-" + date.replace("-", "") + time.replace(":", ""));
        o.addProperty("epgname", p.getAsJsonArray().get(1).getAsString());
        o.addProperty("epgtime", time);
        o.addProperty("epgdata", date);
        o.addProperty("channelid", channelId);
        o.add("channelname", c.get("channelname"));
        out.add(o);
      }
    }
    return out;
  }

  private static JsonObject channel(String id) {
    for (JsonElement e : Backend.data("live-channels")) {
      if (e.getAsJsonObject().get("channelid").getAsString().equals(id)) return e.getAsJsonObject();
    }
    return null;
  }

  private static JsonObject item(String messageId, String content, String type, String state) throws Exception {
    JsonObject o = new JsonObject();
    o.addProperty("messageId", URLEncoder.encode(messageId, "UTF-8"));
    o.addProperty("content", URLEncoder.encode(content, "UTF-8"));
    o.addProperty("type", URLEncoder.encode(type, "UTF-8"));
    o.addProperty("state", state);
    return o;
  }

  /** yyyy-MM-dd of today plus {@code offset} days. */
  static String day(int offset) {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DAY_OF_MONTH, offset);
    return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
  }

  private static String text(JsonElement e, String key) {
    return e.getAsJsonObject().get(key).getAsString();
  }

  private static String md5(String s) throws Exception {
    return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
  }
}
