// Stand-in for the eBen pen SDK's Strokes: one stroke as x,y pairs with a pressure per point.
package com.ebensz.epen;

public class Strokes {
    private final float[] points;
    private final float[] pressures;

    public Strokes(float[] points, float[] pressures) {
        this.points = points;
        this.pressures = pressures;
    }

    public float[] getPoints() {
        return points;
    }

    public float[] getPressures() {
        return pressures;
    }
}
