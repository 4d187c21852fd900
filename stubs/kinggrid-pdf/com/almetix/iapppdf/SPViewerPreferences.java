// Stand-in for the KingGrid PDF SDK's viewer preferences: the recently opened documents, newest first (at most 20).
package com.almetix.iapppdf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SPViewerPreferences {
    protected static final int MAX = 20;
    protected final SharedPreferences mPreferences;

    public SPViewerPreferences(Context context) {
        mPreferences = context.getSharedPreferences("sp_viewer_recent", Context.MODE_PRIVATE);
    }

    public List<Uri> getRecent() {
        List<Uri> list = new ArrayList<>();
        for (String s : mPreferences.getString("recent", "").split("\n"))
            if (!s.isEmpty())
                list.add(Uri.parse(s));
        return list;
    }

    public void addRecent(Uri uri) {
        List<Uri> list = getRecent();
        list.remove(uri);
        list.add(0, uri);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size() && i < MAX; i++)
            sb.append(list.get(i)).append('\n');
        mPreferences.edit().putString("recent", sb.toString()).apply();
    }
}
