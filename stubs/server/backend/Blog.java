// Part of the stand-in for the app's PHP back end: the blog (posts with an optional picture and link preview,
// likes, comments, replies and comment likes). State lives in memory; pictures are stored as PNG under the data
// folder's blogimages/<picture>/0.png.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Blog {

    static class Post {
        int id, user;
        String title, description, picture = "", date, link = "", linkTitle = "", linkDescription = "", linkImage = "";
        final List<Integer> likes = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        int id, user;
        String text, time;
        boolean reply;
        List<Comment> list; // the list that holds it: a post's comments or a comment's replies
        final List<Integer> likes = new ArrayList<>();
        final List<Comment> replies = new ArrayList<>();
    }

    final BackEnd server;
    final List<Post> posts = new ArrayList<>();
    int lastPost, lastComment;

    Blog(BackEnd server) {
        this.server = server;
    }

    JSONObject getBlog(Map<String, String> p) throws JSONException {
        int viewer = id(p.get("user"));
        JSONArray blogs = new JSONArray();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            JSONObject author = server.user("" + post.user);
            JSONArray likers = new JSONArray(), commenters = new JSONArray();
            for (int u : post.likes) {
                JSONObject liker = server.user("" + u);
                likers.put(new JSONObject().put("user_id", u).put("username", BackEnd.name(liker))
                        .put("designation", liker.getString("desc")).put("pic", BackEnd.AVATAR));
            }
            for (Comment c : post.comments) commenters.put(comment(c, viewer));
            blogs.put(new JSONObject().put("id", post.id).put("title", post.title).put("description", post.description)
                    .put("picture", post.picture).put("user_id", post.user).put("username", BackEnd.name(author))
                    .put("designation", author.getString("desc")).put("logo", BackEnd.AVATAR).put("date", post.date)
                    .put("likes", "" + post.likes.size()).put("comments", "" + post.comments.size())
                    .put("isUserLiked", post.likes.contains(viewer)).put("link", post.link).put("link_image", post.linkImage)
                    .put("link_title", post.linkTitle).put("link_description", post.linkDescription)
                    .put("likers", likers).put("commenters", commenters));
        }
        return BackEnd.ok().put("blogs", blogs);
    }

    /** p holds "preview": the link data of preview_d, fetched by BackEnd before the call (or ""). */
    JSONObject postBlog(Map<String, String> p, Map<String, String> files) throws JSONException, IOException {
        if (server.user(p.get("user")) == null) return BackEnd.fail("Unknown user");
        if (BackEnd.val(p, "title").trim().isEmpty() || BackEnd.val(p, "description").trim().isEmpty()) {
            return BackEnd.fail("Title and description are needed");
        }
        BufferedImage img = null;
        if (files.containsKey("file_upload1")) {
            img = BackEnd.readImage(files.get("file_upload1"));
            if (img == null) return BackEnd.fail("file_upload1 is not a picture");
        }
        Post post = new Post();
        post.id = ++lastPost;
        post.user = id(p.get("user"));
        post.title = p.get("title");
        post.description = p.get("description");
        post.date = BackEnd.now();
        if (img != null) {
            post.picture = "b" + post.id;
            BackEnd.writePng(img, new File(server.data, "blogimages/" + post.picture + "/0.png"), 1200);
        }
        String preview = BackEnd.val(p, "preview");
        JSONObject link = preview.isEmpty() ? null : new JSONObject(preview);
        if (link != null && link.getInt("success") == 1 && !link.getString("title").equals("null")) {
            post.link = p.get("preview_d");
            post.linkTitle = link.getString("title");
            post.linkDescription = link.getString("description");
            post.linkImage = link.getString("image");
        }
        posts.add(post);
        return BackEnd.ok().put("id", post.id);
    }

    JSONObject likeBlog(Map<String, String> p) throws JSONException {
        Post post = post(p.get("id"));
        if (post == null || server.user(p.get("user")) == null) return BackEnd.fail("Unknown user or post");
        return BackEnd.ok().put("liked", toggle(post.likes, id(p.get("user"))));
    }

    JSONObject removeBlog(Map<String, String> p) {
        Post post = post(p.get("id"));
        if (post == null || post.user != id(p.get("user"))) return BackEnd.fail("Only the author can delete a post");
        posts.remove(post);
        return BackEnd.ok();
    }

    JSONObject comment(Map<String, String> p) throws JSONException {
        Post post = post(p.get("id"));
        if (post == null || server.user(p.get("user")) == null) return BackEnd.fail("Unknown user or post");
        return add(post.comments, p, false);
    }

    JSONObject reply(Map<String, String> p) throws JSONException {
        Comment parent = find(p.get("id"));
        if (parent == null || parent.reply || server.user(p.get("user")) == null) return BackEnd.fail("Unknown user or comment");
        return add(parent.replies, p, true);
    }

    JSONObject likeComment(Map<String, String> p) {
        Comment c = find(p.get("id"));
        if (c == null || server.user(p.get("user")) == null) return BackEnd.fail("Unknown user or comment");
        return new JSONObject(Collections.singletonMap("success", toggle(c.likes, id(p.get("user"))) ? 1 : 2));
    }

    JSONObject deleteComment(Map<String, String> p) {
        Comment c = find(p.get("id"));
        if (c == null || c.user != id(p.get("user"))) return BackEnd.fail("Only the author can delete a comment");
        c.list.remove(c);
        return BackEnd.ok();
    }

    JSONObject add(List<Comment> list, Map<String, String> p, boolean reply) throws JSONException {
        if (BackEnd.val(p, "comment").trim().isEmpty()) return BackEnd.fail("The comment is empty");
        Comment c = new Comment();
        c.id = ++lastComment;
        c.user = id(p.get("user"));
        c.text = p.get("comment");
        c.time = BackEnd.now();
        c.list = list;
        c.reply = reply;
        list.add(c);
        return BackEnd.ok().put("comment", new JSONArray().put(comment(c, c.user)));
    }

    /** A comment as the app reads it (C); a reply (S) has the same keys but no subcomment. */
    JSONObject comment(Comment c, int viewer) throws JSONException {
        JSONObject author = server.user("" + c.user);
        JSONObject o = new JSONObject().put("cmnt_id", "" + c.id).put("user_id", c.user).put("username", BackEnd.name(author))
                .put("designation", author.getString("desc")).put("data", c.text).put("time", c.time)
                .put("pic", BackEnd.AVATAR).put("isUserLiked", c.likes.contains(viewer));
        if (!c.reply) {
            JSONArray subs = new JSONArray();
            for (Comment r : c.replies) subs.put(comment(r, viewer));
            o.put("subcomment", subs);
        }
        return o;
    }

    Comment find(String id) {
        for (Post post : posts) {
            for (Comment c : post.comments) {
                if (("" + c.id).equals(id)) return c;
                for (Comment r : c.replies) {
                    if (("" + r.id).equals(id)) return r;
                }
            }
        }
        return null;
    }

    Post post(String id) {
        for (Post post : posts) {
            if (("" + post.id).equals(id)) return post;
        }
        return null;
    }

    /** Adds the user to the likes, or takes them out; true when the user now likes it. */
    static boolean toggle(List<Integer> likes, int user) {
        if (likes.remove(Integer.valueOf(user))) return false;
        likes.add(user);
        return true;
    }

    static int id(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
