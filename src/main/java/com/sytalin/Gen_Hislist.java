/*
 * Shows one month's readings as a list and opens the detail screen for a tapped row. onCreate
 * picks the source: when the intent carries isformS true, the JSON array string in the data extra
 * goes straight to parseJson. Otherwise buildDate shows the progress dialog and volley_post
 * requests the same list, whose Parameter string reaches parseJson on success. parseJson fills the
 * parallel field arrays and the items list behind itemAdapter, which the click listener from
 * processControllers reads to pass one row on to Gen_BpResult.
 */
package com.sytalin;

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
import com.sytalin.Streamline.Item;
import com.sytalin.Streamline.ItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the readings of one month. Rows come either from JSON handed over by Gen_SelectMonth
 * (isFromSelectMonth true) or from this activity's own request, built from the year and month
 * stored in MainActivity.mVariable.
 */
public class Gen_Hislist  extends AppCompatActivity {
	// 本地變數
	private ListView 		item_list;
	private TextView 		mTitle;
	private SharedPreferences 	settings;
	private String lan;
	
    // 網路變數
    public static ProgressDialog dialog;    
    /**
     * Created lazily by volley_post and stopped in onDestroy; stays null on the isformS path,
     * where no request is made.
     */
    private RequestQueue mRequestQueue;
    /**
     * Read from MainActivity when this activity is constructed; only its ServerUrl[2] base is
     * used, in buildDate.
     */
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    private String data;
    /**
     * Parallel arrays with one slot per element of the parsed JSON array; index i of each belongs
     * to the same reading.
     */
    private String[] upload_time,low_pressure,high_pressure,heartbeat,symptoms_state_id;
    private String[] symptoms_state,id,score,pulse_disserence;
    /**
     * Rows behind itemAdapter; parseJson appends to it without clearing.
     */
    private List<Item> items;
    /**
     * Set from the isformS extra; an absent extra reads as false, which selects the request path.
     */
    private boolean isFromSelectMonth=false;
    /**
     * One builder reused for every alert; each alert sets title, message and button again before
     * create, overwriting what the previous alert left.
     */
    private AlertDialog.Builder dialogBtn;  
    private ItemAdapter itemAdapter;    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gen_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Handled items return true; anything else takes the superclass result.
		boolean result = true;
		switch (id) {
		// 回上一頁
		case android.R.id.home:
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing Gen_SelectMonth in the task, closing
			// activities above it, instead of stacking a new copy; this activity is then finished
			// as well.
			Intent intent = new Intent(this, Gen_SelectMonth.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);			
			kill_activity();
			break;
		case R.id.gen_gohome:
			Intent i = new Intent();
			// Going home starts the tab screen but leaves this activity in place.
			i.setClass(this, MainTabActivity.class);
			startActivity(i);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gen__hislist);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // The language is read before processViews, which sizes the title from it.
        settings = getSharedPreferences("Lan", MODE_PRIVATE);
    	lan = settings.getString("selectlan", "简中");
    	processViews();
    	// processControllers attaches its listener to item_list, so processViews must have looked
    	// the list up first.
    	processControllers();
    	dialogBtn = new AlertDialog.Builder(this);
    	// items must exist before parseJson runs on either path, since parseJson adds to it.
    	items=new ArrayList<Item>();
    	// 確認上一個報表來源
    	isFromSelectMonth   = getIntent().getBooleanExtra("isformS",false); 
    	if (isFromSelectMonth){
    		//從s模式來的
    		data	  = getIntent().getStringExtra("data");
    		System.out.println("data:"+data);
    		parseJson(data);
    	}else{
    		//從c模式來的
    		buildDate();	    	
    	}
    	
    	
	}
	
	/**
	 * Expects a JSON array whose elements each hold the nine keys read below; getString throws on
	 * a missing key. A JSONException ends the loop and is only printed, so rows added before it
	 * stay shown. For a one-element array, items grows by one Item built from element 0. On an
	 * empty array the loop never runs and no adapter is set.
	 */
	public void parseJson(String data){
		JSONArray dataArray;
		try {			
			dataArray = new JSONArray(data);
		    // Every array is sized to the element count so index i lines up across them.
		    upload_time   	  = new String[dataArray.length()];	
		    low_pressure   	  = new String[dataArray.length()];	
		    high_pressure   	  = new String[dataArray.length()];	
		    heartbeat   	  = new String[dataArray.length()];	
		    symptoms_state_id = new String[dataArray.length()];	    	    
		    symptoms_state   	  = new String[dataArray.length()];
		    id   	  = new String[dataArray.length()]; 
		    score   	  = new String[dataArray.length()];
		    
		    pulse_disserence   	  = new String[dataArray.length()];
			for(int i=0;i<dataArray.length();i++){
			    upload_time[i]	= dataArray.getJSONObject(i).getString("upload_time");
				low_pressure[i]  	= dataArray.getJSONObject(i).getString("low_pressure");
				high_pressure[i]  = dataArray.getJSONObject(i).getString("high_pressure");
				heartbeat[i]  	= dataArray.getJSONObject(i).getString("heartbeat");
				symptoms_state_id[i]  = dataArray.getJSONObject(i).getString("symptoms_state_id");
				symptoms_state[i]  	  = dataArray.getJSONObject(i).getString("symptoms_state");
				id[i]  	  = dataArray.getJSONObject(i).getString("id");
				score[i]  	  	= dataArray.getJSONObject(i).getString("score");
				pulse_disserence[i] = dataArray.getJSONObject(i).getString("pulse_disserence");
				
				System.out.println("upload_time: "+upload_time[i]);
				
				// The click listener reads these values back through Item's getters, sending
				// getRisk() under the score key.
				items.add(new Item(id[i],upload_time[i],score[i],high_pressure[i], low_pressure[i],heartbeat[i],symptoms_state[i],pulse_disserence[i],symptoms_state_id[i]));
				
				itemAdapter = new ItemAdapter(this, R.layout.single_item, items);
				item_list.setAdapter(itemAdapter);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	

	
    private void processViews() {
    	item_list     = (ListView) findViewById(R.id.gen_list);
    	mTitle = (TextView)findViewById(R.id.myTitle);
    	mTitle.setText(R.string.select_record);
    	mTitle.setTextColor(getResources().getColor(R.color.colortext2));
    	if (lan.equals("English") || lan.equals("Deutsch")){
    		mTitle.setTextSize(22);
    	}
    }
    // 建立事件觸發控制器
    private void processControllers() {


    	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = itemAdapter.getItem(position);    
             // 切換頁面傳遞資料
                Intent i = new Intent();
    			i.putExtra("id",item.getId());
    			i.putExtra("upload_time" ,item.getDatetime());
    			i.putExtra("high_pressure",item.gethigh_pressure());
    			i.putExtra("low_pressure",item.getlow_pressure());
    			i.putExtra("heartbeat",item.getheartbeat());
    			i.putExtra("symptoms_state_id",item.getsymptoms_state_id());
    			i.putExtra("symptoms_state",item.getsymptoms_state());
    			i.putExtra("score",item.getRisk());
    			i.putExtra("pulse_disserence",item.getpulse_disserence());
    			i.setClass(Gen_Hislist.this, Gen_BpResult.class);
    			startActivity(i);
    			kill_activity();
            }
        };
        item_list.setOnItemClickListener(itemListener);
    	

    }
    
    private void buildDate(){
    	String yy=MainActivity.mVariable.get_genYear();
    	String mm=MainActivity.mVariable.get_genMonth();
    	// Progress顯示
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.alert_wait), true, true);
        TextView v1 = (TextView) dialog.findViewById(android.R.id.message);
        v1.setTextSize(22);        
        // The request body has two keys: the Command string and a Condition array of [account,
        // year-month]. With year value yy and stored month "03", Condition is [account, "yy-03"].
        JSONObject CommandObj = new JSONObject();
        JSONArray WhereArray = new JSONArray();
        WhereArray.put(MainActivity.mVariable.Get_Account());
        WhereArray.put(yy+"-"+mm);
        try {
            CommandObj.put("Command", "0x0008");
            CommandObj.put("Condition", WhereArray);
        } catch (JSONException e) {
            // A failure here is only printed; the post still goes out with whatever keys were set.
            e.printStackTrace();
        }
        System.out.println(CommandObj);
        // The endpoint is the third ServerUrl entry plus android_list.php; Gen_SelectMonth posts
        // the same command to the same address.
        volley_post(mVolleyPost.ServerUrl[2] + "android_list.php", CommandObj);
    }
    /**
     * Builds the RequestQueue on the first call and posts data as the JSON body. A Status of "0xFFF7"
     * parses Parameter into rows, any other Status shows the no-record notice, and a network error
     * shows the failure notice.
     */
    public final void volley_post(String Url,final JSONObject data) {
        // Synchronizing on the activity keeps two concurrent calls from each creating a queue.
        synchronized (this) {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
                mRequestQueue.start();
            }
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, Url, data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            System.out.println("結果:" + response);
                            // Dismisses the progress dialog shown by buildDate before the result
                            // is handled.
                            dialog.dismiss();
                            JSONObject jsonParser;
                            String StrResponse = response.toString();
                            try {
                                jsonParser = new JSONObject(StrResponse);
                                if (jsonParser.getString("Status").equals("0xFFF7")){
                                	// Parameter is read as a string and must itself be a JSON
                                	// array for parseJson to produce rows.
                                	parseJson(jsonParser.getString("Parameter"));
                                }else{
                                	// 警告
                                    dialogBtn.setTitle(R.string.alert_attention);
                                    // Not cancelable, so the notice stays until OK is pressed; OK
                                    // only closes it and the list stays empty.
                                    dialogBtn.setCancelable(false);
                                    dialogBtn.setMessage(R.string.no_repord);
                                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            return;
                                        }
                                    });
                                    final AlertDialog dialog = dialogBtn.create();
                                    // 设置字体大小
                                    dialog.show();
                                    // Button and message sizes are set after show(), once the
                                    // dialog's views exist.
                                    Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    btn1.setTextSize(32);
                                    TextView v1 = (TextView) dialog.findViewById(android.R.id.message);
                                    v1.setTextSize(28); 
                                }

                            } catch (JSONException je) {
                                // Reached when Status or Parameter is missing from the response;
                                // shows the failure notice at default text sizes.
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
                    // 警告
                    dialogBtn.setTitle(R.string.alert_Title_Error);
                    dialogBtn.setCancelable(false);
                    dialogBtn.setMessage(R.string.alert_upload_failed_msg);
                    dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK clears the errMas flag kept in MainActivity.mVariable.
                            MainActivity.mVariable.Set_errMas(false);
                            return;
                        }
                    });
                    final AlertDialog dialog = dialogBtn.create();
                    // 设置字体大小
                    dialog.show();
                    Button btn2 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn2.setTextSize(32);

                    Button btn3 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    btn3.setTextSize(32);
                    TextView v2 = (TextView) dialog.findViewById(android.R.id.message);
                    v2.setTextSize(28); 
                }
            }) {
                @Override
                public Map<String, String> getHeaders()  {
                    // Declares JSON both for the body sent and the answer expected.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");

                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            // Each attempt waits up to 500000 ms before timing out, with Volley's default retry
            // count and backoff multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The tag lets onDestroy cancel this request by the activity reference.
            jsonRequest.setTag(this);
            mRequestQueue.add(jsonRequest);
        }
    }
	private void kill_activity() {
		Gen_Hislist.this.finish();			
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelAll(this) drops pending requests tagged in volley_post so their listeners do not
        // run after destruction, then the queue stops. The null check covers the isformS path,
        // where no queue was made.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }
    }
}
