package com.quaviro.sdk.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.quaviro.sled.download.CRequest;
import com.quaviro.sled.model.ClientMenuShareModel;
import com.quaviro.sled.text.CharsetDetector;

import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules under the disk's calls and previews: answers and addresses, URL queries, text charsets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiskRulesTest {

    static Response response(int code, String body) {
        return new Response.Builder().request(new Request.Builder().url("http://h/x").build()).protocol(Protocol.HTTP_1_1)
                .code(code).message("m").body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    static String message(Response response) {
        try {
            BaseDiskSdkClient.checkResponse(response);
            fail();
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void answersAndAddresses() throws Exception {
        assertEquals("f12", BaseDiskSdkClient.formatStringResult("\"f12\""));
        assertEquals("abc", BaseDiskSdkClient.formatStringResult("abc"));
        assertEquals("http://h/disk/openapi/x", BaseDiskSdkClient.packDiskUrl("http://h/disk/", "/openapi/x"));
        assertEquals("{\"a\":1}", BaseDiskSdkClient.checkResponse(response(200, "{\"a\":1}")));
        assertEquals("no such folder", message(response(404, "{\"error\":\"not_found\",\"message\":\"no such folder\"}")));
        assertEquals("expired", message(response(401, "{\"error\":\"invalid_token\",\"error_description\":\"expired\"}")));
        assertEquals("502 - Bad gateway", message(response(502, "Bad gateway")));
        ClientMenuShareModel share = ClientMenuShareModel.initWithJsonObject(
                new JSONObject("{\"client:menu:share:myshare\":false,\"client:menu:share:share_to_me\":true}"));
        assertFalse(share.isMyShareAble());
        assertTrue(share.isShareToMeAble());
    }

    @Test
    public void urlQueries() {
        assertEquals("a b.pdf", CRequest.URLRequest("http://h/get?FileName=a%20b.pdf&x#top").get("filename"));
        assertEquals("", CRequest.URLRequest("http://h/get?FileName=a%20b.pdf&x#top").get("x"));
        assertEquals(0, CRequest.URLRequest("http://h/get").size());
    }

    static String charset(byte[] bytes, String preference) {
        CharsetDetector det = new CharsetDetector();
        det.begin(preference);
        det.feed(bytes, 2); // in pieces, as TextLoader feeds
        det.feed(java.util.Arrays.copyOfRange(bytes, 2, bytes.length), bytes.length - 2);
        det.end();
        return det.getCharset();
    }

    @Test
    public void textCharsets() {
        assertEquals("UTF-8", charset("Grüße, 你好".getBytes(Charset.forName("UTF-8")), "simplified_chinese"));
        assertEquals("GB18030", charset("你好，世界".getBytes(Charset.forName("GB18030")), "simplified_chinese"));
        assertEquals("windows-1252", charset("Grüße".getBytes(Charset.forName("windows-1252")), null));
        assertEquals("UTF-16LE", charset(new byte[]{(byte) 0xff, (byte) 0xfe, 'a', 0}, null));
        assertEquals("UTF-8", charset("plain".getBytes(), "japanese"));
    }
}
