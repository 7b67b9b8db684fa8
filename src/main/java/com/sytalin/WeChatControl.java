/*
 * Runs WeChat OAuth sign-in as a chain of asynchronous steps that share one singleton's state.
 * login or reg records the calling activity and the flow type, then sends an authorization request
 * through the WeChat SDK. The authorization code comes back through getAccessToken, whose reply
 * feeds getUserInfo, whose reply in turn feeds refreshAccessToken. Each step is a Volley request
 * on one lazily created queue, and the tokens are handed to mBP under the "WXData" keys. The last
 * step uses type to choose between a login post and a registration post through mVolleyPost, and
 * wxcancel uses the same type to close the matching screen's dialog.
 */
package com.sytalin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeChatControl {
    /**
     * Created eagerly, so every caller shares type, activity, key and mBP; a new login or reg call
     * overwrites the context that a chain already in flight will read in its callbacks.
     */
    private static WeChatControl instance = new WeChatControl();
    /**
     * Built on the first getWxApi call and then reused, so the activity passed to later calls is
     * not used to create it.
     */
    private IWXAPI wxApi;
    private ApplicationInfo applicationInfo;

    private static final int THUMB_SIZE = 150;
    private String appId;
    private String secret;
    private String appKey;
    private StringRequest mStringRequest;
    private RequestQueue mRequestQueue;
    /**
     * Copied from MainActivity's static field when this class initializes; if that field is
     * reassigned later, this reference does not follow it.
     */
    private VolleyPost mVolleyPost=MainActivity.mVolleyPost;
    private String type;
    private String key;
    private Activity activity;
    /**
     * Both the login post and the registration post in refreshAccessToken go to Url[0].
     */
    private String[] Url={"android_user.php","android_product_info.php"};
    private BPMac mBP;    
    
    /**
     * appId and secret go into the access-token URL, and the refresh-token URL uses appId alone;
     * SDK registration uses getAppKey instead.
     */
    private WeChatControl() {
        appId="YOUR_WECHAT_APP_ID";
        secret="YOUR_WECHAT_APP_SECRET";
    }

    public static WeChatControl getInstance() {
        return instance;
    }

    /**
     * On the first call it creates the API with the app key and registers that key once; every
     * later call returns the same object.
     */
    public IWXAPI getWxApi (Activity activity) {
        if(wxApi == null) {
            setWxApi(WXAPIFactory.createWXAPI(activity, getAppKey(activity), true));
            Log.e("!!!!", "getiIWXAPI");
            wxApi.registerApp(getAppKey(activity));
        }

        return wxApi;
    }

    public void setWxApi (IWXAPI api) {
        wxApi = api;
    }

    /**
     * Caches the result of the first successful lookup; on NameNotFoundException it logs the error
     * and returns null, so the next call tries the lookup again.
     */
    private ApplicationInfo getApplicationInfo(Activity activity) {
        if(applicationInfo == null) {
            try {
                setApplicationInfo(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return applicationInfo;
    }

    private void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    /**
     * Falls back to the fixed app id only when nothing was set through setAppKey, so a key set
     * before the first getWxApi call is the one that gets registered.
     */
    public String getAppKey(Activity activity) {
        if(appKey == null) {

            setAppKey("YOUR_WECHAT_APP_ID");
        }

        return appKey;
    }
    
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    //登入
    public void login(Activity activity){
    	// The callbacks in getAccessToken and refreshAccessToken use this BPMac and activity, so
    	// login or reg must run before the code arrives.
    	mBP = new BPMac();
    	this.activity=activity;
    	type="login";
    	String refresh_token = mBP.readData(activity, "WXData", "refresh_token","");
    	String access_token = mBP.readData(activity, "WXData", "access_token","");
    	String openid = mBP.readData(activity, "WXData", "openid","");
    	
    	// Logs only whether each token is non-empty, while openid is printed as it is.
    	Log.e("info", "refresh_token:"+!refresh_token.equals("")+"===access_token:"+!access_token.equals("")+"===openid"+openid);
    	if(!access_token.equals("")&&!openid.equals("")){
    		Log.e("!!!!", "getUserInfo");
    		// Asks for the snsapi_userinfo scope, which the later userinfo request depends on.
    		final SendAuth.Req req = new SendAuth.Req();
    		req.scope = "snsapi_userinfo";
    		req.state = "wechat_sdk_demo_test";
    		getWxApi(activity).sendReq(req);
    	}else{
    		final SendAuth.Req req = new SendAuth.Req();
    		req.scope = "snsapi_userinfo";
    		req.state = "wechat_sdk_demo_test";
    		getWxApi(activity).sendReq(req);
    	}
    }
    //註冊取得微信資訊
    public void reg(Activity activity,String key,String type){
    	mBP = new BPMac();
    	this.activity=activity;
    	this.type=type;
    	this.key=key;
    	final SendAuth.Req req = new SendAuth.Req();
    	req.scope = "snsapi_userinfo";
    	req.state = "wechat_sdk_demo_test";
    	getWxApi(activity).sendReq(req);
    }
    
    //取得TOKEN值  https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code	     
    public void getAccessToken(String code){
		// The code is placed into the query as it is, with no URL encoding.
		final String apiUrl="https://api.weixin.qq.com/sns/oauth2/access_token?"+
				"appid="+appId+"&secret="+secret+"&"+"code="+code+"&grant_type=authorization_code";
		// The queue is built on the application context so that it is not tied to the activity's
		// lifetime.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		mStringRequest = new StringRequest(apiUrl,new Response.Listener<String>(){
			@Override
			public void onResponse(String response){
				System.out.println("请求结果:" + response.length());
				try{
					JSONObject jsonParser = new JSONObject(response);
					System.out.println("jsonParser.length()" + jsonParser.length());
					// Only a reply with exactly six keys counts as success; then the tokens are
					// stored and the chain continues, and any other reply ends the flow without
					// notice.
					if(jsonParser.length()==6){
						mBP.saveData(activity, "WXData", "refresh_token",jsonParser.getString("refresh_token"));
						mBP.saveData(activity, "WXData", "access_token", jsonParser.getString("access_token"));
						mBP.saveData(activity, "WXData", "openid", jsonParser.getString("openid"));
						String refresh_token=jsonParser.getString("refresh_token");
						String access_token = jsonParser.getString("access_token");
						String openid = jsonParser.getString("openid");
						getUserInfo(refresh_token,access_token,openid);
					}
				} catch(JSONException e){
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error){
				System.out.println("请求错误:" + error.toString());
			}
		});
		// Sets a 500000 ms (500 s) initial timeout, with Volley's default retry count and backoff
		// multiplier.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(500000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(mStringRequest);
    }
    
    //取資訊    https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
    public void  getUserInfo(final String refreshToken,String accessToken,String openid){
    	final String apiUrl="https://api.weixin.qq.com/sns/userinfo?"+"access_token="+accessToken+"&openid="+openid;
    	if (mRequestQueue == null)
    		mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		mStringRequest = new StringRequest(apiUrl,new Response.Listener<String>(){
			@Override
			public void onResponse(String response){
				System.out.println("Info请求结果:" + response);
				try{
					JSONObject jsonParser = new JSONObject(response);
					// A two-key reply sends a fresh authorization request; otherwise all nine
					// fields are read, and if any one is missing, JSONException stops the chain.
					if(jsonParser.length()==2){
						final SendAuth.Req req = new SendAuth.Req();
			            req.scope = "snsapi_userinfo";
			            req.state = "wechat_sdk_demo_test";
			            getWxApi(activity).sendReq(req);
					}else{
						String openid = jsonParser.getString("openid");
						String nickname = jsonParser.getString("nickname");
						int sex = jsonParser.getInt("sex");
						String language = jsonParser.getString("language");
						String city = jsonParser.getString("city");
						String province = jsonParser.getString("province");
						String country = jsonParser.getString("country");
						String headimgurl = jsonParser.getString("headimgurl");
						String unionid = jsonParser.getString("unionid");
						System.out.println("openid:" + openid);
						System.out.println("nickname:" + nickname);
						System.out.println("sex:" + sex);
						System.out.println("language:" + language);
						System.out.println("city:" + city);
						System.out.println("province:" + province);
						System.out.println("country:" + country);
						System.out.println("headimgurl:" + headimgurl);
						System.out.println("unionid:" + unionid);
						// Passes the profile fields on so that the final step can post them after
						// refreshing.
						refreshAccessToken(refreshToken,unionid,nickname,sex,city,province,country,headimgurl);
					}
				} catch(JSONException e){
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error){
				System.out.println("请求错误:" + error.toString());
			}
		});
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(500000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(mStringRequest);
    }
    
    //更新refeshToken   https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=APPID&grant_type=refresh_token&refresh_token=REFRESH_TOKEN
    public void  refreshAccessToken(String refreshToken,final String unionid,final String name,final int sex,final String city,final String province,final String country,final String headimgurl){
    	// Unlike the access-token URL, this one carries appId but not the secret.
    	final String apiUrl="https://api.weixin.qq.com/sns/oauth2/refresh_token?"+
    	"appid="+appId+"&grant_type=refresh_token"+"&refresh_token="+refreshToken;

    	if (mRequestQueue == null)
    		mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		mStringRequest = new StringRequest(apiUrl,new Response.Listener<String>(){
			@Override
			public void onResponse(String response){
				System.out.println("refresh请求结果:" + response.length());
				System.out.println("type:"+type);
				try{
					JSONObject jsonParser = new JSONObject(response);
					// Unless the reply has exactly two keys, the new tokens replace the stored
					// ones; the type branches below run in either case.
					if(jsonParser.length()!=2){
						mBP.saveData(activity, "WXData", "refresh_token",jsonParser.getString("refresh_token"));
						mBP.saveData(activity, "WXData", "access_token", jsonParser.getString("access_token"));
						mBP.saveData(activity, "WXData", "openid", jsonParser.getString("openid"));
					}
					if (type.equals("login")){
						// Both branches set the account to unionid before posting.
						MainActivity.mVariable.Set_Account(unionid);
						JSONObject CommandObj = new JSONObject();
						JSONArray WhereArray = new JSONArray();
						JSONObject ParameterObj = new JSONObject();
						try {
							ParameterObj.put("Condition1", mVolleyPost.ServerUrl[1]);
							ParameterObj.put("Condition2", "android");
							ParameterObj.put("Condition3", "wechat");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Condition holds only the unionid, while Parameter carries ServerUrl[1]
						// and the two fixed platform strings.
						WhereArray.put(unionid);
						try {
							CommandObj.put("Command", "0x0010");
							CommandObj.put("Condition", WhereArray);
							CommandObj.put("Parameter", ParameterObj);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						mVolleyPost.SetJson(CommandObj);
						System.out.println(CommandObj);
						// The JSON must be set through SetJson before volley_post, which is given
						// Url[0] and the tag "login".
						mVolleyPost.volley_post(activity,Url[0],"login");
					}else if(type.equals("reg")||type.equals("regAccount")){
						MainActivity.mVariable.Set_Account(unionid);
						JSONObject CommandObj=new JSONObject();
						JSONObject ParameterObj = new JSONObject();
						try{
							// The key from the reg call comes first, followed by the profile in a
							// fixed Condition2 to Condition8 order.
							ParameterObj.put("Condition1", key);
							ParameterObj.put("Condition2", unionid);
							ParameterObj.put("Condition3", name);
							ParameterObj.put("Condition4", sex);	  
							ParameterObj.put("Condition5", city);
							ParameterObj.put("Condition6", province);
							ParameterObj.put("Condition7", country);
							ParameterObj.put("Condition8", headimgurl);
						} catch(JSONException e){
							e.printStackTrace();
						}
						try{
							CommandObj.put("Command", "0x0007");
							CommandObj.put("Parameter", ParameterObj);
						} catch(JSONException e){
							e.printStackTrace();
						}
						mVolleyPost.SetJson(CommandObj);
						System.out.println(CommandObj);
						System.out.println("type:"+type);
						// Passes type as the tag, so "reg" and "regAccount" stay distinct for
						// mVolleyPost.
						mVolleyPost.volley_post(activity,Url[0],type);
					}

				} catch(JSONException e){
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error){
				System.out.println("请求错误:" + error.toString());
			}
		});
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(500000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(mStringRequest);
    }
 
    
    /**
     * Interrupts the timeout and dismisses the dialog of the screen that started the flow, chosen
     * by type; other type values do nothing.
     */
    public void wxcancel(){
    	if(type.equals("reg")||type.equals("regAccount")){
	  	   	RegAccountActivity.timeout.interrupt();
    			RegAccountActivity.dialog.dismiss(); 
    	}else if(type.equals("login")){
    		 MainActivity.timeout.interrupt();
    		 MainActivity.dialog.dismiss();
    	}
    }

}
