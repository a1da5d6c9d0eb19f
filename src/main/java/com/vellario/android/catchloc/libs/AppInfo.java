/*
 * Public holder for a single value, the last known app version code.
 */
package com.vellario.android.catchloc.libs;

public class AppInfo
{
	// MEMBERS.
	public int LastVersionCode;
}
