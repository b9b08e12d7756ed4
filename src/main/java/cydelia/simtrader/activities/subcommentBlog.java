/*
 * Shows the replies under one comment of a blog post and lets the user add a reply. onCreate reads
 * the comment's position from the intent, tints the send and like icons, and binds
 * SubComment_List_ViewAdapter to the shared post data. Tapping send calls postComment, which posts
 * the reply to comment_cmnt.php. On success the returned reply is appended to the shared data and
 * the list is rebuilt from it. The activity dereferences Util.blogData, Util.blogIndex and
 * Util.likers without checks, so they must already be filled when it starts.
 */
package cydelia.simtrader.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import cydelia.simtrader.R;
import cydelia.simtrader.adapters.SubComment_List_ViewAdapter;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.blog_like;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the replies under one top-level comment of the blog post. The data lives in the shared
 * Util.blogData entry at Util.blogIndex, and the comment is selected by mainComment.
 */
public class subcommentBlog extends AppCompatActivity {
     RecyclerView rv;
    EditText commenttext;
    ImageView send;
    ImageView likeButton;
    SharedPrefernce sharedPrefernce;
    ArrayList<blog_like> likes;
    /**
     * Endpoint is built from Util.webapp once, when the activity instance is created.
     */
    String link = Util.webapp+"comment_cmnt.php";
     /**
      * Position within the post's commenters JSONArray, not a server id; the server id is read
      * from that entry's cmnt_id only when posting.
      */
     int mainComment = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list);
        Intent i = getIntent();
        // A missing "id" extra falls back to 0, which selects the first comment.
        mainComment = i.getIntExtra("id",0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        send = (ImageView) findViewById(R.id.send);
        commenttext= (EditText) findViewById(R.id.commenttext);
        likeButton = (ImageView) findViewById(R.id.likeDisplay);
        Drawable mDrawable = Util.getContext().getResources().getDrawable(R.drawable.ic_send_white_48dp);
        // MULTIPLY with the accent colour tints the white icon to that colour.
        mDrawable.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
        send.setImageDrawable(mDrawable);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A JSONException here means the selected comment or its cmnt_id could not be
                // read. Because postComment clears the text field before building the request, the
                // typed text is lost and nothing is sent.
                try {
                    postComment();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        Drawable mDrawable2 = Util.getContext().getResources().getDrawable(R.drawable.ic_like);
        mDrawable2.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
        likeButton.setImageDrawable(mDrawable2);
        rv = (RecyclerView) findViewById(R.id.my_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        sharedPrefernce = new SharedPrefernce(this);
        likes = new ArrayList<blog_like>();
        JSONArray LikeArray = Util.likers;
        Log.d("comments",""+LikeArray);
        // Each liker becomes a blog_like with an empty fourth argument; an entry missing any field
        // is logged and skipped, and the rest are kept.
        for(int j=0;j<LikeArray.length();j++)
        {

                try {
                    JSONObject liker =LikeArray.getJSONObject(j);
                    blog_like like = new blog_like(liker.getInt("user_id"),liker.getString("username") ,liker.getString("designation"),"",liker.getString("pic"));
                    likes.add(like);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }

        rv.setVisibility(View.VISIBLE);
        // The adapter reads straight from the shared post data and the comment position, not from
        // the likes list built above.
        SubComment_List_ViewAdapter adapter = new SubComment_List_ViewAdapter(Util.blogData, Util.blogIndex,this,mainComment);
        rv.setAdapter(adapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        // The Up arrow closes the screen; every other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retval = true;
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    public void postComment() throws JSONException {
        // Only an exactly empty field is ignored, so text made only of spaces is still sent.
        if(!commenttext.getText().toString().equalsIgnoreCase("")) {
            String comment = commenttext.getText().toString();
            // The field is cleared and the keyboard hidden before the request goes out, so the
            // text is not restored if the request fails.
            commenttext.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commenttext.getWindowToken(), 0);
            AndroidNetworking.post(link)
                    .addBodyParameter("user", Util.sharedPrefernce.user())
                    .addBodyParameter("id", "" + Util.blogData.get(Util.blogIndex).commenters.getJSONObject(mainComment).getString("cmnt_id"))
                    .addBodyParameter("comment", "" + comment)
                    .setTag("Blog Comment")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("response", response.toString());
                            try {
                                // Any success value other than 1 leaves the list unchanged and
                                // shows no message.
                                if (response.getInt("success") == 1) {
                                    JSONArray mess = response.getJSONArray("comment");
                                    // Appends the first reply from the response to the comment's
                                    // local "subcomment" array. The list therefore updates without
                                    // re-fetching, and other screens that read the same shared
                                    // entry see the reply too.
                                    Util.blogData.get(Util.blogIndex).commenters.getJSONObject(mainComment).getJSONArray("subcomment").put(mess.getJSONObject(0));
                                    // A new adapter is built over the updated shared data instead
                                    // of notifying the old one.
                                    SubComment_List_ViewAdapter adapter = new SubComment_List_ViewAdapter(Util.blogData, Util.blogIndex,subcommentBlog.this,mainComment);
                                    rv.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onError(ANError error) {
                            error.printStackTrace();
                            // Network failures show a long toast through the application context;
                            // the cleared text is not restored.
                            Toast.makeText(Util.getContext(), "Any internal error occurs, Please try again later", Toast.LENGTH_LONG).show();

                        }
                    });
        }
    }



}
