/*
 * Registers a device by an 8-digit key. attemptReg checks the input, then hands the work to two
 * background threads. UptoServer posts command 0x0006 through the shared VolleyPost, and
 * CtrlRegAct runs a runnable that blocks on the CtrlRegAct object until woken, then reads the
 * reply code from MainActivity.mVariable. A separate timeout thread races the reply: each
 * recognised reply sets errMas true and interrupts it, and otherwise after 28 seconds it shows an
 * upload-failed dialog. On the success code the flow either opens RegAccountActivity or, when
 * wxreg is set, calls WeChatControl.reg and waits again in wxRegResponseHandler before opening
 * Statement, MainTabActivity or HomeActivity.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends AppCompatActivity {
    /**
     * Also used as the lock for keyResponseHandler and wxRegResponseHandler, which block in wait()
     * on it. It is static and replaced on every onCreate.
     */
    public static HandlerThread CtrlRegAct;

    /**
     * UptoServerHandler runs sends on the UptoServer thread and CtrlActHandler runs the reply
     * waiters on CtrlRegAct. Because these are separate threads, a waiter can block in wait()
     * without holding up the send.
     */
    private Handler UptoServerHandler,CtrlActHandler;
    private HandlerThread UptoServer;

    /**
     * One builder serves every error and timeout dialog. Title, message and button set on it stay
     * set between uses, so a branch that sets no title shows whatever title an earlier dialog left
     * on it.
     */
    private AlertDialog.Builder dialogBtn;//訊息輸出視窗
    private TextView mTitle;
    // UI references.
    private EditText mKeyView;
    private Button mUserSignInButton;
    private Button mUserBackButton;
    /**
     * Progress dialog created by attemptReg and dismissed by the reply handlers or the timeout. It
     * is null until the first attempt that passes validation.
     */
    private ProgressDialog dialog;

    private Context mContext;

    /**
     * Read from MainActivity when this instance is constructed, so MainActivity.mVolleyPost must
     * already be set by then; the field refers to the same shared object.
     */
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    /**
     * Holds the selectlayout preference, "Gen" by default, and is read only in
     * wxRegResponseHandler to choose the next screen.
     */
    private String layout = "";
    private String Url = "android_user.php";
    private SharedPreferences settings,layoutSw;
    private String lan;

    private String key;
    public static final String TAG = "MyTag";
    /**
     * When true, a successful key check continues into the WeChat registration step
     * (wxRegResponseHandler) instead of opening RegAccountActivity. wxRegResponseHandler resets it
     * to false after success.
     */
    public static  Boolean wxreg=false;
    /**
     * Holds the "statement" preference and defaults to false, so on a fresh install a successful
     * wxreg flow goes to Statement first.
     */
    private Boolean statement = false;
    /**
     * Replaced on each attempt, because a Thread object can be started only once.
     */
    private Thread timeout;

    /**
     * Builds command 0x0006 with the key as Condition and posts it. It holds the CtrlRegAct
     * monitor while sending, so a waiter in keyResponseHandler cannot start waiting partway through
     * the send.
     */
    private Runnable uploadRunnable = new Runnable() {
        public void run() {
            synchronized (CtrlRegAct) {
                JSONObject CommandObj = new JSONObject();
                JSONObject ParameterObj = new JSONObject();
                try {
                    // Index 1 of ServerUrl is sent as Condition1, with the fixed platform string
                    // "android" as Condition2.
                    ParameterObj.put("Condition1", mVolleyPost.ServerUrl[1]);
                    ParameterObj.put("Condition2", "android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    CommandObj.put("Command", "0x0006");
                    CommandObj.put("Condition", key);//key
                    CommandObj.put("Parameter", ParameterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println(CommandObj.toString());
                // SetJson must come before volley_post so that the request carries this command;
                // the relative Url and the "reg" argument are passed unchanged.
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(mContext, Url, "reg");
            }
        }

    };

    /**
     * Runs on CtrlRegAct and blocks until the CtrlRegAct object is notified, then branches on the
     * reply code. Each recognised code sets errMas true and interrupts the timeout thread so that
     * its failure dialog never appears. An unrecognised code matches no branch and leaves errMas
     * false, so the timeout dialog appears after 28 seconds.
     */
    public Runnable keyResponseHandler = new Runnable() {
        public void run() {
            synchronized (CtrlRegAct) {
                try {
                    System.out.println("Waiting for Server response...");
                    // An interrupt, such as the one from onDestroy, throws InterruptedException,
                    // and the runnable then returns without reading any reply.
                    CtrlRegAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                System.out.println("MainActivity.mVariable.Get_rep_str()"+MainActivity.mVariable.Get_rep_str());
                // Only 0xFF15 leads onward, and only when Get_status() is true; when the status is
                // false nothing more happens in this branch.
                if (MainActivity.mVariable.Get_rep_str().equals("0xFF15")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null) {
                        timeout.interrupt();
                    }
                    if (MainActivity.mVariable.Get_status()) {
                        if (wxreg) {
                            WeChatControl reg = WeChatControl.getInstance();
                            // WeChatControl.reg receives the same key that was sent in command
                            // 0x0006, plus the "reg" argument.
                            reg.reg(RegActivity.this, key, "reg");
                            // wxRegResponseHandler is posted to the same single-threaded handler,
                            // so it starts only after this runnable returns, then waits for the
                            // second reply.
                            CtrlActHandler.post(wxRegResponseHandler);
                        } else {
                            // The activity switch runs on the UI thread. Status is cleared before
                            // leaving, and the key travels to RegAccountActivity as the "key"
                            // extra.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent i = new Intent();
                                    i.putExtra("key", key);
                                    i.setClass(RegActivity.this, RegAccountActivity.class);
                                    MainActivity.mVariable.Set_status(false);
                                    dialog.dismiss();
                                    startActivity(i);
                                    kill_activity();
                                }
                            });
                        }
                    }
                }else if (MainActivity.mVariable.Get_rep_str().equals("0xFF49")) {   //error
                MainActivity.mVariable.Set_errMas(true);
                //error
                if(timeout!=null) {
                    timeout.interrupt();
                }
                // At this point dialog still refers to the ProgressDialog field; the local
                // AlertDialog declared below shadows the field only from its declaration onward.
                dialog.dismiss();
                // This branch sets no title, so the shared builder keeps any title an earlier
                // branch gave it.
                dialogBtn.setMessage(R.string.irb_null_key);
                dialogBtn.setCancelable(false);
                // The OK listener is empty because a click on an AlertDialog button already closes
                // the dialog.
                dialogBtn.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = dialogBtn.create();
                dialog.show();
                // getButton and findViewById return the dialog's views only once it has been
                // shown, so the text resizing has to follow show().
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                messageText.setTextSize(28);
            }else if (MainActivity.mVariable.Get_rep_str().equals("0xFF29")) {   //error
                MainActivity.mVariable.Set_errMas(true);
                //error
                if(timeout!=null) {
                    timeout.interrupt();
                }
                dialog.dismiss();
                dialogBtn.setTitle(R.string.alert_Title_Error);
                dialogBtn.setCancelable(false);
                dialogBtn.setMessage(R.string.verson);
                dialogBtn.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = dialogBtn.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                messageText.setTextSize(28);
            }else if(MainActivity.mVariable.Get_rep_str().equals("0xFF30")) {
                MainActivity.mVariable.Set_errMas(true);
                //error
                if(timeout!=null) {
                    timeout.interrupt();
                }
                dialog.dismiss();
                dialogBtn.setTitle(R.string.alert_Title_Error);
                dialogBtn.setCancelable(false);
                dialogBtn.setMessage(R.string.server_maintenance);
                dialogBtn.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = dialogBtn.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                messageText.setTextSize(28);
            }else if (MainActivity.mVariable.Get_rep_str().equals("0xFFFE")) {   //server error
                MainActivity.mVariable.Set_errMas(true);
                //error
                if(timeout!=null) {
                    timeout.interrupt();
                }
                dialog.dismiss();
                dialogBtn.setTitle(R.string.alert_Title_Error);
                dialogBtn.setCancelable(false);
                dialogBtn.setMessage(R.string.Network_Error);
                dialogBtn.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = dialogBtn.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                messageText.setTextSize(28);
            }
            }
        }
    };

    /**
     * Two-stage timer. After 20 seconds it calls cancelAll with mContext, then allows 8 more
     * seconds, 28 in total, for a reply handler to set errMas. An interrupt during either sleep
     * throws InterruptedException, which the catch below absorbs, so the timer ends without a
     * dialog; this is how the reply handlers stop it.
     */
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            try {
                Thread.sleep(1000*20);
                mVolleyPost.mRequestQueue.cancelAll(mContext);
                Thread.sleep(1000*8);
                // errMas is still false only if no reply handler has matched a code since
                // attemptReg cleared the flag.
                if(!MainActivity.mVariable.Get_errMas()) { //timeout
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dialogBtn.setTitle(R.string.alert_Title_Error);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    timeout.interrupt();
                                    // Clearing errMas readies the flag for the next attempt;
                                    // attemptReg also clears it before each new timer.
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });
                            AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                            TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                            messageText.setTextSize(28);
                        }
                    });
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // The selectlan preference controls only the title size here: English or Deutsch shrink
        // the title to 22, and any other value keeps the size from the layout.
        lan = settings.getString("selectlan", "简中");

        mKeyView = (EditText) findViewById(R.id.key);
        mTitle = (TextView)findViewById(R.id.myTitle);
        mTitle.setText(R.string.btn_getAccount);

        mTitle.setTextColor(this.getResources().getColor(R.color.colortext2));
        if(lan.equals("English") || lan.equals("Deutsch")){
            mTitle.setTextSize(22);
        }

        // getLooper blocks until the started thread has prepared its looper, so each Handler is
        // bound to a running loop.
        UptoServer = new HandlerThread("UptoServe");
        UptoServer.start();
        UptoServerHandler = new Handler(UptoServer.getLooper());
        CtrlRegAct = new HandlerThread("CtrlAct");
        CtrlRegAct.start();
        CtrlActHandler = new Handler(CtrlRegAct.getLooper());

        layoutSw = getSharedPreferences("Layout", MODE_PRIVATE);
        // settings is reused here and from now on refers to the "Statement" preferences, not the
        // language ones.
        settings = getSharedPreferences("Statement",MODE_PRIVATE);

        layout = layoutSw.getString("selectlayout", "Gen");
        statement = settings.getBoolean("statement", false);

        // Created here but not started; attemptReg starts a fresh copy on each attempt.
        timeout = new Thread(timeoutRunnable);
        dialogBtn = new AlertDialog.Builder(this);
        mContext = RegActivity.this;
        mUserSignInButton = (Button) findViewById(R.id.user_sign_in_button);
        mUserSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptReg();
            }
        });
        mUserBackButton = (Button) findViewById(R.id.user_back_button);
        mUserBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kill_activity();
            }
        });
    }
    /**
     * Validation and reg.
     */
    private void attemptReg() {
        // Store values at the time of the login attempt.
        key = mKeyView.getText().toString();

        // cancel and focusView collect the validation result, so that a failure only sets the
        // field error and moves focus to the field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid key.
        if (TextUtils.isEmpty(key)) {
            mKeyView.setError(getString(R.string.error_field_required));
            focusView = mKeyView;
            cancel = true;
        } else if (!isKeyValid(key)) {  //只限了8碼
            mKeyView.setError(getString(R.string.error_type));
            focusView = mKeyView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            dialog = ProgressDialog.show(this, "",getResources().getString(R.string.alert_wait), true);
            TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
            messageText.setTextSize(22);
            // The send and the waiter are queued on different threads, and each thread runs its
            // queue in post order. A second valid attempt before any reply queues another waiter
            // behind the one still blocked.
            UptoServerHandler.post(uploadRunnable);
            CtrlActHandler.post(keyResponseHandler);
            // Both branches clear errMas and start a new timer. When the old timer is alive it is
            // interrupted first, so it stops if it is still sleeping.
            if(timeout.isAlive()) {
                MainActivity.mVariable.Set_errMas(false);
                timeout.interrupt();
                timeout = new Thread(timeoutRunnable);
                timeout.start();
            }else {
                MainActivity.mVariable.Set_errMas(false);
                timeout = new Thread(timeoutRunnable);
                timeout.start();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only runnables that have not started yet are removed. The waiter that is already blocked
        // is woken by the interrupt below.
        if(UptoServerHandler!=null) {
            UptoServerHandler.removeCallbacks(uploadRunnable);
        }
        if(CtrlActHandler!=null) {
            CtrlActHandler.removeCallbacks(keyResponseHandler);
        }
        if (UptoServer != null) {
            UptoServer.quit();
        }
        if (CtrlRegAct != null) {
            CtrlRegAct.quit();
            // quit() stops the looper only after the current message has finished. The interrupt
            // wakes a runnable blocked in CtrlRegAct.wait(); its catch returns, which lets the
            // thread end.
            CtrlRegAct.interrupt();
        }
        if (timeout != null) {
            timeout.interrupt();
        }
    }
    /**
     * Checks whether the text looks like an e-mail address.
     */
    private boolean isEmailValid(String email) {
        String pattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }
    private boolean isKeyValid(String name) {
        //控制正则验证用户名
        String pattern = "[0-9]{8}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(name);
        return m.matches();
    }
    /**
     * Second waiter, posted by keyResponseHandler after WeChatControl.reg. It follows the same
     * wait-then-branch pattern, with 0xFF16 as the code that leads onward and 0xFF50 showing the
     * WxRegFail message.
     */
    public Runnable wxRegResponseHandler = new Runnable() {
        public void run() {
            synchronized (CtrlRegAct) {
                try {
                    System.out.println("Waiting for Server response...");
                    CtrlRegAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if(MainActivity.mVariable.Get_rep_str().equals("0xFF16")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout!=null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    // wxreg is cleared only on 0xFF16; every other code leaves it set for the next
                    // attempt.
                    wxreg = false;
                    if(MainActivity.mVariable.Get_status()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // statement false, which is the preference default, opens
                                // Statement. Otherwise a layout of "Gen", also the default, opens
                                // MainTabActivity, and any other layout opens HomeActivity.
                                if(!statement) {
                                    Intent i = new Intent();
                                    i.setClass(RegActivity.this,Statement.class);
                                    MainActivity.mVariable.Set_status(false);
                                    dialog.dismiss();
                                    startActivity(i);
                                    kill_activity();
                                } else if (layout.equals("Gen")) {
                                    Intent i = new Intent();
                                    i.setClass(RegActivity.this, MainTabActivity.class);
                                    MainActivity.mVariable.Set_status(false);
                                    dialog.dismiss();
                                    startActivity(i);
                                    kill_activity();
                                } else {
                                    Intent i = new Intent();
                                    i.setClass(RegActivity.this, HomeActivity.class);
                                    MainActivity.mVariable.Set_status(false);
                                    dialog.dismiss();
                                    startActivity(i);
                                    kill_activity();
                                }
                            }
                        });
                    }
                }else if (MainActivity.mVariable.Get_rep_str().equals("0xFF50")) {   //error
                    MainActivity.mVariable.Set_errMas(true);
                    //error
                    if(timeout!=null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    // No title is set here, so the builder shows any title left from an earlier
                    // dialog.
                    dialogBtn.setMessage(R.string.WxRegFail);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                    messageText.setTextSize(28);
                }else if (MainActivity.mVariable.Get_rep_str().equals("0xFF29")) {   //error
                    MainActivity.mVariable.Set_errMas(true);
                    //error
                    if(timeout!=null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.verson);
                    dialogBtn.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                    messageText.setTextSize(28);
                }else if(MainActivity.mVariable.Get_rep_str().equals("0xFF30")) {
                    MainActivity.mVariable.Set_errMas(true);
                    //error
                    if(timeout!=null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.server_maintenance);
                    dialogBtn.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                    messageText.setTextSize(28);
                }else if (MainActivity.mVariable.Get_rep_str().equals("0xFFFE")) {   //server error
                    MainActivity.mVariable.Set_errMas(true);
                    //error
                    if(timeout!=null) {
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.Network_Error);
                    dialogBtn.setPositiveButton(R.string.alert_ok,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(32);
                    TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
                    messageText.setTextSize(28);
                }
            }
        }
    };
    private void kill_activity() {
        // finish() leads on to onDestroy, which quits both handler threads and interrupts the
        // timeout thread.
        RegActivity.this.finish();
    }
}
