/*
 * Robolectric tests of the blog feed, its likes and deletion, comments and replies, posting with a
 * link preview and images, the support page, and the blog's error paths. Posts, likes and comments
 * are often created directly on the server through call. The screens are then driven through
 * JobTestBase helpers, and server state is read back with stored or getBlog.php. row() measures
 * and lays out a RecyclerView at a fixed size so that view holders exist for the requested
 * positions. mediaStore and pick replace the device's media store and tap the image-source dialog,
 * so gallery, camera and cloud pictures can be fed to PostBlog.
 */
package cydelia.simtrader;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import cydelia.simtrader.activities.MainActivity;
import cydelia.simtrader.activities.PostBlog;
import cydelia.simtrader.activities.commentBlog;
import cydelia.simtrader.activities.subcommentBlog;
import cydelia.simtrader.activities.view_Likers;
import cydelia.simtrader.adapters.BlogMainListViewAdapter;
import cydelia.simtrader.data.Util;
import cydelia.simtrader.data.blog_data;
import cydelia.simtrader.frames.Blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read the blog, comment on it, post to it, support chat; then the blog's rules and error paths. */
public class BlogJobsTest extends JobTestBase {

    /** A post put on the server as postBlog.php takes it; its id. */
    private static int post(String user, String title) throws Exception {
        // postBlog.php answers with the new post's id, which later lookups, likes and removals
        // use.
        return call("postBlog.php", "user", user, "title", title, "description", "Words of " + title, "preview_d", "")
                .getInt("id");
    }

    /** The post as getBlog.php gives it to me, or null. */
    private JSONObject stored(int id) throws Exception {
        // A linear scan of everything getBlog.php returns for this user; null is how the tests
        // prove that a post was deleted.
        JSONArray blogs = call("getBlog.php", "user", userId).getJSONArray("blogs");
        for (int i = 0; i < blogs.length(); i++) {
            if (blogs.getJSONObject(i).getInt("id") == id) return blogs.getJSONObject(i);
        }
        return null;
    }

    /** The list of the Blog screen in the hub, once a list other than the old one is in it. */
    private static RecyclerView feed(MainActivity main, RecyclerView old) throws Exception {
        // Passing null accepts the first list to appear; passing the old list waits until the
        // fragment has built a new one, for example after a deletion.
        waitFor("the blog", () -> {
            RecyclerView rv = list(main);
            return rv != old && rv.getAdapter() != null && rv.isShown();
        });
        return list(main);
    }

    private static RecyclerView list(MainActivity main) {
        // Throws ClassCastException if content_frame does not hold the Blog fragment.
        Blog blog = (Blog) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (RecyclerView) blog.getView().findViewById(R.id.rv);
    }

    private static RecyclerView openBlog(MainActivity main) throws Exception {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 4, 4);
        return feed(main, null);
    }

    /** The row bound at a position, laid out as on a screen. */
    private static View row(RecyclerView rv, int i) {
        // Exact measure specs of 1080 × 6000 followed by layout make the RecyclerView bind its
        // rows. A position that does not fit in the 6000 pixels has no holder, and itemView then
        // throws NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void say(Activity screen, String words) {
        ((EditText) screen.findViewById(R.id.commenttext)).setText(words);
        screen.findViewById(R.id.send).performClick();
    }

    @Test
    public void blogListsPostsTogglesLikesDeletesOwnPostAndListsLikers() throws Exception {
        logIn();
        // The id of this first login is kept as "the other user" before main() sets up the user
        // that the hub runs as.
        String other = userId;
        call("saveProfile.php", "user", other, "editMode", "1", "first_name", "Xena", "last_name", "Liker",
                "company", "", "desc", "Examiner");
        String theirTitle = "Theirs " + System.nanoTime();
        int theirs = post(other, theirTitle);
        // The other user's own like, so their post starts at 1 like.
        call("likeBlog.php", "user", other, "id", "" + theirs);
        MainActivity main = main();
        String mine = "Mine " + System.nanoTime();
        int myPost = post(userId, mine);
        RecyclerView rv = openBlog(main);
        // The later post is expected first, in row 0.
        View my = row(rv, 0), their = row(rv, 1);
        assertEquals(mine, text(my, R.id.title));
        assertEquals("Words of " + mine, text(my, R.id.content));
        assertEquals(theirTitle, text(their, R.id.title));
        assertEquals("Xena Liker", text(their, R.id.name));
        assertEquals("1 Like(s)", text(their, R.id.seelike));
        assertEquals(View.VISIBLE, my.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, their.findViewById(R.id.delete).getVisibility());

        ripple(their.findViewById(R.id.like));
        // The row changes at once, but the server is updated asynchronously, so the test waits for
        // the stored flag.
        waitFor("the like on the server", () -> stored(theirs).getBoolean("isUserLiked"));
        assertEquals("2", stored(theirs).getString("likes"));
        assertEquals("2 Likes", text(their, R.id.seelike));

        my.findViewById(R.id.delete).performClick();
        press("Delete");
        toast("Blog post deleted.");
        assertNull(stored(myPost));
        rv = feed(main, rv);
        their = row(rv, 0);
        assertEquals(theirTitle, text(their, R.id.title));
        assertEquals("2 Like(s)", text(their, R.id.seelike));

        their.findViewById(R.id.seelike).performClick();
        RecyclerView likers = (RecyclerView) next(main, view_Likers.class).findViewById(R.id.rv);
        assertEquals(2, likers.getAdapter().getItemCount());
        assertEquals("Xena Liker", text(row(likers, 0), R.id.name));
        assertEquals("Examiner", text(row(likers, 0), R.id.designation));
        assertEquals("Ann Pilot", text(row(likers, 1), R.id.name));
    }

    @Test
    public void commentsAndRepliesAreStoredListedLikedAndDeleted() throws Exception {
        MainActivity main = main();
        int id = post(userId, "Commented " + System.nanoTime());
        ripple(row(openBlog(main), 0).findViewById(R.id.comment));
        // The comments screen is built from the intent that the hub started, so it gets the post's
        // id from those extras.
        ActivityController<commentBlog> screen = Robolectric.buildActivity(commentBlog.class, shadowOf(main).getNextStartedActivity()).setup();
        commentBlog comments = screen.get();
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.my_recycler_view);
        say(comments, "First words");
        waitFor("the first comment", () -> list.getAdapter().getItemCount() == 1);
        say(comments, "Second words");
        waitFor("the second comment", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Second words", text(row(list, 1), R.id.comment));
        JSONArray stored = stored(id).getJSONArray("commenters");
        assertEquals(2, stored.length());
        assertEquals("First words", stored.getJSONObject(0).getString("data"));

        row(list, 0).findViewById(R.id.reply).performClick();
        // The comments screen is paused while replies are open and resumed after they finish,
        // which brings the reply count and first reply back into the comment row.
        screen.pause();
        subcommentBlog replies = next(comments, subcommentBlog.class);
        RecyclerView replyList = (RecyclerView) replies.findViewById(R.id.my_recycler_view);
        say(replies, "A reply");
        waitFor("the reply", () -> replyList.getAdapter().getItemCount() == 1);
        assertEquals("A reply", text(row(replyList, 0), R.id.comment));
        // The reply is stored under the first comment's "subcomment" array on the server.
        assertEquals("A reply", stored(id).getJSONArray("commenters").getJSONObject(0)
                .getJSONArray("subcomment").getJSONObject(0).getString("data"));
        replies.finish();
        screen.resume();
        assertEquals("A reply", text(row(list, 0), R.id.comment2));
        assertTrue(row(list, 0).findViewById(R.id.subcomment).isShown());

        // Both comments are mine: liking one must mark that one, whatever ids the author and the other comment have.
        int liked = stored.getJSONObject(0).getString("cmnt_id").equals(userId) ? 1 : 0, other = 1 - liked;
        View likedRow = row(list, liked);
        likedRow.findViewById(R.id.like).performClick();
        waitFor("the comment liked", () -> "Unlike".equals(text(likedRow, R.id.like)));
        stored = stored(id).getJSONArray("commenters");
        assertTrue(stored.getJSONObject(liked).getBoolean("isUserLiked"));
        assertFalse(stored.getJSONObject(other).getBoolean("isUserLiked"));

        // The comment kept must be the liked one, matched by cmnt_id after the other is deleted.
        String kept = stored.getJSONObject(liked).getString("cmnt_id");
        row(list, other).findViewById(R.id.delete).performClick();
        waitFor("the comment deleted", () -> list.getAdapter().getItemCount() == 1);
        stored = stored(id).getJSONArray("commenters");
        assertEquals(1, stored.length());
        assertEquals(kept, stored.getJSONObject(0).getString("cmnt_id"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postWithLinkAndGalleryImageIsStoredAndShownInTheFeed() throws Exception {
        logIn();
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = hub.get();
        // The current adapter is saved so that a rebuilt feed can be told apart later.
        RecyclerView.Adapter<?> old = openBlog(main).getAdapter();
        main.findViewById(R.id.fab).performClick();
        PostBlog screen = next(main, PostBlog.class);
        // The link in the post text is the site's own address with localhost written as 127.0.0.1.
        String title = "Posted " + System.nanoTime(), link = Util.website.replace("localhost", "127.0.0.1");
        ((EditText) screen.findViewById(R.id.title)).setText(title);
        ((EditText) screen.findViewById(R.id.details)).setText("Our marketplace " + link + " is open");
        waitFor("the link preview", () -> screen.findViewById(R.id.link).getVisibility() == View.VISIBLE);
        // The preview's title comes from fetching the linked page.
        assertEquals("Flight simulator marketplace", text(screen.findViewById(R.id.link), R.id.link_title));

        // Every media store query now returns this red 40 × 30 PNG as its file path.
        mediaStore(png(0xC62828));
        ShadowActivity shadow = shadowOf(screen);
        ripple(screen, R.id.more2);
        // Row 1 of the image dialog starts the camera with request code 2; row 0 starts the
        // gallery pick.
        pick(screen, 1);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2, camera.requestCode);
        ripple(screen, R.id.more2);
        pick(screen, 0);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Any content URI works here, because the registered provider ignores the URI it is
        // queried with.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image1).getVisibility());

        ripple(screen, R.id.postNow);
        waitFor("the post sent", screen::isFinishing);
        assertEquals("Blog Successfully Posted!", ShadowToast.getTextOfLatestToast());
        JSONObject stored = call("getBlog.php", "user", userId).getJSONArray("blogs").getJSONObject(0);
        assertEquals(title, stored.getString("title"));
        assertEquals("Flight simulator marketplace", stored.getString("link_title"));
        BufferedImage served = ImageIO.read(new URL(Util.blogimages + stored.getString("picture") + "/0.png"));
        // The served picture is the one sent: 40 wide, with its centre pixel (20, 15) in the
        // gallery's colour once the alpha byte is masked off.
        assertEquals(40, served.getWidth());
        assertEquals(0xC62828, served.getRGB(20, 15) & 0xFFFFFF);

        hub.pause().resume(); // back from PostBlog: the blog reloads 2 s later
        // Runs the reload that PostBlog's return schedules 2 s later.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor("the feed", () -> list(main).getAdapter() != old && list(main).isShown());
        // The rebuilt feed has as many rows as the server has posts for this user.
        assertEquals(call("getBlog.php", "user", userId).getJSONArray("blogs").length(), list(main).getAdapter().getItemCount());
        View first = row(list(main), 0);
        assertEquals(title, text(first, R.id.title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.image).getVisibility());
        assertEquals("Flight simulator marketplace", text(first, R.id.link_title));
    }

    /** A 40 x 30 picture of one colour. */
    private static File png(int rgb) throws Exception {
        // A new temp file per call, deleted when the JVM exits.
        File png = File.createTempFile("gallery", ".png");
        png.deleteOnExit();
        // TYPE_INT_RGB has no alpha, so every pixel is the given colour.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D paint = image.createGraphics();
        paint.setColor(new Color(rgb));
        paint.fillRect(0, 0, 40, 30);
        ImageIO.write(image, "png", png);
        return png;
    }

    /** The device's media store: the gallery's one picture is the given file (null: one with no file path); it scans what the camera writes. */
    private static void mediaStore(File picture) {
        // The query ignores the URI, projection and filters and returns one row with a single DATA
        // column: the file path, or null when no picture is given. call returns an empty Bundle,
        // and the other operations do nothing.
        ContentProvider store = new ContentProvider() {
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{picture == null ? null : picture.getPath()});
                return cursor;
            }

            public Bundle call(String method, String arg, Bundle extras) {
                return new Bundle();
            }

            public boolean onCreate() {
                return true;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        store.attachInfo(RuntimeEnvironment.getApplication(), info);
        // Attaching the provider and registering it under the MediaStore authority routes the
        // app's media queries to it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
    }

    /** Taps a row of the image_dialog_list in the DialogPlus shown last. */
    private static void pick(Activity screen, int position) {
        // The list shown last is taken to be the last ListView found in the activity's window
        // tree.
        ListView rows = lastList(screen.getWindow().getDecorView());
        // The click passes a freshly created row view for that position, since the list may not
        // have laid any rows out.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    private static ListView lastList(View view) {
        // A match found later in the depth-first walk replaces an earlier one, so the result is
        // the last ListView in pre-order; null when there is none.
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView inner = lastList(((ViewGroup) view).getChildAt(i));
            if (inner != null) found = inner;
        }
        return found;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraLeftEmptyAttachesNothingACloudPictureGoesAsItsCopyAndADeletedLinkIsNotSent() throws Exception {
        logIn();
        mediaStore(null); // a picture kept in the cloud: the media store has no file path for it, only its content
        PostBlog screen = Robolectric.buildActivity(PostBlog.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        ripple(screen, R.id.more2);
        pick(screen, 1);
        // A cancelled camera returns no data, and no image may be attached.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, screen.findViewById(R.id.image1).getVisibility());

        Uri cloud = Uri.parse("content://media/external/images/media/8");
        // The cloud picture's content is readable only as a stream, so the app must copy it; the
        // green pixel checked later proves that the copy was uploaded.
        shadowOf(screen.getContentResolver()).registerInputStream(cloud, new FileInputStream(png(0x2E7D32)));
        ripple(screen, R.id.more2);
        pick(screen, 0);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image1).getVisibility());

        String title = "Cloud " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.title)).setText(title);
        EditText details = (EditText) screen.findViewById(R.id.details);
        details.setText("See " + Util.website.replace("localhost", "127.0.0.1"));
        waitFor("the link preview", () -> screen.findViewById(R.id.link).getVisibility() == View.VISIBLE);
        // Once the link is removed from the text, the preview is hidden and the stored post has an
        // empty link.
        details.setText("See nothing");
        assertEquals(View.GONE, screen.findViewById(R.id.link).getVisibility());
        ripple(screen, R.id.postNow);
        waitFor("the post sent", screen::isFinishing);
        JSONObject stored = call("getBlog.php", "user", userId).getJSONArray("blogs").getJSONObject(0);
        assertEquals(title, stored.getString("title"));
        assertEquals("", stored.getString("link"));
        BufferedImage served = ImageIO.read(new URL(Util.blogimages + stored.getString("picture") + "/0.png"));
        assertEquals(0x2E7D32, served.getRGB(20, 15) & 0xFFFFFF);
    }

    @Test
    public void supportShowsTheSupportPage() throws Exception {
        MainActivity main = main();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 6, 6);
        ShadowLooper.idleMainLooper();
        WebView page = (WebView) main.findViewById(R.id.support);
        String address = shadowOf(page).getLastLoadedUrl();
        // The support drawer entry (position 6) loads the site's support widget page in the
        // WebView.
        assertEquals(Util.website + "support_widget.php", address);
        // The form is posted directly with Jsoup; the new message must come back as the last list
        // item, with one message textarea still on the page.
        Document answer = Jsoup.connect(address).data("message", "My ad is not listed").post();
        assertEquals("My ad is not listed", answer.select("li").last().text());
        assertEquals(1, answer.select("form textarea[name=message]").size());
        // Robolectric does not load pages, so the finished-page callback is fired by hand; it must
        // hide the loader and show the page.
        shadowOf(page).getWebViewClient().onPageFinished(page, address);
        assertTrue(page.isShown());
        assertEquals(View.GONE, ((View) page.getParent()).findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void postBlogRefusesAnEmptyTitleOrDescriptionAndTellsWhenTheServerRefuses() throws Exception {
        logIn();
        PostBlog screen = Robolectric.buildActivity(PostBlog.class).setup().get();
        // Empty title, then empty description, are refused locally with toasts. A title of only
        // spaces passes the local checks and is refused by the server.
        EditText title = (EditText) screen.findViewById(R.id.title), details = (EditText) screen.findViewById(R.id.details);
        details.setText("Some words");
        ripple(screen, R.id.postNow);
        assertEquals("Please insert a title!", ShadowToast.getTextOfLatestToast());
        title.setText("A title");
        details.setText("");
        ripple(screen, R.id.postNow);
        assertEquals("Please insert a description!", ShadowToast.getTextOfLatestToast());
        title.setText("   ");
        details.setText("Some words");
        ripple(screen, R.id.postNow);
        toast("Failed to post, Try again later!");
        assertFalse(screen.isFinishing());
        JSONArray blogs = call("getBlog.php", "user", userId).getJSONArray("blogs");
        // None of the refused attempts may have stored a post from this user.
        for (int i = 0; i < blogs.length(); i++) assertNotEquals(userId, blogs.getJSONObject(i).getString("user_id"));
    }

    @Test
    public void likeTogglesTheCountBothWays() throws Exception {
        MainActivity main = main();
        int id = post(userId, "Liked " + System.nanoTime());
        View mine = row(openBlog(main), 0);
        assertEquals("0 Like(s)", text(mine, R.id.seelike));
        ripple(mine.findViewById(R.id.like));
        // The count changes in the row at once, before the server answers.
        assertEquals("1 Likes", text(mine, R.id.seelike));
        waitFor("the like", () -> stored(id).getBoolean("isUserLiked"));
        assertEquals("1", stored(id).getString("likes"));
        ripple(mine.findViewById(R.id.like));
        assertEquals("0 Likes", text(mine, R.id.seelike));
        waitFor("the unlike", () -> !stored(id).getBoolean("isUserLiked"));
        assertEquals("0", stored(id).getString("likes"));
    }

    @Test
    public void aSecureLinkOpensAsItIs() throws Exception {
        MainActivity main = main();
        RecyclerView rv = openBlog(main);
        // A post built locally with an https link, shown through a fresh adapter instead of server
        // data.
        blog_data post = new blog_data("Secure", "A page", "Ann Pilot", "", "", "now", "", Util.website + "images/user.png", "Secure page", "A page",
                "https://www.example.org/page", "0", "0", false, 1, 0, new JSONArray(), new JSONArray());
        rv.setAdapter(new BlogMainListViewAdapter(new ArrayList<>(Collections.singletonList(post)), main));
        row(rv, 0).findViewById(R.id.link).performClick();
        // The view intent carries the link unchanged.
        assertEquals("https://www.example.org/page", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPostGoneFromTheServerCanBeNeitherLikedNorDeleted() throws Exception {
        MainActivity main = main();
        int id = post(userId, "Gone " + System.nanoTime());
        View mine = row(openBlog(main), 0);
        // The post is removed on the server while its row is still shown, so both the like and the
        // delete must fail with toasts.
        call("removeBlog.php", "user", userId, "id", "" + id);
        ripple(mine.findViewById(R.id.like));
        toast("Failed to update, Try after sometime!");
        mine.findViewById(R.id.delete).performClick();
        press("Delete");
        toast("Failed to delete the blog post, try again later!"); // ReloadMyADSList(8, 2)
    }

    @Test
    public void othersCommentsCanBeLikedAndUnlikedButNotDeletedAndEmptyCommentsAreNotSent() throws Exception {
        logIn();
        String other = userId;
        MainActivity main = main();
        int id = post(other, "Discussed " + System.nanoTime());
        call("blogComment.php", "user", other, "id", "" + id, "comment", "Their words");
        call("blogComment.php", "user", userId, "id", "" + id, "comment", "My words");
        row(openBlog(main), 0).findViewById(R.id.seecomment).performClick();
        commentBlog comments = next(main, commentBlog.class);
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.my_recycler_view);
        View theirs = row(list, 0);
        assertEquals("Their words", text(theirs, R.id.comment));
        assertEquals(View.GONE, theirs.findViewById(R.id.delete).getVisibility());
        RecyclerView.ViewHolder recycled = list.getChildViewHolder(row(list, 1)); // my comment's row, bound to theirs
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.delete).getVisibility());
        // Rebinding the same holder to the other user's comment must hide delete again, so binding
        // resets visibility both ways.
        list.getAdapter().bindViewHolder(recycled, 0);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.delete).getVisibility());
        theirs.findViewById(R.id.like).performClick();
        waitFor("liked", () -> "Unlike".equals(text(theirs, R.id.like)));
        theirs.findViewById(R.id.like).performClick();
        waitFor("unliked", () -> "Like".equals(text(theirs, R.id.like)));
        assertFalse(stored(id).getJSONArray("commenters").getJSONObject(0).getBoolean("isUserLiked"));
        // An empty comment must not be sent: both the list and the server still hold 2 comments.
        say(comments, "");
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, stored(id).getJSONArray("commenters").length());
    }
}
