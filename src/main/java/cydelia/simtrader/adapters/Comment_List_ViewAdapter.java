/*
 * Shows each comment of one blog entry as a row with author, text, time, avatar, a like toggle, a
 * delete control and a preview of the first reply. Every count and bind reads the commenters array
 * of Util.blogData at blogIndex by position. The like and delete handlers post to the server and,
 * on success, write the outcome back into that same array so later binds agree with it. Reply and
 * "more" both open subcommentBlog with the row's position. A delete removes the array entry and
 * rebinds every row.
 */
package cydelia.simtrader.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.squareup.picasso.Picasso;

import cydelia.simtrader.R;
import cydelia.simtrader.activities.subcommentBlog;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.blog_data;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the comments of one blog entry, read from the JSONArray at
 * Util.blogData.get(blogIndex).commenters. Rows are bound straight from that shared JSON, so any change
 * to it shows up after a notify call.
 */
public class Comment_List_ViewAdapter extends RecyclerView.Adapter<Comment_List_ViewAdapter.PersonViewHolder> {
    /**
     * Selects which Util.blogData entry supplies the rows. It is read on every count and bind, so
     * the list follows that entry's current array rather than a snapshot.
     */
    int blogIndex;
    Context con;
    /**
     * Endpoint for toggling a comment like, built from Util.webapp once when the adapter is
     * created.
     */
    String likeComment=Util.webapp +"like_cmnt.php";
    /**
     * Caches the view lookups from comment_view. The fields ending in 2 are filled from the
     * comment's first reply, and morecomment opens the full reply list.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView comment;
        ImageView logo;
        TextView time;
        TextView like;
        TextView delete;
        TextView reply;
        LinearLayout sub_comment;
        ImageView logo2;
        TextView name2;
        TextView comment2;
        TextView morecomment;

        PersonViewHolder(View itemView) {
            super(itemView);

            name=itemView.findViewById(R.id.name);
            comment=itemView.findViewById(R.id.comment);
            logo=itemView.findViewById(R.id.logo);
            time=itemView.findViewById(R.id.date);
            like=itemView.findViewById(R.id.like);
            delete=itemView.findViewById(R.id.delete);
            reply=itemView.findViewById(R.id.reply);
            sub_comment=itemView.findViewById(R.id.subcomment);
            logo2=itemView.findViewById(R.id.logo2);
            name2=itemView.findViewById(R.id.name2);
            comment2=itemView.findViewById(R.id.comment2);
            morecomment=itemView.findViewById(R.id.morecomment);

        }
    }
    /**
     * blogIndex must stay a valid index into Util.blogData whenever the list counts or binds, or
     * the list get throws.
     */
    public Comment_List_ViewAdapter(List<blog_data> blog,int blogIndex,Context con){

        this.blogIndex=blogIndex;
        this.con=con;
    }

    @Override
    public int getItemCount() {
        // The count is the array's length at the moment of the call, so it drops by one right
        // after a successful delete.
        return Util.blogData.get(blogIndex).commenters.length();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_view, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int i) {
    // A missing key makes getString, getBoolean or getJSONArray throw, which the outer catch only
    // logs. The row then keeps whatever a recycled holder last showed, along with that holder's
    // old listeners.
    try {
        final JSONObject comment = Util.blogData.get(blogIndex).commenters.getJSONObject(i);
         // Every comment object must carry a "subcomment" array, even an empty one, or binding
         // stops here.
         JSONArray subcomment = comment.getJSONArray("subcomment");

        personViewHolder.name.setText(comment.getString("username"));
        personViewHolder.comment.setText(comment.getString("data"));
        personViewHolder.time.setText(comment.getString("time"));

        // The label follows isUserLiked, which the like handler rewrites after the server answers,
        // so a rebind keeps the toggled label.
        if(comment.getBoolean("isUserLiked")==false)
        {
            personViewHolder.like.setText("Like");
        }else
            {
                personViewHolder.like.setText("Unlike");
            }

        // The delete control is shown only when the comment's user_id matches the signed-in
        // user, compared without case; a recycled row hides it for anyone else's.
        if(comment.getString("user_id").equalsIgnoreCase(Util.sharedPrefernce.user()) ){
            personViewHolder.delete.setVisibility(View.VISIBLE);
        }else
            personViewHolder.delete.setVisibility(View.GONE);

        // An empty reply array hides both the preview and the "more" link. Otherwise only index 0
        // is previewed, so a comment with three replies shows the first one and a link to the
        // rest.
        if(subcomment.length()==0){
            personViewHolder.sub_comment.setVisibility(View.GONE);
            personViewHolder.morecomment.setVisibility(View.GONE);

        }else{
                personViewHolder.sub_comment.setVisibility(View.VISIBLE);
                personViewHolder.morecomment.setVisibility(View.VISIBLE);
                JSONObject sub=subcomment.getJSONObject(0);
               personViewHolder.name2.setText(sub.getString("username"));
                personViewHolder.comment2.setText(sub.getString("data"));
                // The image URL is Util.website joined directly to the "pic" value, with no
                // separator added.
                Picasso.with(con).load(Util.website+sub.getString("pic")).into(personViewHolder.logo2);

        }
        Picasso.with(con).load(Util.website+comment.getString("pic")).into(personViewHolder.logo);

        // The listener captures this comment object and position i as they were at bind time.
        personViewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The server toggles the like. The button text and the cached isUserLiked flag
                    // change only after it answers: success 1 means now liked, 2 means now
                    // unliked. Without a cmnt_id, getString throws before any request is sent.
                    AndroidNetworking.post(likeComment)
                            .addBodyParameter("user", Util.sharedPrefernce.user())
                            .addBodyParameter("id", comment.getString("cmnt_id"))

                            .setTag("Like Blog Comment")
                            .setPriority(Priority.MEDIUM)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("response",response.toString());
                                    try{
                                        // The reply's "success" code selects the outcome. A
                                        // missing key throws JSONException and lands in the catch
                                        // below.
                                        int result=response.getInt("success");
                                        // The row shows the text only while it still holds this comment.
                                        if(result==1){
                                            if(personViewHolder.getAdapterPosition()==i) personViewHolder.like.setText("Unlike");
                                            Util.blogData.get(blogIndex).commenters.getJSONObject(i).put("isUserLiked",true);
                                        }else if(result==2){
                                            Util.blogData.get(blogIndex).commenters.getJSONObject(i).put("isUserLiked",false);
                                            if(personViewHolder.getAdapterPosition()==i) personViewHolder.like.setText("Like");

                                        }else {
                                            // Any other code leaves both the label and the cached
                                            // flag unchanged.
                                            Toast.makeText(Util.getContext(),"Any internal error occurs, Please try again later",Toast.LENGTH_LONG).show();

                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                        Toast.makeText(Util.getContext(),"Any internal error occurs, Please try again later",Toast.LENGTH_LONG).show();

                                    }
                                }
                                @Override
                                public void onError(ANError error) {
                                    error.printStackTrace();
                                    Toast.makeText(Util.getContext(),"Any internal error occurs, Please try again later",Toast.LENGTH_LONG).show();
                                }
                            });
                }catch (JSONException e){
            e.printStackTrace();
        }

            }
        });

        // The extra "id" is the comment's position in the commenters array, not its cmnt_id. The
        // reply and "more" listeners send the same value.
        personViewHolder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(con,subcommentBlog.class);
                intent.putExtra("id",i);
                con.startActivity(intent);
            }
        });
        personViewHolder.morecomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(con,subcommentBlog.class);
                intent.putExtra("id",i);
                con.startActivity(intent);
            }
        });

        personViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The blog index here is Util.blogIndex, not this adapter's own. Both must
                    // point at the same blog entry, or the wrong comment is read and removed.
                    Log.d("comment",""+Util.blogData.get(Util.blogIndex).commenters.getJSONObject(i).getString("cmnt_id"));

                    // Delete posts the signed-in user and the comment's cmnt_id, with HIGH
                    // priority.
                    AndroidNetworking.post(Util.webapp+"delete_comment.php")
                            .addBodyParameter("user", Util.sharedPrefernce.user())
                            .addBodyParameter("id", ""+Util.blogData.get(Util.blogIndex).commenters.getJSONObject(i).getString("cmnt_id"))
                            .setTag("Blog Comment")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                // JSONArray.remove(int) exists only from API 19, which this
                                // annotation declares for the callback.
                                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("response",response.toString());
                                    try{
                                        int result=response.getInt("success");
                                        if(result==1){

                                            // Removal shifts later entries down by one.
                                            // notifyDataSetChanged then rebinds every row so each
                                            // listener captures its new position. For example,
                                            // deleting index 1 of 4 leaves 3 rows, and the old
                                            // index 2 becomes 1.
                                            Util.blogData.get(Util.blogIndex).commenters.remove(i);
                                            notifyDataSetChanged();



                                        }else
                                            Toast.makeText(Util.getContext(),"Any internal error occurs, Please try again later",Toast.LENGTH_LONG).show();
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                        Toast.makeText(Util.getContext(),"Any internal error occurs, Please try again later",Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onError(ANError error) {
                                    // getResponse is null when no HTTP response arrived, so the
                                    // message is logged only when one exists.
                                    if (error.getResponse() != null) {
                                        Log.d("error",error.getResponse().message());
                                    }

                                    error.printStackTrace();
                                    Toast.makeText(Util.getContext(),"Any internal error occurs, Please try again later",Toast.LENGTH_LONG).show();
                                }
                            });
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

        @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


}
