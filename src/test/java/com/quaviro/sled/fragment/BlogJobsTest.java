package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.BlogItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The blog jobs from the program's start: alice signs in and reaches the blog by taps (Discover → Posts,
 * the group and organisation cards, Me → Favorites and My posts), against the stand-in blog service.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogJobsTest {
    AppStart start;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        start.launch();
        start.loginAs("alice", "alice123");
    }

    @After
    public void tearDown() {
        ModuleApiManager.getAuthApi().logout();
        start.stop();
    }

    /** alice's blog, to everyone or (groupId) to a group, through the app's blog client. */
    static String post(String content, String groupId) {
        JsonObject blog = new JsonObject();
        blog.addProperty("content", content);
        if (groupId != null) blog.addProperty("groupId", groupId);
        DataResult2<BlogModelV1> result = BlogServiceV1.Instance.sendUserBlog(blog).blockingFirst();
        assertTrue(result.isSuccess());
        return result.getData().getBlogId();
    }

    /** The blog list of the screen in front. */
    BlogListFragment list() {
        List<Fragment> fragments = new ArrayList<>(((FragmentActivity) start.front()).getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof BlogListFragment) return (BlogListFragment) fragments.get(i);
            if (fragments.get(i).isAdded()) fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The texts of the blogs the list holds, in its order. */
    List<String> contents() {
        List<String> contents = new ArrayList<>();
        BlogListFragment list = list();
        if (list != null)
            for (Object o : list.dataList) if (o instanceof BlogModelV1) contents.add(((BlogModelV1) o).getContent());
        return contents;
    }

    @Test
    public void feedListsAllMineAndGroupNewestFirstWithPaging() {
        for (int i = 1; i <= 12; i++) post("post " + i, null);
        post("team news", "g-project");
        start.tap("Discover");
        start.tapInto("Posts");
        start.waitFor(() -> contents().size() == 10);
        assertEquals("post 12", contents().get(0));
        assertFalse(contents().contains("team news"));
        // scrolled to the end, the loader row asks for the next page
        list().recyclerView.scrollToPosition(list().adapter.getItemCount() - 1);
        start.waitFor(() -> contents().size() == 12);
        assertEquals("post 1", contents().get(11));

        start.front().finish();
        start.tap("Contacts");
        start.tapInto("My group");
        start.tapInto("Project team");
        start.tapInto("Group posts");
        start.waitFor(() -> contents().equals(List.of("team news")));
    }

    /** Types the words into the box at its caret, as one input. */
    static void type(android.widget.EditText box, String words) {
        box.getText().replace(box.getSelectionStart(), box.getSelectionEnd(), words);
    }

    /** Taps the row of the screen's list that shows the text. */
    void tapRow(Activity screen, int listId, String text) {
        android.widget.ListView list = screen.findViewById(listId);
        start.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) return list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
            }
            return false;
        });
        start.step();
    }

    @Test
    public void postWithPictureMentionAndTopic() throws Exception {
        post("morning run #summer#", null);
        // the feed's post button: nothing typed and no picture, refused, the screen stays
        start.tap("Discover");
        Activity feed = start.tapInto("Posts");
        start.waitFor(() -> contents().equals(List.of("morning run #summer#")));
        start.tapInto("+").findViewById(R.id.ok_view).performClick();
        assertEquals("You have not entered anything", ShadowToast.getTextOfLatestToast());
        start.front().finish();
        start.waitFor(() -> start.front() == feed);

        File picture = new File(start.app.getFilesDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a picture comes into a post from a share (the compose screen has no picture button): the gallery shares it to the blog
        feed.startActivity(new android.content.Intent(android.content.Intent.ACTION_SEND).setType("image/png")
                .putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(picture)).setClass(feed, com.quaviro.tweet.SharedToBlogActivity.class));
        start.waitFor(() -> start.front() != feed && start.front().findViewById(R.id.microblog_edittext) != null);
        Activity edit = start.front();
        assertTrue(AppStart.texts(edit).contains("beach.png"));
        // typed: an @ picks two colleagues, a # one of the hot topics, each in the typed sign's place
        android.widget.EditText box = edit.findViewById(R.id.mb_et_input);
        type(box, "At the beach ");
        type(box, "@");
        start.waitFor(() -> start.front() != edit);
        for (String row : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Bob Li"}) start.tap(row);
        start.front().onBackPressed();
        start.tap("Sales");
        start.tap("Carol Wang");
        start.tap("OK(2)");
        start.waitFor(() -> start.front() == edit);
        type(box, " ");
        type(box, "#");
        start.waitFor(() -> start.front() != edit);
        tapRow(start.front(), R.id.project_list_view, "#summer#");
        start.waitFor(() -> start.front() == edit);
        assertTrue(box.getText().toString(), box.getText().toString().endsWith(" #summer# ") && !box.getText().toString().contains("@@"));
        edit.findViewById(R.id.ok_view).performClick();
        start.waitFor(() -> start.front() == feed);
        // back on the feed, the new post is at its top
        start.waitFor(() -> contents().size() == 2 && contents().get(0).startsWith("At the beach"));
        // the mentions show as the colleagues' names
        start.waitFor(() -> item() != null && shown(item().findViewById(R.id.content_view)).equals("At the beach @Bob Li@Carol Wang #summer# "));

        HashMap<String, Object> params = new HashMap<>();
        JsonObject blog = BlogServiceV1.Instance.getAllBlogList(params).blockingFirst().getData().get(0);
        assertTrue(blog.getAsJsonObject("blogInfo").get("content").getAsString().startsWith("At the beach"));
        assertEquals("[\"u-bob\",\"u-carol\"]", blog.getAsJsonObject("blogInfo").get("atAccountIds").toString());
        assertEquals("[\"summer\"]", blog.get("topicList").toString());
        JsonArray pictures = blog.getAsJsonArray("resourceList");
        assertEquals(1, pictures.size());
        assertTrue(pictures.get(0).getAsJsonObject().get("resourceUrl").getAsString().startsWith("store://"));
        // each sees it in Mentions of me
        for (String user : new String[]{"bob", "carol"}) {
            start.front().finish();
            start.signInAs(user, user + "123");
            start.tap("Me");
            start.tapInto("My posts");
            Activity mentions = start.tapInto("Mentions of me");
            start.waitFor(() -> rows(mentions).size() == 1 && rows(mentions).get(0).startsWith("At the beach"));
            mentions.finish();
            start.waitFor(() -> start.front() != mentions);
        }
    }

    /** The first blog item on the list's screen. */
    BlogItemView item() {
        RecyclerView recycler = list().recyclerView;
        for (int i = 0; i < recycler.getChildCount(); i++)
            if (recycler.getChildAt(i) instanceof BlogItemView) return (BlogItemView) recycler.getChildAt(i);
        return null;
    }

    /** The blog as the blog service shows it to alice now. */
    static JsonObject server(String blogId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("blogIds", blogId);
        return BlogServiceV1.Instance.getBlogListDetail(params).blockingFirst().getData().get(0);
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        View view = found.get(found.size() - 1);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** Taps the first post's operate button, then the entry of the popup it opens. */
    void operate(String entry) {
        item().findViewById(R.id.operate_view).performClick();
        tap(org.robolectric.Shadows.shadowOf(start.app).getLatestPopupWindow().getContentView(), entry);
        start.step();
    }

    @Test
    public void openPostCommentReplyPraiseFavourAndForward() {
        String blogId = post("lunch at noon", null);
        Activity main = start.front();
        start.tap("Discover");
        Activity feed = start.tapInto("Posts");
        start.tapInto("lunch at noon");
        start.waitFor(() -> contents().equals(List.of("lunch at noon")) && item() != null);
        FragmentActivity detail = (FragmentActivity) start.front();

        // the operate button's popup: Like, shown in the post's praise row, then Cancel
        operate("Like");
        start.waitFor(() -> server(blogId).get("isPraise").getAsBoolean());
        start.waitFor(() -> "Alice Chen".equals(((TextView) item().findViewById(R.id.praise_view)).getText().toString()));
        operate("Cancel");
        start.waitFor(() -> server(blogId).get("praiseCount").getAsInt() == 0);

        // shared to two colleagues picked in the contact selector: the post's share count rises
        operate("Share");
        for (String row : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Bob Li", null, "Sales", "Carol Wang", "OK(2)"})
            if (row != null) start.tap(row);
            else start.front().onBackPressed();
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        start.waitFor(() -> server(blogId).get("shareCount").getAsInt() == 1);
        operate("Comment");
        ((TextView) detail.findViewById(R.id.input_view)).setText("count me in");
        detail.findViewById(R.id.chat_btn_send).performClick();
        start.waitFor(() -> server(blogId).get("commentCount").getAsInt() == 1);
        // the comment's row under the post: the name, then the words, on one line
        start.waitFor(() -> ((android.view.ViewGroup) item().findViewById(R.id.comment_layout)).getChildCount() > 0);
        View row = ((android.view.ViewGroup) item().findViewById(R.id.comment_layout)).getChildAt(0);
        TextView name = row.findViewById(R.id.tv_name_blog_item_comment), words = row.findViewById(R.id.tv_content_blog_item_comment);
        assertEquals("Alice Chen : ", name.getText().toString());
        assertEquals("count me in", words.getText().toString());
        assertTrue(name.getTop() == words.getTop() && name.getRight() <= words.getLeft());
        String commentId = server(blogId).getAsJsonArray("commentList").get(0).getAsJsonObject().get("commentId").getAsString();

        // the comment's page (no tap opens it: the blog's comment rows open the blog's page again): a reply to it
        detail.startActivity(ModuleApiManager.getMicroblogApi().getBlogCommentDetailIntent(detail)
                .putExtra("intent_blog_id", blogId).putExtra("intent_comment_id", commentId));
        start.waitFor(() -> AppStart.texts(start.front()).contains("Alice Chen: count me in"));
        Activity comment = start.front();
        ((TextView) comment.findViewById(R.id.input_view)).setText("see you there");
        comment.findViewById(R.id.send_view).performClick();
        start.waitFor(() -> AppStart.texts(comment).contains("Alice Chen @Alice Chen: see you there"));
        comment.finish();
        start.waitFor(() -> start.front() == detail);

        // the long-press menu: into the favourites
        item().performLongClick();
        tap(detail, "Favorites");
        start.waitFor(() -> server(blogId).get("isFavor").getAsBoolean());

        // forwarded with words: the feed, opened again, shows the forward first
        operate("Forward");
        start.waitFor(() -> detail.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BlogForwardDialogFragment));
        BlogForwardDialogFragment forward = (BlogForwardDialogFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BlogForwardDialogFragment).findFirst().get();
        ((TextView) forward.getDialog().findViewById(R.id.edit_text)).setText("worth reading");
        forward.getDialog().findViewById(R.id.btn_ok).performClick();
        start.waitFor(() -> server(blogId).get("forwardCount").getAsInt() == 1);
        detail.finish();
        feed.finish();
        start.waitFor(() -> start.front() == main);
        start.tapInto("Posts");
        start.waitFor(() -> contents().equals(List.of("worth reading", "lunch at noon")));
        assertEquals("lunch at noon", list().dataList.stream().filter(o -> o instanceof BlogModelV1)
                .map(o -> ((BlogModelV1) o).getBaseBlog().getContent()).findFirst().get());
        start.front().finish();

        // Me → Favorites lists the post and opens it; taken out of the favourites there, it leaves the list
        start.waitFor(() -> start.front() == main);
        start.tap("Me");
        Activity favourites = start.tapInto("Favorites");
        start.waitFor(() -> AppStart.texts(favourites).contains("lunch at noon"));
        tap(favourites, "lunch at noon");
        start.waitFor(() -> start.front() != favourites && item() != null);
        item().performLongClick();
        tap(start.front(), "Remove from favorites");
        start.waitFor(() -> !server(blogId).get("isFavor").getAsBoolean());
        start.front().finish();
        favourites.finish();
        start.waitFor(() -> start.front() == main);
        start.tapInto("Favorites");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Nothing found"));
    }

    /** The open dialog's decor. */
    static View dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Names a new project on My project's + and picks Bob Li as its member. */
    void newProject(Activity projects, String name) {
        projects.findViewById(R.id.add_view).performClick();
        start.step();
        ((TextView) dialog().findViewById(R.id.edit_text)).setText(name);
        tap(dialog(), "OK");
        start.waitFor(() -> start.front() != projects);
        for (String row : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Bob Li", "OK(1)"}) start.tap(row);
        start.waitFor(() -> start.front() == projects);
    }

    @Test
    public void myProjectsCreatedOpenedEditedPostedIntoAndDeleted() {
        start.signInAs("carol", "carol123");
        start.tap("Me");
        start.tapInto("My posts");
        Activity projects = start.tapInto("My project");
        start.waitFor(() -> AppStart.texts(projects).contains("Apollo"));
        // a project without a name is refused by the service; one named with Bob Li is listed
        newProject(projects, "");
        start.waitFor(() -> "Network problem. Check it and try again.".equals(ShadowToast.getTextOfLatestToast()));
        newProject(projects, "Zeus");
        start.waitFor(() -> AppStart.texts(projects).contains("Zeus"));
        ((TextView) projects.findViewById(R.id.search_bar_textbox_view)).setText("Zeu");
        start.waitFor(() -> !AppStart.texts(projects).contains("Apollo"));
        tapRow(projects, R.id.project_list_view, "Zeus");
        start.waitFor(() -> start.front() != projects && AppStart.texts(start.front()).contains("Members\n2"));
        Activity zeus = start.front();

        // its description, edited
        tap(zeus, "Zeus");
        start.waitFor(() -> start.front() != zeus);
        ((TextView) start.front().findViewById(R.id.advice_et)).setText("The sky app");
        start.tap("OK");
        start.waitFor(() -> start.front() == zeus && AppStart.texts(zeus).contains("The sky app"));

        // members: Alice Chen added, Bob Li taken out
        Activity members = start.tapInto("Members");
        members.findViewById(R.id.option_view).performClick();
        tap(members, "Add project members");
        start.waitFor(() -> start.front() != members);
        for (String row : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Alice Chen", "OK(1)"}) start.tap(row);
        start.waitFor(() -> start.front() == members && AppStart.texts(members).contains("Alice Chen") && "Added".equals(ShadowToast.getTextOfLatestToast()));
        members.findViewById(R.id.option_view).performClick();
        tap(members, "Delete project members");
        start.tap("Bob Li");
        members.findViewById(R.id.ok_view).performClick();
        start.waitFor(() -> !AppStart.texts(members).contains("Bob Li"));
        members.finish();
        start.waitFor(() -> start.front() == zeus && AppStart.texts(zeus).contains("Members\n2"));

        // a post into it is in its list
        start.tapInto("Project posts");
        type(start.front().findViewById(R.id.mb_et_input), "kickoff on Monday");
        start.front().findViewById(R.id.ok_view).performClick();
        start.waitFor(() -> start.front() == zeus && rows(zeus).equals(List.of("kickoff on Monday")));

        // deleted after one question, it leaves the list
        zeus.findViewById(R.id.delete_view).performClick();
        tap(dialog(), "OK");
        start.waitFor(() -> start.front() == projects && AppStart.texts(projects).contains("Apollo") && !AppStart.texts(projects).contains("Zeus"));
    }

    @Test
    public void aPostIntoAProjectChosenOnTheComposeScreenOpensItFromItsProjectLink() {
        start.tap("Discover");
        Activity feed = start.tapInto("Posts");
        Activity edit = start.tapInto("+");
        // who sees it: a project, picked among hers
        tap(edit, "Public");
        tap(org.robolectric.Shadows.shadowOf(start.app).getLatestPopupWindow().getContentView(), "Project");
        start.waitFor(() -> start.front() != edit);
        tapRow(start.front(), R.id.project_list_view, "Apollo");
        start.waitFor(() -> start.front() == edit && AppStart.texts(edit).contains("Project:Apollo"));
        type(edit.findViewById(R.id.mb_et_input), "notes in $Apollo$");
        edit.findViewById(R.id.ok_view).performClick();
        // the post's $Apollo$ opens the project, which lists it
        start.waitFor(() -> start.front() == feed && item() != null);
        com.quaviro.sled.view.BlogTextView words = item().findViewById(R.id.content_view);
        words.getSsb().getSpans(0, words.getSsb().length(), android.text.style.ClickableSpan.class)[0].onClick(words);
        start.waitFor(() -> AppStart.texts(start.front()).contains("The moon app") && rows(start.front()).equals(List.of("notes in $Apollo$")));
        // on the feed again, a finger on the link opens the project, and after it one on the words the post's page
        start.front().finish();
        start.waitFor(() -> start.front() == feed);
        touchText(words, true);
        start.waitFor(() -> AppStart.texts(start.front()).contains("The moon app"));
        start.front().finish();
        start.waitFor(() -> start.front() == feed);
        touchText(words, false);
        start.waitFor(() -> start.front() != feed && contents().equals(List.of("notes in $Apollo$")));
    }

    /** Presses and lifts a finger on the first line of the text view, through the window: on a link of it, or on its plain words. */
    void touchText(TextView view, boolean link) {
        android.text.Layout layout = view.getLayout();
        android.text.Spanned text = (android.text.Spanned) layout.getText();
        int x = 0;
        while (x < layout.getLineMax(0) && link != text.getSpans(layout.getOffsetForHorizontal(0, x),
                layout.getOffsetForHorizontal(0, x), android.text.style.ClickableSpan.class).length > 0) x++;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float wx = at[0] + view.getTotalPaddingLeft() + x, wy = at[1] + view.getTotalPaddingTop() + layout.getLineBottom(0) / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, wx, wy, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, wx, wy, 0));
        start.step();
    }

    /** The signed-in user's forward of the blog, through the app's blog client. */
    static void forward(String blogId) {
        JsonObject blog = new JsonObject();
        blog.addProperty("forwardFrom", blogId);
        assertTrue(BlogServiceV1.Instance.sendUserBlog(blog).blockingFirst().isSuccess());
    }

    /** The blog item of the list's screen that shows the blog. */
    BlogItemView item(String blogId) {
        RecyclerView recycler = list().recyclerView;
        for (int i = 0; i < recycler.getChildCount(); i++)
            if (recycler.getChildAt(i) instanceof BlogItemView && blogId.equals(((BlogItemView) recycler.getChildAt(i)).getModel().getBlogId()))
                return (BlogItemView) recycler.getChildAt(i);
        return null;
    }

    /** The words the text view shows (its layout's): each mention's markup read as the "@name" its picture shows. */
    static String shown(TextView view) {
        android.text.SpannableStringBuilder text = new android.text.SpannableStringBuilder(view.getLayout() == null ? "" : view.getLayout().getText());
        for (android.text.style.ImageSpan span : text.getSpans(0, text.length(), android.text.style.ImageSpan.class))
            text.replace(text.getSpanStart(span), text.getSpanEnd(span), "@" + org.robolectric.util.ReflectionHelpers.getField(span, "name"));
        return text.toString();
    }

    /** The rows of the screen's old-style blog list, scrolled through: the words, and " | " the words of the blog under them. */
    List<String> rows(Activity screen) {
        android.widget.ListView list = screen.findViewById(R.id.list_view);
        java.util.TreeMap<Integer, String> rows = new java.util.TreeMap<>();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            start.step();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (!(list.getChildAt(c) instanceof com.quaviro.sled.listitem.BlogListItemView)) continue;
                com.quaviro.sled.view.BlogItemViewOld row = ((com.quaviro.sled.listitem.BlogListItemView) list.getChildAt(c)).blogItemView;
                rows.put(list.getFirstVisiblePosition() + c, shown(row.contentView) + (row.baseContentView.isShown() ? " | " + shown(row.baseContentView) : ""));
            }
        }
        return new ArrayList<>(rows.values());
    }

    /** The words the links of the text view cover, in its order. */
    static List<String> links(TextView view) {
        android.text.Spanned text = (android.text.Spanned) view.getText();
        List<String> links = new ArrayList<>();
        for (Object link : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class))
            links.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        return links;
    }

    /** The signed-in user's comment on the blog, through the app's blog client. */
    static void comment(String blogId, String words) {
        JsonObject comment = new JsonObject();
        comment.addProperty("blogId", blogId);
        comment.addProperty("content", words);
        assertTrue(BlogServiceV1.Instance.comment(comment).blockingFirst().isSuccess());
    }

    /** The names on the rows of the post page's list (forwards, comments or praises). */
    static List<String> names(Activity page, int list) {
        android.view.ViewGroup rows = page.findViewById(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; rows.isShown() && i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.name_view)).getText().toString());
        return names;
    }

    @Test
    public void myPostsListTheMentionsAndCommentsOfOthersAndNameTheForwarders() throws Exception {
        String blogId = post("offsite on Friday", null);
        forward(blogId);
        // bob, his photo set, mentions alice in two blogs (the first as the compose screen writes a mention), comments on hers and
        // forwards it; the second he comments on, forwards and praises, and so does alice
        start.signInAs("bob", "bob123");
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            com.quaviro.link.business.SettingBusiness.changePersonInfo(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888),
                    com.quaviro.sled.model.DUserModel.getUserById("u-bob"), null);
            return null;
        }).get();
        String slides = null;
        for (String words : new String[]{"see you, " + BlogHelper.makeAtJsonString("u-alice", "Alice Chen", 0), "Alice, the slides?"}) {
            JsonObject blog = new JsonObject();
            blog.addProperty("content", words);
            JsonArray at = new JsonArray();
            at.add("u-alice");
            blog.add("atAccountIds", at);
            slides = BlogServiceV1.Instance.sendUserBlog(blog).blockingFirst().getData().getBlogId();
        }
        comment(blogId, "count me in");
        comment(slides, "bring them Monday");
        forward(blogId);
        forward(slides);
        assertTrue(BlogServiceV1.Instance.blogPraise(slides).blockingFirst().isSuccess());
        assertTrue(BlogServiceV1.Instance.blogPraise(blogId).blockingFirst().isSuccess());

        start.signInAs("alice", "alice123");
        forward(slides);
        assertTrue(BlogServiceV1.Instance.blogPraise(slides).blockingFirst().isSuccess());
        assertTrue(BlogServiceV1.Instance.blogPraise(blogId).blockingFirst().isSuccess());
        start.tap("Me");
        Activity posts = start.tapInto("My posts");
        start.waitFor(() -> "2".equals(((TextView) posts.findViewById(R.id.link_num_tv)).getText().toString())
                && "1".equals(((TextView) posts.findViewById(R.id.comment_num_tv)).getText().toString()));

        // the blogs that mention her, newest first, a mention shown as its name
        Activity mentions = start.tapInto("Mentions of me");
        start.waitFor(() -> rows(mentions).equals(List.of("Alice, the slides?", "see you, @Alice Chen")));
        // a row opens the blog's page: its comments, with bob's photo; its forwards and praises, two each
        ((android.widget.ListView) mentions.findViewById(R.id.list_view)).setSelection(0);
        start.step();
        tap(mentions, "Alice, the slides?");
        start.waitFor(() -> start.front() != mentions && names(start.front(), R.id.comment_group).equals(List.of("Bob Li")));
        Activity page = start.front();
        assertTrue(AppStart.texts(page).contains("bring them Monday"));
        page.findViewById(R.id.forward_count_view).performClick();
        start.waitFor(() -> names(page, R.id.forward_group).equals(List.of("Bob Li", "Alice Chen")));
        page.findViewById(R.id.praise_count_view).performClick();
        start.waitFor(() -> names(page, R.id.praise_group).equals(List.of("Alice Chen", "Bob Li")));
        // her own like is marked: a tap takes it back
        page.findViewById(R.id.praise_layout).performClick();
        start.waitFor(() -> names(page, R.id.praise_group).equals(List.of("Bob Li")));
        assertEquals("Like 1", ((TextView) page.findViewById(R.id.praise_count_view)).getText().toString());
        // the rows' avatars: bob's photo loaded from the server; alice, who has none, answered so and not asked again
        start.waitFor(() -> com.nostra13.universalimageloader.extension.BGImageLoader.getInstance()
                .getFile(com.quaviro.sled.contact.ContactAvatarManager.packRequestUrl(1, "u-bob", 150, 150)).exists()
                && com.quaviro.sled.model.DEmptyAvatarModel.isExists(1, "u-alice"));
        page.finish();
        mentions.finish();
        start.waitFor(() -> start.front() == posts);
        Activity comments = start.tapInto("Comment");
        start.waitFor(() -> rows(comments).equals(List.of("count me in | Alice Chen: offsite on Friday")));
        comments.finish();
        start.waitFor(() -> start.front() == posts);

        // her posts: the blog's forwarders row names both who forwarded it
        start.tapInto("Posts");
        start.waitFor(() -> list() != null && contents().size() == 3);
        list().recyclerView.scrollToPosition(list().adapter.getItemCount() - 1);
        start.waitFor(() -> item(blogId) != null);
        assertEquals("Alice Chen，Bob Li", ((TextView) item(blogId).findViewById(R.id.forward_view)).getText().toString());
        // each name of the forwarders and of the praisers, and no more, is the link to its card
        assertEquals(List.of("Alice Chen", "Bob Li"), links(item(blogId).findViewById(R.id.forward_view)));
        assertEquals(List.of("Bob Li", "Alice Chen"), links(item(blogId).findViewById(R.id.praise_view)));
        assertTrue(item(blogId).findViewById(R.id.forward_layout).isShown());
        start.front().finish();
        posts.finish();

        // the comments read, My posts opened again counts none, and one once bob comments again
        start.waitFor(() -> start.front() instanceof com.quaviro.sled.activity.MainActivity);
        Activity again = start.tapInto("My posts");
        start.waitFor(() -> again.findViewById(R.id.comment_num_tv).getVisibility() == View.INVISIBLE);
        assertEquals("2", ((TextView) again.findViewById(R.id.link_num_tv)).getText().toString());
        again.finish();
        start.signInAs("bob", "bob123");
        comment(blogId, "and me");
        start.signInAs("alice", "alice123");
        start.tap("Me");
        Activity last = start.tapInto("My posts");
        start.waitFor(() -> last.findViewById(R.id.comment_num_tv).isShown() && "1".equals(((TextView) last.findViewById(R.id.comment_num_tv)).getText().toString()));
    }

    @Test
    public void aMentionThatForwardsAPostOpensFromTheForwardedPart() {
        String blogId = post("offsite on Friday", null);
        // bob forwards it, mentioning alice, and comments on his forward
        start.signInAs("bob", "bob123");
        JsonObject blog = new JsonObject();
        blog.addProperty("forwardFrom", blogId);
        blog.addProperty("content", "Alice, yours?");
        JsonArray at = new JsonArray();
        at.add("u-alice");
        blog.add("atAccountIds", at);
        comment(BlogServiceV1.Instance.sendUserBlog(blog).blockingFirst().getData().getBlogId(), "shall we go");
        start.signInAs("alice", "alice123");
        start.tap("Me");
        start.tapInto("My posts");
        Activity mentions = start.tapInto("Mentions of me");
        start.waitFor(() -> rows(mentions).equals(List.of("Alice, yours? | Alice Chen: offsite on Friday")));
        // the forwarded part opens the page of the mention, with its comment
        tap(mentions, "Alice Chen: offsite on Friday");
        start.waitFor(() -> start.front() != mentions && names(start.front(), R.id.comment_group).equals(List.of("Bob Li")));
        assertTrue(AppStart.texts(start.front()).contains("shall we go"));
    }

    @Test
    public void aForwardIntoAProjectOpensTheForwardedPostFromItsPart() {
        String blogId = post("offsite on Friday", null);
        comment(blogId, "count me in");
        JsonObject blog = new JsonObject();
        blog.addProperty("forwardFrom", blogId);
        blog.addProperty("content", "for the team");
        blog.addProperty("sourceId", "p-apollo");
        String forwardId = BlogServiceV1.Instance.sendProjectBlog(blog).blockingFirst().getData().getBlogId();
        start.tap("Me");
        start.tapInto("My posts");
        Activity projects = start.tapInto("My project");
        tapRow(projects, R.id.project_list_view, "Apollo");
        // its details come after its list, which they load anew
        start.waitFor(() -> start.front() != projects && start.front().findViewById(R.id.act_project_name) != null
                && "Apollo".equals(((TextView) start.front().findViewById(R.id.act_project_name)).getText().toString())
                && rows(start.front()).equals(List.of("for the team | Alice Chen: offsite on Friday")));
        // a like on the forward's row, which the service takes
        Activity apollo = start.front();
        apollo.findViewById(R.id.praise_layout).performClick();
        start.waitFor(() -> server(forwardId).get("isPraise").getAsBoolean());
        // the forwarded part opens the forwarded post's page, with its comment
        tap(apollo, "Alice Chen: offsite on Friday");
        start.waitFor(() -> start.front() != apollo && names(start.front(), R.id.comment_group).equals(List.of("Alice Chen")));
        // a like there, which the service takes, is counted on the page, as the row's is on the row
        Activity page = start.front();
        page.findViewById(R.id.praise_layout).performClick();
        start.waitFor(() -> names(page, R.id.praise_group).equals(List.of("Alice Chen")));
        assertEquals("Like 1", ((TextView) page.findViewById(R.id.praise_count_view)).getText().toString());
        assertEquals("Like 1", ((TextView) apollo.findViewById(R.id.praise_count_view)).getText().toString());
        page.finish();
        // shown again, its row bound anew marks her like: a tap takes it back
        start.waitFor(() -> start.front() == apollo && apollo.findViewById(R.id.praise_count_view) != null
                && "".equals(((TextView) apollo.findViewById(R.id.praise_count_view)).getText().toString()));
        apollo.findViewById(R.id.praise_layout).performClick();
        start.waitFor(() -> !server(forwardId).get("isPraise").getAsBoolean());
    }

    @Test
    public void aFavouredPostWithoutContentReadsAsNoWords() {
        com.quaviro.sled.model.UnityCollectionModel favourite = new com.quaviro.sled.model.UnityCollectionModel();
        favourite.setContentType(com.quaviro.sled.model.UnityCollectionModel.CONTENT_TYPE_BLOG);
        favourite.setContent("");
        assertEquals("", favourite.getCollectionContent().getKeyword());
    }

    @Test
    public void aBlogTabViewHearsTheLabelListsOnlyWhileOnAScreen() {
        android.view.ViewGroup screen = start.front().findViewById(android.R.id.content);
        com.quaviro.sled.view.BlogTabView tabs = new com.quaviro.sled.view.BlogTabView(start.front(), org.robolectric.Robolectric.buildAttributeSet().build());
        com.quaviro.sled.model.DBlogLabelModel.AllBlogLabelModelList labels = new com.quaviro.sled.model.DBlogLabelModel.AllBlogLabelModelList();
        labels.setBlogLabelModels(List.of(new com.quaviro.sled.model.DBlogLabelModel()));
        screen.addView(tabs);
        com.quaviro.sled.util.BlogEventBus.getInstance().getEventBus().post(labels);
        assertTrue(tabs.isNeedNotify());
        tabs.setNeedNotify(false);
        screen.removeView(tabs);
        com.quaviro.sled.util.BlogEventBus.getInstance().getEventBus().post(labels);
        assertFalse(tabs.isNeedNotify());
    }

    @Test
    public void aPostIsDeletedAfterOneQuestionFromItsDeleteControlOrItsMenu() {
        post("old news", null);
        post("stale news", null);
        start.tap("Discover");
        start.tapInto("Posts");
        start.waitFor(() -> contents().equals(List.of("stale news", "old news")) && item() != null);
        TextView delete = item().findViewById(R.id.tv_delete);
        assertTrue(delete.isShown());
        assertEquals("Delete", delete.getText().toString());
        int asked = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        delete.performClick();
        start.step();
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        start.waitFor(() -> contents().equals(List.of("old news")));
        // long press → Delete blog
        start.waitFor(() -> item() != null);
        item().performLongClick();
        tap(start.front(), "Delete blog");
        start.step();
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        start.waitFor(() -> contents().isEmpty());
        assertEquals(asked + 2, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        assertTrue(BlogServiceV1.Instance.getAllBlogList(new HashMap<>()).blockingFirst().getData().isEmpty());
    }

    /** Sends a bulletin on the group's send screen (title, body), as its owner. */
    void sendBulletin(Activity list, String title, String body) {
        list.findViewById(R.id.send_view).performClick();
        start.waitFor(() -> start.front() != list && start.front().findViewById(R.id.ok_view) != null);
        Activity send = start.front();
        ((TextView) send.findViewById(R.id.title_view)).setText(title);
        ((TextView) send.findViewById(R.id.content_view)).setText(body);
        send.findViewById(R.id.ok_view).performClick();
    }

    @Test
    public void groupBulletinsCreatedListedOpenedAndDeleted() throws Throwable {
        Activity list = groupBulletins();
        start.waitFor(() -> list.findViewById(R.id.send_view) != null);

        // a bulletin without a title is refused on the send screen
        sendBulletin(list, "", "no title");
        start.waitFor(() -> "Enter a title".equals(ShadowToast.getTextOfLatestToast()));
        start.front().finish();
        start.waitFor(() -> start.front() == list);

        sendBulletin(list, "Release", "Friday at five");
        start.waitFor(() -> start.front() == list && AppStart.texts(list).contains("Release"));
        sendBulletin(list, "Retro", "Monday morning");
        start.waitFor(() -> start.front() == list && AppStart.texts(list).contains("Retro"));
        String texts = AppStart.texts(list);
        assertTrue(texts, texts.indexOf("Retro") < texts.indexOf("Release"));

        // Retro pinned from its page; reopened, it reads Unpin and Release is untouched
        Activity retro = open(list, "Retro");
        TextView pin = pinEntry(retro);
        assertEquals("Pin to top", pin.getText().toString());
        pin.getRootView().findViewById(R.id.set_to_top).performClick();
        start.waitFor(() -> dialogShows("Pinned"));
        Activity again = reopenList(retro);
        assertEquals("Pin to top", pinEntry(open(again, "Release")).getText().toString());
        start.front().finish();
        retro = open(again, "Retro");
        pin = pinEntry(retro);
        assertEquals("Unpin", pin.getText().toString());
        // unpinned after the question; reopened, it reads Pin to top again
        pin.getRootView().findViewById(R.id.set_to_top).performClick();
        start.step();
        assertTrue(dialogShows("Unpin for good"));
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        start.waitFor(() -> dialogShows("Unpinned"));
        Activity fresh = reopenList(retro);
        assertEquals("Pin to top", pinEntry(open(fresh, "Retro")).getText().toString());
        start.front().finish();

        // opened, then deleted from its page
        Activity detail = open(fresh, "Release");
        detail.findViewById(R.id.option_view).performClick();
        org.robolectric.Shadows.shadowOf(start.app).getLatestPopupWindow().getContentView().findViewById(R.id.del_view).performClick();
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        start.waitFor(() -> start.front() == fresh && !AppStart.texts(fresh).contains("Release"));
        assertTrue(AppStart.texts(fresh).contains("Retro"));
    }

    /** Opens the bulletin with that title from the list: its page, once shown. */
    Activity open(Activity list, String title) {
        start.waitFor(() -> start.front() == list && AppStart.texts(list).contains(title));
        tap(list, title);
        start.waitFor(() -> start.front() != list && start.front().findViewById(R.id.content_layout).isShown());
        return start.front();
    }

    /** Taps the bulletin page's option button: the pin entry of the popup it opens. */
    TextView pinEntry(Activity detail) {
        detail.findViewById(R.id.option_view).performClick();
        return org.robolectric.Shadows.shadowOf(start.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_set_to_top);
    }

    /** Back from the bulletin's page and its list to the group's card, and into the list again, which loads afresh. */
    Activity reopenList(Activity detail) {
        detail.finish();
        start.step();
        start.front().finish();
        start.step();
        return start.tapInto("Group announcement");
    }

    /** Whether the latest dialog shows exactly that text. */
    static boolean dialogShows(String text) {
        ArrayList<View> found = new ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        return false;
    }

    /** The group's bulletins, from its card: Contacts → My group → Project team → Group announcement. */
    Activity groupBulletins() {
        start.tap("Contacts");
        start.tapInto("My group");
        start.tapInto("Project team");
        return start.tapInto("Group announcement");
    }

    /** Whether the bulletin row with that title shows its unread dot. */
    static boolean unread(Activity list, String title) {
        ArrayList<View> found = new ArrayList<>();
        list.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row instanceof com.quaviro.sled.bulletin.BulletinListItemViewAbstract)) row = (View) row.getParent();
        return row.findViewById(R.id.unread_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aNewGroupBulletinReachesAMemberUnreadAndIsMarkedReadOnceOpened() {
        Activity main = start.front();
        Activity list = groupBulletins();
        sendBulletin(list, "Release", "Friday at five");
        start.waitFor(() -> start.front() == list && AppStart.texts(list).contains("Release"));

        // bob, a member, signs in: the notice heads the group's conversation, and the bulletin is unread
        while (start.front() != main) {
            start.front().onBackPressed();
            start.step();
        }
        start.tap("Me");
        start.tapInto("Log out");
        start.loginAs("bob", "bob123");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Project team\n") && AppStart.texts(start.front()).contains("[Latest notice]\nRelease\n"));
        Activity bobs = groupBulletins();
        start.waitFor(() -> AppStart.texts(bobs).contains("Friday at five"));
        assertTrue(unread(bobs, "Release"));
        tap(bobs, "Release");
        start.waitFor(() -> start.front() != bobs && AppStart.texts(start.front()).contains("Friday at five"));
        // bob is no admin of the group: no option button
        assertFalse(start.front().findViewById(R.id.option_view).isShown());
        start.front().finish();
        start.waitFor(() -> start.front() == bobs && !unread(bobs, "Release"));
    }

    @Test
    public void organisationBulletinsSentListedNewestFirstAndOpenedAndItsPostCardNamed() throws Exception {
        // the department's card, its announcements, sent by alice, an admin of her department
        start.tap("Contacts");
        start.tapInto("Organisation");
        start.tap("Acme Trading Ltd");
        start.tap("Development");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Bob Li"));
        Activity card = start.tapInto("Card");
        start.waitFor(() -> AppStart.texts(card).contains("Group announcement"));
        tap(card, "Group announcement");
        start.waitFor(() -> start.front() != card && start.front().findViewById(R.id.send_view) != null);
        Activity list = start.front();
        for (String[] b : new String[][]{{"Fire drill", "Tuesday at ten"}, {"Canteen", "Closed on Friday"}}) {
            sendBulletin(list, b[0], b[1]);
            start.waitFor(() -> start.front() == list && AppStart.texts(list).contains(b[0]));
        }
        String texts = AppStart.texts(list);
        assertTrue(texts, texts.indexOf("Canteen") < texts.indexOf("Fire drill"));
        tap(list, "Fire drill");
        start.waitFor(() -> start.front() != list && AppStart.texts(start.front()).contains("Tuesday at ten"));

        // the card's post card: its header names the department
        start.front().finish();
        list.finish();
        start.waitFor(() -> start.front() == card);
        Activity posts = start.tapInto("Post card");
        assertEquals("Development", ((TextView) posts.findViewById(R.id.head_bar_title_view)).getText().toString());
    }

    @Test
    public void leaderBulletinSentFromAServiceAccountToTheChosenRange() {
        start.waitFor(() -> com.quaviro.sled.model.DAccountModel.getById("a-news") != null);
        Activity main = start.front();
        main.startActivity(ModuleApiManager.getContactApi().makeBulletinSelectorActivityIntent(main, "a-news"));
        start.waitFor(() -> start.front().findViewById(R.id.text_llyt) != null);
        Activity selector = start.front();
        selector.findViewById(R.id.text_llyt).performClick();
        start.waitFor(() -> start.front().findViewById(R.id.rich_content) != null);
        Activity edit = start.front();
        // nothing typed: refused
        edit.findViewById(R.id.ok_view).performClick();
        assertEquals("Enter a message", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.rich_content)).setText("All hands at three");
        // who sees it: the account's followers, everyone or the sender's department; at first the account's default, everyone
        tap(edit, "All users");
        start.waitFor(() -> start.front() != edit);
        Activity range = start.front();
        tap(range, "All users");
        tap(range, "Members of this department");
        tap(range, "OK");
        start.waitFor(() -> start.front() == edit);
        edit.findViewById(R.id.ok_view).performClick();
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        start.waitFor(() -> start.front() == main);
        JsonObject sent = start.backend.blog.announcements.get(0);
        assertEquals("All hands at three", sent.get("content").getAsString());
        assertEquals("a-news", sent.get("accountInstanceId").getAsString());
        assertEquals(2, sent.get("receiveScope").getAsInt()); // the listed receivers: her department
        assertEquals("[{\"accountType\":2,\"accountInstanceId\":\"o-dev\"}]", sent.get("receivers").toString());
    }

    @Test
    public void topicsListedAndOpenedAndBlogLabelsSet() {
        post("sand #summer#", null);
        String launch = post("rocket #launch#", null);
        post("sea #summer#", null);
        Activity main = start.front();
        main.startActivity(ModuleApiManager.getMicroblogApi().makeBlogTopicMainIntent(main));
        start.waitFor(() -> AppStart.texts(start.front()).contains("#launch#"));
        String texts = AppStart.texts(start.front());
        assertTrue(texts, texts.indexOf("#summer#") < texts.indexOf("#launch#"));
        tap(start.front(), "#summer#");
        start.waitFor(() -> contents().equals(List.of("sea #summer#", "sand #summer#")));

        // the labels of a blog: the synced labels, one chosen
        main.startActivity(com.quaviro.sled.activity.NormalFragmentActivity.makeIntent(main, SettingBlogLabelFragment.class)
                .putExtra("blog_id_flag", launch));
        start.waitFor(() -> AppStart.texts(start.front()).contains("Team"));
        android.widget.ListView labels = start.front().findViewById(R.id.list_view);
        for (int i = 0; i < labels.getCount(); i++)
            if ("Team".equals(labels.getItemAtPosition(i))) labels.performItemClick(labels.getChildAt(i), i, i);
        start.front().findViewById(R.id.ok_view).performClick();
        start.waitFor(() -> server(launch).getAsJsonArray("labelList").size() == 1);
        assertEquals("Team", server(launch).getAsJsonArray("labelList").get(0).getAsJsonObject().get("labelName").getAsString());
    }

    @Test
    public void linkSharedFromAnotherAppIsPosted() {
        Activity main = start.front();
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
                .putExtra(android.content.Intent.EXTRA_TEXT, "Read this https://example.com/news");
        // the chooser offers the blog among the receivers of a share; it is picked
        assertTrue(main.getPackageManager().queryIntentActivities(send, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(com.quaviro.tweet.SharedToBlogActivity.class.getName())));
        main.startActivity(send.setClass(main, com.quaviro.tweet.SharedToBlogActivity.class));
        start.waitFor(() -> start.front().findViewById(R.id.microblog_edittext) != null);
        Activity edit = start.front();
        assertEquals("Read this https://example.com/news", ((TextView) edit.findViewById(R.id.mb_et_input)).getText().toString());
        edit.findViewById(R.id.ok_view).performClick();
        start.waitFor(() -> start.front() == main);
        HashMap<String, Object> params = new HashMap<>();
        assertEquals("Read this https://example.com/news",
                BlogServiceV1.Instance.getAllBlogList(params).blockingFirst().getData().get(0).getAsJsonObject("blogInfo").get("content").getAsString());
    }

    @Test
    public void draftsBackControlShowsAndReturnsToMyPosts() {
        start.tap("Me");
        Activity posts = start.tapInto("My posts");
        Activity drafts = start.tapInto("Draft");
        // a finger on the back control's middle: it has a size to be touched
        start.touch(drafts.findViewById(R.id.back_img));
        start.waitFor(() -> start.front() == posts);
    }

    @Test
    public void aLocationPickedOnTheMicroblogEditScreenGoesWithTheTweetIntoItsDraft() throws Exception {
        System.setProperty("baidu.location", "31.2304,121.4737");
        System.setProperty("baidu.places", "31.2305,121.4738,Shanghai ,Huangpu ,Bund ,1 Zhongshan Rd");
        try {
            Activity main = start.front();
            main.startActivity(new android.content.Intent(main, com.quaviro.tweet.MicroblogEditActivity.class));
            start.waitFor(() -> start.front() instanceof com.quaviro.tweet.MicroblogEditActivity);
            Activity edit = start.front();
            edit.findViewById(R.id.microblog_btn_loc_comm_fw).performClick();
            start.waitFor(() -> AppStart.texts(start.front()).contains("1 Zhongshan Rd"));
            start.front().findViewById(R.id.location_btn_ok).performClick();
            start.waitFor(() -> start.front() == edit);
            assertTrue(AppStart.texts(edit), AppStart.texts(edit).contains("Shanghai Huangpu Bund 1 Zhongshan Rd"));
            // tapped again, the location screen shows the kept place on the map
            edit.findViewById(R.id.microblog_btn_loc_comm_fw).performClick();
            start.waitFor(() -> start.front() != edit && AppStart.texts(start.front()).contains("Shanghai Huangpu Bund 1 Zhongshan Rd"));
            start.front().finish();
            start.waitFor(() -> start.front() == edit);
            // back with a location and nothing typed: the draft question, and the draft saved
            edit.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            tap(edit, "Save draft");
            start.waitFor(() -> start.front() == main);
            com.quaviro.link.model.TweetInfo draft = com.quaviro.sled.blog.DraftsUtil.getTweetInfoByUserId("u-alice").get(0);
            assertEquals("Shanghai Huangpu Bund 1 Zhongshan Rd", draft.getLocation().get("addr").getAsString());
            assertEquals(31.2304, com.quaviro.link.business.MicroblogTweetManager.generateTweetJsonV1(draft, 1)
                    .getAsJsonObject("location").get("latitude").getAsDouble(), 1e-6);
        } finally {
            System.clearProperty("baidu.location");
            System.clearProperty("baidu.places");
        }
    }
}
