/*
 * A compound view that shows an icon above a name, a sub-name and a count badge, all inflated from
 * one layout into this RelativeLayout. The XML constructors copy custom attributes into fields,
 * and onFinishInflate later inflates the children and applies those fields, so attributes are
 * always read before any child exists. Setters store their value and touch a child only once it
 * exists. Selection swaps the name to fixed colors and, when both URLs are set, swaps the
 * Picasso-loaded icon. A view built with the single-argument constructor reads no attributes and
 * is not inflated from XML, so its children stay null.
 */
package net.lanvevan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

public class IconTextVerticalView extends RelativeLayout{
    private static final String TAG = "IconTextVerticalView";
    /**
     * Each of these resource-id fields uses 0 for "attribute absent", and init skips applying a
     * value when it is 0.
     */
    private int mIconResId;
    private int mIconWidthResId;
    private int mIconHeightResId;
    private String mName;
    private int mNameTextColorResId;
    private int mNameTextSizeResId;
    private String mSubName;
    private int mSubNameTextColorResId;
    private int mSubNameTextSizeResId;
    private int mSubscriptBackgroundColorResId;
    private int mSubscriptTextColorResId;
    private int mSubscriptTextSizeResId;

    /**
     * Stored and returned only; nothing in this view displays it.
     */
    private String mContentId;//内容id

    private String mIconNormalUrl;//默认图标
    private String mIconSelectedUrl;//点击后图标

    /**
     * All four children are null until init runs, which is why every public setter checks them
     * first.
     */
    private ImageView mIconIV;
    private TextView mNameTV;
    private TextView mSubNameTV;
    private TextView mSubscriptTV;

    private Boolean mSelectState = null;

    public IconTextVerticalView(Context context) {
        super(context);
    }

    public IconTextVerticalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only the attributes are read here; the children are inflated later in onFinishInflate,
        // after this view's own XML is complete.
        readAttributeSet(attrs);
    }

    public IconTextVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributeSet(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * 解析xml的自定义属性，并赋值给对应的变量
     * @param attrs
     */
    private void readAttributeSet(AttributeSet attrs){
        // getResourceId falls back to 0 for each missing attribute, while getString gives null,
        // which setText then shows as empty text.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextVerticalView);
        mIconResId = arr.getResourceId(R.styleable.IconTextVerticalView_ITVVitemIcon,0);
        mIconWidthResId = arr.getResourceId(R.styleable.IconTextVerticalView_ITVVitemIconWidth,0);
        mIconHeightResId = arr.getResourceId(R.styleable.IconTextVerticalView_ITVVitemIconHeight,0);
        mName = arr.getString(R.styleable.IconTextVerticalView_ITVVitemName);
        mNameTextColorResId = arr.getResourceId(R.styleable.IconTextVerticalView_ITVVitemNameTextColor,0);
        mNameTextSizeResId = arr.getResourceId(R.styleable.IconTextVerticalView_ITVVitemNameTextSize,0);
        mSubName = arr.getString(R.styleable.IconTextVerticalView_ITVVitemSubName);
        mSubNameTextColorResId = arr.getResourceId(R.styleable.IconTextVerticalView_ITVVitemSubNameTextColor,0);
        mSubNameTextSizeResId = arr.getResourceId(R.styleable.IconTextVerticalView_ITVVitemSubNameTextSize,0);
        mSubscriptBackgroundColorResId = arr.getResourceId(R.styleable.IconTextVerticalView_ITVVitemSubscriptBackgroudColor,0);
        mSubscriptTextColorResId = arr.getResourceId(R.styleable.IconTextVerticalView_ITVVitemSubscriptTextColor,0);
        mSubscriptTextSizeResId = arr.getResourceId(R.styleable.IconTextVerticalView_ITVVitemSubscriptTextSize,0);
    }

    private void init(){
        // Passing this as root attaches the layout's children to this view, so the four lookups
        // below find ids from that layout.
        View.inflate(getContext(), R.layout.icon_text_vertical_view,this);
        mIconIV = findViewById(R.id.icon_text_vertical_view_icon);
        mNameTV = findViewById(R.id.icon_text_vertical_view_text);
        mSubNameTV = findViewById(R.id.icon_text_vertical_view_sub_text);
        mSubscriptTV = findViewById(R.id.icon_text_vertical_view_subscript);

        //对应显示内容
        if (mIconResId != 0){
            mIconIV.setImageResource(mIconResId);
        }

        // This is the only place icon visibility is set, so an icon hidden here stays hidden even
        // if a URL is loaded into it later.
        mIconIV.setVisibility(mIconResId == 0 ?  View.GONE : View.VISIBLE);

        if (mIconWidthResId != 0){
            // The dimension is converted to pixels with truncation, so a resolved value of 40.6 px
            // becomes 40.
            int width = getResources().getDimensionPixelOffset(mIconWidthResId);
            ViewGroup.LayoutParams layoutParams = mIconIV.getLayoutParams();
            layoutParams.width = width;
            mIconIV.setLayoutParams(layoutParams);
        }

        if (mIconHeightResId != 0){
            int height = getResources().getDimensionPixelOffset(mIconHeightResId);

            ViewGroup.LayoutParams layoutParams = mIconIV.getLayoutParams();
            layoutParams.height = height;
            mIconIV.setLayoutParams(layoutParams);
        }

        mNameTV.setText(mName);
        if (mNameTextColorResId != 0){
            mNameTV.setTextColor(getResources().getColor(mNameTextColorResId));
        }
        if (mNameTextSizeResId != 0){
            // getDimensionPixelSize already returns pixels, so the size is passed as
            // COMPLEX_UNIT_PX to keep it from being scaled a second time.
            int size = getResources().getDimensionPixelSize(mNameTextSizeResId);
            mNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        }

        mSubNameTV.setText(mSubName);
        if (mSubNameTextColorResId != 0){
            mSubNameTV.setTextColor(getResources().getColor(mSubNameTextColorResId));
        }
        if (mSubNameTextSizeResId != 0){
            int size = getResources().getDimensionPixelSize(mSubNameTextSizeResId);
            mSubNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        }

        // The badge text itself is not set here; it keeps the layout's text until setSubscriptText
        // is called.
        if (mSubscriptTextColorResId != 0){
            mSubscriptTV.setTextColor(getResources().getColor(mSubscriptTextColorResId));
        }
        if (mSubscriptTextSizeResId != 0){
            int size = getResources().getDimensionPixelSize(mSubscriptTextSizeResId);
            mSubscriptTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        }
    }

    /**
     * 设置角标
     * @param num 数量，0：不显示角标
     */
    public void setSubscriptText(int num){
        // The count is not stored, so a call made before inflation is lost rather than applied
        // later.
        if (mSubscriptTV == null){
            return;
        }
        // Only 0 hides the badge; any other value is shown as is, for example 5 shows "5" and -1
        // shows "-1".
        mSubscriptTV.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
        mSubscriptTV.setText(String.valueOf(num));
    }

    /**
     * 设置文本
     * @param name
     */
    public void setName(String name){
        // The field is set even before inflation, so init will still apply it from mName.
        mName = name;
        if (mNameTV != null ){
            mNameTV.setText(name);
        }
    }

    public String getName(){
        return mName;
    }


    /**
     * 设置副标题
     * @param name
     */
    public void setSubName(String name){
        mSubName = name;
        if (mSubNameTV != null ){
            mSubNameTV.setText(name);
        }
    }

    public String getSubName(){
        return mSubName;
    }

    /**
     * 设置内容id
     * @param id
     */
    public void setContentId(String id){
        mContentId = id;
    }

    /**
     * 获取内容id
     * @return
     */
    public String getContentId(){
        return mContentId;
    }

    /**
     * 设置图标地址路径
     * @param url
     */
    public void setIconNormalUrl(String url){
        // The URL is stored even when it is empty, but an empty URL does not clear the current
        // image.
        mIconNormalUrl = url;
        if (mIconIV != null && !TextUtils.isEmpty(url)) {
            Picasso.with(getContext()).load(url).into(mIconIV);
        }
    }

    /**
     * 设置点击后图标地址路径
     * @param url
     */
    public void setIconSelectedUrl(String url){
        // Stored only; setSelected uses it together with the normal URL.
        mIconSelectedUrl = url;
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so that isSelected() below already reports the new state.
        super.setSelected(selected);
        Log.i(TAG,"#setSelected selected = "+selected);
        if (mNameTV != null) {
            mNameTV.setSelected(isSelected());
            Log.i(TAG,"#setSelected mNameTV.isSelected() = "+mNameTV.isSelected());
            // These fixed colors replace any name color from XML as soon as setSelected is called,
            // whether with true or with false.
            mNameTV.setTextColor(mNameTV.isSelected() ? 0xFFff6600 : 0xFF888888);
        }

        // The icon is reloaded only when both URLs are non-empty; otherwise the current image is
        // left unchanged.
        if (mIconIV != null && !TextUtils.isEmpty(mIconNormalUrl) && !TextUtils.isEmpty(mIconSelectedUrl)) {
            Picasso.with(getContext()).load(selected ? mIconSelectedUrl : mIconNormalUrl).into(mIconIV);
        }
    }
}
