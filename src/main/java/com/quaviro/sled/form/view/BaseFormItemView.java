/*
 * Base view for one form field. It inflates a shared frame with an error area, and setting binds a
 * BaseFormItemModel, asks the subclass for its content view, fills the name and required marker
 * from the model, and then lets the subclass fill its widgets through setViews. FIELD_TYPE_MAP
 * maps field type names to the view classes that render them, with several names sharing one
 * class. Validation copies widget values into the model, hands the check to the model and then
 * shows or clears the error. setValue goes the other way, writing the model and refreshing the
 * widgets.
 */
package com.quaviro.sled.form.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.sled.util.OObject;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFormItemView extends FrameLayout{

    /**
     * Several aliases map to the same view. Keys are matched case-sensitively, because this is a
     * plain HashMap with String keys, and the map is public and mutable.
     */
    public static Map<String, Class<?>> FIELD_TYPE_MAP = new HashMap<String, Class<?>>();
    static {
        FIELD_TYPE_MAP.put("SingleLineText", SingleTextFormItemView.class);
        FIELD_TYPE_MAP.put("MultiLineText", MultiTextFormItemView.class);
        FIELD_TYPE_MAP.put("RichText", RichTextFormItemView.class);
        FIELD_TYPE_MAP.put("Qrcode", QrcodeFormItemView.class);
        FIELD_TYPE_MAP.put("Timestamp", DatetimeFormItemView.class);
        FIELD_TYPE_MAP.put("DateTime", DatetimeFormItemView.class);
        FIELD_TYPE_MAP.put("Temporal", DatetimeFormItemView.class);
        FIELD_TYPE_MAP.put("Date", DatetimeFormItemView.class);
        FIELD_TYPE_MAP.put("Time", DatetimeFormItemView.class);
        FIELD_TYPE_MAP.put("FloatNumber", NumberFormItemView.class);
        FIELD_TYPE_MAP.put("Double", NumberFormItemView.class);
        FIELD_TYPE_MAP.put("Float", NumberFormItemView.class);
        FIELD_TYPE_MAP.put("Decimal", NumberFormItemView.class);
        FIELD_TYPE_MAP.put("Percent", NumberFormItemView.class);
        FIELD_TYPE_MAP.put("Int", IntegerFormItemView.class);
        FIELD_TYPE_MAP.put("Integer", IntegerFormItemView.class);
        FIELD_TYPE_MAP.put("SmallInt", IntegerFormItemView.class);
        FIELD_TYPE_MAP.put("BigInt", IntegerFormItemView.class);

        FIELD_TYPE_MAP.put("Select", SingleChoiceFormItemView.class);
        FIELD_TYPE_MAP.put("Radio", SingleChoiceFormItemView.class);
        FIELD_TYPE_MAP.put("SingleOption", SingleChoiceFormItemView.class);
        FIELD_TYPE_MAP.put("MutiSelect", MultiChoiceFormItemView.class);
        FIELD_TYPE_MAP.put("MultiSelect", MultiChoiceFormItemView.class);
        FIELD_TYPE_MAP.put("Checkbox", MultiChoiceFormItemView.class);
        FIELD_TYPE_MAP.put("Boolean", SingleChoiceFormItemView.class);

        FIELD_TYPE_MAP.put("File", FileFormItemView.class);
        FIELD_TYPE_MAP.put("Attachment", FileFormItemView.class);
        FIELD_TYPE_MAP.put("Video", FileFormItemView.class);
        FIELD_TYPE_MAP.put("Upload", FileFormItemView.class);
        FIELD_TYPE_MAP.put("MultiUpload", FileFormItemView.class);

        FIELD_TYPE_MAP.put("Picture", ImageFormItemView.class);
        FIELD_TYPE_MAP.put("Photo", ImageFormItemView.class);
        FIELD_TYPE_MAP.put("Icon", ImageFormItemView.class);
        FIELD_TYPE_MAP.put("MultiPhoto", ImageFormItemView.class);

        FIELD_TYPE_MAP.put("Email", SingleTextFormItemView.class);
        FIELD_TYPE_MAP.put("Password", PasswordTextFormItemView.class);
        FIELD_TYPE_MAP.put("Url", SingleTextFormItemView.class);
        FIELD_TYPE_MAP.put("Telephone", TelephoneFormItemView.class);

        FIELD_TYPE_MAP.put("CascadeOption", CascadeOptionFormItemView.class);
        FIELD_TYPE_MAP.put("CascadeOptionPopup", CascadeOptionFormItemView.class);
    }

    public View requiredView;
    protected BaseFormItemModel model;
    protected LayoutInflater layoutInflater;
    protected ViewGroup containerLayout;
    protected View contentView;
    protected TextView nameView;
    protected View errorLayout;
    protected TextView errorTextView;

    /**
     * Starts true so that tFocus does nothing until a validation has failed.
     */
    protected boolean isValidate = true;
    protected boolean isReadOnly = false;

    public BaseFormItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public BaseFormItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BaseFormItemView(Context context) {
        super(context);
        initialize();
    }

    protected void initialize(){
        // The context must be an Activity, and any other Context throws ClassCastException here
        // during construction.
        layoutInflater = ((Activity)getContext()).getLayoutInflater();
        // Inflating with this view as root attaches the layout at once, so the container and error
        // views can be found right after.
        layoutInflater.inflate(R.layout.form_item_view, this);
        containerLayout = (ViewGroup)findViewById(R.id.container_layout);

        errorLayout = findViewById(R.id.error_layout);
        errorTextView = (TextView) findViewById(R.id.error_text_view);
    }

    /**
     * Must be called before the methods that use model, contentView, nameView or requiredView.
     * contentView must contain name_view and required_view, or the setText and setVisibility calls
     * throw NullPointerException. Each call adds another content view to the container.
     */
    public void setting(BaseFormItemModel model) throws Exception{
        this.model = model;
        // The model is assigned and prepared before createContentView, so createContentView can
        // read this.model.
        model.setting();
        contentView = createContentView();
        nameView = (TextView) contentView.findViewById(R.id.name_view);
        requiredView = contentView.findViewById(R.id.required_view);

        nameView.setText(model.getDisplayName());
        requiredView.setVisibility(model.isRequired() ? VISIBLE : GONE);

        clearError();
        // A default of full width and wrapped height is applied only when the subclass gave no
        // layout params.
        if(contentView.getLayoutParams() == null){
            contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        containerLayout.addView(contentView);
        // setViews runs last, once all the shared views exist.
        setViews();
    }

    public BaseFormItemModel getModel() {
        return model;
    }

    public abstract View createContentView();
    
    /**
     * Widget values are copied into the model first so the model checks the current input. The
     * model writes its message into errorStringObj.
     */
    protected boolean validate(OObject<String> errorStringObj){
        fillValueWithViews();
        return model.validate(errorStringObj);
    }

    /**
     * The error is cleared before anything is shown, so a passing validation hides an earlier
     * message. Highlighting and showing are independent flags, and the result is kept in
     * isValidate for tFocus.
     */
    public boolean validate(boolean isHighlightError, boolean isShowError){
        OObject<String> errorStringObj = new OObject<String>();
        isValidate = validate(errorStringObj);
        clearError();
        if(!isValidate){
            if( isHighlightError )
                highlightError();
            if( isShowError )
                showError(errorStringObj.get());
        }
        return isValidate;
    }

    protected void highlightError(){

    }

    protected void showError(String errorString){
        // The running animation is cleared before the restart, so repeated errors replay
        // show_from_bottom.
        final Animation anim1 = AnimationUtils.loadAnimation(this.getContext(), R.anim.show_from_bottom);

        this.errorTextView.setText(errorString);
        this.errorLayout.setVisibility(VISIBLE);
        this.errorLayout.clearAnimation();
        this.errorLayout.startAnimation(anim1);
    }

    public void focus(){

    }

    protected void clearError(){
        // INVISIBLE, unlike GONE, keeps the space of the error area reserved in the layout.
        errorLayout.setVisibility(INVISIBLE);

    }

    protected void tFocus(){
        // 仅在上次校验失败时重新校验并显示错误
        if( isValidate == false ) {
            validate(true, true);
        }
    }

    /**
     * Leaving the field highlights a failure without showing its text. The text appears when
     * tFocus runs again on a failed field.
     */
    protected void tUnFocus() {
        validate(true, false);
    }

    public void fillValueWithViews(){
    }

    protected abstract void setViews();

    /**
     * afterSetValue runs after the widgets are refreshed, as a subclass hook. setValue takes this
     * path, while setting calls setViews directly without the hook.
     */
    protected void handleSetViews(){
        setViews();
        afterSetValue();
    }

    protected void afterSetValue(){

    }

    /**
     * requiredView is assigned only in setting, so this must be called after it.
     */
    public void readOnly(){
        this.isReadOnly = true;
        this.requiredView.setVisibility(GONE);
    }

    public void hidden(){
        this.setVisibility(GONE);
    }

    public boolean isVisible(){
        return getVisibility() == VISIBLE;
    }

    /**
     * The default has nothing to upload and reports success. AbstractFileItemView overrides it.
     */
    public boolean submit() throws Exception{
        return true;
    }

    /**
     * Final, so every value change reaches the model before the widgets are redrawn.
     */
    public final void setValue(Object value){
        model.setValue(value);
        handleSetViews();
    }



    public final View getContentView() {
        return contentView;
    }

}
