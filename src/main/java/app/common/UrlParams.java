/*
 * Builds a form-style query string from key/value pairs, URL-encoding each key and value as UTF-8
 * and dropping pairs whose value is null.
 */
package app.common;

import com.xiaomi.ad.common.util.MLog;

import java.net.URLEncoder;
import java.util.List;

import network.KeyValuePair;

public abstract class UrlParams {
    private static final String logTag = "n";

    public static String toQueryString(List<KeyValuePair> params) {
        StringBuffer query = new StringBuffer();
        if (params != null) {
            for (KeyValuePair pair : params) {
                try {
                    // Only a null value is skipped; a null key makes encode throw, and that aborts
                    // the whole result.
                    if (pair.getValue() == null) {
                        continue;
                    }
                    query.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
                    query.append("=");
                    query.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                    query.append("&");
                } catch (Exception e) {
                    MLog.i(logTag, "Failed to convert from param list to string: " + e.toString());
                    MLog.i(logTag, "pair: " + String.valueOf(pair));
                    // Any failure discards the partial output and returns null rather than an
                    // empty string, so callers must tell the two apart.
                    return null;
                }
            }

        }

        // Each pair leaves a trailing '&', so [(a,1),(b,2)] becomes a=1&b=2 after this trim; a
        // null or empty list yields an empty string.
        if (query.length() > 0) {
            query.deleteCharAt(query.length() - 1);
        }
        return query.toString();
    }

}
