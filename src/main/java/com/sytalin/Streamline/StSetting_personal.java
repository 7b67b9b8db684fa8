/*
 * Shows the signed-in user's personal details (name, age, sex, blood type, height, weight,
 * address) as a list, with a logout row at the end, and lets the user edit each field. On start,
 * initView posts a load request to one worker thread while a second worker blocks on the shared
 * CtrlSet monitor until a reply is stored in MainActivity.mVariable. The reply is then parsed and
 * the list is refilled on the UI thread. Saving a field runs the same request-and-wait pair on two
 * other threads, using CtrlUpSet and NewData. A timeout thread is started with each request and
 * shows a failure alert if no reply is flagged through Set_errMas(true) in time.
 */
package com.sytalin.Streamline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.MainActivity;
import com.sytalin.R;
import com.sytalin.VolleyPost;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StSetting_personal extends AppCompatActivity{
    private ListView Setlist;
    /**
     * Holds the eight display rows. The row position is the id the click listener switches on, so
     * the row order in add_array must match the cases there.
     */
    private ArrayAdapter adapter;
    /**
     * GetSetting, with SettingHan, runs loadSettingRequest. GetUpSetting, with UpSettingHan, runs
     * saveSettingRequest.
     */
    private HandlerThread GetSetting;
    private HandlerThread GetUpSetting;
    private Handler SettingHan;
    private Handler UpSettingHan;
    private TextView mTitle;
    private SharedPreferences settings;
    /**
     * Taken from MainActivity when this activity is constructed. A later change to
     * MainActivity.mVolleyPost is not seen here.
     */
    public VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    /**
     * dialog is the progress dialog for the initial load, and add_array dismisses it. dialog2 is
     * the progress dialog for each save.
     */
    private ProgressDialog dialog;
    private ProgressDialog dialog2;
    /**
     * Replaced by a new watcher thread each time a request is sent. Both response runnables
     * interrupt whichever watcher is current.
     */
    private Thread timeout;
    /**
     * One builder is reused for every failure alert, so anything set on it earlier carries over to
     * later alerts. For example, the title set by the timeout alert stays for later alerts.
     */
    private AlertDialog.Builder dialogBtn;
    private String Url = "android_user_info.php";
    /**
     * Index 0 holds the field name and index 1 the new value. Both are written on the UI thread
     * before saveSettingRequest is posted, and that runnable reads them.
     */
    private String[] NewData;
    /**
     * 0 for the first choice and 1 for the second in the sex dialog. It is sent as the string "0"
     * or "1".
     */
    private int sex;
    private String blood;
    /**
     * Language read from the "Lan" preferences. For "English" or "Deutsch", initView enlarges the
     * title text.
     */
    private String lan;
    /**
     * These seven fields are filled by parseJson from the server reply. In add_array, a value of
     * "null" or "" is shown as the us_null placeholder.
     */
    private String user_address;
    private String user_body_weight;
    private String user_age;
    private String user_name;
    private String user_body_height;
    private String user_sex;
    private String user_blood;
    /**
     * True when the reply's Parameter is anything other than the string "false". It decides
     * whether add_array shows values or bare labels.
     */
    private boolean SerData;
    /**
     * Set just before the matching progress dialog is shown. The timeout watcher checks each flag
     * first, so it never touches dialog2 before any save has created it.
     */
    private boolean mdialog = false,mdialog2 = false;



    /**
     * The language must be read before initView, because initView uses lan to size the title.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_st_setting_personal);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        lan = settings.getString("selectlan","简中");
        initView();
    }
    /**
     * The up arrow opens Setting_v2 and finishes this activity. Any other item is left to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        boolean ret;
        switch (item.getItemId()){
            case android.R.id.home:{
                Intent i = new Intent();
                i.setClass(StSetting_personal.this, Setting_v2.class);
                startActivity(i);
                kill_activity();
                ret = true;
                break;
            }
            default:{
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }

        return ret;
    }
    private void initView(){
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.personal_center);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if (lan.equals("English") || lan.equals("Deutsch")) {
            mTitle.setTextSize(22);
        }

        // Set before the dialog is shown so that a timeout alert will also dismiss this loading
        // dialog.
        mdialog = true;
        dialog = ProgressDialog.show(StSetting_personal.this,getResources().getString(R.string.alert_getdata),getResources().getString(R.string.alert_wait),true);
        TextView msg = (TextView) dialog.findViewById(android.R.id.message);
        msg.setTextSize(22);
        dialogBtn = new AlertDialog.Builder(StSetting_personal.this);

        // Four threads are used: two send requests and two wait for replies. A waiter blocks its
        // looper inside wait(), so a request queued on the same thread could never run.
        GetSetting = new HandlerThread("GetSetting");
        CtrlSet = new HandlerThread("CtrlSet");
        GetUpSetting = new HandlerThread("GetUpSetting");
        CtrlUpSet = new HandlerThread("CtrlUpSet");
        // Each thread has to be started before its getLooper call below. That call waits until the
        // looper is ready and returns null for a thread that was never started.
        if (CtrlSet.isAlive())
            CtrlSet.run();
        else
            CtrlSet.start();
        if (GetSetting.isAlive())
            GetSetting.run();
        else
            GetSetting.start();
        if (CtrlUpSet.isAlive())
            CtrlUpSet.run();
        else
            CtrlUpSet.start();
        if (GetUpSetting.isAlive())
            GetUpSetting.run();
        else
            GetUpSetting.start();
        // Each Handler posts to the looper of the thread named in its constructor.
        UpSettingHan = new Handler(GetUpSetting.getLooper());
        CtrlUpSetHandler = new Handler(CtrlUpSet.getLooper());
        SettingHan = new Handler(GetSetting.getLooper());
        CtrlSetHandler = new Handler(CtrlSet.getLooper());

        // The sender and the waiter both synchronize on CtrlSet. While waiting, wait() releases
        // the monitor, so the request block can still enter it.
        SettingHan.post(loadSettingRequest);
        CtrlSetHandler.post(loadSettingResponse);
        // A newly created thread is never alive, so the else branch below is the one taken here.
        timeout = new Thread(requestTimeoutWatcher);

        if (timeout.isAlive()) {
            MainActivity.mVariable.Set_errMas(false);
            timeout.run();
        }
        else {
            // The flag is cleared before the watcher starts. It stays false until a response
            // runnable sets it true, and false is what makes the watcher alert.
            MainActivity.mVariable.Set_errMas(false);
            timeout = new Thread(requestTimeoutWatcher);
            timeout.start();
        }

        // The adapter starts empty. Rows appear only when add_array runs after a reply.
        this.Setlist = (ListView) findViewById(R.id.St_personal_list);
        this.adapter = new ArrayAdapter(this, R.layout.list_textview);
        NewData = new String[2];
        Setlist.setAdapter(adapter);
        // For an ArrayAdapter the item id equals the row position. So ids 0 to 7 follow
        // add_array's order: name, age, sex, blood, height, weight, address, logout.
        Setlist.setOnItemClickListener( new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 0:
                        showSettingDialog("user_name",R.string.title_person_name,0);
                        break;
                    case 1:
                        showSettingDialog("user_age",R.string.title_person_age,0);
                        break;
                    case 2:
                        showSettingDialog("user_sex",R.string.title_person_sex,1);
                        break;
                    case 3:
                        showSettingDialog("user_blood",R.string.title_person_blood,2);
                        break;
                    case 4:
                        showSettingDialog("user_body_height",R.string.title_person_height,0);
                        break;
                    case 5:
                        showSettingDialog("user_body_weight",R.string.title_person_weight,0);
                        break;
                    case 6:
                        showSettingDialog("user_address",R.string.title_person_address,0);
                        break;
                    case 7:
                        // For logout, the first argument carries the dialog message instead of a
                        // field name, and type 4 selects the confirmation dialog.
                        showSettingDialog(getString(R.string.logout_msg),R.string.logout,4);
                        break;
                }
            }
        });
    }

    /**
     * Builds the edit dialog for one row. type 4 is a logout confirmation, 2 a blood-type single
     * choice, 1 a sex single choice, and any other value a free-text field. tableStr becomes
     * NewData[0], so it must be the field name the server expects. On confirm, each edit path
     * posts the save pair, restarts the timeout watcher and shows dialog2.
     */
    private void showSettingDialog(final String tableStr, int titleId, final int type){
        if (type == 4){
            AlertDialog.Builder builder = new AlertDialog.Builder(StSetting_personal.this);
            builder.setTitle(titleId);
            builder.setMessage(tableStr);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores "F" under "AutoLogin" through MainActivity.mBP before returning to
                    // MainActivity, then finishes this screen.
                    MainActivity.mBP.saveData(getApplication(),"Truly_mac","AutoLogin","F");
                    Intent i = new Intent();
                    i.setClass(StSetting_personal.this,MainActivity.class);
                    startActivity(i);
                    kill_activity();
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // getButton only returns the buttons after show(), because they are created when the
            // dialog is first shown.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(32);
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setTextSize(22);
        }
        else if(type == 2){
            AlertDialog.Builder builder = new AlertDialog.Builder(StSetting_personal.this);
            final String[] bloodtype = { "A", "B", "O", "AB" };
            final List<String> bloodList= Arrays.asList(bloodtype);
            // blood is reset to "A" to match the preselected index 0, so confirming without
            // tapping sends "A".
            blood = "A";
            builder.setSingleChoiceItems(bloodtype,0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    blood = bloodList.get(which);
                }
            });
            // Not cancelable, so only the OK or Cancel buttons close it and the selection is never
            // dropped silently.
            builder.setCancelable(false);
            builder.setTitle(titleId);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // NewData is filled before posting, because saveSettingRequest reads it on its
                    // own thread.
                    NewData[0] = tableStr;
                    NewData[1] = blood;
                    UpSettingHan.post(saveSettingRequest);
                    // The save uses the same pattern as the load: the request and the wait
                    // synchronize on CtrlUpSet on separate threads.
                    CtrlUpSetHandler.post(saveSettingResponse);

                    // A watcher still running from an earlier request is interrupted. Its sleep
                    // throws, the catch prints the trace, and it ends without an alert before a
                    // fresh one starts.
                    if (timeout.isAlive()){
                        MainActivity.mVariable.Set_errMas(false);
                        timeout.interrupt();
                        timeout = new Thread(requestTimeoutWatcher);
                        timeout.start();
                    }
                    else {
                        MainActivity.mVariable.Set_errMas(false);
                        timeout = new Thread(requestTimeoutWatcher);
                        timeout.start();
                    }
                    mdialog2 = true;
                    dialog2 = ProgressDialog.show(StSetting_personal.this,"",getResources().getString(R.string.alert_wait),true);
                    TextView msg = (TextView) dialog2.findViewById(android.R.id.message);
                    msg.setTextSize(22);
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(32);
        }
        else if(type == 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(StSetting_personal.this);
            final String[] sexes = { getResources().getString(R.string.person_female), getResources().getString(R.string.person_man) };
            // sex is reset to 0 to match the preselected first item. Index 0 is female and 1 is
            // male, which add_array reads back as "0" for female and "1" for male.
            sex = 0;
            builder.setSingleChoiceItems(sexes,0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sex = which;
                    System.out.println(sex);
                    System.out.println(which);
                }
            });
            builder.setCancelable(false);
            builder.setTitle(titleId);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NewData[0] = tableStr;
                    NewData[1] = Integer.toString(sex);
                    UpSettingHan.post(saveSettingRequest);
                    CtrlUpSetHandler.post(saveSettingResponse);

                    if (timeout.isAlive()){
                        MainActivity.mVariable.Set_errMas(false);
                        timeout.interrupt();
                        timeout = new Thread(requestTimeoutWatcher);
                        timeout.start();
                    }
                    else {
                        MainActivity.mVariable.Set_errMas(false);
                        timeout = new Thread(requestTimeoutWatcher);
                        timeout.start();
                    }
                    mdialog2 = true;
                    dialog2 = ProgressDialog.show(StSetting_personal.this,"",getResources().getString(R.string.alert_wait),true);
                    TextView msg = (TextView) dialog2.findViewById(android.R.id.message);
                    msg.setTextSize(22);
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(32);
        }
        else {
            // Free-text path, used for name, age, height, weight and address.
            final View item = LayoutInflater.from(this).inflate(R.layout.setting_view, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleId);
            builder.setView(item);
            final DialogInterface.OnClickListener save = new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    EditText editText = (EditText) item.findViewById(R.id.Edtxt);
                    String data = editText.getText().toString();
                    boolean cancel = false;
                    View focusView = null;
                    // An empty field gets an error and focus, and nothing is posted.
                    if (TextUtils.isEmpty(data)) {
                        editText.setError(getString(R.string.error_field_required));
                        focusView = editText;
                        cancel = true;
                    }
                    if (cancel){
                        focusView.requestFocus();
                    }
                    else{
                        NewData[0] = tableStr;
                        NewData[1] = editText.getText().toString();
                        UpSettingHan.post(saveSettingRequest);
                        CtrlUpSetHandler.post(saveSettingResponse);

                        if (timeout.isAlive()) {
                            MainActivity.mVariable.Set_errMas(false);
                            timeout.interrupt();
                            timeout = new Thread(requestTimeoutWatcher);
                            timeout.start();
                        }
                        else {
                            MainActivity.mVariable.Set_errMas(false);
                            timeout = new Thread(requestTimeoutWatcher);
                            timeout.start();
                        }
                        mdialog2 = true;
                        dialog2 = ProgressDialog.show(StSetting_personal.this,"",getResources().getString(R.string.alert_wait),true);
                        TextView msg = (TextView) dialog2.findViewById(android.R.id.message);
                        msg.setTextSize(22);
                    }
                }
            };
            builder.setPositiveButton(R.string.alert_ok, save);
            builder.setNeutralButton(R.string.cancel, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // The dialog closes only once the field holds text, so an empty entry shows its error.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // save repeats the empty check itself. So with an empty field this call only
                    // sets the error, and the dialog stays open.
                    save.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    if (!TextUtils.isEmpty(((EditText) item.findViewById(R.id.Edtxt)).getText()))
                        dialog.dismiss();
                }
            });
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(32);
        }
    }

    /**
     * Posts loadSettingResponse onto the CtrlSet thread.
     */
    private Handler CtrlSetHandler;
    /**
     * Being public and static, CtrlSet and CtrlUpSet can be reached without an instance of this
     * activity. Each initView call replaces both with new threads.
     */
    public static HandlerThread CtrlSet;
    public static HandlerThread CtrlUpSet;
    private Handler CtrlUpSetHandler;
    /**
     * Runs on the CtrlSet thread and blocks in CtrlSet.wait() until the monitor is notified; an
     * interrupt ends it. The reply is then read from MainActivity.mVariable, not from any
     * argument. Only the string "0xFFF8" counts as success for the initial load.
     */
    private Runnable loadSettingResponse = new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlSet) {

                try {
                    System.out.println("Waiting for Server response...");
                    // wait() must run while holding CtrlSet's monitor, which the synchronized
                    // block provides. Otherwise it throws IllegalMonitorStateException.
                    CtrlSet.wait();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if (MainActivity.mVariable.Get_rep_str().equals("0xFFF8")) {
                    SystemClock.sleep(50);
                    // Setting the flag true and interrupting the watcher together stop the timeout
                    // alert for this request.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout !=null)
                        timeout.interrupt();
                    // The JSON is parsed on this worker thread. add_array goes through
                    // runOnUiThread because it changes the adapter and dismisses a dialog.
                    parseJson();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            add_array();
                        }
                    });
                } else {
                    // Any other reply string counts as a failed load. The loading dialog is closed
                    // and a failure message is shown instead of the list.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout !=null)
                        timeout.interrupt();
                    dialog.dismiss();
                    dialogBtn.setMessage(R.string.set_data_collection_failed);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                    TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                    msg.setTextSize(28);
                }
            }
        }
    };
    /**
     * Sends the edit as
     * {"Command":"0x0021","Condition":[account],"Parameter":{"Condition1":field,"Condition2":value}}
     * with the tag "StSetUpload". The CtrlUpSet monitor is held while the request is handed to
     * VolleyPost.
     */
    private Runnable saveSettingRequest = new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlUpSet) {
                JSONObject CommandObj = new JSONObject();
                JSONArray WhereArray = new JSONArray();
                JSONObject ParameterObj = new JSONObject();
                try {
                    ParameterObj.put("Condition1", NewData[0]);
                    ParameterObj.put("Condition2", NewData[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WhereArray.put(MainActivity.mVariable.Get_Account());
                try {
                    CommandObj.put("Command", "0x0021");
                    CommandObj.put("Condition", WhereArray);
                    CommandObj.put("Parameter", ParameterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(StSetting_personal.this, Url, "StSetUpload");
            }
        }
    };
    /**
     * Blocks on CtrlUpSet until notified, and an interrupt ends it. Only the reply string "0xFFF9"
     * counts as a successful save. The stored data is then parsed again so the list shows the
     * updated values.
     */
    private Runnable saveSettingResponse = new Runnable() {
        @Override
        public void run() {
            synchronized (CtrlUpSet) {
                try {
                    System.out.println("Waiting for Server response...2");
                    CtrlUpSet.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if (MainActivity.mVariable.Get_rep_str().equals("0xFFF9")) {
                    SystemClock.sleep(50);
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout !=null)
                        timeout.interrupt();
                    parseJson();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            add_array();
                            // add_array has already dismissed the loading dialog, so this closes
                            // the save progress dialog.
                            dialog2.dismiss();
                        }
                    });
                }else {
                    // On any other reply, the watcher is stopped, dialog2 is closed, and a
                    // write-failed message is shown.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout !=null)
                        timeout.interrupt();
                    dialog2.dismiss();
                    dialogBtn.setMessage(R.string.data_Write_failed);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                    TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                    msg.setTextSize(28);
                }
            }
        }
    };
    /**
     * Reads the "Parameter" string from MainActivity.mVariable.Get_Setinfo(). The literal "false"
     * means there is no stored record. Any other value is parsed as a JSON object, and its seven
     * keys are read in order with getString, which throws if a key is missing. In that case the
     * exception is caught, the keys read before it are already updated, and the rest keep their
     * previous values. For example, if user_sex is missing, address, weight, age, name and height
     * change, but sex and blood do not.
     */
    public void parseJson() {
        try {
            String data = MainActivity.mVariable.Get_Setinfo().getString("Parameter");
            System.out.println("data:" + data);
            if (data.equals("false")){
                SerData = false;
            }
            else {
                SerData = true;
                JSONObject dataObject = new JSONObject(data);
                System.out.println("dataArray:" + dataObject);
                user_address = dataObject.getString("user_address");
                user_body_weight = dataObject.getString("user_body_weight");
                user_age = dataObject.getString("user_age");
                user_name = dataObject.getString("user_name");
                user_body_height = dataObject.getString("user_body_height");
                user_sex = dataObject.getString("user_sex");
                user_blood = dataObject.getString("user_blood");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the parsed fields. The row order here defines the click ids.
     */
    private void add_array(){
        if(SerData){
            adapter.clear();
            // The single | evaluates both equals calls. The result is the same as with ||, because
            // neither call has side effects.
            if (user_name.equals("null")|user_name.equals("")){
                adapter.add(getString(R.string.title_person_name)+" : " + getString(R.string.us_null));
            }else {
                adapter.add(getString(R.string.title_person_name) + " : " + user_name);
            }
            if (user_age.equals("null")|user_age.equals("")){
                adapter.add(getString(R.string.title_person_age)+" : " + getString(R.string.us_null));
            }else {
                adapter.add(getString(R.string.title_person_age) + " : " + user_age);
            }
            // "1" shows male, "0" female, and "null" or "" the placeholder. Any other value adds
            // no sex row.
            if (user_sex.equals("1")){
                adapter.add(getString(R.string.title_person_sex)+" : " + getString(R.string.person_man));
            }else if (user_sex.equals("0")){
                adapter.add(getString(R.string.title_person_sex)+" : " + getString(R.string.person_female));
            }else if (user_sex.equals("null")|user_sex.equals("")){
                adapter.add(getString(R.string.title_person_sex)+" : " + getString(R.string.us_null));
            }
            if (user_blood.equals("null")|user_blood.equals("")){
                adapter.add(getString(R.string.title_person_blood)+" : " + getString(R.string.us_null));
            }else {
                adapter.add(getString(R.string.title_person_blood) + " : " + user_blood);
            }
            if (user_body_height.equals("null")|user_body_height.equals("")){
                adapter.add(getString(R.string.title_person_height)+" : " + getString(R.string.us_null));
            }else {
                adapter.add(getString(R.string.title_person_height) + " : " + user_body_height);
            }
            if (user_body_weight.equals("null")|user_body_weight.equals("")){
                adapter.add(getString(R.string.title_person_weight)+" : " + getString(R.string.us_null));
            }else {
                adapter.add(getString(R.string.title_person_weight) + " : " + user_body_weight);
            }
            if (user_address.equals("null")|user_address.equals("")){
                adapter.add(getString(R.string.title_person_address)+" : " + getString(R.string.us_null));
            }else{
                adapter.add(getString(R.string.title_person_address) + " : " + user_address);
            }
            // The logout row is always added last, at position 7.
            adapter.add(getString(R.string.logout));
            // The initial loading dialog is dismissed here on every refresh, including refreshes
            // after a save.
            dialog.dismiss();
        }
        else{
            // With no stored record, only the labels are shown, so every row can still be tapped
            // and edited.
            adapter.clear();
            adapter.add(getString(R.string.title_person_name)+" : ");
            adapter.add(getString(R.string.title_person_age)+" : ");
            adapter.add(getString(R.string.title_person_sex)+" : ");
            adapter.add(getString(R.string.title_person_blood)+" : ");
            adapter.add(getString(R.string.title_person_height)+" : ");
            adapter.add(getString(R.string.title_person_weight)+" : ");
            adapter.add(getString(R.string.title_person_address)+" : ");
            adapter.add(getString(R.string.logout));
            dialog.dismiss();
        }
    }
    /**
     * Pending callbacks are removed and the loopers quit. quit() alone would not wake a thread
     * blocked in wait(), so the waiting threads are also interrupted. Their runnables then catch
     * InterruptedException and return.
     */
    public void onDestroy(){
        super.onDestroy();
        if (SettingHan!=null)
            SettingHan.removeCallbacks(loadSettingRequest);
        if (GetSetting!=null)
            GetSetting.quit();
        if (CtrlSetHandler!=null)
            CtrlSetHandler.removeCallbacks(loadSettingResponse);
        if (CtrlSet!=null) {
            CtrlSet.quit();
            CtrlSet.interrupt();
        }
        if (GetUpSetting!=null)
            GetUpSetting.quit();
        if (CtrlUpSet!=null) {
            CtrlUpSet.quit();
            CtrlUpSet.interrupt();
        }
        // Interrupting the watcher ends its sleep, so no timeout alert appears after the screen is
        // gone.
        if (timeout!=null)
            timeout.interrupt();
    }
    /**
     * Requests the stored details as {"Command":"0x0013","Condition":[account]} with the tag
     * "StSet". It holds CtrlSet's monitor while the request is handed to VolleyPost.
     */
    private Runnable loadSettingRequest  = new Runnable(){
        public void run() {
            synchronized (CtrlSet) {
                JSONObject CommandObj = new JSONObject();
                JSONArray WhereArray = new JSONArray();
                WhereArray.put(MainActivity.mVariable.Get_Account());
                try {
                    CommandObj.put("Command", "0x0013");
                    CommandObj.put("Condition", WhereArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(StSetting_personal.this, Url, "StSet");
            }
        }
    };
    private void kill_activity(){
        this.finish();
    }
    /**
     * Sleeps 20 s, then calls cancelAll on the request queue with this activity as the tag, then
     * sleeps another 8 s. If the flag is still false 28 s after start, it closes the progress
     * dialogs and shows a server-failure alert. An interrupt during either sleep throws, is
     * caught, and ends the watcher silently, which is how a reply or a new request stops it.
     */
    private Runnable requestTimeoutWatcher = new Runnable() {
        public void run() {
            try {
                Thread.sleep(20000);
                mVolleyPost.mRequestQueue.cancelAll(StSetting_personal.this);
                Thread.sleep(8000);
                if (!MainActivity.mVariable.Get_errMas()){
                    // Each flag is checked first, so the && stops before isShowing is called on a
                    // dialog that was never created.
                    if (mdialog && dialog.isShowing()) {
                        dialog.dismiss();
                        mdialog = false;
                    }
                    if (mdialog2 && dialog2.isShowing()) {
                        dialog2.dismiss();
                        mdialog2 = false;
                    }
                    // The alert is built through runOnUiThread because this code runs on the
                    // watcher thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogBtn.setTitle(getResources().getString(R.string.alert_server_failed));
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(getResources().getString(R.string.alert_upload_failed_msg));
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Interrupts the current watcher and clears the flag, so the
                                    // next request starts from an unanswered state.
                                    timeout.interrupt();
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });
                            AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                            TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                            msg.setTextSize(28);
                        }
                    });
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

}
