/*
 * Holds the role and server details the game reports. checkResult requires each of the five
 * constructor values to be non-empty, testing them in order, and returns the message of the first
 * empty one or true when all are filled.
 */
package com.u2.sdk.core.model;

import android.util.ArrayMap;

public class U2RoleParams extends U2Params {
    private String roleID;
    private String roleName;
    private String serverID;
    private String serverName;
    private String level;
    /**
     * Not set by the constructor and not tested by checkResult; toString prints it as it stands.
     */
    private ArrayMap<String, String> more;

    public U2RoleParams(String roleID, String roleName, String serverID, String serverName, String level) {
        this.roleID = roleID;
        this.roleName = roleName;
        this.serverID = serverID;
        this.serverName = serverName;
        this.level = level;
    }

    @Override
    public U2Pair<Boolean, String> checkResult() {
        if (isEmpty(roleID)) return new U2Pair<>(false, "上报角色信息参数 角色id 不能为空");
        if (isEmpty(roleName)) return new U2Pair<>(false, "上报角色信息参数 角色名称 不能为空");
        if (isEmpty(serverID)) return new U2Pair<>(false, "上报角色信息参数 服务器ID 不能为空");
        if (isEmpty(serverName)) return new U2Pair<>(false, "上报角色信息参数 服务器名称 不能为空");
        if (isEmpty(level)) return new U2Pair<>(false, "上报角色信息参数 角色等级 不能为空");
        return new U2Pair<>(true, "上报角色信息参数成功");
    }

    @Override
    public String toString() {
        return "角色上报参数 {" +
                " roleID='" + roleID + '\'' +
                ", roleName='" + roleName + '\'' +
                ", serverID='" + serverID + '\'' +
                ", serverName='" + serverName + '\'' +
                ", level='" + level + '\'' +
                ", more=" + more +
                '}';
    }
}
