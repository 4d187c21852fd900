// Stand-in for Weex's RichTextNode (com.taobao.weex.ui.component.richtext.node): turns a rich text value (a JSON array of
// nodes {type: span|a, attr: {value, href}, style: {color}, children: [...]}) into a Spannable; any other value is plain text.
package com.taobao.weex.ui.component.richtext.node;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class RichTextNode {

    public static Spannable parse(Context context, String instanceId, String componentRef, String value) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (value == null) {
            return sb;
        }
        JSONArray nodes = null;
        try {
            Object parsed = JSON.parse(value);
            if (parsed instanceof JSONArray) nodes = (JSONArray) parsed;
        } catch (RuntimeException notJson) {
            // plain text
        }
        if (nodes == null) {
            return sb.append(value);
        }
        appendNodes(sb, nodes, 0);
        return sb;
    }

    private static void appendNodes(SpannableStringBuilder sb, JSONArray nodes, int level) {
        for (int i = 0; i < nodes.size(); i++) {
            Object o = nodes.get(i);
            if (!(o instanceof JSONObject)) continue;
            JSONObject node = (JSONObject) o;
            JSONObject attr = node.getJSONObject("attr");
            JSONObject style = node.getJSONObject("style");
            int start = sb.length();
            if (attr != null && attr.getString("value") != null) {
                sb.append(attr.getString("value"));
            }
            JSONArray children = node.getJSONArray("children");
            if (children != null) {
                appendNodes(sb, children, level + 1);
            }
            int end = sb.length();
            if (end == start) continue;
            if ("a".equals(node.getString("type")) && attr != null && attr.getString("href") != null) {
                sb.setSpan(new URLSpan(attr.getString("href")), start, end, createSpanFlag(level));
            }
            if (style != null && style.getString("color") != null) {
                try {
                    sb.setSpan(new ForegroundColorSpan(Color.parseColor(style.getString("color"))), start, end, createSpanFlag(level));
                } catch (IllegalArgumentException badColor) {
                    // not a colour: left unstyled
                }
            }
        }
    }

    /** Span flags whose priority grows with the nesting level, so inner spans win. */
    public static int createSpanFlag(int level) {
        return Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | ((level << Spanned.SPAN_PRIORITY_SHIFT) & Spanned.SPAN_PRIORITY);
    }
}
