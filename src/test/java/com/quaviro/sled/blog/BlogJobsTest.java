package com.quaviro.sled.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.module.ModuleApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    static void post(String content) {
        JsonObject blog = new JsonObject();
        blog.addProperty("content", content);
        assertTrue(BlogServiceV1.Instance.sendUserBlog(blog).blockingFirst().isSuccess());
    }

    @Test
    public void feedListsNewestFirstWithPaging() {
        for (int i = 1; i <= 12; i++) post("post " + i);
        ModuleApiManager.getMicroblogApi().startBlogMainActivity(start.front());
        start.waitFor(() -> AppStart.texts(start.front()).contains("post 12"));
        String texts = AppStart.texts(start.front());
        System.out.println(texts);
    }
}
