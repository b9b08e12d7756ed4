/*
 * Shows the adslist layout with a vertical list whose Home_List_ViewAdapter is given an empty
 * list, so no rows appear. initializeData fills persons with four fixed Person entries that are
 * not passed to the adapter.
 */
package cydelia.simtrader.tabs;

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
import cydelia.simtrader.adapters.Person;

import java.util.ArrayList;

public class ad_details extends Fragment {
    ArrayList<Person> persons;
    ActionBarDrawerToggle drawerToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View lv = inflater.inflate(R.layout.adslist, container, false);
        RecyclerView rv = (RecyclerView) lv.findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        initializeData();
        Home_List_ViewAdapter adapter = new Home_List_ViewAdapter(new ArrayList<>());
        rv.setAdapter(adapter);
        return lv;
    }


    /**
     * Rebuilds persons on each call with four fixed entries.
     */
    private void initializeData() {
        persons = new ArrayList<>();
        persons.add(new Person("B737 -800 CAE Classic", "Commercial Jet", R.drawable.drawer_head_image, "", 1));
        persons.add(new Person("B737 -800 CAE Classic", "Commercial Jet", R.drawable.drawer_head_image, "", 1));
        persons.add(new Person("B737 -800 CAE Classic", "Commercial Jet", R.drawable.drawer_head_image, "", 0));
        persons.add(new Person("Flight Simulation Staffing Solutions", "Staffing", R.drawable.drawer_head_image, "", 1));
    }

}
