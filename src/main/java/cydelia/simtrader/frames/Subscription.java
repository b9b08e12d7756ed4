/*
 * Inflates the static subscription layout and returns it, with no other setup.
 */
package cydelia.simtrader.frames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cydelia.simtrader.R;

public class Subscription extends Fragment {

    View subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        subscription = inflater.inflate(R.layout.subscription,container,false);
        return subscription;
    }
}
