package com.vellario.android.catchloc.libs;

/**
 * 결과값 LIB의 정상여부 및 그메시지 
 * answer value LIB normal condition and that message
 *
 */
public class CatchLocResult {
	//결과의값 정상여부 [true 정상] [false 비정상]
	//answer value normal condition [true sucess] [false fail]
	public boolean IsOk = false;
	
	//결과의값 코드 [CatchLocCodeInfo의 고정값 참조]
	//answer value code [refer codevalue of CatchLocCodeInfo]
	public String Code = "";
	
	//결과의값 코드순번 [서버 DB와 연동 순번]
	//answer value codesn [server DB sn]
	public int CodeSn = 0;
	
	//결과의값 메시지
	//answer value message
	public String Message = "";
	
	//결과의값 확장메시지 [IsOk False 시 상세 문제 메시지]
	//answer value extended message [IsOk False Detail problem message]
	public String ExtMessage;
}
