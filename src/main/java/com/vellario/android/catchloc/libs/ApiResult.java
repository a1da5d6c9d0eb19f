/*
 * Plain holder for one API call's outcome: success flag, code, code serial and messages.
 */
package com.vellario.android.catchloc.libs;

class ApiResult
{
	// MEMBERS.
	boolean IsOk = false;
	String Code = "";
	int CodeSn = 0;
	String Message = "";
	String ExtMessage;
}
