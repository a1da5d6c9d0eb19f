package com.vellario.android.catchloc.libs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 단말의 데이터 캐시처리 클래스
 * - 사용자 정보, 그룹 정보, 아이템 정보 등 사용자 단말에 저장될 시스템 데이터 설정  
 */

final class CommonCache {
	/**
	 * Name of the single SharedPreferences file that every method here reads and writes. All
	 * entries share it, keyed by the CACHE_ names below.
	 */
	final static String SYSTEM_CACHE = "";	// 시스템 캐시 명칭 
	// 캐시 타입 정의
	final static String CACHE_MY_INFO = "CACHE_MY_INFO";				// 사용자 정보 캐시 명칭
	final static String CACHE_MY_CATHCLOC_INFO = "CACHE_MY_CATHCLOC_INFO";			// 사용자 캐치로크 정보 캐시 명칭
	final static String CACHE_GROUP_INFO = "CACHE_GROUP_INFO";			// 그룹 정보 캐시 명칭
	
	final static String CACHE_FAMILY_INFO = "CACHE_FAMILY_INFO";		// 패밀리 정보 캐시 명칭
		
	final static String CACHE_ITEM_HAVE = "CACHE_ITEM_HAVE"; 				// 보유 아이템 정보 캐시 명칭
	final static String CACHE_ITEM_FUNCTION = "CACHE_ITEM_FUNCTION"; 		// 기능 아이템 정보 캐시 명칭
	final static String CACHE_LOST_DEVICE_INFO = "CACHE_LOST_DEVICE_INFO";	// 마지막 분실기기 정보 캐시 명칭

	/**
	 * 시스템 캐시 데이터 저장
	 * @param context 현재 Activity
	 * @param cache_name 시스템 캐시 명칭
	 * @param cache_value 시스템 캐시 저장 데이터
	 */
	static void setInfoData( Context context, String cache_name, String cache_value ) {
		SharedPreferences pref = context.getSharedPreferences( CommonCache.SYSTEM_CACHE,  Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
			
		editor.putString( cache_name, cache_value );		
		// commit() writes synchronously and blocks the caller until the value is stored.
		editor.commit();
	}
	

	/**
	 * 시스템 캐시 데이터 호출
	 * @param context 현재 Activity
	 * @param cache_name 시스템 캐시 명칭
	 */
	static String getInfoData( Context context, String cache_name ) {
		SharedPreferences pref = context.getSharedPreferences( CommonCache.SYSTEM_CACHE,  Context.MODE_PRIVATE );
		// A key that was never set comes back as an empty string.
		String cache_value = pref.getString( cache_name, "" );
		
		return cache_value;
	}

	
	/**
	 * 캐시 여부 체크(사용자 정보 캐시 데이터 사용 여부 확인)
	 * @param context 현재 Activity
	 */
	static boolean isCacheData( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( CommonCache.SYSTEM_CACHE,  Context.MODE_PRIVATE );
		String cache_value = pref.getString( CommonCache.CACHE_MY_INFO, "" );
		
		// Only a non-empty CACHE_MY_INFO counts as cached. A missing key and a stored empty string
		// both give false.
		if ( cache_value != null && cache_value.equals( "" ) == false ) {
			return true;
		}
		
		return false;
	}
}
