/*
 * Keeps the translation and screenshot-box settings in static fields that the SDK shares, and
 * moves them to and from two FastKV stores, "translate" and "gmtbox". The resume methods load the
 * saved values into the fields, and the save methods write them back. saveFanyiState and
 * saveGmtBox also show or hide the matching float through FloatViewImpl when an instance exists.
 * Until a resume method runs, the fields keep their initial values: Chinese to English, title
 * English, translation off, box on.
 */
package com.u2.sdk.fytapi;

import android.content.Context;

import com.u2.sdk.floatwindow.FloatViewImpl;

import third.fastkv.FastKV;

public class QyFloatState {

    public static String FLOAT_TITLE = "English";

    public static String FROM = QyFanyiLanguage.ZH;

    /**
     * Target language code; the float bubble picks its icon from it and the screenshot request
     * sends it as lang.
     */
    public static String TO = QyFanyiLanguage.EN;

    public static boolean isGMTOPEN = true;

    public static boolean gmtOPEN = true;

    public static boolean isFYOPEN = false;

    public static boolean fyOPEN = false;

    /**
     * The defaults match the field initial values, so with nothing saved, translation stays off.
     */
    public static void resumeTranslateOptions(Context c) {
        FastKV fastKV = new FastKV.Builder(c, "translate").build();
        fyOPEN = fastKV.getBoolean("translateState", false);
        FROM = fastKV.getString("translateFrom",
                QyFanyiLanguage.ZH);
        TO = fastKV.getString("translateTo",
                QyFanyiLanguage.EN);
        FLOAT_TITLE = fastKV.getString("translateTitle", "English");
    }

    /**
     * Stores and applies the new languages in one step, and always turns translation on.
     */
    public static void savingTranslateOptions(Context c, String fromLang, String toLang, String langTitle) {
        FastKV fastKV = new FastKV.Builder(c, "translate").build();
        fastKV.putBoolean("translateState", true);
        fastKV.putString("translateFrom", fromLang);
        fastKV.putString("translateTo", toLang);
        fastKV.putString("translateTitle", langTitle);

        QyFloatState.fyOPEN = true;
        QyFloatState.FROM = fromLang;
        QyFloatState.TO = toLang;
        QyFloatState.FLOAT_TITLE = langTitle;
    }

    /**
     * Stores fyOPEN as it is already set, then shows or hides the translate float to match it.
     */
    public static void saveFanyiState(Context c) {
        FastKV fastKV = new FastKV.Builder(c, "translate").build();
        fastKV.putBoolean("translateState", QyFloatState.fyOPEN);
        FloatViewImpl impl = FloatViewImpl.getInstance();
        if (impl != null) {
            if (QyFloatState.fyOPEN) {
                impl.showTranslateFloat();
            } else {
                impl.hideTranslateFloat();
            }
        }
    }

    public static void resumeGmtBox(Context c) {
        FastKV fastKV = new FastKV.Builder(c, "gmtbox").build();
        gmtOPEN = fastKV.getBoolean("gmtbox_shot_hide", true);
    }

    /**
     * Stores gmtOPEN under the key that resumeGmtBox reads, then shows or hides the box float to
     * match it.
     */
    public static void saveGmtBox(Context c) {
        FastKV fastKV = new FastKV.Builder(c, "gmtbox").build();
        fastKV.putBoolean("gmtbox_shot_hide", gmtOPEN);
        FloatViewImpl impl = FloatViewImpl.getInstance();
        if (impl != null) {
            if (QyFloatState.gmtOPEN) {
                impl.showGmtBoxFloat();
            } else {
                impl.hideGmtBoxFloat();
            }
        }
    }
}
