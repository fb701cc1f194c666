// Stand-in for Google Analytics' Tracker: all of its members are in g.
package com.google.android.gms.analytics;

public class Tracker extends g {
}
