// Stand-in for the app's backend servers, which can't be had: the calls the app makes at start
// (channel categories, server time, the subscriber's phone number from the carrier gateway, the push alias).
package backend;

import com.google.gson.*;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.crypto.*;
import javax.crypto.spec.DESKeySpec;

final class StartApi {
  static final Set<String> aliases = Collections.synchronizedSet(new LinkedHashSet<>());

  static void register() {
    Backend.on("channel", "querychannelclassify", r -> {
      JsonArray out = new JsonArray();
      for (JsonElement e : Backend.data("channelclassify")) {
        JsonObject c = e.getAsJsonObject();
        if (r.get("clientflag") == null || r.get("clientflag").equals(c.get("clientflag").getAsString())) out.add(c);
      }
      return Backend.ok(out);
    });
    Backend.on("GetSrvTime.aspx", null, r ->
        "{\"srvtime\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\"}");
    Backend.on("GetMsisdn", null, r -> {
      Map<String, String> m = new LinkedHashMap<>();
      m.put("retCode", "1");
      for (JsonElement e : Backend.data("subscriber")) {
        JsonObject s = e.getAsJsonObject();
        String spid = s.get("spid").getAsString();
        if (spid.equals(r.get("spid")) && md5(spid + r.get("timestamp") + s.get("secret").getAsString()).equals(r.get("response"))) {
          m.put("retCode", "0");
          m.put("mob", encrypt(s.get("msisdn").getAsString(), s.get("key").getAsString()));
        }
      }
      return m;
    });
    Backend.on("push", "addalias", r -> {
      if (r.get("name") == null) return Backend.fail("no alias");
      aliases.add(r.get("name"));
      return Backend.ok(r.get("name"));
    });
  }

  private static String md5(String s) throws Exception {
    return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
  }

  /** The carrier gateway's cipher, as util.md5.CryptoTools.decrypt undoes it: Base64 of DES/ECB/PKCS5Padding over UTF-8. */
  static String encrypt(String s, String key) throws Exception {
    Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
    c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
    return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes("UTF-8")));
  }
}
