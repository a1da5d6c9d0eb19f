/*
 * Lets the signed-in user switch location reporting on or off, pick a reporting interval and a
 * member status, and see the latest notice message. onCreate shows or hides sections by the
 * account Type and by whether GCM push is on, wires every button, and calls updateLocationButtons
 * to paint the current state. Each confirmed change shows the shared progressDialog and starts an
 * AsyncTask that sends the change through ApiComm off the UI thread. Without push, the task's
 * onPostExecute saves the value to the settings preferences, refreshes the session and buttons and
 * closes the dialog. With push, messageReceiver does that work when the matching update message
 * arrives; it is registered in onCreate and unregistered in onDestroy.
 */
package com.vellario.android.catchloc.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class StatusOperatorActivity extends Activity {
	
	/**
	 * Shared by every instance, and each confirmed action replaces it. It is dismissed in
	 * onPostExecute only when GCM is off, or in the receiver when one of the three update messages
	 * arrives, or with the activity in onDestroy.
	 */
	static ProgressDialog progressDialog;
	
	/**
	 * Details of the latest MSG_NOTICE message, written only by messageReceiver and read only by
	 * the view button, which passes them to LocationViewActivity as extras.
	 */
	float accuracy=0;
	double latitude=0;
	double longitude=0;
	String name="";
	String message="";
	long regDate=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.init();
	    // requestWindowFeature must come before setContentView, or the framework throws an
	    // AndroidRuntimeException.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // The layout, and every view id, string and drawable below, is resolved by
	    // CommonUtil.getResourceId from a type and a name string rather than through generated R
	    // fields.
	    setContentView(CommonUtil.getResourceId(this,"layout","catchloclibs_status_operator"));
	    
		// The receiver is registered before any action can start, so update messages for changes
		// made on this screen can be caught.
		IntentFilter messageFilter = new IntentFilter(Common.MESSAGE_ACTION);
		// The flag-taking overload exists from API 33. RECEIVER_NOT_EXPORTED stops broadcasts from
		// other apps reaching this receiver, and older versions fall back to the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, messageFilter);
		}

	    TextView text_title = (TextView) findViewById(CommonUtil.getResourceId(this,"id","text_title"));
	    // The title is the string resource followed by the user's Name in parentheses. For
	    // example, a Name of "Unit 7" gives the title text followed by "(Unit 7)".
	    text_title.setText(getString(CommonUtil.getResourceId(this,"string","catchloclibs_string_001"))+"("+Auth.getMyInfo(this).Name+")");
	    
	    LinearLayout layout_location_interval=(LinearLayout) findViewById(CommonUtil.getResourceId(this,"id","layout_location_interval"));
	    LinearLayout layout_location_enable=(LinearLayout) findViewById(CommonUtil.getResourceId(this,"id","layout_location_enable"));
	    LinearLayout layout_location_status=(LinearLayout) findViewById(CommonUtil.getResourceId(this,"id","layout_location_status"));
	    LinearLayout layout_location_message=(LinearLayout) findViewById(CommonUtil.getResourceId(this,"id","layout_location_message"));
	    
		// Type must not be null, because equals is called on it. TRUCK hides the status section,
		// TAXI hides the interval section, and any other type shows all four sections.
		if(Auth.getMyInfo(this).Type.equals("TRUCK")){
			
			layout_location_interval.setVisibility(View.VISIBLE);
			layout_location_enable.setVisibility(View.VISIBLE);
			layout_location_status.setVisibility(View.GONE);
			layout_location_message.setVisibility(View.VISIBLE);
			
		}else if(Auth.getMyInfo(this).Type.equals("TAXI")){
			
			layout_location_interval.setVisibility(View.GONE);
			layout_location_enable.setVisibility(View.VISIBLE);
			layout_location_status.setVisibility(View.VISIBLE);
			layout_location_message.setVisibility(View.VISIBLE);
			
		}else{
			
			layout_location_interval.setVisibility(View.VISIBLE);
			layout_location_enable.setVisibility(View.VISIBLE);
			layout_location_status.setVisibility(View.VISIBLE);
			layout_location_message.setVisibility(View.VISIBLE);
			
		}
	    
		// Without push the message section is hidden whatever the Type, because notice messages
		// only arrive through messageReceiver.
		if(GcmService.isGcmPushEnable(this)==false){
			layout_location_message.setVisibility(View.GONE);
		}
		
		// Positions 0 to 3 stand for 0 (realtime), 1, 5 and 10 minutes. ModifyLocationIntervalTask
		// and updateLocationButtons use the same order, so all three places must change together.
		String[] spinnerItems={"Realtime", "1 minute", "5 minute", "10 minute"};
		Spinner spinner = (Spinner) findViewById(CommonUtil.getResourceId(this,"id","spinner_location_interval"));
		ArrayAdapter<String> spinnerAdapter   = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,spinnerItems);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {

			}
			public void onNothingSelected(AdapterView parent) {

			}
		});
		

		LinearLayout btn_close = (LinearLayout) findViewById(CommonUtil.getResourceId(this,"id","btn_close"));
		btn_close.setClickable(true);
		btn_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				
				finish();
			}
			
		});
		
		TextView btn_message_all = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_message_all"));
		btn_message_all.setClickable(true);
		btn_message_all.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
			}
			
		});
		
		TextView btn_location_interval = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_interval"));
		btn_location_interval.setClickable(true);
		btn_location_interval.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				new AlertDialog.Builder(StatusOperatorActivity.this)
					.setTitle(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_Alert")))
					.setMessage(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_string_018")))
					.setPositiveButton(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_OK")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						    // The dialog is stored in the static field before the task starts, so
						    // onPostExecute or the receiver can dismiss it later. Being cancelable
						    // lets the back key close it while the request is still running.
						    progressDialog = ProgressDialog.show(StatusOperatorActivity.this, getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_Alert")), getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_Wait")));
						    progressDialog.setCancelable(true);
						    // The interval is read from the spinner at the moment OK is pressed,
						    // not when the spinner item was picked.
						    Spinner spinner = (Spinner) findViewById(CommonUtil.getResourceId(StatusOperatorActivity.this,"id","spinner_location_interval"));
						    int position = spinner.getSelectedItemPosition();
							ModifyLocationIntervalTask task = new ModifyLocationIntervalTask(StatusOperatorActivity.this,position);
							task.execute();
							
						}
					})
					.setNegativeButton(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_Cancel")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		
			}
			
		});
		
		// The on and off buttons each ask for confirmation first. On OK they call
		// setOperationLocation, which adds no second confirmation step.
		TextView btn_location_on = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_on"));
		btn_location_on.setClickable(true);
		btn_location_on.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				new AlertDialog.Builder(StatusOperatorActivity.this)
					.setTitle(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_Alert")))
					.setMessage(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_string_014")))
					.setPositiveButton(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_OK")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							setOperationLocation(true);
						}
					})
					.setNegativeButton(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_Cancel")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		
			}
			
		});
		
		TextView btn_location_off = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_off"));
		btn_location_off.setClickable(true);
		btn_location_off.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				new AlertDialog.Builder(StatusOperatorActivity.this)
					.setTitle(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_Alert")))
					.setMessage(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_string_015")))
					.setPositiveButton(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_OK")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							setOperationLocation(false);
						}
					})
					.setNegativeButton(getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_Cancel")), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		
			}
			
		});
		
		
		// Each of the six status buttons passes its own number, 1 to 6, to setOperationAction.
		// updateLocationButtons highlights the button whose number equals ObjectStatus.
		TextView btn_location_status_1 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_1"));
		btn_location_status_1.setClickable(true);
		btn_location_status_1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				setOperationAction(1);
		
			}
			
		});
		
		TextView btn_location_status_2 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_2"));
		btn_location_status_2.setClickable(true);
		btn_location_status_2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				setOperationAction(2);
		
			}
			
		});
		
		TextView btn_location_status_3 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_3"));
		btn_location_status_3.setClickable(true);
		btn_location_status_3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {


				setOperationAction(3);
		
			}
			
		});
		
		TextView btn_location_status_4 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_4"));
		btn_location_status_4.setClickable(true);
		btn_location_status_4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {


				setOperationAction(4);
		
			}
			
		});
		
		TextView btn_location_status_5 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_5"));
		btn_location_status_5.setClickable(true);
		btn_location_status_5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {


				setOperationAction(5);
		
			}
			
		});
		
		TextView btn_location_status_6 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_6"));
		btn_location_status_6.setClickable(true);
		btn_location_status_6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {


				setOperationAction(6);
		
			}
			
		});
		
		TextView btn_location_view = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_view"));
		btn_location_view.setClickable(true);
		btn_location_view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				Intent myIntent = new Intent(StatusOperatorActivity.this, LocationViewActivity.class);
				// These hold zero or empty values until a MSG_NOTICE message has been received.
				myIntent.putExtra("Accuracy", accuracy);
				myIntent.putExtra("Latitude", latitude);
				myIntent.putExtra("Longitude", longitude);
				myIntent.putExtra("Name", name);
				myIntent.putExtra("Message", message);
				myIntent.putExtra("RegDate", regDate);
				// CLEAR_TOP closes any activities above an existing LocationViewActivity in the
				// task. Together with SINGLE_TOP, that existing instance receives the intent
				// through onNewIntent instead of being created again.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(myIntent);
		
			}
			
		});

		// Paints the state once at creation. After that, only the tasks and the receiver repaint
		// the buttons.
		updateLocationButtons();
	}
	
	/**
	 * Shows a confirmation dialog. Only on OK does it show the progress dialog and start
	 * ModifyLocationStatusTask with the given status; Cancel does nothing. The parameter is final
	 * so the anonymous listener can capture it.
	 */
	final void setOperationAction(final int position){
		new AlertDialog.Builder(this)
			.setTitle(getString(CommonUtil.getResourceId(this,"string","catchloclibs_Common_Alert")))
			.setMessage(getString(CommonUtil.getResourceId(this,"string","catchloclibs_string_016")))
			.setPositiveButton(getString(CommonUtil.getResourceId(this,"string","catchloclibs_Common_OK")), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				    progressDialog = ProgressDialog.show(StatusOperatorActivity.this, getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_Alert")), getString(CommonUtil.getResourceId(StatusOperatorActivity.this,"string","catchloclibs_Common_Wait")));
				    progressDialog.setCancelable(true);
				    
				    ModifyLocationStatusTask task = new ModifyLocationStatusTask(position);
					task.execute();
					
				}
			})
			.setNegativeButton(getString(CommonUtil.getResourceId(this,"string","catchloclibs_Common_Cancel")), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
	}

	/**
	 * Callers confirm with the user first. This method replaces the shared progressDialog, so any
	 * dialog that was still open is no longer referenced by the field.
	 */
	final void setOperationLocation(boolean enable){

	    progressDialog = ProgressDialog.show(StatusOperatorActivity.this, getString(CommonUtil.getResourceId(this,"string","catchloclibs_Common_Alert")), getString(CommonUtil.getResourceId(this,"string","catchloclibs_Common_Wait")));
	    progressDialog.setCancelable(true);

	    ModifyLocationEnableTask task = new ModifyLocationEnableTask(StatusOperatorActivity.this, enable);
		task.execute();
		
	}
	
	/**
	 * Resets all eight buttons to gray and then greens exactly one of on and off, chosen by
	 * CommonUtil.getLocationEnable. It also greens at most one status button. The reset is needed
	 * because this method runs again after every update, and an earlier green would otherwise stay
	 * lit. An ObjectStatus outside 1 to 6 leaves every status button gray.
	 */
	final void updateLocationButtons(){
		
		Spinner spinner = (Spinner) findViewById(CommonUtil.getResourceId(this,"id","spinner_location_interval"));
		TextView btn_location_on = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_on"));
		TextView btn_location_off = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_off"));
		TextView btn_location_status_1 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_1"));
		TextView btn_location_status_2 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_2"));
		TextView btn_location_status_3 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_3"));
		TextView btn_location_status_4 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_4"));
		TextView btn_location_status_5 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_5"));
		TextView btn_location_status_6 = (TextView) findViewById(CommonUtil.getResourceId(this,"id","btn_location_status_6"));

		  
		btn_location_on.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_gray"));
		btn_location_off.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_gray"));
		btn_location_status_1.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_gray"));
		btn_location_status_2.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_gray"));
		btn_location_status_3.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_gray"));
		btn_location_status_4.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_gray"));
		btn_location_status_5.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_gray"));
		btn_location_status_6.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_gray"));

		if(CommonUtil.getLocationEnable(this)){
			btn_location_on.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_green"));
		}else{
			btn_location_off.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_green"));
		}
		
		if(Auth.getMyInfo(this).ObjectStatus==1){
			btn_location_status_1.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_green"));
		}else if(Auth.getMyInfo(this).ObjectStatus==2){
			btn_location_status_2.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_green"));
		}else if(Auth.getMyInfo(this).ObjectStatus==3){
			btn_location_status_3.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_green"));
		}else if(Auth.getMyInfo(this).ObjectStatus==4){
			btn_location_status_4.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_green"));
		}else if(Auth.getMyInfo(this).ObjectStatus==5){
			btn_location_status_5.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_green"));
		}else if(Auth.getMyInfo(this).ObjectStatus==6){
			btn_location_status_6.setBackgroundResource(CommonUtil.getResourceId(this,"drawable","catchloclibs_button_round_green"));
		}
		
		// This is the reverse of the spinner order. 0 selects position 0, 1 selects 1 and 5
		// selects 2. Any other value, such as 10 or an unexpected 3, falls through to position 3.
		int locationInterval=Auth.getMyInfo(this).LocationInterval;
		if(locationInterval==0){
			spinner.setSelection(0);
		}else if(locationInterval==1){
			spinner.setSelection(1);
		}else if(locationInterval==5){
			spinner.setSelection(2);
		}else {
			spinner.setSelection(3);
		}
		
		
	}
	
	/**
	 * Sends the chosen interval to the server. It holds the activity passed in and also reaches
	 * the outer instance implicitly, for updateLocationButtons and progressDialog.
	 */
	class ModifyLocationIntervalTask extends AsyncTask{
		
		private StatusOperatorActivity activity;
		private final int intervalIndex;
		
		ModifyLocationIntervalTask(StatusOperatorActivity activity,int intervalIndex) {			
			this.activity=activity;
			this.intervalIndex=intervalIndex;
		}
		

		/**
		 * Runs on the UI thread after doInBackground. The result is always null and is ignored.
		 * When push is on, nothing happens here and messageReceiver handles the update.
		 */
		protected void onPostExecute(Object result){
			
			if(GcmService.isGcmPushEnable(activity)==false){				
				SharedPreferences pref = activity.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				
				// interval in minutes; 0 means realtime
				long value=10;
				// Indexes outside 0 to 3 keep the default of 10. This includes -1, which
				// getSelectedItemPosition returns when nothing is selected.
				if(intervalIndex==0) value=0;
				else if(intervalIndex==1) value=1;
				else if(intervalIndex==2) value=5;
				else if(intervalIndex==3) value=10;
				
				// Realtime is stored as 8000 ms, and the other choices are minutes times 60000.
				// For example, index 2 gives 5 minutes, which is stored as 300000 ms.
				if(value==0){
					value=8*1000;
				}else{
					value=value*60*1000;
				}
				
				editor.putLong("SETTING_LOCATION_INTERVAL", value);
				// commit writes synchronously on the UI thread and returns only after the value is
				// saved, before the session refresh and repaint that follow.
				editor.commit();
				
				// Runs before updateLocationButtons, which reads Auth.getMyInfo to choose what to
				// highlight.
				Auth.RefreshSession(activity,"UPDATE");
				
				updateLocationButtons();
				
				// The field is static and onDestroy sets it to null, so it can be empty by the
				// time this task finishes.
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				
				CommonUtil.refresh(activity);
			}
		}

		/**
		 * Runs off the UI thread and sends the interval in minutes, with 0 for realtime, rather
		 * than the milliseconds that onPostExecute stores. It repeats the same index mapping as
		 * onPostExecute.
		 */
		protected Object doInBackground(Object... params) {
			
			int value=10;
			if(intervalIndex==0) value=0;
			else if(intervalIndex==1) value=1;
			else if(intervalIndex==2) value=5;
			else if(intervalIndex==3) value=10;
			
			ApiComm.setLocationInterval(activity, Auth.getUsn(activity), value);
			
			return null;
		}
	}
	
	/**
	 * Sends the on or off choice for the current user. It follows the same pattern as
	 * ModifyLocationIntervalTask.
	 */
	class ModifyLocationEnableTask extends AsyncTask{
		
		private StatusOperatorActivity activity;
		private final boolean enable;
		
		ModifyLocationEnableTask(StatusOperatorActivity activity, boolean enable) {			
			this.activity=activity;
			this.enable=enable;
		}
		

		protected void onPostExecute(Object result){
			
			// Only without push is the flag saved locally. With push, the MSG_LOCATION_ENABLE_SET
			// branch of messageReceiver refreshes the screen instead.
			if(GcmService.isGcmPushEnable(activity)==false){
				SharedPreferences pref = activity.getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SETTING_LOCATION_ENABLE", enable);
				editor.commit();
				
				Auth.RefreshSession(activity,"UPDATE");
				
				updateLocationButtons();
				
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				
				CommonUtil.refresh(activity);
			}
		}

		protected Object doInBackground(Object... params) {
			
			// The user is identified by Auth.getUsn, read here on the background thread.
			ApiComm.setLocationEnable(activity, Auth.getUsn(activity), enable);
			
			return null;
		}
	}
	
	/**
	 * Unlike the other two tasks, it keeps no activity field and works through
	 * StatusOperatorActivity.this.
	 */
	class ModifyLocationStatusTask extends AsyncTask{
		
		private final int position;
		
		ModifyLocationStatusTask(int position) {			

			this.position=position;
		}
		

		protected void onPostExecute(Object result){
			
			if(GcmService.isGcmPushEnable(StatusOperatorActivity.this)==false){
				SharedPreferences pref = getSharedPreferences(Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// Stores the button number, 1 to 6, unchanged. updateLocationButtons compares
				// ObjectStatus against those same numbers.
				editor.putInt("SETTING_LOCATION_MEMBER_STATUS", position);
				editor.commit();
				
				Auth.RefreshSession(StatusOperatorActivity.this,"UPDATE");
				
				updateLocationButtons();
				
				if (progressDialog != null ) {
					progressDialog.dismiss();
				}
				
				CommonUtil.refresh(StatusOperatorActivity.this);
			}
		}

		protected Object doInBackground(Object... params) {
			
			// Sends the partner serial from Auth.getMyInfo, the user id and the status number.
			ApiComm.setLocationMemberStatus(StatusOperatorActivity.this, Auth.getMyInfo(StatusOperatorActivity.this).PartnerSn, Auth.getUsn(StatusOperatorActivity.this), position);

			return null;
		}
	}
	
	
	/**
	 * Acts only on intents whose extras carry the Action "MSG_NOTIFY". Intents with no extras or
	 * with any other Action are ignored, as are MessageType values not matched below.
	 */
	final private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle extra=intent.getExtras();
			if (extra == null) {
				return;
			}
			String action=extra.getString("Action");
	    	
	    	if ("MSG_NOTIFY".equals(action)) {
	    		
	    		// Builds the message details from the same extras bundle that carried the Action.
	    		CatchLocMessageInfo info=CatchlocLibs.getCatchLocMessageInfo(extra); 
	    		
	    		// MSG_NOTICE shows the message and keeps its location for the view button. The enable,
	    		// interval and member status messages each refresh the info and buttons and close any
	    		// open progress dialog.
	    		if(info.MessageType==Common.MSG_NOTICE){
	    			
	    			TextView textMessageDate = (TextView) findViewById(CommonUtil.getResourceId(StatusOperatorActivity.this,"id","text_message_date"));
	    			TextView textMessage = (TextView) findViewById(CommonUtil.getResourceId(StatusOperatorActivity.this,"id","text_message"));
	    			
			        textMessageDate.setText(CommonUtil.setDateToDisp(StatusOperatorActivity.this, info.RegDate, 16));
			        textMessage.setText(info.Message);
			        
			        // These values are overwritten by each new notice, so the view button always
			        // opens the most recent one.
			        accuracy=info.Accuracy;
			        latitude=info.Latitude;
			        longitude=info.Longitude;
					name=info.Name;
					message=info.Message;
					regDate=info.RegDate;
	    		}
	    		else if(info.MessageType==Common.MSG_LOCATION_ENABLE_SET){
					
					// Each of the three update branches refreshes the session before repainting,
					// and closes the dialog that the matching task left open when push is on.
					Auth.RefreshSession(context,"UPDATE");
					updateLocationButtons();
					
					if (progressDialog != null ) {
						progressDialog.dismiss();
					}
					
	    		}
	    		else if(info.MessageType==Common.MSG_LOCATION_INTERVAL_SET){
					
					Auth.RefreshSession(context,"UPDATE");
					updateLocationButtons();
					
					if (progressDialog != null ) {
						progressDialog.dismiss();
					}
					
	    		}
	    		else if(info.MessageType==Common.MSG_LOCATION_MEMBER_STATUS_SET){
					
					Auth.RefreshSession(context,"UPDATE");
					updateLocationButtons();
					
					if (progressDialog != null ) {
						progressDialog.dismiss();
					}
					
	    		}
	    	}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the registerReceiver call in onCreate. Unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay paired.
		unregisterReceiver(messageReceiver);
		// The dialog's window goes with this activity, so a task finishing later finds none to dismiss.
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the static field drops its reference to this destroyed activity's dialog.
			progressDialog = null;
		}
	}
}
