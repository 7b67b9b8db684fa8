/*
 * Home screen that shows the latest stored reading and routes to the history, contact, measuring
 * and settings screens. onCreate fills the summary views from the report array held by
 * MainActivity.mVariable and picks one of five risk images. onRestart recreates the activity so
 * that summary is re-read on each return. The history button shows the shared wait dialog and
 * posts the account through volley_post, whose callbacks dismiss it and either open the month list
 * or show an alert built from the reused dialogBtn builder.
 */
package com.sytalin.Streamline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Static, so one object shared by every instance; shown by the history button and dismissed by
     * both request callbacks, so volley_post expects it to be showing when called.
     */
    public static ProgressDialog dialog;

    /**
     * Null until the first volley_post call; stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;
    /**
     * Read from MainActivity when this instance is constructed, so MainActivity.mVolleyPost must
     * already be set; only ServerUrl[2] is used here.
     */
    private VolleyPost mVolleyPost=MainActivity.mVolleyPost;
    /**
     * One builder reused for every alert; each path resets title, message, cancelable flag and
     * positive button before create(), because the builder keeps whatever the previous alert set.
     */
    private AlertDialog.Builder dialogBtn;

    private TextView reportTime,reportHb,reportbp;
    private ImageView reportRisk;

    private String[] report=new String[5];

    private Button btnHis,btnCon,btnMea,btnSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        reportTime=(TextView) findViewById(R.id.reportTime);
        reportHb=(TextView) findViewById(R.id.hb);
        reportbp=(TextView) findViewById(R.id.bp);
        reportRisk=(ImageView) findViewById(R.id.reportRisk);
        // The returned array must hold at least five entries, since indexes 0 to 4 are read below.
        report= MainActivity.mVariable.Get_report();

        // Index 0 follows the last_record label, index 2 goes to the hb view, and indexes 3 and 4
        // are joined with a slash, e.g. 130 and 85 give 130/85.
        reportTime.setText(getResources().getString(R.string.last_record)+"  "+report[0]);
        reportHb.setText(report[2]);
        reportbp.setText(report[3]+"/"+report[4]);
        // Index 1 is parsed as an integer and bucketed in steps of 50: below 50 gives s1, 50–99
        // s2, 100–149 s3, 150–199 s4, 200 and above s5; e.g. 120 fails the first two tests and
        // shows s3. A value that is not an integer throws NumberFormatException here.
        if(Integer.parseInt(report[1])<50){
            reportRisk.setImageDrawable(getResources().getDrawable(R.drawable.s1));
        }else if(Integer.parseInt(report[1])<100){
            reportRisk.setImageDrawable(getResources().getDrawable(R.drawable.s2));
        }else if(Integer.parseInt(report[1])<150){
            reportRisk.setImageDrawable(getResources().getDrawable(R.drawable.s3));
        }else if(Integer.parseInt(report[1])<200){
            reportRisk.setImageDrawable(getResources().getDrawable(R.drawable.s4));
        }else {
            reportRisk.setImageDrawable(getResources().getDrawable(R.drawable.s5));
        }


        dialogBtn = new AlertDialog.Builder(this);

        btnHis=(Button) findViewById(R.id.btnHis);
        btnHis.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Indeterminate and cancelable; the message view only exists after show(), so it
                // is looked up afterwards to enlarge its text.
                dialog = ProgressDialog.show(HomeActivity.this, "", getResources().getString(R.string.alert_wait), true, true);
                TextView msg=(TextView)dialog.findViewById(android.R.id.message);
                msg.setTextSize(22);

                // Request body is {"Command":"0x0017","Condition":[account]}, with the logged-in
                // account as the single condition entry.
                JSONObject CommandObj = new JSONObject();
                JSONArray WhereArray=new JSONArray();
                WhereArray.put(MainActivity.mVariable.Get_Account());

                try {
                    CommandObj.put("Command", "0x0017");
                    CommandObj.put("Condition", WhereArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                volley_post(mVolleyPost.ServerUrl[2] + "android_list.php", CommandObj);
            }
        });

        btnCon=(Button) findViewById(R.id.btnCon);
        btnCon.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent i=new Intent();
                i.setClass(HomeActivity.this,Contact.class);
                startActivity(i);
            }
        });

        btnMea=(Button) findViewById(R.id.btnMea);
        btnMea.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                // No paired blood pressure meter yet: go to scanning, else measure
                if(MainActivity.mBP.readData(HomeActivity.this, "Truly_mac","bpmac","尚未配对血压计").isEmpty() | MainActivity.mBP.readData(HomeActivity.this, "Truly_mac","bpmac","尚未配对血压计").equals("尚未配对血压计")){

                    Intent i=new Intent();
                    i.setClass(HomeActivity.this,Scan.class);
                    startActivity(i);
                }else {
                    Intent i=new Intent();
                    i.setClass(HomeActivity.this,Measur.class);
                    startActivity(i);
                }
            }
        });

        btnSet=(Button) findViewById(R.id.btnSet);
        btnSet.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent i=new Intent();
                i.setClass(HomeActivity.this,Setting_v2.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the activity when it returns from the stopped state, so onCreate runs again and
        // reloads the report summary from mVariable.
        recreate();
    }

    /**
     * Posts data as JSON to Url and reacts to the answer. Volley delivers both callbacks on the
     * main thread, so they may touch views. The queue is created on the first call.
     */
    public final void volley_post(String Url, JSONObject data){

        // Locking the activity keeps two concurrent calls from both seeing a null queue and
        // creating two queues.
        synchronized (this) {

            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(HomeActivity.this);
                mRequestQueue.start();
            }
            final JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, Url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("結果:" + response);

                            JSONArray dataArray=null;
                            // Closed before any parsing, so every outcome below ends with the wait
                            // dialog gone.
                            dialog.dismiss();

                            // Serialising and parsing again gives a separate JSONObject with the
                            // same content.
                            String StrResponse = response.toString();
                            JSONObject jsonParser;

                            // If parsing throws, the failure alert is shown; the wait dialog is
                            // already gone at that point.
                            try {
                                jsonParser = new JSONObject(StrResponse);

                                System.out.println("dd:" + jsonParser.getString("Status"));
                                // Only status 0xFF58 is read further; any other status shows the
                                // no-record alert below.
                                if(jsonParser.getString("Status").equals("0xFF58")){
                                    System.out.println("dd1:" + jsonParser.getString("Status"));
                                    // The data field is a string that itself holds a JSON array; a
                                    // missing field or text that is not an array throws
                                    // JSONException and lands in the catch.
                                    String data=jsonParser.getString("data");
                                    dataArray=new JSONArray(data);

                                    if (dataArray.length()>0){
                                        Intent i=new Intent();
                                        i.setClass(HomeActivity.this,SelectMonth.class);
                                        // The year title is the first entry's text before the
                                        // first space, then before the first hyphen, so an entry
                                        // shaped YYYY-MM-DD hh:mm yields YYYY. Only the first
                                        // entry is read, and the intent carries no extras.
                                        MainActivity.mVariable.Set_yearTitle(dataArray.get(0).toString().split(" ")[0].split("\\-")[0]);

                                        startActivity(i);
                                    }else {
                                        dialogBtn.setTitle(R.string.alert_attention);
                                        dialogBtn.setCancelable(false);
                                        dialogBtn.setMessage(R.string.no_repord);
                                        dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                            }
                                        });
                                        final AlertDialog dialog=dialogBtn.create();
                                        // AlertDialog creates its buttons and message view only
                                        // when shown, so resizing must follow show().
                                        dialog.show();
                                        final Button btn2=dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                        btn2.setTextSize(32);
                                        TextView msg=(TextView)dialog.findViewById(android.R.id.message);
                                        msg.setTextSize(28);
                                    }
                                }else{
                                    dialogBtn.setTitle(R.string.alert_attention);
                                    dialogBtn.setCancelable(false);
                                    dialogBtn.setMessage(R.string.no_repord);
                                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                        }
                                    });
                                    final AlertDialog dialog=dialogBtn.create();
                                    dialog.show();
                                    final Button btn2=dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    btn2.setTextSize(32);
                                    TextView msg=(TextView)dialog.findViewById(android.R.id.message);
                                    msg.setTextSize(28);
                                }

                            } catch (JSONException e) {
                                // Reached when Status or data is missing or malformed; shows the
                                // upload-failed text.
                                dialogBtn.setTitle(R.string.alert_Title_Error);
                                dialogBtn.setCancelable(false);
                                dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                                // A null listener replaces the one an earlier alert left on the
                                // shared builder.
                                dialogBtn.setPositiveButton(R.string.alert_ok, null);
                                dialogBtn.create().show();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("結果:" + error.getMessage());

                            // Network errors and timeouts arrive here once Volley's retries are
                            // used up.
                            dialog.dismiss();
                            dialogBtn.setTitle(R.string.alert_Title_Error);
                            dialogBtn.setCancelable(false);
                            dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                            dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the error flag in mVariable when the user
                                    // acknowledges the error.
                                    MainActivity.mVariable.Set_errMas(false);
                                }
                            });
                            final AlertDialog dialog = dialogBtn.create();
                            dialog.show();
                            final Button btn2 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            btn2.setTextSize(32);
                            final Button btn3 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                            btn3.setTextSize(32);
                            TextView msg = (TextView) dialog.findViewById(android.R.id.message);
                            msg.setTextSize(28);

                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // First timeout 500 000 ms, one retry, and a multiplier of 1.0 that adds the current
            // timeout again, so the retry waits up to 1 000 000 ms.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
            // Tagging with the activity lets onDestroy cancel exactly the requests this instance
            // queued.
            jsonRequest.setTag(this);
            mRequestQueue.add(jsonRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            // Volley delivers no callback for cancelled requests, so no dialog is touched on a
            // destroyed activity; stop() then halts the queue's threads.
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }
    }
}
