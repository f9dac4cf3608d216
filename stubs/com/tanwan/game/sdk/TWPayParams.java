/*
 * Stand-in for the game SDK host's pay request, as the game fills it in.
 */
package com.tanwan.game.sdk;

public class TWPayParams
{
    private String orderID;
    private String extension;
    private float price;
    private String productName;
    private String productDesc;
    private String vip;
    private int roleLevel;
    private String roleId;
    private String roleName;
    private String serverName;

    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getVip() { return vip; }
    public void setVip(String vip) { this.vip = vip; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
}
