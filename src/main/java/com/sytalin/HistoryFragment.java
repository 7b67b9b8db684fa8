/*
 * Loads the signed-in account's measurement history from the server and shows it as a scrolling
 * list of cards. onActivityCreated starts two HandlerThreads and a watchdog thread:
 * requestHistoryTask sends the request on one, while handleHistoryResponse, on the CtrlHis thread,
 * waits on the CtrlHis monitor until notified and then reads the reply code from the shared
 * MainActivity.mVariable. On success parseJson fills eight parallel arrays and createList turns
 * them into cards on the UI thread; otherwise a failure alert appears. The errMas flag in
 * mVariable tells the watchdog whether a reply was handled before its 28-second limit.
 */
package com.sytalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
    /**
     * Parallel arrays, one slot per history record, all sized and filled together by parseJson;
     * createList reads index i of every array to build card i, so they must stay the same length.
     */
    private String[] upload_time;
    private String[] low_pressure;
    private String[] high_pressure;
    private String[] heartbeat;
    private String[] symptoms_state_id;
    private String[] symptoms_state;
    private String[] id;
    private String[] score;
    /**
     * Serves two roles: it is the looper thread that runs handleHistoryResponse, and it is the
     * monitor both runnables synchronize on and the object whose wait() blocks for the reply. A
     * new instance replaces it on every onActivityCreated.
     */
    public static HandlerThread CtrlHis;///Set resource lock
    ///////////////////////////////////////RecyclerView
    private RecyclerView recList;
    ///////////HTTP
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    /**
     * Endpoint name handed to the shared VolleyPost together with the "His" label.
     */
    private String url = "android_list.php";
    /**
     * Runs timeoutWatchdog; it is interrupted once a reply is handled or the fragment is
     * destroyed, which ends its sleep through the catch block.
     */
    private Thread timeout;
    private  HandlerThread GetHistory;
    /**
     * Handlers bound to the loopers of GetHistory and CtrlHis, used to post the request and the
     * response task and to remove them in onDestroy.
     */
    private Handler GetHistoryHandler, CtrlHisHandler;
    ///////////////////////////////////////Value
    private android.support.v7.app.AlertDialog.Builder dialogBtn;
    ///////////////////////////////////////Value
    private Context mContext;
    private Context mContextApp;

    /**
     * Progress dialog shown from onActivityCreated until the list is built, the request fails or
     * the watchdog gives up.
     */
    private ProgressDialog dialog;
    private ContactAdapter contactAdapter;

    private MainTabActivity mainTabActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("=====>", "SettingFragment onAttach");
        // The cast throws ClassCastException unless the host is a MainTabActivity; the back button
        // and both contexts depend on it.
        mainTabActivity= (MainTabActivity)activity;
        mContext = mainTabActivity.getContextAct();
        mContextApp = mainTabActivity.getContextApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("=====>", "SettingFragment onCreateView");
        //The Java file is associated with the file in res / layout that defines the layout of the Fragment.
        return inflater.inflate(R.layout.fragment_history, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=====>", "SettingFragment onActivityCreated");
        ///UI initial
        dialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.alert_getdata), getResources().getString(R.string.alert_wait), true);
        // The message view is found only after show() has created the dialog's views, then
        // enlarged.
        TextView tx = ((TextView)dialog.findViewById(android.R.id.message));
        tx.setTextSize(22);//Set the text size
        dialogBtn = new android.support.v7.app.AlertDialog.Builder(getActivity());
        GetHistory = new HandlerThread("GetHistory");
        CtrlHis = new HandlerThread("CtrlHis");
        if(CtrlHis.isAlive()){
            CtrlHis.run();
        }else{
            CtrlHis.start();
        }
        if(GetHistory.isAlive()){
            GetHistory.run();
        }else{
            GetHistory.start();
        }

        ///setting
        timeout = new Thread(timeoutWatchdog);
        if(timeout.isAlive()){
            // errMas is reset to false before the watchdog starts, so a true left over from an
            // earlier screen cannot hide a timeout alert.
            MainActivity.mVariable.Set_errMas(false);
            timeout.run();
        }else{
            MainActivity.mVariable.Set_errMas(false);
            timeout = new Thread(timeoutWatchdog);
            timeout.start();
        }
        // getLooper blocks until the HandlerThread has prepared its looper, so the handler can be
        // built right after start().
        GetHistoryHandler = new Handler(GetHistory.getLooper());
        GetHistoryHandler.post(requestHistoryTask);

        CtrlHisHandler = new Handler(CtrlHis.getLooper());
        // The response task runs on its own thread because it blocks in wait(); on the UI thread
        // it would freeze the screen.
        CtrlHisHandler.post(handleHistoryResponse);
        /// UI setting initial
        recList = (RecyclerView) getView().findViewById(R.id.cardList);
        // The RecyclerView's own size does not depend on its content, which lets it skip
        // re-measuring when the adapter changes.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        ///get resource ID from XML
        Button mUserSignInButton = (Button)getView().findViewById(R.id.btnBack);
        // Set click listener on the back button
        mUserSignInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Switches the host to tab 1 instead of closing the fragment.
                mainTabActivity.Set_Tab(1);
            }
        });
    }

    private Runnable requestHistoryTask = new Runnable() {
        @Override
        public void run() {
            // The request is built and sent while holding the CtrlHis monitor, the same lock
            // handleHistoryResponse holds except while it is inside wait().
            synchronized (CtrlHis) {
                // Request body has the form {"Command":"0x0012","Condition":[account]}.
                JSONObject CommandObj = new JSONObject();
                JSONArray WhereArray = new JSONArray();
                WhereArray.put(MainActivity.mVariable.Get_Account());
                try {
                    CommandObj.put("Command", "0x0012");
                    CommandObj.put("Condition", WhereArray);
                }catch (JSONException e) {
                    // A JSONException is only logged; the request is still sent with whatever
                    // fields were set.
                    e.printStackTrace();
                }
                mVolleyPost.SetJson(CommandObj);
                mVolleyPost.volley_post(mContext, url,"His");
            }
        }
    };

    private Runnable handleHistoryResponse = new Runnable() {
        @Override
        public void run() {
            // wait() below releases this monitor while blocked and takes it back before returning,
            // so the reply check runs under the lock.
            synchronized (CtrlHis ) {
                // Block until the request result is signalled on the CtrlHis lock
                try {
                    System.out.println("Waiting for Server response...");
                    // Blocks until another thread calls notify on CtrlHis. An interrupt ends the
                    // task.
                    CtrlHis.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // "0xFFF7" is treated as success. Both branches set errMas to true and interrupt
                // the watchdog so it ends without showing its timeout alert.
                if(MainActivity.mVariable.Get_rep_str().equals("0xFFF7")){
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout != null) {
                        timeout.interrupt();
                    }
                    // parseJson must finish before createList runs, since createList reads the
                    // arrays it fills.
                    parseJson();
                    // A screen left before the reply has no activity to show the list in.
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Card count comes from Get_hislength, not from the arrays, so it must
                            // not exceed the number of records parseJson stored; an index past
                            // that throws.
                            contactAdapter = new ContactAdapter(createList(MainActivity.mVariable.Get_hislength()));
                            // The adapter receives the live activity captured above.
                            contactAdapter.setContext(activity);
                            recList.setAdapter(contactAdapter);
                        }

                    });

                }else{
                    MainActivity.mVariable.Set_errMas(true);
                    if(timeout != null) {
                        timeout.interrupt();
                    }
                    // Failure branch: the spinner is dismissed here because createList, which
                    // dismisses it on success, is never reached.
                    dialog.dismiss();
                    dialogBtn.setMessage(R.string.his_data_collection_failed);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setPositiveButton(R.string.alert_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog , int which ) {

                                }
                            });
                    android.support.v7.app.AlertDialog dialog = dialogBtn.create();
                    dialog.show();
                    Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn.setTextSize(32);////Button replacement set after show, otherwise it may not be found
                    TextView view = (TextView) dialog.findViewById(android.R.id.message);
                    view.setTextSize(28);
                }
            }
        }
    };

    private List<ContactInfo> createList(int size) {
        List<ContactInfo> result = new ArrayList<ContactInfo>();

        // Builds card i for i from 0 to size-1; size 0 yields an empty list and the dialog is
        // still dismissed.
        for (int i = 0; i <= size - 1; i++) {
            ContactInfo ci = new ContactInfo();
            // JSONObject.getString turns a JSON null into the text "null", so that string marks a
            // value the server has not assessed yet. Any other value must be an integer string or
            // parseInt throws.
            if(high_pressure[i].equals("null")){
                ci.sys = "<b>" + getResources().getString(R.string.his_sys) + "</b>" + getResources().getString(R.string.his_assessing);
                ci.sysColor =getResources().getColor(R.color.colorBlack60);
            }else{
                ci.sys = "<b>" + getResources().getString(R.string.his_sys) + "</b>" + high_pressure[i];
                // Systolic colours: 140 and up red; 120 to 139 or below 90 orange; 90 to 119
                // neutral. Since & binds tighter than |, the test reads (>=120 and <140) or <90,
                // so 130 and 85 give orange while 100 gives neutral.
                if(Integer.parseInt(high_pressure[i]) >= 140){//hi tension
                    ci.sysColor =getResources().getColor(R.color.colorRed_1);
                }else if((Integer.parseInt(high_pressure[i])>= 120 )&( Integer.parseInt(high_pressure[i]) < 140 )|(Integer.parseInt(high_pressure[i])<90)){
                    ci.sysColor =getResources().getColor(R.color.colorOrange_1);
                }else{
                    ci.sysColor =getResources().getColor(R.color.colorBlack60);
                }
            }

            if(low_pressure[i].equals("null")){
                ci.dia = "<b>" + getResources().getString(R.string.his_dia) + "</b>" + getResources().getString(R.string.his_assessing);
                ci.diaColor =getResources().getColor(R.color.colorBlack60);
            }else{
                ci.dia = "<b>" + getResources().getString(R.string.his_dia) + "</b>" + low_pressure[i];
                // Diastolic colours: 90 and up red; 80 to 89 or below 60 orange; 60 to 79 neutral.
                // For example 85 and 55 are orange, 70 is neutral.
                if(Integer.parseInt(low_pressure[i]) >= 90){//hi tension
                    ci.diaColor =getResources().getColor(R.color.colorRed_1);
                }else if((Integer.parseInt(low_pressure[i])>= 80 )&( Integer.parseInt(low_pressure[i]) < 90 )|(Integer.parseInt(low_pressure[i])<60)){
                    ci.diaColor =getResources().getColor(R.color.colorOrange_1);
                }else{
                    ci.diaColor =getResources().getColor(R.color.colorBlack60);
                }
            }

            if(heartbeat[i].equals("null")){
                ci.pulse = "<b>" + getResources().getString(R.string.his_pulse) + "</b>" + getResources().getString(R.string.his_assessing);
                ci.Pulseresult ="<b>" + getResources().getString(R.string.his_Pulseresult) + "</b><br>" + getString(R.string.space) + getResources().getString(R.string.his_assessing);
                ci.pulseColor =getResources().getColor(R.color.colorBlack60);
            }else{
                ci.pulse = "<b>" + getResources().getString(R.string.his_pulse) + "</b>" + heartbeat[i];
                // The pulse status text comes from mVariable with the parsed integer and the
                // activity context.
                ci.Pulseresult ="<b>" + getResources().getString(R.string.his_Pulseresult) + "</b><br>" + getString(R.string.space) + MainActivity.mVariable.Get_Pulse_StatusStr(Integer.parseInt(heartbeat[i]),mContext);
                // Pulse colours: 95 and up red; 80 to 94 or below 65 orange; 65 to 79 neutral. For
                // example 100 is red, 60 orange, 72 neutral.
                if( Integer.parseInt(heartbeat[i]) >= 95 ){
                    ci.pulseColor =getResources().getColor(R.color.colorRed_1);
                }else if((Integer.parseInt(heartbeat[i])>= 80 )&( Integer.parseInt(heartbeat[i]) < 95 )|(Integer.parseInt(heartbeat[i])<65)){
                    ci.pulseColor =getResources().getColor(R.color.colorOrange_1);
                }else{
                    ci.pulseColor =getResources().getColor(R.color.colorBlack60);
                }
            }

            if(symptoms_state[i].equals("null")){
                ci.Bloodresult ="<b>" + getResources().getString(R.string.his_Bloodresult) + "</b><br>" + getString(R.string.space) + getResources().getString(R.string.his_assessing);
            }else{
                ci.Bloodresult ="<b>" + getResources().getString(R.string.his_Bloodresult) + "</b><br>" + getString(R.string.space) + MainActivity.mVariable.Get_Blood_StatusStr(symptoms_state[i],mContext);
            }

            // Score2 keeps the raw score and is set only when a score exists; TitleColor falls
            // back to the base colour for "null".
            if(score[i].equals("null")){
                ci.Score ="<b>" + getResources().getString(R.string.his_Score) + "</b><br>" + getString(R.string.space)  + getResources().getString(R.string.his_assessing);
                ci.TitleColor =getResources().getColor(R.color.colorBG);
            }else{
                ci.Score ="<b>" + getResources().getString(R.string.his_Score) + "</b><br>" + getString(R.string.space)  + MainActivity.mVariable.Get_Score_Result(Integer.parseInt(score[i]),mContext);
                ci.Score2 =score[i];
                // Score bands in steps of 50: under 50 base, under 100 orange, under 150 darker
                // orange, under 200 red, otherwise deep red. A score of 120 fails the first two
                // tests and stops at the third band.
                if( Integer.parseInt(score[i]) < 50 ){
                    ci.TitleColor =getResources().getColor(R.color.colorBG);
                }else if( Integer.parseInt(score[i]) < 100 ){
                    ci.TitleColor =getResources().getColor(R.color.colorOrange_1);
                }else if( Integer.parseInt(score[i]) < 150 ){
                    ci.TitleColor =getResources().getColor(R.color.colorOrange_2);
                }else if( Integer.parseInt(score[i]) < 200 ){
                    ci.TitleColor =getResources().getColor(R.color.colorRed_1);
                }else{
                    ci.TitleColor =getResources().getColor(R.color.colorRed_2);
                }
            }

            if(upload_time[i].equals("null")){
                ci.time = getResources().getString(R.string.his_assessing);
            }else{
                ci.time = upload_time[i];
            }

            if(id[i].equals("null")){
                ci.id = getResources().getString(R.string.his_assessing);
            }else{
                ci.id = id[i];
            }
            result.add(ci);
        }
        // Dismissing here, after every card is built, keeps the spinner up until the list can be
        // shown.
        dialog.dismiss();
        return result;
    }


    public void parseJson() {
        try {
            // The "Parameter" field of the stored history reply is itself a string holding a JSON
            // array, so it is read as text and parsed a second time.
            String data = MainActivity.mVariable.Get_hisinfo().getString("Parameter");
            JSONArray dataArray = new JSONArray(data);
            // All eight arrays get the record count as their length before any slot is filled.
            upload_time = new String[dataArray.length()];
            low_pressure = new String[dataArray.length()];
            high_pressure = new String[dataArray.length()];
            heartbeat = new String[dataArray.length()];
            symptoms_state_id = new String[dataArray.length()];
            symptoms_state = new String[dataArray.length()];
            id = new String[dataArray.length()];
            score = new String[dataArray.length()];
            // If a record lacks one of the keys, getString throws, the catch only logs, and that
            // slot and all later ones stay null.
            for (int i = 0; i < dataArray.length(); i++) {
                upload_time[i] = dataArray.getJSONObject(i).getString("upload_time");
                low_pressure[i] = dataArray.getJSONObject(i).getString("low_pressure");
                high_pressure[i] = dataArray.getJSONObject(i).getString("high_pressure");
                heartbeat[i] = dataArray.getJSONObject(i).getString("heartbeat");
                symptoms_state_id[i] = dataArray.getJSONObject(i).getString("symptoms_state_id");
                symptoms_state[i] = dataArray.getJSONObject(i).getString("symptoms_state");
                id[i] = dataArray.getJSONObject(i).getString("id");
                score[i] = dataArray.getJSONObject(i).getString("score");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the pending request, quits both looper threads and ends the wait and the watchdog.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        if(GetHistoryHandler != null){
            // removeCallbacks drops a runnable only if it has not started yet.
            GetHistoryHandler.removeCallbacks(requestHistoryTask);
        }
        if(GetHistory != null){
            GetHistory.quit();
        }
        if(CtrlHisHandler != null){
            CtrlHisHandler.removeCallbacks(handleHistoryResponse);
        }
        if(CtrlHis != null){
            // quit() stops the looper, but a task blocked in wait() only leaves through
            // interrupt(), which makes wait() throw so handleHistoryResponse returns.
            CtrlHis.quit();
            CtrlHis.interrupt();
        }
        if(timeout != null){
            timeout.interrupt();
        }
    }

    private Runnable timeoutWatchdog = new Runnable() {
        @Override
        public void run() {
            try{
                // After 20 seconds the shared queue cancels every request tagged with mContext.
                Thread.sleep(20000);// Define timeout
                mVolleyPost.mRequestQueue.cancelAll(mContext);
                // A further 8 seconds of grace, 28 in all; errMas still false then means no reply
                // was handled and the server-failure alert is shown.
                Thread.sleep(8000);
                if (!MainActivity.mVariable.Get_errMas()) {
                    dialog.dismiss();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            dialogBtn.setTitle(R.string.alert_server_failed);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK resets errMas to false, ready for the next
                                            // request.
                                            timeout.interrupt();
                                            MainActivity.mVariable.Set_errMas(false);
                                        }
                                    });
                            android.support.v7.app.AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            btn.setTextSize(32);////Button replacement set after show, otherwise it may not be found
                            TextView view = (TextView) dialog.findViewById(android.R.id.message);
                            view.setTextSize(28);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
