/*
 * Holds one group's record: serial, name, the master's phone, name, image and usn, member limit,
 * status, mode, dates, a location with address and FamilyList, which stays null until assigned.
 */
package com.vellario.android.catchloc.libs;

import java.util.ArrayList;

// GroupInfo
public class GroupInfo {
	public int    GroupSn;
	public String GroupName;
	public String MasterPhone;
	public String MasterName;
	public String MasterImage;
	public int    MaxMember;
	public int    MasterUsn;
	public int    InviteUsn;
	public int    NewMessage = 0;
	public String Status;
	public int    Mode;
	public long   ValidDate = 0;
	public long   RegDate = 0;
	public int    ItemBuySn;
	public double LocationLatitude;
	public double LocationLongitude;
	public String AddressInfo;
    public ArrayList<MemberInfo> FamilyList;
} // end GroupInfo
