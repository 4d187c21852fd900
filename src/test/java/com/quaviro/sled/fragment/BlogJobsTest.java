package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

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
 * The blog jobs from the program's start: alice signs in and opens the blog through the microblog
 * module, against the stand-in blog service.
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
        ModuleApiManager.getMicroblogApi().startBlogMainActivity(start.front());
        start.waitFor(() -> contents().size() == 10);
        assertEquals("post 12", contents().get(0));
        assertFalse(contents().contains("team news"));
        // scrolled to the end, the loader row asks for the next page
        list().recyclerView.scrollToPosition(list().adapter.getItemCount() - 1);
        start.waitFor(() -> contents().size() == 12);
        assertEquals("post 1", contents().get(11));

        ModuleApiManager.getMicroblogApi().startGroupBlogListActivity(start.front(), "Project team", "g-project", null, null, new HashMap<>());
        start.waitFor(() -> contents().equals(List.of("team news")));
    }

    @Test
    public void postWithPictureMentionAndTopic() throws Exception {
        // nothing typed and no picture: refused, the screen stays
        Activity main = start.front();
        main.startActivity(ModuleApiManager.getMicroblogApi().getTweetActivityIntent(main));
        start.waitFor(() -> start.front().findViewById(R.id.content_view) != null);
        start.front().findViewById(R.id.ok_view).performClick();
        assertEquals("You have not entered anything", ShadowToast.getTextOfLatestToast());
        start.front().finish();
        start.waitFor(() -> start.front() == main);

        File picture = new File(start.app.getFilesDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.startActivity(ModuleApiManager.getMicroblogApi().getTweetActivityIntent(main).putExtra("picPath", picture.getPath()));
        start.waitFor(() -> start.front().findViewById(R.id.content_view) != null);
        Activity edit = start.front();
        assertTrue(AppStart.texts(edit).contains("beach.png"));
        ((TextView) edit.findViewById(R.id.content_view)).setText("At the beach " + BlogHelper.makeAtJsonString("u-bob", "Bob Li", 0) + " #summer#");
        edit.findViewById(R.id.ok_view).performClick();
        start.waitFor(() -> start.front() == main);

        HashMap<String, Object> params = new HashMap<>();
        JsonObject blog = BlogServiceV1.Instance.getAllBlogList(params).blockingFirst().getData().get(0);
        assertTrue(blog.getAsJsonObject("blogInfo").get("content").getAsString().startsWith("At the beach"));
        assertEquals("[\"u-bob\"]", blog.getAsJsonObject("blogInfo").get("atAccountIds").toString());
        assertEquals("[\"summer\"]", blog.get("topicList").toString());
        JsonArray pictures = blog.getAsJsonArray("resourceList");
        assertEquals(1, pictures.size());
        assertTrue(pictures.get(0).getAsJsonObject().get("resourceUrl").getAsString().startsWith("store://"));
    }
}
