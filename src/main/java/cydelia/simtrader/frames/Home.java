/*
 * Hosts a tab strip over a ViewPager whose pages are HomeTab fragments, with the set of tab titles
 * chosen from Util by the mode that Util.getTabs() returns. The starting page and a search query
 * come from the fragment arguments that the constructors store. Mode 7 builds a single tab titled
 * with the query and passes that query on to its HomeTab. The pager and tab layout are held in
 * static fields, so they refer to the views of the most recently created Home.
 */
package cydelia.simtrader.frames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cydelia.simtrader.R;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.tabs.HomeTab;

public class Home extends Fragment {
    View home;
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    public static int int_items = 5;
    String[] tabs_str;
    /**
     * tabs holds the mode from Util.getTabs(), and page is the index the pager opens on.
     */
    int tabs=1,page=0;
    String query="";

    public Home() {

    }
    public Home(int i) {
        page = i;
        // kept in the arguments too, which the screen the system rebuilds (e.g. after rotation) gets back
        setArguments(new Bundle());
        getArguments().putInt("page", i);
    }
    public Home(String query) {
    this.query=query;
        setArguments(new Bundle());
        getArguments().putString("query", query);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View x =  inflater.inflate(R.layout.home,null);
        if (getArguments() != null) {
            page = getArguments().getInt("page");
            // When a key is absent, getInt gives 0 and the default here gives "", so Home(int)
            // yields an empty query and Home(String) opens page 0.
            query = getArguments().getString("query", "");
        }
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);

        tabs=Util.getTabs();
        Log.d("Tabs",""+tabs);
        // tabs_str is assigned only for modes 1 to 7, and MyAdapter reads both its page count and
        // its titles from it.
        switch(tabs){
            case 1:
                tabs_str=Util.cat1;
                break;
            case 2:
                tabs_str=Util.cat2;
                break;
            case 3:
                tabs_str=Util.cat3;
                break;
            case 4:
                tabs_str=Util.cat4;
                break;
            case 5:
                tabs_str=Util.cat5;
                break;
            case 6:
                tabs_str=Util.cat6;
                break;
            case 7:
                tabs_str= new String[]{query};
                break;

        }
        // Initialize the ViewPager and set an adapter
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(page);
        // Bind the tabs to the ViewPager
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        return x;
    }

    /**
     * Uses the child fragment manager, so the HomeTab pages belong to this fragment. Both the page
     * count and the titles come from tabs_str, so they always line up.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {

            super(fm);

        }

        @Override

        public Fragment getItem(int position) {
              // Only mode 7 passes the query on; every other mode gives HomeTab just the mode and
              // the position.
              if(tabs==7)
                return new HomeTab(tabs, position, query);
              else
                  return new HomeTab(tabs, position);

        }


        @Override
        public int getCount() {
            return tabs_str.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabs_str[position];
        }
    }

}
