/*
 * Stand-in for the WeChat SDK's WXAPIFactory. WeChat is never installed on this machine: the API
 * it makes says so, and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public boolean sendReq(SendAuth.Req req) {
                return false;
            }
        };
    }
}
