// Stand-in for the GMT box SDK's feature list: the panels FloatViewImpl asks the box to offer.
package com.cydator.sdk.common.base.inerface;

public enum GmtFeature {
    SPEED,
    SIMULATE_CLICK,
    PIP,
    SCREEN_RECORD,
    SIMULATE_CLICK_REMOTE_PLAN
}
