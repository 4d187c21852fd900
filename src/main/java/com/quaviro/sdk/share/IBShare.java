/*
 * Defines what each share channel implements: a callback that receives the result, one method per
 * content kind, and the activity hooks from IShareActivity that deliver results back.
 */
package com.quaviro.sdk.share;

public interface IBShare extends IShareActivity {

	void setCallback(Share.Callback cb);
	
	void shareText(String title, String desc);
	void shareImage(String title, String desc, String imageUrl);
	void shareApp(String title, String desc, String imageUrl, String extInfo, String url);
	void shareMusic(String title, String desc, String imageUrl, String url, String jumpUrl);
	void shareVideo(String title, String desc, String imageUrl, String url, String jumpUrl);
	void shareVoice(String title, String desc, String imageUrl, String url, String jumpUrl);
	void shareFile(String title, String desc, String imageUrl, String url);
	void shareWebPage(String title, String desc, String imageUrl, String url);
}
