// Stand-in for FloatMenu's MenuItem: the text of one entry.
package com.noober.menu;

public class MenuItem {
    private String item;

    public void setItem(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
