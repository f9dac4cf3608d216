/*
 * Connects the game SDK's channel calls to VivoUnionSDK. It reads the app id, key and cp id from
 * the SDK params, registers account, missed-order and login-result callbacks once, and then drives
 * login, payment, logout, exit and role reporting. On login, the account callback stores the open
 * id, fetches channel info, hands a JSON login payload to TWSDK.onLoginResult, queries missed
 * orders and requests real-name info. Payment takes two steps: pay posts the order to a server
 * that returns a signature, then vivoPay sends the order with that signature and the stored open
 * id. All state lives in fields of one lazily created instance, so getParams has to run before
 * pay, and the open id is only set by a login callback.
 */
package com.talletra.sdk.vivo.adapter;

import android.util.Log;

import com.tanwan.game.sdk.TWPayParams;
import com.tanwan.game.sdk.TWSDK;
import com.tanwan.game.sdk.TWSDKParams;
import com.tanwan.game.sdk.TWUserExtraData;
import com.tanwan.game.sdk.connect.TwConnectSDK;
import com.tanwan.gamesdk.callback.LoginForResultListern;
import com.tanwan.gamesdk.net.http.CommomCallBack;
import com.tanwan.gamesdk.net.http.TwHttpRequest;
import com.tanwan.gamesdk.net.http.TwHttpUtils;
import com.tanwan.gamesdk.net.model.GetTokenResult;
import com.tanwan.gamesdk.statistics.util.Util;
import com.tanwan.gamesdk.utils.CommonFunctionUtils;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tsdk
        extends BaseChannelSdk
{
    /**
     * Values read by getParams; mAppId and mAppKey are sent in the signature request, and mAppId
     * also goes into VivoPayInfo.
     */
    private String mAppId;
    private String mAppKey;
    private String mCpId;
    /**
     * Set before any callback is registered, so a second call to init does nothing.
     */
    private boolean mIsInit;
    /**
     * Open id from the most recent account login; vivoPay passes it as the external user id, so it
     * stays null until a login callback has run.
     */
    private String mOpenId;
    /**
     * Written by pay and read by vivoPay; together they carry the notify url and the server
     * signature of the latest order from the first step to the second.
     */
    private String payNotifyUrl;
    private String vivoSign;
    private static Tsdk mInstance;

    private Tsdk() {}
    
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static Tsdk getInstance()
    {
        if (mInstance == null) {
            mInstance = new Tsdk();
        }
        return mInstance;
    }
    
    @Override
    public void getParams(TWSDKParams params)
    {
        // Copies the three channel keys from the SDK params; pay and vivoPay read mAppId, and pay
        // reads mAppKey.
        mAppId = params.getString("vivoUnionAppId");
        mAppKey = params.getString("Vivo_AppKey");
        mCpId = params.getString("Vivo_CpID");
    }
    
    @Override
    public void init()
    {
        if (!mIsInit)
        {
            mIsInit = true;
            Log.i("gamesdk", "s init sdk");
            // Privacy consent is reported before the callbacks are registered and before any other
            // union SDK call in this method.
            VivoUnionSDK.onPrivacyAgreed(TWSDK.getInstance().getContext());
            VivoUnionSDK.registerAccountCallback(TWSDK.getInstance().getContext(), new VivoAccountCallback()
            {
                @Override
                public void onVivoAccountLogin(String name, final String openId, final String authToken)
                {
                    Log.e("gamesdk", "登录回调- name = " + name + "  openid = " + openId);
                    // The open id is stored first so a later vivoPay can use it. The login result
                    // is only handed to TWSDK once channel info arrives, and missed orders for
                    // this open id are queried after that.
                    mOpenId = openId;
                    VivoUnionSDK.getChannelInfo(new ChannelInfoCallback()
                    {
                        @Override
                        public void onReadResult(String channelInfo)
                        {
                            String results = getThirdLoginParam(openId, authToken, channelInfo);
                            TWSDK.getInstance().onLoginResult(results, "");
                            VivoUnionSDK.queryMissOrderResult(openId);
                        }

                    });
                    // Requested on every login, right after the channel-info request is made and
                    // without waiting for its result.
                    getRealName();
                }

                @Override
                public void onVivoAccountLogout(int code)
                {
                    logoutSucc();
                }

                @Override
                public void onVivoAccountLoginCancel() {}
            });
            // Orders that were paid but not yet confirmed are reported here and completed on the server
            VivoUnionSDK.registerMissOrderEventHandler(TWSDK.getInstance().getContext(), new MissOrderEventHandler()
            {
                @Override
                public void process(List list)
                {
                    Log.e("gamesdk", "补单数据 = " + list.size());
                    try
                    {
                        // Each entry is cast to OrderResultInfo and posted to the server. An entry
                        // that throws ends the loop through the catch, so entries after it are not
                        // handled in this call.
                        for (int i = 0; i < list.size(); i++)
                        {
                            OrderResultInfo resultInfo = (OrderResultInfo)list.get(i);
                            Log.e("gamesdk", "补单 = getCpOrderNumber = " + resultInfo.getCpOrderNumber());
                            Log.e("gamesdk", "补单 = getTransNo = " + resultInfo.getTransNo());
                            handleOrder(resultInfo);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.e("gamesdk", "补单数据解释错误 = " + e.toString());
                    }
                }

            });
            TWSDK.getInstance().setLoginForResultListern(new LoginForResultListern()
            {
                @Override
                public void onSucceed(GetTokenResult getTokenResult)
                {
                    // Reports success to the union SDK with code "0" once TWSDK's own token
                    // request succeeds; errors are not reported.
                    VivoUnionSDK.reportLoginResult(TWSDK.getInstance().getContext(), "0", "");
                }

                @Override
                public void onError(int code, String msg) { }

            });
            initSucc();
        }

    }
    
    /**
     * Posts the order number, transaction number and price. Only a successful post reports the
     * transaction number as complete to the union SDK; a failed post reports nothing.
     */
    private void handleOrder(final OrderResultInfo resultInfo)
    {
        TwHttpUtils.getInstance().post().url("https://pay.gamesdk.example/api/handleOrder.php").addParams("cpOrderNumber", resultInfo.getCpOrderNumber()).addParams("orderNumber", resultInfo.getTransNo()).addParams("orderAmount", resultInfo.getProductPrice()).build().execute(new CommomCallBack()
        {
            @Override
            public void onSucceed(String result, String code, TwHttpRequest request)
            {
                Log.e("gamesdk", "补单成功 = getTransNo = " + resultInfo.getTransNo());
                List<String> list = new ArrayList<>();
                list.add(resultInfo.getTransNo());
                VivoUnionSDK.reportOrderComplete(list);
            }

            @Override
            public void onFailure(int ret, String msg) {}
        });
    }
    
    /**
     * Builds the JSON string passed to TWSDK.onLoginResult. If a put throws, the fields added
     * before it are still returned, and if none were added the result is an empty JSON object.
     */
    private String getThirdLoginParam(String openid, String accessToken, String channelInfo)
    {
        JSONObject ext = new JSONObject();
        try
        {
            ext.put("openid", openid);
            ext.put("access_token", accessToken);
            ext.put("channelInfo", channelInfo);
            ext.put("uuid", Util.getDeviceParams(activity));
            ext.put("agent_id", CommonFunctionUtils.getAgentId(activity));
            ext.put("site_id", CommonFunctionUtils.getSiteId(activity));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ext.toString();
    }
    
    private void getRealName()
    {
        // Copies the real-name state into the shared authentication bean as code 1 or 0, plus the
        // age; on failure the bean keeps its earlier values.
        VivoUnionSDK.getRealNameInfo(TWSDK.getInstance().getContext(), new VivoRealNameInfoCallback()
        {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age)
            {
                TwConnectSDK.getInstance().getAuthenticationBean().setCode(isRealName ? 1 : 0);
                TwConnectSDK.getInstance().getAuthenticationBean().setAge(age);
            }

            @Override
            public void onGetRealNameInfoFailed() {}
        });
    }
    
    @Override
    public void login()
    {
        Log.i("gamesdk", "s login sdk");
        VivoUnionSDK.login(TWSDK.getInstance().getContext());
    }
    
    @Override
    public void pay(final TWPayParams twparams)
    {
        Log.i("gamesdk", "twparams" + twparams.getOrderID());
        try {
			// The order extension must be JSON with a notifyUrl string; otherwise the
			// JSONException is caught, no request is sent and none of the pay result methods is
			// called.
			payNotifyUrl = new JSONObject(twparams.getExtension()).getString("notifyUrl");
            Log.e("gamesdk", "pay-payNotifyUrl=" + payNotifyUrl);
            // The order signature is computed on the server; amounts are sent in cents
            TwHttpUtils.getInstance().post().url("https://pay.gamesdk.example/api/sdk_v4/server/vivo/getSign.php").addParams("appId", mAppId).addParams("cpOrderNumber", twparams.getOrderID()).addParams("notifyUrl", payNotifyUrl).addParams("orderAmount", "" + (int)(twparams.getPrice() * 100.0F)).addParams("productDesc", twparams.getProductDesc()).addParams("productName", twparams.getProductName()).addParams("vip", twparams.getVip()).addParams("level", "" + twparams.getRoleLevel()).addParams("roleId", twparams.getRoleId()).addParams("roleName", twparams.getRoleName()).addParams("serverName", twparams.getServerName()).addParams("appKey", mAppKey).build().execute(new CommomCallBack()
            {
                @Override
                public void onSucceed(String result, String url, TwHttpRequest twHttpRequest)
                {
                    try {
                        // The server reply carries the signature under "data"; if it is missing,
                        // the JSONException is caught and vivoPay is never called for this order.
                        vivoSign = new JSONObject(result).getString("data");
                        vivoPay(twparams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int ret, String msg)
                {
                    Log.e("gamesdk", "onFailure-VivoSign-ret=" + ret);
                    Log.e("gamesdk", "onFailure-VivoSign-msg=" + msg);
                }
            });
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Called only from the signature callback in pay, after vivoSign and payNotifyUrl have been
     * set for this order.
     */
    private void vivoPay(final TWPayParams twparams)
    {
        Log.e("gamesdk", "vivoPay-payNotifyUrl=" + payNotifyUrl);
        Log.e("gamesdk", "vivoPay-mOpenId=" + mOpenId);
        Log.e("gamesdk", "vivoPay-vivoSign=" + vivoSign);
        // The amount must equal the one signed in pay, since both use (int)(price * 100); a price
        // of 6.0 gives "600" and 12.5 gives "1250".
        VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder().setAppId(mAppId).setCpOrderNo(twparams.getOrderID()).setNotifyUrl(payNotifyUrl).setOrderAmount("" + (int)(twparams.getPrice() * 100.0F)).setProductDesc(twparams.getProductDesc()).setProductName(twparams.getProductName()).setVipLevel(twparams.getVip()).setRoleLevel("" + twparams.getRoleLevel()).setRoleId(twparams.getRoleId()).setRoleName(twparams.getRoleName()).setServerName(twparams.getServerName()).setVivoSignature(vivoSign).setExtUid(mOpenId).build();
        Log.e("gamesdk", "vivoPayInfo-mOpenId=" + vivoPayInfo.getExtUid());
        VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback()
        {
            @Override
            public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo)
            {
                Log.e("gamesdk", "vivo =支付结果 = " + resultCode);
                // Result code 0 confirms the transaction to the union SDK and then calls paySucc;
                // -1 maps to payCancel, and every other code maps to payFail.
                if (resultCode == 0)
                {
                    List<String> orderList = new ArrayList<>();
                    orderList.add(orderResultInfo.getTransNo());
                    VivoUnionSDK.reportOrderComplete(orderList, false);
                    paySucc();
                }
                else if (resultCode == -1)
                {
                    payCancel();
                }
                else
                {
                    payFail();
                }
            }
        });
    }
    
    @Override
    public void logout()
    {
        Log.i("gamesdk", "s logout sdk");
        // Only reports success to the base class; the union SDK is not called here.
        logoutSucc();
    }
    
    @Override
    public void exit()
    {
        Log.i("gamesdk", "exit sdk");
        VivoUnionSDK.exit(TWSDK.getInstance().getContext(), new VivoExitCallback()
        {
            @Override
            public void onExitCancel() {}

            @Override
            public void onExitConfirm()
            {
                // Only the confirm branch ends the app, first finishing the activity's task and
                // then the process; cancelling leaves the game running.
                TWSDK.getInstance().getContext().finishAffinity();
                System.exit(0);
            }
        });
    }
    
    public void submitExtraData(TWUserExtraData twextraData)
    {
        // Passes role id, level and name, then server id and server name, in the order the
        // VivoRoleInfo constructor takes them.
        VivoRoleInfo roleInfo = new VivoRoleInfo(twextraData.getRoleID(), twextraData.getRoleLevel(), twextraData.getRoleName(), twextraData.getServerID(), twextraData.getServerName());
        VivoUnionSDK.reportRoleInfo(roleInfo);
    }
}
