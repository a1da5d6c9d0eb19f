/*
 * Plain holder for one setting record; every field starts at zero or an empty string.
 */
package com.vellario.android.catchloc.libs;

public class MemberSettings {
	public int GroupSn = 0;
	public int GroupUsn = 0;
	public String SettingType = "";
	public long ValidDate = 0;
	public long RegDate = 0;
	public String Value01 = "";
	public String Value02 = "";
	public String Value03 = "";
	public String Value04 = "";
	public String Value05 = "";
}
