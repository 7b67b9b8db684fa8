/*
 * Sends JSON POST requests through one shared Volley queue and passes each reply back to a screen
 * blocked on a lock. A caller loads the body with SetJson, then calls volley_post with a URL path
 * and a request name. The request name is kept in the Status field and decides how parseJson reads
 * the reply. parseJson copies reply fields into the shared mVariable holders of MainActivity or
 * InitActivity, then an unlock method sets a true/false status and calls notify on a static lock
 * object owned by the requesting class. Network errors and a "0xFFFF" reply go through errjson,
 * which builds a substitute reply so the same wake-up happens.
 */
package com.sytalin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.sytalin.Streamline.Contact;
import com.sytalin.Streamline.Measur;
import com.sytalin.Streamline.StSetting_personal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 用類別來包裝Volley 的Http POST**/
public class VolleyPost {
    /**
     * Context of the latest volley_post call; the response listener uses it to look up the package
     * uid for traffic counting.
     */
    private Context mContext;

    /**
     * Only index 2 is read: volley_post appends the request path to it. It comes from the
     * "server.url" system property, with the built-in default when that property is unset.
     */
    public String ServerUrl[]={"Ali","3.098",
    							System.getProperty("server.url", "http://203.0.113.10/app/Ecardiacv1.1.0/cus/")
    								};
    /**
     * Static, so every instance shares one queue; it is created on the first volley_post call.
     */
    public static RequestQueue mRequestQueue;
    /**
     * Request body sent by the next volley_post; it is replaced only through SetJson.
     */
    JSONObject JsonMap = new JSONObject();
    /**
     * Holds the request name from the most recent volley_post on this instance. parseJson and the
     * unlock methods read this field, not the name captured by the request's listener.
     */
    private String Status;
    /**
     * tx and rx keep the per-uid byte totals read after the previous response; ttx and rrx keep
     * the totals from the response before that, so their difference is the traffic in between.
     */
    double tx=0; 	//發送流量
    double rx=0;	//接收流量
    double ttx=0;	//發送流量2
    double rrx=0;	//接收流量2
    /**
     * Set by volley_post for the matching request name and cleared by parseJson once a listed
     * status arrives; each flag gates one block in parseJson, so a reply only counts as a login or
     * registration result while its flag is set.
     */
    private boolean login=false;
    private boolean reg=false;
    private boolean regAccount=false;
    private boolean regPwd=false;
    /** 取得註冊密碼回傳結果**/
    private void unlockRegPwd(String Srep){
		// Every unlock method follows this pattern: lock the requester's monitor, store the result
		// with Set_status, then notify. notify must be called while holding the monitor. Storing
		// the result inside the block means it is in place before a woken waiter can take the
		// monitor back.
		synchronized (RegPwdActivity.CtrlRegAct){
     		if (Srep.equals("0xFF42")){
     			MainActivity.mVariable.Set_status(true);
     			RegPwdActivity.CtrlRegAct.notify();
			}else{
				MainActivity.mVariable.Set_status(false);
				RegPwdActivity.CtrlRegAct.notify();
			}
		}
    }
    /** 取得註冊帳號回傳結果**/
	private void unlockRegAccount(String Srep){
		// Three different status strings count as true here; any other value stores false but
		// still notifies.
		synchronized (RegAccountActivity.CtrlRegAct){
			if (Srep.equals("0xFF42")||Srep.equals("0xFF16")||Srep.equals("0xFF19")){
				MainActivity.mVariable.Set_status(true);
				RegAccountActivity.CtrlRegAct.notify();
			}else{
				MainActivity.mVariable.Set_status(false);
				RegAccountActivity.CtrlRegAct.notify();
			}
		}
	}
    /** 取得意見箱回傳結果**/
	private void unlockSug(String Srep){
		// Sets true only for "0xFF44"; both failure strings that parseJson passes in store false.
		synchronized (SuggestActivity.CtrlSugAct){
     		if (Srep.equals("0xFF44")){
     			MainActivity.mVariable.Set_status(true);
     			SuggestActivity.CtrlSugAct.notify();
			}else{
				MainActivity.mVariable.Set_status(false);
				SuggestActivity.CtrlSugAct.notify();
			}
		}
    }
    /** 取得防偽碼詳情回傳結果**/
	private void unlockProInfo(String Srep){
		// Uses the RiskIndex lock, but still writes the result into MainActivity.mVariable.
		synchronized (RiskIndex.CtrlProinfoAct){
			if (Srep.equals("0xFF13")){
				MainActivity.mVariable.Set_status(true);
				RiskIndex.CtrlProinfoAct.notify();
			}else{
				MainActivity.mVariable.Set_status(false);
				RiskIndex.CtrlProinfoAct.notify();
			}
		}
    }
    /** 取得檢查版本回傳結果**/
	private void unlockChkVer(String Srep){
		// Unlike the others, writes to InitActivity.mVariable, because the version, language and
		// announcement requests are read from there.
		synchronized (InitActivity.CtrlChkVerAct){
     		if (Srep.equals("0xFF12")||Srep.equals("0xFF17")){
				InitActivity.mVariable.Set_status(true);
     			InitActivity.CtrlChkVerAct.notify();
			}else{
				InitActivity.mVariable.Set_status(false);
				InitActivity.CtrlChkVerAct.notify();
			}
		}
    }
    /** 取得登入回傳資訊**/
	private void unlockMain(String Srep){
		// Sets true only for "0xFFF2". The error strings "0xFF21", "0xFF29", "0xFF30" and "0xFFFE"
		// all store false.
		synchronized (MainActivity.CtrlMainAct){
     		if (Srep.equals("0xFFF2")){
     			MainActivity.mVariable.Set_status(true);
     			MainActivity.CtrlMainAct.notify();
     		}else{
     			MainActivity.mVariable.Set_status(false);
     			MainActivity.CtrlMainAct.notify();
     		}
		}
    }
    /** 取得註冊裝置回傳結果**/
	private void unlockReg(String Srep){
		// Same two strings as the first branch of the reg block in parseJson, so each error string
		// routed here stores false.
		synchronized (RegActivity.CtrlRegAct){
			if (Srep.equals("0xFF15")||Srep.equals("0xFF16")){
				MainActivity.mVariable.Set_status(true);
				RegActivity.CtrlRegAct.notify();
			}else{
				MainActivity.mVariable.Set_status(false);
				RegActivity.CtrlRegAct.notify();
			}
		}
    }
    /** 向主程式回報 量測資料上傳結果**/
    private void unlockDev(String Srep) {
		// The same reply goes to one of two lock owners. The request name "Stdata" selects Measur,
		// and any other name ("data" included) selects DeviceControlFragment. The reply string is
		// also stored so the waiter can tell which failure happened.
		if (Status.equals("Stdata")){
			synchronized (Measur.indexCtrllock){
				if (Srep.equals("0xFFF3")){

					MainActivity.mVariable.Set_status(true);
					MainActivity.mVariable.Set_rep_str(Srep);
					Measur.indexCtrllock.notify();
				}else{
					MainActivity.mVariable.Set_status(false);
					MainActivity.mVariable.Set_rep_str(Srep);
					Measur.indexCtrllock.notify();
				}
			}
		}else {
			synchronized (DeviceControlFragment.indexCtrllock){
				if (Srep.equals("0xFFF3")){
					MainActivity.mVariable.Set_status(true);
					MainActivity.mVariable.Set_rep_str(Srep);
					DeviceControlFragment.indexCtrllock.notify();
				}else{
					MainActivity.mVariable.Set_status(false);
					MainActivity.mVariable.Set_rep_str(Srep);
					DeviceControlFragment.indexCtrllock.notify();
				}
			}
		}
    }
	/** 向主程式回報 聯絡人新增結果**/
	private void unlockinsmail(String Srep) {
			// Has only one lock owner, so it does not branch on the request name.
			synchronized (AddContactFragment.CtrlmailAct){
				if (Srep.equals("0xFFF5")){
					MainActivity.mVariable.Set_status(true);
					AddContactFragment.CtrlmailAct.notify();
				}else{
					MainActivity.mVariable.Set_status(false);
					AddContactFragment.CtrlmailAct.notify();
				}
			}
	}
	/** 向主程式回報 聯絡人刪除結果**/
	private void unlockdelmail(String Srep) {
		// "Stdelmail" selects Contact; any other request name selects ContactFragment.
		if (Status.equals("Stdelmail")){
			synchronized (Contact.Ctrldelmail){
				if (Srep.equals("0xFFF6")){
					MainActivity.mVariable.Set_status(true);
					Contact.Ctrldelmail.notify();
				}else{
					MainActivity.mVariable.Set_status(false);
					Contact.Ctrldelmail.notify();
				}
			}
		}else {
			synchronized (ContactFragment.Ctrldelmail){
				if (Srep.equals("0xFFF6")){
					MainActivity.mVariable.Set_status(true);
					ContactFragment.Ctrldelmail.notify();
				}else{
					MainActivity.mVariable.Set_status(false);
					ContactFragment.Ctrldelmail.notify();
				}
			}
		}
	}
    /** 向主程式回報 聯絡人結果**/
	private void unlockgetmail(String Srep){
		// "Stgetmail" selects Contact; any other request name selects ContactFragment.
		if (Status.equals("Stgetmail")){
			synchronized (Contact.CtrlgetmailAct){
				if (Srep.equals("0xFFF4")){
					MainActivity.mVariable.Set_status(true);
					Contact.CtrlgetmailAct.notify();
				}else{
					MainActivity.mVariable.Set_status(false);
					Contact.CtrlgetmailAct.notify();
				}
			}
		}else {
			synchronized (ContactFragment.CtrlgetmailAct){
				if (Srep.equals("0xFFF4")){
					MainActivity.mVariable.Set_status(true);
					ContactFragment.CtrlgetmailAct.notify();
				}else{
					MainActivity.mVariable.Set_status(false);
					ContactFragment.CtrlgetmailAct.notify();
				}
			}
		}
    }
    /** 向主程式回報 讀取歷史記錄結果**/
    private void unlockHis(String Srep){
		synchronized (HistoryFragment.CtrlHis){
			if (Srep.equals("0xFFF7")){
				MainActivity.mVariable.Set_status(true);
				HistoryFragment.CtrlHis.notify();
			}else{
				MainActivity.mVariable.Set_status(false);
				HistoryFragment.CtrlHis.notify();
			}
		}
    }
    /** 向主程式回報 讀取設定值結果**/
    private void unlockSet(String Srep){
        // "StSet" selects StSetting_personal; any other name, such as "Set", selects
        // Setting_personal.
        if (Status.equals("StSet")){
            synchronized (StSetting_personal.CtrlSet){
                if (Srep.equals("0xFFF8")){
                    MainActivity.mVariable.Set_status(true);
                    StSetting_personal.CtrlSet.notify();
                }else{
                    MainActivity.mVariable.Set_status(false);
                    StSetting_personal.CtrlSet.notify();
                }
            }
        }else {
            synchronized (Setting_personal.CtrlSet){
                if (Srep.equals("0xFFF8")){
                    MainActivity.mVariable.Set_status(true);
                    Setting_personal.CtrlSet.notify();
                }else{
                    MainActivity.mVariable.Set_status(false);
                    Setting_personal.CtrlSet.notify();
                }
            }
        }
    }
    /** 向主程式回報 上傳設定值結果**/
    private void unlockUploadSet(String Srep){
    	// "StSetUpload" selects StSetting_personal; any other name selects Setting_personal.
    	System.out.println("this.Status:"+Status);
		if (Status.equals("StSetUpload")){
			synchronized (StSetting_personal.CtrlUpSet){
				if (Srep.equals("0xFFF9")){
					MainActivity.mVariable.Set_status(true);
					StSetting_personal.CtrlUpSet.notify();
				}else{
					MainActivity.mVariable.Set_status(false);
					StSetting_personal.CtrlUpSet.notify();
				}
			}
		}else {
			synchronized (Setting_personal.CtrlUpSet){
				if (Srep.equals("0xFFF9")){
					MainActivity.mVariable.Set_status(true);
					Setting_personal.CtrlUpSet.notify();
				}else{
					MainActivity.mVariable.Set_status(false);
					Setting_personal.CtrlUpSet.notify();
				}
			}
		}
    }
    /** 解析回傳之JSON **/
    private void parseJson(JSONObject jobj){
		// Serialises the reply and parses it again into a new object, so the code below works on
		// its own copy, while jobj itself is what gets stored for history, settings, product info
		// and suggestions.
		String StrResponse = jobj.toString();

		try {
			JSONObject jsonParser = new JSONObject(StrResponse);
            // Version, language and announcement replies use InitActivity's holder. A status other
            // than the three handled below is stored as rep_str, but nothing is notified.
            if (this.Status.equals("chkVersion") || this.Status.equals("getlan") || this.Status.equals("getann")) {
				InitActivity.mVariable.Set_rep_str(jsonParser.getString("Status"));
				System.out.println("Ann:"+ jsonParser.getString("Status"));
                if (jsonParser.getString("Status").equals("0xFF12")) {
					// URL and version are stored before the unlock call, so the woken thread can
					// read them right away.
					InitActivity.mVariable.Set_url(jsonParser.getString("url"));
					InitActivity.mVariable.Set_VersionName(Float.parseFloat(jsonParser.getString("version")));
					unlockChkVer(jsonParser.getString("Status"));
				}else if (jsonParser.getString("Status").equals("0xFF35")){
                	unlockChkVer(jsonParser.getString("Status"));
                }else if (jsonParser.getString("Status").equals("0xFF17")){
					// "data" holds JSON text, so it is parsed a second time to read the title,
					// message and status fields.
					String StrResponse2 = jsonParser.getString("data");
					JSONObject jsonParameter = new JSONObject(StrResponse2);
					InitActivity.mVariable.Set_AnnTitle(jsonParameter.getString("title"));
					InitActivity.mVariable.Set_Annmsg(jsonParameter.getString("contens"));
					InitActivity.mVariable.Set_Annstatus(jsonParameter.getInt("status"));

					unlockChkVer(jsonParser.getString("Status"));

				}
            }else {
				// Every other reply stores its status string first. It then runs through all the
				// independent checks below, and each check reacts only to its own status strings
				// or flag.
				MainActivity.mVariable.Set_rep_str(jsonParser.getString("Status"));
				//註冊
				if (reg) {
					// Only runs while the reg flag is set. Any listed string clears the flag and
					// wakes RegActivity; an unlisted string leaves the flag set.
					if (jsonParser.getString("Status").equals("0xFF15") || jsonParser.getString("Status").equals("0xFF16")) {
						unlockReg(jsonParser.getString("Status"));
						this.reg = false;
					}else if (jsonParser.getString("Status").equals("0xFF29")||
							jsonParser.getString("Status").equals("0xFF30")||
							jsonParser.getString("Status").equals("0xFF49")||
							jsonParser.getString("Status").equals("0xFF50")||
							jsonParser.getString("Status").equals("0xFFFE")) {
						this.reg = false;
						unlockReg(jsonParser.getString("Status"));
					}
				}
				//註冊帳號
				if (regAccount) {
					// Both branches clear regAccount and unlock; only the first also resets the
					// login type to false.
					if (jsonParser.getString("Status").equals("0xFF42")||
							jsonParser.getString("Status").equals("0xFF16")||
							jsonParser.getString("Status").equals("0xFF19")){
						MainActivity.mVariable.Set_loginType(false);
						unlockRegAccount(jsonParser.getString("Status"));
						this.regAccount = false;
					}else if(jsonParser.getString("Status").equals("0xFF41")||
							jsonParser.getString("Status").equals("0xFF29")||
							jsonParser.getString("Status").equals("0xFF30")||
							jsonParser.getString("Status").equals("0xFF43")||
							jsonParser.getString("Status").equals("0xFF50")||
							jsonParser.getString("Status").equals("0xFF57")||
							jsonParser.getString("Status").equals("0xFFFE")){
						this.regAccount = false;
						unlockRegAccount(jsonParser.getString("Status"));
					}
				}
				//註冊密碼
				if (regPwd) {
					// Like the account branch, but only "0xFF42" resets the login type before
					// unlocking.
					if (jsonParser.getString("Status").equals("0xFF42")) {
						MainActivity.mVariable.Set_loginType(false);
						unlockRegPwd(jsonParser.getString("Status"));
						this.regPwd = false;
					}else if (jsonParser.getString("Status").equals("0xFF41")||
							jsonParser.getString("Status").equals("0xFF30")||
							jsonParser.getString("Status").equals("0xFF43")||
							jsonParser.getString("Status").equals("0xFFFE")) {
						this.regPwd = false;
						unlockRegPwd(jsonParser.getString("Status"));
					}
				}
				//登入
				if (login) {
					// Stores client_sn and the docCheck boolean, then builds a five-slot report:
					// date, score, heartbeat, high and low pressure.
					if (jsonParser.getString("Status").equals("0xFFF2")) {
						MainActivity.mVariable.Set_sn(jsonParser.getString("client_sn"));
						MainActivity.mVariable.Set_loginType(jsonParser.getBoolean("docCheck"));
						String StrResponse2 = jsonParser.getString("report");
						String[] temp = new String[5];
						// An empty "report" array means no record yet. The slots become today's
						// date in yyyy-MM-dd form followed by four "0" strings, so the screen
						// always gets five values.
						if (StrResponse2.equals("[]")) {
							Calendar c = Calendar.getInstance();
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							String formattedDate = df.format(c.getTime());

							temp[0] = formattedDate;
							temp[1] = "0";
							temp[2] = "0";
							temp[3] = "0";
							temp[4] = "0";
							MainActivity.mVariable.Set_report(temp);
						} else {
							JSONObject report = new JSONObject(StrResponse2);
							// Keeps the text before the first space of upload_time, so a "date
							// time" value becomes just its date part.
							temp[0] = report.getString("upload_time").split(" ")[0];
							temp[1] = report.getString("score");
							temp[2] = report.getString("heartbeat");
							temp[3] = report.getString("high_pressure");
							temp[4] = report.getString("low_pressure");

							MainActivity.mVariable.Set_report(temp);
						}
						this.login = false;
						unlockMain(jsonParser.getString("Status"));
					} else if (jsonParser.getString("Status").equals("0xFF21") | jsonParser.getString("Status").equals("0xFF29") |
							jsonParser.getString("Status").equals("0xFF30")) {
						this.login = false;
						unlockMain(jsonParser.getString("Status"));
					}else if (jsonParser.getString("Status").equals("0xFFFE")) {
						this.login = false;
						unlockMain(jsonParser.getString("Status"));
					}
				}
				//上傳量測資料
				if (jsonParser.getString("Status").equals("0xFFF3")) {
					// This check runs whatever request was sent: any reply with "0xFFF3" fills the
					// measurement fields from the nested "Parameter" JSON text and wakes the
					// measurement waiter. The four failure strings below wake it without new data.
					String StrResponse2 = jsonParser.getString("Parameter");
					System.out.println("dddd:"+StrResponse2);
					JSONObject jsonParameter = new JSONObject(StrResponse2);
					MainActivity.mVariable.Set_time(jsonParameter.getString("Time"));
					MainActivity.mVariable.Set_Heart_Status(jsonParameter.getString("Heart_Status"));
					MainActivity.mVariable.Set_compare_score(jsonParameter.getString("compare_score"));
					MainActivity.mVariable.Set_userInfoStatus(jsonParameter.getString("userInfoStatus"));
					MainActivity.mVariable.Set_newRecord(jsonParameter);
					unlockDev(jsonParser.getString("Status"));
					System.out.println("Status1:" + jsonParser.getString("Status"));
				} else if (jsonParser.getString("Status").equals("0xFF22") | jsonParser.getString("Status").equals("0xFF26") |
						jsonParser.getString("Status").equals("0xFF27") | jsonParser.getString("Status").equals("0xFFE1")) {
					unlockDev(jsonParser.getString("Status"));
				}

				//讀取聯絡人
				if (jsonParser.getString("Status").equals("0xFFF4")) {
					// "Parameter" is JSON text holding an array of contact objects, each with
					// "username" and "id".
					String StrResponse2 = jsonParser.getString("Parameter");
					JSONArray jsonParameter = new JSONArray(StrResponse2);
					// With no contacts, the name list gets one placeholder entry while the id list
					// stays empty, so the two lengths differ (1 and 0) only in this case.
					if (jsonParameter.length() == 0) {
						String[] stringArray = {"目前没有联络人"};
						MainActivity.mVariable.Set_mail(stringArray);
						MainActivity.mVariable.Set_delmail(new String[0]);
					} else {
						String[] stringArray = new String[jsonParameter.length()];
						String[] delArray = new String[jsonParameter.length()];
						int count = jsonParameter.length();
						for (int i = 0; i < count; i++) {
							try {

								// The two arrays share the same index. For two entries, names end
								// up at [0] and [1] with their ids at the same slots. If one entry
								// fails to parse, its slot stays null in both arrays and the loop
								// goes on.
								JSONObject mail = new JSONObject(jsonParameter.getString(i));
								stringArray[i] = mail.getString("username");
								delArray[i] = mail.getString("id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						MainActivity.mVariable.Set_mail(stringArray);
						MainActivity.mVariable.Set_delmail(delArray);
					}
					unlockgetmail(jsonParser.getString("Status"));
				} else if (jsonParser.getString("Status").equals("0xFF23")) {
					unlockgetmail(jsonParser.getString("Status"));
				}

				//新增聯絡人
				if (jsonParser.getString("Status").equals("0xFFF5")) {
					// The same parsing as a contact read, but without the empty-list placeholder:
					// an empty array gives two empty arrays.
					String StrResponse2 = jsonParser.getString("Parameter");
					JSONArray jsonParameter = new JSONArray(StrResponse2);

					String[] stringArray = new String[jsonParameter.length()];
					String[] delArray = new String[jsonParameter.length()];
					int count = jsonParameter.length();
					for (int i = 0; i < count; i++) {
						try {

							JSONObject mail = new JSONObject(jsonParameter.getString(i));
							stringArray[i] = mail.getString("username");
							delArray[i] = mail.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					MainActivity.mVariable.Set_mail(stringArray);
					MainActivity.mVariable.Set_delmail(delArray);
					unlockinsmail(jsonParser.getString("Status"));
				} else if (jsonParser.getString("Status").equals("0xFF24")) {
					unlockinsmail(jsonParser.getString("Status"));
				}

				//刪除聯絡人
				if (jsonParser.getString("Status").equals("0xFFF6")) {
					// A delete reply returns the remaining contacts, so the lists are rebuilt just
					// as for a read, placeholder included.
					String StrResponse2 = jsonParser.getString("Parameter");
					JSONArray jsonParameter = new JSONArray(StrResponse2);
					if (jsonParameter.length() == 0) {
						String[] stringArray = {"目前没有联络人"};
						MainActivity.mVariable.Set_mail(stringArray);
						MainActivity.mVariable.Set_delmail(new String[0]);
					} else {
						String[] stringArray = new String[jsonParameter.length()];
						String[] delArray = new String[jsonParameter.length()];
						int count = jsonParameter.length();
						for (int i = 0; i < count; i++) {
							try {

								JSONObject mail = new JSONObject(jsonParameter.getString(i));
								stringArray[i] = mail.getString("username");
								delArray[i] = mail.getString("id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						MainActivity.mVariable.Set_mail(stringArray);
						MainActivity.mVariable.Set_delmail(delArray);
					}
					unlockdelmail(jsonParser.getString("Status"));
				} else if (jsonParser.getString("Status").equals("0xFF25")) {
					unlockdelmail(jsonParser.getString("Status"));
				}

				//讀取歷史記錄
				if (jsonParser.getString("Status").equals("0xFFF7")) {
					// Only the array length is taken here; the whole reply object is stored for
					// the history screen to read.
					String StrResponse2 = jsonParser.getString("Parameter");
					JSONArray jsonParameter = new JSONArray(StrResponse2);
					MainActivity.mVariable.Set_hislength(jsonParameter.length());
					MainActivity.mVariable.Set_hisinfo(jobj);
					unlockHis(jsonParser.getString("Status"));
				} else if (jsonParser.getString("Status").equals("0xFF28")) {
					unlockHis(jsonParser.getString("Status"));
				}

				//讀取設定
				if (jsonParser.getString("Status").equals("0xFFF8")) {
					MainActivity.mVariable.Set_Setinfo(jobj);
					unlockSet(jsonParser.getString("Status"));
				} else if (jsonParser.getString("Status").equals("0xFF31")) {
					unlockSet(jsonParser.getString("Status"));
				}

				//上傳設定
				if (jsonParser.getString("Status").equals("0xFFF9")) {
					// An upload reply is stored through the same Set_Setinfo holder as a settings
					// read.
					MainActivity.mVariable.Set_Setinfo(jobj);
					unlockUploadSet(jsonParser.getString("Status"));
				} else if (jsonParser.getString("Status").equals("0xFF32")) {
					unlockUploadSet(jsonParser.getString("Status"));
				}

				//查詢防偽碼
				if (jsonParser.getString("Status").equals("0xFF13")) {
					// Stores the array length and the whole reply, as history does.
					String StrResponse2 = jsonParser.getString("Parameter");
					JSONArray jsonParameter = new JSONArray(StrResponse2);
					MainActivity.mVariable.Set_Prolength(jsonParameter.length());
					MainActivity.mVariable.Set_Proinfo(jobj);
					unlockProInfo(jsonParser.getString("Status"));
				} else if (jsonParser.getString("Status").equals("0xFF38")) {
					unlockProInfo(jsonParser.getString("Status"));
				}

				//意見箱
				if (jsonParser.getString("Status").equals("0xFF44")) {
					// Two different strings count as failure; both wake the suggestion waiter with
					// false.
					MainActivity.mVariable.Set_sug(jobj);
					unlockSug(jsonParser.getString("Status"));
				} else if (jsonParser.getString("Status").equals("0xFF45")) {
					unlockSug(jsonParser.getString("Status"));
				} else if (jsonParser.getString("Status").equals("0xFF46")) {
					unlockSug(jsonParser.getString("Status"));
				}
			}
		} catch (JSONException e) { }
	}

    //返回給各Activity的JSON
    private void errjson(String mStatus){
		// Turns a failed request into a fake reply with a failure status picked by request name,
		// then runs it through parseJson, so waiters wake with false through the normal path. A
		// name missing from this switch, such as "getlan", builds nothing and notifies no one.
		JSONObject CommandObj = new JSONObject();
		switch (mStatus) {
			// Example: "login" gives "0xFFFE". parseJson sees the login flag, clears it and calls
			// unlockMain, which stores false because the value is not "0xFFF2".
			case "login":
				try {
					CommandObj.put("Status", "0xFFFE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			case "reg":
			case "regAccount":
			case "regPwd":
				try {
					CommandObj.put("Status", "0xFFFE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			// "0xFFE1" reaches the failure branch of the measurement check. unlockDev then picks
			// Measur or DeviceControlFragment from the Status field.
			case "data":
			case "Stdata":
				try {
					CommandObj.put("Status", "0xFFE1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			case "getmail":
			case "Stgetmail":
				try {
					CommandObj.put("Status", "0xFF23");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			case "delmail":
			case "Stdelmail":
				try {
					CommandObj.put("Status", "0xFF25");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			case "insmail":
				try {
					CommandObj.put("Status", "0xFF24");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			// "0xFF35" enters the InitActivity branch, because the Status field is "chkVersion" or
			// "getann", and unlockChkVer stores false.
			case "chkVersion":
			case "getann":
				try {
					CommandObj.put("Status", "0xFF35");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			case "Set":
			case "StSet":
				try {
					CommandObj.put("Status", "0xFF31");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			case "StSetUpload":
				try {
					CommandObj.put("Status", "0xFF32");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			case "His":
				try {
					CommandObj.put("Status", "0xFF28");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			case "getProinfo":
				try {
					CommandObj.put("Status", "0xFF38");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
			case "sug":
				try {
					CommandObj.put("Status", "0xFF45");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parseJson(CommandObj);
				break;
		}
    }
    /** POST request api **/
    public final void volley_post (final Context mContext,final String Url,final String Status){
    	// Locks the instance so the name, context and flag updates, and the JsonMap read when the
    	// request is built, are not mixed with a concurrent SetJson or volley_post call. The body
    	// is the JsonMap current at this call, so SetJson has to come first.
    	synchronized(this){
    		this.Status = Status;
			this.mContext = mContext;
			// The queue is built from the application context rather than the passed one, so the
			// shared static queue does not keep a screen's context.
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
			}
			 // Only these four names raise a flag. Every other request is recognised in parseJson
			 // by its reply status alone.
			 if(Status.equals("login"))
		    	{
		    		this.login=true;
		    		System.out.println(Status);
		    	}
			if(Status.equals("reg"))
		    	{
		    		this.reg=true;
					System.out.println(Status);
		    	}
			if(Status.equals("regAccount"))
			{
				this.regAccount=true;
				System.out.println(Status);
			}
			if(Status.equals("regPwd"))
			{
				this.regPwd=true;
				System.out.println(Status);
			}
		    //POST json格式 申請
			final JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, ServerUrl[2]+Url,
					JsonMap,
		    	        new Response.Listener<JSONObject>() {
							@Override
		    	            public void onResponse(JSONObject response){
								System.out.println("結果:" + response);
								String StrResponse = response.toString();
								System.out.println("結果2:" + response);
								try {
									JSONObject jsonParser = new JSONObject(StrResponse);
									// A "0xFFFF" reply is handled like a network failure, through
									// errjson with the request name captured by this listener.
									if(jsonParser.getString("Status").equals("0xFFFF")){ errjson(Status); }
									else{	parseJson(response); }
								} catch (JSONException e) { }

								//統計本次請求的流量
								try {

									// The uid of the app package is looked up for the per-uid
									// TrafficStats counters. If the package is not found, only the
									// traffic log is skipped, since the reply was already handled
									// above.
									ApplicationInfo ai=mContext.getPackageManager().getApplicationInfo("com.sytalin", PackageManager.GET_ACTIVITIES);
								System.out.println("applicationInfo:"+ai.uid);
									// While either previous total is still zero (the first
									// response), the baselines stay at zero. After that, the
									// previous totals become the baselines.
									boolean flag=false;
									if(tx==0)
										flag=true;
								if(rx==0)
									flag=true;
								if(!flag)
									{
										ttx=tx;
										rrx=rx;
									}
								// These counters are cumulative byte totals for the uid, so
								// subtracting the baselines gives the bytes moved since the
								// response before the previous one.
								tx=TrafficStats.getUidTxBytes(ai.uid);
								rx=TrafficStats.getUidRxBytes(ai.uid);
								// Dividing by 1024 gives KiB. Example: rx going from 0 to 4096 and
								// tx from 0 to 2048 gives (4096 + 2048) / 1024 = 6.0.
								double total=((rx-rrx)+(tx-ttx))/1024;
								if(tx!=0|rx!=0){
								System.out.println("netWork__RX_"+Status+":"+(rx-rrx)/1024);
								System.out.println("netWork__TX_"+Status+":"+(tx-ttx)/1024);
								System.out.println("netWork_total_"+Status+":"+total);
								}
	    	            		}catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}

							}
		    	        }, new Response.ErrorListener() {
		    	            @Override
		    	            public void onErrorResponse(VolleyError error) {
								System.out.println("結果:" + error.getMessage());
								// Any Volley error, timeout included, is turned into the request's
								// failure status, so the waiting screen is still released.
								errjson(Status);
		    	            }
		    			}) {
		    		 @Override
		    	        public Map<String, String> getHeaders() {
		    	            // Volley sends these headers with the request, so the server is told
		    	            // the body and the expected reply are UTF-8 JSON.
		    	            HashMap<String, String> headers = new HashMap<String, String>();
		    	            headers.put("Accept", "application/json");
		    	            headers.put("Content-Type", "application/json; charset=UTF-8");
		    	            return headers;
		    	        }};
					// Volley arguments: a 500000 ms socket timeout, one retry, and a backoff
					// multiplier of 1.0, so the retry uses the same timeout.
					jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
							500000,
							1,
							1.0f));
				// Tagging with the caller's context lets RequestQueue.cancelAll(context) drop the
				// pending requests of that screen.
				jsonRequest.setTag(mContext);
				mRequestQueue.add(jsonRequest);
	}
    }
    /** 裝載要傳送給伺服器之JSON**/
	public void SetJson(JSONObject data){
		// Locks the same monitor as volley_post, so the body cannot change while a request is
		// being built.
		synchronized (this) {
			JsonMap = data;
		}
	}

}
