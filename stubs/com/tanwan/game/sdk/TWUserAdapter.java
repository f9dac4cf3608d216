/*
 * Stand-in for the game SDK host's user adapter, the base that a channel plug-in extends.
 */
package com.tanwan.game.sdk;

public abstract class TWUserAdapter
{
    public abstract void login();

    public abstract void logout();

    public abstract void exit();

    /** The host's base handling: it keeps the role data. */
    public void submitExtraData(TWUserExtraData extraData)
    {
        TWSDK.getInstance().userExtraData = extraData;
    }

    public abstract void startGameCenter(String s);

    public abstract boolean isSupportMethod(String methodName);
}
