/*
 * Image helpers: one decodes a bitmap from a file in the app's assets, and two join a pair of
 * bitmaps into a new ARGB_8888 image, either stacked vertically or placed side by side.
 */
package com.almetix.kinggridsign;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

class Util
{
  public static Bitmap loadBitmpFromRes(Context context, String name)
  {
    // Stays null when the asset cannot be opened, and decodeStream also returns null for data it
    // cannot decode, so callers must check for null.
    Bitmap bitmap = null;
    AssetManager assetManager = context.getResources().getAssets();
    try
    {
      InputStream inputStream = assetManager.open(name);
      bitmap = BitmapFactory.decodeStream(inputStream);
      inputStream.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return bitmap;
  }

  // Stacks the second bitmap below the first; both inputs are recycled.
  public static Bitmap spliceBitmap(Bitmap firstBitmap, Bitmap secondBitmap, boolean bgWhite)
  {
    // The result is as wide as the wider input and as tall as both combined: 100x50 over 80x30
    // gives 100x80, with the second image drawn at y=50.
    int newWidth;
    if (firstBitmap.getWidth() > secondBitmap.getWidth())
      newWidth = firstBitmap.getWidth();
    else
      newWidth = secondBitmap.getWidth();
    int newHeight = firstBitmap.getHeight() + secondBitmap.getHeight();
    Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(newBitmap);
    // -1 is 0xFFFFFFFF, opaque white; without it, any area no input covers stays transparent.
    if (bgWhite)
      canvas.drawColor(-1);
    canvas.drawBitmap(firstBitmap, 0.0F, 0.0F, null);
    canvas.drawBitmap(secondBitmap, 0.0F, firstBitmap.getHeight(), null);
    canvas.save(31);
    canvas.restore();
    firstBitmap.recycle();
    secondBitmap.recycle();
    return newBitmap;
  }

  // Places the second bitmap to the right of the first.
  public static Bitmap spliceLandBitmap(Bitmap firstBitmap, Bitmap secondBitmap, boolean bgWhite)
  {
    // Width is the sum of the two and height is the larger one: 100x50 beside 80x30 gives 180x50,
    // with the second image drawn at x=100.
    int newWidth = firstBitmap.getWidth() + secondBitmap.getWidth();
    int newHeight;
    if (firstBitmap.getHeight() > secondBitmap.getHeight())
      newHeight = firstBitmap.getHeight();
    else
      newHeight = secondBitmap.getHeight();
    Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(newBitmap);
    if (bgWhite)
      canvas.drawColor(-1);
    canvas.drawBitmap(firstBitmap, 0.0F, 0.0F, null);
    canvas.drawBitmap(secondBitmap, firstBitmap.getWidth(), 0.0F, null);
    canvas.save(31);
    canvas.restore();
    // Unlike spliceBitmap, this does not recycle the inputs, so the caller still owns both.
    return newBitmap;
  }
}
