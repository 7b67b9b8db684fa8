/*
 * Lists one month of blood-pressure records and opens the detail screen for a tapped record. When
 * started with the "isformS" extra set to true, it parses the JSON array passed in the "data"
 * extra. Otherwise it posts command "0x0008" for the account and the month from Get_hisDate()
 * through its own Volley queue, and parses "Parameter" when "Status" is "0xFFF7". Each record
 * becomes an Item shown through ItemAdapter. Tapping a row sends all of the record's fields to
 * BpResult as extras and finishes this activity.
 */
package com.sytalin.Streamline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.sytalin.MainActivity;
import com.sytalin.R;
import com.sytalin.VolleyPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hislist extends AppCompatActivity {
    /**
     * Progress dialog shown while the month request runs; both Volley listeners dismiss it.
     */
    public static ProgressDialog dialog;
    private TextView mTitle;
    private ListView item_list;
    private ItemAdapter itemAdapter;
    /**
     * parseJson appends to this list and never clears it.
     */
    private List<Item> items;
    private boolean isFromSelectMonth = false;
    private String data;
    private SharedPreferences settings;
    private String lan;
    private AlertDialog.Builder dialogBtn;
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    /**
     * A queue owned by this activity, separate from the shared VolleyPost's queue. It is created
     * on the first request and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;
    /**
     * Parallel arrays indexed by record position, allocated again on each parseJson call.
     */
    private String[] upload_time, low_pressure, high_pressure, heartbeat, symptoms_state_id, symptoms_state, id, score, pulse_disserence;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.st_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to SelectMonth with CLEAR_TOP, and the home item opens HomeActivity with
                // no flags. Both return true.
                Intent intent = new Intent(this, SelectMonth.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.st_gohome:
                Intent i = new Intent();
                i.setClass(this, HomeActivity.class);
                startActivity(i);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hislist);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // The default "" matches neither English nor Deutsch, so the default title size applies.
        // processViews reads lan, so this line must run first.
        lan = settings.getString("selectlan", "");
        processViews();
        // The listener set here uses item_list, which processViews must assign first.
        processControllers();
        dialogBtn = new AlertDialog.Builder(Hislist.this);

        // items must exist before parseJson or buildDate, because parseJson adds to it.
        items = new ArrayList<>();

        isFromSelectMonth = getIntent().getBooleanExtra("isformS", false);

        if (isFromSelectMonth) {
            data = getIntent().getStringExtra("data");
            System.out.println("data:" + data);
            parseJson(data);

        } else {
            buildDate();
        }
    }

    /**
     * Every record must carry all nine keys as strings. A missing key throws, the catch ends the
     * loop, and records already added stay in the list. An empty array adds nothing, and no
     * adapter is set.
     */
    public void parseJson(String data) {
        try {
            JSONArray dataArray = new JSONArray(data);
            upload_time = new String[dataArray.length()];
            low_pressure = new String[dataArray.length()];
            high_pressure = new String[dataArray.length()];
            heartbeat = new String[dataArray.length()];
            symptoms_state_id = new String[dataArray.length()];
            symptoms_state = new String[dataArray.length()];
            id = new String[dataArray.length()];
            score = new String[dataArray.length()];
            pulse_disserence = new String[dataArray.length()];
            for (int i = 0; i < dataArray.length(); i++) {
                upload_time[i] = dataArray.getJSONObject(i).getString("upload_time");
                low_pressure[i] = dataArray.getJSONObject(i).getString("low_pressure");
                high_pressure[i] = dataArray.getJSONObject(i).getString("high_pressure");
                heartbeat[i] = dataArray.getJSONObject(i).getString("heartbeat");
                symptoms_state_id[i] = dataArray.getJSONObject(i).getString("symptoms_state_id");
                symptoms_state[i] = dataArray.getJSONObject(i).getString("symptoms_state");
                id[i] = dataArray.getJSONObject(i).getString("id");
                score[i] = dataArray.getJSONObject(i).getString("score");
                pulse_disserence[i] = dataArray.getJSONObject(i).getString("pulse_disserence");
                System.out.println("upload_time: " + upload_time[i]);
                items.add(new Item(id[i], upload_time[i], score[i], high_pressure[i], low_pressure[i], heartbeat[i], symptoms_state[i], pulse_disserence[i], symptoms_state_id[i]));
                // The adapter is rebuilt and set on every pass, so with 2 records it is set twice
                // and the last one shows both.
                itemAdapter = new ItemAdapter(this, R.layout.single_item, items);
                item_list.setAdapter(itemAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void processViews() {
        item_list = (ListView) findViewById(R.id.item_list);
        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.select_record);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        if (lan.equals("English") || lan.equals("Deutsch")) {
            mTitle.setTextSize(22);
        }
    }

    private void processControllers() {
        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after parseJson has set itemAdapter, so it is non-null here.
                Item item = itemAdapter.getItem(position);
                Intent i = new Intent();
                i.putExtra("id", item.getId());
                i.putExtra("upload_time", item.getDatetime());
                i.putExtra("high_pressure", item.gethigh_pressure());
                i.putExtra("low_pressure", item.getlow_pressure());
                i.putExtra("heartbeat", item.getheartbeat());
                i.putExtra("symptoms_state_id", item.getsymptoms_state_id());
                i.putExtra("symptoms_state", item.getsymptoms_state());
                // The "score" extra carries the item's getRisk() value.
                i.putExtra("score", item.getRisk());
                i.putExtra("pulse_disserence", item.getpulse_disserence());
                i.setClass(Hislist.this, BpResult.class);
                startActivity(i);
                // Finishing here means going back from BpResult does not return to this list.
                Hislist.this.kill_activity();
            }
        };

        item_list.setOnItemClickListener(itemListener);
    }

    private void buildDate() {
        // The month is sent as yy + "-" + mm exactly as stored, with no padding added.
        String yy = MainActivity.mVariable.Get_hisDate()[0];
        String mm = MainActivity.mVariable.Get_hisDate()[1];
        // The final true makes this progress dialog cancelable by the user.
        dialog = ProgressDialog.show(Hislist.this, "", getResources().getString(R.string.alert_wait), true, true);
        TextView mMessageText = (TextView) dialog.findViewById(android.R.id.message);
        mMessageText.setTextSize(22f);
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();

        WhereArray.put(MainActivity.mVariable.Get_Account());
        WhereArray.put(yy + "-" + mm);
        try {
            CommandObj.put("Command", "0x0008");
            CommandObj.put("Condition", WhereArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        System.out.println(CommandObj);
        // The endpoint is ServerUrl[2] with "android_list.php" appended.
        volley_post(mVolleyPost.ServerUrl[2] + "android_list.php", CommandObj);

    }

    /**
     * The first call creates and starts the RequestQueue. Volley delivers the listener callbacks on
     * the main thread, so they can touch views directly.
     */
    final public void volley_post(String Url, JSONObject data) {
        // Locking on the activity keeps two calls from each creating a queue.
        synchronized (this) {

            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
                mRequestQueue.start();
            }

            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, Url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // 處理response
                            System.out.println("結果:" + response);
                            // The progress dialog closes on any reply, before its status is
                            // checked.
                            dialog.dismiss();
                            String StrResponse = response.toString();
                            try {
                                JSONObject jsonParser = new JSONObject(StrResponse);
                                // A reply without a "Status" or "Parameter" string throws
                                // JSONException and goes to the error alert below. A status other
                                // than "0xFFF7" shows the no-record alert.
                                if (jsonParser.getString("Status").equals("0xFFF7")) {
                                    parseJson(jsonParser.getString("Parameter"));
                                } else {
                                    dialogBtn.setTitle(R.string.alert_attention);
                                    dialogBtn.setCancelable(false);
                                    dialogBtn.setMessage(R.string.no_repord);
                                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    final AlertDialog dialog = dialogBtn.create();
                                    dialog.show();
                                    Button btn2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    btn2.setTextSize(32);
                                    TextView mMessageText = (TextView) dialog.findViewById(android.R.id.message);
                                    mMessageText.setTextSize(28);
                                }
                            } catch (JSONException js) {
                                dialogBtn.setTitle(R.string.alert_Title_Error);
                                dialogBtn.setCancelable(false);
                                dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                                // A null listener just closes the dialog.
                                dialogBtn.setPositiveButton(R.string.alert_ok, null);
                                dialogBtn.create().show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 處理error
                            System.out.println("結果:" + error.getMessage());
                            // On a network or server error, this alert replaces the progress
                            // dialog, and OK clears errMas.
                            dialog.dismiss();
                            dialogBtn.setTitle(R.string.alert_Title_Error);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });
                            final AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            Button btn2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            btn2.setTextSize(32);
                            Button btn3 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                            btn3.setTextSize(32);
                            TextView mMessageText = (TextView) dialog.findViewById(android.R.id.message);
                            mMessageText.setTextSize(28);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // Sets a 500000 ms initial timeout, with Volley's default retry count and backoff
            // multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    500000, // 超時時間
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, // 預設最大嘗試次數
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The activity tag lets onDestroy cancel exactly these requests.
            jsonRequest.setTag(this);
            mRequestQueue.add(jsonRequest);
        }

    }

    private void kill_activity() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            // Cancelling on the main thread keeps Volley from delivering these callbacks after
            // destroy; stop() then halts the queue's dispatchers.
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }
    }
}
