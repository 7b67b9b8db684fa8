/*
 * Stand-in for the WeChat SDK's IWXAPI (the SDK is served by no registry, and WeChat sign-in is a
 * sign-in service that is not rebuilt). Holds only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendAuth.Req req);
}
