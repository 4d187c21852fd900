package bingo.link.appcontainer.weex;

/**
 * The http adapter the app's Weex pages are configured with.
 */
public class OkHttpAdapter extends com.quaviro.weex.httpadapter.OkHttpAdapter {
}
