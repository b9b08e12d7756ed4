/*
 * Carries one blog post as public fields. The constructor stores its eighteen arguments in order,
 * and many neighbouring parameters are Strings, so a swapped pair still compiles and only shows up
 * as wrong text.
 */
package cydelia.simtrader.data;

import org.json.JSONArray;

/**
 * One blog post as getBlog.php gives it, with its likers and comments.
 */
public class blog_data {

    public String title;
    public String description;
    public String user;
    public String designation;
    public String logo;
    public String time;
    public String image;
    public String link_logo;
    public String link_title;
    public String link_description;
    public String link;
    /**
     * likes and comments are Strings kept apart from the likers and commenters arrays. Nothing
     * here keeps the counts and the arrays in step.
     */
    public String likes;
    public String comments;
    public boolean isUserLiked;
    public int id;
    public int user_id;
    /**
     * likers and commenters hold the JSONArray references passed in.
     */
    public JSONArray likers;
    public JSONArray commenters;

    public blog_data(String title, String description, String user, String designation, String logo,
                     String time, String image, String link_logo, String link_title, String link_description,
                     String link, String likes, String comments, boolean isUserLiked, int id, int user_id,
                     JSONArray likers, JSONArray commenters) {
        this.title = title;
        this.description = description;
        this.user = user;
        this.designation = designation;
        this.logo = logo;
        this.time = time;
        this.image = image;
        this.link_logo = link_logo;
        this.link_title = link_title;
        this.link_description = link_description;
        this.link = link;
        this.likes = likes;
        this.comments = comments;
        this.isUserLiked = isUserLiked;
        this.id = id;
        this.user_id = user_id;
        this.likers = likers;
        this.commenters = commenters;
    }
}
