/*
 * The request and the wait for its reply run on two HandlerThreads: ProinfoTask sends on Proinfo
 * while ProinfoResponse waits on the monitor of the CtrlProinfoAct thread object, and a plain
 * thread acts as a 28 s watchdog. The errMas flag in MainActivity.mVariable, reset in onCreate and
 * set after the wait, tells the watchdog whether a reply came. On reply code 0xFF13 the score and
 * items are joined into one text passed to Information, which replaces this screen; any other code
 * or a timeout shows an error whose OK closes the screen.
 */
package com.sytalin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Risk items of one reading, opened by a history card's "More" button with the extras Title, id
 * and score. It asks the server for the record's items (0x0015) and shows them in Information.
 */
public class RiskIndex extends AppCompatActivity {

    /**
     * Public and static, so it can be reached without a reference to this activity; its object is
     * also the monitor both tasks synchronize on.
     */
    public static HandlerThread CtrlProinfoAct;
    private HandlerThread Proinfo;
    private Handler ProinfoHandler, CtrlProinfoHandler;
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    private AlertDialog.Builder dialogBtn;
    private ProgressDialog dialog;
    private Context mContext;
    private Thread timeout;
    private String Url = "android_product_info.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        dialogBtn = new AlertDialog.Builder(this);
        Proinfo = new HandlerThread("Proinfo");
        Proinfo.start();
        ProinfoHandler = new Handler(Proinfo.getLooper());
        CtrlProinfoAct = new HandlerThread("CtrlProinfoAct");
        CtrlProinfoAct.start();
        CtrlProinfoHandler = new Handler(CtrlProinfoAct.getLooper());

        // This form of show() makes the dialog non-cancelable, so the screen waits for the reply
        // or the watchdog.
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.alert_wait), true);
        ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(22);
        // The two tasks run on different threads, so which takes the CtrlProinfoAct monitor first
        // is not fixed; ProinfoResponse releases it in wait().
        ProinfoHandler.post(ProinfoTask);
        CtrlProinfoHandler.post(ProinfoResponse);
        // errMas false marks the reply as outstanding before the watchdog starts.
        MainActivity.mVariable.Set_errMas(false);
        timeout = new Thread(timeoutTask);
        timeout.start();
    }

    private Runnable ProinfoTask = new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlProinfoAct) {
                JSONArray WhereArray = new JSONArray();
                // The record id from the history card is the only condition of the request.
                WhereArray.put(getIntent().getStringExtra("id"));
                JSONObject CommandObj = new JSONObject();
                try {
                    CommandObj.put("Command", "0x0015");
                    CommandObj.put("Condition", WhereArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(mContext, Url, "getProinfo");
            }
        }
    };

    private Runnable ProinfoResponse = new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlProinfoAct) {
                try {
                    CtrlProinfoAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Marks the reply as seen and interrupts the watchdog, whose sleep then throws and
                // ends it without a report.
                MainActivity.mVariable.Set_errMas(true);
                timeout.interrupt();
                dialog.dismiss();
                if (MainActivity.mVariable.Get_rep_str().equals("0xFF13")) {
                    // The score extra is a string; a missing or non-numeric one makes parseInt
                    // throw here.
                    int score = Integer.parseInt(getIntent().getStringExtra("score"));
                    String Result = MainActivity.mVariable.Get_Score_Result(score, mContext) + " "
                            + MainActivity.mVariable.Get_Pro_Result(score, mContext);
                    try {
                        // Each item of the reply's Parameter array adds a "<br>" and its text,
                        // e.g. two items give "scoreText proText<br>first<br>second"; a malformed
                        // reply keeps just the first part.
                        JSONArray items = MainActivity.mVariable.Get_Proinfo().getJSONArray("Parameter");
                        for (int i = 0; i < items.length(); i++) {
                            Result = Result + "<br>" + MainActivity.mVariable.Get_Pro_StatusStr(items.getString(i), mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent();
                    i.setClass(RiskIndex.this, Information.class);
                    i.putExtra("Title", getIntent().getStringExtra("Title"));
                    i.putExtra("Result", Result);
                    startActivity(i);
                    // finish() removes this screen, so Back from Information skips it.
                    finish();
                } else {
                    failed(R.string.alert_server_failed);
                }
            }
        }
    };

    /** Watchdog: after 28 s without a reply the request is dropped and a dialog says so. */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                // At 20 s requests tagged with mContext are cancelled; after 8 s more the error
                // shows only if errMas is still false. An interrupt in either sleep ends the
                // watchdog.
                Thread.sleep(20000);
                mVolleyPost.mRequestQueue.cancelAll(mContext);
                Thread.sleep(8000);
                if (!MainActivity.mVariable.Get_errMas()) {
                    dialog.dismiss();
                    // Dialogs must be shown on the UI thread, hence the hop.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failed(R.string.alert_upload_failed_msg);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * OK closes the whole screen, which has nothing to show without the reply.
     */
    private void failed(int msg) {
        dialogBtn.setTitle(R.string.alert_Title_Error);
        dialogBtn.setCancelable(false);
        dialogBtn.setMessage(msg);
        dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert = dialogBtn.create();
        alert.show();
        // The button and message view exist only after show(), so their sizes are set afterwards.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
        ((TextView) alert.findViewById(android.R.id.message)).setTextSize(28);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quits both loopers so their threads end with the activity.
        Proinfo.quit();
        CtrlProinfoAct.quit();
    }
}
