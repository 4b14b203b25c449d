/*
 * Builds the client's user agent string and turns parameter maps into URL query strings. The three
 * encoders share one pattern: walk the map's keys in its iteration order, skip null values,
 * percent-encode each key and value with Uri.encode, and keep a running pair count so an & is
 * written only before the second and later pairs. They differ in how arrays and JSON arrays expand
 * into repeated keys.
 */
package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelnonix.android.util.AppUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginUtil {
    
    /**
     * Produces semicolon-terminated key=value fields; the version name is joined directly onto
     * YPmobile with no separator, and ls carries the build source.
     */
    public static String createUserAgent(Context ctx) {
        String versionName = AppUtil.getVersionName(ctx, ctx.getPackageName());
        String buildSource = BuildUtil.getBuildSource();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        return "label=ypmobapp;anv=YPmobile" + versionName + ";os=Android " + Build.VERSION.RELEASE + ";dev=" + Build.DEVICE + ";devm=" + Build.MODEL +
                ";man=" + Build.MANUFACTURER + ";ls=" + buildSource + ";";
    }
    
    /**
     * A null value drops the whole pair rather than writing an empty one, so {a="x y", b=null,
     * c="1"} in an insertion-ordered map gives "a=x%20y&c=1".
     */
    public static String uriEncodeParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value != null) {
                if (count > 0) {
                    builder.append("&");
                }
                
                builder.append(Uri.encode(key));
                builder.append("=");
                builder.append(Uri.encode(value));
                count++;
            }
        }

        return builder.toString();
    }

    public static String uriEncodeObjectParams(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                // An Object[] becomes one pair per element under key[], with the brackets
                // percent-encoded, so ids=[1,2] gives "ids%5B%5D=1&ids%5B%5D=2"; an empty array
                // writes nothing and leaves the count unchanged.
                if (value instanceof Object[]) {
                    String new_key = key + "[]";
                    for (Object item: (Object[]) value) {
                        if (count > 0) {
                            builder.append("&");
                        }
                        builder.append(Uri.encode(new_key));
                        builder.append("=");
                        builder.append(Uri.encode(item.toString()));
                        count++;
                    }

                } else {
                    // Any other non-null value, numbers and booleans included, is sent in its
                    // toString form.
                    if (count > 0) {
                        builder.append("&");
                    }
                    builder.append(Uri.encode(key));
                    builder.append("=");
                    builder.append(Uri.encode(value.toString()));
                    count++;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Extends the object encoder with JSONArray values, each element read as a JSON object.
     */
    public static String uriEncodeObjectJsonParams(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        int count = 0;

        for (String key : params.keySet()) {
            Object value = params.get(key);

            if (value != null) {
                if (value instanceof Object[]) {
                    String new_key = key + "[]";
                    for (Object item: (Object[]) value) {
                        if (count > 0) {
                            builder.append("&");
                        }
                        builder.append(Uri.encode(new_key));
                        builder.append("=");
                        builder.append(Uri.encode(item.toString()));
                        count++;
                    }
                }
                else if (value instanceof JSONArray) {
                    String new_key = key + "[]";
                    JSONArray array = (JSONArray) value;

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        Iterator<String> keys = object.keys();

                        while (keys.hasNext()) {
                            String jsonObjKey = keys.next();
                            Object jsonObjValue = object.opt(jsonObjKey);
                            // Every field of every element shares the same key[] prefix with no
                            // element index, so items=[{"n":"a"},{"n":"b"}] gives items[][n]=a
                            // then items[][n]=b, encoded, and elements are told apart only by
                            // their order in the output.
                            String raw_new_key = String.format(new_key + "[%s]", jsonObjKey);

                            if (count > 0) {
                                builder.append("&");
                            }
                            builder.append(Uri.encode(raw_new_key));
                            builder.append("=");
                            builder.append(Uri.encode(jsonObjValue.toString()));
                            count++;
                        }
                    }
                }
                else {
                    if (count > 0) {
                        builder.append("&");
                    }
                    builder.append(Uri.encode(key));
                    builder.append("=");
                    builder.append(Uri.encode(value.toString()));
                    count++;
                }
            }
        }
        return builder.toString();
    }
}
