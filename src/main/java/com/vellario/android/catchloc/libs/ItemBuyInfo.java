/*
 * Carries the inputs of one item purchase: a Context, the action, group, member and goods
 * identifiers, count, price, item name, a message and six extra strings.
 */
package com.vellario.android.catchloc.libs;

import android.content.Context;

// ItemBuyInfo
public class ItemBuyInfo {
	public Context MainCon;
	public String  Action         = "";
	public int     GroupSn        = 0;
	public String  GroupName      = "";
	public int     GroupUsn       = 0;
	public String  MemberName     = "";
	public int     GoodsSn        = 0;
	public int     BuySn          = 0;
	/**
	 * Defaults to buying one item; every other number starts at 0, and every string except
	 * ItemName starts empty.
	 */
	public int     BuyCount       = 1;
	public int     Price          = 0;
	public String  ItemName;
	public boolean IsOn           = false;
	public String  AutoRebuy      = "";
	public String  Message        = "";
	public String  ExtraVar1      = "";
	public String  ExtraVar2      = "";
	public String  ExtraVar3      = "";
	public String  ExtraVar4      = "";
	public String  ExtraVar5      = "";
	public String  ExtraVar6      = "";
} // end ItemBuyInfo
