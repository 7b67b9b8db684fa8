/*
 * Shows the signed-in account's contact mail list and lets the user delete one entry. Each resume
 * shows a progress dialog and posts two runnables to separate HandlerThreads: one builds and sends
 * the request, and the other blocks in wait() on a static HandlerThread used as a lock. Once
 * another thread notifies that lock, the waiter reads the reply code from MainActivity.mVariable
 * and either rebuilds the list or shows an error alert. A watchdog thread cancels the tagged
 * requests and shows a server-failure alert if no waiter has set the errMas flag within 28
 * seconds. Deletion follows the same pattern with its own thread pair and its own lock.
 */
package com.sytalin.Streamline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytalin.AddContactFragment;
import com.sytalin.MainActivity;
import com.sytalin.R;
import com.sytalin.VolleyPost;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends AppCompatActivity {

    /**
     * Each of these is both the looper thread that runs a response waiter and the monitor that the
     * waiter and its matching request task synchronize on. Being public static, they can be
     * reached without a reference to this activity.
     */
    public static HandlerThread Ctrldelmail, CtrlgetmailAct;

    private TextView mTitle;
    private SharedPreferences settings;
    private String lan;
    /**
     * Each handler is bound to one HandlerThread's looper, so the runnables posted to it run on
     * that thread one after another.
     */
    private Handler delmailHandler, CtrldelmailHandler, getmailHandler, CtrlgetmailHandler;
    /**
     * Loading dialog opened in onResume; closed by the getmail waiter or by the watchdog.
     */
    private ProgressDialog dialog;
    /**
     * One builder is reused for every alert. Each use sets the title, cancelable flag and button
     * again, and any message set earlier stays unless that use overwrites it.
     */
    private AlertDialog.Builder dialogBtn;
    private HandlerThread delmail, getmail;
    private TextView mContactsView;
    /**
     * HTML text rebuilt by reContacts, one "<br>" before each address.
     */
    private String Contacts = "";
    /**
     * Progress dialog for a deletion. It stays null until the first deletion is confirmed.
     */
    private static ProgressDialog dialog2;
    /**
     * Watchdog thread running timeoutTask. A new one replaces it for each request, and the waiters
     * interrupt it so it ends before showing its alert.
     */
    private Thread timeout;
    /**
     * Shares MainActivity's VolleyPost, so the JSON body and request queue it holds are shared
     * with other screens.
     */
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    private String Url = "android_user_authorize.php";
    /**
     * Value of the selected row. It is written on the UI thread and later read by delmailTask on
     * the delmail thread.
     */
    private static String delmailId;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP finishes the activities above an existing HomeActivity in the task
                // instead of stacking a new one.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // Only "English" and "Deutsch" get the smaller 22 title size; the default applies when
        // nothing is stored.
        lan = settings.getString("selectlan", "简中");
        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.Contact);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        mContactsView = (TextView) findViewById(R.id.SttextView4);
        if (lan.equals("English") || lan.equals("Deutsch")) {
            mTitle.setTextSize(22);
        }
        dialogBtn = new AlertDialog.Builder(Contact.this);

        // Each thread is started before getLooper() is called on it, because getLooper() returns
        // null for a thread that has not been started.
        getmail = new HandlerThread("getmail");
        getmail.start();
        CtrlgetmailAct = new HandlerThread("CtrlgetmailAct");
        CtrlgetmailAct.start();

        delmail = new HandlerThread("delmail");
        delmail.start();
        Ctrldelmail = new HandlerThread("Ctrldelmail");
        Ctrldelmail.start();

        // Handlers are created only after all four threads run, so each has a live looper.
        delmailHandler = new Handler(delmail.getLooper());
        CtrldelmailHandler = new Handler(Ctrldelmail.getLooper());
        getmailHandler = new Handler(getmail.getLooper());
        CtrlgetmailHandler = new Handler(CtrlgetmailAct.getLooper());

        Button addButton = (Button) findViewById(R.id.Stsend_contact_button);
        addButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(Contact.this, AddContactFragment.class);
                // The "form" extra set to "st" is passed to AddContactFragment. On return,
                // onResume reloads the list.
                i.putExtra("form", "st");
                startActivity(i);
            }
        });

        Button deleteButton = (Button) findViewById(R.id.Stcontact_mail_button);
        deleteButton.setOnClickListener(alert_show);
    }

    private View.OnClickListener alert_show = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(Contact.this);
            // mails are the labels shown and delmails the values sent. The index of the clicked
            // label is used in delmails, so both arrays must be in the same order and delmails at
            // least as long.
            final String[] mails = MainActivity.mVariable.Get_mail();
            final String[] delmails = MainActivity.mVariable.Get_delmail();
            // Fixed-size list view of delmails, used by the row listener to look up a value by
            // index.
            List<String> delmailList = Arrays.asList(delmails);
            // Matches the preselected row 0, so pressing OK without touching the list deletes the
            // first entry. With no entries there is nothing to delete.
            if (delmails.length == 0) return;
            delmailId = delmails[0];
            builder.setSingleChoiceItems(mails, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    delmailId = delmailList.get(which);
                }
            });
            builder.setCancelable(false);
            builder.setTitle(R.string.del_mail);

            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The deletion progress dialog opens before the sender and waiter are posted,
                    // and both of those threads' tasks dismiss it.
                    dialog2 = ProgressDialog.show(Contact.this, getResources().getString(R.string.alert_del), getResources().getString(R.string.alert_wait), true);
                    TextView mMessageText = (TextView) dialog2.findViewById(android.R.id.message);
                    mMessageText.setTextSize(26f);
                    delmailHandler.post(delmailTask);
                    CtrldelmailHandler.post(delmailResponseTask);

                    // Both branches clear errMas and start a fresh watchdog; a live one is first
                    // interrupted so its sleep throws and it exits without an alert.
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
            });
            // Empty listener: the button only closes the dialog.
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The buttons exist only after show(), so their sizes are set afterwards.
            Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btn1.setTextSize(32);
            Button btn3 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            btn3.setTextSize(32);
        }
    };

    /**
     * Watchdog: it sleeps 20000 ms, cancels requests in the shared queue whose tag is this
     * screen, then sleeps 8000 ms more. The alert appears only if no response arrived within
     * 28000 ms in total.
     */
    private Runnable timeoutTask = new Runnable() {
        public void run() {
            try {
                // An interrupt during either sleep throws, is caught below, and ends the watchdog
                // with no alert.
                Thread.sleep(20000);
                mVolleyPost.mRequestQueue.cancelAll(Contact.this);
                Thread.sleep(8000);
                // errMas true means a waiter has already handled a reply, so no failure alert is
                // needed.
                if (!MainActivity.mVariable.Get_errMas()) {
                    dialog.dismiss();
                    // dialog2 is null when no deletion has been started yet.
                    if (dialog2 != null) dialog2.dismiss();
                    // The builder and the new dialog are handled on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogBtn.setTitle(R.string.alert_server_failed);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing OK clears errMas for the next request window.
                                    timeout.interrupt();
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });
                            final AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            Button btn3 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            btn3.setTextSize(32);
                            TextView mMessageText = (TextView) dialog.findViewById(android.R.id.message);
                            mMessageText.setTextSize(28);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds {"Command":"0x0011","Condition":[account]} and posts it tagged "Stgetmail", holding
     * the CtrlgetmailAct lock while it does so.
     */
    private Runnable getmailTask = new Runnable() {
        public void run() {
            synchronized (CtrlgetmailAct) {
                JSONObject CommandObj = new JSONObject();
                JSONArray WhereArray = new JSONArray();
                WhereArray.put(MainActivity.mVariable.Get_Account());
                try {
                    CommandObj.put("Command", "0x0011");
                    CommandObj.put("Condition", WhereArray);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(Contact.this, Url, "Stgetmail");
            }
        }
    };

    /**
     * Waits on CtrlgetmailAct for a notify. It then treats "0xFFF4" in Get_rep_str() as success
     * and refreshes the list; any other code shows an error alert.
     */
    public Runnable getmailResponseTask = new Runnable() {
        public void run() {
            synchronized (CtrlgetmailAct) {
                try {
                    System.out.println("Waiting for Server response...");
                    // wait() lets getmailTask take the lock. After a notify, execution continues
                    // and reads whatever Get_rep_str() holds; an interrupt ends the task.
                    CtrlgetmailAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                if (MainActivity.mVariable.Get_rep_str().equals("0xFFF4")) {
                    dialog.dismiss();
                    // errMas is set before the interrupt, so a watchdog that has already finished
                    // sleeping still sees it and skips its alert.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null)
                        timeout.interrupt();
                    reContacts();
                } else {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null)
                        timeout.interrupt();
                    dialog.dismiss();
                    // dialogBtn is shared. Title, cancelable, button and message are reset here,
                    // so a message set earlier on this builder is not shown.
                    dialogBtn.setTitle(R.string.mail_data_collection_failed);
                    dialogBtn.setMessage(null);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    Button btn3 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn3.setTextSize(32);
                    TextView mMessageText = (TextView) dialog.findViewById(android.R.id.message);
                    mMessageText.setTextSize(28);
                }
            }
        }
    };

    /**
     * Posts {"Command": "0x0030", "Parameter": {"Condition1": account, "Condition2": delmailId}}
     * under the "Stdelmail" tag. Parameter is an object here, not an array as in getmailTask.
     */
    private Runnable delmailTask = new Runnable() {
        public void run() {
            synchronized (Ctrldelmail) {
                JSONObject CommandObj = new JSONObject();
                JSONObject ParameterObj = new JSONObject();
                try {
                    ParameterObj.put("Condition1", MainActivity.mVariable.Get_Account());
                    // delmailId is read when the task runs, so it holds the row selected when OK
                    // was pressed.
                    ParameterObj.put("Condition2", delmailId);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    CommandObj.put("Command", "0x0030");
                    CommandObj.put("Parameter", ParameterObj);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(Contact.this, Url, "Stdelmail");
            }
        }
    };

    /**
     * Waits on Ctrldelmail for a notify. It treats "0xFFF6" as a successful delete and any other
     * code as failure, and in both cases sets errMas and stops the watchdog.
     */
    public Runnable delmailResponseTask = new Runnable() {
        public void run() {
            synchronized (Ctrldelmail) {
                try {
                    System.out.println("Waiting for Server response...");
                    Ctrldelmail.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if (MainActivity.mVariable.Get_rep_str().equals("0xFFF6")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null)
                        timeout.interrupt();
                    // The refresh and the closing of the progress dialog happen only when
                    // Get_status() is true. Status is then cleared, so a later reply needs it set
                    // again.
                    if (MainActivity.mVariable.Get_status()) {
                        reContacts();
                        MainActivity.mVariable.Set_status(false);
                        dialog2.dismiss();
                    }
                } else {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null)
                        timeout.interrupt();
                    dialog2.dismiss();
                    // Unlike the getmail failure path, the message is not cleared here, so the
                    // builder keeps whatever message it last had.
                    dialogBtn.setTitle(R.string.delete_contact_field);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    Button btn3 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn3.setTextSize(32);
                    TextView mMessageText = (TextView) dialog.findViewById(android.R.id.message);
                    mMessageText.setTextSize(28);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.d("=====>", "ContactFragment onResume");
        dialog = ProgressDialog.show(Contact.this, getResources().getString(R.string.alert_getdata), getResources().getString(R.string.alert_wait), true);
        TextView mMessageText = (TextView) dialog.findViewById(android.R.id.message);
        mMessageText.setTextSize(22f);
        getmailHandler.post(getmailTask);
        CtrlgetmailHandler.post(getmailResponseTask);
        // On the first resume this creates an unstarted thread, so isAlive() is false and the else
        // branch starts a new watchdog.
        if (timeout == null) timeout = new Thread(timeoutTask);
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

    @Override
    public void onPause() {
        super.onPause();
        Log.d("=====>", "ContactFragment onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit() alone does not wake a waiter blocked in wait(). The interrupts make wait() throw,
        // so the waiter returns and its thread can end.
        getmail.quit();
        CtrlgetmailAct.quit();
        CtrlgetmailAct.interrupt();
        delmail.quit();
        Ctrldelmail.quit();
        Ctrldelmail.interrupt();
        // Stops a pending watchdog so no alert appears after the activity is gone.
        if (timeout != null) {
            timeout.interrupt();
        }
    }

    /**
     * Joins Get_mail() into HTML, so ["A","B"] gives "<br>A<br>B" and each address sits on its own
     * line under the label; an empty array leaves only the label. Waiter threads call this, so
     * setText is run on the UI thread.
     */
    private void reContacts() {
        String[] mails = MainActivity.mVariable.Get_mail();
        Contacts = "";
        for (int i = 0; i < mails.length; i++) {
            Contacts = Contacts + "<br>" + mails[i];
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContactsView.setText(Html.fromHtml(getString(R.string.label_Contacts) + Contacts));
            }
        });
    }
}
