/*
 * Holds the game and app ids given at start-up, and checkResult reports whether both are positive,
 * with a message for the first one that is not.
 */
package com.u2.sdk.core.model;

/**
 * 初始化参数
 */
public class U2InitParams extends U2Params {
    public final int gameID;
    public final int appID;

    public U2InitParams(int gameID, int appID) {
        this.gameID = gameID;
        this.appID = appID;
    }

    @Override
    public U2Pair<Boolean, String> checkResult() {
        if (gameID <= 0) return new U2Pair<>(false, "初始化参数 gameID 异常.");
        if (appID <= 0) return new U2Pair<>(false, "初始化参数 appID 异常.");

        return new U2Pair<>(true, "初始化参数正确");
    }

    @Override
    public String toString() {
        return "初始化参数 {" +
                "gameID=" + gameID +
                ", appID=" + appID + '\'' +
                '}';
    }
}
