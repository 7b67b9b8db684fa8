/*
 * Takes an account name from the form and sends it as command 0x0016 to android_user.php through
 * the shared VolleyPost. Depending on the reply code stored in MainActivity.mVariable, it opens
 * RegPwdActivity or shows an error dialog. A second button starts WeChat registration through
 * WeChatControl instead, with its own reply handler and its own follow-on screens. Requests are
 * sent on the RegtoServer thread. Reply handlers block in wait() on the CtrlRegAct thread's
 * monitor until it is notified, then read the reply string and status flag from mVariable. A
 * countdown thread shows a failure dialog unless a reply handler has set errMas first, so the
 * handlers, the countdown and the static progress dialog all share mVariable's errMas and status
 * fields.
 */
package com.sytalin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalin.Streamline.HomeActivity;
import com.sytalin.Streamline.Statement;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegAccountActivity extends AppCompatActivity  {
    //布局
    private AlertDialog.Builder dialogBtn;
    private EditText mAccountView;
    private Button mUserSignInButton;
    private Button mbtnWxlogin;
    private Context mContext;

    /**
     * Text of the account field as read by the last attemptReg call; the success branch of
     * serverResponseHandler forwards it to RegPwdActivity.
     */
    private String account;
    /**
     * The launching intent's "key" extra, read once in onCreate and passed both to
     * WeChatControl.reg and to RegPwdActivity; it is null when the extra is missing.
     */
    private String key;

    private SharedPreferences layoutSw;
    private SharedPreferences settings;
    /**
     * Layout choice from the "Layout" preferences, read in onCreate; after WeChat success "Gen"
     * opens MainTabActivity and any other value opens HomeActivity.
     */
    private String layout = "";
    /**
     * Value of the "statement" preference; while false, WeChat success opens the Statement screen
     * instead of a main screen.
     */
    private Boolean statement = false;

    private String lan;
    private IWXAPI wxApi;

    //请求相关
    private String Url = "android_user.php";
    /**
     * Read from MainActivity's static field when this activity object is created, so the account
     * request and the countdown's cancelAll act on the same request queue.
     */
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;

    /**
     * Runs accountRequestTask, so building the JSON and calling volley_post stay off the UI
     * thread.
     */
    private HandlerThread RegtoServer;
    /**
     * Its looper runs the reply handlers, and the thread object itself is the monitor they wait
     * on; being public static, other classes can reach it to notify a waiting handler.
     */
    public static HandlerThread CtrlRegAct;
    private Handler RegtoServerHandler;
    private Handler CtrlRegActHandler;
    /**
     * Progress dialog of the current attempt, replaced on each attempt and dismissed by the reply
     * handlers or the countdown; static, so it is reachable outside this class.
     */
    public static ProgressDialog dialog;
    /**
     * Countdown thread running timeoutTask; startTimeOut replaces it on every account attempt, and
     * each handled reply interrupts it.
     */
    public static Thread timeout;

    //标题
    private TextView mTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_account);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        // The same settings field is reused for the "Statement" preferences further down, so the
        // language has to be read here first.
        settings = getSharedPreferences("Lan", MODE_PRIVATE);//语言设置
        lan = settings.getString("selectlan", "简中");
        mTitle =(TextView)findViewById(R.id.myTitle);
        mTitle.setText(R.string.btn_getAccount);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        // English and Deutsch get a fixed 22 sp title; every other language keeps the size set by
        // the layout.
        if(lan.equals("English")||lan.equals("Deutsch"))
        {
            mTitle.setTextSize(22);
        }

        // WxReg's isWXAppInstalled check goes through this API object, which is created once per
        // activity instance.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        //当前页面
        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        System.out.println("Akey:" + key);
        layoutSw = getSharedPreferences("Layout", MODE_PRIVATE);
        settings = getSharedPreferences("Statement", MODE_PRIVATE);
        layout = layoutSw.getString("selectlayout", "Gen");
        statement = settings.getBoolean("statement", false);
        mAccountView = (EditText) findViewById(R.id.account);
        //启动线程引用
        RegtoServer = new HandlerThread("RegtoServer");
        RegtoServer.start();
        RegtoServerHandler = new Handler(RegtoServer.getLooper());

        CtrlRegAct = new HandlerThread("CtrlRegAct");
        CtrlRegAct.start();
        CtrlRegActHandler = new Handler(CtrlRegAct.getLooper());

        // Created but not started, so the first startTimeOut call sees a thread that is not alive
        // and takes its else branch.
        timeout = new Thread(timeoutTask);
        dialogBtn = new AlertDialog.Builder(this);
        mContext = this;

        //--------------------------注册按钮----------------------------
        mUserSignInButton = (Button) findViewById(R.id.user_sign_in_button);
        mUserSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptReg();
            }
        });

        //--------------------------微信注册按钮----------------------------
        mbtnWxlogin = (Button) findViewById(R.id.btnWxlogin);
        mbtnWxlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WxReg();
            }
        });
    }
    //-------------------------------------------------------------微信注册------------------------------------------------------------------------------------//
    private void WxReg() {
        // The WeChat request itself is made by WeChatControl.reg with the "regAccount" tag; this
        // method only shows the wait dialog and posts the reply handler.
        WeChatControl reg = WeChatControl.getInstance();
        if (wxApi.isWXAppInstalled()) {
            // Cancelable is true, so Back can close the wait dialog, but the posted reply handler
            // keeps waiting on CtrlRegAct regardless.
            dialog = ProgressDialog.show(this, "", getResources().getString(R.string.alert_wait), true, true);
            TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
            dialogText.setTextSize(22);
            reg.reg(this, key, "regAccount");
            //请求发送后，等待回复,开启wxRegResponseHandler
            CtrlRegActHandler.post(wxRegResponseHandler);
        } else {
            // Without the WeChat app the flow stops at a notice dialog whose button only closes
            // it.
            dialogBtn.setTitle(R.string.alert_attention);
            dialogBtn.setCancelable(false);
            dialogBtn.setMessage(R.string.WxUnInstalled);
            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            final AlertDialog dialog = dialogBtn.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
            TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
            dialogText.setTextSize(28);
        }
    }

    //--------------------------------------------------------------用户注册处理线程-------------------------------------------------------------------------//
    public Runnable wxRegResponseHandler = new Runnable() {
        @Override
        public void run() {
            // The wait releases the lock on CtrlRegAct and returns once that monitor is notified
            // or this thread is interrupted. The reply code is then read from
            // MainActivity.mVariable; an interrupt ends the task.
            synchronized (CtrlRegAct) {
                try {
                    System.out.println("Waiting for Server response...");
                    CtrlRegAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // Each recognised reply code first sets errMas so the countdown shows no failure
                // dialog, then interrupts the countdown and dismisses the wait dialog; a code
                // matching none of the branches leaves all three untouched.
                if (MainActivity.mVariable.Get_rep_str().equals("0xFF16")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    // Navigation happens only while mVariable's status flag is true; the flag is
                    // set back to false before the next screen starts, so a later reply starts
                    // from false.
                    if (MainActivity.mVariable.Get_status()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Example: with no stored preferences statement is false, so the
                                // Statement screen opens; with statement true and layout "Gen"
                                // MainTabActivity opens, and with any other layout HomeActivity
                                // opens. This activity is not finished on any of these paths.
                                if (!statement) {
                                    Intent i = new Intent();
                                    i.setClass(RegAccountActivity.this, Statement.class);
                                    MainActivity.mVariable.Set_status(false);
                                    dialog.dismiss();
                                    RegAccountActivity.this.startActivity(i);
                                } else {
                                    if (layout.equals("Gen")) {
                                        Intent i = new Intent();
                                        i.setClass(RegAccountActivity.this, MainTabActivity.class);
                                        MainActivity.mVariable.Set_status(false);
                                        dialog.dismiss();
                                        RegAccountActivity.this.startActivity(i);
                                    } else {
                                        Intent i = new Intent();
                                        i.setClass(RegAccountActivity.this, HomeActivity.class);
                                        MainActivity.mVariable.Set_status(false);
                                        dialog.dismiss();
                                        RegAccountActivity.this.startActivity(i);
                                    }
                                }
                            }
                        });
                    }
                } else if (MainActivity.mVariable.Get_rep_str().equals("0xFF50")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    // This branch sets no title, so the shared builder keeps whatever title an
                    // earlier dialog gave it; the other error branches set alert_Title_Error
                    // explicitly.
                    dialogBtn.setMessage(R.string.WxRegFail);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
                    dialogText.setTextSize(28);
                } else if (MainActivity.mVariable.Get_rep_str().equals("0xFF29")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.verson);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
                    dialogText.setTextSize(28);
                } else if (MainActivity.mVariable.Get_rep_str().equals("0xFF30")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.server_maintenance);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
                    dialogText.setTextSize(28);
                } else if (MainActivity.mVariable.Get_rep_str().equals("0xFFFE")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.Network_Error);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    final AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
                    dialogText.setTextSize(28);
                }
            }
        }
    };

    //----------------------------------------------------------------启动倒计时-----------------------------------------------------------------------------//
    public void startTimeOut() {
        // Both branches clear errMas and start a fresh thread. When the old one is still counting,
        // interrupting it makes its sleep throw, so it exits through the catch without showing a
        // dialog. Example: a second attempt 20 s after the first restarts the full count from
        // zero.
        if (timeout.isAlive()) {
            MainActivity.mVariable.Set_errMas(false);
            timeout.interrupt();
            timeout = new Thread(timeoutTask);
            timeout.start();
        } else {
            MainActivity.mVariable.Set_errMas(false);
            timeout = new Thread(timeoutTask);
            timeout.start();
        }
    }

    /**
     * Total wait is 48 s: after 40 s the shared queue drops requests tagged with mContext, and
     * after 8 s more the failure dialog appears, but only if no reply handler has set errMas in
     * the meantime.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(40000);
                mVolleyPost.mRequestQueue.cancelAll(mContext);
                Thread.sleep(8000);
                // errMas is cleared by startTimeOut and set by every handled reply, so this single
                // check decides whether the attempt counts as failed.
                if (!MainActivity.mVariable.Get_errMas()) {
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dialogBtn.setTitle(R.string.alert_Title_Error);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    timeout.interrupt();
                                    // Clears errMas so the next attempt starts from the
                                    // not-replied state.
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });
                            final AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                            TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
                            dialogText.setTextSize(28);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //--------------------------------------------------------------尝试用户注册--------------------------------------------------------------------------//
    private void attemptReg() {
            // Store the value at the time of the registration attempt.
            account = mAccountView.getText().toString();
            boolean cancel = false;
            View focusView = null;
            // Check for an empty account.
            if (TextUtils.isEmpty(account)) {
                mAccountView.setError(getString(R.string.error_field_required));
                focusView = mAccountView;
                cancel = true;
            }
            if (cancel) {
                // There was an error; don't attempt registration and focus the
                // form field with an error.
                focusView.requestFocus();
            } else {
                dialog = ProgressDialog.show(this, "", getResources().getString(R.string.alert_wait), true, true);
                TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
                dialogText.setTextSize(22);
                // The account is put into MainActivity.mVariable because accountRequestTask,
                // running on another thread, reads it from there.
                MainActivity.mVariable.Set_Account(account);
                //单独开启获取账号的线程RegtoServerHandler，CtrlRegActHandler等待服务器返回
                RegtoServerHandler.post(accountRequestTask);
                CtrlRegActHandler.post(serverResponseHandler);
                // The countdown starts only after both tasks are posted, so it measures from the
                // moment the request is queued.
                startTimeOut();
            }
    }

    //获取账号请求线程
    private Runnable accountRequestTask = new Runnable() {
        @Override
        public void run() {
            // Holding the CtrlRegAct monitor while building and sending keeps
            // serverResponseHandler out of its synchronized block until volley_post returns; once
            // that handler is inside wait(), the monitor is free again.
            synchronized (CtrlRegAct) {
                JSONObject CommandObj = new JSONObject();
                JSONArray WhereArray = new JSONArray();
                // The account is the only element of the Condition array, e.g. Command "0x0016"
                // with Condition ["abc123"].
                WhereArray.put(MainActivity.mVariable.Get_Account());
                try {
                    CommandObj.put("Command", "0x0016");
                    CommandObj.put("Condition", WhereArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("json" + CommandObj.toString());
                // The body is handed to the shared VolleyPost object through SetJson rather than
                // to volley_post, so SetJson has to come first; "regAccount" is the same tag WxReg
                // passes to WeChatControl.
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(mContext, Url, "regAccount");
            }
        }
    };

    //--------------------------------------------------------------获取账号回复处理线程-------------------------------------------------------------------------//
    public Runnable serverResponseHandler = new Runnable() {
        @Override
        public void run() {
            // Uses the same waiting scheme as wxRegResponseHandler. Both run on the single
            // CtrlRegAct looper, so a handler posted while another is still waiting starts only
            // after the first returns.
            synchronized (CtrlRegAct) {
                try {
                    System.out.println("Waiting for Server response...");
                    CtrlRegAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // On a reply whose status is true, the activity passes account and key to
                // RegPwdActivity and then finishes itself, so Back from the password step does not
                // return to this screen.
                if (MainActivity.mVariable.Get_rep_str().equals("0xFF19")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    if (MainActivity.mVariable.Get_status()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Intent i = new Intent();
                                i.putExtra("account", account);
                                i.putExtra("key", key);
                                i.setClass(RegAccountActivity.this, RegPwdActivity.class);
                                MainActivity.mVariable.Set_status(false);
                                dialog.dismiss();
                                RegAccountActivity.this.startActivity(i);
                                kill_activity();
                            }
                        });
                    }
                } else if (MainActivity.mVariable.Get_rep_str().equals("0xFF57")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.account_used);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
                    dialogText.setTextSize(28);
                } else if (MainActivity.mVariable.Get_rep_str().equals("0xFF30")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.server_maintenance);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
                    dialogText.setTextSize(28);
                } else if (MainActivity.mVariable.Get_rep_str().equals("0xFFFE")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.Network_Error);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView dialogText = (TextView) dialog.findViewById(android.R.id.message);
                    dialogText.setTextSize(28);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending tasks are removed before the loopers quit, so a queued request or reply handler
        // does not start during teardown.
        if (RegtoServerHandler != null) {
            RegtoServerHandler.removeCallbacks(accountRequestTask);
        }
        if (CtrlRegActHandler != null) {
            CtrlRegActHandler.removeCallbacks(serverResponseHandler);
        }
        if (RegtoServer != null) {
            RegtoServer.quit();
        }
        // quit alone cannot wake a reply handler blocked in wait(), because the looper is not
        // polling at that moment. interrupt makes wait throw, and the handler returns through its
        // catch, which lets the thread end.
        if (CtrlRegAct != null) {
            CtrlRegAct.quit();
            CtrlRegAct.interrupt();
        }
        // Stops a running countdown, so it neither cancels requests nor shows a dialog for a
        // destroyed activity.
        if (timeout != null) {
            timeout.interrupt();
        }
    }

    /**
     * Whole-string match through matches(): "abc123" passes, while "abc12" (five characters) and
     * "abc_123" (underscore) fail; there is no upper length limit.
     */
    private boolean isAccountValid(String accountName) {
        String pattern = "[a-zA-Z0-9]{6,}";  //目前6位数就好
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(accountName);
        return m.matches();
    }

    /**
     * Same character set as accounts, but capped at 10: "abcdef" passes and "abcdefghijk" (eleven
     * characters) fails.
     */
    private boolean isPwdValid(String pwd) {
        String pattern = "[a-zA-Z0-9]{6,10}";  //目前6位数就好
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(pwd);
        return m.matches();
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of s. Both catch blocks wrap
     * checked exceptions for an algorithm and a charset that every standard Java runtime must
     * provide.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte aMessageDigest : messageDigest) {
                // Masking turns the signed byte into 0–255, and the padding keeps two digits per
                // byte. For example, a byte of -1 becomes 255 and prints "ff", while 10 prints "a"
                // and is padded to "0a".
                int b = 0xFF & aMessageDigest;
                if (b < 0x10) hexString.append('0');
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }
    /**
     * Called on the UI-thread success path right after RegPwdActivity is started.
     */
    private void kill_activity() {
        finish();
    }
}
