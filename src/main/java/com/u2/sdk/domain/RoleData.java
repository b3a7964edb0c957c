package com.u2.sdk.domain;

/**
 * 角色信息
 */
public class RoleData {

	/**
	 * All fields are Strings, including the level, and none of them are checked.
	 */
	public String serverid;	// 服务器id

	public String servername;	// 服务器名

	public String roleid;	// 角色id

	public String gid;

	public String roleName;	// 角色名

	public String roleLevel;	// 角色等级

	public String trname;

	public String username; //用户账号

}
