/*
 * Collects what a login produces: the user's MemberInfo and CatchLocMember, the family and
 * lost-device member lists, and a success flag. Every object is created when the instance is
 * built, so none is null unless reassigned, and IsSuccess starts false.
 */
package com.vellario.android.catchloc.libs;

import java.util.ArrayList;

// LoginProcessData
class LoginProcessData {
	MemberInfo MyInfo = new MemberInfo();
	CatchLocMember MyCatchlocInfo = new CatchLocMember();
	ArrayList<MemberInfo> FamilyList = new ArrayList<MemberInfo>();
	ArrayList<MemberInfo> LostDeviceList = new ArrayList<MemberInfo>();
	boolean IsSuccess = false;
	
	LoginProcessData() {
	} // end LoginProcessData
} // end LoginProcessData
