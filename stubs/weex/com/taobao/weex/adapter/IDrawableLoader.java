// Stand-in for Weex's drawable loader type (com.taobao.weex.adapter.IDrawableLoader): what the app hands to InitConfig. The renderer that would call it is not part of this host, so it has no members.
package com.taobao.weex.adapter;

public interface IDrawableLoader {
}
