// Stand-in for the Fabric SDK that starts crash reporting, written from this app's calls: it
// starts nothing and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

/** Accepts the kits the app hands over; no service is contacted. */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
