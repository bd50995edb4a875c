/*
 * Builds identifiers and a device description. The identifiers are made from the current time in
 * milliseconds plus a four-digit random number, and one of them also includes two values from b.
 * The JSON builder puts values from b, Build and constants under fixed keys.
 */
package com.umeng.fb.c;

import android.content.Context;
import android.os.Build;

import com.umeng.common.b;

import org.json.JSONObject;

public class a_2
{
  private static final String a = "com.umeng.fb.c.a";

  public static String a(Context context)
  {
    String str = String.valueOf(System.currentTimeMillis());
    // 1000 + 9000 * random lies in [1000, 10000), so the suffix always has four digits; for
    // example 0.25 gives 3250.
    return "FB[" + b.q(context) + "_" + b.h(context) + "]" + str + String.valueOf((int)(1000.0D + 9000.0D * Math.random()));
  }

  public static String a()
  {
    String str = String.valueOf(System.currentTimeMillis()) + String.valueOf((int)(1000.0D + 9000.0D * Math.random()));
    // Same time-plus-random scheme, with an "RP" prefix and no context values.
    return "RP" + str;
  }

  public static JSONObject b(Context context)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("device_id", b.g(context));
      json.put("idmd5", b.h(context));
      json.put("device_model", Build.MODEL);
      json.put("appkey", b.q(context));
      json.put("channel", b.u(context));
      json.put("app_version", b.e(context));
      json.put("version_code", b.d(context));
      json.put("sdk_type", "Android");
      json.put("sdk_version", "4.3.1.20130620");
      json.put("os", "Android");
      json.put("os_version", Build.VERSION.RELEASE);
      json.put("country", b.p(context)[0]);
      json.put("language", b.p(context)[1]);
      json.put("timezone", b.o(context));
      json.put("resolution", b.s(context));
      json.put("access", b.k(context)[0]);
      json.put("access_subtype", b.k(context)[1]);
      json.put("carrier", b.i(context));
      json.put("cpu", b.a());
      json.put("package", b.v(context));
      return json;
    }
    catch (Exception e)
    {
      // Keys put before the failing call stay in the returned object, so callers can get a partial
      // description.
      e.printStackTrace();
      return json;
    }
  }
}
