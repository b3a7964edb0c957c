/*
 * Looks up app resource ids at run time by name, either through Resources.getIdentifier or by
 * reflecting over the app's generated R class.
 */
package com.u2.sdk.util;

import android.content.Context;
import android.util.Log;

/**
 * 类的作用:获取R文件下的资源
 */
public enum MResource {
    ;
    private static final String TAG = "MResource";
    /**
     * Returns 0 when nothing matches, after logging it. className is the resource type, such as
     * color or layout.
     */
    public static int getIdByName(Context context, String className, String resName) {
        int resourceId = context.getResources().getIdentifier(resName, className, context.getPackageName());
        if(resourceId==0){
            Log.e(TAG,"Cannot find resource id for: "+resName);
        }
        return resourceId;
    }

    /**
     * Finds the nested R class whose name after the $ equals className, for example R$styleable
     * for styleable, then reads the static field called name. It returns null if the class or
     * field is missing, if the value is not an array, or if reflection fails.
     */
    public static int[] getIdsByName(Context context, String className, String name) {
        int[] ids = null;
        String packageName = context.getPackageName();
        try {
            Class<?> r = Class.forName(packageName + ".R");
            Class<?>[] classes = r.getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            if (desireClass != null) {
                Object fieldValue = desireClass.getField(name).get(desireClass);
                if(fieldValue!=null&&fieldValue.getClass().isArray()){
                    ids = (int[]) fieldValue;
                }else{
                    Log.e(TAG,"Field is not an array or null for: "+name);
                }
            } else {
                Log.e(TAG,"Cannot find desire class for: "+className);
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG,"Exception occurred while getting resource ids",e);
        }
        return ids;
    }
}
