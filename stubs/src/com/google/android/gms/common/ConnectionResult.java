// Stand-in for Google Play services' ConnectionResult (not served by any registry): the type that a failed
// connection reports. The stand-in client never fails to connect, so it is never made.
package com.google.android.gms.common;

/**
 * Holds no error code, unlike the library's.
 */
public class ConnectionResult {
}
