// Stand-in for the GMT box SDK's resource helper: looks up layouts and drawables by name in the app's resources.
package com.cydator.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

public class ResourceHelper {
    public static Context context;
    private static ResourceHelper instance;

    private ResourceHelper() {
    }

    public static synchronized ResourceHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new ResourceHelper();
        }
        if (ctx != null) {
            context = ctx;
        }
        return instance;
    }

    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public View inflateLayout(String name) {
        int id = getId(name, "layout");
        if (id == 0) {
            return null;
        }
        return LayoutInflater.from(context).inflate(id, null);
    }

    public Drawable getDrawable(String name) {
        int id = getId(name, "drawable");
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
