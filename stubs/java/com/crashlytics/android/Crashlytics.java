// Stand-in for the Crashlytics crash-reporting kit, written from this app's calls: it reports
// nothing and needs no key or network; it only lets Fabric.with(context, new Crashlytics()) run.
package com.crashlytics.android;

/** The crash-reporting kit handed to Fabric.with. */
public class Crashlytics {
}
