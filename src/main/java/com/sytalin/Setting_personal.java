/*
 * Shows the signed-in account's personal record as an eight-row list and lets the user edit one
 * field at a time or log out. Loading and saving each use a pair of HandlerThreads: one posts a
 * JSON command through the shared VolleyPost, and the other blocks in wait() on the public static
 * thread object CtrlSet or CtrlUpSet until another thread notifies it, then reads the reply code
 * from MainActivity.mVariable. A separate timeout thread races each request: reply handlers set
 * errMas and interrupt it, and otherwise after 28 seconds it cancels queued requests and shows a
 * server-failure alert. The update path reuses parseJson and add_array to rebuild the list from
 * whatever MainActivity.mVariable.Get_Setinfo() then holds.
 */
package com.sytalin;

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

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting_personal extends AppCompatActivity {

    /**
     * This is the same VolleyPost instance MainActivity holds. Every send here calls SetJson right
     * before volley_post, so the request posted carries the command just set.
     */
    public VolleyPost mVolleyPost = MainActivity.mVolleyPost;

    private TextView mTitle;
    private ListView Setlist;
    /**
     * dialog is the spinner shown while the record is fetched, and dialog2 is the spinner shown
     * while one edit is saved. The reply handlers or the timeout dismiss them.
     */
    private ProgressDialog dialog,dialog2;
    private SharedPreferences settings;
    private AlertDialog.Builder dialogBtn;
    private ArrayAdapter adapter;
    private int sex;
    private HandlerThread GetSetting,GetUpSetting;
    /**
     * SettingHan and UpSettingHan run the send tasks on GetSetting and GetUpSetting.
     * CtrlSetHandler and CtrlUpSetHandler run the matching wait tasks on CtrlSet and CtrlUpSet, so
     * a blocked wait never stalls a send.
     */
    private Handler SettingHan,UpSettingHan,CtrlUpSetHandler,CtrlSetHandler;
    /**
     * Relative path passed to volley_post for both the fetch command and the update command.
     */
    private String Url="android_user_info.php";
    /**
     * Values of the last parsed record, read by add_array. A JSON null arrives as the text "null",
     * because org.json getString turns it into that string.
     */
    private String user_address,user_body_weight,user_age,user_name,user_body_height,user_sex,user_blood;
    /**
     * Filled by a dialog's OK handler on the UI thread and read by sendUpdateTask on GetUpSetting.
     * Slot 0 holds the column name and slot 1 holds the new value, both as strings.
     */
    private String[] NewData;
    /**
     * SerData tells add_array whether parseJson found a record. mdialog and mdialog2 are set when
     * their spinner is shown and cleared by the timeout once it closes that spinner, so the
     * timeout touches a spinner only after its flag is set.
     */
    private boolean SerData,mdialog=false,mdialog2=false;
    /**
     * blood holds the current blood-type choice. lan is the language read from the "Lan"
     * preferences and is used here only to size the title.
     */
    private String blood,lan;
    /**
     * Public static so code outside this class can reach them. Besides running loopers, each one
     * is the monitor its wait task blocks on, so a notify on it releases that wait task.
     */
    public static HandlerThread CtrlSet,CtrlUpSet;
    /**
     * Only one timeout thread is kept. Each edit interrupts the running one before starting a
     * fresh one.
     */
    private Thread timeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_personal);
        // Read before initView, because initView sizes the title from lan. Without a stored choice
        // the default string is used.
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        lan=settings.getString("selectlan","简中");

        initView();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow in the action bar arrives as android.R.id.home and finishes this screen.
        // Other items go to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                kill_activity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {

        // Replaces the default title with the custom actionbar layout, whose myTitle view is then
        // looked up on the activity.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        mTitle=(TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.personal_center);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        // English and German titles get a fixed 22sp size, and other languages keep the layout's
        // size.
        if(lan.equals("English")|| lan.equals("Deutsch")) {
            mTitle.setTextSize(22);
        }

        // Set before the spinner is created, so the timeout started further down knows dialog
        // exists.
        mdialog=true;
        // Indeterminate spinner that covers the screen until add_array, the failure branch or the
        // timeout dismisses it.
        dialog = ProgressDialog.show(Setting_personal.this,getResources().getString(R.string.alert_getdata),getResources().getString(R.string.alert_wait),true);
        TextView msg = (TextView) dialog.findViewById(android.R.id.message);
        msg.setTextSize(22);
        // One builder is reused by every failure alert and the timeout alert. Each use overwrites
        // the message and button it sets, while a title set by the timeout stays on the builder.
        dialogBtn=new AlertDialog.Builder(Setting_personal.this);

        // Four threads per screen instance: two send the fetch and update commands, and two block
        // waiting for their replies.
        GetSetting = new HandlerThread("GetSetting");
        CtrlSet = new HandlerThread("CtrlSet");
        GetUpSetting = new HandlerThread("GetUpSetting");
        CtrlUpSet = new HandlerThread("CtrlUpSet");

        if (CtrlSet.isAlive()) {
            CtrlSet.run();
        } else {
            CtrlSet.start();
        }

        if (GetSetting.isAlive()) {
            GetSetting.run();
        } else {
            GetSetting.start();
        }

        if (CtrlUpSet.isAlive()) {
            CtrlUpSet.run();
        } else {
            CtrlUpSet.start();
        }

        if (GetUpSetting.isAlive()) {
            GetUpSetting.run();
        } else {
            GetUpSetting.start();
        }

        // getLooper blocks until each started thread has prepared its looper, so these handlers
        // can be created right after start.
        UpSettingHan = new Handler(GetUpSetting.getLooper());
        CtrlUpSetHandler = new Handler(CtrlUpSet.getLooper());

        SettingHan = new Handler(GetSetting.getLooper());
        CtrlSetHandler = new Handler(CtrlSet.getLooper());

        // The fetch and the wait run on different threads but both lock CtrlSet. The wait releases
        // the lock inside wait(), so the send can still take the lock whichever task runs first.
        SettingHan.post(getSettingTask);
        CtrlSetHandler.post(waitSettingResponse);
        // The timeout starts with errMas false. A reply handler sets it true before interrupting,
        // so a timer that still reaches its check shows no alert.
        timeout = new Thread(timeoutTask);
        if (timeout.isAlive()) {
            MainActivity.mVariable.Set_errMas(false);
            timeout.run();
        } else {
            MainActivity.mVariable.Set_errMas(false);
            timeout = new Thread(timeoutTask);
            timeout.start();
        }

        Setlist = (ListView) findViewById(R.id.personal_list);
        // The adapter starts empty and is filled by add_array on the UI thread. NewData is sized
        // for one column and value pair.
        adapter = new ArrayAdapter(this, R.layout.list_gen_textview);
        NewData= new String[2];

        Setlist.setAdapter(adapter);
        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter returns the position as the item id, so id is the row index.
                switch ((int) id) {
                    // Row order here must match the order in which add_array adds rows, or a tap
                    // would edit the wrong column.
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
                        // For logout the first argument is the message text to display, not a
                        // column name.
                        showSettingDialog(getString(R.string.logout_msg),R.string.logout,4);
                        break;

                }
            }
        });

    }

    /**
     * Builds and shows a dialog for one row: type 4 confirms logout, 2 picks a blood type, 1 picks
     * a sex, and any other value edits free text. Each save branch stores the column and value in
     * NewData, posts sendUpdateTask and waitUpdateResponse, restarts the timeout and shows
     * dialog2.
     */
    private void showSettingDialog(final String tableStr,int titleId,int type) {
        if(type==4){
            AlertDialog.Builder builder = new AlertDialog.Builder(Setting_personal.this);
            builder.setTitle(titleId);
            builder.setMessage(tableStr);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    // Calls saveData with "Truly_mac", "AutoLogin" and "F" before returning to
                    // MainActivity. The new activity is started before this one finishes.
                    MainActivity.mBP.saveData(getApplication(),"Truly_mac","AutoLogin","F");

                    Intent i = new Intent();
                    i.setClass(Setting_personal.this,MainActivity.class);
                    startActivity(i);
                    kill_activity();
                }
            });

            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });
            final AlertDialog dialog=builder.create();
            dialog.show();

            // Dialog buttons exist only after show(), so their text size is set after it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(26);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(26);
            TextView msg = (TextView) dialog.findViewById(android.R.id.message);
            msg.setTextSize(22);
        }else if(type==2){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final String[] bloodtype = { "A", "B", "O", "AB" };
            final List<String> bloodList= Arrays.asList(bloodtype);
            // Reset to "A" because item 0 is preselected. Without this, pressing OK without a tap
            // would send the previous choice.
            blood="A";

            builder.setSingleChoiceItems(bloodtype, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                   // which indexes bloodtype, so for example tapping the fourth item gives which 3
                   // and "AB".
                   blood = bloodList.get(which);
                }
            });

            // Not cancelable, so the dialog closes only through OK or Cancel.
            builder.setCancelable(false);
            builder.setTitle(titleId);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    // The OK handler runs on the UI thread, and the two posts hand the pair to the
                    // update threads.
                    NewData[0]=tableStr;
                    NewData[1]= blood;
                    UpSettingHan.post(sendUpdateTask);
                    CtrlUpSetHandler.post(waitUpdateResponse);
                    // Interrupting a running timer ends it without an alert. The fresh timer then
                    // gives this save its own 28 seconds.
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

                    // Set before the spinner is created, so the timeout knows dialog2 exists.
                    mdialog2=true;
                    dialog2 = ProgressDialog.show(Setting_personal.this,"",getResources().getString(R.string.alert_wait),true);
                    TextView msg = (TextView) dialog2.findViewById(android.R.id.message);
                    msg.setTextSize(22);
                }

            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });
            AlertDialog dialog=builder.create();
            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(26);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(26);
        }
        else if(type==1){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final String[] sexes = {getResources().getString(R.string.person_female), getResources().getString(R.string.person_man)};
            // Index 0 is female and 1 is man, following the order of sexes. It is reset to the
            // preselected 0 each time the dialog opens.
            sex=0;
            builder.setSingleChoiceItems(sexes, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    sex = which;
                    System.out.println(sex);
                    System.out.println(which);
                }
            });

            builder.setCancelable(false);
            builder.setTitle(titleId);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    NewData[0]=tableStr;
                    // Tapping the second item gives which 1, sent as "1", which add_array later
                    // shows as person_man. The first item gives "0", shown as person_female.
                    NewData[1]=Integer.toString(sex);
                    UpSettingHan.post(sendUpdateTask);
                    CtrlUpSetHandler.post(waitUpdateResponse);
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

                    mdialog2=true;
                    dialog2 = ProgressDialog.show(Setting_personal.this,"",getResources().getString(R.string.alert_wait),true);
                    TextView msg = (TextView) dialog2.findViewById(android.R.id.message);
                    msg.setTextSize(22);
                }
            });

            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });

            AlertDialog dialog=builder.create();
            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(26);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(26);
        }
        else{
            // setting_view supplies the Edtxt field that is read on save.
            final View item = LayoutInflater.from(this).inflate(R.layout.setting_view, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleId);
            builder.setView(item);

            // Kept in a variable so the replacement button listener below can call it directly.
            final DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
//					要输入数据到Edittext
                            EditText editText=(EditText) item.findViewById(R.id.Edtxt);

                            String data=editText.getText().toString();
                            boolean cancel = false;
                            View focusView = null;

                            // The field must not be empty.
                            if (TextUtils.isEmpty(data)) {
                                editText.setError(getString(R.string.error_field_required));
                                focusView = editText;
                                cancel = true;
                            }

                            if (cancel) {
                                focusView.requestFocus();
                            } else {
                                NewData[0]=tableStr;
                                // The value is sent exactly as typed. There is no trimming or
                                // range check, so age or height can be any non-empty text.
                                NewData[1]=editText.getText().toString();
                                UpSettingHan.post(sendUpdateTask);
                                CtrlUpSetHandler.post(waitUpdateResponse);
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

                                mdialog2=true;
                                dialog2 = ProgressDialog.show(Setting_personal.this,"",getResources().getString(R.string.alert_wait),true);
                                TextView msg = (TextView) dialog2.findViewById(android.R.id.message);
                                msg.setTextSize(22);
                            }
                        }
                    };
            // Setting a listener here makes the builder create the positive button. Its click is
            // replaced after show().
            builder.setPositiveButton(R.string.alert_ok, save);

            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });

            AlertDialog dialog=builder.create();
            dialog.show();
            // The dialog closes only once the field holds text, so an empty entry shows its error.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs validation and, for non-empty text, the send. Empty text only sets the
                    // field error.
                    save.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    if (!TextUtils.isEmpty(((EditText) item.findViewById(R.id.Edtxt)).getText()))
                        dialog.dismiss();
                }
            });

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(26);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(26);
        }

    }

    /**
     * Sends {"Command":"0x0013","Condition":[account]} while holding the CtrlSet lock, using the
     * account from MainActivity.mVariable.Get_Account(). Holding the lock keeps this send and the
     * locked part of the wait task from running at the same time.
     */
    private Runnable getSettingTask = new Runnable() {

        public void run() {
            synchronized (CtrlSet) {

                JSONObject CommandObj= new JSONObject();
                JSONArray WhereArray = new JSONArray();

                WhereArray.put(MainActivity.mVariable.Get_Account());
                try {
                    CommandObj.put("Command", "0x0013");
                    CommandObj.put("Condition", WhereArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(Setting_personal.this, Url, "Set");
            }
        }
    };

    /**
     * Blocks on CtrlSet until another thread notifies it, then branches on the reply string stored
     * in MainActivity.mVariable.
     */
    private Runnable waitSettingResponse = new Runnable() {

        public void run() {
            synchronized (CtrlSet) {

                try {
                    System.out.println("Waiting for Server response...");
                    // wait releases the CtrlSet lock while blocked, which lets getSettingTask take
                    // it. onDestroy interrupts CtrlSet, which throws here, and the return ends the
                    // task.
                    CtrlSet.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                // Only the reply string "0xFFF8" leads to parsing a record. Any other value takes
                // the failure branch.
                if (MainActivity.mVariable.Get_rep_str().equals("0xFFF8")){

                    SystemClock.sleep(50);
                    // errMas is set before the interrupt, so even a timer already past both sleeps
                    // shows nothing.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout!=null)timeout.interrupt();

                    // parseJson runs on this background thread, and only add_array, which changes
                    // the adapter, goes to the UI thread.
                    parseJson();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            add_array();
                        }
                    });

                }
                else{
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout!=null)timeout.interrupt();

                    // Closes the loading spinner and shows set_data_collection_failed with an OK
                    // button that only closes the alert. The list stays empty because add_array is
                    // not called.
                    dialog.dismiss();
                    dialogBtn.setMessage(R.string.set_data_collection_failed);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    });
                    AlertDialog dialog=dialogBtn.create();
                    dialog.show();

                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(26);
                    TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                    msg.setTextSize(22);
                }
            }
        }
    };

    /**
     * Reads the "Parameter" string of the stored reply. The text "false" means no record;
     * otherwise the string is parsed as a JSON object and the seven user_ fields are copied from
     * it. A JSONException is only printed, and any field not yet read keeps its earlier value.
     */
    public void parseJson(){

        try {
            String data = (MainActivity.mVariable.Get_Setinfo()).getString("Parameter");
            System.out.println("data:"+data);
            if(data.equals("false")){
                SerData=false;
            }else{
                SerData=true;
                // Parameter carries the record as JSON text, so it is parsed a second time here.
                JSONObject dataObject = new JSONObject(data);
                System.out.println("dataArray:"+dataObject);

                user_address=dataObject.getString("user_address");
                user_body_weight=dataObject.getString("user_body_weight");
                user_age=dataObject.getString("user_age");
                user_name=dataObject.getString("user_name");
                user_body_height=dataObject.getString("user_body_height");
                user_sex=dataObject.getString("user_sex");
                user_blood=dataObject.getString("user_blood");
             }
        } catch (JSONException e) {
            e.printStackTrace();
         }
    }

    /**
     * Rebuilds the adapter in the fixed row order the click switch expects, then closes the
     * loading spinner. Callers run it on the UI thread.
     */
    private void add_array(){

        if(SerData){

            adapter.clear();
            // A field that is empty or the text "null" shows the us_null string. The | operator
            // evaluates both equals calls, with the same result as ||.
            if(user_name.equals("null")|user_name.equals("")){
                adapter.add(getString(R.string.title_person_name) + " : " + getString(R.string.us_null));
            }else{
                adapter.add(getString(R.string.title_person_name) + " : " + user_name);
            }

            if(user_age.equals("null")|user_age.equals("")){
                adapter.add(getString(R.string.title_person_age) + " : " + getString(R.string.us_null));
            }
            else{
                adapter.add(getString(R.string.title_person_age) + " : " + user_age);
            }

            // Sex is stored as "1" for man and "0" for female, matching the index the sex dialog
            // sends.
            if(user_sex.equals("1")){
                adapter.add(getString(R.string.title_person_sex) + " : " + getString(R.string.person_man));
            }
            else if(user_sex.equals("0")){
                adapter.add(getString(R.string.title_person_sex) + " : " + getString(R.string.person_female));
            }
            else if(user_sex.equals("null")|user_sex.equals("")){
                adapter.add(getString(R.string.title_person_sex) + " : " + getString(R.string.us_null));
            }
            if(user_blood.equals("null")|user_blood.equals("")){
                adapter.add(getString(R.string.title_person_blood) + " : " + getString(R.string.us_null));
            }
            else{
                adapter.add(getString(R.string.title_person_blood) + " : " + user_blood);
            }

            if(user_body_height.equals("null")|user_body_height.equals("")){
                adapter.add(getString(R.string.title_person_height) + " : " + getString(R.string.us_null));
            }
            else{
                adapter.add(getString(R.string.title_person_height) + " : " + user_body_height);
            }

            if(user_body_weight.equals("null")|user_body_weight.equals("")){
                adapter.add(getString(R.string.title_person_weight) + " : " + getString(R.string.us_null));
            }
            else{
                adapter.add(getString(R.string.title_person_weight) + " : " + user_body_weight);
            }

            if(user_address.equals("null")|user_address.equals("")){
                adapter.add(getString(R.string.title_person_address) + " : " + getString(R.string.us_null));
            }
            else{
                adapter.add(getString(R.string.title_person_address) + " : " + user_address);
            }

            // Row 7 is the logout entry, matching case 7 of the click handler.
            adapter.add(getString(R.string.logout));

            // After an update, dialog is already closed, so this dismiss leaves the screen
            // unchanged.
            dialog.dismiss();

        }
        else{
            // Without a record every row shows only its label. There are still eight rows, so taps
            // map to the same columns.
            adapter.clear();
            adapter.add(getString(R.string.title_person_name) + " : " );
            adapter.add(getString(R.string.title_person_age) + " : " );
            adapter.add(getString(R.string.title_person_sex) + " : " );
            adapter.add(getString(R.string.title_person_blood) + " : " );
            adapter.add(getString(R.string.title_person_height) + " : " );
            adapter.add(getString(R.string.title_person_weight) + " : " );
            adapter.add(getString(R.string.title_person_address) + " : " );
            adapter.add(getString(R.string.logout));

            dialog.dismiss();
        }
    }

    /**
     * Builds
     * {"Command":"0x0021","Condition":[account],"Parameter":{"Condition1":column,"Condition2":value}}
     * from NewData and sends it while holding the CtrlUpSet lock. For example, choosing blood type
     * B sends Condition1 "user_blood" and Condition2 "B".
     */
    private Runnable sendUpdateTask = new Runnable() {

        public void run() {
            synchronized (CtrlUpSet) {

                JSONObject CommandObj= new JSONObject();
                JSONArray WhereArray = new JSONArray();
                JSONObject ParameterObj=new JSONObject();

                try {
                    ParameterObj.put("Condition1",NewData[0]);
                    ParameterObj.put("Condition2",NewData[1]);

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
                mVolleyPost.volley_post(Setting_personal.this, Url, "Set");

            }
        }
    };

    /**
     * Blocks on CtrlUpSet in the same way as waitSettingResponse. The reply "0xFFF9" reparses the
     * stored reply and rebuilds the list; any other reply closes dialog2 and shows
     * data_Write_failed.
     */
    private Runnable waitUpdateResponse = new Runnable() {

        public void run() {
            synchronized (CtrlUpSet) {

                try {
                    System.out.println("Waiting for Server response...2");
                    // An interrupt from onDestroy throws here, and the return ends the task.
                    CtrlUpSet.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }

                if (MainActivity.mVariable.Get_rep_str().equals("0xFFF9")){

                    SystemClock.sleep(50);
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout!=null)timeout.interrupt();

                    // The list is rebuilt from whatever Get_Setinfo holds after this reply.
                    parseJson();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            add_array();
                            // dialog2 closes only after the rebuilt list is in place.
                            dialog2.dismiss();

                        }
                    });

                }else {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout!=null)timeout.interrupt();

                    dialog2.dismiss();
                    dialogBtn.setMessage(R.string.data_Write_failed);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    });
                    AlertDialog dialog=dialogBtn.create();
                    dialog.show();

                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(26);
                    TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                    msg.setTextSize(22);
                }
            }
        }
    };

    /**
     * Waits 20 s, cancels Volley requests tagged with this activity, and waits 8 s more. Only if
     * no reply handler has set errMas does it close the open spinners and show the server-failure
     * alert, so the alert appears 28 s after the timer starts.
     */
    private Runnable timeoutTask = new Runnable() {

        public void run() {
            try {

                // An interrupt from a response handler throws here, and the catch below ends the
                // task without showing anything.
                Thread.sleep(20 * 1000);
                // Volley's cancelAll with the activity as tag cancels the queued requests carrying
                // that tag. During the next 8 s a reply handler can still set errMas or interrupt
                // this thread.
                mVolleyPost.mRequestQueue.cancelAll(Setting_personal.this);
                Thread.sleep(8* 1000);
                if (!MainActivity.mVariable.Get_errMas()) {

                    // Only a spinner whose flag is set and that is still showing gets closed, and
                    // its flag is cleared so a later timer skips it.
                    if(mdialog){
                        if(dialog.isShowing()){
                            dialog.dismiss();
                            mdialog=false;
                        }
                    }
                    if(mdialog2){
                        if(dialog2.isShowing()){
                            dialog2.dismiss();
                            mdialog2=false;
                        }
                    }
                    // The alert is built and shown on the UI thread using the shared dialogBtn
                    // builder.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            dialogBtn.setTitle(getResources().getString(R.string.alert_server_failed));
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(getResources().getString(R.string.alert_upload_failed_msg));
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    timeout.interrupt();
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });
                            AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(26);
                            TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                            msg.setTextSize(22);

                        }
                    });
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending fetch posts and stops the loopers of the fetch and update threads when the
        // activity is destroyed; waiting threads are interrupted, which ends their tasks.
        if(SettingHan != null)SettingHan.removeCallbacks(getSettingTask);
        if(GetSetting != null)GetSetting.quit();
        if(CtrlSetHandler != null)CtrlSetHandler.removeCallbacks(waitSettingResponse);
        if(CtrlSet != null){CtrlSet.quit();CtrlSet.interrupt();}
        if(GetUpSetting != null)GetUpSetting.quit();
        if(CtrlUpSet != null){CtrlUpSet.quit();CtrlUpSet.interrupt();}
        // Interrupting the timer during either sleep ends it without an alert over the finished
        // activity.
        if(timeout != null)timeout.interrupt();

    }

    /**
     * Single exit path used by the up arrow and by the logout confirmation.
     */
    private void kill_activity() {
        finish();
    }
}
