/*
 * A process-wide singleton that opens named files from the app's assets and decodes them into
 * Drawables. Failures are logged and return null.
 */
package com.tellelix.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tellelix.log.MidLog;

import java.io.InputStream;

/**
 * 读取 assets 中的图片资源
 */
public class ResourceManager {

    private static ResourceManager global;
    private final Context context;

    private ResourceManager(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity passed in the first call.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static synchronized ResourceManager getGlobal(Context context) {
        if (global == null)
            global = new ResourceManager(context);
        return global;
    }

    public Drawable getDrawable(String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return Drawable.createFromStream(in, name);
        } catch (Exception e) {
            MidLog.e(e);
            return null;
        }
    }
}
