// Stand-in for Weex's image-loading adapter type (com.taobao.weex.adapter.IWXImgLoaderAdapter): what the app hands to InitConfig. The renderer that would call it is not part of this host, so it has no members.
package com.taobao.weex.adapter;

public interface IWXImgLoaderAdapter {
}
