/*
 * Callback that receives one DeductionInfoResult.DataBean entry.
 */
package com.u2.sdk.domain;

public interface SetOnSelectDeduction {
    void getDeduction(DeductionInfoResult.DataBean data);
}
