/*
 * Runs the login screen: it restores a remembered account and password, checks the typed input,
 * and signs in either with typed credentials or through WeChat. A typed login is built as a JSON
 * command on the UptoServer handler thread and sent through the shared mVolleyPost. Meanwhile a
 * response runnable on the CtrlMainAct thread waits on that thread object's monitor until
 * notified, then reads the reply code from the shared mVariable. Each reply code either saves
 * credentials and opens the next screen or shows an error dialog built from the shared dialogBtn.
 * A watcher thread, restarted for each typed login, shows a failure dialog if no reply branch has
 * set the errMas flag in time.
 */
package com.sytalin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalin.Streamline.HomeActivity;
import com.sytalin.Streamline.Statement;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate assigns every static field below again, so each build of the activity, including the
 * one triggered by recreate() in onRestart, replaces the threads, helpers and watcher that other
 * classes see.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * account and pwd keep the values captured at the last typed attempt; loginRequest and both
     * response runnables read them later on other threads. layout keeps the saved layout choice
     * read in onCreate.
     */
    private String account = "", pwd = "", layout = "";
    /**
     * Mirrors the saved "statement" preference; while false, a successful login opens the
     * Statement screen instead of a main screen.
     */
    private Boolean statement = false;
    private EditText mAccountView, mPwdView;
    private TextView mServerView, mOthers, mTitle;
    private CheckedTextView mChkbox;
    private AlertDialog.Builder dialogBtn;
    private Context mContext;
    /**
     * The thread object doubles as a monitor: both response runnables wait() on it and
     * loginRequest synchronizes on it, so a waiting runnable resumes only after a notify on this
     * same object or an interrupt. It is public static so code outside this class can reach it.
     */
    public static HandlerThread CtrlMainAct;
    private HandlerThread UptoServer;
    private Handler CtrlActHandler, UptoServerHandler;
    /**
     * Shared helpers built anew in onCreate; mVariable carries the reply code, status flag,
     * account and errMas flag between the UI, request, response and watcher threads.
     */
    public static VolleyPost mVolleyPost;
    public static BPMac mBP;
    public static Variable mVariable;
    /**
     * Current watcher thread; startTimeOut replaces it, and the response branches and onDestroy
     * interrupt it.
     */
    public static Thread timeout;
    /**
     * Progress dialog of the attempt in flight; dismissed by a response branch or by the watcher.
     */
    public static ProgressDialog dialog;
    /**
     * Url[0] is the endpoint name passed to volley_post for the login command.
     */
    private String[] Url = {"android_user.php", "android_product_info.php"};
    private IWXAPI wxApi;
    /**
     * Five-slot report seeded in onCreate with the formatted date and four "0" counters, then
     * handed to mVariable through Set_report as the starting report.
     */
    private String[] emptyReport = new String[5];
    private Calendar c = Calendar.getInstance();
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Computed once in the yyyy-MM-dd pattern when the activity object is constructed, so it
     * reflects that moment rather than the moment of login.
     */
    private String formattedDate = df.format(c.getTime());
    /**
     * Two private preference files, "Layout" and "Statement", read once in onCreate.
     */
    private SharedPreferences layoutSw, settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers the app with the WeChat SDK before any WeChat login; WxLogin later asks the
        // same wxApi whether the WeChat app is installed.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        mContext = this;
        mVolleyPost = new VolleyPost();
        mVariable = new Variable();
        dialogBtn = new AlertDialog.Builder(this);
        mBP = new BPMac();

        try {
            // Looks up this package's uid and stores its current transmit and receive byte counts
            // in mVolleyPost as starting values. If the package is not found, the stack trace is
            // printed and ttx and rrx keep whatever values mVolleyPost started with.
            ApplicationInfo ai = getPackageManager().getApplicationInfo("com.sytalin", PackageManager.GET_ACTIVITIES);
            System.out.println("applicationInfo:" + ai.uid);
            mVolleyPost.ttx = TrafficStats.getUidTxBytes(ai.uid);
            mVolleyPost.rrx = TrafficStats.getUidRxBytes(ai.uid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mAccountView = (EditText) findViewById(R.id.editAccount);
        mPwdView = (EditText) findViewById(R.id.editPwd);
        mServerView = (TextView) findViewById(R.id.textView);
        mChkbox = (CheckedTextView) findViewById(R.id.chkbox);
        mOthers = (TextView) findViewById(R.id.Third_party);
        mOthers.setText(R.string.Third_party);

        // UptoServer runs outgoing requests and CtrlMainAct runs the blocking response runnables,
        // so neither the network call nor the wait() holds up the UI thread.
        UptoServer = new HandlerThread("UptoServe");
        UptoServer.start();
        UptoServerHandler = new Handler(UptoServer.getLooper());
        CtrlMainAct = new HandlerThread("CtrlAct");
        CtrlMainAct.start();
        CtrlActHandler = new Handler(CtrlMainAct.getLooper());
        // The watcher is only built here. An unstarted thread reports isAlive() false, so the
        // first startTimeOut takes its else branch.
        timeout = new Thread(timeoutWatcher);

        emptyReport[0] = formattedDate;
        emptyReport[1] = "0";
        emptyReport[2] = "0";
        emptyReport[3] = "0";
        emptyReport[4] = "0";
        mVariable.Set_report(emptyReport);

        // Shows the server label as ServerUrl[0], then " v", then ServerUrl[1]; entries "host" and
        // "3.2" read "host v3.2". ServerUrl[1] is also sent with each typed login as Condition1.
        mServerView.setText(mVolleyPost.ServerUrl[0] + " v" + mVolleyPost.ServerUrl[1]);

        // CheckedTextView does not flip itself on click, so the listener calls toggle() and then
        // saves the new state. Unchecking also blanks the stored Account and pwd, so the next
        // launch starts with empty fields.
        mChkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckedTextView) v).toggle();
                if (mChkbox.isChecked()) {
                    mBP.saveData(getApplication(), "Truly_mac", "ChkStge", "true");
                } else {
                    mBP.saveData(getApplication(), "Truly_mac", "ChkStge", "false");
                    mBP.saveData(getApplication(), "Truly_mac", "Account", "");
                    mBP.saveData(getApplication(), "Truly_mac", "pwd", "");
                }
            }
        });

        // A missing ChkStge reads as "true", so on first launch the box starts checked and the
        // fields fill from Account and pwd, which default to empty. A stored value other than
        // "true" or "false" leaves the checkbox in its layout state.
        if (mBP.readData(getApplication(), "Truly_mac", "ChkStge", "true").equals("true")) {
            mChkbox.setChecked(true);
            mAccountView.setText(mBP.readData(getApplication(), "Truly_mac", "Account", ""));
            mPwdView.setText(mBP.readData(getApplication(), "Truly_mac", "pwd", ""));
        } else if (mBP.readData(getApplication(), "Truly_mac", "ChkStge", "true").equals("false")) {
            mChkbox.setChecked(false);
        }

        layoutSw = getSharedPreferences("Layout", Context.MODE_PRIVATE);
        settings = getSharedPreferences("Statement", Context.MODE_PRIVATE);
        // Defaults are layout "Gen" and statement false, so with no saved preferences a successful
        // login opens the Statement screen.
        layout = layoutSw.getString("selectlayout", "Gen");
        statement = settings.getBoolean("statement", false);

        Button btnReg = (Button) findViewById(R.id.btnReg);
        // Registration opens the Statement screen with isReg set.
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(MainActivity.this, Statement.class);
                i.putExtra("isReg", true);
                startActivity(i);
            }
        });

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button btnWxlogin = (Button) findViewById(R.id.btnWxlogin);
        btnWxlogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                WxLogin();
            }
        });
    }


    /**
     * Checks the typed fields and, if they pass, starts the asynchronous login: the request goes
     * to UptoServer, the waiting response runnable to CtrlMainAct, and a fresh watcher starts.
     */
    private void attemptLogin() {

        // Store values at the time of the login attempt.
        account = mAccountView.getText().toString();
        pwd = mPwdView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Both checks always run, so every failing field shows its own error; focusView ends on
        // the last failing field, the password when both fail.
        if (TextUtils.isEmpty(account)) {
            mAccountView.setError(getString(R.string.error_field_required));
            focusView = mAccountView;
            cancel = true;
        }

        if (TextUtils.isEmpty(pwd)) {
            mPwdView.setError(getString(R.string.error_field_required));
            focusView = mPwdView;
            cancel = true;
        } else if (!isPwdValid(pwd)) {
            mPwdView.setError(getString(R.string.error_type));
            focusView = mPwdView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The progress dialog is indeterminate and cancelable, and its message text is
            // enlarged to 22sp.
            dialog = ProgressDialog.show(this, "", getResources().getString(R.string.alert_wait), true, true);
            ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(22);
            // The two runnables run on different threads but synchronize on CtrlMainAct; the
            // waiter's wait() releases that monitor, which lets loginRequest enter and send.
            UptoServerHandler.post(loginRequest);
            CtrlActHandler.post(loginResponseHandler);
            startTimeOut();
            // Records the typed account in mVariable; the WeChat response compares Get_Account()
            // with the account field before saving credentials.
            mVariable.Set_Account(account);
        }

    }

    /**
     * Starts a WeChat sign-in if the WeChat app is installed, otherwise shows a notice. Unlike
     * attemptLogin it posts no request of its own and starts no watcher: login.login(this) hands
     * off to the WeChatControl instance, and wxLoginResponseHandler waits on CtrlMainAct for the
     * reply.
     */
    private void WxLogin() {
        WeChatControl login = WeChatControl.getInstance();
        if (wxApi.isWXAppInstalled()) {
            dialog = ProgressDialog.show(this, "", getResources().getString(R.string.alert_wait), true, true);
            ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(22);
            login.login(this);
            CtrlActHandler.post(wxLoginResponseHandler);
        } else {
            // dialogBtn is one shared builder, so every dialog sets its title, cancelability,
            // message and positive button again before create().
            dialogBtn.setTitle(R.string.alert_attention);
            dialogBtn.setCancelable(false);
            dialogBtn.setMessage(R.string.WxUnInstalled);
            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alert = dialogBtn.create();
            alert.show();
            // The buttons and the message view exist only after show(), so text sizes are applied
            // afterwards.
            Button btn2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            btn2.setTextSize(32);
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setTextSize(28);
        }
    }

    /**
     * Clears errMas and starts a new watcher. A watcher still running is interrupted first so only
     * the newest one can raise the failure dialog; the interrupted one ends through its catch
     * block without showing anything.
     */
    public void startTimeOut() {
        if (timeout.isAlive()) {
            mVariable.Set_errMas(false);
            timeout.interrupt();
            timeout = new Thread(timeoutWatcher);
            timeout.start();
        } else {
            mVariable.Set_errMas(false);
            timeout = new Thread(timeoutWatcher);
            timeout.start();
        }
    }

    private boolean isEmailValid(String email) {
        String pattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Accepts 6 to 20 ASCII letters or digits and nothing else; "abc123" passes, while "abc_123"
     * and any 21-character string fail.
     */
    private boolean isPwdValid(String pwd) {
        String pattern = "[a-zA-Z0-9]{6,20}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(pwd);
        return m.matches();
    }

    /**
     * Builds the login command: Condition is an array of the account and the MD5 hex of the
     * password, and Parameter holds ServerUrl[1] and the platform string "android". The command is
     * stored in mVolleyPost and posted to Url[0].
     */
    private Runnable loginRequest = new Runnable() {
        @Override
        public void run() {
            // Holding the CtrlMainAct monitor means this cannot run while a response runnable is
            // between entering its synchronized block and reaching wait().
            synchronized (CtrlMainAct) {
                JSONObject CommandObj = new JSONObject();
                JSONArray WhereArray = new JSONArray();
                JSONObject ParameterObj = new JSONObject();
                try {
                    ParameterObj.put("Condition1", mVolleyPost.ServerUrl[1]);
                    ParameterObj.put("Condition2", "android");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                WhereArray.put(account);
                WhereArray.put(md5(pwd));
                try {
                    CommandObj.put("Command", "0x0010");
                    CommandObj.put("Condition", WhereArray);
                    CommandObj.put("Parameter", ParameterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // SetJson must come before volley_post, which sends the stored command with the
                // "login" label.
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(mContext, Url[0], "login");
            }
        }
    };

    /**
     * Runs on CtrlMainAct: waits for a notify, then acts on the reply code held in mVariable. Each
     * handled code first sets errMas and interrupts the watcher so no timeout dialog follows.
     */
    private Runnable loginResponseHandler = new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlMainAct) {

                // Block until the response is signalled on CtrlMainAct.
                try {
                    System.out.println("Waiting for Server response...");
                    // wait() releases the monitor while blocked; an interrupt, as sent from
                    // onDestroy, ends the runnable without reading any reply.
                    CtrlMainAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                System.out.println("mVolleyPost:" + mVariable.Get_rep_str());

                // Only 0xFFF2 leads on to saving credentials and opening a screen; 0xFF21, 0xFF29,
                // 0xFF30 and 0xFFFE each show an error dialog. Any other code matches no branch,
                // so errMas stays false and the watcher later dismisses the progress dialog and
                // reports failure.
                if (mVariable.Get_rep_str().equals("0xFFF2")) {
                    SystemClock.sleep(50);
                    mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }

                    // Credentials are remembered only while the box is checked; the stored pwd is
                    // the typed text.
                    if (mChkbox.isChecked()) {
                        mBP.saveData(getApplication(), "Truly_mac", "Account", account);
                        mBP.saveData(getApplication(), "Truly_mac", "pwd", pwd);

                    }

                    // Get_status() gates navigation; when it is false this branch neither
                    // dismisses the progress dialog nor opens a screen. Each path clears the
                    // status before starting the next activity.
                    if (mVariable.Get_status()) {
                        mBP.saveData(getApplication(), "Truly_mac", "AutoLogin", "T");
                        // Routing: statement false opens Statement with isLogin set; otherwise
                        // layout "Gen" opens MainTabActivity and any other layout value opens
                        // HomeActivity.
                        if (!statement) {
                            Intent i = new Intent();
                            i.setClass(MainActivity.this, Statement.class);
                            i.putExtra("isLogin", true);
                            mVariable.Set_status(false);
                            dialog.dismiss();
                            startActivity(i);
                        } else {
                            if (layout.equals("Gen")) {
                                Intent i = new Intent();
                                i.setClass(MainActivity.this, MainTabActivity.class);
                                mVariable.Set_status(false);
                                dialog.dismiss();
                                startActivity(i);
                            } else {
                                Intent i = new Intent();
                                i.setClass(MainActivity.this, HomeActivity.class);
                                mVariable.Set_status(false);
                                dialog.dismiss();
                                startActivity(i);

                            }


                        }
                    }
                } else if (mVariable.Get_rep_str().equals("0xFF21")) {
                    // Same closing steps as every error branch: mark errMas, stop the watcher,
                    // drop the progress dialog, then show a non-cancelable dialog from the shared
                    // builder.
                    mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setMessage(R.string.login_failed);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog alert = dialogBtn.create();
                    alert.show();
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn2.setTextSize(32);
                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setTextSize(28);

                } else if (mVariable.Get_rep_str().equals("0xFF29")) {
                    mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.verson);

                    // The OK button here opens a fixed web page in a browser through ACTION_VIEW.
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("http://www.vendor.example/health_cloud_apk.html?lan=tw");
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        }
                    });
                    AlertDialog alert = dialogBtn.create();
                    alert.show();
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn2.setTextSize(32);
                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setTextSize(28);
                } else if (mVariable.Get_rep_str().equals("0xFF30")) {
                    mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.server_maintenance);

                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = dialogBtn.create();
                    alert.show();
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn2.setTextSize(32);
                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setTextSize(28);
                } else if (mVariable.Get_rep_str().equals("0xFFFE")) {
                    mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.Network_Error);

                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = dialogBtn.create();
                    alert.show();
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn2.setTextSize(32);
                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setTextSize(28);
                }
            }

        }
    };

    /**
     * Mirrors loginResponseHandler for the WeChat path. The differences are the extra account
     * check before saving credentials, the registration offer on 0xFF21, and a 0xFF29 dialog whose
     * OK only closes it.
     */
    private Runnable wxLoginResponseHandler = new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlMainAct) {

                // Block until the response is signalled on CtrlMainAct.
                try {
                    System.out.println("Waiting for Server response...");
                    CtrlMainAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                System.out.println("mVolleyPost:" + mVariable.Get_rep_str());

                if (mVariable.Get_rep_str().equals("0xFFF2")) {
                    SystemClock.sleep(50);
                    mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }

                    // Saves only when the box is checked and mVariable's account equals the
                    // account field from the last typed attempt.
                    if (mChkbox.isChecked() && mVariable.Get_Account().equals(account)) {
                        mBP.saveData(getApplication(), "Truly_mac", "Account", account);
                        mBP.saveData(getApplication(), "Truly_mac", "pwd", pwd);

                    }

                    if (mVariable.Get_status()) {
                        mBP.saveData(getApplication(), "Truly_mac", "AutoLogin", "T");
                        if (!statement) {
                            Intent i = new Intent();
                            i.setClass(MainActivity.this, Statement.class);
                            i.putExtra("isLogin", true);
                            mVariable.Set_status(false);
                            dialog.dismiss();
                            startActivity(i);
                        } else {
                            if (layout.equals("Gen")) {
                                Intent i = new Intent();
                                i.setClass(MainActivity.this, MainTabActivity.class);
                                mVariable.Set_status(false);
                                dialog.dismiss();
                                startActivity(i);
                            } else {
                                Intent i = new Intent();
                                i.setClass(MainActivity.this, HomeActivity.class);
                                mVariable.Set_status(false);
                                dialog.dismiss();
                                startActivity(i);

                            }


                        }
                    }
                } else if (mVariable.Get_rep_str().equals("0xFF21")) {
                    mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setMessage(R.string.login_failed_2);
                    dialogBtn.setCancelable(false);
                    // OK sets RegActivity.wxreg and opens RegActivity with isReg; the neutral
                    // Cancel clears wxreg.
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RegActivity.wxreg = true;
                            Intent i = new Intent();
                            i.setClass(MainActivity.this, RegActivity.class);
                            i.putExtra("isReg", true);
                            startActivity(i);

                        }
                    });
                    dialogBtn.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RegActivity.wxreg = false;
                        }
                    });

                    AlertDialog alert = dialogBtn.create();
                    // create() has already applied the buttons to alert, so clearing the neutral
                    // button on the shared builder keeps it out of later dialogs without removing
                    // it from this one.
                    dialogBtn.setNeutralButton(null, null);
                    alert.show();
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn2.setTextSize(32);
                    Button btn1 = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
                    btn1.setTextSize(32);
                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setTextSize(28);

                } else if (mVariable.Get_rep_str().equals("0xFF29")) {
                    mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.verson);

                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = dialogBtn.create();
                    alert.show();
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn2.setTextSize(32);
                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setTextSize(28);
                } else if (mVariable.Get_rep_str().equals("0xFF30")) {
                    mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.server_maintenance);

                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = dialogBtn.create();
                    alert.show();
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn2.setTextSize(32);
                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setTextSize(28);
                } else if (mVariable.Get_rep_str().equals("0xFFFE")) {
                    mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.Network_Error);

                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = dialogBtn.create();
                    alert.show();
                    Button btn2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn2.setTextSize(32);
                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setTextSize(28);
                }
            }

        }
    };

    // Cancels pending requests after 40 s and reports a failure if still no response 8 s later.
    private Runnable timeoutWatcher = new Runnable() {
        @Override
        public void run() {
            try {
                // An interrupt during either sleep throws, lands in the catch and ends the watcher
                // silently; startTimeOut, the response branches and onDestroy stop it this way.
                Thread.sleep(1000 * 40);
                mVolleyPost.mRequestQueue.cancelAll(mContext);
                Thread.sleep(1000 * 8);
                // errMas still false means no response branch ran. dialog.dismiss() is called from
                // this watcher thread, while the error dialog is built and shown through
                // runOnUiThread.
                if (!mVariable.Get_errMas()) {
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogBtn.setTitle(R.string.alert_Title_Error);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);

                            // OK resets errMas to false so the next attempt starts from a clean
                            // flag.
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    timeout.interrupt();
                                    mVariable.Set_errMas(false);
                                }
                            });
                            AlertDialog alert = dialogBtn.create();
                            alert.show();


                            Button btn2 = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                            btn2.setTextSize(32);

                            Button btn3 = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
                            btn3.setTextSize(32);

                            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                            messageText.setTextSize(28);

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * recreate() makes the system destroy and rebuild the activity, so onCreate runs again with
     * fresh threads and helpers; the lines after it reapply the saved checkbox state and
     * credentials to the current views.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        recreate();
        if (mBP.readData(getApplication(), "Truly_mac", "ChkStge", "true").equals("true")) {
            mChkbox.setChecked(true);
            mAccountView.setText(mBP.readData(getApplication(), "Truly_mac", "Account", ""));
            mPwdView.setText(mBP.readData(getApplication(), "Truly_mac", "pwd", ""));

        } else if (mBP.readData(getApplication(), "Truly_mac", "ChkStge", "true").equals("false")) {
            mChkbox.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // removeCallbacks drops only runnables still queued; one already running is not affected.
        if (UptoServerHandler != null) {
            UptoServerHandler.removeCallbacks(loginRequest);
        }
        if (CtrlActHandler != null) {
            CtrlActHandler.removeCallbacks(loginResponseHandler);
        }
        if (UptoServer != null) {
            UptoServer.quit();
        }
        if (CtrlMainAct != null) {
            // quit() stops the looper only after the current message, and a runnable blocked in
            // wait() never returns on its own, so interrupt() wakes it with InterruptedException
            // and it returns.
            CtrlMainAct.quit();
            CtrlMainAct.interrupt();
        }
        // Ends a sleeping watcher so it cannot show a failure dialog over the destroyed activity.
        if (timeout != null) {
            timeout.interrupt();
        }
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of s, always 32 characters since the digest
     * is 16 bytes. A null s throws NullPointerException from getBytes, and both checked exceptions
     * are rethrown as RuntimeException.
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
                // Masking turns the signed byte into 0 to 255, and values below 16 get a leading
                // zero: byte -1 becomes 255, written "ff"; byte 10 becomes "0a".
                int b = aMessageDigest & 0xFF;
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
}
