// Stand-in for the app's backend servers, which can't be had: the calls of the app's setting area (latest app
// version and its package file, user feedback, the account server: login, register, password reset, avatar, user
// info, and the SMS check code for register (type 1) and reset (type 2); type 3 is LiveApi's).
package backend;

import com.google.gson.*;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;

final class SettingApi {
  /** Accounts by uid, seeded from setting-accounts.json; register, reset and avatar change them in memory. */
  static final Map<String, JsonObject> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
  static final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
  private static final String[] USER_FIELDS = {"uid", "truename", "email", "phone", "member", "address", "gender",
      "head_pic", "sourcid", "createdate", "birthday", "signature", "thumbnail", "identity"};
  private static final Random random = new Random();

  static void register() {
    for (JsonElement e : Backend.data("setting-accounts")) accounts.put(text(e, "uid"), e.getAsJsonObject());
    Backend.on("version", "querylastversion", r -> {
      JsonObject latest = null;
      for (JsonElement e : Backend.data("setting-versions")) {
        if (text(e, "type").equals(r.get("type")) && (latest == null || newer(text(e, "versionname"), text(latest, "versionname")))) latest = e.getAsJsonObject();
      }
      JsonArray out = new JsonArray();
      if (latest != null) {
        JsonObject v = new JsonObject();
        v.add("versionname", latest.get("versionname"));
        v.addProperty("addres", "http://prog.tvapp.example/app/download/" + text(latest, "file"));
        v.add("content", latest.get("content"));
        out.add(v);
      }
      return Backend.ok(out);
    });
    for (JsonElement e : Backend.data("setting-versions")) {
      String file = text(e, "file"), name = text(e, "versionname");
      int size = e.getAsJsonObject().get("size").getAsInt();
      Backend.on(file, null, r -> {
        StringBuilder b = new StringBuilder(size);
        while (b.length() < size) b.append("MobileTV ").append(name).append(" package\n");
        return b.substring(0, size);
      });
    }
    Backend.on("userproblem", "addUserProblem", r -> {
      if (r.get("content") == null || r.get("content").trim().isEmpty()) return Backend.fail("反馈内容不能为空");
      Map<String, String> f = new LinkedHashMap<>();
      for (String k : new String[] {"userId", "type", "content", "model", "system", "network"}) f.put(k, r.get(k));
      feedback.add(f);
      return Backend.ok(null);
    });
    Backend.on("TransferUserLogin.aspx", null, r -> {
      JsonObject a = r.get("email") != null ? find("email", r.get("email")) : find("phone", r.get("phone"));
      if (a == null || !text(a, "password").equals(r.get("password"))) return answer("400", "用户名或密码错误", null);
      return answer("200", "登录成功", user(a));
    });
    Backend.on("TransferRegister.aspx", null, r -> {
      String phone = r.get("phone"), password = r.get("password");
      if (phone == null || !phone.matches("1\\d{10}") || password == null || password.length() < 6) return answer("400", "参数错误", null);
      if (find("phone", phone) != null) return answer("400", "用户已存在", null);
      JsonObject a = new JsonObject();
      synchronized (accounts) {
        long uid = 10000;
        for (String id : accounts.keySet()) uid = Math.max(uid, Long.parseLong(id));
        for (String f : USER_FIELDS) a.addProperty(f, "");
        a.addProperty("uid", String.valueOf(uid + 1));
        a.addProperty("phone", phone);
        a.addProperty("password", password);
        a.addProperty("name", r.get("name"));
        a.addProperty("truename", r.get("truename"));
        a.addProperty("sourcid", r.get("sourcid"));
        a.addProperty("member", "0");
        a.addProperty("identity", r.get("type"));
        a.addProperty("createdate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        accounts.put(text(a, "uid"), a);
      }
      return answer("200", "注册成功", user(a));
    });
    Backend.on("TransferForgotPass.aspx", null, r -> {
      JsonObject a = find("phone", r.get("phone"));
      String password = r.get("newpassword");
      if (a == null) return answer("400", "用户不存在", null);
      if (password == null || password.length() < 6) return answer("400", "参数错误", null);
      a.addProperty("password", password);
      return answer("200", "修改成功", null);
    });
    Backend.on("TransferAvatar.aspx", null, r -> {
      JsonObject a = accounts.get(r.get("uid"));
      if (a == null || r.get("headpic") == null) return answer("400", a == null ? "用户不存在" : "没有图片", null);
      a.addProperty("head_pic", "http://api.example/Transfer/headpic/" + text(a, "uid") + "/" + r.get("headpic"));
      return answer("200", "上传成功", null);
    });
    Backend.on("TransferUserInfo.aspx", null, r -> {
      JsonObject a = accounts.get(r.get("fid"));
      return a == null ? answer("400", "用户不存在", null) : answer("200", "", user(a));
    });
    Backend.on("SendCheckCode", null, SettingApi::sendCheckCode);
  }

  /** Register (type 1) and reset (type 2) codes, signed with the key of their type; any other type is LiveApi's. */
  static Object sendCheckCode(Req r) throws Exception {
    String phone = r.get("phone"), type = r.get("type");
    if (!"1".equals(type) && !"2".equals(type)) return LiveApi.sendCheckCode(r);
    boolean signed = false;
    for (JsonElement e : Backend.data("setting-sms")) {
      signed |= text(e, "type").equals(type) && md5(phone + text(e, "key") + r.get("platform") + text(e, "salt") + type + "2013")
          .equalsIgnoreCase(String.valueOf(r.get("val")));
    }
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("success", signed && phone != null && phone.matches("1\\d{10}"));
    if (Boolean.TRUE.equals(m.get("success"))) m.put("code", String.format("%06d", random.nextInt(1000000)));
    return m;
  }

  private static JsonObject find(String field, String value) {
    synchronized (accounts) {
      for (JsonObject a : accounts.values()) if (value != null && value.equals(text(a, field))) return a;
    }
    return null;
  }

  /** The account's public fields (no password). */
  private static JsonObject user(JsonObject a) {
    JsonObject u = new JsonObject();
    for (String f : USER_FIELDS) u.add(f, a.get(f));
    return u;
  }

  private static Map<String, Object> answer(String code, String msg, Object data) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", code);
    m.put("msg", msg);
    if (data != null) m.put("data", data);
    return m;
  }

  private static boolean newer(String a, String b) {
    String[] x = a.split("\\."), y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
      if (d != 0) return d > 0;
    }
    return false;
  }

  private static String text(JsonElement e, String key) {
    JsonElement v = e.getAsJsonObject().get(key);
    return v == null || v.isJsonNull() ? "" : v.getAsString();
  }

  private static String md5(String s) throws Exception {
    return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
  }
}
