// Stand-in for Google Play services' Api, because Google Play services cannot be had here.
package com.google.android.gms.common.api;

/**
 * Names an API a client is built with. The stand-in's client needs nothing from it.
 */
public final class Api {
}
