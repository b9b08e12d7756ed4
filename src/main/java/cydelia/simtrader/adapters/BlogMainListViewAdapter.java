/*
 * Shows a list of blog_data posts as cards in a RecyclerView and handles the actions on each card.
 * onBindViewHolder fills a card from the post at its position and hides the link, title, text and
 * image parts that are empty. It also wires listeners that open the link, share the post, show
 * likers and comments, and toggle a like; on the signed-in user's own posts it adds a delete
 * action. Liking updates the count and icon at once, then sends the change in a likeBlog AsyncTask
 * through the shared JSONParser. Deleting goes through AndroidNetworking and removes the post from
 * the list only when the server reports success. The likers and comments screens get their data
 * through static fields on Util, set just before each activity starts.
 */
package cydelia.simtrader.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.squareup.picasso.Picasso;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.commentBlog;
import cydelia.simtrader.activities.view_Likers;
import cydelia.simtrader.data.SharedPrefernce;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.blog_data;
import cydelia.simtrader.online.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds one card per element of the blog list; the list is held by reference, so like counts
 * changed and posts removed here show up in the list the caller passed in.
 */
public class BlogMainListViewAdapter extends
        RecyclerView.Adapter<BlogMainListViewAdapter.PersonViewHolder> {
    /**
     * Backing list of posts; getItemCount reports its size and every bind and listener reads from
     * it by position.
     */
    ArrayList<blog_data> blog;

    /**
     * One parser shared by every likeBlog task this adapter starts.
     */
    JSONParser jParser = new JSONParser();
    /**
     * Id of the post whose like was toggled last; set in the like listener just before a likeBlog
     * task is started with it.
     */
    public int likeID = 0;
    /**
     * Context used to start the likers and comment activities and to load the like and comment
     * button resources; other calls go through Util.getContext() instead.
     */
    Context con;

    @Override
    public int getItemCount() {
        return blog.size();
    }

    /**
     * Holds the views of one blog_view card, looked up once per created holder so that rebinding a
     * recycled card only sets values.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        LinearLayout blog;
        ImageView logo;
        TextView name, designation, time, title, content;
        ImageView image;
        TextView sharing;
        LinearLayout link;
        ImageView link_logo;
        TextView link_title, link_description;
        TextView seeLike, seeComment;
        LinearLayout likencomment;
        TextView divider;
        RippleView like, comment;
        TextView likeButton, commentButton;
        ImageView delete;


        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            blog = (LinearLayout) itemView.findViewById(R.id.blog);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            name = (TextView) itemView.findViewById(R.id.name);
            designation = (TextView) itemView.findViewById(R.id.designation);
            time = (TextView) itemView.findViewById(R.id.time);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            image = (ImageView) itemView.findViewById(R.id.image);
            sharing = (TextView) itemView.findViewById(R.id.sharing);

            link = (LinearLayout) itemView.findViewById(R.id.link);
            link_logo = (ImageView) itemView.findViewById(R.id.link_logo);
            link_title = (TextView) itemView.findViewById(R.id.link_title);
            link_description = (TextView) itemView.findViewById(R.id.link_content);

            seeLike = (TextView) itemView.findViewById(R.id.seelike);
            seeComment = (TextView) itemView.findViewById(R.id.seecomment);
            likencomment = (LinearLayout) itemView.findViewById(R.id.likencomment);
            divider = (TextView) itemView.findViewById(R.id.divider);
            like = (RippleView) itemView.findViewById(R.id.like);
            comment = (RippleView) itemView.findViewById(R.id.comment);
            likeButton = (TextView) itemView.findViewById(R.id.likeButton);
            commentButton = (TextView) itemView.findViewById(R.id.commentButton);
            delete = (ImageView) itemView.findViewById(R.id.delete);

        }
    }

    /**
     * Keeps the given list and context; link and Removelink are field initializers, so they are
     * already set when this body runs.
     */
    public BlogMainListViewAdapter(ArrayList<blog_data> blog, Context context) {

        this.blog = blog;
        this.con = context;
        // Preferences are opened on Util.getContext(), not on the context argument; they supply
        // the signed-in user's id for ownership checks and requests.
        sharedPrefernce = new SharedPrefernce(Util.getContext());
    }

    @Override
    public PersonViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // Inflating with the parent but attachToRoot false lets the card take its layout params
        // from the RecyclerView while the RecyclerView adds it itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blog_view, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    /**
     * Key of the integer result field in both the like and remove responses; 1 means the server
     * accepted the request.
     */
    private static final String SUCCESS = "success";

    /**
     * Each optional part sets its visibility both ways because a recycled holder keeps whatever
     * the previous post left in it; the listeners capture position and read the post found at that
     * index when tapped.
     */
    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int position) {
        // The logo path is prefixed with Util.website, while the link logo further down is loaded
        // from its stored value as is.
        Picasso.with(Util.getContext()).load(Util.website + blog.get(position).logo).into(personViewHolder.logo);
        ID = position;
        // An empty link hides the whole preview; otherwise its title and description are trimmed
        // and the link logo is loaded.
        if (blog.get(position).link.equalsIgnoreCase("")) {
            personViewHolder.link.setVisibility(View.GONE);
        } else {
            personViewHolder.link.setVisibility(View.VISIBLE);
            personViewHolder.link_title.setText(blog.get(position).link_title.trim());
            personViewHolder.link_description.setText(blog.get(position).link_description.trim());
            Picasso.with(Util.getContext()).load(blog.get(position).link_logo).into(personViewHolder.link_logo);
            personViewHolder.link.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = blog.get(position).link;
                    if (!url.startsWith("www.") && !url.startsWith("http://") && !url.startsWith("https://"))
                        url = "www." + url;
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    Util.getContext().startActivity(browserIntent);
                }
            });

        }
        // Sharing sends a plain-text address built from the post id through the system chooser, so
        // any app that accepts text can receive it.
        personViewHolder.sharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.sharehost.example/sharing/?id=" + blog.get(position).id);
                sendIntent.setType("text/plain");
                Util.getContext().startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Title and description are compared before trimming, so text made only of spaces keeps
        // the view visible and it then shows the trimmed, empty text.
        if ("".equals(blog.get(position).title)) {
            personViewHolder.title.setVisibility(View.GONE);
        } else {
            personViewHolder.title.setVisibility(View.VISIBLE);
        }
        if ("".equals(blog.get(position).description)) {
            personViewHolder.content.setVisibility(View.GONE);
        } else {
            personViewHolder.content.setVisibility(View.VISIBLE);
        }
        if (blog.get(position).image.equalsIgnoreCase("")) {
            personViewHolder.image.setVisibility(View.GONE);
        } else {
            // The image field is a path segment under Util.blogimages; only its "/0.png" file is
            // shown on the card.
            Picasso.with(Util.getContext()).load(Util.blogimages + blog.get(position).image + "/0.png").into(personViewHolder.image);
            personViewHolder.image.setVisibility(View.VISIBLE);
        }
        Log.d("user", blog.get(position).user_id + "  " + sharedPrefernce.user());
        // Delete is offered only on the signed-in user's own posts; the stored user id must parse
        // as an integer for this check.
        if (Integer.parseInt(sharedPrefernce.user()) == blog.get(position).user_id) {
            Drawable mDrawable = Util.getContext().getResources().getDrawable(R.drawable.ic_bin);
            mDrawable.setColorFilter(new PorterDuffColorFilter(Util.getContext().getResources().getColor(R.color.pink), PorterDuff.Mode.MULTIPLY));
            personViewHolder.delete.setImageDrawable(mDrawable);
            personViewHolder.delete.setVisibility(View.VISIBLE);
            personViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This first dialog only asks for confirmation; its neutral button dismisses
                    // it and nothing is sent.
                    pDialog=new SweetAlertDialog(Util.getContext(), SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("Confirm To Delete This Blog?");
                    pDialog.setNutralText("Cancel");
                    pDialog.setConfirmText("Delete");
                    pDialog.setCanceledOnTouchOutside(true);
                    pDialog.setNutralClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog, View view, int buttonID, String buttonTitle) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog, View view, int buttonID, String buttonTitle) {
                            sweetAlertDialog.dismissWithAnimation();
                            // pDialog is replaced by a progress dialog that can't be cancelled, so
                            // the response callbacks below dismiss this one, not the confirmation
                            // dialog.
                            pDialog=new SweetAlertDialog(Util.getContext(), SweetAlertDialog.PROGRESS_TYPE);
                            pDialog.setTitleText("Deleting..Please Wait!");
                            pDialog.setCancelable(false);
                            pDialog.show();
                            // Posts the user and post ids to Removelink; AndroidNetworking hands
                            // the JSON response or the error to the listener below.
                            AndroidNetworking.post(Removelink)
                                    .addBodyParameter("user", sharedPrefernce.user())
                                    .addBodyParameter("id",""+blog.get(position).id)
                                    .setTag("Remove Blog")
                                    .setPriority(Priority.MEDIUM)
                                    .build()
                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.d("response", response.toString());
                                            try {
                                                int success = response.getInt(SUCCESS);
                                                if (success == 1) {
                                                    ((MainActivity)Util.getContext()).ReloadMyADSList(8, 1);
                                                    pDialog.dismissWithAnimation();
                                                    blog.remove(position);
                                                    notifyDataSetChanged();
                                                } else {
                                                    ((MainActivity)Util.getContext()).ReloadMyADSList(8, 2);
                                                    pDialog.dismissWithAnimation();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ((MainActivity)Util.getContext()).ReloadMyADSList(8, 2);
                                                pDialog.dismissWithAnimation();
                                            }
                                        }

                                        @Override
                                        public void onError(ANError error) {
                                            error.printStackTrace();
                                            ((MainActivity)Util.getContext()).ReloadMyADSList(8, 2);
                                            pDialog.dismissWithAnimation();
                                        }
                                    });
                        }
                    });

                    // Lets the confirmation dialog be cancelled with back as well as by touching
                    // outside it.
                    pDialog.setCancelable(true);
                    pDialog.show();
                }
            });
        } else {
            personViewHolder.delete.setVisibility(View.GONE);
        }
        // None of these strings is checked for null before trim, so every post must carry non-null
        // user, designation, time, title and description.
        personViewHolder.name.setText(blog.get(position).user.trim());
        personViewHolder.designation.setText(blog.get(position).designation.trim());
        personViewHolder.time.setText(blog.get(position).time.trim());
        personViewHolder.title.setText(blog.get(position).title.trim());
        personViewHolder.content.setText(blog.get(position).description.trim());


        // Counts are stored as strings and shown with a fixed suffix.
        personViewHolder.seeLike.setText(blog.get(position).likes + " Like(s)");
        personViewHolder.seeComment.setText(blog.get(position).comments + " Comment(s)");
        personViewHolder.seeLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The likers list is handed over through the static Util.likers field, which
                // view_Likers is started right after.
                Util.likers = blog.get(position).likers;
                con.startActivity(new Intent(con, view_Likers.class));
            }
        });

        // The like button colour follows isUserLiked: accent when the user has liked the post,
        // gray otherwise.
        if (blog.get(position).isUserLiked) {
            Drawable img = con.getResources().getDrawable(R.drawable.ic_like);
            img.setColorFilter(new PorterDuffColorFilter(con.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
            personViewHolder.likeButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            personViewHolder.likeButton.setTextColor(con.getResources().getColor(R.color.colorAccent));
        } else {
            Drawable img = con.getResources().getDrawable(R.drawable.ic_like);
            img.setColorFilter(new PorterDuffColorFilter(con.getResources().getColor(R.color.gray700), PorterDuff.Mode.MULTIPLY));
            personViewHolder.likeButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            personViewHolder.likeButton.setTextColor(con.getResources().getColor(R.color.gray700));
        }
        // The action runs when the ripple animation completes rather than at the moment of the
        // tap.
        personViewHolder.like.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // likeID is an adapter-wide field; the task gets this post's id itself, so that a
                // second tap before it runs can't change whose like is sent.
                likeID = blog.get(position).id;
                // Optimistic update: the count string is parsed, moved by one and stored back, so
                // "4" becomes "5" on like and a second tap turns "5" back into "4"; isUserLiked
                // flips so the next tap goes the other way.
                if (!blog.get(position).isUserLiked) {
                    blog.get(position).likes = "" + (Integer.parseInt(blog.get(position).likes) + 1);
                    personViewHolder.seeLike.setText(blog.get(position).likes + " Likes");
                    Drawable img = con.getResources().getDrawable(R.drawable.ic_like);
                    img.setColorFilter(new PorterDuffColorFilter(con.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY));
                    personViewHolder.likeButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                    personViewHolder.likeButton.setTextColor(con.getResources().getColor(R.color.colorAccent));
                    blog.get(position).isUserLiked = true;
                } else {
                    blog.get(position).likes = "" + (Integer.parseInt(blog.get(position).likes) - 1);
                    personViewHolder.seeLike.setText(blog.get(position).likes + " Likes");
                    Drawable img = con.getResources().getDrawable(R.drawable.ic_like);
                    img.setColorFilter(new PorterDuffColorFilter(con.getResources().getColor(R.color.gray700), PorterDuff.Mode.MULTIPLY));
                    personViewHolder.likeButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                    personViewHolder.likeButton.setTextColor(con.getResources().getColor(R.color.gray700));
                    blog.get(position).isUserLiked = false;
                }
                // Both directions send the same request, carrying only the user and post id;
                // nothing in it says whether this tap liked or unliked.
                new likeBlog().execute("" + likeID);
            }
        });
        // The comment count and the comment button open the same screen; commentBlog takes the
        // post list, index and likers from Util, so all three are set before it starts.
        personViewHolder.seeComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.likers = blog.get(position).likers;
                Util.blogData = blog;
                Util.blogIndex = position;
                con.startActivity(new Intent(con, commentBlog.class));
            }
        });
        personViewHolder.comment.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Util.likers = blog.get(position).likers;
                Util.blogData = blog;
                Util.blogIndex = position;
                con.startActivity(new Intent(con, commentBlog.class));
            }
        });
        // The comment icon is always tinted gray; unlike the like icon it has no per-post state.
        Drawable img = con.getResources().getDrawable(R.drawable.ic_comment);
        img.setColorFilter(new PorterDuffColorFilter(con.getResources().getColor(R.color.gray700), PorterDuff.Mode.MULTIPLY));
        personViewHolder.commentButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
    }


    /**
     * Only calls the superclass; nothing extra is set up on attach.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    int ID = 0;

    /**
     * Sends one like toggle in the background and, back on the UI thread, shows a toast if the
     * server didn't confirm it.
     */
    class likeBlog extends AsyncTask<String, String, JSONObject> {
        /**
         * Starts at 0 and is set only from the response, so any failure before that point leaves
         * it at 0 and leads to the toast.
         */
        int successed = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user", "" + sharedPrefernce.user());
            params.put("id", args[0]);

            JSONObject json = jParser.makeHttpRequest(link, "POST", params);
            try {
                // A null response or one without the success field throws here; the exception is
                // only logged.
                successed = json.getInt(SUCCESS);
            } catch (Exception e) {
                Log.d("All loaded data", e.toString());
            }
            // The result passed on is null either way; the outcome reaches onPostExecute through
            // successed.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Any value other than 1 counts as failure, and the only reaction is the toast.
            if (successed != 1) {
                Toast.makeText(con, "Failed to update, Try after sometime!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Endpoints built from Util.webapp when the adapter is created: link for like toggles,
     * Removelink for deletes.
     */
    String link = Util.webapp + "likeBlog.php";
    String Removelink = Util.webapp + "removeBlog.php";
    /**
     * Dialog of the current delete flow; the confirmation dialog is swapped for the progress
     * dialog in this same field.
     */
    SweetAlertDialog pDialog;
    /**
     * Set in the constructor and read for the user id in binds, deletes and like requests.
     */
    SharedPrefernce sharedPrefernce;

}
