/*
 * Lists the users held in the shared Util.likers array. onCreate hides the loader at once, because
 * the data is already in memory and no request is made. It then turns each JSON entry into a
 * blog_like built from user_id, username, designation, an empty string and pic, and gives the list
 * to Like_List_ViewAdapter. The Up arrow closes the screen.
 */
package cydelia.simtrader.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cydelia.simtrader.R;
import cydelia.simtrader.adapters.Like_List_ViewAdapter;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.blog_like;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class view_Likers extends AppCompatActivity {
    RecyclerView rv;
    ImageView send;
    SharedPrefernce sharedPrefernce;
    ArrayList<blog_like> likes;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adslist);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        sharedPrefernce = new SharedPrefernce(this);
        likes = new ArrayList<blog_like>();
        ProgressBar loader = (ProgressBar) findViewById(R.id.loader);
        // Nothing is loaded over the network here, so the progress bar is hidden immediately.
        loader.setVisibility(View.GONE);
        JSONArray LikeArray = Util.likers;
        for(int j=0;j<LikeArray.length();j++)
        {

            // An entry missing any of the four fields is logged and left out; the remaining likers
            // are still shown.
            try {
                JSONObject liker =LikeArray.getJSONObject(j);
                blog_like like = new blog_like(liker.getInt("user_id"),liker.getString("username") ,liker.getString("designation"),"",liker.getString("pic"));
                likes.add(like);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        rv.setVisibility(View.VISIBLE);
        Like_List_ViewAdapter adapter = new Like_List_ViewAdapter(likes, view_Likers.this);
        rv.setAdapter(adapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        // Only the Up arrow is handled here; other items go to the default handling.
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

}
