/*
 * Stand-in for the game SDK host's connect module: it keeps the player's real-name state.
 */
package com.tanwan.game.sdk.connect;

public class TwConnectSDK
{
    private static final TwConnectSDK instance = new TwConnectSDK();
    private final AuthenticationBean authenticationBean = new AuthenticationBean();

    public static TwConnectSDK getInstance()
    {
        return instance;
    }

    public AuthenticationBean getAuthenticationBean()
    {
        return authenticationBean;
    }

    public static class AuthenticationBean
    {
        private int code;
        private int age;

        public int getCode() { return code; }
        public void setCode(int code) { this.code = code; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
    }
}
