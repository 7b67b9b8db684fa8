/*
 * Collects a password twice, checks it against a 6–10 letter-or-digit rule, and registers the
 * account passed in by the Intent by posting an MD5-hashed JSON command through the shared
 * VolleyPost. Two HandlerThreads cooperate through the CtrlRegAct monitor: regRequest sends on one
 * thread while regResponseHandler waits on the other until notified, then branches on the reply
 * code held in MainActivity.mVariable. A separate timeout thread, restarted by startTimeOut, shows
 * a failure alert after 48 seconds unless a reply branch first sets the errMas flag and interrupts
 * it. On reply 0xFF42 with status set, the account and password are stored and the activity opens
 * a layout-dependent screen and finishes.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalin.Streamline.HomeActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegPwdActivity extends AppCompatActivity {
    private EditText mPwd;
    private EditText mAgpwd;
    /**
     * Read once when the activity object is built, so it holds whatever MainActivity.mVolleyPost
     * referenced at that moment; later reassignments of the static field are not seen here.
     */
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    /**
     * Relative endpoint name passed to volley_post together with the "regPwd" string.
     */
    private String Url = "android_user.php";
    private Context mContext;
    private String account;
    private String pwd;
    private String agpwd;
    /**
     * Value of the "key" Intent extra, sent unchanged as Condition3.
     */
    private String key;
    private SharedPreferences layoutSw;
    private SharedPreferences settings;
    /**
     * RegtoServer runs regRequest off the UI thread; RegtoServerHandler is the only poster of that
     * runnable.
     */
    private HandlerThread RegtoServer;
    private Handler RegtoServerHandler;
    /**
     * Public static and also the lock object: regRequest and regResponseHandler synchronize on it,
     * and regResponseHandler waits on its monitor, so a notify on this object is what wakes the
     * reply handling.
     */
    public static HandlerThread CtrlRegAct;
    private Handler CtrlRegActHandler;
    /**
     * Static progress dialog shown in attemptReg and dismissed by the reply branches or by the
     * timeout watcher, whichever acts first.
     */
    public static ProgressDialog dialog;
    /**
     * Current timeout watcher; startTimeOut replaces it with a fresh Thread each time because a
     * Thread cannot be started twice.
     */
    public static Thread timeout;
    private TextView mTitle;
    private AlertDialog.Builder dialogBtn;
    private Button mUserSignInButton;
    private String lan;
    private Boolean statement=false;
    /**
     * "Gen" selects MainTabActivity after registration; any other value selects HomeActivity.
     */
    private String layout="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_pwd);

        //加入自定義標題欄
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        // The settings field first serves the "Lan" preferences and is reassigned to "Statement"
        // further down, so the language must be read before that reassignment.
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        lan=settings.getString("selectlan","简中");
        key = getIntent().getStringExtra("key");
        System.out.println("Pkey:"+key);

        mTitle=(TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.btn_getAccount);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        // Only these two language values enlarge the title to 22; the default "简中" keeps the
        // layout's size.
        if(lan.equals("English")||lan.equals("Deutsch")){
            mTitle.setTextSize(22);
        }

        mPwd = (EditText) findViewById(R.id.pwd);
        mAgpwd = (EditText) findViewById(R.id.agpwd);
        // The account name to register comes from the launching Intent and goes out as Condition1.
        account = getIntent().getStringExtra("account");
        // Each thread is started before getLooper() is called, since getLooper waits for a started
        // thread's looper; the Handler built on it then runs posted work on that thread until
        // onDestroy quits it.
        RegtoServer = new HandlerThread("RegtoServer");  //準備一個Thread
        RegtoServer.start();  //啟動Thread
        RegtoServerHandler = new Handler(RegtoServer.getLooper());  //啟動Handler

        CtrlRegAct= new HandlerThread("CtrlRegAct");  //準備一個Thread
        CtrlRegAct.start();  //啟動Thread
        CtrlRegActHandler = new Handler(CtrlRegAct.getLooper());  //啟動Handler

        // Created but not started here; startTimeOut starts a new watcher each time a request is
        // sent.
        timeout = new Thread(timeoutWatcher);
        dialogBtn = new AlertDialog.Builder(this);
        mContext = this;

        layoutSw=getSharedPreferences("Layout", MODE_PRIVATE);
        settings = getSharedPreferences("Statement", MODE_PRIVATE);
        layout=layoutSw.getString("selectlayout","Gen");
        statement=settings.getBoolean("statement",false);

        mUserSignInButton = (Button)findViewById(R.id.user_sign_in_button);
        // Every tap validates and, on success, posts both runnables again and restarts the
        // timeout; nothing here disables the button meanwhile.
        mUserSignInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                attemptReg();
            }
        });
    }
    /**
     * Both branches clear errMas and start a new watcher; a still-sleeping old watcher is
     * interrupted first, so its sleep throws and it exits without an alert, leaving one countdown.
     * Example: a second send 10 s after the first ends the old 48 s countdown and starts a fresh
     * 48 s one.
     */
    public void startTimeOut(){
        if(timeout.isAlive()){
            MainActivity.mVariable.Set_errMas(false);
            timeout.interrupt();
            timeout = new Thread(timeoutWatcher);
            timeout.start();
        }else{
            MainActivity.mVariable.Set_errMas(false);
            timeout = new Thread(timeoutWatcher);
            timeout.start();
        }
    }
    /**
     * Reads both fields and validates them; only when both checks pass does it show the progress
     * dialog and hand work to the two HandlerThreads and the timeout.
     */
    private void attemptReg(){
        pwd = mPwd.getText().toString();
        agpwd = mAgpwd.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Mismatch is tested first, so for "abc123" versus "abc124" only the confirmation field
        // gets an error and the format rule is not reached; isPwdValid runs only on matching
        // entries.
        if (!pwd .equals(agpwd)) {
            mAgpwd.setError(getString(R.string.Pwd_Different));

            focusView = mAgpwd;
            cancel = true;
        }
        else if (!isPwdValid(pwd)) {
            mPwd.setError(getString(R.string.account_tips));

            focusView = mPwd;
            cancel = true;
        }

        // focusView is assigned in both failing branches, so requestFocus has a target whenever
        // cancel is true.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Cancelable true lets Back dismiss the spinner, but the request and the watcher keep
            // running regardless.
            dialog= ProgressDialog.show(this,"", this.getResources().getString(R.string.alert_wait),true,true);
            ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(22);
            // The two runnables go to different threads, so posting order does not fix execution
            // order; they are serialized only by the CtrlRegAct lock.
            RegtoServerHandler.post(regRequest);
            CtrlRegActHandler.post(regResponseHandler);
            // Started after posting, so the 48 s countdown begins once the request is queued.
            startTimeOut();
        }
    }


    @Override
    protected void onDestroy() {
        // Pending runnables are removed and both loopers stopped, then the threads are interrupted
        // so nothing blocked keeps running after the screen is gone.
        super.onDestroy();
        if (RegtoServerHandler != null) {
            RegtoServerHandler.removeCallbacks(regRequest);
        }
        if (CtrlRegActHandler != null) {
            CtrlRegActHandler.removeCallbacks(regResponseHandler);
        }
        if (RegtoServer != null) {
            RegtoServer.quit();
        }
        if (CtrlRegAct != null) {
            CtrlRegAct.quit();
            // quit() does not wake a thread blocked in a monitor wait; the interrupt makes wait()
            // in the reply handler throw, and that runnable then returns.
            CtrlRegAct.interrupt();
        }
        if (timeout != null) {
            // Ends the watcher's sleep so its failure alert never appears for a destroyed screen.
            timeout.interrupt();
        }
    }
    /**
     * Accepts six or more ASCII letters or digits with no upper bound: "user01" matches, "user_1"
     * fails on the underscore.
     */
    private boolean isAccountValid(String account) {

        String pattern = "[a-zA-Z0-9]{6,}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(account);
        return m.matches();
    }
    private boolean isPwdValid(String pwd) {


        // matches() needs the whole string to fit, so length 6 to 10 of ASCII letters and digits:
        // "abc123" passes, "abc12" (5) and "abcdef12345" (11) fail, as do spaces or accented
        // letters.
        String pattern = "[a-zA-Z0-9]{6,10}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(pwd);
        return m.matches();
    }
    /**
     * Runs on RegtoServer and builds
     * {"Command":"0x0019","Parameter":{"Condition1":account,"Condition2":md5 hex of
     * pwd,"Condition3":key}} before handing it to VolleyPost.
     */
    private Runnable regRequest = new Runnable() {
        public void run() {
            // If regResponseHandler took the lock first, its wait() has released it and this block
            // proceeds; if this block runs first, the handler cannot start waiting until
            // volley_post returns.
            synchronized(CtrlRegAct){

                JSONObject CommandObj = new JSONObject();
                JSONObject ParameterObj = new JSONObject();

                try {

                    ParameterObj.put("Condition1", account);
                    // The password goes out as its 32-character hex MD5 digest; pwd was set on the
                    // UI thread by attemptReg just before posting.
                    ParameterObj.put("Condition2", md5(pwd));
                    ParameterObj.put("Condition3", key);

                } catch (JSONException e) {
                    // A failed put is only logged; sending continues with whatever entries were
                    // added.
                    e.printStackTrace();
                }
                try {

                    CommandObj.put("Command","0x0019" );
                    CommandObj.put("Parameter", ParameterObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // the request holds the password hash, so only the command is logged
                System.out.println("json Command " + CommandObj.optString("Command"));
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(mContext,Url,"regPwd");  //傳給volly使用

            }

        }
    };
    /**
     * Runs on CtrlRegAct: blocks in wait() until notified, then reads the reply code from
     * MainActivity.mVariable and handles at most one listed code. For any other code errMas stays
     * false and the spinner stays up, so the watcher's failure alert follows.
     */
    public Runnable regResponseHandler=new Runnable(){
        public void run(){
            synchronized (CtrlRegAct) {
                try {
                    System.out.println("Waiting for Server response...");
                    // wait() releases the lock and returns after a notify or notifyAll on
                    // CtrlRegAct (or a spurious wake-up); an interrupt, such as the one from
                    // onDestroy, ends the runnable without touching the UI.
                    CtrlRegAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // Each handled branch sets errMas true and interrupts the watcher before anything
                // else, so the pending 48 s check neither dismisses the dialog again nor shows the
                // failure alert.
                if (MainActivity.mVariable.Get_rep_str().equals("0xFF42")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    // With 0xFF42 but status false, only the spinner is dismissed: no alert and no
                    // navigation.
                    if (MainActivity.mVariable.Get_status()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Both values are stored in the "Truly_mac" store through
                                // MainActivity.mBP; the password is the typed text, not the
                                // digest.
                                MainActivity.mBP.saveData(getApplication(), "Truly_mac", "Account", account);
                                MainActivity.mBP.saveData(getApplication(), "Truly_mac", "pwd", pwd);

                                if (layout.equals("Gen")) {
                                    Intent i = new Intent();
                                    i.setClass(RegPwdActivity.this, MainTabActivity.class);
                                    // Clearing status means another pass through this branch skips
                                    // navigation until status is set again.
                                    MainActivity.mVariable.Set_status(false);
                                    dialog.dismiss();
                                    startActivity(i);
                                    // finish() removes this screen, so Back from the new screen
                                    // does not return to the password form.
                                    kill_activity();
                                } else {
                                    Intent i = new Intent();
                                    i.setClass(RegPwdActivity.this, HomeActivity.class);
                                    MainActivity.mVariable.Set_status(false);
                                    dialog.dismiss();
                                    startActivity(i);
                                    kill_activity();
                                }
                            }
                        });

                    }
                }else if (MainActivity.mVariable.Get_rep_str().equals("0xFF41")) {
                    // Each error branch has the same shape: flag errMas and stop the watcher,
                    // dismiss the spinner, then reconfigure the shared dialogBtn builder and show
                    // an alert with an empty OK action and 32/28 text sizes.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    // Message from R.string.irb_null_key; unlike the other branches, this one sets
                    // no title on the builder.
                    dialogBtn.setMessage(R.string.irb_null_key);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }); //建立btn
                    AlertDialog dialog=dialogBtn.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                    TextView text = (TextView) dialog.findViewById(android.R.id.message);
                    text.setTextSize(28);



                }else if (MainActivity.mVariable.Get_rep_str().equals("0xFF43")) {
                    // Same alert shape with R.string.account_used as the message.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.account_used);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }); //建立btn
                    AlertDialog dialog=dialogBtn.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                    TextView text = (TextView) dialog.findViewById(android.R.id.message);
                    text.setTextSize(28);


                }
                else if (MainActivity.mVariable.Get_rep_str().equals("0xFF30")) {
                    // Code 0xFF30 shows R.string.server_maintenance; wxRegResponseHandler has the
                    // same branch.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.server_maintenance);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }); //建立btn
                    AlertDialog dialog=dialogBtn.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                    TextView text = (TextView) dialog.findViewById(android.R.id.message);
                    text.setTextSize(28);


                }
                else if (MainActivity.mVariable.Get_rep_str().equals("0xFFFE")) {
                    // Code 0xFFFE shows R.string.Network_Error.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.Network_Error);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }); //建立btn
                    AlertDialog dialog=dialogBtn.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                    TextView text = (TextView) dialog.findViewById(android.R.id.message);
                    text.setTextSize(28);



                }

            }
        }

    };
    /**
     * Sleeps 40 s, cancels queued Volley requests, then waits 8 s more for a late reply; if errMas
     * is still false after 48 s in total, it dismisses the spinner and posts the failure alert to
     * the UI thread. An interrupt during either sleep throws InterruptedException, caught below,
     * which ends the watcher silently.
     */
    private Runnable timeoutWatcher = new Runnable(){
        public void run(){
            try {
                Thread.sleep(40000);
                // RequestQueue.cancelAll(Object) cancels only requests whose tag equals mContext.
                mVolleyPost.mRequestQueue.cancelAll(mContext);
                Thread.sleep(8000);
                // errMas is cleared by startTimeOut and set by the reply branches, so false here
                // means no handled reply arrived within the 48 s.
                if(!MainActivity.mVariable.Get_errMas()){
                    dialog.dismiss();
                    runOnUiThread(new Runnable(){
                        public void run() {
                            dialogBtn.setTitle(R.string.alert_Title_Error);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK interrupts the current watcher thread and clears errMas,
                                    // leaving the flag false for the next attempt.
                                    timeout.interrupt();
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });

                            AlertDialog dialog=dialogBtn.create();
                            dialog.show();
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);

                            TextView text = (TextView) dialog.findViewById(android.R.id.message);
                            text.setTextSize(28);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reply handler with the same wait-then-branch structure, checking 0xFF16, 0xFF50, 0xFF29,
     * 0xFF30 and 0xFFFE; on 0xFF16 with status set it opens MainTabActivity whatever the layout
     * value and stores no credentials.
     */
    public Runnable wxRegResponseHandler=new Runnable(){
        public void run() {
            synchronized (CtrlRegAct) {
                try {
                    System.out.println("Waiting for Server response...");
                    CtrlRegAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if (MainActivity.mVariable.Get_rep_str().equals("0xFF16")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    if (MainActivity.mVariable.Get_status()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Intent i = new Intent();
                                i.setClass(RegPwdActivity.this, MainTabActivity.class);
                                MainActivity.mVariable.Set_status(false);
                                dialog.dismiss();
                                startActivity(i);
                                kill_activity();
                            }
                        });

                    }
                }else if (MainActivity.mVariable.Get_rep_str().equals("0xFF50")) {
                    // Message from R.string.WxRegFail, with no title set on the builder.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setMessage(R.string.WxRegFail);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }); //建立btn
                    AlertDialog dialog=dialogBtn.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                    TextView text = (TextView) dialog.findViewById(android.R.id.message);
                    text.setTextSize(28);

                }else if (MainActivity.mVariable.Get_rep_str().equals("0xFF29")) {
                    // Code 0xFF29 shows R.string.verson as the message.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.verson);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }); //建立btn
                    AlertDialog dialog=dialogBtn.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                    TextView text = (TextView) dialog.findViewById(android.R.id.message);
                    text.setTextSize(28);

                }
                else if (MainActivity.mVariable.Get_rep_str().equals("0xFF30")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.server_maintenance);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }); //建立btn
                    AlertDialog dialog=dialogBtn.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                    TextView text = (TextView) dialog.findViewById(android.R.id.message);
                    text.setTextSize(28);

                }
                else if (MainActivity.mVariable.Get_rep_str().equals("0xFFFE")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.Network_Error);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }); //建立btn
                    AlertDialog dialog=dialogBtn.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                    TextView text = (TextView) dialog.findViewById(android.R.id.message);
                    text.setTextSize(28);

                }

            }
        }
    };
    /**
     * Hashes the UTF-8 bytes of s and renders the 16-byte digest as 32 lowercase hex characters;
     * both checked exceptions are rethrown unchecked because every Java platform must provide MD5
     * and UTF-8.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for(byte b: messageDigest){
                // Masking turns the signed byte into 0–255: byte -6 becomes 250, which renders as
                // "fa".
                int i = b & 0xFF;
                // toHexString drops leading zeros, so values under 16 get a '0' first: 10 becomes
                // "0" + "a" = "0a", keeping every byte two characters wide.
                if(i < 16){
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(i));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

    }
    /**
     * Wrapper around finish() called by the navigation branches once the next activity has been
     * started.
     */
    private void kill_activity()
    {
        finish();
    }

}
