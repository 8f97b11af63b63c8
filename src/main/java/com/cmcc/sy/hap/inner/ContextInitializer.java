/*
 * Stores ctx's application context rather than ctx, so a passed Activity is not kept; a null ctx
 * throws.
 */
package com.cmcc.sy.hap.inner;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Keeps the application context, taken when ApplicationProvider starts.
 */
public class ContextInitializer {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
