/*
 * Shows an ads RecyclerView with a vertical linear layout, backed by a Home_List_ViewAdapter. The
 * list is created empty here and nothing in this class fills it, so the view starts with no rows.
 */
package cydelia.simtrader.frames;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cydelia.simtrader.R;
import cydelia.simtrader.adapters.Home_List_ViewAdapter;
import cydelia.simtrader.data.ads;

import java.util.ArrayList;
import java.util.List;

public class SquadFragment extends Fragment {

    List<ads> ads;
    ActionBarDrawerToggle drawerToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View lv= inflater.inflate(R.layout.adslist, container, false);

        RecyclerView rv=(RecyclerView)lv.findViewById(R.id.rv);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        // The adapter is given this list object, so rows appear only if items are added to this
        // same list.
        ads = new ArrayList<ads>();

        Home_List_ViewAdapter adapter = new Home_List_ViewAdapter(ads);

        rv.setAdapter(adapter);

        return  lv;
    }
}
