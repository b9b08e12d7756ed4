/*
 * Shows a grid of entries supplied by MySimAdaptor on the my_simtrader layout.
 */
package cydelia.simtrader.frames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cydelia.simtrader.R;
import cydelia.simtrader.adapters.MySimAdaptor;
import cydelia.simtrader.data.Util;

public class MySimtrader extends Fragment {
	@Nullable
	View mysim;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {


		mysim = inflater.inflate(R.layout.my_simtrader, container, false);

		GridView gridView = mysim.findViewById(R.id.menus);
		// The adapter is built with Util.getContext() rather than getActivity(); what each cell
		// shows is left to MySimAdaptor.
		gridView.setAdapter(new MySimAdaptor(Util.getContext()));

		return mysim;
	}
}
