// Stand-in for Google Play services' Api token (not served by any registry): names an API a client is built for.
package com.google.android.gms.common.api;

/**
 * Not generic here, unlike the library's Api<O>.
 */
public final class Api {
}
