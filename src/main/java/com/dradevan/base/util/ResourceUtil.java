/*
 * Looks up resource ids at run time by name and type through Resources.getIdentifier, in the
 * package of the given context. Each typed getter only fixes the type string. getString builds on
 * getStringId using the Application that DradeVan.onCreate stores in PowerBase, so it must not be
 * called before that.
 */
package com.dradevan.base.util;

import android.content.Context;

import com.dradevan.base.PowerBase;

/**
 * 按名称取资源 id（context 所在包）
 */
public class ResourceUtil {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * PowerBase.mApplication 中名为 name 的字符串，找不到时为 ""
     */
    public static String getString(String name) {
        int id = getStringId(PowerBase.mApplication, name);
        // getIdentifier returns 0 for an unknown name. Checking for 0 keeps a missing string from
        // reaching getString(id).
        return id == 0 ? "" : PowerBase.mApplication.getString(id);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when nothing matches. Every getter except getString passes that 0 back to its
        // caller unchecked.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
