// Stand-in for the GMT box SDK's panel listener: told when a box panel is dismissed.
package com.cydator.sdk.common.base.inerface;

public interface GmtBoxViewListener {
    void onPanelDismiss();
}
