package com.vellario.android.catchloc.libs;

/**
 * This class sets no defaults, so its strings start as null and its numbers as 0. Callers must
 * handle an unset Status, Address or Path.
 */
public class NotifyLocationInfo {
	// 범위구분	(현재위치: C, 기차역위치: T, 공항위치: A, 병원위치: H, 주차위치: P,  관심위치: I, 등록위치: R, 의심위치: U)
	public String Status;			
	public String Path;			// 태그이미지 URL
	public String ImgName;			// 태그이미지 명
	public String Name;			// 사용자 닉네임
	public String Message;			// 현재위치 메시지
	public String Address;			// 위치 주소
	public int Usn;					// 사용자 일련번호
	public int GroupSn;				// 그룹 일련번호
	public int Mode;				// 현재위치 모드(실외: 0, 실내: 1)
	public float Accuracy;			// 현재위치 오차
	public double Latitude;			// 위도
	public double Longitude;		// 경도
	public long LocationDate;		// 위치 정보 취득일시
	public long RegDate;			// 등록일시
}
