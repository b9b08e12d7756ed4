/*
 * Shows the replies under one blog comment as subcomment_view rows with name, text and picture.
 * Nothing is copied: each count and bind walks blogData down to post blogIndex, its commenters
 * entry mainComment and that entry's "subcomment" array. Pictures load through Picasso from paths
 * under Util.website.
 */
package cydelia.simtrader.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cydelia.simtrader.R;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.blog_data;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the replies of one comment: the "subcomment" array of comment mainComment of post
 * blogIndex. The array is read live, so a reply put into it shows after a notify or a new adapter.
 */
public class SubComment_List_ViewAdapter extends RecyclerView.Adapter<SubComment_List_ViewAdapter.PersonViewHolder> {
    List<blog_data> blogData;
    int blogIndex;
    int mainComment;
    Context con;

    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView comment;
        ImageView logo;

        PersonViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            comment = (TextView) itemView.findViewById(R.id.comment);
            logo = (ImageView) itemView.findViewById(R.id.logo);
        }
    }

    public SubComment_List_ViewAdapter(List<blog_data> blogData, int blogIndex, Context con, int mainComment) {
        this.blogData = blogData;
        this.blogIndex = blogIndex;
        this.con = con;
        this.mainComment = mainComment;
    }

    /**
     * Both getItemCount and onBindViewHolder use this path, so the two always read the same array.
     */
    JSONArray replies() throws JSONException {
        return blogData.get(blogIndex).commenters.getJSONObject(mainComment).getJSONArray("subcomment");
    }

    @Override
    public int getItemCount() {
        try {
            // A missing "subcomment" array or a bad comment index gives an empty list instead of a
            // crash.
            return replies().length();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subcomment_view, viewGroup, false);
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, int i) {
        try {
            // Each reply needs username, data and pic strings. A missing one throws and leaves the
            // row with what it showed last, since a recycled holder keeps its old views.
            JSONObject reply = replies().getJSONObject(i);
            personViewHolder.name.setText(reply.getString("username"));
            personViewHolder.comment.setText(reply.getString("data"));
            Picasso.with(con).load(Util.website + reply.getString("pic"))
                    .placeholder(R.drawable.ic_st)
                    .error(R.drawable.ic_st)
                    .into(personViewHolder.logo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
