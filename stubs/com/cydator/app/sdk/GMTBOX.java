// Stand-in for the GMT box SDK entry: keeps the features last opened.
package com.cydator.app.sdk;

import android.util.Log;

import com.cydator.sdk.common.base.inerface.GmtFeature;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GMTBOX {
    private static final String TAG = "GMTBOX";
    private static volatile List<GmtFeature> openedFeatures = Collections.emptyList();

    public static void openBox(GmtFeature... features) {
        openedFeatures = features == null ? Collections.<GmtFeature>emptyList()
                : Collections.unmodifiableList(Arrays.asList(features.clone()));
        Log.d(TAG, "openBox " + openedFeatures);
    }

    /**
     * Test hook: the features given to the last openBox call.
     */
    public static List<GmtFeature> getOpenedFeatures() {
        return openedFeatures;
    }
}
