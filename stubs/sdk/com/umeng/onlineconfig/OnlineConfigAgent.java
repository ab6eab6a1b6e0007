// Stand-in for the Umeng online-config SDK (not served here). The online parameters come from a
// local setting: each JVM system property "onlineconfig.<name>" (baseURLIN, baseURLOUT,
// downloadURL, ...) is the parameter <name>. The start command and the tests set them to the
// stand-in server's address.
package com.umeng.onlineconfig;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigAgent {
    private static final String PREFIX = "onlineconfig.";
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public JSONObject getConfigParamsJson(Context context) {
        JSONObject json = new JSONObject();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX)) {
                try {
                    json.put(name.substring(PREFIX.length()), System.getProperty(name));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return json;
    }
}
