/*
 * Shows one stored blood-pressure record passed in through Intent extras and, when the detail
 * button is pressed, asks the server for that record's ECG data before opening a detail screen
 * with it. onCreate reads the extras and the saved language, fills the views through processViews,
 * and wires the button to btnClk. btnClk builds a command JSON from the record id and a language
 * code and hands it to volley_post. The callbacks of volley_post dismiss the shared progress
 * dialog, then either start RiskDetail_v2 with a space-joined ECG string or show an alert.
 * onDestroy cancels requests tagged with this activity and stops the queue.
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
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sytalin.MainActivity;
import com.sytalin.R;
import com.sytalin.VolleyPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpResult extends AppCompatActivity {
    private SharedPreferences settings;
    private String lan;
    private TextView tvRisk;
    private TextView tvBp;
    private TextView tvHb;
    private TextView tvBprTitle;
    private TextView tvBprTxt;
    private TextView tvHbTitle;
    private TextView tvHbTxt;
    private TextView mTitle;
    /**
     * Shared instance owned by MainActivity; here only its ServerUrl array is read, at index 2, to
     * build the request URL.
     */
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    /**
     * Created lazily by the first volley_post call and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;
    /**
     * All filled from Intent extras in onCreate; processViews needs pulse_disserence and heartbeat
     * to be present, and heartbeat must parse as a decimal integer.
     */
    private String id,upload_time,high_pressure,low_pressure,heartbeat,symptoms_state_id,symptoms_state,score,pulse_disserence;
    /**
     * Static, so both response callbacks reach the progress dialog that btnClk shows, even though
     * their scopes later declare a local AlertDialog with the same name.
     */
    public static ProgressDialog dialog;
    private Button detail;
    /**
     * One builder is reused for every alert, so each use sets title, cancelable flag, message and
     * positive button again before create().
     */
    private AlertDialog.Builder dialogBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_result);
        // Replaces the default title with a custom layout holding myTitle, plus a back arrow whose
        // click arrives as android.R.id.home.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // Defaults to an empty string when no language was ever saved, which the button switch
        // sends down its default branch.
        lan = settings.getString("selectlan", "");
        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(R.string.this_record);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        // Only these two languages get a larger fixed title size; others keep the layout's size.
        if (lan.equals("English") || lan.equals("Deutsch"))
            mTitle.setTextSize(22);
        id = getIntent().getStringExtra("id");
        upload_time = getIntent().getStringExtra("upload_time");
        high_pressure = getIntent().getStringExtra("high_pressure");
        low_pressure = getIntent().getStringExtra("low_pressure");
        heartbeat = getIntent().getStringExtra("heartbeat");
        symptoms_state_id = getIntent().getStringExtra("symptoms_state_id");
        symptoms_state = getIntent().getStringExtra("symptoms_state");
        score = getIntent().getStringExtra("score");
        pulse_disserence = getIntent().getStringExtra("pulse_disserence");
        // Must run after the extras above are read, because it formats them straight into the
        // views.
        processViews();
        dialogBtn = new AlertDialog.Builder(this);
        System.out.println("lannn:" + lan);
        detail = (Button) findViewById(R.id.detail);
        detail.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Maps the display language to the server's code, for example "Deutsch" gives
                // "de"; any other value, including the empty default, gives "cn".
                switch (lan) {
                    case "繁中":
                        btnClk(id,"tw");
                        break;
                    case "English":
                        btnClk(id,"eng");
                        break;
                    case "Deutsch":
                        btnClk(id,"de");
                        break;
                    default:
                        btnClk(id,"cn");
                        break;
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bp_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing Hislist, this
                // one included, instead of stacking a second list.
                Intent returnIntent = new Intent(BpResult.this, Hislist.class);
                returnIntent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(returnIntent);
                result = true;
                break;

            case R.id.menu_description:
                Intent i = new Intent();
                // Opens the risk description screen; this activity stays on the back stack.
                i.setClass(BpResult.this, risk_description.class);
                startActivity(i);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    /**
     * The lan parameter shadows the field and holds the server code. For id "12" and "eng" the
     * body becomes {"Command":..., "Condition":["12","eng"]}.
     */
    private void btnClk(String id,String lan) {

        // Indeterminate and cancelable, so the user can dismiss the wait; a late response still
        // calls dismiss on the same dialog.
        dialog = ProgressDialog.show(this, "", this.getResources().getString( R.string.alert_wait), true, true);
        TextView tv = (TextView) dialog.findViewById(android.R.id.message);
        tv.setTextSize(22);
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(id);
        WhereArray.put(lan);
        // If a put fails, the exception is only printed, and the request is still sent with
        // whatever was added.
        try {
            CommandObj.put("Command","0x0009");
            CommandObj.put("Condition",WhereArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(CommandObj);
        volley_post(mVolleyPost.ServerUrl[2] + "android_list.php", CommandObj);

    }
    public final void volley_post(String Url, JSONObject data) {
        // Locking on the activity means the queue is created at most once, even if calls overlap.
        synchronized (this) {
            // RequestQueue initialized
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
                mRequestQueue.start();
            }


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, Url, data, new Response.Listener<JSONObject>() {


                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("結果:" + response);
                            // Refers to the static progress dialog; the local AlertDialog named
                            // dialog is declared later and only inside nested blocks.
                            dialog.dismiss();
                            String StrResponse = response.toString();
                            try {
                                // getString and getJSONObject throw JSONException when a key is
                                // missing, which lands in the catch below and shows the failure
                                // alert.
                                JSONObject jsonParser = new JSONObject(StrResponse);

                                // Only this status carries ECG data; any other status shows the
                                // no-record alert in the else branch.
                                if(jsonParser.getString("Status").equals("0xFF18")) {
                                    String ecg = "";
                                    JSONObject obj = jsonParser.getJSONObject("data");
                                    System.out.println(obj);
                                    String data = obj.getString("ecg");
                                    // The "ecg" field holds a JSON array encoded as a string, so
                                    // it is parsed a second time.
                                    JSONArray dataArray = new JSONArray(data);
                                    System.out.println(dataArray);
                                    System.out.println(dataArray.length());
                                    System.out.println(dataArray.get(0));
                                    // An empty first element means the record has no ECG; an empty
                                    // array makes get(0) throw, which also ends in the catch.
                                    if (dataArray.get(0).toString().equals("")) {
                                        dialogBtn.setTitle(R.string.alert_attention);
                                        dialogBtn.setCancelable(false);
                                        dialogBtn.setMessage(R.string.no_repord);
                                        dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                        AlertDialog dialog = dialogBtn.create();
                                        dialog.show();
                                        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                        btn.setTextSize(32);
                                        TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                                        tv.setTextSize(28);
                                    } else {
                                        // Each element is split on spaces, and only elements with
                                        // more than one token are kept. Each token gets a leading
                                        // space, so ["1 2","3","4 5"] yields " 1 2 4 5".
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            String[] values = dataArray.get(i).toString().split(" ");
                                            System.out.println("values:" + values.length);
                                            if (values.length > 1) {
                                                for (int ii = 0; ii < values.length; ii++) {
                                                    ecg = ecg + " " + values[ii];
                                                }

                                            }
                                        }
                                        System.out.println("ecg:" + ecg);
                                        // Passes the record id, the joined ECG string and the type
                                        // "st" to the detail screen.
                                        Intent i = new Intent();
                                        i.setClass(BpResult.this, RiskDetail_v2.class);
                                        i.putExtra("id", id);
                                        i.putExtra("ECG", ecg);
                                        i.putExtra("type", "st");
                                        startActivity(i);
                                    }
                                }else {
                                    dialogBtn.setTitle(R.string.alert_attention);
                                    dialogBtn.setCancelable(false);
                                    dialogBtn.setMessage(R.string.no_repord);
                                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    AlertDialog dialog = dialogBtn.create();
                                    dialog.show();
                                    Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    btn.setTextSize(32);
                                    TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                                    tv.setTextSize(28);
                                }
                            } catch (JSONException e) {
                                // A malformed response reuses the upload-failed message, and its
                                // OK button does nothing.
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
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });
                            AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            btn.setTextSize(32);

                            btn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                            btn.setTextSize(32);

                            TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                            tv.setTextSize(28);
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
            // The 500000 ms timeout allows one retry, and the multiplier 1.0 keeps that retry's
            // timeout at 500000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
            // The activity is the tag, so onDestroy's cancelAll(this) removes exactly these
            // requests.
            jsonObjectRequest.setTag(this);
            mRequestQueue.add(jsonObjectRequest);
        }
    }
    public void parseJson(JSONObject obj) {

    }
    /**
     * Binds the result views and fills them from the extras. Only the risk, pressure, heartbeat
     * and their two status texts are given values.
     */
    private void processViews() {
        tvRisk = (TextView) findViewById(R.id.resultRisk);
        tvBp = (TextView) findViewById(R.id.resultBp);
        tvHb = (TextView) findViewById(R.id.resultHb);
        tvBprTitle = (TextView) findViewById(R.id.resultBprTitle);
        tvBprTxt = (TextView) findViewById(R.id.resultBprTxt);
        tvHbTitle = (TextView) findViewById(R.id.resultHbTitle);
        tvHbTxt = (TextView) findViewById(R.id.resultHbTxt);

        // The score extra is appended unformatted to the localized label.
        tvRisk.setText(getResources().getString(R.string.his_Score) + score);

        // Shown as systolic over diastolic, for example "120/80", with the strings exactly as
        // received.
        tvBp.setText(high_pressure + "/" + low_pressure);
        tvHb.setText(heartbeat);
        // An empty value shows only the blood status. "bp_Diff_High" or "bp_Diff_Low" appends the
        // matching string on a new line, and any other value leaves the text unset.
        if (pulse_disserence.equals("")) {
            tvBprTxt.setText(MainActivity.mVariable.Get_Blood_StatusStr(symptoms_state, this));
        } else {
            if (pulse_disserence.equals("bp_Diff_High")) {
                tvBprTxt.setText(MainActivity.mVariable.Get_Blood_StatusStr(symptoms_state, this) + "\n" + getResources().getString(R.string.bp_Diff_High));
            } else {
                if (pulse_disserence.equals("bp_Diff_Low")) {
                    tvBprTxt.setText(MainActivity.mVariable.Get_Blood_StatusStr(symptoms_state, this) + "\n" + getResources().getString(R.string.bp_Diff_Low));
                }
            }
        }
        // The heartbeat string is parsed to an int so MainActivity's shared helper can pick the
        // pulse status text.
        tvHbTxt.setText(MainActivity.mVariable.Get_Pulse_StatusStr(Integer.parseInt(heartbeat), this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Volley does not deliver responses for cancelled requests, so no callback touches this
        // finished activity; the queue is null if the button was never pressed.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }
    }
}
