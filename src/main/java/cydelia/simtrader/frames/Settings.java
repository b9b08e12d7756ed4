/*
 * Shows a one-row settings list; tapping "Change Password" opens editDetails with the "edit" extra
 * set to 4.
 */
package cydelia.simtrader.frames;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.editDetails;

import java.util.ArrayList;

public class Settings extends Fragment {

    View setting;
    ArrayList<String> list;
    ListView rv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setting = inflater.inflate(R.layout.simplelist,container,false);
        rv = (ListView) setting.findViewById(R.id.list);

        // The row order here must match the positions handled in the click switch below.
        list = new ArrayList<String>();
        list.add("Change Password");

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, list);
        rv.setAdapter(adapter);

        rv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent act = null;

                // Position is the row's index in list, so case 0 is "Change Password". Any other
                // position starts nothing.
                switch (position){
                    case 0:
                        act = new Intent(getActivity(),editDetails.class);
                        act.putExtra("edit",4);
                        startActivity(act);
                    break;
                }

            }
        });
        return setting;
    }
}
