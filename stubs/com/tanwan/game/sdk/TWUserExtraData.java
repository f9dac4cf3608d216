/*
 * Stand-in for the game SDK host's role data, as the game fills it in.
 */
package com.tanwan.game.sdk;

public class TWUserExtraData
{
    private String roleID;
    private String roleLevel;
    private String roleName;
    private String serverID;
    private String serverName;

    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
}
