/*
 * Shows one zoomable image for a pager. newInstance stores the image URL in the fragment's
 * arguments under "img", and onCreateView reads it back and loads it with Picasso into a
 * ZoomageView.
 */
package cydelia.simtrader.adapters;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Picasso;

import cydelia.simtrader.R;
import cydelia.simtrader.data.Util;

public class FragmentViewPager extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.zoom_imageview,container,false);
        ZoomageView myZoomageView = (ZoomageView) v.findViewById(R.id.myZoomageView);
        Picasso.with(Util.getContext())
                .load(getArguments().getString("img"))
                .into(myZoomageView);


        return v;
    }

    /**
     * Use this to create pages. A fragment built any other way has no arguments, and onCreateView
     * would fail when it reads "img".
     */
    public static FragmentViewPager newInstance(String img)
    {
        FragmentViewPager f = new FragmentViewPager();
        Bundle b = new Bundle();
        b.putString("img",img);
        f.setArguments(b);
        return f;
    }

}
