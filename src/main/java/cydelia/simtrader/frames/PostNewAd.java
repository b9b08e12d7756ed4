/*
 * Lets the user pick a category and a sub-category before posting an ad, then opens PostStep1 with
 * the choice. Picking a category calls init_sub, which rebuilds the shared static sub-category
 * list, and a new adapter for the second spinner is built from it. Tapping the ripple button
 * checks both choices, turns the category position into a numeric code, and starts the activity
 * with "cat" and "sub" extras. On resume, if Util.newAd is nonzero, the fragment asks MainActivity
 * to reload its ads list.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.andexert.library.RippleView;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.PostStep1;
import cydelia.simtrader.data.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostNewAd extends Fragment {

    Spinner cat,sub;
    View post;
    /**
     * Static and reassigned by every init_sub call, so an adapter must be built after init_sub
     * runs to see the current list.
     */
    static List<String> subcategories = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        post= inflater.inflate(R.layout.postnewad, container, false);

        cat =(Spinner)post.findViewById(R.id.cat);
        sub =(Spinner)post.findViewById(R.id.subc);

        cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {

                // init_sub has to run first because it replaces the list object; an adapter built
                // before it would keep the previous category's entries.
                init_sub(cat.getSelectedItemPosition());

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                        (Util.getContext(),android.R.layout.simple_spinner_item,subcategories);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sub.setAdapter(dataAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        List<String> categories = new ArrayList<String>();
        // The prompt takes position 0, so the Util.cat entries start at position 1, and both
        // switches in this file rely on that offset.
        categories.add("Select Category");
        categories.addAll(Arrays.asList(Util.cat));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                (Util.getContext(), android.R.layout.simple_spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cat.setAdapter(dataAdapter);

        ((RippleView)post.findViewById(R.id.more1)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener(){
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(Util.getContext(),PostStep1.class);
                int j=0;
                // j is 1 only when a real sub-category is chosen, meaning a position past the
                // "Select Sub-Category" prompt.
                if(sub.getSelectedItemPosition()==0)
                {
                    j=0;
                }else
                {
                    j=1;
                }

                if(cat.getSelectedItemPosition()==0){
                    Toast.makeText(Util.getContext(),"Please Select Any Category!",Toast.LENGTH_LONG).show();
                }
                else{
                    // Sends an empty string when only the prompt is selected.
                    intent.putExtra("sub",j==0 ? "" : sub.getSelectedItem()+"");
                    // The code sent differs from the position for most entries: 1 sends 1, 2 sends
                    // 5, 3 sends 2, 4 sends 3 and 5 sends 4. Position 5 also forces j to 1, so it
                    // passes without a sub-category. init_sub has no case 5, so that list holds
                    // only the prompt and "sub" was already sent as "".
                    switch (cat.getSelectedItemPosition())
                    {
                        case 1:intent.putExtra("cat",1);break;
                        case 2:intent.putExtra("cat",5);break;
                        case 3:intent.putExtra("cat",2);break;
                        case 4:intent.putExtra("cat",3);break;
                        case 5:intent.putExtra("cat",4);j=1;break;
                    }

                    if(j==0)
                    {
                        Toast.makeText(Util.getContext(),"Please Select Any Sub-Category!",Toast.LENGTH_LONG).show();
                    }else
                    {
                        Util.getContext().startActivity(intent);
                    }

                }
            }
        });

        return post;
    }

    /**
     * Always starts the list with the prompt. Positions 1 to 4 then add the same Util arrays that
     * match the codes sent in the click handler; for example, position 2 adds Util.cat5 and sends
     * code 5. Any other position, including 0 and 5, leaves only the prompt.
     */
    public static void init_sub(int pos)
    {
        subcategories=new ArrayList<String>();
        subcategories.add("Select Sub-Category");
        switch (pos)
        {
            case 1:
                subcategories.addAll(Arrays.asList(Util.cat1));
                break;
            case 2:
                subcategories.addAll(Arrays.asList(Util.cat5));
                break;
            case 3:
                subcategories.addAll(Arrays.asList(Util.cat2));
                break;
            case 4:
                subcategories.addAll(Arrays.asList(Util.cat3));
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs each time the fragment resumes, so the reload repeats for as long as Util.newAd
        // stays nonzero.
        if(Util.newAd!=0)
        {
            ((MainActivity)Util.getContext()).ReloadMyADSList(5,0);
        }
    }
}
