package okhttp3.extension.cache;

/**
 * 请求的头信息
 */
public class CacheHeaders {
    // 标记这个请求的缓存策略
    public static final String CACHE_KEY = "okhttpCache";

    // 无网时,读取缓存
    public static final String CACHE_LOAD_ON_ERROR = "okhttpCache:loadOnError";
}
