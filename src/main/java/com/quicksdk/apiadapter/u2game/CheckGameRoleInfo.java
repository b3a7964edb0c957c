package com.quicksdk.apiadapter.u2game;

import com.quicksdk.entity.GameRoleInfo;

/**
 * Fills the empty fields of a role before it is read; the work is Utiles.checkRoleInfo's.
 */
public class CheckGameRoleInfo {
    // Most role fields are numbers (ids, levels, balance, power), so an empty one becomes "0".
    private static final String DEFAULT_VALUE = "0";

    /**
     * The role and "0" are passed on; the result is whatever Utiles.checkRoleInfo returns.
     */
    public static GameRoleInfo setGameRoleInfo(GameRoleInfo roleInfo) {
        return Utiles.checkRoleInfo(roleInfo, DEFAULT_VALUE);
    }
}
