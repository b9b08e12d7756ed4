package cydelia.simtrader.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cydelia.simtrader.R;
import cydelia.simtrader.data.Util;

import java.util.HashMap;

/**
 * Step 2 of editing an ad: the fields of PostStep2, filled from the getad.php answer that
 * EditStep1 kept in Util.data, saved through updateAd.php. New images, if any, replace the ad's.
 */
public class EditStep2 extends PostStep2 {

    int adID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adID = getIntent().getIntExtra("adid", 0);
        link = Util.webapp + "updateAd.php";
        msgs = new String[]{"Updating..Please Wait!", "Ad Updated Successfully!", "Unable to update the ad. Try again later!"};
        count.setText(R.string.post_keep_images);
        try {
            if (Util.data.getString("price").equalsIgnoreCase("-999"))
                contact.setChecked(true);
            else
                price.setText(Util.data.getString("price"));
            if (Util.data.getString("used").equalsIgnoreCase("Used"))
                condition.check(R.id.cond_used);
            location.setText(Util.data.getString("location"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    HashMap<String, String> params() {
        HashMap<String, String> params = super.params();
        params.put("id", "" + adID);
        return params;
    }

    @Override
    void done() {
        finish();
    }
}
