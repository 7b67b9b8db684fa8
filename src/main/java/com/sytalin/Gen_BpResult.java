/*
 * Shows one blood-pressure reading passed in as string Intent extras and, on request, fetches its
 * ECG trace from the server before handing off to RiskDetail_v2. onCreate calls initView, which
 * reads the extras, puts the upload time in the custom action bar title and calls processViews to
 * colour each value by fixed thresholds. The detail button maps the saved language to a short code
 * and calls btnClk, which shows the shared progress dialog and passes a command JSON to
 * volley_post. The Volley listeners dismiss that dialog and either show an alert or start
 * RiskDetail_v2 and finish; each request is tagged with this activity so onDestroy can cancel it.
 */
package com.sytalin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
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
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.sytalin.Streamline.RiskDetail_v2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gen_BpResult extends AppCompatActivity {

    private TextView mTitle;
    /**
     * Copies of the Intent extras, all kept as strings; lan holds the saved language name, not the
     * short code sent to the server.
     */
    private String id,upload_time,high_pressure,low_pressure,heartbeat,score,symptoms_state_id,symptoms_state,pulse_disserence,lan;
    private TextView tvRisk,tvsys,tvdia,tvHb,tvBprTxt,tvHbTxt;
    private Button  detail;
    private SharedPreferences settings;
    /**
     * One builder serves every alert; each use sets title, message, cancelability and positive
     * button again before create().
     */
    private AlertDialog.Builder dialogBtn;
    /**
     * Static so the Volley listeners in volley_post can dismiss the progress dialog opened by
     * btnClk; each btnClk call replaces it.
     */
    public static ProgressDialog dialog;
    /**
     * Shared instance taken from MainActivity; only its ServerUrl array is read here.
     */
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;      //http上傳、下載
    /**
     * Created on the first volley_post call and reused afterwards; stays null if no request was
     * ever made.
     */
    private RequestQueue mRequestQueue;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The gen_home menu supplies the gen_gohome item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.gen_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn = true;
        // Returns true for the two handled items; any other item goes to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, Gen_Hislist.class);
                // CLEAR_TOP reuses a Gen_Hislist already in the back stack and removes the
                // activities above it, and this activity is also finished explicitly.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                kill_activity();
                break;
            case R.id.gen_gohome:
                Intent i = new Intent();
                // Unlike the up button, this leaves the current activity on the back stack.
                i.setClass(Gen_BpResult.this, MainTabActivity.class);
                startActivity(i);
                break;
            default:
                isReturn = super.onOptionsItemSelected(item);
                break;
        }

        return isReturn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gen__bp_result);
        initView();
    }

    private void  initView(){
        // The custom view holds the myTitle TextView set below; processViews later replaces the
        // bar background with a colour chosen from the score.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // processViews parses high_pressure, low_pressure, heartbeat and score with
        // Integer.parseInt, so they must be decimal integers or onCreate throws
        // NumberFormatException, and pulse_disserence must be non-null because equals is called on
        // it.
        id = getIntent().getStringExtra("id");
        upload_time = getIntent().getStringExtra("upload_time");
        high_pressure = getIntent().getStringExtra("high_pressure");
        low_pressure = getIntent().getStringExtra("low_pressure");
        heartbeat = getIntent().getStringExtra("heartbeat");
        symptoms_state_id = getIntent().getStringExtra("symptoms_state_id");
        symptoms_state = getIntent().getStringExtra("symptoms_state");
        score = getIntent().getStringExtra("score");
        pulse_disserence = getIntent().getStringExtra("pulse_disserence");

        mTitle = (TextView) findViewById(R.id.myTitle);
        mTitle.setText(upload_time);
        mTitle.setTextColor(getResources().getColor(R.color.colortext2));
        mTitle.setTextSize(17);

        // Must run after the extras are read, since it parses them.
        processViews();

        dialogBtn = new AlertDialog.Builder(this);
        // The chosen language is stored under "selectlan".
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
        // A missing key yields the empty string, which falls to the default branch of the switch
        // below.
        lan = settings.getString("selectlan","");
        System.out.println("lannn:"+lan);
        detail = (Button)findViewById(R.id.btnDetl);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the stored language name to the code sent to the server, e.g. "English"
                // gives "eng"; any unlisted or unset value, including the empty default, sends
                // "cn".
                switch (lan){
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


    private void processViews(){
        tvRisk = (TextView)findViewById(R.id.risk);
        tvsys = (TextView)findViewById(R.id.sys);
        tvdia = (TextView)findViewById(R.id.dia);
        tvHb = (TextView)findViewById(R.id.PulseResult);
        tvBprTxt = (TextView)findViewById(R.id.BprTxt);
        tvHbTxt = (TextView)findViewById(R.id.PulseTxt);

        // Systolic bands: 140 and up red, 120 to 139 orange, under 90 orange, otherwise black;
        // e.g. 130 and 85 are orange and 110 is black. The 140 test must come first because 145
        // also passes the 120 test.
        if (Integer.parseInt(high_pressure) >= 140) {
            tvsys.setTextColor(getResources().getColor(R.color.colorRed_1));
            tvsys.setBackground(getResources().getDrawable(R.drawable.textview_red));
        } else if (Integer.parseInt(high_pressure) >= 120 & Integer.parseInt(high_pressure) < 140) {
            tvsys.setTextColor(getResources().getColor(R.color.colorOrange_1));
            tvsys.setBackground(getResources().getDrawable(R.drawable.textview_orange));
        } else if (Integer.parseInt(high_pressure) < 90) {
            tvsys.setTextColor(getResources().getColor(R.color.colorOrange_1));
            tvsys.setBackground(getResources().getDrawable(R.drawable.textview_orange));
        }else  {
            tvsys.setTextColor(getResources().getColor(R.color.colorBlack60));
            tvsys.setBackground(getResources().getDrawable(R.drawable.textview_black));
        }

        // Diastolic bands: 90 and up red, 80 to 89 orange, under 60 orange, otherwise black; e.g.
        // 55 is orange and 75 is black.
        if (Integer.parseInt(low_pressure) >= 90) {
            tvdia.setTextColor(getResources().getColor(R.color.colorRed_1));
            tvdia.setBackground(getResources().getDrawable(R.drawable.textview_red));
        } else if (Integer.parseInt(low_pressure) >= 80 & Integer.parseInt(low_pressure) < 90) {
            tvdia.setTextColor(getResources().getColor(R.color.colorOrange_1));
            tvdia.setBackground(getResources().getDrawable(R.drawable.textview_orange));
        } else if (Integer.parseInt(low_pressure) < 60) {
            tvdia.setTextColor(getResources().getColor(R.color.colorOrange_1));
            tvdia.setBackground(getResources().getDrawable(R.drawable.textview_orange));
        }else  {
            tvdia.setTextColor(getResources().getColor(R.color.colorBlack60));
            tvdia.setBackground(getResources().getDrawable(R.drawable.textview_black));
        }

        // Pulse bands: 95 and up red, 80 to 94 or under 65 orange, 65 to 79 black; the | joins
        // both orange ranges into one test, so 60 and 90 are orange and 70 is black.
        if (Integer.parseInt(heartbeat) >= 95) {
            tvHb.setTextColor(getResources().getColor(R.color.colorRed_1));
            tvHb.setBackground(getResources().getDrawable(R.drawable.textview_red));
        } else if (Integer.parseInt(heartbeat) >= 80 & Integer.parseInt(heartbeat) < 95 |
                Integer.parseInt(heartbeat) < 65) {
            tvHb.setTextColor(getResources().getColor(R.color.colorOrange_1));
            tvHb.setBackground(getResources().getDrawable(R.drawable.textview_orange));
        }else {
            tvHb.setTextColor(getResources().getColor(R.color.colorBlack60));
            tvHb.setBackground(getResources().getDrawable(R.drawable.textview_black));
        }

        // Bands 50 wide pick one colour for both the score text and the action bar; e.g. 120 fails
        // the tests for 50 and 100 and passes the one for 150, giving colortextBg3, while 200 or
        // more gives colortextBg5 and negative scores fall in the first band.
        if (Integer.parseInt(score) < 50) {
            tvRisk.setTextColor(getResources().getColor(R.color.colortextBg1));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colortextBg1)));
        } else if (Integer.parseInt(score) < 100){
            tvRisk.setTextColor(getResources().getColor(R.color.colortextBg2));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colortextBg2)));
        } else if (Integer.parseInt(score) < 150){
            tvRisk.setTextColor(getResources().getColor(R.color.colortextBg3));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colortextBg3)));
        } else if (Integer.parseInt(score) < 200){
            tvRisk.setTextColor(getResources().getColor(R.color.colortextBg4));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colortextBg4)));
        } else {
            tvRisk.setTextColor(getResources().getColor(R.color.colortextBg5));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colortextBg5)));
        }

        tvRisk.setText(score);
        tvsys.setText(high_pressure);
        tvdia.setText(low_pressure);
        tvHb.setText(heartbeat);

        // The status text comes from symptoms_state, with a second line for the two known
        // pulse_disserence keys; any other non-empty value leaves tvBprTxt with its layout text.
        if(pulse_disserence.equals("")){
            tvBprTxt.setText(MainActivity.mVariable.Get_Blood_StatusStr(symptoms_state,this));
        } else if(pulse_disserence.equals("bp_Diff_High")){
            tvBprTxt.setText(MainActivity.mVariable.Get_Blood_StatusStr(symptoms_state,this)+"\n"+
                    getResources().getString(R.string.bp_Diff_High));
        } else if(pulse_disserence.equals("bp_Diff_Low")){
            tvBprTxt.setText(MainActivity.mVariable.Get_Blood_StatusStr(symptoms_state,this)+"\n"+
                    getResources().getString(R.string.bp_Diff_Low));
        }

        // The pulse description is derived from the parsed heartbeat, not from the colour band
        // chosen above.
        tvHbTxt.setText(MainActivity.mVariable.Get_Pulse_StatusStr(Integer.parseInt(heartbeat),this));  //心跳文字
    }

    private void  btnClk(String id, String lan){
        // Indeterminate and cancellable by the user; kept in the static field so the volley_post
        // listeners can dismiss it.
        dialog = ProgressDialog.show(Gen_BpResult.this, "", getResources().getString(R.string.alert_wait), true, true); //等待圈圈標誌
        // The message view exists only after show(), so it is looked up here to enlarge its text.
        TextView tv = (TextView) dialog.findViewById(android.R.id.message);
        tv.setTextSize(22);

        // The body takes the form {"Command":"0x0009","Condition":[id, lan]}, with lan the short
        // code, e.g. ["42","eng"].
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(id);
        WhereArray.put(lan);
        try {
            CommandObj.put("Command", "0x0009");
            CommandObj.put("Condition", WhereArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(CommandObj);
        // Posted to the third entry of the shared server URL array.
        volley_post(mVolleyPost.ServerUrl[2] + "android_list.php", CommandObj); //要上傳的網路路徑，DATA：包了id的JSON

    }
    /**
     * The first call builds and starts the RequestQueue. The block holds this activity's lock while
     * the request is queued.
     */
    public final void volley_post(String Url, JSONObject data) {
        synchronized (this) {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
                mRequestQueue.start();
            }
            // JsonObjectRequest sends data as the POST body; Volley delivers both listeners on the
            // main thread, so they can touch views and dialogs directly.
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, Url, data, new Response.Listener<JSONObject>() {              //參數1.請求方法（POST）。參數2.需要POST的網頁。參數3.data:需要包在Json裡面POST的值（包了id的json）。參數4.返回值的處理。
                /**
                 * 返回值的處理
                 * @param response Json object from response
                 */
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("結果:" + response);
                    // Dismisses the static progress dialog before any alert; the local AlertDialog
                    // named dialog declared further down shadows that field only inside its own
                    // block.
                    dialog.dismiss();
                    {
                        String StrResponse = response.toString();
                        try {
                            // Any missing key or wrong type in the steps below throws
                            // JSONException and ends in the generic error alert of the catch
                            // block.
                            JSONObject jsonParser = new JSONObject(StrResponse);

                            // get the ecg product query result
                            if (jsonParser.getString("Status").equals("0xFF18")) {

                                String ecg = "";
                                JSONObject obj = jsonParser.getJSONObject("data");
                                System.out.println(obj);
                                // The "ecg" field holds a JSON array encoded as a string, so it is
                                // parsed a second time.
                                String data = obj.getString("ecg");
                                JSONArray dataArray = new JSONArray(data);
                                System.out.println(dataArray);
                                System.out.println(dataArray.length());
                                // An empty first element means there is no trace; an empty array
                                // makes get(0) throw JSONException, which leads to the error alert
                                // instead.
                                if (dataArray.get(0).toString().equals("")){
                                    dialogBtn.setTitle(R.string.alert_attention);
                                    dialogBtn.setCancelable(false);
                                    dialogBtn.setMessage(R.string.no_repord);
                                    dialogBtn.setPositiveButton(R.string.alert_ok,
                                            new DialogInterface.OnClickListener() {
                                                // Empty handler: the button only closes the alert
                                                // and the user stays on this screen.
                                                public void onClick(DialogInterface dialog,int which) {

                                                }
                                            });
                                    AlertDialog dialog = dialogBtn.create();
                                    dialog.show();

                                    Button btn2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    btn2.setTextSize(32);
                                    TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                                    tv.setTextSize(28);

                                } else {

                                    // Joins the elements into one string: each is split on single
                                    // spaces and only elements with two or more tokens are kept,
                                    // each token prefixed by a space. E.g. ["1 2","3"] gives " 1
                                    // 2", so the result starts with a space and single-value
                                    // elements are dropped.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        String[] values = dataArray.get(i).toString().split(" ");
                                        System.out.println("values:"+values.length);
                                        if(values.length > 1) {
                                            for (int ii = 0; ii < values.length; ii++) {
                                                ecg = ecg + " " + values[ii];
                                            }
                                        }
                                    }

                                    System.out.println("ecg:"+ecg);
                                    // Passes the record id, the joined trace and type "gen", then
                                    // finishes so going back from RiskDetail_v2 skips this screen.
                                    Intent i = new Intent();
                                    i.setClass(Gen_BpResult.this, RiskDetail_v2.class);
                                    i.putExtra("id", id);
                                    i.putExtra("ECG", ecg);
                                    i.putExtra("type", "gen");
                                    startActivity(i);
                                    kill_activity();
                                }
                            } else{
                                dialogBtn.setTitle(R.string.alert_attention);
                                dialogBtn.setCancelable(false);
                                dialogBtn.setMessage(R.string.no_repord);
                                dialogBtn.setPositiveButton(R.string.alert_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int which) {

                                            }
                                        });
                                AlertDialog dialog = dialogBtn.create();
                                dialog.show();

                                Button btn2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                btn2.setTextSize(32);
                                TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                                tv.setTextSize(28);
                            }

                        } catch (JSONException e1) {
                            // Reached on a malformed or incomplete response; a null button
                            // listener just closes the alert.
                            dialogBtn.setTitle(R.string.alert_Title_Error);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok, null);
                            dialogBtn.create().show();
                        }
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
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Confirming the error alert clears the shared flag via
                                    // Set_errMas(false).
                                    MainActivity.mVariable.Set_errMas(false);

                                }
                            });
                    AlertDialog dialog = dialogBtn.create();
                    dialog.show();

                    Button btn2 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn2.setTextSize(32);
                    Button btn3 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    btn3.setTextSize(32);
                    TextView tv = (TextView) dialog.findViewById(android.R.id.message);
                    tv.setTextSize(28);

                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // Declares JSON for both the request body and the expected reply.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;

                }
            };

            // Initial timeout of 500000 ms (500 s) with Volley's default retry count and backoff
            // multiplier, so a slow server can keep the progress dialog up for several minutes.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The tag lets onDestroy cancel exactly this activity's pending requests.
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
        // Cancelling by tag stops pending listeners from touching the dialogs of a destroyed
        // activity; the queue is null if the detail button was never tapped.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }
    }
}
