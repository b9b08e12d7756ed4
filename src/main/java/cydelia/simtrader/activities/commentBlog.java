/*
 * Shows the comments of one blog post taken from shared static state in Util, where blogData holds
 * the posts and blogIndex selects one, and lets the user post a new comment. onCreate tints the
 * send and like icons, builds blog_like entries from Util.likers and binds a
 * Comment_List_ViewAdapter to the RecyclerView. postComment sends the text to blogComment.php. On
 * success it appends the returned comment to that post's commenters array in Util.blogData and
 * binds a fresh adapter so the list shows it. Util.likers, Util.blogData and Util.blogIndex have
 * to be set before this activity starts, because onCreate reads them directly.
 */
package cydelia.simtrader.activities;

import android.content.Context;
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
import cydelia.simtrader.adapters.Comment_List_ViewAdapter;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.blog_like;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class commentBlog extends AppCompatActivity{
    Comment_List_ViewAdapter adapter;
    ArrayList<blog_like> likes;
    SharedPrefernce sharedPrefernce;
    RecyclerView rv;
    EditText commenttext;
    ImageView likeButton,send;
    /**
     * Endpoint that receives new comments, built from the shared Util.webapp base.
     */
    String link = Util.webapp+"blogComment.php";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        send = (ImageView) findViewById(R.id.send);
        commenttext = (EditText) findViewById(R.id.commenttext);
        likeButton = (ImageView) findViewById(R.id.likeDisplay);

        Drawable mDrawable = Util.getContext().getResources().getDrawable(R.drawable.ic_send_white_48dp);
        // MULTIPLY tints the white send icon with the accent color; the like icon below gets the
        // same filter.
        mDrawable.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
        send.setImageDrawable(mDrawable);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               postComment();
            }
        });

        Drawable mDrawable2 = Util.getContext().getResources().getDrawable(R.drawable.ic_like);
        mDrawable2.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
        likeButton.setImageDrawable(mDrawable2);

        rv = (RecyclerView) findViewById(R.id.my_recycler_view);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        sharedPrefernce = new SharedPrefernce(this);

        likes = new ArrayList<>();

        JSONArray likers = Util.likers;
        Log.d("comments",""+likers);
        // Each liker entry needs user_id, username, designation and pic. An entry missing any of
        // them throws JSONException, is logged and skipped, so the remaining entries still load.
        for (int i = 0; i < likers.length(); i++){
            try {
                JSONObject liker = likers.getJSONObject(i);
                blog_like like = new blog_like(liker.getInt("user_id"),
                        liker.getString("username"),
                        liker.getString("designation"),"",
                        liker.getString("pic"));
                likes.add(like);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        rv.setVisibility(View.VISIBLE);
        // The adapter gets the shared post list and index rather than the likes list built above.
        adapter = new Comment_List_ViewAdapter(Util.blogData,Util.blogIndex,this);
        rv.setAdapter(adapter);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow enabled in onCreate, closes the screen and reports the event handled;
        // every other item goes to the superclass.
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }



    public void postComment(){

        // Only an exactly empty field is ignored; text made of spaces is sent as a comment.
        if (!commenttext.getText().toString().equalsIgnoreCase("")) {
            String commentText = commenttext.getText().toString();
            // The field is cleared and the keyboard hidden before the request, so the typed text
            // lives on only in commentText and is gone from the screen if the request fails.
            commenttext.setText("");
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commenttext.getWindowToken(), 0);
            // The request sends the logged-in user from Util.sharedPrefernce, the id of the post
            // at Util.blogIndex and the comment text.
            AndroidNetworking.post(link)
                    .addBodyParameter("user", Util.sharedPrefernce.user())
                    .addBodyParameter("id", ""+Util.blogData.get(Util.blogIndex).id)
                    .addBodyParameter("comment", ""+commentText)
                    .setTag("Blog Comment")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("response", response.toString());
                            try {
                                // Only success == 1 changes anything; any other value leaves the
                                // list as it was and shows no message.
                                if (response.getInt("success") == 1) {
                                    JSONArray newComment = response.getJSONArray("comment");
                                    // The new comment arrives as the first element of the
                                    // "comment" array. It is appended to the shared commenters
                                    // array, so other screens that read Util.blogData see it as
                                    // well.
                                    Util.blogData.get(Util.blogIndex).commenters.put(newComment.getJSONObject(0));
                                    // A new adapter is built from the updated shared data and set,
                                    // so the list redraws including the new comment.
                                    adapter = new Comment_List_ViewAdapter(Util.blogData,Util.blogIndex,commentBlog.this);
                                    rv.setAdapter(adapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        @Override
                        public void onError(ANError error) {
                            error.printStackTrace();
                            // Network or parse failures only show this toast; the comment text
                            // that was already cleared is not put back.
                            Toast.makeText(Util.getContext(), "Any internal error occurs, Please try again later", Toast.LENGTH_LONG).show();
                        }
                    });
        }

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Refreshes the list whenever the screen returns to the foreground, picking up changes
        // other screens made to the shared Util.blogData.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
