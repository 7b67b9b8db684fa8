/*
 * Shows the user's profile as a list, loads it from a server and sends single-field edits back,
 * and also offers rows for clearing a paired blood-pressure meter, switching layout edition,
 * switching language and logging out. Each load or update uses two HandlerThreads. A request task
 * builds a JSON command and hands it to the shared VolleyPost. A waiter task blocks in wait() on a
 * thread object used as a monitor until notified, then reads the reply code from
 * MainActivity.mVariable. A separate timeout thread shows a server-failure alert unless the errMas
 * flag has been set true within 28 seconds, and the waiters interrupt it once a reply arrives.
 * Replies go through parseJson into string fields, and add_array turns those fields into list
 * rows.
 */
package com.sytalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {

	/**
	 * Read from MainActivity's static field when the fragment is constructed. Each task calls
	 * SetJson on it and then volley_post, so the JSON set just before a post is the one sent.
	 */
	private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
	/**
	 * Relative endpoint passed to volley_post for both the profile query and the field update.
	 */
	private String Url = "android_user_info.php";
	private Context mContext;
	private Context mContextApp;
	private ListView Setlist;
	/**
	 * Progress dialog for the initial load; add_array and awaitSettingsReply dismiss it.
	 */
	private ProgressDialog dialog;
	/**
	 * Progress dialog for an update; it stays null until the first edit is confirmed.
	 */
	private ProgressDialog dialog2;
	private ArrayAdapter adapter;
	/**
	 * Two slots: [0] is the server field key and [1] the new value. A dialog's OK handler fills
	 * them on the UI thread just before settingsUpdateTask reads them on the GetUpSetting thread.
	 */
	private String[] NewData;
	private HandlerThread GetSetting;
	private HandlerThread GetUpSetting;
	private MainTabActivity mainTabActivity;
	/**
	 * One builder reused for the failure and timeout alerts, so each use sets its own message and
	 * button again before create().
	 */
	private AlertDialog.Builder dialogBtn;
	private Handler SettingHan;
	private Handler UpSettingHan;
	/**
	 * True when the last parsed reply carried a profile object; it selects which branch of
	 * add_array runs.
	 */
	private boolean SerData;
	private String user_address, user_body_weight, user_age, user_name, user_body_height, user_sex, user_blood;
	private String ASC_sn = "";

	/**
	 * Static and used as the lock and wait/notify monitor for both the query task and
	 * awaitSettingsReply, besides being a looper thread.
	 */
	public static HandlerThread CtrlSet;
	private Handler CtrlSetHandler;

	/**
	 * Same role as CtrlSet, but for the update task and awaitUpdateReply.
	 */
	public static HandlerThread CtrlUpSet;
	private Handler CtrlUpSetHandler;

	private String client_sn;
	private String lan;
	private String blood;
	private String edition;
	private int sex;
	private SharedPreferences settings;
	private SharedPreferences layoutSw;
	/**
	 * These flags tell timeoutMonitor that dialog or dialog2 has been created, so it dereferences
	 * a dialog only once it exists.
	 */
	private boolean mdialog = false;
	private boolean mdialog2 = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("=====>", "SettingFragment onAttach");
		// The host must be a MainTabActivity, or the cast throws ClassCastException. The two
		// contexts it returns are used later for volley_post and for saveData.
		mainTabActivity = (MainTabActivity) activity;
		mContext = mainTabActivity.getContextAct();
		mContextApp = mainTabActivity.getContextApp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("=====>", "SettingFragment onCreateView");
		return inflater.inflate(R.layout.fragment_setting, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("=====>", "SettingFragment onActivityCreated");
		// Set before the progress dialog appears so timeoutMonitor may dismiss it.
		mdialog = true;
		dialog = ProgressDialog.show(getActivity() // context
				, getResources().getString(R.string.alert_getdata) // title
				, getResources().getString(R.string.alert_wait) // message
				, true);
		((TextView) dialog.findViewById(android.R.id.message)).setTextSize(22);
		dialogBtn = new AlertDialog.Builder(getActivity());
		GetSetting = new HandlerThread("GetSetting");
		CtrlSet = new HandlerThread("CtrlSet");

		GetUpSetting = new HandlerThread("GetUpSetting");
		CtrlUpSet = new HandlerThread("CtrlUpSet");
		// A thread constructed just above is not yet alive, so the start() branch is the one taken
		// here and in the three checks below.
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

		// HandlerThread.getLooper() blocks until the started thread has prepared its looper, so
		// the handlers are created only after all four start() calls.
		UpSettingHan = new Handler(GetUpSetting.getLooper());
		CtrlUpSetHandler = new Handler(CtrlUpSet.getLooper());
		SettingHan = new Handler(GetSetting.getLooper());
		CtrlSetHandler = new Handler(CtrlSet.getLooper());
		// The query and its waiter run on different threads but both synchronize on CtrlSet.
		// Because wait() releases that monitor, the query task can enter its block while the
		// waiter is parked.
		SettingHan.post(settingsQueryTask);
		CtrlSetHandler.post(awaitSettingsReply);
		timeout = new Thread(timeoutMonitor);
		if (timeout.isAlive()) {
			// errMas is cleared before the monitor starts, so only a waiter setting it true within
			// the 28 s window suppresses the warning.
			MainActivity.mVariable.Set_errMas(false);
			timeout.run();
		} else {
			MainActivity.mVariable.Set_errMas(false);
			timeout = new Thread(timeoutMonitor);
			timeout.start();
		}
		/**
		 * 建立listview Item點擊事件
		 */
		Setlist = (ListView) getView().findViewById(R.id.setlist);
		// The adapter starts empty and is filled by add_array once a reply is handled. Its row
		// order matches the ids in the switch below.
		adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
		NewData = new String[2];
		Setlist.setAdapter(adapter);
		Setlist.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// For an ArrayAdapter the id equals the position. Rows 0–6 pass the server field
				// key as tableStr; rows 7–10 pass message text. Types: 0 free text, 1 sex choice,
				// 2 language or blood choice, 3 meter reset, 4 logout, 5 layout edition.
				switch ((int) id) {
				case 0:
					showSettingDialog("user_name", R.string.title_person_name, 0);
					break;
				case 1:
					showSettingDialog("user_age", R.string.title_person_age, 0);
					break;
				case 2:
					showSettingDialog("user_sex", R.string.title_person_sex, 1);
					break;
				case 3:
					showSettingDialog("user_blood", R.string.title_person_blood, 2);
					break;

				case 4:
					showSettingDialog("user_body_height", R.string.title_person_height, 0);
					break;
				case 5:
					showSettingDialog("user_body_weight", R.string.title_person_weight, 0);
					break;
				case 6:
					showSettingDialog("user_address", R.string.title_person_address, 0);
					break;
				case 7: {
					showSettingDialog(getString(R.string.BP_setting_2), R.string.BP_setting, 3);
					break;
				}
				case 8:
					showSettingDialog(getString(R.string.layout_settings), R.string.layout_settings, 5);
					break;
				case 9:
					// Type 2 serves both language and blood; showSettingDialog tells them apart by
					// comparing tableStr with the Languages string.
					showSettingDialog(getString(R.string.Languages), R.string.Languages, 2);
					break;
				case 10:
					showSettingDialog(getString(R.string.logout_msg), R.string.logout, 4);
					break;
				default:
					break;
				}

			}

		});
	}

	/**
	 * Builds and shows one AlertDialog chosen by type. Types 0 and 1 and the blood variant of type
	 * 2 send a field update: they fill NewData, post settingsUpdateTask and awaitUpdateReply,
	 * restart the timeout monitor and show dialog2. The other types act on local preferences or
	 * the activity. Button text is enlarged after show(), because getButton returns the buttons
	 * only once the dialog is shown.
	 */
	private void showSettingDialog(final String tableStr, final int titleId, int type) {
		if (type == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final String[] editiontype = { getResources().getString(R.string.general_edition), getResources().getString(R.string.special_edition) };
			final String[] editionCodes = { "Gen", "St" };
			final List<String> editionList = Arrays.asList(editionCodes);
			// Reset to match the preselected index 0, so pressing OK without touching the list
			// saves "Gen".
			edition = "Gen";
			builder.setSingleChoiceItems(editiontype, 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the code array that runs parallel to the labels; picking the
					// second label stores "St".
					edition = editionList.get(which);
				}

			});
			builder.setCancelable(false);
			builder.setTitle(titleId);
			builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.out.println(edition);
					layoutSw = getActivity().getSharedPreferences("Layout", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = layoutSw.edit();
					// The choice is stored with the "Sw" flag set true. A fresh MainActivity is
					// then started and the host activity is finished.
					editor.putString("selectlayout", edition);
					editor.putBoolean("Sw", true);
					editor.commit();
					Intent i = new Intent();
					i.setClass(getActivity(), MainActivity.class);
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
			Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btn1.setTextSize(32);
			Button btn2 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			btn2.setTextSize(32);
		} else if (type == 4) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(titleId);
			builder.setMessage(tableStr);
			builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// AutoLogin is stored as "F" under the "Truly_mac" store before the host
					// activity's own kill_activity runs.
					MainActivity.mBP.saveData(mContextApp, "Truly_mac", "AutoLogin", "F");
					mainTabActivity.kill_activity();
				}
			});

			builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}

			});

			AlertDialog dialog = builder.create();
			dialog.show();
			Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btn1.setTextSize(32);
			Button btn2 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			btn2.setTextSize(32);

			TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
			messageText.setTextSize(22);
		} else if (type == 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(titleId);
			builder.setMessage(tableStr);
			builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// True for the row 7 call, the only one that passes BP_setting as its title.
					// The stored bpmac is replaced by placeholder text and the list is redrawn.
					if (getString(titleId).equals(getString(R.string.BP_setting))) {
						MainActivity.mBP.saveData(mContextApp, "Truly_mac", "bpmac", "尚未配对血压计");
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
			Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btn1.setTextSize(32);
			Button btn2 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			btn2.setTextSize(32);

			TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
			messageText.setTextSize(22);
		} else if (type == 2) {
			if (tableStr.equals(getString(R.string.Languages))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				final String[] lantype = { "简中", "繁中", "English", "Deutsch" };
				final List<String> lanList = Arrays.asList(lantype);
				// Reset to the preselected first entry, so OK with no selection applies Simplified
				// Chinese.
				lan = "简中";
				builder.setSingleChoiceItems(lantype, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						lan = lanList.get(which);
					}

				});
				builder.setCancelable(false);
				builder.setTitle(titleId);
				builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						settings = getActivity().getSharedPreferences("Lan", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// The current configuration is copied, changed and applied through
						// updateConfiguration. The choice is also saved under "selectlan", and
						// recreate() rebuilds the screen in the new locale.
						Configuration config = new Configuration(getResources().getConfiguration());
						if (lan.equals("繁中")) {
							config.locale = Locale.TRADITIONAL_CHINESE;
							editor.putString("selectlan", "繁中");
						} else if (lan.equals("简中")) {
							config.locale = Locale.SIMPLIFIED_CHINESE;
							editor.putString("selectlan", "简中");
						} else if (lan.equals("English")) {
							config.locale = Locale.ENGLISH;
							editor.putString("selectlan", "English");
						} else if (lan.equals("Deutsch")) {
							Locale de = new Locale("de");
							config.locale = de;
							editor.putString("selectlan", "Deutsch");
						}
						editor.commit();
						getResources().updateConfiguration(config, getResources().getDisplayMetrics());

						// 更新语言后销毁activity,刷新界面
						getActivity().recreate();

					}
				});

				builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				});

				AlertDialog dialog = builder.create();
				dialog.show();
				Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				btn1.setTextSize(32);
				Button btn2 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				btn2.setTextSize(32);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				final String[] bloodtype = { "A", "B", "O", "AB" };
				final List<String> bloodList = Arrays.asList(bloodtype);
				// Reset to match the preselected "A".
				blood = "A";
				builder.setSingleChoiceItems(bloodtype, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						blood = bloodList.get(which);
					}

				});
				builder.setCancelable(false);
				builder.setTitle(titleId);
				builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						NewData[0] = tableStr;
						NewData[1] = blood;
						UpSettingHan.post(settingsUpdateTask);
						CtrlUpSetHandler.post(awaitUpdateReply);
						// A monitor still sleeping from an earlier request is interrupted and ends
						// silently in its catch, so only the new 28 s window applies.
						if (timeout.isAlive()) {
							MainActivity.mVariable.Set_errMas(false);
							timeout.interrupt();
							timeout = new Thread(timeoutMonitor);
							timeout.start();
						} else {
							MainActivity.mVariable.Set_errMas(false);
							timeout = new Thread(timeoutMonitor);
							timeout.start();
						}
						mdialog2 = true;
						dialog2 = ProgressDialog.show(mContext // context
								, "" // title
								, getResources().getString(R.string.alert_wait) // message
								, true);
						((TextView) dialog2.findViewById(android.R.id.message)).setTextSize(22);
					}
				});

				builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				});

				AlertDialog dialog = builder.create();
				dialog.show();
				Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				btn1.setTextSize(32);
				Button btn2 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				btn2.setTextSize(32);
			}
		} else if (type == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final String[] sexes = { getResources().getString(R.string.person_female), getResources().getString(R.string.person_man) };
			// The index is sent as the value: the female label at index 0 sends "0" and the male
			// label sends "1", which match the codes add_array maps back to labels.
			sex = 0;
			builder.setSingleChoiceItems(sexes, 0, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					sex = which;
					System.out.println(sex);
					System.out.println(which);
				}

			});
			builder.setCancelable(false);
			builder.setTitle(titleId);
			builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					NewData[0] = tableStr;
					NewData[1] = Integer.toString(sex);
					UpSettingHan.post(settingsUpdateTask);
					CtrlUpSetHandler.post(awaitUpdateReply);
					if (timeout.isAlive()) {
						MainActivity.mVariable.Set_errMas(false);
						timeout.interrupt();
						timeout = new Thread(timeoutMonitor);
						timeout.start();
					} else {
						MainActivity.mVariable.Set_errMas(false);
						timeout = new Thread(timeoutMonitor);
						timeout.start();
					}
					mdialog2 = true;
					dialog2 = ProgressDialog.show(mContext // context
							, "" // title
							, getResources().getString(R.string.alert_wait) // message
							, true);
					((TextView) dialog2.findViewById(android.R.id.message)).setTextSize(22);

				}
			});

			builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}

			});

			AlertDialog dialog = builder.create();
			dialog.show();
			Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btn1.setTextSize(32);
			Button btn2 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			btn2.setTextSize(32);
		} else {

			// Free-text editor for name, age, height, weight and address.
			final View item = LayoutInflater.from(getActivity()).inflate(R.layout.setting_view, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(titleId);
			builder.setView(item);
			final DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText editText = (EditText) item.findViewById(R.id.Edtxt);
					String data = editText.getText().toString();
					boolean cancel = false;
					View focusView = null;

					// 使用者輸入欄位不得為空
					if (TextUtils.isEmpty(data)) {
						editText.setError(getString(R.string.error_field_required));
						focusView = editText;
						cancel = true;
					}

					if (cancel) {
						// 如果任一欄位有問題就focus在該欄,以提醒使用者
						focusView.requestFocus();
					} else {
						// Reads the field again rather than using data; the text is the same one
						// just checked as non-empty.
						NewData[0] = tableStr;
						NewData[1] = editText.getText().toString();
						UpSettingHan.post(settingsUpdateTask);
						CtrlUpSetHandler.post(awaitUpdateReply);
						if (timeout.isAlive()) {
							MainActivity.mVariable.Set_errMas(false);
							timeout.interrupt();
							timeout = new Thread(timeoutMonitor);
							timeout.start();
						} else {
							MainActivity.mVariable.Set_errMas(false);
							timeout = new Thread(timeoutMonitor);
							timeout.start();
						}
						mdialog2 = true;
						dialog2 = ProgressDialog.show(mContext // context
								, "" // title
								, getResources().getString(R.string.alert_wait) // message
								, true);
						((TextView) dialog2.findViewById(android.R.id.message)).setTextSize(22);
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
					// The custom listener replaces the default one, which would close the dialog
					// on any click, so save runs its check and this line decides whether to
					// dismiss.
					save.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					if (!TextUtils.isEmpty(((EditText) item.findViewById(R.id.Edtxt)).getText()))
						dialog.dismiss();
				}
			});
			Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btn1.setTextSize(32);
			Button btn2 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			btn2.setTextSize(32);
		}
	}

	/**
	 * Sends command "0x0013" with the account as its only condition. The CtrlSet monitor is held
	 * while the command is built and posted; a JSONException is only logged, and the command is
	 * still posted.
	 */
	private Runnable settingsQueryTask = new Runnable() {
		@Override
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
				mVolleyPost.volley_post(mContext, Url, "Set");
			}
		}
	};
	/**
	 * Parks on CtrlSet until notified. Reply code "0xFFF8" counts as success: errMas is set true
	 * and the timeout is interrupted so no warning appears. The reply is then parsed on this
	 * thread and the rows are rebuilt on the UI thread. Any other code shows the failure alert
	 * from this thread.
	 */
	private Runnable awaitSettingsReply = new Runnable() {
		@Override
		public void run() {
			synchronized (CtrlSet) {
				try {
					System.out.println("Waiting for Server response...");
					// This blocks until CtrlSet is notified. An interrupt ends the task.
					CtrlSet.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// onDestroy interrupts CtrlSet, so a waiter still parked at that point leaves
					// here without reading any reply.
					return;
				}
				if (MainActivity.mVariable.Get_rep_str().equals("0xFFF8")) {
					SystemClock.sleep(50);
					MainActivity.mVariable.Set_errMas(true);
					if (timeout != null) {
						timeout.interrupt();
					}
					parseJson();
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							add_array();
						}
					});
				} else {
					MainActivity.mVariable.Set_errMas(true);
					if (timeout != null) {
						timeout.interrupt();
					}
					dialog.dismiss();
					dialogBtn.setMessage(R.string.set_data_collection_failed);
					dialogBtn.setCancelable(false);
					dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					AlertDialog dialog = dialogBtn.create();
					dialog.show();
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
					TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
					messageText.setTextSize(28);
				}
			}
		}
	};

	/**
	 * Sends command "0x0021" with the account as condition and NewData as parameters. Confirming
	 * blood type "AB" sends Condition1 "user_blood" and Condition2 "AB".
	 */
	private Runnable settingsUpdateTask = new Runnable() {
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
				mVolleyPost.volley_post(mContext, Url, "Set");
			}
		}
	};
	private Runnable awaitUpdateReply = new Runnable() {
		public void run() {
			synchronized (CtrlUpSet) {
				try {
					System.out.println("Waiting for Server response...2");
					CtrlUpSet.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				// "0xFFF9" counts as a successful update. The reply is parsed again with
				// parseJson, so the list shows the profile data held after the write, and dialog2
				// is dismissed on the UI thread along with the redraw.
				if (MainActivity.mVariable.Get_rep_str().equals("0xFFF9")) {
					SystemClock.sleep(50);
					MainActivity.mVariable.Set_errMas(true);
					if (timeout != null) {
						timeout.interrupt();
					}
					parseJson();
					getActivity().runOnUiThread(new Runnable() {
						@Override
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

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					AlertDialog dialog = dialogBtn.create();
					dialog.show();
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
					TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
					messageText.setTextSize(28);
				}
			}
		}
	};
	/**
	 * The current timeout monitor thread. Each request replaces it, and the waiters, the alert's
	 * OK button and onDestroy interrupt it.
	 */
	private Thread timeout;
	/**
	 * Runs on its own thread, so each sleep pauses this monitor. An
	 * interrupt during either sleep ends the run through the catch, with no warning. The warning
	 * appears only if errMas is still false 28 s after start (20 s + 8 s).
	 */
	private Runnable timeoutMonitor = new Runnable() {
		@Override
		public void run() {
			// Upload timeout
			try {
				// Cancel pending requests after 20 s, then warn if no reply arrived
				Thread.sleep(20000);
				// Volley's cancelAll(tag) drops queued requests whose tag equals mContext, then
				// the monitor waits 8 s more before checking for a reply.
				mVolleyPost.mRequestQueue.cancelAll(mContext);
				Thread.sleep(8000);
				// errMas still false means no waiter has handled a reply since it was last
				// cleared.
				if (!MainActivity.mVariable.Get_errMas()) {
					if (mdialog && dialog.isShowing()) {
						dialog.dismiss();
						mdialog = false;
					}
					if (mdialog2 && dialog2.isShowing()) {
						dialog2.dismiss();
						mdialog2 = false;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialogBtn.setTitle(getResources().getString(R.string.alert_server_failed));
							dialogBtn.setCancelable(false);
							dialogBtn.setMessage(getResources().getString(R.string.alert_upload_failed_msg));
							dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									timeout.interrupt();
									// Cleared again so the next request starts from the no-reply
									// state.
									MainActivity.mVariable.Set_errMas(false);
								}
							});
							AlertDialog dialog = dialogBtn.create();
							dialog.show();
							dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
							TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
							messageText.setTextSize(28);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads the "Parameter" text from the stored reply. The literal "false" means no profile. Any
	 * other text is parsed as a JSON object and its seven keys are read. org.json's getString
	 * turns a JSON null into the text "null", which add_array shows the same as an empty value. A
	 * missing key throws and is only logged, leaving SerData true with the fields read before that
	 * key updated.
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
	 * Rebuilds every row in the order the click ids expect: seven profile rows, then the four
	 * action rows at positions 7–10. Missing values show the us_null label. Both branches dismiss
	 * the load dialog.
	 */
	private void add_array() {
		if (SerData) {
			adapter.clear();
			if (user_name.equals("null") | user_name.equals("")) {
				adapter.add(getString(R.string.title_person_name) + " : " + getString(R.string.us_null));
			} else {
				adapter.add(getString(R.string.title_person_name) + " : " + user_name);
			}

			if (user_age.equals("null") | user_age.equals("")) {
				adapter.add(getString(R.string.title_person_age) + " : " + getString(R.string.us_null));
			} else {
				adapter.add(getString(R.string.title_person_age) + " : " + user_age);
			}

			// "1" shows the male label, "0" the female label, and "null" or "" the us_null label.
			if (user_sex.equals("1")) {
				adapter.add(getString(R.string.title_person_sex) + " : " + getString(R.string.person_man));
			} else if (user_sex.equals("0")) {
				adapter.add(getString(R.string.title_person_sex) + " : " + getString(R.string.person_female));
			} else if ((user_sex.equals("null") | user_sex.equals(""))) {
				adapter.add(getString(R.string.title_person_sex) + " : " + getString(R.string.us_null));
			}

			if (user_blood.equals("null") | user_blood.equals("")) {
				adapter.add(getString(R.string.title_person_blood) + " : " + getString(R.string.us_null));
			} else {
				adapter.add(getString(R.string.title_person_blood) + " : " + user_blood);
			}

			if (user_body_height.equals("null") | user_body_height.equals("")) {
				adapter.add(getString(R.string.title_person_height) + " : " + getString(R.string.us_null));
			} else {
				adapter.add(getString(R.string.title_person_height) + " : " + user_body_height);
			}

			if (user_body_weight.equals("null") | user_body_weight.equals("")) {
				adapter.add(getString(R.string.title_person_weight) + " : " + getString(R.string.us_null));
			} else {
				adapter.add(getString(R.string.title_person_weight) + " : " + user_body_weight);
			}

			if (user_address.equals("null") | user_address.equals("")) {
				adapter.add(getString(R.string.title_person_address) + " : " + getString(R.string.us_null));
			} else {
				adapter.add(getString(R.string.title_person_address) + " : " + user_address);
			}

			adapter.add(getString(R.string.BP_setting));
			adapter.add(getString(R.string.layout_settings));
			adapter.add(getString(R.string.Languages));
			adapter.add(getString(R.string.logout));

			dialog.dismiss();
		} else {
			// With no profile on the server, the rows keep their positions but show only labels,
			// so the click ids still match.
			adapter.clear();
			adapter.add(getString(R.string.title_person_name) + " : ");
			adapter.add(getString(R.string.title_person_age) + " : ");
			adapter.add(getString(R.string.title_person_sex) + " : ");
			adapter.add(getString(R.string.title_person_blood) + " : ");
			adapter.add(getString(R.string.title_person_height) + " : ");
			adapter.add(getString(R.string.title_person_weight) + " : ");
			adapter.add(getString(R.string.title_person_address) + " : ");
			adapter.add(getString(R.string.BP_setting));
			adapter.add(getString(R.string.layout_settings));
			adapter.add(getString(R.string.Languages));
			adapter.add(getString(R.string.logout));
			dialog.dismiss();
		}
	}

	/**
	 * Casts the int to a char, which keeps its low 16 bits, and wraps it as a one-character
	 * string. For example, 65 gives "A".
	 */
	public static String convertToASCII(int input) {
		char ch = (char) input;
		char[] chars = { ch };
		return new String(chars);
	}

	/**
	 * quit() stops a looper only between messages, so the two waiter threads are also interrupted
	 * to wake a task blocked in wait(). The timeout thread is interrupted so no alert appears
	 * after the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (SettingHan != null) {
			SettingHan.removeCallbacks(settingsQueryTask);
		}
		if (GetSetting != null) {
			GetSetting.quit();
		}
		if (CtrlSetHandler != null) {
			CtrlSetHandler.removeCallbacks(awaitSettingsReply);
		}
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
		if (timeout != null) {
			timeout.interrupt();
		}
	}

	/**
	 * Finishes the whole host activity, not just this fragment.
	 */
	private void kill_activity() {
		getActivity().finish();
	}
}
