/*
 * Activity that only overrides the persistable-state onCreate, which just calls the superclass and
 * sets no layout.
 */
package cydelia.simtrader.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;

public class singleOrder extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }
}
