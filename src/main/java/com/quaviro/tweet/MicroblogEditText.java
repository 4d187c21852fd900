/*
 * Builds a scrolling microblog editor: a text input, a media field, a card for a forwarded post,
 * and a container where callers can add extra views. Edits made through the editor (paste, faces,
 * @ mentions, inserted content) rebuild the whole text with generateMicroblogSsb, then set it back
 * on the input. generateMicroblogSsb turns emoticons, file tokens, links, @ mentions, @all and
 * topics into spans. The cursor is moved by the change in text length. A TextWatcher copies each
 * change into the current TweetInfo and tells the callback when a single "#" or "@" is typed. The
 * ignoreProcessTextChanged flag lets one programmatic change skip those callbacks.
 */
package com.quaviro.tweet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.link.model.TweetInfo;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.util.AtSpan;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.BGEditText;
import com.quaviro.sled.view.ImagesFieldView;
import com.quaviro.sled.view.MultiMediaFieldView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MicroblogEditText extends ScrollView {

    /**
     * One-shot flag set by insertContent(content, true) when the content contains "@". The next
     * onTextChanged clears it, stores the text in info and returns before any callback, so an
     * inserted mention does not fire onAtInput.
     */
    protected boolean ignoreProcessTextChanged;
    private MultiMediaFieldView fieldView;
    private ImageView cardImg;
    private TextView cardAuthor;
    private TextView cardContent;
    private View cardLayout;
    public BGEditText inputBox;
    private View delView;
    /**
     * Tweet being edited, set by setData. While it is non-null the TextWatcher writes every text
     * change into it.
     */
    private TweetInfo info;
    private LinearLayout container;

    private MicroblogEditCallback editCallback;

    public MicroblogEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.ui_microblog_edittext, this);
        fieldView = (MultiMediaFieldView) findViewById(R.id.image_fieldview);
        fieldView.setVideoEnable(SystemConfigModel.isVideoServerEnabled());

        cardImg = (ImageView) findViewById(R.id.mb_et_card_img);
        cardAuthor = (TextView) findViewById(R.id.mb_et_card_author);
        cardContent = (TextView) findViewById(R.id.mb_et_card_content);
        cardLayout = findViewById(R.id.mb_et_card_layout);
        delView = findViewById(R.id.del_view);
        delView.setVisibility(View.INVISIBLE);
        inputBox = (BGEditText) findViewById(R.id.mb_et_input);
        container = (LinearLayout) findViewById(R.id.container);

        // 最多9张图片
        fieldView.setMaxCount(9);
        inputBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editCallback != null) {
                    editCallback.onEditTextClick();
                }
            }
        });
        // Paste, cut and copy arrive through BGEditText's listener; only paste is handled.
        inputBox.setBGEditTextListener(new BGEditText.BGEditTextListener() {

            @Override
            public void onTextPaste() {
                LogPrint.debug("onTextPaste");
                // The cursor offset is read before setText, which resets the selection, and is put
                // back afterwards at the same offset. The pasted text is re-rendered with spans.
                int selectionStart = inputBox.getSelectionEnd();
                SpannableStringBuilder microblogSsb = generateMicroblogSsb(getText().toString());
                setText(microblogSsb);
                setSelection(selectionStart);
            }

            @Override
            public void onTextCut() {

            }

            @Override
            public void onTextCopy() {

            }
        });
        inputBox.addTextChangedListener(new TextWatcher() {
            CharSequence beforeCharSequence = null;
            int selectionIndex = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Consumes the flag set by insertContent, so exactly one change is skipped.
                if (ignoreProcessTextChanged) {
                    ignoreProcessTextChanged = false;
                    if (info != null) {
                        info.setContent(s.toString());
                    }
                    return;
                }
                //获取光标所在的位置
                selectionIndex = inputBox.getSelectionStart();

                if (editCallback != null) {
                    editCallback.onEditInput(s.toString());
                }
                // The inserted slice of text. before <= 0 means nothing was replaced. Typing "#"
                // at offset 5 gives start 5, count 1, slice "#" and fires onTopicInput. Replacing
                // a selected character with "#" has before 1, so no callback fires. Pasting "#a"
                // gives slice "#a", which matches neither case.
                String changedText = s.toString().substring(start, start + count);
                // 新输入#或@时通知回调
                if (changedText.equals("#") && (before <= 0)) {
                    if (editCallback != null) {
                        editCallback.onTopicInput();
                    }
                } else if (changedText.equals("@") && (before <= 0)) {
                    if (editCallback != null) {
                        editCallback.onAtInput();
                    }
                }
                //输入框内容变化
                if (info != null) {
                    info.setContent(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //在相应位置插入View
    public void insertItem(View view, int links) {
        // Index is childCount - 1 - links, so the new view goes before the last child and the
        // `links` children just before it. With 5 children and links 2 it lands at index 2, and
        // the former children 2 to 4 move down. The top margin is 10dp converted to pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UnitConverter.dip2px(getContext(), 10);
        container.addView(view,container.getChildCount()-1-links,lp);
    }

    public void insertItem(View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UnitConverter.dip2px(getContext(), 10);
        // Same as the overload above with links 0: the view always goes just before the
        // container's last child.
        container.addView(view,container.getChildCount()-1,lp);
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void removeItem(View view) {
        container.removeView(view);
    }

    /**
     * For a forward (isForward() == 1) the media field is hidden and the card shows the source
     * blog. The card image is the first resource's thumbnail, falling back to its full URL. For a
     * comment (isComment() == 1) only the media field is hidden. Every non-forward hides the card.
     */
    public void setData(TweetInfo tweetInfo, int padding) {
        info = tweetInfo;
        // 如果有转发信息，从转发信息中取
        if (tweetInfo.isForward() == 1) {
            fieldView.setVisibility(View.GONE);

            List<BlogResourceModel> resourceModels = tweetInfo.getSrcBlog().getResourceList();
            if (resourceModels != null && resourceModels.size() > 0) {
                cardImg.setVisibility(View.VISIBLE);
                String thumb = resourceModels.get(0).getResourceThumb();
                final String path = resourceModels.get(0).getResourceUrl();
                // With no thumbnail the full-size resource URL is loaded straight away.
                if (thumb != null) {
                    ImageLoader.getInstance().displayImage(thumb, cardImg, new EmptyImageLoadingListener() {
                        String uri;

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            uri = imageUri;
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // uri was captured in onLoadingStarted. The full-size fallback loads
                            // only when the failed load is the thumbnail this listener started.
                            if (uri.equals(imageUri))
                                ImageLoader.getInstance().displayImage(path, cardImg);
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    });
                } else {
                    ImageLoader.getInstance().displayImage(path, cardImg);
                }
            } else {
                cardImg.setVisibility(View.GONE);
            }
            cardAuthor.setText("@" + tweetInfo.getSrcBlog().getAccountName());
            // Source content goes through the same span parsing as the input, so faces, links,
            // mentions and topics render on the card too.
            cardContent.setText(generateMicroblogSsb(tweetInfo.getSrcBlog().getContent()));
        }
        // 非转发：隐藏转发卡片，评论时还隐藏图片区域
        else {
            if (tweetInfo.isComment() == 1) {
                fieldView.setVisibility(View.GONE);
            }
            cardLayout.setVisibility(View.GONE);
            info.getTweetPics();
        }
    }

    /**
     * Sets the card texts exactly as given, without the "@" prefix or span parsing that setData
     * applies.
     */
    public void setRetweetData(String img, String user, String content){
        cardAuthor.setText(user);
        cardContent.setText(content);
    }

    /**
     * The string "delete" simulates a backspace key press; any other string is inserted at the
     * cursor. Either way the text is rebuilt with spans and the cursor moves by the length change.
     * Text "ab", cursor 1, face of 7 chars: new length 9, cursor 1 + 7 = 8. A backspace that
     * removes 1 char from cursor 3 leaves it at 2.
     */
    public void addFace(String faceResource) {
        if ((faceResource == null) || (faceResource.equals(""))) {
            return;
        }
        // Captured before the text changes, because setText resets the selection.
        int tempStart = inputBox.getSelectionEnd();
        String originalText = inputBox.getText().toString();
        int originalLength = originalText.length();
        if (faceResource.equals("delete")) {
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            inputBox.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
            originalText = inputBox.getText().toString();
        } else {
            originalText = originalText.substring(0, inputBox.getSelectionEnd()) +
                    faceResource +
                    originalText.substring(inputBox.getSelectionEnd(), originalText.length());
        }
        int newLength = originalText.length();
        tempStart += newLength - originalLength;
        SpannableStringBuilder microblogSsb = generateMicroblogSsb(originalText);
        inputBox.setText(microblogSsb);
        inputBox.setSelection(tempStart);
    }

    public void insertAt(String id, String name, int type) {
        try {
            // 将名字中的花括号替换为全角字符
            if (!TextUtils.isEmpty(name)) {
                // Replaces ASCII braces in the name with full-width ones, so the only ASCII braces
                // in the inserted token belong to the JSON object itself.
                name = name.replace("{", "\uff5b").replace("}", "\uff5d");
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("type", type);
            // The mention is stored in the text as "@" followed by the JSON object. Any JSON
            // failure is printed and nothing is inserted.
            insertContent("@" + jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertContent(String content) {
        insertContent(content, false);
    }

    public void insertContent(String content, boolean ignoreProcessTextChanged) {
        // The flag is set before the empty check and only when the caller asks for it and the
        // content contains "@". It is cleared by the next onTextChanged.
        if (ignoreProcessTextChanged
                && !TextUtils.isEmpty(content) && content.contains("@"))
            this.ignoreProcessTextChanged = true;
        if ((content == null) || (content.equals(""))) {
            return;
        }
        int tempStart = inputBox.getSelectionEnd();
        String originalText = inputBox.getText().toString();
        int originalLength = originalText.length();
        // Splices content in at the selection end. The cursor then moves past it, by the length
        // change.
        originalText = originalText.substring(0, inputBox.getSelectionEnd()) +
                content +
                originalText.substring(inputBox.getSelectionEnd(), originalText.length());
        SpannableStringBuilder microblogSsb = generateMicroblogSsb(originalText);
        // Non-empty content always makes the rebuilt text non-empty, so this is null only if the
        // spliced text were empty; then neither text nor cursor changes.
        if (microblogSsb != null) {
            int newLength = originalText.length();
            tempStart += newLength - originalLength;
            inputBox.setText(microblogSsb);
            inputBox.setSelection(tempStart);
        }
    }

    public SpannableStringBuilder generateMicroblogSsb(String content) {
        if ((content == null) || (content.equals(""))) {
            return null;
        }
        SpannableStringBuilder ssb = ExpressionsFactory.getInstance().parseExpressionsOfContent(content);
        ssb = parseLink(ssb);
        SpannableStringBuilder rtnSsb = ssb;
        findLink(rtnSsb);
        findAt(rtnSsb);
        findAtAll(rtnSsb);
        findTopic(rtnSsb);
        return rtnSsb;
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
    }

    public void edittextRequestFocus() {
        inputBox.requestFocus();
    }

    public EditText getEditText() {
        return inputBox;
    }

    public void setOnMicroblogEditCallback(MicroblogEditCallback callback) {
        this.editCallback = callback;
    }

    public interface MicroblogEditCallback {
        void onEditTextClick();

        void onEditInput(String content);

        void onTopicInput();

        void onAtInput();

        void onLinkInput();
    }

    private SpannableStringBuilder parseLink(SpannableStringBuilder ssb) {
        if (ssb != null) {
            // For each file-token match, group 1 is drawn as a label bitmap that replaces the
            // whole match. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            Pattern pattern = PatternUtil.LINK_FILE_PATTERN;
            Matcher matcher = pattern.matcher(ssb.toString());

            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                MatchResult matchResult = matcher.toMatchResult();
                try {
                    Drawable drawable = createDiskDrawable(matchResult.group(1));
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    ssb.setSpan(imageSpan, start, end, 33);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // Restricts the next search to the text after this match.
                matcher.region(end, ssb.toString().length());
            }
        }
        return ssb;
    }

    protected void findLink(SpannableStringBuilder ssb) {
        Matcher matcher = PatternUtil.LINK_PATTERN.matcher(ssb);
        while (matcher.find()) {
            MatchResult matchResult = matcher.toMatchResult();
            int start = matchResult.start();
            int end = matchResult.end();
            // The empty onClick overrides the span's default toast, so tapping a link only shows
            // the styling.
            MyClickableSpan clickableSpan = new MyClickableSpan(matchResult.group(1)) {

                @Override
                public void onClick(View widget) {
                }
            };
            ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    protected void findAtAll(SpannableStringBuilder ssb) {
        Matcher matcher = PatternUtil.LINK_AT_ALL_PATTERN.matcher(ssb);
        while (matcher.find()) {
            MatchResult matchResult = matcher.toMatchResult();
            int start = matchResult.start();
            int end = matchResult.end();
            // Covers each @all match with an AtSpan showing the localized all-members label in
            // black, at the input box's text size.
            AtSpan span = new AtSpan(getContext(), UITools.getLocaleTextResource(R.string.all_member),
                    Color.BLACK,
                    inputBox.getTextSize());
            ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    protected void findAt(SpannableStringBuilder ssb){
        // Mention spans are filled in by AtSpan, using the input box's text size.
        AtSpan.fillSpannableStringBuilder(getContext(), ssb, inputBox.getTextSize());
    }

    protected void findTopic(SpannableStringBuilder ssb) {
        BlogHelper.findTopic(ssb.toString(), new Method.Action3<Integer, Integer, String>() {
            @Override
            public void invoke(Integer start, Integer end, final String value) {
                try {
                    // The clickable text drops one character at each end of the range BlogHelper
                    // reports: a range covering "#abc#" gives "abc". A failure on one topic is
                    // printed and skips only that topic.
                    MyClickableSpan clickableSpan = new MyClickableSpan(ssb.toString()
                            .substring(start + 1, end - 1)) {

                        @Override
                        public void onClick(View widget) {
                        }
                    };
                    ssb.setSpan(clickableSpan, start,
                            end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    protected Drawable createDiskDrawable(String resource) {

        String file = resource;
        // Resolves a display name. If the normalized string is an existing file path, the last
        // path segment is used. Otherwise it is parsed as JSON and its "name" is taken. If that
        // parse fails, the raw string is shown.
        file = MicroblogTweetManager.fileNameInvalidate(file);
        if (new File(file).exists()) {
            file = file.substring(file.lastIndexOf("/") + 1);
        } else {
            try {
                JSONObject json = new JSONObject(file);
                file = json.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.blog_disk_span_drawable_layout, null);

        TextView textView = (TextView) view;
        textView.setText(parseEllipsize(file));

        // UNSPECIFIED specs let the label take its natural size. Layout must run before drawing,
        // or the view has no size.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap screenshot;
        // A zero measured width or height makes Bitmap.createBitmap throw
        // IllegalArgumentException, which the catch in parseLink handles.
        screenshot = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        // The drawing-cache bitmap is copied as a mutable ARGB_8888 bitmap before the cache is
        // destroyed, so the returned drawable keeps the pixels after the cache is gone.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();
        return new BitmapDrawable(CMBaseApplication.Instance.getResources(), viewBmp);
    }

    protected String parseEllipsize(String file) {
        // Names over 25 chars keep the first 11 and the last 12 around "...", which gives 26
        // chars. A 30-char name becomes chars 0-10, then "...", then chars 18-29. Names of 25
        // chars or fewer are returned unchanged.
        return file.length() > 25 ?
                file.substring(0, 11) + "..." + file.substring(file.length() - 12)
                : file;
    }

    public String getText() {
        // Plain text only; spans are dropped.
        return inputBox.getText().toString();
    }

    public int getSelectionStart() {
        return inputBox.getSelectionStart();
    }

    public void setSelection(int selStart) {
        inputBox.setSelection(selStart);
    }

    public void setText(String string) {
        // Both setText overloads fire the input's TextWatcher, so they update info and may call
        // the edit callback.
        inputBox.setText(string);
    }

    public void setText(SpannableStringBuilder ssb) {
        inputBox.setText(ssb);
    }

    public ImagesFieldView getFieldView() {
        return fieldView;
    }

    public void setFieldView(MultiMediaFieldView fieldView) {
        // Only replaces the field reference; the field view already in the layout stays where it
        // is.
        this.fieldView = fieldView;
    }

    /**
     * Link-coloured span (0xFF5691BD) with no underline. Its default click shows the stored text
     * in a long toast; both subclasses above replace that with an empty handler.
     */
    class MyClickableSpan extends ClickableSpan {

        String text = null;
        boolean clickStatus = false;
        Integer orginalColor;

        public MyClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(0xFF5691BD);
            // The paint's first background colour is kept so it can be restored whenever
            // clickStatus is false.
            if (orginalColor == null) {
                orginalColor = ds.bgColor;
            }
            ds.setUnderlineText(false);
            if (this.clickStatus) {
                // Alpha 0x00 makes this background fully transparent.
                ds.bgColor = 0x00EDEDED;
            } else {
                ds.bgColor = orginalColor;
            }
        }

        @Override
        public void onClick(View widget) {
            Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
        }
    }
}
