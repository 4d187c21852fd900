// Stand-in for the MuPDF demo's OutlineActivityData: the outline state shared with the outline screen.
package com.artifex.mupdfdemo;

public class OutlineActivityData {
    private static OutlineActivityData singleton;

    public static void set(OutlineActivityData data) {
        singleton = data;
    }
}
