/*
 * Package-private cell tower record: ids, type, weight, coordinates and two timestamps, all
 * starting at zero.
 */
package com.vellario.android.catchloc.libs;

class CelltowerInfo {
	int CellId = 0;
	int CellLac = 0;
	int CellMcc = 0;
	int CellMnc = 0;
	int CellType = 0;
	int Weight = 0;
	double Latitude = 0.0;
	double Longitude = 0.0;
	long RegDate = 0l;
	long LastDate = 0l;
}
