/*
 * Holds one purchased item as owned by a group: goods and item identifiers, name, description and
 * type, purchase serial, type and date, validity, price and rebuy flags.
 */
package com.vellario.android.catchloc.libs;

// InventoryInfo
public class InventoryInfo {
	public int     GroupSn;
	public String  GroupName;
	public int     GroupUsn;
	public int     GoodsSn;
	public String  ItemName;
	public String  ItemDesc;
	public String  ItemType;
	public int     BuySn;
	public String  BuyType;
	public long    BuyDate;
	public long    ValidDate;
	public int     ValidDay;
	public int     Price;
	public boolean Rebuy;
	public boolean AutoRebuy;
	public int     ItemSn;
	/**
	 * Both flags start false, and the six ExtraVar strings start empty rather than null.
	 */
	public boolean Expire  = false;
	public boolean IsOn    = false;
	public String  ExtraVar1 = "";
	public String  ExtraVar2 = "";
	public String  ExtraVar3 = "";
	public String  ExtraVar4 = "";
	public String  ExtraVar5 = "";
	public String  ExtraVar6 = "";
} // end InventoryInfo
