/*
 * Holds one liker of a blog post: the constructor stores the user id, name, designation, time and
 * picture string as given, without checks.
 */
package cydelia.simtrader.data;

/**
 * One user who liked a blog post.
 */
public class blog_like {

    public int user_id;
    public String username;
    public String designation;
    public String time;
    public String pic;

    public blog_like(int user_id, String username, String designation, String time, String pic) {
        this.user_id = user_id;
        this.username = username;
        this.designation = designation;
        this.time = time;
        this.pic = pic;
    }
}
