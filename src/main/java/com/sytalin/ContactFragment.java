/*
 * Shows the user's contact mail list and lets one entry be deleted, sending requests through the
 * VolleyPost held by MainActivity. Each resume posts a fetch on one HandlerThread, while a task on
 * a second HandlerThread waits on that thread object as a monitor for the reply. The delete button
 * does the same with its own pair of threads. A watchdog thread, restarted with each request,
 * cancels queued requests and shows a failure dialog unless a reply handler sets the shared flag
 * first. Reply handlers read the reply code and mail arrays on MainActivity.mVariable and redraw
 * the list through reContacts.
 */
package com.sytalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment {

    /**
     * mContext is the activity context and mContextApp the application context, both taken from
     * MainTabActivity in onAttach. mContext is also the tag that the watchdog cancels requests by.
     */
    private Context mContext,mContextApp;
    private ProgressDialog dialog;
    /**
     * Static, so the progress dialog shown for a delete is shared by every instance; it stays null
     * until the first delete is confirmed.
     */
    private static ProgressDialog dialog2;
    private AlertDialog.Builder dialogBtn;
    /**
     * Id of the entry chosen in the delete dialog, written on the UI thread and read by
     * delmailTask on the delmail thread.
     */
    private static String delmailId;
    private TextView mContactsView;
    /**
     * HTML text built by reContacts: one "<br>" before each mail.
     */
    private String Contacts = "";
    /**
     * Path passed to volley_post for both the fetch and the delete.
     */
    private String Url = "android_user_authorize.php";
    /**
     * Read once, when the fragment is constructed, so later changes to MainActivity.mVolleyPost
     * are not seen here.
     */
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    private Handler getmailHandler,CtrlgetmailHandler,delmailHandler,CtrldelmailHandler;
    /**
     * Public static so code outside this class can reach them; the two response tasks wait on
     * these objects as monitors.
     */
    public static HandlerThread CtrlgetmailAct,Ctrldelmail;
    private HandlerThread getmail,delmail;
    /**
     * Current watchdog; each new request replaces it with a fresh thread running timeoutTask.
     */
    private Thread timeout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("=====>", "ContactFragment onAttach");
        // The host must be a MainTabActivity, or this cast throws ClassCastException.
        MainTabActivity mainTabActivity = (MainTabActivity) activity;

        mContext = mainTabActivity.getContextAct();
        mContextApp = mainTabActivity.getContextApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_contact, container, false);
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("=====>", "ContactFragment onResume");

        // Indeterminate progress dialog shown on every resume; the reply handler or the watchdog
        // dismisses it.
        dialog = ProgressDialog.show(getActivity(),
                getResources().getString(R.string.alert_getdata),
                getResources().getString(R.string.alert_wait), true);
        ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(22);

        // The handlers are created in onActivityCreated, which runs before onResume. getmailTask
        // sends the request and getmailResponseTask waits for the reply on another thread. Both
        // lock CtrlgetmailAct, and getmailResponseTask's wait releases that lock so the sending
        // side can enter.
        getmailHandler.post(getmailTask);
        CtrlgetmailHandler.post(getmailResponseTask);
        if (timeout == null) timeout = new Thread(timeoutTask);
        // The flag is reset before each watchdog starts, so the new request counts as unanswered
        // until getmailResponseTask or delmailResponseTask sets it to true.
        if (timeout.isAlive()){
            MainActivity.mVariable.Set_errMas(false);
            // Stops the old watchdog mid-sleep so it cannot raise a stale failure dialog for the
            // earlier request.
            timeout.interrupt();
            timeout = new Thread(timeoutTask);
            timeout.start();
        }else {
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

    /**
     * Quitting stops each looper, and interrupting the two control threads makes a response task
     * blocked in wait() throw InterruptedException and return.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getmail.quit();
        CtrlgetmailAct.quit();
        CtrlgetmailAct.interrupt();
        delmail.quit();
        Ctrldelmail.quit();
        Ctrldelmail.interrupt();
        if (timeout != null) {
            timeout.interrupt();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Log.d("=====>", "ContactFragment onActivityCreated");


        // TextView that reContacts fills with the list.
        mContactsView = (TextView) getView().findViewById(R.id.textView4);

        dialogBtn = new AlertDialog.Builder(getActivity());

        // Each HandlerThread is started before getLooper is called, because getLooper returns null
        // for a thread that has not been started.
        getmail = new HandlerThread("getmail");
        getmail.start();
        CtrlgetmailAct = new HandlerThread("CtrlgetmailAct");
        CtrlgetmailAct.start();
        delmail = new HandlerThread("delmail");
        delmail.start();
        Ctrldelmail = new HandlerThread("Ctrldelmail");
        Ctrldelmail.start();
        delmailHandler = new Handler(delmail.getLooper());
        CtrldelmailHandler = new Handler(Ctrldelmail.getLooper());
        getmailHandler = new Handler(getmail.getLooper());
        CtrlgetmailHandler = new Handler(CtrlgetmailAct.getLooper());

        Button addButton = (Button) getView().findViewById(R.id.send_contact_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AddContactFragment as an activity, with the extra "form" set to "gen".
                Intent i = new Intent();
                i.setClass(mContext, AddContactFragment.class); //跳转的位置
                i.putExtra("form", "gen");
                mContext.startActivity(i);
            }
        });
        Button deleteButton = (Button) getView().findViewById(R.id.contact_mail_button);
        deleteButton.setOnClickListener(alert_show);
    }

    private View.OnClickListener alert_show = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog lists mails, and the chosen index is looked up in delmails, so the two
            // arrays are read as parallel: entry i of one belongs to entry i of the other.
            String[] mails = MainActivity.mVariable.Get_mail();
            String[] delmails = MainActivity.mVariable.Get_delmail();
            final List<String> delmailList = Arrays.asList(delmails);
            // This matches the preselected item 0, so pressing OK without touching the list
            // deletes the first entry. With no entries there is nothing to delete. delmailTask
            // later reads this static field on the delmail thread.
            if (delmails.length == 0) return;
            delmailId = delmails[0];
            builder.setSingleChoiceItems(mails, 0,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delmailId = delmailList.get(which);
                        }
                    }
            );
            builder.setCancelable(false);
            builder.setTitle(R.string.del_mail);
            builder.setPositiveButton(R.string.alert_ok,
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            dialog2 = ProgressDialog.show(mContext,
                                    getResources().getString(R.string.alert_del),
                                    getResources().getString(R.string.alert_wait), true);
                            ((TextView) dialog2.findViewById(android.R.id.message)).setTextSize(26);

                            // Same pairing as the fetch: delmailTask sends and delmailResponseTask
                            // waits on Ctrldelmail for the reply.
                            delmailHandler.post(delmailTask);
                            CtrldelmailHandler.post(delmailResponseTask);
                            // Resetting the flag lets the watchdog treat the delete as unanswered
                            // until delmailResponseTask runs.
                            if (timeout.isAlive()){
                                MainActivity.mVariable.Set_errMas(false);
                                timeout.interrupt();
                                timeout = new Thread(timeoutTask);
                                timeout.start();
                            }else {
                                MainActivity.mVariable.Set_errMas(false);
                                timeout = new Thread(timeoutTask);
                                timeout.start();
                            }
                        }
                    }
            );
            // Cancel only closes the dialog; no request is sent and the watchdog is left alone.
            builder.setNeutralButton(R.string.cancel,
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                        }
                    }
            );
            AlertDialog dialog = builder.create();
            dialog.show();
            // getButton is called after show, because the buttons are only created when the dialog
            // is shown.
            final Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextSize(32);
            final Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btn2.setTextSize(32);

        }
    };
    /**
     * Watchdog: after 20 s it cancels requests on the queue matched by mContext. After 8 s more it
     * shows a failure dialog unless a reply handler has set the flag. getmailResponseTask and
     * delmailResponseTask interrupt this thread, which throws out of sleep into the catch and skips
     * the dialog.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            try {
                //timeout 倒數20秒後尚無回應強制關閉與伺服器的連接
                // 並停止continue動作
                Thread.sleep(20000);
                // Volley's cancelAll(tag) drops every request tagged with mContext, so both fetch
                // and delete requests are cancelled.
                mVolleyPost.mRequestQueue.cancelAll(mContext);

                Thread.sleep(8000);
                // Still false means neither getmailResponseTask nor delmailResponseTask handled a
                // reply during the 28 s.
                if (!MainActivity.mVariable.Get_errMas()) {
                    dialog.dismiss();
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                    // The failure dialog is built on the UI thread because this code runs on the
                    // watchdog thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogBtn.setTitle(R.string.alert_server_failed);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing OK interrupts the watchdog and clears the flag,
                                    // leaving the next request to start from false.
                                    timeout.interrupt();
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });
                            AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            final Button btn = dialog
                                    .getButton(AlertDialog.BUTTON_POSITIVE);
                            btn.setTextSize(32);

                            final TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                            msg.setTextSize(28);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Builds {"Command":"0x0011","Condition":[account]} and posts it. It holds the same lock as
     * getmailResponseTask, so it cannot run while getmailResponseTask holds the lock before its
     * wait.
     */
    private Runnable getmailTask = new Runnable() {
        @Override
        public void run() {

            synchronized (CtrlgetmailAct){
                JSONObject CommandObj = new JSONObject();
                JSONArray WhereArray = new JSONArray();
                WhereArray.put(MainActivity.mVariable.Get_Account());

                try {
                    CommandObj.put("Command", "0x0011");
                    CommandObj.put("Condition", WhereArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The command is set on mVolleyPost first; volley_post is then called with
                // mContext, Url and the tag "getmail".
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(mContext, Url, "getmail");
            }
        }
    };
    /**
     * Runs on CtrlgetmailAct itself, blocking that thread until woken; only after that does it
     * read the reply code that was stored on MainActivity.mVariable.
     */
    public Runnable getmailResponseTask = new Runnable(){
        @Override
        public void run(){

            synchronized (CtrlgetmailAct){
                try{
                    System.out.println("Waiting for Server response...");
                    // Returns only after a notify on CtrlgetmailAct, which is public static, or
                    // after an interrupt. An interrupt (the screen is closing) ends the task.
                    CtrlgetmailAct.wait();
                }catch (InterruptedException e){
                    e.printStackTrace();
                    return;
                }
                // "0xFFF4" is the reply code handled as a successful fetch; any other code leads
                // to the failure dialog.
                if (MainActivity.mVariable.Get_rep_str().equals("0xFFF4")) {
                    dialog.dismiss();
                    // The flag is set before the watchdog is interrupted, so even a watchdog past
                    // its sleeps sees the reply as handled.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null){
                        timeout.interrupt();
                    }
                    reContacts();
                }
                else {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null){
                        timeout.interrupt();
                    }
                    dialog.dismiss();
                    dialogBtn.setTitle(R.string.mail_data_collection_failed);
                    // The builder is shared with the watchdog, so the message it set earlier is
                    // cleared here.
                    dialogBtn.setMessage(null);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    final Button btn = dialog
                            .getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setTextSize(32);

                    final TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                    msg.setTextSize(28);
                }
            }
        }
    };
    /**
     * Runs on the delmail thread after the confirm button is pressed, and sends the current
     * delmailId with the account under the tag "delmail".
     */
    private Runnable delmailTask = new Runnable() {
        @Override
        public void run() {

            // Builds {"Command":"0x0030","Parameter":{"Condition1":account,"Condition2":delmailId}}
            // under Ctrldelmail, the lock delmailResponseTask waits on.
            synchronized (Ctrldelmail){
                JSONObject CommandObj = new JSONObject();
                JSONObject ParameterObj = new JSONObject();

                try {
                    ParameterObj.put("Condition1", MainActivity.mVariable.Get_Account());
                    ParameterObj.put("Condition2", delmailId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    CommandObj.put("Command", "0x0030");
                    CommandObj.put("Parameter", ParameterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(mContext, Url, "delmail");
            }
        }
    };
    /**
     * Blocks the Ctrldelmail thread in wait() until woken or interrupted, then handles the delete
     * reply.
     */
    public Runnable delmailResponseTask = new Runnable(){
        @Override
        public void run(){

            synchronized (Ctrldelmail){
                try {
                    System.out.println("Waiting for Server response...");
                    Ctrldelmail.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // "0xFFF6" is the reply code handled as a successful delete.
                if (MainActivity.mVariable.Get_rep_str().equals("0xFFF6")) {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null){
                        timeout.interrupt();
                    }
                    // The list is refreshed and dialog2 dismissed only when the status flag is
                    // true, and that flag is cleared again so it is used only once; if it is
                    // false, dialog2 stays up.
                    if (MainActivity.mVariable.Get_status()) {
                        reContacts();
                        MainActivity.mVariable.Set_status(false);
                        dialog2.dismiss();
                    }
                }
                else {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null){
                        timeout.interrupt();
                    }
                    // Any other reply code dismisses the progress dialog and shows a delete-failed
                    // dialog from the shared builder.
                    dialog2.dismiss();
                    dialogBtn.setTitle(R.string.delete_contact_field);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    final Button btn = dialog
                            .getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setTextSize(32);

                    final TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                    msg.setTextSize(28);
                }
            }
        }
    };
    /**
     * Callback type with a single Uri method.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    private boolean isEmailValid(String email) {// 正則
        String pattern="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";  // 正則表達式Mail

        Pattern p = Pattern.compile(pattern);

        Matcher m = p.matcher(email);         // 使用規則來相配
        return m.matches();                    // 使用 Matcher 的 matches()
    }

    /**
     * Called from the worker threads, so it builds the text there and hands only the setText to
     * the UI thread. For example, ["a@x","b@y"] gives "<br>a@x<br>b@y" after the label, and
     * Html.fromHtml turns each <br> into a line break. An empty array leaves only the label.
     */
    private void reContacts() {
        String mails[] =  MainActivity.mVariable.Get_mail();
        Contacts = "";
        for (int i = 0;i<mails.length;i++) {
            Contacts+= "<br>"+mails[i];
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContactsView.setText(Html.fromHtml(getString(R.string.label_Contacts)+Contacts));
            }
        });
    }
}
