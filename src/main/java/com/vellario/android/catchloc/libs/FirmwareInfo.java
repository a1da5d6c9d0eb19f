package com.vellario.android.catchloc.libs;

/**
 * 펌웨어 정보
 * - 버전명, 코드, 펌웨어 다운로드 경로 등의 정보
 */

public class FirmwareInfo {
	/**
	 * Defaults hold until a caller overwrites these public fields. A fresh instance reports
	 * version 0.0.1, code 0.
	 */
	public String Version = "0.0.1";	// 버전명
	public int VersionCode = 0;	// 버전코드
	public String FirmwareUrl = "http://cms.host.example/attach/docs/DFU_test_firm.zip";	// 펌웨어 다운로드 경로
}
