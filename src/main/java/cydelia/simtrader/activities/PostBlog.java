/*
 * Runs a screen for writing a blog post with a title, a description, an optional picture and a
 * preview of the first web link typed in the description. Each text change runs pullLinks; when it
 * finds a link, a LinkPreview task asks the server for that page's title, description and image,
 * and shows them in the link panel. A picture comes from the gallery or the camera through
 * onActivityResult, and set_image shows it and stores its path in fname. When the title and
 * description are not empty, post_now sends them with previewLink, and with the file at fname if
 * there is one, then closes the screen once the server answers success 1.
 */
package cydelia.simtrader.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.squareup.picasso.Picasso;

import cydelia.simtrader.R;
import cydelia.simtrader.adapters.image_dialog_list;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.online.JSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for two things: the attached image view, through onClick(View), and
 * the change/remove dialog buttons, through onClick(SweetAlertDialog, ...).
 */
public class PostBlog extends AppCompatActivity implements View.OnClickListener, SweetAlertDialog.OnSweetClickListener {
    /**
     * Holds the last decoded bitmap: set_image fills it, and the gallery branch of
     * onActivityResult decodes it again to write the PNG copy.
     */
    Bitmap photo;
    SharedPrefernce sharedPrefernce;
    /**
     * link_logo, link_title and link_description are filled by LinkPreview in the background and
     * read by that task's onPostExecute on the UI thread; a newer task overwrites them.
     */
    String link_logo;
    String link_title;
    ImageView iv;
    String link_description;
    LinearLayout linkview;
    EditText title, details;
    Boolean islink;
    String des;
    String tit;
    RippleView post;
    /**
     * JSON key read as an int from every server reply; only the value 1 counts as success.
     */
    private static final String SUCCESS = "success";

    ImageView linkimage;
    TextView linktitle;
    TextView linkdescription;
    /**
     * Both endpoints are built from the Util.webapp base: one returns link metadata, the other
     * accepts the post.
     */
    String link = Util.webapp + "getLinkData.php";
    String postLink = Util.webapp + "postBlog.php";

    SweetAlertDialog pDialog;
    JSONParser jParser = new JSONParser();
    TextView select;
    /**
     * Holds the attached image: empty means no image, otherwise a path, which set_image stores.
     * post_now uploads a multipart request only when this is not empty.
     */
    String fname = "";
    /** The bare file name that the camera is asked to write; its picture is attached once taken. */
    String cameraName = "";
    String previewLink = "";
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_blog);
        details= (EditText) findViewById(R.id.details);
        select=(TextView)findViewById(R.id.textView6);
        linkview=(LinearLayout)findViewById(R.id.link);
        linkimage = (ImageView)findViewById(R.id.link_logo);
        linktitle = (TextView) findViewById(R.id.link_title);
        linkdescription= (TextView) findViewById(R.id.link_content);
        iv=(ImageView)findViewById(R.id.image1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title=(EditText)findViewById(R.id.title);
        details=(EditText)findViewById(R.id.details);
        sharedPrefernce=new SharedPrefernce(PostBlog.this);

        // The listener runs on every character change, so each edit that leaves a link in the text
        // starts a new LinkPreview request.
        details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("Link", "checking");
                // The whole description is rescanned each time, so the first link found (index 0)
                // can change as text is edited before it.
                ArrayList linksPresent = pullLinks(details.getText().toString());
                if (linksPresent.size() > 0) {
                    new PostBlog.LinkPreview().execute(linksPresent.get(0).toString());
                    // Only the first link is kept. It is sent as "preview_d" when posting and
                    // is "" when no link is typed, or the typed one was deleted.
                    previewLink = linksPresent.get(0).toString();
                } else {
                    previewLink = "";
                    // Hiding the panel here means that removing the link also removes its preview,
                    // even if an older preview request is still pending.
                    linkview.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The "more" ripple opens the gallery/camera chooser; the action runs after the ripple
        // animation completes.
        RippleView rippleView = (RippleView)findViewById(R.id.more2);
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                show_dialog();
            }
        });
      RippleView postNow = (RippleView)findViewById(R.id.postNow);
        postNow.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Log.d("Start","Connection");
                // Validation happens in order: an empty title is reported first, and an untrimmed
                // space counts as text, so " " passes.
                if (title.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(PostBlog.this, "Please insert a title!", Toast.LENGTH_LONG).show();
                }
                else if (details.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(PostBlog.this, "Please insert a description!", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Arguments are passed in the order post_now reads them: args[0] title,
                    // args[1] description, args[2] preview link ("" when none).
                    new post_now().execute(((EditText)findViewById(R.id.title)).getText().toString(),((EditText)findViewById(R.id.details)).getText().toString(),previewLink);

                }

            }
        });




    }


    /**
     * Builds a bottom-anchored, expandable list dialog from image_dialog_list; its item index
     * decides between gallery and camera.
     */
    void show_dialog( ) {
        OnItemClickListener onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                dialog.dismiss();
                // Position 0 opens the gallery (request code 1); any other position opens the
                // camera (request code 2).
                if (position == 0) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, 1);
                } else {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Environment.getExternalStorageDirectory() is concatenated directly with the
                    // blog string resource, so that resource supplies any separator between them.
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + getResources().getString(R.string.blog) );
                    mediaStorageDir.mkdirs();
                    // A millisecond timestamp keeps each capture name distinct, so an earlier
                    // photo in the folder is not overwritten.
                    cameraName = "simtrader - " + System.currentTimeMillis() + ".jpg";
                    // The camera writes the photo to this file, so onActivityResult has to rebuild
                    // the same path from cameraName.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mediaStorageDir, cameraName)));
                    startActivityForResult(cameraIntent, 2);
                }
            }
        };
        // The dismiss and cancel listeners do nothing; they exist only because
        // showOnlyContentDialog takes them as parameters.
        OnDismissListener onDismissListener = new OnDismissListener() {
            @Override
            public void onDismiss(DialogPlus dialog) {
            }
        };
        OnCancelListener onCancelListener = new OnCancelListener() {
            @Override
            public void onCancel(DialogPlus dialog) {
            }
        };


        image_dialog_list adapter = new image_dialog_list(this, false);
        showOnlyContentDialog(new ListHolder(), Gravity.BOTTOM, adapter, onItemClickListener, onDismissListener, onCancelListener, true);

    }

    /**
     * Wraps DialogPlus setup: the dialog is cancelable by back or outside tap, and is shown
     * immediately after create().
     */
    private void showOnlyContentDialog(Holder holder, int gravity, BaseAdapter adapter, OnItemClickListener listener, OnDismissListener dismissListener, OnCancelListener cancelListener, boolean expanded) {
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(gravity)
                .setAdapter(adapter)
                .setOnItemClickListener(listener)
                .setOnDismissListener(dismissListener)
                .setOnCancelListener(cancelListener)
                .setExpanded(expanded)
                .setCancelable(true)
                .create();
        dialog.show();



    }



    private ArrayList pullLinks(String text) {
        ArrayList links = new ArrayList();

        String regex = "\\(?\\b(http://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            try {
                if(urlStr.contains("http://") || urlStr.contains("https://")){

                }else {
                    urlStr = "http://"+urlStr;
                }if(!(urlStr.indexOf('.') != urlStr.lastIndexOf('.') && urlStr.lastIndexOf('.') != urlStr.length())){
                    continue;
                }
                // Constructing a URL acts as the syntax check: a MalformedURLException skips this
                // candidate and scanning continues with the next match.
                URL url = new URL(urlStr);
                links.add(urlStr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return links;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow (android.R.id.home) just closes this screen; other items fall
        // through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Handles results from the gallery (request code 1) and the camera (request code 2). Every
     * exception is swallowed by the outer catch, so a failure leaves the current attachment
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1) {
                // A cancelled pick can leave data or the query result null. The
                // resulting exception is caught by the outer handler, and the previously shown
                // image and fname are kept.
                Uri selectedImage = data.getData();
                // Asks the media store for the DATA column, the file path of the picked image;
                // this can be null when the image has no local file.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);
                cursor.close();
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + getResources().getString(R.string.blog));
                myDir.mkdirs();
                // This local fname shadows the field. set_image stores the gallery source path in
                // the field, and that path is the file sent by post_now; a picture with no path
                // (e.g. one kept in the cloud) is read through its Uri and its PNG copy is sent.
                String fname = "simtrader - " + System.currentTimeMillis() + ".jpg";
                File file = new File(myDir, fname);
                if (imgDecodableString != null)
                    set_image(imgDecodableString);
               // Decodes from the path when there is one, otherwise streams the image through its
               // content Uri.
               photo = imgDecodableString != null ? BitmapFactory.decodeFile(imgDecodableString)
                       : BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                // Deleting first means a leftover file with the same timestamp name is replaced,
                // not appended to.
                if (file.exists())
                    file.delete();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so Bitmap.compress ignores the quality value 0 here.
                    photo.compress(Bitmap.CompressFormat.PNG, 0, out);
                    out.flush();
                    // Only a path-less pick uses the PNG copy as the attachment, because its
                    // source path is unknown.
                    if (imgDecodableString == null)
                        set_image(file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (requestCode == 2 && resultCode == RESULT_OK) {
                // Rebuilds the capture path from the same storage root, blog folder string and
                // file name used when the camera was launched in show_dialog. A camera left
                // without a photo keeps the attachment as it was.
                set_image(Environment.getExternalStorageDirectory() + getResources().getString(R.string.blog) + cameraName);

            }
        } catch (Exception e) {


        }

    }
    /**
     * Shows the image as a 200x200 (pixel) thumbnail, hides the "select" prompt and records path
     * as the attachment. Tapping the thumbnail afterwards opens the change/remove dialog.
     */
    void set_image(String path) {
        iv.getLayoutParams().height = 200;
        iv.getLayoutParams().width = 200;
        iv.requestLayout();
        // Any earlier bitmap in photo is replaced by the one decoded from path.
        photo = BitmapFactory.decodeFile(path);
        iv.setImageBitmap(photo);
        iv.setVisibility(View.VISIBLE);
        select.setVisibility(View.GONE);
        fname = path;
        iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A normal-type dialog with Cancel, Change and Remove buttons, all routed to
        // onClick(SweetAlertDialog, ...) below.
        SweetAlertDialog q = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        q.setTitleText("Select Any Operation");
        q.setCancelText("Cancel");
        q.setConfirmText("Change");
        q.setNutralText("Remove");
        q.setCanceledOnTouchOutside(true);
        q.setCancelClickListener(PostBlog.this);
        q.setConfirmClickListener(PostBlog.this);
        q.setNutralClickListener(PostBlog.this);
        q.setCancelable(true);
        q.show();
    }

    /**
     * Button index 1 (Change) reopens the gallery/camera chooser, and 2 (Remove) drops the
     * attachment; any other value only dismisses the dialog.
     */
    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog, View view, int which, String title) {
        sweetAlertDialog.dismissWithAnimation();
        if (which == 1) {
            show_dialog();
        }
        else if (which == 2) {
            // Clearing fname is what makes post_now send a plain form post without a file; the
            // shown bitmap is only hidden.
            fname="";
            iv.setVisibility(View.GONE);
            select.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Background Async Task to send the user post to the server.
     */
    class post_now extends AsyncTask<String, String, JSONObject> {

        int successed = 0;

        /**
         * The progress dialog is created before the request starts and cannot be cancelled, so it
         * stays until a response or error callback dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog=new SweetAlertDialog(PostBlog.this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("Posting..Please Wait!");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Queues a request with a listener and returns null without waiting, so onPostExecute
         * receives nothing; the outcome is handled in the callbacks. fname is read at this point,
         * so the attachment chosen when posting starts is the one sent.
         */
        @Override
        protected JSONObject doInBackground(final String... args)  {

            successed =0;
            // With no attachment a URL-encoded form post is sent; otherwise the multipart branch
            // sends the same four fields plus the file as "file_upload1".
            if(fname.equalsIgnoreCase("")){
                AndroidNetworking.post(postLink)
                        .addBodyParameter("user",sharedPrefernce.user())
                        .addBodyParameter("title",args[0])
                        .addBodyParameter("description",args[1])
                        .addBodyParameter("preview_d",args[2])
                        .setTag("test")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // getInt throws JSONException when "success" is missing or not
                                    // numeric; that case is only logged.
                                    int s= response.getInt(SUCCESS);
                                    if(s==1){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pDialog.dismissWithAnimation();
                                                Toast.makeText(PostBlog.this, "Blog Successfully Posted!", Toast.LENGTH_LONG).show();
                                                // On success, Util.newBlog is set to 1 before the
                                                // screen closes, so code elsewhere can see that a
                                                // post was made.
                                                Util.newBlog= 1;
                                                finish();
                                            }
                                        });
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pDialog.dismissWithAnimation();
                                                Toast.makeText(PostBlog.this, "Failed to post, Try again later!", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A network or HTTP failure gets the same toast as a server reply with
                            // success other than 1.
                            @Override
                            public void onError(ANError anError) {
                                anError.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pDialog.dismissWithAnimation();
                                        Toast.makeText(PostBlog.this, "Failed to post, Try again later!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
            }else {
                // Uploads the file at fname as multipart; the user id comes from SharedPrefernce,
                // as in the form-post branch.
                AndroidNetworking.upload(postLink)
                        .addMultipartFile("file_upload1", new File(fname))
                        .addMultipartParameter("user",sharedPrefernce.user())
                        .addMultipartParameter("title",args[0])
                        .addMultipartParameter("description",args[1])
                        .addMultipartParameter("preview_d",args[2])
                        .setTag("test")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int s= response.getInt(SUCCESS);
                                    if(s==1){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pDialog.dismissWithAnimation();
                                                Toast.makeText(PostBlog.this, "Blog Successfully Posted!", Toast.LENGTH_LONG).show();
                                                Util.newBlog= 1;
                                                finish();
                                            }
                                        });
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pDialog.dismissWithAnimation();
                                                Toast.makeText(PostBlog.this, "Failed to post, Try again later!", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                anError.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pDialog.dismissWithAnimation();
                                        Toast.makeText(PostBlog.this, "Failed to post, Try again later!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

        }
    }


    /**
     * Background Async Task to fetch a preview of the first link in the description.
     */
    class LinkPreview extends AsyncTask<String, String, JSONObject> {

        /**
         * Per-task result code: it starts at 0, is set from the reply's "success" value, and
         * onPostExecute reads it to decide whether to show the preview.
         */
        int successed = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Posts the link as the "url" parameter to the link-data endpoint through JSONParser and
         * copies the returned metadata into the activity's link fields.
         */
        @Override
        protected JSONObject doInBackground(final String... args) {

            // Building Parameters
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("url", ""+args[0]);

            // Making a request to url and getting response
            JSONObject json = jParser.makeHttpRequest(link, "POST", params);

            // The reply is logged even when null; a null reply makes the getInt below throw, which
            // is caught and leaves successed at 0.
            Log.d("json",""+json);

            try {
                successed = json.getInt(SUCCESS);
                // Checking for SUCCESS TAG
                if (successed == 1) {
                    // Missing "title", "description" or "image" keys throw after successed is
                    // already 1, so the catch block is reached with successed still 1.
                    link_title = json.getString("title");
                    link_description = json.getString("description");
                    link_logo = json.getString("image");

                }
            } catch (Exception e) {
                Log.d("All loaded data", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A title equal to the text "null" (in any letter case) is treated as no
                    // preview, and the panel is hidden.
                    if(successed==1&&!link_title.equalsIgnoreCase("null")) {
                        islink = true;
                        // Picasso loads the preview image asynchronously into linkimage, while the
                        // title and description text are set right away.
                        Picasso.with(PostBlog.this)
                                .load(link_logo)
                                .into(linkimage);

                        linktitle.setText(link_title);
                        linkdescription.setText(link_description);
                        linkview.setVisibility(View.VISIBLE);
                    }
                    else {
                        linkview.setVisibility(View.GONE);

                    }
                }
            });
        }
    }





}
