/*
 * Holds one charge record; the ids and Price are strings, while the buy date, discount and amounts
 * are numbers.
 */
package com.vellario.android.catchloc.libs;

public class ChargeInfo {
	public String OrderID;
	public String BillingID;
	public String Price;
	
	public long BuyDate;
	public int DiscountRate;
	public int Bonus;
	public int DisplayPrice;
	public int Amount;
	public int Balance;
}
