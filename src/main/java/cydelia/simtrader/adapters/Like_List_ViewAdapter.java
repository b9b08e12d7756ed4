/*
 * Binds a list of blog_like entries to like_view rows, showing each user's name and designation
 * and loading their picture with Picasso. The picture's path is resolved against Util.website.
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
import cydelia.simtrader.data.blog_like;

import java.util.List;

/**
 * Lists the users who liked a blog post: name, designation and picture.
 */
public class Like_List_ViewAdapter extends RecyclerView.Adapter<Like_List_ViewAdapter.PersonViewHolder> {
    /**
     * Held by reference and read at each bind, so changes to the caller's list show after a
     * notify.
     */
    List<blog_like> likes;
    Context con;

    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView designation;
        ImageView logo;

        PersonViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            designation = (TextView) itemView.findViewById(R.id.designation);
            logo = (ImageView) itemView.findViewById(R.id.logo);
        }
    }

    public Like_List_ViewAdapter(List<blog_like> likes, Context con) {
        this.likes = likes;
        this.con = con;
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.like_view, viewGroup, false);
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, int i) {
        blog_like like = likes.get(i);
        personViewHolder.name.setText(like.username);
        personViewHolder.designation.setText(like.designation);
        // The placeholder shows while the image loads, and the same drawable replaces any image
        // that fails to load, so every row has a logo.
        Picasso.with(con).load(Util.website + like.pic)
                .placeholder(R.drawable.ic_st)
                .error(R.drawable.ic_st)
                .into(personViewHolder.logo);
    }
}
