/*
 * Stand-in for Splunk Mint crash reporting (com.splunk.mint), an outside service that can't be had
 * here: its call only logs through android.util.Log.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
        Log.d("Mint", "initAndStartSession");
    }
}
