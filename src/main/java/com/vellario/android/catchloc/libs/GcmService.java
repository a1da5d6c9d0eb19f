package com.vellario.android.catchloc.libs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.google.android.gcm.GCMRegistrar;

import java.util.Date;

/**
 * GCM 클래스 
 * - GCM 푸시 등록 및 수신 메시지 처리
 */

public class GcmService {
	
	// GCM Enable 확인
	static boolean isGcmPushEnable( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE );
		
		// Push stays off until setGcmPushEnable stores true. setStartGcmRegister turns it off on
		// any exception.
		boolean enable = pref.getBoolean( "PARTNER_GCM_ENABLE", false );	
		return enable;	
	}
	
	// GCM Enable 설정
	static void setGcmPushEnable( Context context, boolean enable ) {
		SharedPreferences pref = context.getSharedPreferences( Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE );
  	  	SharedPreferences.Editor edit = pref.edit();
  	  	edit.putBoolean( "PARTNER_GCM_ENABLE", enable );
  	  	edit.commit();
	}

	// Getter: GCM SenderID
	static String getGcmSenderID( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE );
		
		// Falls back to Common.SENDER_ID when no partner sender id has been stored.
		String sender_id = pref.getString( "PARTNER_GCM_SENDER_ID", Common.SENDER_ID );			
		return sender_id;	
	}
	
	// Setter: GCM SenderID
	static void setGcmSenderID( Context context, String sender_id ) {
		SharedPreferences pref = context.getSharedPreferences( Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE );
  	  	SharedPreferences.Editor edit = pref.edit();
  	  	edit.putString( "PARTNER_GCM_SENDER_ID", sender_id );
  	  	edit.commit();
	}	
	
	// Getter: GCM RegID
	static String getGcmRegID( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE );
		
		String gcm_reg_id = pref.getString( "PARTNER_GCM_REG_ID", "" );			
		return gcm_reg_id;	
	}
	
	// Setter: GCM RegID
	static void setGcmRegID( Context context, String gcm_reg_id ) {
		SharedPreferences pref = context.getSharedPreferences( Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE );
  	  	SharedPreferences.Editor edit = pref.edit();
  	  	edit.putString( "PARTNER_GCM_REG_ID", gcm_reg_id );
  	  	edit.commit();
	}	
	
	// GCM 시작 (GCM ID 등록 및 획득) 
	public static void setStartGcmRegister( Context context ) {
		// The registrar's id is tried first, then the stored copy, and a new registration starts
		// only when both are empty. An existing id is sent to the server only for a logged-in
		// user, and only when it differs from the session's RegId. If the registrar reports no
		// server record, register() runs again instead. Any exception, including from checkDevice
		// or checkManifest, disables push.
		try {
			// GCM ID 획득 및 디바이스 인증,매니페스트 체크
			GCMRegistrar.checkDevice( context );
			GCMRegistrar.checkManifest( context );

			// GCM 등록 ID 인증 체크
			String gcm_reg_id = GCMRegistrar.getRegistrationId( context );
			final String reg_id;

			// ID가 없다면 내부 저장 데이터에서 조회
			if ( gcm_reg_id == null || gcm_reg_id.equals( "" ) ) {
				// getGcmRegID returns "" for a missing key, so gcm_reg_id is non-null after this.
				gcm_reg_id = GcmService.getGcmRegID( context );
			}
			
			// GCM 등록 ID가 없다면 GCM ID 현행화
			if ( gcm_reg_id.equals( "" ) ) {
				// 등록 ID 오픈
				GCMRegistrar.register( context, getGcmSenderID( context ) );
			}
			// 등록된 내역이 있다면 서버에 등록
			else {
				// Copied to a final local so the anonymous AsyncTask can capture it.
				reg_id = gcm_reg_id;

				// 로그인 한 경우 서버에 회원 GCM 등록
				if ( Auth.getUsn(context) > 0 ) {

					// 서버 미등록 상태라면 재등록
					if ( GCMRegistrar.isRegisteredOnServer( context ) == false ) {
						GCMRegistrar.register( context, getGcmSenderID( context ) );
					}
					else if ( reg_id.equals( Auth.getMyInfo( context ).RegId ) == false ) {
						// 회원으로 GCM 등록
						AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground( Void... o ) {
								GcmService.setGcmRegister( context, reg_id, Auth.getUsn(context) );
								return null;
							}

							@Override
							protected void onPostExecute( Void o ) {}
						};

						// Runs the server call off the calling thread, since setGcmRegister does
						// network work with retries.
						asyncTask.execute( null, null, null );
					}
				}
			}
		}
		catch ( Exception ex ) {
			GcmService.setGcmPushEnable( context, false );
		}
	}

	/**
	 * GCM ID 등록
	 * @param context 현재 Activity
	 * @param reg_id : GCM 등록 ID
	 * @param usn : 사용자 번호
	 * @return 성공시 true, 실패시 false
	 */
	static boolean setGcmRegister( Context context, String reg_id, int usn ) {
		// Up to 5 attempts with no delay between them. The first success stores the id locally and
		// refreshes the session. False means all five failed.
		for ( int i = 1; i <= 5; i++ ) {
			// 서버로 ID 발송 후 응답
			GCMRegistrar.setRegisteredOnServer( context, true );

			if ( ApiComm.setGcmRegister( context, reg_id, usn ).IsOk ) {			
				// 로컬 변수 저장
				GcmService.setGcmRegID( context, reg_id );
				Auth.RefreshSession( context, "UPDATE" );				
				return true;
			}
		}
			
		return false;
	}

	/**
	 * GCM 메시지 수신 리시브
	 * @param context 현재 Activity
	 * @param message : 수신 메시지 
	 */
	static void onMessage( Context context, MessageInfo message ) {
		InnerDBHelper dbHelper = new InnerDBHelper( context );
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SharedPreferences preferences = context.getSharedPreferences( Common.PREFERENCE_SETTINGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor edit;
		edit = preferences.edit();		
		
		// Local receive time in milliseconds. Every row inserted below uses it, not a time from
		// the sender.
		long reg_date = new Date().getTime();
		// 0 when no chat room is open. It is compared with the message's group to skip the alert
		// for the room in view.
		int current_group_sn = preferences.getInt( "SETTING_CURRENT_CHAT_GROUP_SN", 0 );
		boolean is_notification_alert = CatchLocAPI.getNotificationEnable( context );
		
		// 서비스 재가동 요청
		if ( message.MessageType == Common.MSG_RESTART_SERVICE ) {
			// 0 when no restart was ever recorded, so the first restart request always passes the
			// 3-second check.
			long last_background_restart = preferences.getLong( "SETTING_LAST_BACKGROUND_RESTART", 0 );
				
			// 3초 이내 중복 기동이 불가
			if ( ( new Date().getTime() - last_background_restart ) >= 3000 ) {
				// 절전모드 적용 상태
				if ( CommonUtil.isApplyRecoverMode( context ) ) {
					// Recover mode keeps a partial wake lock for 25 minutes, otherwise for 1
					// minute. The acquire timeout bounds how long the CPU stays awake.
					PowerManager powerManager = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
					PowerManager.WakeLock wakeLock = powerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "wakelock_restart" );
					wakeLock.acquire( 25 * 60 * 1000L /*25 minutes 대기 */);
				}
				else {
					PowerManager powerManager = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
					PowerManager.WakeLock wakeLock = powerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "wakelock_restart" );
					wakeLock.acquire( 1 * 60 * 1000L /*1 minutes 대기 */);
				}
					
				// 재기동 상태 지정
				edit.putLong( "SETTING_LAST_BACKGROUND_RESTART", new Date().getTime() );				
				// Committed before the echo and the restart, so a repeated request within the next
				// 3000 ms is ignored.
				edit.commit();
				
				// echo 응답
				ApiComm.responseEchoMessage( context, "RESTART_SERVICE", "[" + CommonUtil.setDateToDisp( context, new Date().getTime(), 15 ) + "]" );
					
				// 백그라운드 서비스가 기동된 경우 서비스 재기동 요청, 아닌 경우 앱 재가동
				if ( CommonUtil.isServiceRunning( context, "com.vellario.android.famy.global.MyLocationService" ) ) {
					CommonUtil.startBackgroundService( context );
				}
				else {
					// Without the running service the activity is started instead.
					// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
					// context.
					Intent intent_wakeup = new Intent( context, CatchLocActivity.class);
				    intent_wakeup.setFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
				    intent_wakeup.putExtra( "TYPE", "WAKEUP_OFF" );
					context.startActivity( intent_wakeup );
				}
			}
		}
		
		// 그룹 위치 측정 활성화/비활성화 
		else if ( message.MessageType == Common.MSG_LOCATION_ENABLE_SET ) {
			boolean location_enable = false;
			
			// Any value other than exactly "Y", including "y", disables location.
			if ( message.Message.equals( "Y" ) ) {
				location_enable = true;
			}
			else {
				location_enable = false;
			}
			
			edit.putBoolean( "SETTING_LOCATION_ENABLE", location_enable );
			edit.commit();			
			
			// Mode is turned into text first. Non-numeric text throws NumberFormatException after
			// the enable flag is already committed.
			long location_interval = Long.parseLong( message.Mode + "" );
			
			// 0이면 10초 주기, 아니면 분 단위 주기
			if ( location_interval == 0 ) {
				location_interval = 10000L;
			}
			else {
				// Example: 0 gives 10000 ms, and 3 gives 60 * 1000 * 3 = 180000 ms. The int 60000
				// is widened to long before multiplying, so large minute counts do not overflow.
				location_interval = ( 60 * 1000 ) * location_interval;
			}			
			
			edit.putLong( "SETTING_LOCATION_INTERVAL", location_interval );
			edit.commit();			
			
			// 백그라운드 서비스 재가동
			CommonUtil.startBackgroundService( context );				
		}
		
		// 그룹 위치 수신 주기 업데이트
		else if ( message.MessageType == Common.MSG_LOCATION_INTERVAL_SET ) {
			// Same rule as MSG_LOCATION_ENABLE_SET, but the minute count comes from Message.
			long location_interval = Long.parseLong( message.Message );
			
			// 0이면 10초 주기, 아니면 분 단위 주기
			if ( location_interval == 0 ) {
				location_interval = 10000L;
			}
			else {
				location_interval = ( 60 * 1000 ) * location_interval;
			}			
			
			edit.putLong( "SETTING_LOCATION_INTERVAL", location_interval );
			edit.commit();			
			
			// 백그라운드 서비스 재가동
			CommonUtil.startBackgroundService( context );			
		}
		
		// 그룹 위치 수신 멤버 상태 업데이트
		else if ( message.MessageType == Common.MSG_LOCATION_MEMBER_STATUS_SET ) {
			// Non-numeric text throws NumberFormatException before anything is saved.
			int location_member_status = Integer.parseInt( message.Message );

			edit.putInt( "SETTING_LOCATION_MEMBER_STATUS", location_member_status );
			edit.commit();			
			
			// 백그라운드 서비스 재가동
			CommonUtil.startBackgroundService( context );			
		}
		
		// 공지 
		else if ( message.MessageType == Common.MSG_NOTICE ) {
			// Values are positional: a null first value, group, own usn, sender usn, type, action,
			// '', the two bound parameters, reg_date, 0, 0. The message table's column order must
			// match.
			String query = "INSERT INTO message" +
										" VALUES (null" + ", " +
												message.GroupSn + ", " +
												Auth.getUsn(context) + ", " +
												message.Usn + ", " +
												Common.MSG_NOTICE+ ", " +
												Common.MSG_ACTION_RECEIVE + ", " +
												"'', " +
												"?, " +
												"?, " +
												reg_date +  " , " +
												"0, " +
												"0" + " )"; 
			// Attach name and text are bound as parameters. Apostrophes in the text are replaced
			// by U+2032 before storage.
			db.execSQL( query, new Object[] { String.valueOf( message.AttachName ), message.Message.replace("'", "\u2032") } );
			db.close();
		}
		
		// 그룹 채팅메세지
		else if ( message.MessageType == Common.MSG_GROUP ) {
			int action = Common.MSG_ACTION_RECEIVE;	// 수신:20002, 발신:20001
            
			// A message sent by the current user is stored as sent (20001), not received.
			if ( Auth.getUsn(context) == message.Usn ) {
				action = Common.MSG_ACTION_SEND;
			}			
			
			String query = "INSERT INTO message" + " VALUES (null" + ", " +
												message.GroupSn + ", " +
												Auth.getUsn(context) + ", " +
												message.Usn + ", " +
												Common.MSG_GROUP + ", " +
												action + ", " +
												"'', " +
												"?, " +
												"?, " +
												reg_date +  " , " +
												"0, " +
												"0" + " )";

			db.execSQL( query, new Object[] { String.valueOf( message.AttachName ), message.Message.replace("'", "\u2032") } );
			db.close();
			
			// 현재 채팅방에 있다면 알림 생략
			if ( current_group_sn == message.GroupSn ) {
				is_notification_alert = false;
			}
		}
		
		// 그룹원 프로필 업데이트
		else if ( message.MessageType == Common.MSG_UPDATE_PROFILE ) {
			// 그룹 입장 확인
			if ( message.Message.equals( "|[EXEC_APP_FUNC_GROUP_CONFIRM]|" ) ) {
				// Join and leave markers are stored as MSG_GROUP rows whose text is built from
				// Name. Any other profile message stores nothing.
				int action = Common.MSG_ACTION_RECEIVE; // 수신:20002, 발신:20001
				
				String query = "INSERT INTO message" +
												" VALUES (null" + ", " +
												message.GroupSn + ", " +
												Auth.getUsn(context) + ", " +
												message.Usn + ", " +
												Common.MSG_GROUP + ", " +
												action + ", " +
												"'', ?, " +
												"?, " +
												reg_date +  " , " +
												"0, " +
												"0" + " )";				

				db.execSQL( query, new Object[] { String.valueOf( message.AttachName ), message.Name + "님이 입장" } );
				db.close();
			}	
			
			// 그룹 퇴장 확인 
			else if ( message.Message.equals( "|[EXEC_APP_FUNC_GROUP_OUT]|" ) ) {
				int action = Common.MSG_ACTION_RECEIVE;	// 수신:20002, 발신:20001
				
				String query = "INSERT INTO message" +
												" VALUES (null" + ", " +
												message.GroupSn + ", " +
												Auth.getUsn(context) + ", " +
												message.Usn + ", " +
												Common.MSG_GROUP + ", " +
												action + ", " +
												"'', " + "?," +
												"?, " +
												reg_date +  " , " +
												"0, " +
												"0" + " )";
				db.execSQL( query, new Object[] { String.valueOf( message.AttachName ), message.Name + "님이 퇴장" } );
				db.close();
			}
		}
		
		// Types that insert nothing leave the database open until here.
		if ( db.isOpen() ) {
			db.close();
		}
	}
}
