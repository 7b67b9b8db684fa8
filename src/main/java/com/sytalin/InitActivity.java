/*
 * Runs the startup screen. It applies the stored language, then checks the app version and fetches
 * an announcement from a server before moving on. Two HandlerThreads cooperate through the monitor
 * of CtrlChkVerAct: checkVersionTask or announcementTask sends a request on ChkVerServe, while
 * responseWaitTask blocks in wait() on CtrlChkVer and, once woken, branches on the reply code held
 * in mVariable. Each request is paired with a timeoutTask thread that cancels pending Volley
 * requests and shows a failure text unless a reply branch has already set the error flag. The
 * chain ends in LayoutSwitch while no layout flag is stored, and in MainActivity once one is.
 */
package com.sytalin;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends AppCompatActivity {

    private Context mContext;
    private TextView mTv;
    private TextView mappTitle;
    private Thread timeout;
    private PackageManager manager;
    private AlertDialog.Builder dialogBtn;
    private Update mUpdate;
    private String appVersionCode;
    private String appVersionName;
    private Typeface font;
    public VolleyPost mVolleyPost;
    /**
     * Worker thread on which the request tasks run, so network setup never blocks the UI thread.
     */
    private HandlerThread ChkVerServer;
    private Handler ChkVerServerHandler;
    /**
     * Serves both as a looper thread and as the lock and wait/notify object for the reply
     * handshake; being public static, code outside this class can reach the same object.
     */
    public static HandlerThread CtrlChkVerAct;
    private Handler CtrlChkVerHandler;
    /**
     * Shared by all the tasks: it holds the reply code, the server's version, the announcement
     * fields, and the errMas flag that timeoutTask reads.
     */
    protected static Variable mVariable;
    private SharedPreferences settings;
    private SharedPreferences layoutSw;
    private String lan;
    public static final String KEY = "com.coreray.e-cardiac";
    private static final String TAG = InitActivity.class.getSimpleName();
    /**
     * The single endpoint name passed to volley_post for both the version request and the
     * announcement request.
     */
    private String[] Url = {"android_product_info.php"};
    /**
     * True once LayoutSwitch has stored "Sw"; it decides whether the flow ends in MainActivity or
     * in LayoutSwitch.
     */
    private boolean layout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before the content view is created, so the splash layout starts out
        // full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        mTv = (TextView) findViewById(R.id.InitTextView);
        mappTitle = (TextView) findViewById(R.id.appTitle);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        layoutSw = getSharedPreferences("Layout", MODE_PRIVATE);
        layout = layoutSw.getBoolean("Sw", false);
        Configuration config = new Configuration(getResources().getConfiguration());
        // An empty or unrecognised selection leaves the system locale in place; each known label
        // maps to one Locale and updates the resources before any text is set.
        lan = settings.getString("selectlan", "");
        if (lan.equals("繁中")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else if (lan.equals("简中")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else if (lan.equals("English")) {
            config.locale = Locale.ENGLISH;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        } else if (lan.equals("Deutsch")) {
            config.locale = new Locale("de");
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        mUpdate = new Update();
        mVariable = new Variable();
        mVolleyPost = new VolleyPost();
        mContext = this;
        manager = getPackageManager();
        dialogBtn = new AlertDialog.Builder(this);
        ApplicationInfo applicationInfo;
        try {
            // Reads the byte counters for this package's uid and stores them on mVolleyPost;
            // TrafficStats returns UNSUPPORTED (-1) on devices without per-uid statistics.
            applicationInfo = getPackageManager().getApplicationInfo("com.sytalin", PackageManager.GET_ACTIVITIES);
            System.out.println("applicationInfo:" + applicationInfo.uid);

            mVolleyPost.ttx = TrafficStats.getUidTxBytes(applicationInfo.uid);
            mVolleyPost.rrx = TrafficStats.getUidRxBytes(applicationInfo.uid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each HandlerThread must be started before getLooper(), which blocks until its looper
        // exists.
        ChkVerServer = new HandlerThread("ChkVerServe");
        ChkVerServer.start();
        ChkVerServerHandler = new Handler(ChkVerServer.getLooper()); //Handler與ChkVerServer做連結

        CtrlChkVerAct = new HandlerThread("CtrlChkVer");
        CtrlChkVerAct.start();
        CtrlChkVerHandler = new Handler(CtrlChkVerAct.getLooper()); //Handler與CtrlChkVerAct做連結
        // appVersionName is later parsed as a float in responseWaitTask, so it stays null if this
        // lookup fails.
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            appVersionName = info.versionName;
            appVersionCode = Integer.toString(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTv.setText(R.string.chk_version);
        // Request and waiter run on different threads; a notify on CtrlChkVerAct sent while no
        // thread is inside wait() does not wake a later wait().
        ChkVerServerHandler.post(checkVersionTask);
        CtrlChkVerHandler.post(responseWaitTask);
        // A thread that has just been constructed is not alive, so the else branch runs: errMas is
        // cleared and a fresh timeout thread is started.
        timeout = new Thread(timeoutTask);
        if (timeout.isAlive()) {
            mVariable.Set_errMas(false);
            timeout.run();
        } else {
            mVariable.Set_errMas(false);
            timeout = new Thread(timeoutTask);
            timeout.start();
        }
    }

    /**
     * Returns the country part of the application configuration's locale, which is sent with the
     * version request; Locale.TRADITIONAL_CHINESE gives "TW", while Locale.ENGLISH or a
     * language-only Locale such as "de" gives an empty string.
     */
    public String getLocaleCountry() {
        Locale country = this.getApplicationContext().getResources().getConfiguration().locale;
        System.out.println("lan:" + country.getCountry());
        //傳入現在使用語系
        return country.getCountry();
    }

    /**
     * True only when an active network exists and is connected; a null result from
     * getActiveNetworkInfo gives false.
     */
    private boolean isConnected() {
        ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = CM.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Below API 23 the permission is granted at install, so true is returned without a check. On
     * 23 and up, a missing grant starts the request with code 1 and returns false, and the answer
     * arrives later in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Same check as isStoragePermissionGranted but never prompts, so callers can test the grant
     * without opening a system dialog.
     */
    public boolean isStoragePermissionHeld() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read; a grant restarts the whole version check with a fresh
        // timeout.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            //resume tasks needing this permission
            ChkVerServerHandler.post(checkVersionTask);
            CtrlChkVerHandler.post(responseWaitTask);
            timeout = new Thread(timeoutTask);
            if (timeout.isAlive()) {
                mVariable.Set_errMas(false);
                timeout.run();
            } else {
                mVariable.Set_errMas(false);
                timeout = new Thread(timeoutTask);
                timeout.start();
            }
        } else {
            // On denial, OK moves on to MainActivity without the permission, and the neutral
            // button asks again, which leads back into this method.
            dialogBtn.setTitle(R.string.alert_attention);
            dialogBtn.setCancelable(false);
            dialogBtn.setMessage(R.string.alert_upgrade_msg01);
            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent();
                    i.setClass(InitActivity.this, MainActivity.class);
                    startActivity(i);
                    kill_activity();
                }
            });
            dialogBtn.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {

                    isStoragePermissionGranted();
                }
            });
            AlertDialog dialog = dialogBtn.create();
            dialog.show();
            // Dialog buttons and the message view exist only after show(), so the resizing has to
            // follow it.
            Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextSize(32);
            Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btn2.setTextSize(32);
            TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
            msgTxt.setTextSize(28);
        }
    }

    /**
     * Gives the server 20 s, then cancels the Volley requests for mContext and waits 8 s more; if
     * no reply branch has set errMas by then, the status text switches to the init-failed string.
     * An interrupt during either sleep throws into the catch and ends the thread quietly, which is
     * how a reply stops it.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(20000L);
                mVolleyPost.mRequestQueue.cancelAll(mContext);
                Thread.sleep(8000L);
                if (!mVariable.Get_errMas()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTv.setText(R.string.init_field);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Builds the version query with the country from getLocaleCountry and sends it under the name
     * "chkVersion". The CtrlChkVerAct monitor is free only before responseWaitTask runs or while
     * it sits in wait(), which releases the lock.
     */
    private Runnable checkVersionTask = new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlChkVerAct) {
                JSONObject CommandObj = new JSONObject();
                try {
                    CommandObj.put("Command", "0x0014");
                    CommandObj.put("Country", getLocaleCountry());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                System.out.println("CommandObj:" + CommandObj);
                mVolleyPost.volley_post(mContext, Url[0], "chkVersion");
            }
        }
    };
    /**
     * Same shape as checkVersionTask but sends the stored language label, such as "English", under
     * "Condition"; it is posted only after the version step.
     */
    private Runnable announcementTask = new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlChkVerAct) {
                JSONObject CommandObj = new JSONObject();
                try {
                    CommandObj.put("Command", "0x0005");
                    CommandObj.put("Condition", lan);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                System.out.println("CommandObj:"+CommandObj);
                mVolleyPost.volley_post(mContext, Url[0], "getann");
            }
        }
    };
    /**
     * Blocks on CtrlChkVerAct until woken, then acts on the reply code in mVariable: "0xFF12"
     * leads to the version comparison, "0xFF17" to the announcement step, and any other code to a
     * failure dialog. An interrupt while waiting ends the task with no further action.
     */
    private Runnable responseWaitTask = new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlChkVerAct) {
                try {
                    System.out.println("Waiting for Server response...");
                    CtrlChkVerAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if (mVariable.Get_rep_str().equals("0xFF12")) {
                    // errMas is set before the timeout is interrupted, so the failure text cannot
                    // appear even if the interrupt lands after the timeout's sleeps.
                    mVariable.Set_errMas(true);
                    String syslan = Locale.getDefault().getLanguage();
                    System.out.println("syslan:" + syslan);
                    SystemClock.sleep(50);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    // Both sides are compared as numbers, so appVersionName must parse as a float:
                    // "1.2" gives 1.2; a server value of 1.3 opens the upgrade dialog, while 1.2
                    // or lower goes straight to the announcement request.
                    if (Float.parseFloat(appVersionName) < mVariable.Get_VersionName()) {
                        dialogBtn.setTitle(R.string.alert_upgrade_title);
                        dialogBtn.setCancelable(false);
                        dialogBtn.setMessage(R.string.alert_upgrade_msg02);
                        // OK opens a download web page and leaves this screen as it is.
                        dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("http://www.health-cloud.example/health_cloud_apk.html?lan=tw");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        });
                        // Cancel skips the upgrade and continues just as the up-to-date branch
                        // does.
                        dialogBtn.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ChkVerServerHandler.post(announcementTask);
                                CtrlChkVerHandler.post(responseWaitTask);
                                timeout = new Thread(timeoutTask);
                                if (timeout.isAlive()) {
                                    mVariable.Set_errMas(false);
                                    timeout.run();
                                } else {
                                    mVariable.Set_errMas(false);
                                    timeout = new Thread(timeoutTask);
                                    timeout.start();
                                }
                            }
                        });
                        AlertDialog dialog = dialogBtn.create();
                        dialog.show();
                        Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        btn1.setTextSize(32);
                        Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                        btn2.setTextSize(32);
                        TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
                        msgTxt.setTextSize(28);
                    } else {
                        // Chains the next step: the announcement is sent, and a new
                        // responseWaitTask is queued behind this one on the CtrlChkVer looper, so
                        // it starts waiting once this run returns.
                        ChkVerServerHandler.post(announcementTask);
                        CtrlChkVerHandler.post(responseWaitTask);
                        timeout = new Thread(timeoutTask);
                        if (timeout.isAlive()) {
                            mVariable.Set_errMas(false);
                            timeout.run();
                        } else {
                            mVariable.Set_errMas(false);
                            timeout = new Thread(timeoutTask);
                            timeout.start();
                        }
                    }
                } else if (mVariable.Get_rep_str().equals("0xFF17")) {
                    System.out.println("0xFF17");
                    // A positive status shows the announcement and leaves navigation to its OK
                    // button; zero or less shows the completion text, waits 2 s and navigates
                    // directly.
                    if (mVariable.Get_Annstatus()>0) {
                        dialogBtn.setTitle(mVariable.Get_AnnTitle());
                        dialogBtn.setCancelable(false);
                        dialogBtn.setMessage(mVariable.Get_Annmsg());
                        // dialogBtn is one shared builder, so the Cancel button set by the upgrade
                        // dialog is cleared here; otherwise it would reappear with its old action.
                        dialogBtn.setNeutralButton(null, null);
                        dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (layout) {
                                    Intent i = new Intent();
                                    i.setClass(InitActivity.this, MainActivity.class);
                                    startActivity(i);
                                    kill_activity();
                                } else {
                                    Intent i = new Intent();
                                    i.setClass(InitActivity.this, LayoutSwitch.class);
                                    startActivity(i);
                                    kill_activity();
                                }
                            }
                        });
                        AlertDialog dialog = dialogBtn.create();
                        dialog.show();
                        Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        btn1.setTextSize(32);
                        TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
                        msgTxt.setTextSize(22);
                    } else {
                        // This sleep runs on the CtrlChkVer thread, so the UI keeps drawing while
                        // the completion text is posted through runOnUiThread.
                        SystemClock.sleep(2000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTv.setText(R.string.chk_version_complete);
                            }
                        });
                        if (layout) {
                            Intent i = new Intent();
                            i.setClass(InitActivity.this, MainActivity.class);
                            startActivity(i);
                            kill_activity();
                        } else {
                            Intent i = new Intent();
                            i.setClass(InitActivity.this, LayoutSwitch.class);
                            startActivity(i);
                            kill_activity();
                        }
                    }
                } else {
                    // Any other reply code, including the failure code a network error gives,
                    // ends here. The loading screen stays open behind the dialog.
                    mVariable.Set_errMas(true);
                    // As in the version branch, errMas is set first so the timeout does not also
                    // replace the status text.
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialogBtn.setTitle(R.string.alert_dowload_failed);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.alert_dowload_failed_msg);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn1.setTextSize(32);
                    TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
                    msgTxt.setTextSize(28);
                }
            }
        }
    };

    /**
     * finish() removes this screen, so Back from the next activity does not return to it.
     */
    private void kill_activity() {
        finish();
    }

    /**
     * Drops pending tasks and stops both loopers. A task already blocked in wait() is not woken by
     * quit(), so its thread is also interrupted, which ends the task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CtrlChkVerHandler != null)
            CtrlChkVerHandler.removeCallbacks(responseWaitTask);
        if (ChkVerServerHandler != null)
            ChkVerServerHandler.removeCallbacks(checkVersionTask);
        if (ChkVerServer != null)
            ChkVerServer.quit();
        if (CtrlChkVerAct != null) {
            CtrlChkVerAct.quit();
            CtrlChkVerAct.interrupt();
        }
        // Interrupting the timeout thread ends it in its catch, so it cannot update mTv after the
        // activity is gone.
        if (timeout != null)
            timeout.interrupt();
    }
}
