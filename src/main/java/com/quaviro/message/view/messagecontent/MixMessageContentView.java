/*
 * Builds a vertical stack of text and image children from the JSON array carried by a mixed
 * message. setMessageContent clears old children, then walks the array. Item type 1 adds a text
 * block. Type 2 parses its content string as JSON to get a download URL and adds an image cell.
 * Other types are skipped. Each added block after the first array item is preceded by a 10dp
 * spacer. The listener and text color are read while children are built, and the minimum image
 * size is read when an image finishes loading, so set them before binding.
 */
package com.quaviro.message.view.messagecontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.message.IMessageContent;
import com.quaviro.sled.module.message.IMixMessageContent;
import com.quaviro.sled.module.message.IMixMessageContentView;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.CircleProgressBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import org.json.JSONObject;

public class MixMessageContentView extends LinearLayout implements IMixMessageContentView {

    protected IMixMessageContent messageContent;
    protected IListener listener;
    /**
     * With the default of 0 no bitmap can be smaller in both dimensions, so images are never
     * enlarged.
     */
    protected int minImageSize = 0;
    protected int textColor = Color.BLACK;

    public MixMessageContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void setMessageContent(IMessageContent mc) {
        this.messageContent = (IMixMessageContent)mc;

        // Clearing first keeps a re-bound view from appending new blocks after the old ones.
        removeAllViews();
        JsonArray contentJson = messageContent.getContentJson();
        // Any exception, such as a missing key or malformed image JSON, ends the loop; blocks
        // already added stay visible and later items are dropped.
        try {
            // index counts every array item, including skipped types and emptied text. For
            // example, if item 0 is blank text, item 1 still gets a spacer above it.
            int index = 0;
            for(JsonElement je : contentJson){
                JsonObject joItem = je.getAsJsonObject();
                int mediaType = joItem.get("msg_type").getAsInt();
                switch (mediaType){
                    case 1:
                        String text = joItem.get("content").getAsString();
                        // Only runs of newlines at the start and end are removed: "\n\nhi\n"
                        // becomes "hi", while inner newlines and surrounding spaces stay.
                        text = text.replaceAll("^\n*|\n*$", "");
                        if(!TextUtils.isEmpty(text)){
                            if(index > 0)
                                addSpace();
                            addText(text);
                        }

                        break;
                    case 2:
                        String imageInfo = joItem.get("content").getAsString();
                        // The content is itself a JSON string. A missing download_url throws
                        // JSONException, which stops the whole loop.
                        String source = new JSONObject(imageInfo).getString("download_url");
                        if(index > 0)
                            addSpace();
                        addPic(source);
                        break;
                    default:
                        break;
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setListener(IListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMinImageSize(int minImageWidth) {
        this.minImageSize = minImageWidth;
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Inflates a text cell, scales its size by the user's text-size setting (a 30px base at 1.2
     * gives 36px), applies the text color and 1.5x line spacing, and converts expressions in the
     * text before display. Both wrappers use -2 (wrap content).
     */
    protected TextView addText(String text) throws Exception{
        FrameLayout item = new FrameLayout(getContext());
        final TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.ui_refresh_listview_cell_mix_txt, null);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ModuleApiManager.getSettingApi().getTextSizeMultiple());
        textView.setTextColor(textColor);
        textView.setLineSpacing(0, 1.5F);
        textView.setText(ExpressionsFactory.getInstance().parseExpressionsOfContent(text));
        item.addView(textView, new LinearLayout.LayoutParams(-2, -2));
        addView(item, new LinearLayout.LayoutParams(-2, -2));
        textView.setTextIsSelectable(true);
        return textView;
    }

    /**
     * Adds the picture cell at once, so blocks keep array order even though the bitmap arrives
     * later. The URL is rewritten by tryCompatUrlForSZGA for loading. The unrewritten URL is used
     * for logging and for creating the optional per-picture listener, which is told before loading
     * starts and after it completes.
     */
    protected View addPic(final String tmpSource) throws Exception{
        String source = ATCompileUtil.tryCompatUrlForSZGA(tmpSource);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ui_refresh_listview_cell_mix_picture, null);
        final ImageView imageView = view.findViewById(R.id.image_view);
        final CircleProgressBar progressBar = view.findViewById(R.id.progress_bar);
        addView(view, new LinearLayout.LayoutParams(-2, -2));

        LogPrint.debug("addPicBegin:" + tmpSource);
        IPicLoadListener tmpPicLoadListener = null;
        if(listener != null)
            tmpPicLoadListener = listener.createPicLoadListener(tmpSource, view);
        if (tmpPicLoadListener != null) {
            tmpPicLoadListener.onPicLoadBefore();
        }
        progressBar.setVisibility(View.VISIBLE);

        // The loader is not bound to a view, so the bitmap is delivered only to the callback. Its
        // size is capped by the app's configured maximum. The id comes from this object rather
        // than the URL, so two cells with the same URL are tracked as separate targets.
        NonViewAware imageViewAware = new NonViewAware(source, AppInit.imageLoaderConfiguration.getMaxImageSize(), ViewScaleType.CROP){
            @Override
            public int getId() {
                return this.hashCode();
            }
        };

        final IPicLoadListener finalPicLoadListener = tmpPicLoadListener;
        BGImageLoader.getInstance().displayImage(source, imageViewAware, null, new EmptyImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        LogPrint.debug("addPicComplete:" + tmpSource);

                        // enlarge images smaller than the minimum size in both dimensions
                        if(loadedImage.getWidth() < minImageSize && loadedImage.getHeight() < minImageSize){
                            // Example: a 50x100 bitmap with a minimum of 200 gives factors 4 and
                            // 2. The smaller factor, 2, yields 100x200, so the larger side reaches
                            // the minimum and the aspect ratio is kept.
                            float timeWidth = minImageSize * 1f / loadedImage.getWidth();
                            float timeHeight = minImageSize * 1f / loadedImage.getHeight();
                            float scale = Math.min(timeWidth, timeHeight);
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            loadedImage = Bitmap.createBitmap(loadedImage, 0, 0,
                                    loadedImage.getWidth(), loadedImage.getHeight(),
                                    matrix, true);
                        }

                        final Bitmap finalLoadedImage = loadedImage;

                        // INVISIBLE rather than GONE keeps the progress bar's space in the cell.
                        progressBar.setVisibility(View.INVISIBLE);
                        imageView.setImageBitmap(finalLoadedImage);
                        ViewGroup.LayoutParams vlp = imageView.getLayoutParams();
                        // Switching to wrap content lets the image view size itself to the bitmap
                        // just set.
                        vlp.width = -2;
                        vlp.height = -2;
                        imageView.setLayoutParams(vlp);
                        if (finalPicLoadListener != null) {
                            finalPicLoadListener.onPicLoadingComplete();
                        }
                    }
                }, new ImageLoadingProgressListener() {
                    // Starting at -1 makes the first update always reach the progress bar.
                    protected int lastPercent = -1;
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Integer division: 512 of 2048 bytes gives 25. The value is clamped at
                        // 100 in case current exceeds total, and the bar is updated only when the
                        // percent changes.
                        int newPercent = current * 100 / total;
                        if (newPercent > 100)
                            newPercent = 100;
                        if (newPercent != lastPercent) {
                            progressBar.setProgress(newPercent);
                            lastPercent = newPercent;
                        }
                    }
                }
        );
        return view;
    }

    protected void addSpace() throws Exception {
        View view = new View(getContext());
        // Zero width and 10dp height make a vertical gap only.
        view.setLayoutParams(new LayoutParams(0, UnitConverter.dip2px(getContext(),10f)));
        addView(view);
    }

}
