/*
 * Holds one set of shared app state behind getters and setters: date strings, report values,
 * history, complaint and settings JSON, server message flags, account and key data, and packet
 * counts. Every accessor locks this instance's monitor, so threads that share one instance read
 * and write each field under the same lock. Setters store the reference they are given, so arrays
 * and JSONObjects stay shared with the caller. The class also turns status codes into display
 * text, either from fixed strings or from Android string resources looked up through a Context the
 * caller passes in. Several of these lookups also write their result into a field before returning
 * it.
 */
package com.sytalin;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

//自訂變數
public class Variable {
    //功能碼定義
    HashMap<String, String> CommandMap = new HashMap<String, String>();

    //參數碼定義
    HashMap<String, String> ParameterMap = new HashMap<String, String>();

    //時間變數
    private String yearTitle;
    /**
     * Year and month are kept as separate strings with separate setters, so a reader can see one
     * updated and the other not yet.
     */
    private String genYear;
    private String genMonth;

    //報表變數
    private String rep_str = "";
    //if有資料就是true
    private boolean rep = false;
    /**
     * Get_report returns this placeholder until Set_report replaces it: a zero date followed by
     * four "0" values. Callers get the array itself, so editing its elements changes the stored
     * default.
     */
    private String[] report = {"0000-00-00", "0", "0", "0", "0"};

    //歷史紀錄日期格式變數
    private String SN, time;
    /**
     * Stays null until Set_hisDate runs, so callers must check before indexing.
     */
    private String[] his_date;

    //是否檢視詳細資料
    private boolean Testend;
    /**
     * Each of these objects is null until its setter runs, and its getter hands back that same
     * stored object.
     */
    private JSONObject Proinfo, Setinfo, hisinfo, newRecord, sug;
    /**
     * Both counts start at 0 and are set on their own, separately from the JSON objects whose
     * length they appear to track.
     */
    private int hislength, Prolength;

    //異常訊息
    private boolean errMas = false;
    private String Annmsg;
    private String AnnTitle;

    //服務類型
    private boolean loginType = false;
    private boolean bindSn = false;
    /**
     * Get_Heart_StatusStr reads the code from Heart_Status and overwrites Heart_StatusStr with the
     * translated text on every call.
     */
    private String Heart_Status;
    private String Heart_StatusStr;
    private String userInfoStatus;
    /**
     * Both hold only the last translated value. Get_Pro_Result and Get_Score_Result both write
     * Pro_Result, so it keeps whichever of the two ran last.
     */
    private String Result;
    private String Pro_Result;
    private String compare_score;

    //傳遞來源信箱
    private String[] mailArray;
    //刪除信箱
    private String[] delmailArray;
    //封包總量
    private int packet_num;
    //失敗封包
    private int packet_lose;
    //資料長度
    private int data_lng;
    //成功率
    private float lose_data;
    //登入帳號
    private String Account;
    //私鑰
    private String[] KeyAccount;
    //dataID
    private String dataID;
    //app版本
    private float VersionName;
    //網址問題
    private String url;
    //連線狀態
    private int status;

    /**
     * Each accessor holds the lock only for its own read or write. Two calls in a row, such as
     * set_genYear then set_genMonth, are not atomic, and another thread can read between them.
     */
    public String get_genMonth() {
        synchronized (this) {
            return genMonth;
        }
    }

    public void set_genMonth(String data) {
        synchronized (this) {
            genMonth = data;
        }
    }

    public String get_genYear() {
        synchronized (this) {
            return genYear;
        }
    }

    public void set_genYear(String data) {
            synchronized (this) {
                genYear = data;
            }
        }
    public String Get_yearTitle() {
        synchronized (this) {
            return yearTitle;
        }
    }

    public void Set_yearTitle(String data) {
        synchronized (this) {
            yearTitle = data;
        }
    }

    /**
     * The stored array is returned by reference, so callers that change its elements change the
     * shared report.
     */
    public String[] Get_report() {
        synchronized (this) {
            return report;
        }
    }

    /**
     * The caller's array is stored as given, with no length check. Readers that expect the
     * five-slot layout of the default depend on the caller passing an array of that shape.
     */
    public void Set_report(String[] data) {
        synchronized (this) {
            report = data;
        }
    }
    //歷史紀錄
    public String[] Get_hisDate() {
        synchronized (this) {
            return his_date;
        }
    }

    /**
     * The array is kept by reference, so later changes the caller makes to it show up through
     * Get_hisDate.
     */
    public void Set_hisDate(String[] data) {
        synchronized (this) {
            his_date = data;
        }
    }

    public JSONObject Get_newRecord() {
        synchronized (this) {
            // This is the same shared reference as Set_newRecord received, and it is null until
            // that call.
            return newRecord;
        }
    }

    public void Set_newRecord(JSONObject data) {
        synchronized (this) {
            newRecord = data;
        }
    }

    //連線狀態
    public int Get_Annstatus() {
        // Returns the int status code; it is separate from the boolean that Get_status returns.
        synchronized (this) {
            return status;
        }
    }

    public void Set_Annstatus(int data) {
        synchronized (this) {
            status = data;
        }
    }
    //文字訊息
    public String Get_Annmsg() {
        synchronized (this) {
            return Annmsg;
        }
    }

    public void Set_Annmsg(String data) {
        synchronized (this) {
            Annmsg = data;
        }
    }
    //狀態提示
    public String Get_AnnTitle() {
        synchronized (this) {
            return AnnTitle;
        }
    }

    public void Set_AnnTitle(String data) {
        synchronized (this) {
            AnnTitle = data;
        }
    }
    //服務類型
    public Boolean Get_loginType() {
        synchronized (this) {
            return loginType;
        }
    }

    /**
     * The Boolean parameter is unboxed when assigned to the primitive field, so passing null
     * throws NullPointerException.
     */
    public void Set_loginType(Boolean data) {
        synchronized (this) {
            loginType = data;
        }
    }
    //綁定資訊
    public JSONObject Get_sug() {
        synchronized (this) {
            return sug;
        }
    }

    public void Set_sug(JSONObject data) {
        synchronized (this) {
            sug = data;
        }
    }

    //url
    public String Get_url() {
        synchronized (this) {
            return url;
        }
    }

    public void Set_url(String data) {
        synchronized (this) {
            url = data;
        }
    }
    //版本
    public float Get_VersionName() {
        // Holds whatever float the caller stored; it starts at 0.0 until Set_VersionName runs.
        synchronized (this) {
            return VersionName;
        }
    }

    public void Set_VersionName(float data) {
        synchronized (this) {
            VersionName = data;
        }
    }

    //帳號
    public String Get_sn() {
        synchronized (this) {
            return SN;
        }
    }

    public void Set_sn(String data) {
        synchronized (this) {
            SN = data;
        }
    }

    //歷史長度
    public int Get_hislength() {
        synchronized (this) {
            return hislength;
        }
    }

    public void Set_hislength(int data) {
        synchronized (this) {
            hislength = data;
        }
    }

    //歷史資訊
    public JSONObject Get_hisinfo() {
        synchronized (this) {
            return hisinfo;
        }
    }

    public void Set_hisinfo(JSONObject data) {
        synchronized (this) {
            hisinfo = data;
        }
    }

    //客訴長度
    public void Set_Prolength(int data) {
        synchronized (this) {
            Prolength = data;
        }
    }

    //客訴資訊
    public JSONObject Get_Proinfo() {
        synchronized (this) {
            return Proinfo;
        }
    }

    public void Set_Proinfo(JSONObject data) {
        synchronized (this) {
            Proinfo = data;
        }
    }

    //設定資訊
    public JSONObject Get_Setinfo() {
        synchronized (this) {
            return Setinfo;
        }
    }

    public void Set_Setinfo(JSONObject data) {
        synchronized (this) {
            Setinfo = data;
        }
    }
    //設定報表資訊
    public String Get_rep_str() {
        synchronized (this) {
            return rep_str;
        }
    }

    public void Set_rep_str(String data) {
        synchronized (this) {
            rep_str = data;
        }
    }
    //判斷伺服端狀態
    public boolean Get_errMas() {
        synchronized (this) {
            return errMas;
        }
    }

    public void Set_errMas(boolean data) {
        synchronized (this) {
            errMas = data;
        }
    }
    //警示燈狀態
    public boolean Get_status() {
        // Despite its name, this returns the rep flag, which starts false. The int connection
        // status is read through Get_Annstatus instead.
        synchronized (this) {
            return rep;
        }
    }

    public void Set_status(boolean data) {
        synchronized (this) {
            rep = data;
        }
    }
    //是否檢視詳細資料
    public boolean Get_Testend() {
        synchronized (this) {
            return Testend;
        }
    }

    public void Set_Testend(boolean data) {
        synchronized (this) {
            Testend = data;
        }
    }
    //設定帳號
    public void Set_Account(String data) {
        synchronized (this) {
            Account = data;
        }
    }

    //取得帳號
    public String Get_Account() {
        synchronized (this) {
            return Account;
        }
    }
    //設定私鑰
    public void Set_KeyAccount(String[] data) {
        // The caller's key array is stored as given, and Get_KeyAccount returns that same array to
        // every caller.
        synchronized (this) {
            KeyAccount = data;
        }
    }

    //取得私鑰
    public String[] Get_KeyAccount() {
        synchronized (this) {
            return KeyAccount;
        }
    }
    //設定dataID
    public void Set_dataID(String data) {
        synchronized (this) {
            dataID = data;
        }
    }

    //取得dataID
    public String Get_dataID() {
        synchronized (this) {
            return dataID;
        }
    }

    //設定資料長度
    public void Set_data_lng(int data) {
        synchronized (this) {
            data_lng = data;
        }
    }

    //取得資料長度
    public int Get_data_lng() {
        synchronized (this) {
            return data_lng;
        }
    }

    //設定資料流失率
    public void Set_lose_data(float data) {
        // The rate is stored exactly as passed. No value here is derived from packet_num or
        // packet_lose.
        synchronized (this) {
            lose_data = data;
        }
    }

    //設定時間字串
    public void Set_time(String data) {
        synchronized (this) {
            time = data;
        }
    }

    //取得資料流失率
    public float Get_lose_data() {
        synchronized (this) {
            return lose_data;
        }
    }

    //取得時間字串
    public String Get_time() {
        synchronized (this) {
            return time;
        }
    }

    /**
     * Sets the code that Get_Heart_StatusStr translates, so it must run before that getter.
     */
    public void Set_Heart_Status(String data){
        synchronized (this){ Heart_Status = data;}
    }

    //回傳應檢查信箱
    public String[] Get_mail() {
        // Returns null until Set_mail runs; the array is shared, not copied.
        synchronized (this) {
            return mailArray;
        }
    }

    public void Set_mail(String[] data) {
        synchronized (this) {
            mailArray = data;
        }
    }
    //回傳刪除檢查信箱
    public String[] Get_delmail() {
        synchronized (this) {
            return delmailArray;
        }
    }

    public void Set_delmail(String[] data) {
        synchronized (this) {
            delmailArray = data;
        }
    }

    //回傳封包總量
    public int Get_packet_num() {
        synchronized (this) {
            return packet_num;
        }
    }

    public void Set_packet_num(int data) {
        synchronized (this) {
            packet_num = data;
        }
    }

    //回傳失敗封包
    public int Get_packet_lose() {
        synchronized (this) {
            return packet_lose;
        }
    }

    public void Set_packet_lose(int data) {
        synchronized (this) {
            packet_lose = data;
        }
    }

    //取得心血管狀態
    /*
        V1_0 = "本次测量结果，您目前的心血管参考参数在稳定范围内，请继续维持。";
        V1_1 = "请注意，您疑似有『心律不整』的风险，请注意您的身体建康，抽空时去看医师，
        让您自己和亲人都放心，并请注意专家的建议，如有任何问题，欢迎咨询我们。";
        V1_2 = "请注意，您疑似有『心肌梗塞』的风险，请注意您的身体建康，抽空时去看医师，
        让您自己和亲人都放心，并请注意专家的建议，如有任何问题，欢迎咨询我们。";
        V1_3 = "请注意，您疑似有『心律不整与心肌梗塞』的风险，请注意您的身体建康，抽空时去看医师，
         让您自己和亲人都放心，并请注意专家的建议，如有任何问题，欢迎咨询我们。";
    */
    public String Get_His_StatusStr(String data) {
        // Works only on its argument and leaves Heart_Status and Heart_StatusStr untouched. A
        // switch on a null String throws NullPointerException, so data must not be null. Codes are
        // matched exactly: "V1_2" gives the heart-attack risk warning, and anything else, such as
        // "v1_2", gives 无资料. For V1_0 it returns the longer stable-range sentence, not the short
        // message Get_Heart_StatusStr uses.
        synchronized (this) {
            String tmp = "";
            switch (data) {
                case "V1_0":
                    tmp = "本次测量结果，您目前的心血管参考参数在稳定范围内，请继续维持。";
                    break;
                case "V1_1":
                    tmp = "请注意，您疑似有『心律不整』的风险，请注意您的身体建康，抽空时去看医师，让您自己和亲人都放心，并请注意专家的建议，如有任何问题，欢迎咨询我们。";
                    break;
                case "V1_2":
                    tmp = "请注意，您疑似有『心肌梗塞』的风险，请注意您的身体建康，抽空时去看医师，让您自己和亲人都放心，并请注意专家的建议，如有任何问题，欢迎咨询我们。";
                    break;
                case "V1_3":
                    tmp = "请注意，您疑似有『心律不整与心肌梗塞』的风险，请注意您的身体建康，抽空时去看医师，让您自己和亲人都放心，并请注意专家的建议，如有任何问题，欢迎咨询我们。";
                    break;
                default:
                    tmp = "无资料";
            }
            return tmp;
        }
    }
    public void Set_compare_score(String data){
        synchronized (this) {
            compare_score = data;
        }
    }
    public String Get_compare_score(){
        synchronized (this){return compare_score;}
    }
    public void Set_userInfoStatus(String data){
        synchronized (this){userInfoStatus = data;}
    }
    public String Get_userInfoStatus(){
        synchronized (this){return userInfoStatus;}
    }
    /**
     * Translates the code stored by Set_Heart_Status. If that was never called, Heart_Status is
     * null and the switch throws NullPointerException. V1_1 to V1_3 give the same warnings as
     * Get_His_StatusStr, but V1_0 gives a shorter normal-result sentence. The text is cached in
     * Heart_StatusStr before it is returned.
     */
    public String Get_Heart_StatusStr() {
        synchronized (this) {
            switch (Heart_Status) {
                case "V1_0":
                    Heart_StatusStr = "心血管疾病预测正常。";
                    break;
                case "V1_1":
                    Heart_StatusStr = "请注意，您疑似有『心律不整』的风险，请注意您的身体建康，抽空时去看医师，让您自己和亲人都放心，并请注意专家的建议，如有任何问题，欢迎咨询我们。";
                    break;
                case "V1_2":
                    Heart_StatusStr = "请注意，您疑似有『心肌梗塞』的风险，请注意您的身体建康，抽空时去看医师，让您自己和亲人都放心，并请注意专家的建议，如有任何问题，欢迎咨询我们。";
                    break;
                case "V1_3":
                    Heart_StatusStr = "请注意，您疑似有『心律不整与心肌梗塞』的风险，请注意您的身体建康，抽空时去看医师，让您自己和亲人都放心，并请注意专家的建议，如有任何问题，欢迎咨询我们。";
                    break;
                default:
                    Heart_StatusStr = "无资料";
            }
            return Heart_StatusStr;
        }
    }

    //判斷壓力狀態
    /*
        a	血壓	b	壓力	c	中風
        高	0	0	0	0
        正常偏高	1	1	1	1
        輕過高	2	2	2	2
        中度過高	3	3	3	3
        中度過高以上	4	4	4	4
        心臟病	5	5	5	5
     */
    public String Get_Blood_StatusStr(String data, Context context){
        // Each of the four code prefixes has levels 0 to 5, and each code maps to the string
        // resource with the same name. Matching is exact and case-sensitive: "v_b_3" gives
        // R.string.v_b_3, while "v_b_6" or "V_B_3" falls to us_null. The context must not be null,
        // and a null data string throws NullPointerException from the switch.
        synchronized (this){
            String tmp = "";
            switch (data){
                case "n_g_0":
                    tmp = context.getString(R.string.n_g_0);
                    break;
                case "n_g_1":
                    tmp = context.getString(R.string.n_g_1);
                    break;
                case "n_g_2":
                    tmp = context.getString(R.string.n_g_2);
                    break;
                case "n_g_3":
                    tmp = context.getString(R.string.n_g_3);
                    break;
                case "n_g_4":
                    tmp = context.getString(R.string.n_g_4);
                    break;
                case "n_g_5":
                    tmp = context.getString(R.string.n_g_5);
                    break;
                case "v_b_0":
                    tmp = context.getString(R.string.v_b_0);
                    break;
                case "v_b_1":
                    tmp = context.getString(R.string.v_b_1);
                    break;
                case "v_b_2":
                    tmp = context.getString(R.string.v_b_2);
                    break;
                case "v_b_3":
                    tmp = context.getString(R.string.v_b_3);
                    break;
                case "v_b_4":
                    tmp = context.getString(R.string.v_b_4);
                    break;
                case "v_b_5":
                    tmp = context.getString(R.string.v_b_5);
                    break;
                case "i_n_0":
                    tmp = context.getString(R.string.i_n_0);
                    break;
                case "i_n_1":
                    tmp = context.getString(R.string.i_n_1);
                    break;
                case "i_n_2":
                    tmp = context.getString(R.string.i_n_2);
                    break;
                case "i_n_3":
                    tmp = context.getString(R.string.i_n_3);
                    break;
                case "i_n_4":
                    tmp = context.getString(R.string.i_n_4);
                    break;
                case "i_n_5":
                    tmp = context.getString(R.string.i_n_5);
                    break;
                case "t_l_0":
                    tmp = context.getString(R.string.t_l_0);
                    break;
                case "t_l_1":
                    tmp = context.getString(R.string.t_l_1);
                    break;
                case "t_l_2":
                    tmp = context.getString(R.string.t_l_2);
                    break;
                case "t_l_3":
                    tmp = context.getString(R.string.t_l_3);
                    break;
                case "t_l_4":
                    tmp = context.getString(R.string.t_l_4);
                    break;
                case "t_l_5":
                    tmp = context.getString(R.string.t_l_5);
                    break;
                default:
                    tmp = context.getString(R.string.us_null);
            }
            return tmp;
        }
    }

    //判斷脈搏狀態
    /*
    0代表評估中
    <65代表緩脈
    65-80代表正常脈搏
    81-95與>95各為心跳偏快的等級
     */
    public String Get_Pulse_StatusStr(int data, Context context) {
        // The bands are checked in order, and the first match wins. 0 gives his_assessing. Any
        // other value below 65, negatives included, gives heartbeat_status_01. 65 to 80 inclusive
        // gives 02, 81 to 95 gives 03, and 96 or more gives 04. For example, 80 gives 02, 95 gives
        // 03 and 96 gives 04. The text is also saved in Result.
        synchronized (this) {
            if (data == 0){
                Result = context.getString(R.string.his_assessing);
            }else if (data < 65) {
                Result = context.getString(R.string.heartbeat_status_01);
            } else if (data >= 65 && data <= 80) {
                Result = context.getString(R.string.heartbeat_status_02);
            } else if (data > 80 && data <= 95) {
                Result = context.getString(R.string.heartbeat_status_03);
            } else {
                Result = context.getString(R.string.heartbeat_status_04);
            }
            return Result;
        }
    }

    //依分數回傳評估結果文字
    public String Get_Pro_Result (int data, Context context){
        // The score falls into bands 50 wide, and negatives count as the lowest band. Below 50
        // gives pro_result_1, 50 to 99 gives 2, 100 to 149 gives 3, 150 to 199 gives 4, and 200 or
        // more gives 5. For example, 150 gives pro_result_4.
        synchronized (this){
            if (data < 50) {
                Pro_Result = context.getString(R.string.pro_result_1);
            } else if (data < 100) {
                Pro_Result = context.getString(R.string.pro_result_2);
            } else if (data < 150) {
                Pro_Result = context.getString(R.string.pro_result_3);
            } else if (data < 200) {
                Pro_Result = context.getString(R.string.pro_result_4);
            } else {
                Pro_Result = context.getString(R.string.pro_result_5);
            }
            return Pro_Result;
        }
    }

    //回傳代表顏色yes is red
    public String Get_Score_Result (int data, Context context){
        // Uses the same band edges as Get_Pro_Result, so a score's color matches its text band. It
        // returns the number wrapped in an HTML font tag with one color per band. For example, 120
        // gives <font color="#E97C13">120</font>. It overwrites Pro_Result, the same field
        // Get_Pro_Result writes.
        synchronized (this){
            if (data < 50) {
                Pro_Result = "<font color=\"#90000000\">" + data + "</font>";
            } else if (data < 100) {
                Pro_Result = "<font color=\"#F8B62D\">" + data + "</font>";
            } else if (data < 150) {
                Pro_Result = "<font color=\"#E97C13\">" + data + "</font>";
            } else if (data < 200) {
                Pro_Result = "<font color=\"#E94F41\">" + data + "</font>";
            } else {
                Pro_Result = "<font color=\"#C30D23\">" + data + "</font>";
            }
            return Pro_Result;
        }
    }
    /**
     * Only the exact strings "1" to "11" map to pro_1 to pro_11. Anything else, such as "01", " 1"
     * or "12", falls to his_assessing, the same resource Get_Pulse_StatusStr uses for a reading of
     * 0. A null code throws NullPointerException from the switch.
     */
    public String Get_Pro_StatusStr (String data, Context context){
        synchronized (this){
            String tmp = "";
            switch (data){
                case "1":
                    tmp = context.getString(R.string.pro_1);
                    break;
                case "2":
                    tmp = context.getString(R.string.pro_2);
                    break;
                case "3":
                    tmp = context.getString(R.string.pro_3);
                    break;
                case "4":
                    tmp = context.getString(R.string.pro_4);
                    break;
                case "5":
                    tmp = context.getString(R.string.pro_5);
                    break;
                case "6":
                    tmp = context.getString(R.string.pro_6);
                    break;
                case "7":
                    tmp = context.getString(R.string.pro_7);
                    break;
                case "8":
                    tmp = context.getString(R.string.pro_8);
                    break;
                case "9":
                    tmp = context.getString(R.string.pro_9);
                    break;
                case "10":
                    tmp = context.getString(R.string.pro_10);
                    break;
                case "11":
                    tmp = context.getString(R.string.pro_11);
                    break;
                default:
                    tmp = context.getString(R.string.his_assessing);
            }
            return tmp;
        }
    }
}
