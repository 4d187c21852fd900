// Stand-in for the KingGrid PDF engine's SPRect: a rectangle in PDF user space (lower-left and upper-right corners).
package com.sydanor.pdf.core;

public class SPRect {
    public float llx, lly, urx, ury;

    public SPRect() {
    }

    public SPRect(float llx, float lly, float urx, float ury) {
        this.llx = llx;
        this.lly = lly;
        this.urx = urx;
        this.ury = ury;
    }

    public float width() {
        return Math.abs(urx - llx);
    }

    public float height() {
        return Math.abs(ury - lly);
    }
}
