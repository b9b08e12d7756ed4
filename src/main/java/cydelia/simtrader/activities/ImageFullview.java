/*
 * Shows the images of the ad held in Util.readmore as full-screen pages the user can swipe, titled
 * with the ad name. The pager adapter turns each entry of the imagesList array into an image URL
 * and hands it to a FragmentViewPager page, and the home arrow closes the screen.
 */
package cydelia.simtrader.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cydelia.simtrader.R;
import cydelia.simtrader.adapters.FragmentViewPager;
import cydelia.simtrader.data.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageFullview extends AppCompatActivity {
    /**
     * Taken from Util.readmore in onCreate before the adapter is set, because getCount reads its
     * length.
     */
    JSONArray images;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_fullview);
        images=Util.readmore.imagesList;
        getSupportActionBar().setTitle(Util.readmore.name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        boolean ret = false;
        switch (i.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(i);
                break;
        }
        return ret;
    }

    /**
     * Pager adapter
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Constructor
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            String imgPath="";
            try {
                JSONObject image= images.getJSONObject(pos);
                // Example: an entry whose image is "a.png" gives Util.website + "/images/img/" +
                // logo + "/main_pngs/a.png". If the entry or its key cannot be read, the page gets
                // an empty path.
                imgPath=Util.website+"/images/img/"+Util.readmore.logo+"/main_pngs/"+image.getString("image");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return FragmentViewPager.newInstance(imgPath);


        }

        @Override
        public int getCount() {
            return images.length();
        }

    }
}
