/*
 * Loads the signed-in account's profile from a server into a settings list, lets the user change
 * one profile field at a time through dialogs, and keeps local options for device pairing, layout,
 * language and login. Each server exchange uses two HandlerThreads: one hands a JSON command to
 * the shared VolleyPost, and the other blocks in wait() on a shared thread object until it is
 * notified, then checks the reply code stored in MainActivity.mVariable. A separate timeout thread
 * runs alongside each exchange. When a reply is handled, the shared errMas flag is set and that
 * thread is interrupted; if no reply is handled, it shows a server failure alert after 28 s.
 * Successful load and update replies both go through parseJson and then add_array on the UI
 * thread. NewData carries the edited key and value from a dialog to the sending thread.
 */
package com.sytalin.Streamline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.MainActivity;
import com.sytalin.R;
import com.sytalin.VolleyPost;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen that lists the user's profile fields from the server plus app options. Each row
 * opens a dialog from showSettingDialog. Profile edits are posted to the server, and the list is
 * rebuilt from the reply.
 */
public class Setting extends AppCompatActivity {

    /**
     * Handler on the GetSetting thread; runs requestSettings, which sends the initial profile
     * request.
     */
    private Handler SettingHan;
    /**
     * Handler on the CtrlSet thread; runs awaitSettingResponse, which blocks until the load
     * exchange is signalled.
     */
    private Handler CtrlSetHandler;
    /**
     * Update counterparts: UpSettingHan runs sendSettingUpdate on GetUpSetting, and
     * CtrlUpSetHandler runs awaitUpdateResponse on CtrlUpSet.
     */
    private  Handler UpSettingHan;
    private Handler CtrlUpSetHandler;
    private HandlerThread GetSetting;
    /**
     * Also serves as the lock and wait() monitor of the load exchange; being public static, it can
     * be reached from outside this class to notify the waiting thread.
     */
    public static HandlerThread CtrlSet;
    /**
     * Lock and wait() monitor of the update exchange, reachable from outside this class in the
     * same way as CtrlSet.
     */
    public static HandlerThread CtrlUpSet;
    private HandlerThread GetUpSetting;
    /**
     * Loading dialog shown in onCreate; closed by add_array, by the load failure path or by the
     * timeout watcher.
     */
    private ProgressDialog dialog;
    /**
     * Progress dialog shown while a profile update is pending; closed by awaitUpdateResponse or by
     * the timeout watcher.
     */
    private ProgressDialog dialog2;
    private TextView mTitle;
    /**
     * Current timeout watcher. A new Thread is built for each request because a Thread that has
     * finished cannot be started again.
     */
    private Thread timeout;
    private ListView Setlist;
    /**
     * Index picked in the sex dialog: 0 for the first (female) entry and 1 for the second (male)
     * entry. It is sent to the server as its decimal text.
     */
    private int sex;
    /**
     * Current choices of the layout, blood type and language dialogs. Each is reset when its
     * dialog opens and read by that dialog's OK button.
     */
    private String edition;
    private String blood;
    private String lan;
    private ArrayAdapter adapter;
    /**
     * Profile values copied by parseJson from the server reply. add_array treats the text "null"
     * or an empty string as not set.
     */
    private String user_address;
    private String user_body_height;
    private String user_body_weight;
    private String user_name;
    private String user_age;
    private String user_sex;
    private String user_blood;

    /**
     * Pending update as {field key, new value}. It is written on the UI thread by a dialog and
     * read by sendSettingUpdate on the GetUpSetting thread.
     */
    private String[] NewData;
    private String client_sn;
    private String ASC_sn = "";

    /**
     * True when the last parsed reply carried profile data, and false when its Parameter was the
     * text "false". It decides which list add_array builds.
     */
    private boolean SerData;
    /**
     * Tell the timeout watcher whether dialog or dialog2 has been shown, so it does not touch a
     * dialog that was never created.
     */
    private boolean mdialog=false;
    private boolean mdialog2=false;

    /**
     * One builder reused for every failure alert, so each use sets its message and button again
     * before create().
     */
    private AlertDialog.Builder dialogBtn;
    private SharedPreferences settings;
    private SharedPreferences layoutSw;

    /**
     * Shared request sender, taken from MainActivity when this activity is constructed.
     */
    public VolleyPost mVolleyPost= MainActivity.mVolleyPost;
    /**
     * Path passed to volley_post for both the load command and the update command.
     */
    private String Url="android_user_info.php";
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this,HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Builds the screen, shows the loading dialog, and starts the four worker threads and the
     * timeout watcher before sending the load request. The list stays empty until add_array fills
     * it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        mTitle=(TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.Setting);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        
        // Set before show() so the timeout watcher knows that dialog exists.
        mdialog=true;
        dialog = ProgressDialog.show(Setting.this, getResources().getString(R.string.alert_getdata), getResources().getString(R.string.alert_wait), true);
        TextView message = (TextView)dialog.findViewById(android.R.id.message);
        message.setTextSize(22);

        dialogBtn = new AlertDialog.Builder(Setting.this);

        // Each exchange has a sender thread and a waiter thread, so the waiter can block in wait()
        // without holding up the sender's looper.
        GetSetting = new HandlerThread("GetSetting") ;
        CtrlSet = new HandlerThread("CtrlSet");

        GetUpSetting = new HandlerThread("GetUpSetting") ;
        CtrlUpSet = new HandlerThread("CtrlUpSet") ;

        // These threads were created just above, so isAlive() is false and start() is the branch
        // taken.
        if (CtrlSet.isAlive()) {CtrlSet.run();}
        else {CtrlSet.start();}

        if (GetSetting.isAlive()) {GetSetting.run();}
        else {GetSetting.start();}

        if (CtrlUpSet.isAlive()) {CtrlUpSet.run();}
        else {CtrlUpSet.start();}

        if (GetUpSetting.isAlive()) {GetUpSetting.run();}
        else {GetUpSetting.start();}


        // getLooper() waits until each started thread has prepared its looper, so the handlers can
        // be built right after start().
        UpSettingHan = new Handler(GetUpSetting.getLooper());
        CtrlUpSetHandler= new Handler(CtrlUpSet.getLooper());
        SettingHan = new Handler(GetSetting.getLooper());
        CtrlSetHandler= new Handler(CtrlSet.getLooper());

        // The request and the waiter run on different threads and both lock CtrlSet. wait()
        // releases that lock, so the request runnable can enter its synchronized block.
        SettingHan.post(requestSettings);
        CtrlSetHandler.post(awaitSettingResponse);

        // errMas is cleared before the watcher starts, so only a reply handled after this point
        // can stop the failure alert.
        timeout = new Thread(timeoutWatcher);
        if (timeout.isAlive()){
            MainActivity.mVariable.Set_errMas(false);
            timeout.run(); }
        else{
            MainActivity.mVariable.Set_errMas(false);
            timeout = new Thread(timeoutWatcher);
            timeout.start();}

        Setlist = (ListView) findViewById(R.id.Stsetlist);
        // Rows are added later by add_array. With an ArrayAdapter the item id equals the row
        // position, so the switch below works on positions.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Two slots: the field key and the new value of the next update.
        NewData = new String[2];
        Setlist.setAdapter(adapter);

        Setlist.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 to 6 are the profile fields in add_array's order, and rows 7 to 10 are
                // the fixed option rows. The third argument picks the dialog: 0 text entry, 1 sex,
                // 2 blood type or language, 3 device reset, 4 logout, 5 layout. For option rows
                // the first argument is the dialog message, or for language the text that selects
                // the language branch.
                switch((int)id)
                {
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
                        showSettingDialog(getString(R.string.BP_setting_2),R.string.BP_setting,3);
                        break;
                    case 8:
                        showSettingDialog(getString(R.string.layout_settings),R.string.layout_settings,5);
                        break;
                    case 9:
                        showSettingDialog(getString(R.string.Languages),R.string.Languages,2);
                        break;
                    case 10:
                        showSettingDialog(getString(R.string.logout_msg),R.string.logout,4);
                        break;
                } // end switch

            } //end onItemClick
        });


    }

    /**
     * Builds one of six dialogs according to type. The profile dialogs (type 0, type 1 and the
     * blood branch of type 2) all end in the same update sequence: fill NewData, post the sender
     * and the waiter, restart the timeout watcher and show dialog2. The other dialogs change only
     * local storage or restart screens.
     */
    private void showSettingDialog(final String tableStr,final int titleId,int type){
        if (type==5){
            AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);

            // Labels and codes are matched by index, so choosing the second label stores "St".
            String[] editiontype ={getResources().getString(R.string.general_edition),getResources().getString(R.string.special_edition)};
            String[] editionCodes ={"Gen","St"};
            final List<String> editionList = Arrays.asList(editionCodes);

            // Reset to the first code each time because the list opens with item 0 checked;
            // pressing OK without tapping an item stores "Gen".
            edition="Gen";

            builder.setSingleChoiceItems(editiontype,0,new DialogInterface.OnClickListener(){
                public void onClick( DialogInterface dialog,int which){
                    edition=editionList.get(which);
                }
            });

            builder.setCancelable(false);
            builder.setTitle(titleId);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    System.out.println(edition);
                    // Saves the code under "selectlayout" in the "Layout" preferences and sets
                    // "Sw", then restarts MainActivity and finishes this screen. commit() writes
                    // synchronously, so both values are stored before MainActivity is started.
                    layoutSw= getSharedPreferences("Layout",MODE_PRIVATE);
                    SharedPreferences.Editor editor = layoutSw.edit();
                    editor.putString("selectlayout",edition);
                    editor.putBoolean("Sw",true);
                    editor.commit();

                    Intent i = new Intent ();
                    i.setClass(Setting.this, MainActivity.class);
                    startActivity(i);
                    kill_activity();
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // getButton returns the buttons only once the dialog has been shown, so their text
            // size is set after show().
            Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextSize(32);
            Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btn2.setTextSize(32);
        }else if (type==4){
            AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
            builder.setTitle(titleId);
            builder.setMessage(tableStr);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    MainActivity.mBP.saveData(  Setting.this.getApplication(), "Truly_mac", "AutoLogin","F");
                    Intent i = new Intent ();
                    i.setClass(Setting.this, MainActivity.class);
                    startActivity(i);
                    kill_activity();
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextSize(32);
            Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btn2.setTextSize(32);
            TextView message = (TextView)dialog.findViewById(android.R.id.message);
            message.setTextSize(22);
        }else if (type==3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
            builder.setTitle(titleId);
            builder.setMessage(tableStr);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Compares the title's text with the BP_setting string, which the row 7 call
                    // passes as its title.
                    if (getString(titleId).equals(getString(R.string.BP_setting))){
                        String str= "尚未配对血压计";
                        MainActivity.mBP.saveData(  Setting.this.getApplication(), "Truly_mac", "bpmac",str);
                        add_array();
                    }
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextSize(32);
            Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btn2.setTextSize(32);
            TextView message = (TextView)dialog.findViewById(android.R.id.message);
            message.setTextSize(22);
        }else if (type==2){
            // The language row passes the Languages string as tableStr, which selects the language
            // chooser. Any other type 2 caller gets the blood type chooser.
            if (tableStr.equals(getString(R.string.Languages))){
                AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);

                String[] lantype ={"简中","繁中","English","Deutsch"};
                final List<String> lanList = Arrays.asList(lantype);

                // Matches the item checked when the dialog opens.
                lan="简中";

                builder.setSingleChoiceItems(lantype,0,new DialogInterface.OnClickListener(){
                    public void onClick( DialogInterface dialog,int which){
                        lan=lanList.get(which);
                    }
                });

                builder.setCancelable(false);
                builder.setTitle(titleId);
                builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        settings= getSharedPreferences("Lan",MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Copies the current configuration, swaps in the chosen locale and saves
                        // the label under "selectlan" in the "Lan" preferences. It then applies
                        // the configuration to the resources and recreates the activity so all
                        // texts reload in the new language.
                        final Configuration config= new Configuration(getResources().getConfiguration());
                        if (lan.equals("繁中")){
                            config.locale = Locale.TRADITIONAL_CHINESE;
                            editor.putString("selectlan","繁中");
                        }else if (lan.equals("简中")){
                            config.locale = Locale.SIMPLIFIED_CHINESE;
                            editor.putString("selectlan","简中");
                        }
                        else if (lan.equals("English")){
                            config.locale = Locale.ENGLISH;
                            editor.putString("selectlan","English");
                        }else if (lan.equals("Deutsch")){
                            config.locale = new Locale("de");
                            editor.putString("selectlan","Deutsch");
                        }
                        editor.commit();
                        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                        recreate();
                    }
                });
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn1.setTextSize(32);
                Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                btn2.setTextSize(32);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);

                String[] bloodtype ={"A","B","O","AB"};
                final List<String> bloodList = Arrays.asList(bloodtype);

                // Starts at "A" to match the item checked when the dialog opens.
                blood="A";

                builder.setSingleChoiceItems(bloodtype,0,new DialogInterface.OnClickListener(){
                    public void onClick( DialogInterface dialog,int which){
                        blood=bloodList.get(which);
                    }
                });

                builder.setCancelable(false);
                builder.setTitle(titleId);
                builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Choosing the fourth entry, for example, sends {"user_blood", "AB"}.
                        NewData[0]= tableStr;
                        NewData[1]=blood;
                        UpSettingHan.post(sendSettingUpdate);
                        CtrlUpSetHandler.post(awaitUpdateResponse);

                        // A watcher still running from an earlier request is interrupted so it
                        // ends without an alert, and a new one times this request from zero.
                        if (timeout.isAlive()){
                            MainActivity.mVariable.Set_errMas(false);
                            timeout.interrupt();
                            timeout = new Thread(timeoutWatcher);
                            timeout.start(); }
                        else { MainActivity.mVariable.Set_errMas(false);
                            timeout = new Thread(timeoutWatcher);
                            timeout.start(); }

                        // Set before show() so the timeout watcher knows dialog2 exists.
                        mdialog2=true;
                        dialog2 = ProgressDialog.show(Setting.this, "" , getResources().getString(R.string.alert_wait), true);
                        TextView message = (TextView)dialog2.findViewById(android.R.id.message);
                        message.setTextSize(22);
                    }
                });
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn1.setTextSize(32);
                Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                btn2.setTextSize(32);
            }
        } else if (type==1){
            AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
            final String[] sexes ={getResources().getString(R.string.person_female),getResources().getString(R.string.person_man)};

            // Reset each time the dialog opens; confirming without a tap sends "0", which
            // add_array later shows as the female label.
            sex = 0;

            builder.setSingleChoiceItems(sexes, sex, new DialogInterface.OnClickListener(){
                public void onClick( DialogInterface dialog,int which){
                    sex = which;
                    System.out.println(sex);
                    System.out.println(which);
                }
            });

            builder.setCancelable(false);
            builder.setTitle(titleId);
            builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    NewData[0]= tableStr;
                    // Choosing the second entry, for example, sends {"user_sex", "1"}, which
                    // add_array shows as the male label.
                    NewData[1]=Integer.toString(sex);
                    UpSettingHan.post(sendSettingUpdate);

                    CtrlUpSetHandler.post(awaitUpdateResponse);

                    if (timeout.isAlive()){
                        MainActivity.mVariable.Set_errMas(false);
                        timeout.interrupt();
                        timeout = new Thread(timeoutWatcher);
                        timeout.start(); }
                    else { MainActivity.mVariable.Set_errMas(false);
                        timeout = new Thread(timeoutWatcher);
                        timeout.start(); }

                    mdialog2=true;
                    dialog2 = ProgressDialog.show(Setting.this, "" , getResources().getString(R.string.alert_wait), true);
                    TextView message = (TextView)dialog2.findViewById(android.R.id.message);
                    message.setTextSize(22);
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextSize(32);
            Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btn2.setTextSize(32);
        }else {
            // Free text entry for name, age, height, weight and address. The text is sent as
            // typed; the only check is that it is not empty.
            LayoutInflater inflaterRoot = LayoutInflater.from(this);
            final View item = inflaterRoot.inflate(R.layout.setting_view, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this );
            builder.setTitle(titleId);
            builder.setView(item);
            // Kept in a variable so the replacement button listener below can call it. The
            // builder's own listener would close the dialog even when the check fails.
            final DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    EditText editText = (EditText) item.findViewById(R.id.Edtxt);
                    String data= editText.getText().toString();
                    boolean cancel = false;
                    View focusView = null;
                    // An empty field gets the required-field error and keeps focus instead of
                    // being sent.
                    if(TextUtils.isEmpty(data)){
                        editText.setError(getString(R.string.error_field_required));
                        focusView = editText;
                        cancel = true;
                    }
                    if (cancel) {
                        focusView.requestFocus();
                    } else {
                        NewData[0]=tableStr;
                        NewData[1]=editText.getText().toString();

                        UpSettingHan.post(sendSettingUpdate);

                        CtrlUpSetHandler.post(awaitUpdateResponse);

                        if (timeout.isAlive()){
                            MainActivity.mVariable.Set_errMas(false);
                            timeout.interrupt();
                            timeout = new Thread(timeoutWatcher);
                            timeout.start(); }
                        else { MainActivity.mVariable.Set_errMas(false);
                            timeout = new Thread(timeoutWatcher);
                            timeout.start(); }

                        mdialog2=true;
                        dialog2 = ProgressDialog.show(Setting.this, "" , getResources().getString(R.string.alert_wait), true);
                        TextView message = (TextView)dialog2.findViewById(android.R.id.message);
                        message.setTextSize(22);
                    }
                }
            };
            builder.setPositiveButton(R.string.alert_ok, save);
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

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
                    save.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    if (!TextUtils.isEmpty(((EditText) item.findViewById(R.id.Edtxt)).getText()))
                        dialog.dismiss();
                }
            });
            Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btn1.setTextSize(32);
            Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btn2.setTextSize(32);
        }
    }

    /**
     * Builds command 0x0013 with the account as its only condition and hands it to VolleyPost with
     * the tag "StSet", while holding the CtrlSet lock.
     */
    private Runnable requestSettings = new Runnable(){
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
                mVolleyPost.volley_post(Setting.this,Url,"StSet");
            }
        }
    };

    /**
     * Blocks until CtrlSet is notified. An interrupt, such as the one from onDestroy, ends the
     * runnable without touching the UI. Reply code 0xFFF8 leads to parseJson and then add_array on
     * the UI thread; any other code closes the loading dialog and shows the load failure alert.
     */
    private Runnable awaitSettingResponse = new Runnable(){
        public void run() {
            synchronized (CtrlSet) {
                try {
                    System.out.println("Waiting for Server response...");
                    CtrlSet.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if(MainActivity.mVariable.Get_rep_str().equals("0xFFF8")) {
                    SystemClock.sleep(50);
                    // Setting errMas and interrupting the watcher stop the 28 s failure alert once
                    // a reply has been handled.
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();}
                    // Parsing happens on this worker thread; only the list rebuild is posted to
                    // the UI thread.
                    parseJson();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            add_array();
                        }
                    });
                }else {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();}
                    dialog.dismiss();
                    dialogBtn.setMessage(R.string.set_data_collection_failed);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn1.setTextSize(32);
                    TextView message = (TextView) dialog.findViewById(android.R.id.message);
                    message.setTextSize(28);
                }

            }
        }
    };

    /**
     * Reads the Parameter string of the latest reply stored in MainActivity.mVariable. The text
     * "false" clears SerData; anything else sets SerData and is parsed as a JSON object holding
     * the seven profile keys. Invalid JSON or a missing key stops at the first failure, and the
     * exception is only printed.
     */
    public void parseJson() {
        try {
            String data = MainActivity.mVariable.Get_Setinfo().getString("Parameter");
            System.out.println("data:" + data);
            if (data.equals("false")) {
                SerData = false;
            } else {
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds every row in the order the click handler expects: seven profile rows, then the
     * device, layout, language and logout rows. It must run on the UI thread because it changes
     * the adapter and closes the loading dialog.
     */
    private void add_array(){
        if (SerData) {
            adapter.clear();

            if (user_name.equals("null") | user_name.equals("")){
                adapter.add(getString(R.string.title_person_name)+" : "+getString(R.string.us_null));
            }else{adapter.add(getString(R.string.title_person_name)+" : "+user_name);}
            if (user_age.equals("null") | user_age.equals("")){
                adapter.add(getString(R.string.title_person_age)+" : "+getString(R.string.us_null));
            }else{adapter.add(getString(R.string.title_person_age)+" : "+user_age);}
            // The server's sex code maps "1" to the male label and "0" to the female label, the
            // same indices the sex dialog sends. "null" or an empty string shows the not-set
            // label.
            if (user_sex.equals("1")){
                adapter.add(getString(R.string.title_person_sex)+" : "+ getString(R.string.person_man));}
            else if (user_sex.equals("0")){
                adapter.add(getString(R.string.title_person_sex)+" : "+ getString(R.string.person_female));}
            else if (user_sex.equals("null") | user_sex.equals("")){
                adapter.add(getString(R.string.title_person_sex)+" : "+getString(R.string.us_null));}
            if (user_blood.equals("null") | user_blood.equals("")){
                adapter.add(getString(R.string.title_person_blood)+" : "+getString(R.string.us_null));
            }else{adapter.add(getString(R.string.title_person_blood)+" : "+user_blood);}
            if (user_body_height.equals("null") | user_body_height.equals("")){
                adapter.add(getString(R.string.title_person_height)+" : "+getString(R.string.us_null));
            }else{adapter.add(getString(R.string.title_person_height)+" : "+user_body_height);}
            if (user_body_weight.equals("null") | user_body_weight.equals("")){
                adapter.add(getString(R.string.title_person_weight)+" : "+ getString(R.string.us_null));
            }else{adapter.add(getString(R.string.title_person_weight)+" : "+user_body_weight);}
            if (user_address.equals("null")| user_address.equals("")){
                adapter.add(getString(R.string.title_person_address)+" : "+getString(R.string.us_null));
            }else{adapter.add(getString(R.string.title_person_address)+" : "+user_address);}
            adapter.add(getString(R.string.BP_setting));
            adapter.add(getString(R.string.layout_settings));
            adapter.add(getString(R.string.Languages));
            adapter.add(getString(R.string.logout));
            dialog.dismiss();
        }else{
            adapter.clear();
            adapter.add(getString(R.string.title_person_name)+" : ");
            adapter.add(getString(R.string.title_person_age)+" : ");
            adapter.add(getString(R.string.title_person_sex)+" : ");
            adapter.add(getString(R.string.title_person_blood)+" : ");
            adapter.add(getString(R.string.title_person_height)+" : ");
            adapter.add(getString(R.string.title_person_weight)+" : ");
            adapter.add(getString(R.string.title_person_address)+" : ");
            adapter.add(getString(R.string.BP_setting));
            adapter.add(getString(R.string.layout_settings));
            adapter.add(getString(R.string.Languages));
            adapter.add(getString(R.string.logout));
            dialog.dismiss();
        }
    }

    /**
     * Sends command 0x0021 tagged "Set", with the account as condition and NewData as Condition1
     * and Condition2 of the Parameter object. For example, NewData {"user_age", "42"} produces
     * {"Command":"0x0021","Condition":[account],"Parameter":{"Condition1":"user_age","Condition2":"42"}}.
     */
    private Runnable sendSettingUpdate = new Runnable(){
        public void run() {
            synchronized (CtrlUpSet) {
                JSONObject CommandObj = new JSONObject();
                JSONArray WhereArray = new JSONArray();
                JSONObject ParameterObj = new JSONObject();
                try {
                    ParameterObj.put("Condition1",NewData[0]);
                    ParameterObj.put("Condition2",NewData[1]);
                } catch (JSONException e){e.printStackTrace();}

                WhereArray.put(MainActivity.mVariable.Get_Account());
                try {
                    CommandObj.put("Command","0x0021");
                    CommandObj.put("Condition",WhereArray);
                    CommandObj.put("Parameter", ParameterObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(Setting.this,Url,"Set");
            }
        }
    };

    /**
     * Uses the same wait pattern as awaitSettingResponse, but on the CtrlUpSet monitor. Reply code
     * 0xFFF9 re-parses the stored reply so the list shows the values the server returned, then
     * closes dialog2 on the UI thread. Any other code closes dialog2 and shows the write failure
     * alert.
     */
    private Runnable awaitUpdateResponse = new Runnable(){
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
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    parseJson();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            add_array();
                            dialog2.dismiss();
                        }
                    });
                } else {
                    MainActivity.mVariable.Set_errMas(true);
                    if (timeout != null) {
                        timeout.interrupt();
                    }
                    dialog2.dismiss();
                    dialogBtn.setMessage(R.string.data_Write_failed);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn1.setTextSize(32);
                    TextView message = (TextView) dialog.findViewById(android.R.id.message);
                    message.setTextSize(28);

                }
            }
        }
    };


    /**
     * Casts the int to a char, which keeps its low 16 bits, and wraps it in a one-character
     * string; 65 gives "A".
     */
    public static String convertToASCII(int input) {
        char asciiChar = (char) input;
        return new String(new char[]{asciiChar});
    }

    /**
     * Drops pending load requests, quits the load and update threads and ends their waits.
     */
    public void onDestroy() {
        super.onDestroy();
        // Removes the load request if it has not run yet, then stops that thread's looper.
        if (SettingHan != null) {
            SettingHan.removeCallbacks(requestSettings);
        }
        if (GetSetting != null) {
            GetSetting.quit();
        }
        if (CtrlSetHandler != null) {
            CtrlSetHandler.removeCallbacks(awaitSettingResponse);
        }
        // quit() alone would not end a waiter blocked in wait(). The interrupt makes wait() throw
        // InterruptedException, and the runnable returns.
        if (CtrlSet != null) {
            CtrlSet.quit();
            CtrlSet.interrupt();
        }
        if (GetUpSetting != null) {
            GetUpSetting.quit();
        }
        if (CtrlUpSet != null) {
            CtrlUpSet.quit();
            CtrlUpSet.interrupt();
        }
        // Interrupting the watcher during either of its sleeps skips the failure alert.
        if (timeout != null) {
            timeout.interrupt();
        }
    }

    // Cancels pending requests after 20 s and reports a server failure if no response arrived 8 s later
    private Runnable timeoutWatcher = new  Runnable(){
        public void run() {

            try{
                // An interrupt ends the sleep early.
                Thread.sleep(20000);
                // After 20 s, cancels the requests in the shared queue that are tagged with this
                // activity.
                mVolleyPost.mRequestQueue.cancelAll(Setting.this);
                // If errMas is still false after 8 s more, no reply handler has run since this
                // watcher started. For example, a request at 0 s with no reply has its requests
                // cancelled at 20 s and gets the alert at 28 s. A reply at 5 s interrupts the
                // first sleep, and nothing is shown.
                Thread.sleep(8000);
                    if (!MainActivity.mVariable.Get_errMas()){
                    // The mdialog flags keep a dialog that was never created from being touched,
                    // and each flag is cleared once its dialog is closed.
                    if (mdialog){ if( dialog.isShowing() ) {dialog.dismiss(); mdialog=false;}}
                    if (mdialog2){if( dialog2.isShowing() ) {dialog2.dismiss();mdialog2=false;}}
                    runOnUiThread(new Runnable() {
                        public void run() {

                            dialogBtn.setTitle(getResources().getString(R.string.alert_server_failed));
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(getResources().getString(R.string.alert_upload_failed_msg));
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // OK interrupts the watcher and clears errMas ahead of the
                                    // next request.
                                    timeout.interrupt();
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });
                            AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            btn1.setTextSize(32);
                            TextView message = (TextView)dialog.findViewById(android.R.id.message);
                            message.setTextSize(28);
                        }
                    });
                    }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Finishes this activity after a dialog has started MainActivity.
     */
    private void kill_activity(){
        this.finish();
    }
}
