package com.quaviro.sled.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.quaviro.sled.BaseApplication;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The expressions (faces) of chat and microblog text. Messages carry a face as its code, "[微笑]"; the face
 * picker lists them by position; parseExpressionsOfContent draws them as images and expressionsMultiLanguage
 * writes them as names in the app's language, "[Smile]".
 */
public class ExpressionsFactory {
    /** code, name, image */
    protected static final Object[][] EXPRESSIONS = {
            {"[微笑]", "[Smile]", R.drawable.expression_smile},
            {"[大笑]", "[Laugh]", R.drawable.expression_laugh},
            {"[哭]", "[Cry]", R.drawable.expression_cry},
            {"[生气]", "[Angry]", R.drawable.expression_angry},
            {"[惊讶]", "[Surprised]", R.drawable.expression_surprised},
            {"[害羞]", "[Shy]", R.drawable.expression_shy},
            {"[调皮]", "[Naughty]", R.drawable.expression_naughty},
            {"[可爱]", "[Cute]", R.drawable.expression_cute},
            {"[得意]", "[Proud]", R.drawable.expression_proud},
            {"[流汗]", "[Sweat]", R.drawable.expression_sweat},
            {"[睡]", "[Sleep]", R.drawable.expression_sleep},
            {"[疑问]", "[Question]", R.drawable.expression_question},
            {"[再见]", "[Bye]", R.drawable.expression_bye},
            {"[赞]", "[Like]", R.drawable.expression_like},
            {"[握手]", "[Handshake]", R.drawable.expression_handshake},
            {"[玫瑰]", "[Rose]", R.drawable.expression_rose},
    };
    /** Height of a face in text, in dp, at scale 1. */
    protected static final float FACE_SIZE_DP = 20;
    protected static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,10}\\]");

    protected static ExpressionsFactory instance;

    protected final HashMap<Integer, Integer> posMapRes = new HashMap<>();
    protected final HashMap<Integer, String> posMapName = new HashMap<>();
    /** code or name -> index */
    protected final HashMap<String, Integer> index = new HashMap<>();

    public static synchronized ExpressionsFactory getInstance() {
        if (instance == null)
            instance = new ExpressionsFactory();
        return instance;
    }

    protected ExpressionsFactory() {
        for (int i = 0; i < EXPRESSIONS.length; i++) {
            posMapRes.put(i, (Integer) EXPRESSIONS[i][2]);
            posMapName.put(i, (String) EXPRESSIONS[i][0]);
            index.put((String) EXPRESSIONS[i][0], i);
            index.put((String) EXPRESSIONS[i][1], i);
        }
    }

    /** Picker position -> image. */
    public HashMap<Integer, Integer> getPosMapRes() {
        return posMapRes;
    }

    /** Picker position -> the code that goes into the text. */
    public HashMap<Integer, String> getPosMapName() {
        return posMapName;
    }

    /** The text with each face code replaced by its name in the app's language. */
    public String expressionsMultiLanguage(String content) {
        if (content == null)
            return null;
        Matcher matcher = CODE_PATTERN.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Integer i = index.get(matcher.group());
            matcher.appendReplacement(sb, Matcher.quoteReplacement(i == null ? matcher.group() : (String) EXPRESSIONS[i][1]));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public SpannableStringBuilder parseExpressionsOfContent(String content) {
        return parseExpressionsOfContent(content, 1f);
    }

    /** The text with each face (by code or name) drawn as its image, scale times the usual size. */
    public SpannableStringBuilder parseExpressionsOfContent(String content, float scale) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content == null ? "" : content);
        int size = Math.round(UnitConverter.dip2px(BaseApplication.Instance, FACE_SIZE_DP) * scale);
        Matcher matcher = CODE_PATTERN.matcher(ssb.toString());
        while (matcher.find()) {
            Integer i = index.get(matcher.group());
            if (i == null)
                continue;
            Drawable drawable = BaseApplication.Instance.getResources().getDrawable((Integer) EXPRESSIONS[i][2]);
            drawable.setBounds(0, 0, size, size);
            ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
