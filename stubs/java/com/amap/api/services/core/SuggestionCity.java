// Stand-in for the AMap SDK (a device plus a map server), which is not in this tree: written from its callers,
// it hands on to Android's own location services.
package com.amap.api.services.core;

/** A city suggested when a search finds nothing; Geocoder suggests none. */
public class SuggestionCity {
}
