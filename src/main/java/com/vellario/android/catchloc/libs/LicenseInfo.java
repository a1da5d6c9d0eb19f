/*
 * Holds one license record with its partner, amount, tax bill, status, dates, work weekdays and
 * hours.
 */
package com.vellario.android.catchloc.libs;

// LicenseInfo
class LicenseInfo {
	int    LicenseSn;
	int    PartnerSn;
	String PartnerID;
	String PartnerName;
	String License;
	int    Amount;
	String TaxBill;
	String Status;
	long   RegDate;
	long   StartDate;
	long   EndDate;
	String WorkWeekday;
	int    WorkHourStart;
	int    WorkHourEnd;

	/**
	 * Sets both serials to 0; the other fields keep Java's defaults.
	 */
	LicenseInfo() {
		LicenseSn = 0;
		PartnerSn = 0;
	} // end LicenseInfo
} // end LicenseInfo
