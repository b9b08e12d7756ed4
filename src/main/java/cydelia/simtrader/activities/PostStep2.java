/*
 * Collects the second half of an ad (price, condition, the Book A Sim location and picked images)
 * and uploads it, together with step 1's answers, as one multipart request. onCreate hides the
 * fields the category does not use. params builds the form fields, send checks the visible fields
 * and posts them, and done or showErrorMsg ends the request. EditStep2 reuses the whole flow by
 * swapping link and msgs, adding an id and overriding done.
 */
package cydelia.simtrader.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import cydelia.simtrader.R;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Step 2 of posting an ad: price, condition, the Book A Sim location and the images, then the
 * whole ad goes to postAd.php. PostStep1 has already finished, so closing this ends the post.
 */
public class PostStep2 extends AppCompatActivity {

    /**
     * Category code from the cat extra, 1 to 5 in practice; it picks the row of keys and which
     * fields show. A missing extra gives 0, whose row is empty.
     */
    int id;
    String subid;
    /**
     * Step 1's answers: title at 0, description at 1, then the category fields in the order of
     * keys[id].
     */
    ArrayList<String> data;
    ArrayList<File> images = new ArrayList<>();
    EditText price, location;
    CheckBox contact;
    RadioGroup condition;
    TextView count;
    SharedPrefernce sharedPrefernce;
    SweetAlertDialog pDialog;
    private static final String SUCCESS = "success";

    /**
     * EditStep2 replaces link and msgs after super.onCreate, so send and the toasts serve updates
     * too; msgs holds the progress, success and failure texts in that order.
     */
    String link = Util.webapp + "postAd.php";
    String[] msgs = {"Posting..Please Wait!", "Ad Successfully Posted!", "Failed to post, Try again later!"};

    // getad.php's names of the step-1 category fields, in the order of data from index 2 on, by category code.
    static final String[][] keys = {{},
            {"manufacturer", "aircraft", "engines", "year_service", "qualification", "visual_system", "motion_system"},
            {"manufacturer", "part_number", "serial_number"},
            {"url"},
            {"location"},
            {"manufacturer", "aircraft", "engines", "qualification", "visual_system", "motion_system"}};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_step2);
        id = getIntent().getIntExtra("cat", 0);
        subid = getIntent().getStringExtra("sub");
        data = getIntent().getStringArrayListExtra("data");
        sharedPrefernce = new SharedPrefernce(this);

        price = (EditText) findViewById(R.id.price);
        contact = (CheckBox) findViewById(R.id.contact);
        condition = (RadioGroup) findViewById(R.id.condition);
        location = (EditText) findViewById(R.id.location);
        count = (TextView) findViewById(R.id.images);

        // Read_more shows a price for categories 1, 2 and 5, the condition for 1 and, for 5, a
        // location that step 1 does not ask for.
        if (id == 3 || id == 4)
            findViewById(R.id.price_row).setVisibility(View.GONE);
        // Only Simulators For Sale (1) asks for the condition.
        if (id != 1)
            condition.setVisibility(View.GONE);
        if (id != 5)
            location.setVisibility(View.GONE);

        // Checking the contact box makes the price field read-only; params and send then ignore
        // what it holds.
        contact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                price.setEnabled(!b);
            }
        });

        ((RippleView) findViewById(R.id.pick)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 is the one onActivityResult acts on.
                startActivityForResult(galleryIntent, 1);
            }
        });

        ((RippleView) findViewById(R.id.submit)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                send();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        try {
            if (requestCode == 1) {
                // Each picked image is added; a cancelled pick leaves result null and is ignored.
                Uri selectedImage = result.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                // Images only accumulate, in the order they were picked, and that order numbers
                // their upload fields.
                images.add(new File(cursor.getString(cursor.getColumnIndex(filePathColumn[0]))));
                cursor.close();
                count.setText(images.size() + " image(s) selected");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First every field name of every category is put as an empty string, so the server always
     * gets the full field set. Then the current category's names take data from index 2 on.
     * Example: id 2 sets manufacturer, part_number and serial_number from data 2, 3 and 4, while
     * aircraft stays empty.
     */
    HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        for (String[] k : keys)
            for (String key : k)
                params.put(key, "");
        for (int k = 0; k < keys[id].length; k++)
            params.put(keys[id][k], data.get(k + 2));
        // Events (4) takes location from step 1's data through keys[4]; Book A Sim (5) takes it
        // from this screen's field.
        if (id == 5)
            params.put("location", location.getText().toString());
        params.put("user", sharedPrefernce.user());
        params.put("cat", "" + id);
        params.put("sub", subid);
        params.put("title", data.get(0));
        params.put("description", data.get(1));
        // Categories 3 and 4 send an empty price. A checked contact box sends -999 in place of a
        // number, which EditStep2 reads back as the box checked.
        params.put("price", id == 3 || id == 4 ? "" : contact.isChecked() ? "-999" : price.getText().toString());
        // Only category 1 sends a condition. Anything but the Used button, including nothing
        // checked, sends New.
        params.put("used", id != 1 ? "" : condition.getCheckedRadioButtonId() == R.id.cond_used ? "Used" : "New");
        return params;
    }

    void send() {
        // These checks follow onCreate's visibility rules, so a hidden field is never required.
        if (id != 3 && id != 4 && !contact.isChecked() && price.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please enter the price!", Toast.LENGTH_LONG).show();
            return;
        }
        if (id == 5 && location.getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(this, "Please add location!", Toast.LENGTH_LONG).show();
            return;
        }

        // Not cancelable, so the user cannot start a second upload while this one runs.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText(msgs[0]);
        pDialog.setCancelable(false);
        pDialog.show();

        ANRequest.Builder request = AndroidNetworking.upload(link);
        for (Map.Entry<String, String> e : params().entrySet())
            request.addMultipartParameter(e.getKey(), e.getValue());
        // Image fields are numbered from 1: three images go as file_upload1, file_upload2 and
        // file_upload3.
        for (int k = 0; k < images.size(); k++)
            request.addMultipartFile("file_upload" + (k + 1), images.get(k));
        request.setTag("postAd")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismissWithAnimation();
                        try {
                            // Only success equal to 1 counts. Any other value goes to the error
                            // path, and a missing field or non-JSON value throws into the catch
                            // below.
                            if (response.getInt(SUCCESS) == 1) {
                                Toast.makeText(PostStep2.this, msgs[1], Toast.LENGTH_LONG).show();
                                done();
                            } else
                                showErrorMsg();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorMsg();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        error.printStackTrace();
                        showErrorMsg();
                    }
                });
    }

    /**
     * PostNewAd shows My Ads when it resumes with Util.newAd set.
     */
    void done() {
        // EditStep2 overrides this to only finish, so an update leaves newAd alone.
        Util.newAd = 1;
        finish();
    }

    void showErrorMsg() {
        Toast.makeText(this, msgs[2], Toast.LENGTH_LONG).show();
        pDialog.dismiss();
    }
}
