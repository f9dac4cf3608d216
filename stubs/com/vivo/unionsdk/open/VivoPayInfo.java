/*
 * Stand-in for the channel SDK's pay request, built by its Builder.
 */
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    private String appId;
    private String cpOrderNo;
    private String notifyUrl;
    private String orderAmount;
    private String productDesc;
    private String productName;
    private String vipLevel;
    private String roleLevel;
    private String roleId;
    private String roleName;
    private String serverName;
    private String vivoSignature;
    private String extUid;

    public String getCpOrderNo() { return cpOrderNo; }
    public String getOrderAmount() { return orderAmount; }
    public String getVivoSignature() { return vivoSignature; }
    public String getExtUid() { return extUid; }

    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setAppId(String v) { info.appId = v; return this; }
        public Builder setCpOrderNo(String v) { info.cpOrderNo = v; return this; }
        public Builder setNotifyUrl(String v) { info.notifyUrl = v; return this; }
        public Builder setOrderAmount(String v) { info.orderAmount = v; return this; }
        public Builder setProductDesc(String v) { info.productDesc = v; return this; }
        public Builder setProductName(String v) { info.productName = v; return this; }
        public Builder setVipLevel(String v) { info.vipLevel = v; return this; }
        public Builder setRoleLevel(String v) { info.roleLevel = v; return this; }
        public Builder setRoleId(String v) { info.roleId = v; return this; }
        public Builder setRoleName(String v) { info.roleName = v; return this; }
        public Builder setServerName(String v) { info.serverName = v; return this; }
        public Builder setVivoSignature(String v) { info.vivoSignature = v; return this; }
        public Builder setExtUid(String v) { info.extUid = v; return this; }

        public VivoPayInfo build() { return info; }
    }
}
