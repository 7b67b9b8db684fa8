/*
 * Collects an email address, a name and a mail language, sends them to the server as a JSON
 * command, and shows the result. A tap on send checks the form, shows a progress dialog and posts
 * two tasks. One task, on the UptoServer thread, builds and sends the request. The other, on the
 * CtrlmailAct thread, waits on that thread object until notified and then reads the shared reply
 * string in MainActivity.mVariable. A separate timer thread shows a failure dialog unless the
 * response task has set the shared errMas flag first. onDestroy quits both looper threads and
 * interrupts the timer.
 */
package com.sytalin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytalin.Streamline.Contact;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContactFragment extends AppCompatActivity {

    /**
     * Monitor shared by submitContactTask and submitContactResponse. submitContactResponse waits on
     * it, and wait() releases it so the send can enter. It is static and replaced on every
     * onCreate.
     */
    public static HandlerThread CtrlmailAct;
    private EditText mEmail_1;
    private EditText mName;
    private TextView mTitle;
    private Context mContext;
    private Context mContextApp;
    private String Url;
    private String mail_1;
    private String name;
    /**
     * Language code sent as Condition4. It stays tw until the radio group reports another checked
     * button.
     */
    private String maillan = "tw";
    /**
     * Language label read from the Lan preferences in onCreate. It is used only to pick the title
     * text size.
     */
    private String lan;
    /**
     * Value of the form intent extra. st makes the up button open Contact; any other value
     * finishes this activity.
     */
    private String type;
    private RadioButton tw, cn, eng, de;
    private RadioGroup rgroup;
    private SharedPreferences settings;
    private TextView show;

    private HandlerThread UptoServer;
    private Handler UptoServerHandler;
    private Handler CtrlActHandler;

    private VolleyPost mVolleyPost;

    private ProgressDialog dialog;
    private AlertDialog.Builder dialogBtn;
    /**
     * Current timer thread. Each send replaces it, so later interrupt calls reach only the newest
     * timer.
     */
    private Thread timeout;

    /**
     * Reuses the VolleyPost held statically by MainActivity, so that field must be set before this
     * activity is built, or the send task fails on it.
     */
    public AddContactFragment() {
        this.Url = "android_user_authorize.php";
        this.mVolleyPost = MainActivity.mVolleyPost;

    }

    /**
     * Maps each radio id to the code sent with the request. An id outside the four cases leaves
     * maillan unchanged.
     */
    private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.tw:
                    maillan = "tw";
                    break;
                case R.id.cn:
                    maillan = "cn";
                    break;
                case R.id.eng:
                    maillan = "eng";
                    break;
                case R.id.de:
                    maillan = "de";
                    break;
            }
        }
    };



    /**
     * Runs on the UptoServer looper. It holds the CtrlmailAct monitor while building and sending,
     * so it cannot overlap the part of the response task that runs outside wait().
     */
    private Runnable submitContactTask = new Runnable() {
        public void run() {

            synchronized (CtrlmailAct) {

                JSONObject CommandObj = new JSONObject();
                JSONObject ParameterObj = new JSONObject();
                // A JSONException here is only logged, and the request is still sent with whatever
                // keys were added.
                try {
                    ParameterObj.put("Condition1", MainActivity.mVariable.Get_Account());
                    ParameterObj.put("Condition2", mail_1);
                    ParameterObj.put("Condition3", name);
                    ParameterObj.put("Condition4", maillan);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    CommandObj.put("Command", "0x0003");
                    CommandObj.put("Parameter", ParameterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println(CommandObj.toString());

                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(mContext, Url, "insmail");  //Start to send data request to web server
            }
        }
    };


    /**
     * Runs on the CtrlmailAct looper, so while it blocks in wait() that looper handles no other
     * posted message.
     */
    public Runnable submitContactResponse = new Runnable() {
        @Override
        public void run() {

            synchronized (CtrlmailAct) {

                try {
                    System.out.println("Waiting for Server response...");
                    // wait() returns only when another thread calls notify on CtrlmailAct, or on a
                    // spurious wakeup. An interrupt, such as the one from onDestroy, ends the task
                    // before any dialog work.
                    CtrlmailAct.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                // A reply of 0xFFF5 closes the activity. Any other reply keeps the form open and
                // shows a dialog titled add_contact_field.
                if (MainActivity.mVariable.Get_rep_str().equals("0xFFF5"))
                {
                    // Both branches set the flag to true, so a timer that survives the interrupt
                    // still skips its failure dialog at the errMas check.
                    MainActivity.mVariable.Set_errMas(true);

                    // Interrupting the timer makes its sleep throw, which ends it through the
                    // catch.
                    if (timeout != null)
                        timeout.interrupt();

                    dialog.dismiss();
                    kill_activity();
                } else {
                    MainActivity.mVariable.Set_errMas(true);

                    if (timeout != null)
                        timeout.interrupt();

                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.add_contact_field);
                    dialogBtn.setCancelable(false);
                    // The button only closes the dialog, since AlertDialog dismisses itself when a
                    // button is clicked.
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    Button Ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Ok.setTextSize(32);
                }
            }
        }

    };

    /**
     * The timer waits 20 s, cancels queued requests tagged with mContext, and waits 8 s more, for
     * 28 s in all. An interrupt during either sleep lands in the catch and skips the dialog.
     */
    private Runnable timeoutTask = new Runnable() {
        public void run() {
            try {
                Thread.sleep(20000);
                mVolleyPost.mRequestQueue.cancelAll(mContext);
                Thread.sleep(8000);
                // errMas is false only when no response has arrived since the send reset it, so
                // only then does the failure dialog appear.
                if (!MainActivity.mVariable.Get_errMas()) {
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogBtn.setTitle(R.string.alert_server_failed);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the flag after the user acknowledges the failure. The
                                    // interrupt targets whatever thread timeout points to at click
                                    // time.
                                    timeout.interrupt();
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });

                            final AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            Button Ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            Ok.setTextSize(32);
                            TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                            tv.setTextSize(28);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // type must not be null here, so callers are expected to supply the form extra.
                if (type.equals("st")) {
                    Intent intent = new Intent(AddContactFragment.this, Contact.class);
                    // CLEAR_TOP finishes the activities above an existing Contact instance in the
                    // task, this one included, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else
                    kill_activity();

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_fragment);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // Falls back to 简中 when no language was saved. Only English and Deutsch get the smaller
        // title below.
        lan = settings.getString("selectlan", "简中");
        mContext = this;

        mEmail_1 = (EditText) findViewById(R.id.editText);
        mName = (EditText) findViewById(R.id.editNameText);

        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.label_Newcontact);

        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if (lan.equals("English") || lan.equals("Deutsch"))
            mTitle.setTextSize(22);

        type = getIntent().getStringExtra("form");

        tw = (RadioButton) findViewById(R.id.tw);
        cn = (RadioButton) findViewById(R.id.cn);
        eng = (RadioButton) findViewById(R.id.eng);
        de = (RadioButton) findViewById(R.id.de);
        rgroup = (RadioGroup) findViewById(R.id.rgroup);
        rgroup.setOnCheckedChangeListener(listener);

        dialogBtn = new AlertDialog.Builder(this);

        // Created but not started, so the first send finds it not alive and takes the else branch.
        timeout = new Thread(timeoutTask);

        // Sending and waiting use separate threads, so the blocking wait in submitContactResponse
        // cannot hold up the request.
        UptoServer = new HandlerThread("UptoServe");
        UptoServer.start();
        UptoServerHandler = new Handler(UptoServer.getLooper());

        // Replaces the static monitor. Tasks posted after this point lock and wait on the new
        // thread object.
        CtrlmailAct = new HandlerThread("Ctrlmail");
        CtrlmailAct.start();
        CtrlActHandler = new Handler(CtrlmailAct.getLooper());
        Button sendButton = (Button) findViewById(R.id.send_contact_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptAddContact();
            }
        });
    }

    /*Checks the form and sends the new contact*/
    private void attemptAddContact() {
        mail_1 = mEmail_1.getText().toString();
        name = mName.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Email is checked first, and name only when the email passes, so at most one field shows
        // an error and takes focus.
        if (!isEmailValid(mail_1)) {
            mEmail_1.setError(getString(R.string.error_type));
            focusView = mEmail_1;
            cancel = true;
        } else if (name.matches("")) {
            mName.setError(getString(R.string.error_type));
            focusView = mName;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Indeterminate progress dialog. It is dismissed by the response task or by the timer.
            dialog = ProgressDialog.show(AddContactFragment.this, getResources().getString(R.string.alert_add), getResources().getString(R.string.alert_wait), true);
            TextView tv = (TextView) dialog.findViewById(android.R.id.message);
            tv.setTextSize(22);

            // The two tasks go to separate loopers and run concurrently. The blocking wait happens
            // only on the CtrlmailAct thread.
            UptoServerHandler.post(submitContactTask);
            CtrlActHandler.post(submitContactResponse);

            // A running timer from an earlier send is interrupted and replaced. In both branches
            // the flag is reset before the new timer starts, so the new timer sees false unless a
            // response arrives.
            if (timeout.isAlive()) {
                MainActivity.mVariable.Set_errMas(false);
                timeout.interrupt();
                timeout = new Thread(timeoutTask);
                timeout.start();
            } else {
                timeout = new Thread(timeoutTask);
                MainActivity.mVariable.Set_errMas(false);
                timeout.start();
            }
        }
    }

    /*check the email address is valid or not*/
    private boolean isEmailValid(String email) {
        // The whole string must match. For example, a.b@x-y.com passes as a, .b, @, x, -y, .com,
        // but a@b fails because nothing follows a dot after the domain.
        String pattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(email);

        return m.matches();
    }

    //Close the current view of the screen
    private void kill_activity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit() stops each looper after its current message, so a response task blocked in wait()
        // would keep running without the interrupt below.
        UptoServer.quit();
        CtrlmailAct.quit();
        // Wakes a blocked submitContactResponse through InterruptedException, so it returns
        // without touching the dialogs.
        CtrlmailAct.interrupt();
        timeout.interrupt();
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
