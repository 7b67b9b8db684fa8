/*
 * Fetches consultant advice for the record id passed in the intent and shows it in doctor,
 * pharmacist and diet sections. onCreate starts two handler threads that both synchronize on
 * CtrlSugAct. One builds a JSON command and posts it through the shared VolleyPost. The other
 * blocks in CtrlSugAct.wait() until woken, then branches on the reply code held in
 * MainActivity.mVariable. A separate watcher thread shows a failure dialog if no handled reply
 * arrives in time. The shared errMas flag links them: it is cleared when loading starts and set
 * once a known reply code is handled.
 */
package com.sytalin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends AppCompatActivity {
    /**
     * Runs timeoutWatcher. A reply handler or onDestroy interrupts it to cut its sleeps short.
     */
    private Thread timeout;

    /**
     * Uses the VolleyPost instance held statically by MainActivity; the watcher also cancels
     * requests through its request queue.
     */
    public VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    private String Url = "android_list.php";

    private TextView Docsug, DocsugTxt,Phsug,PhsugTxt,Dietsug,DietsugTxt;

    /**
     * parseJson fills the name and advice fields. Inside it, local doc and diet variables shadow
     * the fields of the same names.
     */
    private String lan,id,doc="",sug,phsug,diet,docname,phname,dietname;
    private SharedPreferences settings;
    private ProgressDialog dialog;

    private String[] docsug,dietsug;

    private HandlerThread SugServer;
    private Handler SugServerHandler;

    /**
     * Static and public. It serves as both the lock and the wait object shared by the request and
     * response runnables, and onCreate replaces it each time the activity is created.
     */
    public static HandlerThread CtrlSugAct;
    private Handler CtrlSugHandler;

    private AlertDialog.Builder dialogBtn;

    private Context mContext;
    private TextView mTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        mContext = this;

        // The caller's record id, sent unchanged as Condition1.
        id=getIntent().getStringExtra("id");

        mTitle =(TextView) findViewById(R.id.myTitle);//主标题
        mTitle.setText(R.string.Consultant_advice);

        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        mTitle.setTextSize(24);

        Docsug=(TextView)findViewById(R.id.txtDocsug);
        DocsugTxt=(TextView)findViewById(R.id.txtDocsugTxt);

        Phsug=(TextView)findViewById(R.id.txtPhsug);
        PhsugTxt=(TextView)findViewById(R.id.txtPhsugTxt);

        Dietsug=(TextView)findViewById(R.id.txtDietsug);
        DietsugTxt=(TextView)findViewById(R.id.txtDietsugTxt);
        settings=getSharedPreferences("Lan", Context.MODE_PRIVATE);
        // The default here is "", unlike the settings screens; suggestRequest maps "" to "cn",
        // just as it does "简中".
        lan=settings.getString("selectlan","");
        dialogBtn = new AlertDialog.Builder(this);

        SugServer = new  HandlerThread("SugServer");
        SugServer.start();
        SugServerHandler = new Handler(SugServer.getLooper());

        CtrlSugAct  = new HandlerThread("CtrlSugAct");
        CtrlSugAct.start();
        CtrlSugHandler = new Handler(CtrlSugAct.getLooper());

        // wait() releases the CtrlSugAct lock, so while the response runnable is parked, the
        // request runnable can enter its synchronized block.
        SugServerHandler.post(suggestRequest);
        CtrlSugHandler.post(suggestResponseHandler);


        // An indeterminate progress dialog that stays up until a reply branch or the watcher
        // dismisses it.
        dialog = ProgressDialog.show(SuggestActivity.this, getResources().getString(R.string.alert_getdata),
                getResources().getString(R.string.alert_wait), true);
        timeout = new Thread(timeoutWatcher);
        if(timeout.isAlive()){
            MainActivity.mVariable.Set_errMas(false);
            timeout.run();
        }else{
            // errMas false marks the request as pending. The watcher shows its failure dialog only
            // if the flag is still false after 28 seconds.
            MainActivity.mVariable.Set_errMas(false);
            timeout = new Thread(timeoutWatcher);
            timeout.start();
        }
    }

    /**
     * Runs on SugServer. Maps the stored language to the code sent to the server: "繁中" becomes
     * "tw", "English" "eng", "Deutsch" "de", and any other value, including "简中" and "", becomes
     * "cn".
     */
    private Runnable suggestRequest= new Runnable() {
        @Override
        public void run() {


            synchronized (CtrlSugAct) {

                JSONObject CommandObj = new JSONObject();
                JSONObject ParameterObj = new JSONObject();
                String lantype;

                switch (lan) {
                    case "繁中":
                        lantype = "tw";
                        break;
                    case "English":
                        lantype = "eng";
                        break;
                    case "Deutsch":
                        lantype = "de";
                        break;
                    default:
                        lantype = "cn";
                        break;
                }

                try {
                    System.out.println("id:" + id);
                    // Condition1 carries the record id and Condition2 the language code. A
                    // JSONException here is only printed, and the request is still sent.
                    ParameterObj.put("Condition1", id);
                    ParameterObj.put("Condition2", lantype);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Command wraps the parameters. The body is set on the shared VolleyPost
                    // first, and the post to Url with the "sug" label follows, both while holding
                    // the lock.
                    CommandObj.put("Command", "0x0018");
                    CommandObj.put("Parameter", ParameterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println(CommandObj);
                mVolleyPost.SetJson(CommandObj);

                mVolleyPost.volley_post(mContext, Url, "sug");
            }
        }
    };

    /**
     * Runs on CtrlSugAct and waits on that thread object's own monitor. An InterruptedException,
     * which onDestroy can trigger, ends the runnable without touching the UI.
     */
    private Runnable suggestResponseHandler= new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlSugAct) {
                try {
                    System.out.println("Waiting for Server response...");
                    CtrlSugAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                // Each handled code first sets errMas so the watcher stays silent, then interrupts
                // the watcher. For "0xFF44", parseJson runs on the UI thread. A reply code outside
                // the three handled here leaves errMas false and the progress dialog open, so the
                // watcher's failure dialog follows.
                if (MainActivity.mVariable.Get_rep_str().equals("0xFF44")) {
                    SystemClock.sleep(50);
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout !=null)
                        timeout.interrupt();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseJson();
                        }
                    });
                    dialog.dismiss();
                }//成功上传并获取数据
                else if (MainActivity.mVariable.Get_rep_str().equals("0xFF45")) {
                    SystemClock.sleep(50);
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout !=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_wait);
                    dialogBtn.setMessage(R.string.Wait_sug);
                    dialogBtn.setCancelable(false);

                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SuggestActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Docsug.setText(R.string.Dr_Consultant);
                                    DocsugTxt.setText(R.string.Wait_sug);

                                    Phsug.setText(R.string.Pharmacist_Consultant);
                                    PhsugTxt.setText(R.string.Wait_sug);

                                    Dietsug.setText(R.string.Diet_Consultant);
                                    DietsugTxt.setText(R.string.Wait_sug);
                                }
                            });
                        }
                    });

                    //創建並顯示
                    AlertDialog dialog = dialogBtn.create();
                    // The button and message views exist only after show, so the text is resized
                    // afterwards.
                    dialog.show();
                    //change text size of the text.
                    Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);//确定按钮
                    btn.setTextSize(32);

                    TextView msgView = (TextView)dialog.findViewById(android.R.id.message);
                    msgView.setTextSize(28);
                }//非成功识别结果,待审核
                else if (MainActivity.mVariable.Get_rep_str().equals("0xFF46")) {
                    SystemClock.sleep(50);
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout !=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_wait);
                    dialogBtn.setMessage(R.string.Wait_sug);
                    dialogBtn.setCancelable(false);

                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SuggestActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Docsug.setText(R.string.Dr_Consultant);
                                    DocsugTxt.setText(R.string.Wait_sug);

                                    Phsug.setText(R.string.Pharmacist_Consultant);
                                    PhsugTxt.setText(R.string.Wait_sug);

                                    Dietsug.setText(R.string.Diet_Consultant);
                                    DietsugTxt.setText(R.string.Wait_sug);
                                }
                            });
                        }
                    });

                    //創建並顯示
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    //change text size of the text.
                    Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);//确定按钮
                    btn.setTextSize(32);

                    TextView msgView = (TextView)dialog.findViewById(android.R.id.message);
                    msgView.setTextSize(28);
                }
            }
        }


    };

    /**
     * Runs on its own thread started in onCreate. Any exception, including the
     * InterruptedException raised when a reply handler or onDestroy interrupts a sleep, is printed
     * and ends the watcher, so no failure dialog appears.
     */
    private Runnable timeoutWatcher = new Runnable() {
        @Override
        public void run() {
            try {
                // Timeline: after 20 s, requests tagged with mContext are cancelled; 8 s more
                // allow a late reply; the failure dialog shows only if errMas is still false at 28
                // s.
                Thread.sleep(20000);
                mVolleyPost.mRequestQueue.cancelAll(mContext);
                Thread.sleep(8000);
                // errMas still false means no handled reply code arrived within the 28 seconds.
                if (!MainActivity.mVariable.Get_errMas()) {
                    //關閉對話框
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogBtn.setTitle(R.string.alert_server_failed);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            // OK only clears errMas and interrupts the watcher thread; the screen
                            // stays open with its sections unfilled.
                            dialogBtn.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    timeout.interrupt();
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });

                            //顯示錯誤訊息
                            AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            //change text size of the text.
                            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);//确定按钮
                            btn.setTextSize(32);

                            TextView msgView = (TextView)dialog.findViewById(android.R.id.message);
                            msgView.setTextSize(28);
                        }
                    });

                }//超过时间处理结束,请检查网路连接

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the JSON stored by Get_sug and must run on the UI thread because it sets TextViews.
     * "name", "doc_sug_array" and "die_sug_array" hold JSON text inside string fields, so each is
     * parsed a second time. A missing key throws and stops the rest: views set before it keep
     * their new text, and later ones keep their old text.
     */
    public void parseJson(){
        try {
            //解析內容
            JSONObject obj = MainActivity.mVariable.Get_sug();
            String name = obj.getString("name");
            JSONObject proname = new JSONObject(name);
            docname = proname.getString("doc_name");
            phname = proname.getString("med_name");
            dietname = proname.getString("die_name");

            sug = obj.getString("doc_commend");
            phsug = obj.getString("med_commend");

            Docsug.setText(docname+" "+getString(R.string.Dr_Consultant));//setting the doc name
            Phsug.setText(phname+" "+getString(R.string.Pharmacist_Consultant));//setting the pharmacist name
            PhsugTxt.setText(phsug);
            Dietsug.setText(dietname+" "+getString(R.string.Diet_Consultant));//setting the dietitian name

            String doc_sug_array = obj.getString("doc_sug_array");
            JSONArray doc_sug = new JSONArray(doc_sug_array);

            String die_sug_array = obj.getString("die_sug_array");
            JSONArray die_sug = new JSONArray(die_sug_array);

            docsug = new String[doc_sug.length()];
            dietsug = new String[die_sug.length()];

            System.out.println("die_suglen:"+die_sug.length());

            String doc = "";
            String diet = "";

            // Doctor items are joined with blank lines, and the remark label plus sug follows only
            // the last item. For example, items "A" and "B" give "A\n\nB\n\n", then the remark
            // label, then sug. An empty array leaves doc empty, so the remark is not shown.
            for (int i = 0; i < doc_sug.length(); i++) {
                if (i == doc_sug.length() - 1) {
                    doc = doc + doc_sug.getJSONObject(i).getString("suggest") + "\n\n" + getString(R.string.remark) + sug;
                } else {
                    doc = doc + doc_sug.getJSONObject(i).getString("suggest") + "\n\n";
                }
            }

            // Each diet item becomes five labelled lines: name, type, effect, by_effect and
            // remark. Items are separated by a blank line, and the last one ends with a single
            // newline.
            for (int i = 0; i < die_sug.length(); i++) {
                if (i == die_sug.length() - 1) {
                    diet = diet
                            + getString(R.string.f_name) + die_sug.getJSONObject(i).getString("name") + "\n"
                            + getString(R.string.f_type) + die_sug.getJSONObject(i).getString("s_name") + "\n"
                            + getString(R.string.f_effect) + die_sug.getJSONObject(i).getString("effect") + "\n"
                            + getString(R.string.f_by_effect) + die_sug.getJSONObject(i).getString("by_effect") + "\n"
                            + getString(R.string.remark) + die_sug.getJSONObject(i).getString("remark") + "\n" ;
                } else {
                    diet = diet
                            + getString(R.string.f_name) + die_sug.getJSONObject(i).getString("name") + "\n"
                            + getString(R.string.f_type) + die_sug.getJSONObject(i).getString("s_name") + "\n"
                            + getString(R.string.f_effect) + die_sug.getJSONObject(i).getString("effect") + "\n"
                            + getString(R.string.f_by_effect) + die_sug.getJSONObject(i).getString("by_effect") + "\n"
                            + getString(R.string.remark) + die_sug.getJSONObject(i).getString("remark") + "\n\n";
                }
            }

            DocsugTxt.setText(doc);//setting the doc content.
            DietsugTxt.setText(diet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * quit stops both loopers. Interrupting CtrlSugAct breaks a wait still pending in the response
     * runnable, and interrupting the watcher ends its sleep so no dialog appears after the screen
     * closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SugServer.quit();
        CtrlSugAct.quit();
        CtrlSugAct.interrupt();
        if (timeout != null) {
            timeout.interrupt();
        }
    }

}
