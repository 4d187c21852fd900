/*
 * Tiles a canvas with repeated watermark text, each copy rotated -30 degrees on a grid spaced by
 * the horizontal and vertical margins and shifted by the scroll offsets. Texts are measured with
 * the current paint when they are set, so setTextSize must come before setTexts for the stored
 * widths to match the drawn size.
 */
package com.quaviro.sled.util;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class WatermarkPainter {

    protected List<TextData> textDataList = new ArrayList<>();
    protected Paint textPaint = new Paint();
    /**
     * Metrics used to centre text vertically; setTextSize refreshes them whenever the size
     * changes.
     */
    protected Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
    protected int marginHorizontal, marginVertical;
    protected int scrollX, scrollY;

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        fontMetrics = textPaint.getFontMetricsInt();
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
    }

    public void setTexts(String... texts) {
        textDataList.clear();
        for (String text : texts) {
            TextData data = new TextData();
            data.text = text;
            data.width = textPaint.measureText(text);
            textDataList.add(data);
        }
    }

    public void scroll_XY(int scrollX,int scrollY){
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    public void draw(Canvas c) {
        if (textDataList.isEmpty()) return;

        int cWidth = c.getWidth();
        int cHeight = c.getHeight();
        int x = 0, y = 0, startX = 0;
        // The offset wraps every row's worth of texts: 2 texts, margin 100 and scrollX 250 give
        // (-250) % 200 = -50.
        if(scrollX != 0){
            startX = x = -scrollX%(textDataList.size() * marginHorizontal);
        }

        if(scrollY != 0){
            int pageHeight = textDataList.size() * marginVertical;
            y = -scrollY%pageHeight;
            // A positive remainder, which comes from a negative scrollY, is pulled up one page so
            // drawing starts at or above the top edge: scrollY -50 and page 200 give 50, then
            // -150.
            if(y > 0){
                y -= pageHeight;
            }
        }

        // Margins must be positive or x and y never reach the canvas edges and the loop never
        // ends; the text index keeps counting across rows, so each row's order can shift.
        for (int i = 0; ; i++) {
            TextData textData = textDataList.get(i % (textDataList.size()));

            drawText(c, textData, x, y, textPaint, -30);
            x += marginHorizontal;

            if (x >= cWidth) {
                x = startX;
                y += marginVertical;
                if (y >= cHeight) {
                    break;
                }
            }
        }
    }

    public void setMarginHorizontal(int val) {
        this.marginHorizontal = val;
    }

    public void setMarginVertical(int val) {
        this.marginVertical = val;
    }

    void drawText(Canvas canvas, TextData textData, float x, float y, Paint paint, float degree) {
        if (degree != 0)
            canvas.rotate(degree, x, y);

        // Centres the text horizontally on x and moves the baseline down by half the font's
        // top-to-bottom height.
        canvas.drawText(textData.text, x - textData.width / 2, y + (fontMetrics.bottom - fontMetrics.top) / 2, paint);
        if (degree != 0)
            canvas.rotate(-degree, x, y);
    }


    /**
     * Euclid's greatest common divisor: 12 and 8 leave remainder 4, then 8 % 4 = 0, so 4 is
     * returned; a b of zero throws ArithmeticException.
     */
    protected static int getMaxMult(int a, int b) {
        int c = a % b;
        while (c != 0) {
            a = b;
            b = c;
            c = a % b;
        }
        return b;
    }

    protected static int getLeastCommonMultiple(int a, int b) {
        // 12 and 8 give 96 / 4 = 24; the product is formed before dividing, so large inputs can
        // overflow int.
        return a * b / getMaxMult(a, b);
    }

    protected class TextData {
        protected String text;
        protected float width;
    }
}
