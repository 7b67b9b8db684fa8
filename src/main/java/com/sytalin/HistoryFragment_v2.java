package com.sytalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the distinct leading parts of the account's records as years. Tapping one stores it and
 * opens Gen_SelectMonth. Requests go through a Volley queue built here, not through VolleyPost's
 * send.
 */
public class HistoryFragment_v2 extends Fragment {

    private ListView Setlist;
    private ArrayAdapter adapter;
    private android.support.v7.app.AlertDialog.Builder dialogBtn;
    public ProgressDialog dialog;
    private Context mContext;
    private Context mContextApp;

    private MainTabActivity mainTabActivity;

    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    private RequestQueue mRequestQueue;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("=====>", "SettingFragment onAttach");
        mainTabActivity = (MainTabActivity) activity;
        mContext = mainTabActivity.getContextAct();
        mContextApp = mainTabActivity.getContextApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("=====>", "SettingFragment onCreateView");
        //The Java file is associated with the file in res / layout that defines the layout of the Fragment.
        return inflater.inflate(R.layout.fragment_history_fragment_v2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=====>", "SettingFragment onActivityCreated");
        Setlist = (ListView) getView().findViewById(R.id.his_list);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_textview);
        dialogBtn = new android.support.v7.app.AlertDialog.Builder(mContext);
        // Indeterminate and cancelable with back. Either Volley listener dismisses it.
        dialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.alert_wait), true, true);
        TextView tx = ((TextView) dialog.findViewById(android.R.id.message));
        tx.setTextSize(22);//Set the text size
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(MainActivity.mVariable.Get_Account());
        try {
            CommandObj.put("Command", "0x0017");//get all year and month
            CommandObj.put("Condition", WhereArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(CommandObj);
        // The adapter is attached right after the request is queued. Volley delivers the reply on
        // the main thread, where the listener fills the adapter and the list updates.
        volley_post(mVolleyPost.ServerUrl[2] + "android_list.php", CommandObj);
        listinit();
    }

    private void listinit() {
        Setlist.setAdapter(adapter);
        Setlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(mContext, Gen_SelectMonth.class);
                // The chosen year must be stored before startActivity so the next screen can read
                // it.
                MainActivity.mVariable.set_genYear(Setlist.getItemAtPosition(position).toString());
                startActivity(i);
            }
        });
    }

    /**
     * Posts data as JSON to Url on a new queue each call; synchronized covers only the setup, not
     * the reply. The 500 s timeout with multiplier 1.0 doubles to 1,000 s for the retry, so an
     * unanswered request reaches the error listener after about 1,500 s.
     */
    public final void volley_post(String Url, JSONObject data){
        synchronized (this) {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(mContext);
                mRequestQueue.start();
            }
/////////////////////////////////////////////////////////////////
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, Url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("結果:" + response);
                            dialog.dismiss();
                            String StrResponse = response.toString();
                            try {
                                JSONObject jsonParser = new JSONObject(StrResponse);
                                // Only Status 0xFF58 lists years. Any other status shows the same
                                // no-record dialog as an empty data array. A JSONException here is
                                // dropped after the progress dialog is already gone, leaving the
                                // list as it was.
                                if (jsonParser.getString("Status").equals("0xFF58")) {
                                    // Cleared before refilling so a repeated reply does not
                                    // duplicate rows.
                                    adapter.clear();
                                    String data = jsonParser.getString("data");
                                    JSONArray dataArray = new JSONArray(data);
                                    System.out.println(dataArray);
                                    System.out.println(dataArray.length());
                                    String lastYear ="";
                                    String year ="";
                                    if (dataArray.length() > 0) {
                                        List<String> years = new ArrayList<>();
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            // Keeps the text before the first "-" and skips it
                                            // only when it equals the previous entry, so only
                                            // adjacent repeats collapse., B-1 gives A, B,
                                            // while A-1, B-1, A-2 gives A, B, A.
                                            year =dataArray.get(i).toString().split("\\-")[0];
                                            System.out.println("lastYear: "+lastYear+" ,year: "+year);
                                            if(!lastYear.equals(year)){
                                                lastYear =year;
                                                years.add(lastYear);
                                            }
                                        }
                                        // The last collected entry is shown first, so A, B appears
                                        // as B, A.
                                        Collections.reverse(years);//反序排列
                                        for (int i = 0; i < years.size();i++) {
                                            adapter.add(years.get(i));
                                        }
                                    }else{
                                        dialogBtn.setTitle(R.string.alert_attention);
                                        dialogBtn.setCancelable(false);
                                        dialogBtn.setMessage(R.string.no_repord);
                                        dialogBtn.setPositiveButton(R.string.alert_ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog , int which ) {

                                                    }
                                                });
                                        android.support.v7.app.AlertDialog dialog = dialogBtn.create();
                                        dialog.show();

                                        Button btn3 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                        btn3.setTextSize(26);////Button replacement set after show, otherwise it may not be found
                                        TextView view = (TextView) dialog.findViewById(android.R.id.message);
                                        view.setTextSize(22);
                                    }
                                } else {
                                    dialogBtn.setTitle(R.string.alert_attention);
                                    dialogBtn.setCancelable(false);
                                    dialogBtn.setMessage(R.string.no_repord);
                                    dialogBtn.setPositiveButton(R.string.alert_ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog , int which ) {

                                                }
                                            });
                                    android.support.v7.app.AlertDialog dialog = dialogBtn.create();
                                    dialog.show();

                                    Button btn3 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    btn3.setTextSize(26);////Button replacement set after show, otherwise it may not be found
                                    TextView view = (TextView) dialog.findViewById(android.R.id.message);
                                    view.setTextSize(22);
                                }
                            } catch (JSONException e) {
                                dialogBtn.setTitle(R.string.alert_Title_Error);
                                dialogBtn.setCancelable(false);
                                dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                                dialogBtn.setPositiveButton(R.string.alert_ok, null);
                                dialogBtn.create().show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("結果:" + error.getMessage());
                            dialog.dismiss();
                            dialogBtn.setTitle(R.string.alert_Title_Error);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog , int which ) {
                                            // Acknowledging the error clears the shared error
                                            // flag.
                                            MainActivity.mVariable.Set_errMas(false);
                                        }
                                    });
                            android.support.v7.app.AlertDialog dialog = dialogBtn.create();
                            dialog.show();

                            Button btn2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            btn2.setTextSize(26);////Button replacement set after show, otherwise it may not be found
                            Button btn3 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                            btn3.setTextSize(26);////Button replacement set after show, otherwise it may not be found
                            TextView view = (TextView) dialog.findViewById(android.R.id.message);
                            view.setTextSize(22);
                        }
                    }){
                // Marks both the request body and the expected reply as JSON in UTF-8.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
/////////////////////////////////////////////////////////////////
            // 500 秒超時，重試一次
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
            // 加入請求隊列
            jsonRequest.setTag(HistoryFragment_v2.this);
            mRequestQueue.add(jsonRequest);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }
    }
}
