/*
 * Routes broadcasts from the WeChat callback to the shared WeChatControl. A login broadcast
 * carries the authorization code in its "msg" extra and starts the token chain, a cancel broadcast
 * closes the waiting dialog, and the other listed actions are received but do nothing.
 */
package com.sytalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WxReceiver extends BroadcastReceiver {
   @Override  
   public void onReceive(Context context, Intent intent) {    
   if(intent.getAction().equals("com.sytalin.login")){
	   //回調訊息
	   WeChatControl wxControl = WeChatControl.getInstance();
	   wxControl.getAccessToken(intent.getStringExtra("msg"));
   }else if(intent.getAction().equals("com.sytalin.errcode_cancel")){
	   //回調訊息
	   WeChatControl wxControl = WeChatControl.getInstance();
	   wxControl.wxcancel();
   }else if(intent.getAction().equals("com.sytalin.errcode_deny")){
	  
   }else if(intent.getAction().equals("com.sytalin.errcode_unknown")){
	
   }else if(intent.getAction().equals("Hello")){
	   
   }

   }
}
