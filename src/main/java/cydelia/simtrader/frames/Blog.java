/*
 * Shows a scrollable list of blog posts fetched by POSTing the stored user to getBlog.php, with a
 * floating button that opens the PostBlog screen. onCreateView wires the list, the swipe refresh
 * and the button, then starts a getBlogs load. Each getBlogs task parses the response into
 * blog_data objects on a background thread and, on completion, binds them to a new
 * BlogMainListViewAdapter. onResume reacts to two flags in Util: newBlog set to 1 triggers a
 * delayed reload, and a blogIndex other than -1 rebinds to Util.blogData without a request.
 */
package cydelia.simtrader.frames;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.PostBlog;
import cydelia.simtrader.adapters.BlogMainListViewAdapter;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.blog_data;
import cydelia.simtrader.online.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blog extends Fragment {
    FloatingActionButton fab;
    RecyclerView rv;
    LinearLayoutManager llm;
    SwipeRefreshLayout srl;
    /**
     * The list the next getBlogs task will fill. Each task copies this reference when it is
     * constructed, so every caller here replaces it with a new list just before creating the task.
     */
    ArrayList<blog_data> blogs;
    ProgressBar loader;

    BlogMainListViewAdapter adapter;
    SharedPrefernce sharedPrefernce;

    // creating JSON Parser object
    JSONParser jParser = new JSONParser();

    // Json data
    JSONArray blog = null;
    /**
     * Built once per fragment instance from Util.webapp, and every load in this fragment posts to
     * it.
     */
    String link = Util.webapp+"getBlog.php";
    private static final String SUCCESS = "success";

    public Blog() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View lv = inflater.inflate(R.layout.adslist, container, false);
        rv= (RecyclerView) lv.findViewById(R.id.rv);
        llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        fab= (FloatingActionButton) lv.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        loader = (ProgressBar) lv.findViewById(R.id.loader);

        sharedPrefernce=new SharedPrefernce(getActivity());
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is the vertical distance just scrolled, and a positive value means the list
                // moved toward its end, which hides the button. Zero or negative values show it
                // again, so a scroll event with dy == 0 also shows it.
                if (dy > 0)  {
                    Log.d("state", "up");
                    fab.hide(true);
                }
                else  {
                    Log.d("state", "down");
                    fab.show(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        srl= (SwipeRefreshLayout) lv.findViewById(R.id.refresher);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Each load fills a list of its own, so the refresh replaces the posts rather than
                // appending to them, also when it comes while a load runs. The adapter keeps the
                // old list until onPostExecute swaps it.
                blogs = new ArrayList<>();
                new getBlogs().execute();

            }
        });


        // Set before the load started at the end of this method, so that task fills this list.
        blogs = new ArrayList<>();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), PostBlog.class));
            }
        });
        new getBlogs().execute();
        return lv;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Util.newBlog is cleared here so the reload runs once per flag. The list stays hidden
        // behind the spinner until a load that succeeds makes it visible again.
        if (Util.newBlog == 1) {
            loader.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
            Util.newBlog = 0;
            // The Handler is created on the main thread, so the load starts there 2000 ms later,
            // and the fresh list is made at that moment rather than now.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    blogs = new ArrayList<>();
                    new getBlogs().execute();

                }
            }, 2000L);

        } else if (Util.blogIndex != -1) {
            // This rebinds to the shared Util.blogData list without any request. Resetting
            // Util.blogIndex to -1 makes this happen once per change.
            blogs = Util.blogData;
            adapter = new BlogMainListViewAdapter(blogs, getActivity());
            rv.setAdapter(adapter);
            Util.blogIndex = -1;

        }
    }

    /**
     * One load of the post list. A new instance is created for each load because an AsyncTask can
     * be executed only once and the list reference is captured when it is constructed.
     */
    class getBlogs extends AsyncTask<String, String, JSONObject> {
        /**
         * The server's success code, written on the background thread and read in onPostExecute.
         * It stays 0 when the success field cannot be read, which leads to the error toast.
         */
        int successed=0;
        ArrayList<blog_data> blogs = Blog.this.blogs; // the list made for this load
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            HashMap<String, String> params = new HashMap<>();
            // The user id from SharedPrefernce is sent as a string. When the reply's success is 1,
            // it also carries a blogs array.
            params.put("user", ""+sharedPrefernce.user());

            try {
                // getting JSON string from URL
                JSONObject json = jParser.makeHttpRequest(link, "POST", params);
                // Any success value other than 1 leaves this load's list empty, and onPostExecute
                // then shows the error toast.
                int success = json.getInt(SUCCESS);
                successed=success;
                if (success == 1) {

                    blog = json.getJSONArray("blogs");
                    // Every field is read with a strict getter, so a missing or mistyped key in
                    // any post throws JSONException. That ends the loop but keeps the posts parsed
                    // so far, and because successed is already 1 by then, those posts are shown.
                    for (int i=0;i<blog.length();i++ ){
                        JSONObject post=blog.getJSONObject(i);
                        int id=post.getInt("id");
                        String title=post.getString("title");
                        String description=post.getString("description");
                        String picture=post.getString("picture");
                        int user_id=post.getInt("user_id");
                        String username=post.getString("username");
                        String designation=post.getString("designation");
                        String logo=post.getString("logo");
                        String date=post.getString("date");
                        String likes=post.getString("likes");
                        String comments=post.getString("comments");
                        boolean isuserliked=post.getBoolean("isUserLiked");
                        String plink=post.getString("link");
                        String link_image=post.getString("link_image");
                        String link_title=post.getString("link_title");
                        String link_descrition=post.getString("link_description");
                        JSONArray likers=post.getJSONArray("likers");
                        JSONArray commenters=post.getJSONArray("commenters");

                        // likers and commenters are handed on as unparsed JSONArrays.
                        blogs.add(new blog_data(title,description,username,designation,logo,date,picture,link_image,link_title,link_descrition,plink,likes,comments,isuserliked,id,user_id,likers,commenters));
                        Log.d("request", "Likers   " + likers);
                        Log.d("request", "commenters   " + commenters);
                    }

                }

            } catch (JSONException e) {
                Log.d("Error", e.toString());
            }
            // Returns null in every case, so onPostExecute works from successed and the task's own
            // list, not from its parameter.
            return null;
        }

        protected void onPostExecute(JSONObject json) {
            try {

                // onPostExecute already runs on the main thread, where runOnUiThread runs the
                // action at once. If the fragment is no longer attached, getActivity() returns
                // null and the resulting exception is caught and logged below.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        loader.setVisibility(View.GONE);
                        srl.setRefreshing(false);
                        if(successed==1) {
                            rv.setVisibility(View.VISIBLE);
                            // Here blogs is the task's own field, which shadows the fragment's, so
                            // the adapter shows exactly the list this load filled.
                            adapter = new BlogMainListViewAdapter(blogs, getActivity());
                            rv.setAdapter(adapter);
                        }else{
                            Toast.makeText(getActivity(),"Something went wrong. Please try again later!", Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }catch (Exception e){
                Log.d("Error",e.toString());
            }
        }

    }
}
