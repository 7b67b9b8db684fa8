/*
 * Stand-in for the WeChat SDK's SendAuth: only the request fields the app sets.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }
}
