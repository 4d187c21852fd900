/*
 * Lets the logged-in user edit their own profile: a photo, a secrecy level and a list of
 * configurable fields of the "user" entity. onViewCreated loads the user, splits that entity's
 * field settings into required and optional lists (dropping the names that have their own rows),
 * takes a flat JSON copy of the stored values as editingData, and then calls setViews to build the
 * rows. initListLayout fills beforeData with each shown row's submit-format value, and
 * getChangedExtendData compares it with the edited values (deleted fields count as null) to build
 * the fields sent on submit. The shared hasChanged flag is set by photo, secret level, add and
 * diff changes; it drives the exit prompt and is cleared only after a save succeeds on a
 * background thread.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.link.business.SettingBusiness;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.PictureHandleActivity;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.form.view.AbstractFileItemView;
import com.quaviro.sled.form.view.BaseFormItemView;
import com.quaviro.sled.form.view.DatetimeFormItemView;
import com.quaviro.sled.form.view.TextFormItemView;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.sled.model.form.TextFormItemModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.utils.FontBitmap;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UriUtil;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.PictureActionSheet;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ViewUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息修改
 */
public class PersonalInfoFragment extends CMBaseFragment {

    /**
     * The user found by the login id; secret level changes are written onto this object, and it is
     * passed to SettingBusiness on submit.
     */
    protected DUserModel userModel;
    protected View backView;
    protected View okView;
    protected ScrollView scrollView;
    protected ImageView photoView;
    protected View photoLayout;
    protected JSONObject editingData; //编辑中的数据，包括动态的和公共的字段
    /**
     * Holds the database values, with each shown row's key overwritten by the value it reports for
     * submit, so an untouched row compares equal to what it would send.
     */
    protected JSONObject beforeData; //编辑前的数据，包括动态的和公共的字段
    /**
     * Set by a new photo, a secret level change, adding a field row, or any difference found by
     * getChangedExtendData; only a successful save clears it.
     */
    protected boolean hasChanged;
    protected TextView secretLevelTextView;

    /**
     * The chosen photo, sent with the field changes; it stays null until a picture has been
     * handled or cropped.
     */
    protected Bitmap bitmap;

    protected ViewGroup listLayout;

    protected View addView;

    protected View secretLevelLayout;
    protected View photoIndicateView;
    protected View secretLevelIndicateView;

    /**
     * These names never become list rows; picture and secretLevel have their own dedicated rows at
     * the top of the screen.
     */
    protected String[] excludeFields = new String[] {"picture", "secretLevel", "loginId"};
    /**
     * Required fields followed by optional ones; this order is the order rows are built in and
     * compared in.
     */
    protected List<EntityFieldModel> extendFieldList = new ArrayList<>();
    protected List<EntityFieldModel> requireFieldList = new ArrayList<>();
    protected List<EntityFieldModel> optionalFieldList = new ArrayList<>();
    /**
     * Names removed with a row's delete button; getChangedExtendData sends them as null, and
     * adding the field again takes the name back out.
     */
    protected List<String> deletedFields = new ArrayList<>();
    
    /**
     * Static, so shared by every instance; the keys are secret level numbers, and values from the
     * field configuration override the defaults.
     */
    protected static Map<Integer, String> secretLevelDisplays = new HashMap<>();

    /**
     * Resets the defaults for levels 0, 1 and 2 on each view creation, before onViewCreated lays
     * the configured names over them.
     */
    public static void initSecretLevelDisplays() {
        secretLevelDisplays.put(0, UITools.getLocaleTextResource(R.string.full_disclosure));
        secretLevelDisplays.put(2, UITools.getLocaleTextResource(R.string.secrecy));
        secretLevelDisplays.put(1, UITools.getLocaleTextResource(R.string.apply_for_visible));
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initSecretLevelDisplays();
        return inflater.inflate(R.layout.personal_info_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a user nothing on the screen can be filled, so the fragment closes right after
        // the toast.
        userModel = DUserModel.getUserById(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        if (userModel == null) {
            Toast.makeText(getActivity(), R.string.not_find_current_user, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        for (EntityFieldModel fieldModel : EntityFieldModel.getRequireByEntityName("user")) {
            // indexOf returns -1 for a name not in excludeFields, so only non-excluded fields are
            // kept.
            if(ArrayUtil.indexOf(excludeFields, fieldModel.getName()) == -1)
                requireFieldList.add(fieldModel);
        }
        for (EntityFieldModel fieldModel : EntityFieldModel.getOptionalByEntityName2("user")) {
            if(ArrayUtil.indexOf(excludeFields, fieldModel.getName()) == -1)
                optionalFieldList.add(fieldModel);
        }

        //从字段配置中读取保密级别的显示名
        try {
            // The options are read as a JSON array of objects with a "value" parsable as an int
            // and a "displayName" object; for example an entry whose value is "2" replaces the
            // text shown for level 2. A parse error ends the loop, but entries already put stay.
            EntityFieldModel secretLevelFieldModel = EntityFieldModel.get("user", "secretLevel");
            if (secretLevelFieldModel != null && !TextUtils.isEmpty(secretLevelFieldModel.getOptions())) {
                JSONArray secretLevelArray = new JSONArray(secretLevelFieldModel.getOptions());
                for (int i = 0; i < secretLevelArray.length(); i++) {
                    JSONObject secretLevel = secretLevelArray.getJSONObject(i);
                    String value = secretLevel.getString("value");
                    JSONObject nameObject = secretLevel.getJSONObject("displayName");
                    if (nameObject != null) {
                        secretLevelDisplays.put(Integer.parseInt(value), EntityFieldModel.getMultiLanguageValue(nameObject));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Required fields go in first, so their rows come before optional ones.
        extendFieldList.addAll(requireFieldList);
        extendFieldList.addAll(optionalFieldList);

        // Must be set before setViews, which hides the whole list when this is null.
        editingData = getDbExtendValues();

        setViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        photoLayout = findViewById(R.id.photo_layout);
        photoView = (ImageView) findViewById(R.id.photo_view);
        photoIndicateView = findViewById(R.id.photo_indicate_view);
        secretLevelLayout = findViewById(R.id.secret_level_layout);
        secretLevelTextView = (TextView) findViewById(R.id.secret_level_text_view);
        secretLevelIndicateView = findViewById(R.id.secret_level_indicate_view);
        listLayout = (ViewGroup) findViewById(R.id.list_layout);
        addView = findViewById(R.id.add_view);
    }

    protected void setViews() {
        ModuleApiManager.getContactApi().setUserPhoto(photoView, userModel.getUserId());
        setSecretText();

        // No configurable fields, or no flattened user data, hides the field list and its add
        // control, leaving only the photo and secret level rows and the submit button.
        if(extendFieldList.size() == 0 || editingData == null) {
            listLayout.setVisibility(View.GONE);
            addView.setVisibility(View.GONE);
            okView.setVisibility(View.VISIBLE);
        }
        else
        {
            // The rows are built before setAddViewState because getForAdd decides what can be
            // added by looking at the rows already in listLayout.
            initListLayout();
            listLayout.setVisibility(listLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
            setAddViewState();
        }

        //照片字段配置
        final EntityFieldModel photoFieldModel = EntityFieldModel.get("user", "picture");
        // Shown by default and hidden below only for a read-only photo field; with no photo
        // configuration the row stays visible and clickable.
        photoIndicateView.setVisibility(View.VISIBLE);

        // The listener is attached first and removed below when the configuration marks the photo
        // as not editable.
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureActionSheet actionSheet = new PictureActionSheet(getActivity());
                actionSheet.show(getBaseActivity(), new Method.Action1<String>() {
                    @Override
                    public void invoke(String targetPath) {
                        PictureHandleActivity.startPictureHandleActivity(getActivity(),
                                targetPath,
                                handledListener);
                    }
                });
            }
        });
        if (photoFieldModel != null) {
            if (!photoFieldModel.isVisible()) {
                photoLayout.setVisibility(View.GONE);
            } else if (!photoFieldModel.isCanEdit()) {
                photoIndicateView.setVisibility(View.INVISIBLE);
                photoLayout.setOnClickListener(null);
            }
        }

        //保密级别字段配置
        final EntityFieldModel secretLevelFieldModel = EntityFieldModel.get("user", "secretLevel");
        // Same pattern as the photo row: visible and clickable unless the configuration hides it
        // or makes it read-only.
        secretLevelIndicateView.setVisibility(View.VISIBLE);
        secretLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), SecretLevelChangeFragment.class);
                intent.putExtra("secretLevel", userModel.getSecretLevel());
                startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            // A result without the extra falls back to level 2.
                            int newSecretLevel = data.getIntExtra("secretLevel", 2);
                            // Picking the current level again does not count as a change.
                            if (userModel.getSecretLevel() != newSecretLevel) {
                                userModel.setSecretLevel(newSecretLevel);
                                setSecretText();
                                hasChanged = true;
                            }
                        }
                    }
                });
            }
        });
        if (secretLevelFieldModel != null) {
            if (!secretLevelFieldModel.isVisible()) {
                secretLevelLayout.setVisibility(View.GONE);
            } else if (!secretLevelFieldModel.isCanEdit()) {
                secretLevelIndicateView.setVisibility(View.INVISIBLE);
                secretLevelLayout.setOnClickListener(null);
            }
        }

        ViewUtil.setItemStyle(new View[] {photoLayout, secretLevelLayout}, ViewUtil.BG_RES2, true);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid row stops the save before anything is compared or sent.
                if(!validate())return;
                submit();
            }
        });

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only editable optional fields that have no row yet are offered.
                final List<EntityFieldModel> forAdd = getForAdd();

                if(forAdd.size() == 0) {
                    Toast.makeText(getActivity(), R.string.no_data_to_added, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> forAddTexts = new ArrayList<>();
                for (EntityFieldModel m : forAdd) {
                    forAddTexts.add(m.getDisplayName());
                }

                // Rows already on screen must pass validation before a new one can be added.
                if(!validate())return;

                String[] texts = forAddTexts.toArray(new String[0]);
                final ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.show(texts, null, new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer position) {
                        actionSheet.hide();

                        // Adding a row marks the screen as changed even if the value turns out
                        // unchanged.
                        hasChanged = true;
                        EntityFieldModel entityFieldModel = forAdd.get(position);
                        OObject<BaseFormItemView> formItemViewOO = new OObject<BaseFormItemView>();
                        View listItemView = createItemView(entityFieldModel, formItemViewOO);
                        // 设置默认值
                        BaseFormItemView formItemView = formItemViewOO.get();
                        // editingData still holds the value captured when this field was deleted,
                        // so re-adding the field restores that last value instead of an empty one.
                        formItemView.setValue(JsonUtil.get(editingData, entityFieldModel.getName(), null));
                        // createItemView returns null on failure and leaves the holder empty; this
                        // code expects it to succeed.
                        listLayout.addView(listItemView);

                        // Without this, getChangedExtendData would still send the re-added field
                        // as null.
                        deletedFields.remove(entityFieldModel.getName());
                        setAddViewState();
                        setListLayoutStyle();
                        // Deferred by 500 ms so the scroll to the bottom and the focus happen
                        // after the new row has been added to the layout.
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                                formItemView.focus();
                            }
                        }, 500);
                    }
                }, null, true);
            }
        });
    }

    /**
     * Called by PictureHandleActivity with the processed picture: keeps the unrounded bitmap for
     * submission, shows a rounded copy, and closes the handling activity.
     */
    protected Method.Action2<Activity, Bitmap> handledListener = new Method.Action2<Activity, Bitmap>() {
        @Override
        public void invoke(Activity activity, Bitmap bitmap1) {
            bitmap = bitmap1;
            hasChanged = true;
            Bitmap bitmap = FontBitmap.roundCorners(bitmap1, photoView, 500);
            photoView.setImageBitmap(bitmap);
            activity.finish();
        }
    };

    @Override
    public boolean onBackPressedIntercept() {
        // Called for its side effect: any field difference from beforeData sets hasChanged before
        // the check below.
        getChangedExtendData();

        if(hasChanged) {
            new CommonDialog(getActivity()).showCommonDialog(getString2(R.string.hint_message), getString2(R.string.information_not_saved_sure_to_exit), new Method.Action1<String>() {
                @Override
                public void invoke(String text) {
                    finish();
                }
            });
            // Returning true consumes the back press; the screen closes only if the user confirms
            // the dialog.
            return true;
        } else {
            return super.onBackPressedIntercept();
        }
    }

    protected void setSecretText() {
        // A level with no entry in the map sets the text to null.
        secretLevelTextView.setText(secretLevelDisplays.get(userModel.getSecretLevel()));
    }
    /**
     * 根据{@link #extendFieldList}初始化UI
     */
    protected void initListLayout() {
        try {
            // Old rows are cleared first, so calling this again rebuilds the list instead of
            // adding duplicate rows.
            listLayout.removeAllViews();
            // Re-read from the database; each row added below then overwrites its key with the
            // value it would submit.
            beforeData = getDbExtendValues();
            for (EntityFieldModel fieldModel : extendFieldList) {
                Object value = null;
                // A field missing from the flat user data keeps a null value.
                if(editingData.has(fieldModel.getName()))
                    value = editingData.get(fieldModel.getName());

                // 非必填且值为空的字段不显示
                if(!fieldModel.isRequired() && (TextUtils.isEmpty(Util.toString(value)) || JSONObject.NULL.equals(value)))
                    continue;

                OObject<BaseFormItemView> formItemViewOO = new OObject<>();
                View listItemView = createItemView(fieldModel, formItemViewOO);
                BaseFormItemView formItemView = formItemViewOO.get();
                BaseFormItemModel formItemModel = formItemView.getModel();

				/*
                    deputyOrgs字段的值从用户的兼职信息中取
                 */
                if("deputyOrgs".equals(fieldModel.getName())) {
                    // The value is replaced only when getDeputyOrgs returns a pair; otherwise the
                    // flat property value is kept.
                    Pair<Boolean, String> pair = EntityFieldModel.getDeputyOrgs(userModel);
                    if(pair != null) {
                        value = pair.second;
                    }
                }

                formItemView.setValue(value);

                // 非必填且显示值为空的字段不显示
                if(!fieldModel.isRequired() && TextUtils.isEmpty(formItemModel.getDisplayValue()))
                    continue;

                // 输入框的光标移到文本末尾
                View editView = listItemView.findViewById(R.id.text_view);
                if(editView != null && editView instanceof EditText) {
                    EditText editText = (EditText) editView;
                    if(!TextUtils.isEmpty(editText.getText()))
                        editText.setSelection(editText.getText().length());
                }

                listLayout.addView(listItemView);
                // Recorded after setValue, so beforeData holds the same format that
                // getChangedExtendData later reads back from the row.
                beforeData.put(formItemModel.getName(), formItemModel.getValueForSubmit());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setListLayoutStyle();
    }

    /**
     * 字段UI创建
     * @param fieldModel 字段model
     * @param formItemViewOO 创建的UI
     * @return 列表项视图，创建失败时为null
     */
    protected View createItemView(final EntityFieldModel fieldModel, OObject<BaseFormItemView> formItemViewOO) {
        try {
            final ViewGroup listItemView = (ViewGroup) inflater.inflate(R.layout.person_info_list_item_view, null);
            ViewGroup contentLayout = listItemView.findViewById(R.id.content_layout);
            View delView = listItemView.findViewById(R.id.del_view);
            // Required fields get no delete button; read-only fields also lose it further down.
            delView.setVisibility(fieldModel.isRequired()? View.GONE: View.VISIBLE);

            BaseFormItemView item = null;
            BaseFormItemModel model = null;
            // A type needs both a view class and a model class in the two maps; a type found in
            // only one map, or in neither, falls back to a plain text item.
            if(BaseFormItemView.FIELD_TYPE_MAP.containsKey(fieldModel.getFieldType()) && BaseFormItemModel.FIELD_TYPE_MAP.containsKey(fieldModel.getFieldType())) {
                Class itemViewCls = BaseFormItemView.FIELD_TYPE_MAP.get(fieldModel.getFieldType());
                // The registered view class must have a public constructor taking a Context, and
                // the model class a public no-argument constructor.
                Constructor constructor = itemViewCls.getConstructor(new Class[] {Context.class});
                item = (BaseFormItemView) constructor.newInstance(getActivity());

                Class itemModelCls = BaseFormItemModel.FIELD_TYPE_MAP.get(fieldModel.getFieldType());
                constructor = itemModelCls.getConstructor(new Class[] {});
                model = (BaseFormItemModel) constructor.newInstance();
            } else {
                item = new TextFormItemView(getActivity());
                model = new TextFormItemModel();
            }
            model.initWithEntityFieldModel(fieldModel);
            item.setting(model);
            // The required marker is hidden on every row here.
            item.requiredView.setVisibility(View.GONE);

            // 个人信息生日兼容逻辑
            if("birthday".equals(fieldModel.getName()) && item instanceof DatetimeFormItemView) {
                DatetimeFormItemView datetimeFormItemView = (DatetimeFormItemView) item;
                datetimeFormItemView.setType(DatetimeFormItemView.SELECT_BIRTHDAY);
            }

            contentLayout.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // 是否可编辑影响删除按钮的显示
            if(!fieldModel.isCanEdit()) {
                delView.setVisibility(View.GONE);
                item.readOnly();
            }

            final BaseFormItemModel formItemModel = model;
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The current value is saved into editingData before the row goes, so
                        // adding the field again restores it, while deletedFields makes the diff
                        // send null.
                        editingData.put(fieldModel.getName(), formItemModel.getValueForSubmit());
                        listLayout.removeView(listItemView);
                        deletedFields.add(fieldModel.getName());
                        setAddViewState();
                        setListLayoutStyle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Both callers here pass a holder; a null holder would only skip handing back the item
            // view.
            if(formItemViewOO != null)
                formItemViewOO.set(item);

            return listItemView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restyles the rows after each add or delete and hides the list when it is empty.
     */
    protected void setListLayoutStyle() {
        if(listLayout.getChildCount() == 0)
            listLayout.setVisibility(View.GONE);
        else
        {
            ViewUtil.setItemStyle(listLayout, ViewUtil.BG_RES2, false);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks optionalFieldList in order and keeps each editable field whose name matches no row
     * model in listLayout; required fields are never offered.
     */
    protected List<EntityFieldModel> getForAdd() {
        List<EntityFieldModel> result = new ArrayList<>();

        List<BaseFormItemView> formItemViewList = ViewUtil.findViewsByType(listLayout, BaseFormItemView.class);
        for (EntityFieldModel m : optionalFieldList) {
            if(!m.isCanEdit())continue;
            boolean isExists = false;
            for (BaseFormItemView itemView : formItemViewList) {
                if(m.getName().equals(itemView.getModel().getName())){
                    isExists = true;
                    break;
                }
            }
            if(!isExists)
                result.add(m);
        }
        return result;
    }

    protected void setAddViewState() {
        List<EntityFieldModel> forAdd = getForAdd();
        // The add control is hidden once every addable field already has a row.
        addView.setVisibility(forAdd.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops at the first row that fails validation.
     */
    protected boolean validate() {
        List<BaseFormItemView> formItemViewList = ViewUtil.findViewsByType(listLayout, BaseFormItemView.class);
        for (BaseFormItemView baseFormItemView : formItemViewList) {
            if(!baseFormItemView.validate(true, true)) {
                return false;
            }
        }
        return true;
    }

    protected void submit() {
        // Building the diff also sets hasChanged when any field differs.
        JSONObject changedData = getChangedExtendData();

        // A new photo or secret level alone still counts as a change even when the diff is null.
        if(!this.hasChanged){
            CMBaseApplication.Instance.postToast(getString2(R.string.not_making_any_changes), 0);
            return;
        }

        // 验证手机号格式
        if(changedData != null && changedData.has("mobile")) {
            String mobileValue = changedData.optString("mobile");
            if(!PatternUtil.MOBILE_PATTERN.matcher(mobileValue).matches()) {
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.phone_number_format_error), Toast.LENGTH_SHORT);
                return;
            }
        }

        try {
            final ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setMessage(getString2(R.string.submitting_personal_information));
            pd.setCancelable(false);
            // The dialog is not cancelable, so the user waits until the save thread reports
            // success or failure.
            pd.show();

            // The network save runs off the UI thread; the progress dialog reports the outcome.
            new Thread() {
                @Override
                public void run() {
                    boolean saved = false;
                    try {
                        SettingBusiness.changePersonInfo(bitmap, userModel, changedData);
                        // Reached only if changePersonInfo returned without throwing.
                        saved = true;
                        try {
                        	// A failed contact sync is ignored; the save already counts as done.
                        	ModuleApiManager.getContactApi().syncUserData();
                        } catch (Throwable e) {}
                        // Refreshes the user model held by the login info after the save.
                        ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().refresh();

                        pd.success(getString2(R.string.modify_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                InputMethodManager.hideSoftInputFromWindow();
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the error is shown and the screen stays open with the edits
                        // in place.
                        pd.error(CustomException.formatMessage(e, getString2(R.string.modify_personal_information_failure)), null);
                    } finally {
                    	// Cleared only when the save worked, so after a failed save a retry still
                    	// submits the pending changes and leaving the screen still prompts.
                    	if (saved) {
                    		hasChanged = false;
                    	}
                    }
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers two choices: index 0 takes a picture through PhotographFragment, which returns a file
     * path; index 1 picks from the gallery. Both results go through the crop step below.
     */
    protected void startPhotoChange() {
        final ActionSheet actionSheet = new ActionSheet(getActivity());
        actionSheet.show(new String[] {getString2(R.string.take_a_picture_long), getString2(R.string.choose_from_album)}, new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer which) {
                actionSheet.hide();
                if (which == 0) {
                    BaseActivity baseActivity = getBaseActivity();
                    Intent intent = NormalFragmentActivity.makeIntent(getContext(), PhotographFragment.class);
                    baseActivity.startActivityForResult(intent, baseActivity.new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                String path = data.getStringExtra("path");
                                Uri uri = UriUtil.fromFile(new File(path));
                                startPhotoZoom(uri);
                            }
                        }
                    });
                } else if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                Uri originalUri = data.getData();
                                startPhotoZoom(originalUri);
                            }
                        }
                    });
                }
            }

            // Asks a crop activity for a square 180 by 180 image returned inline as the "data"
            // extra.
            protected void startPhotoZoom(Uri uri) {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // outputX outputY 是裁剪图片宽高
                intent.putExtra("outputX", 180);
                intent.putExtra("outputY", 180);
                intent.putExtra("return-data", true);
                // Lets the crop activity read the picked or captured image URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                // The view is cleared before the old bitmap is recycled so it
                                // never draws a recycled bitmap.
                                photoView.setImageBitmap(null);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                bitmap = extras.getParcelable("data");
                                if (bitmap != null) {
                                    // The stored bitmap here is the rounded one, unlike
                                    // handledListener, which keeps the unrounded picture.
                                    bitmap = FontBitmap.roundCorners(bitmap, photoView, 500);
                                    photoView.setImageBitmap(bitmap);

                                    hasChanged = true;

                                    // Writes the crop as a JPEG at quality 100 to the temp path;
                                    // write errors are ignored and the photo still counts as
                                    // changed.
                                    File myCaptureFile = new File(getTempCameraSavePath());
                                    try {
                                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                        bos.flush();
                                        bos.close();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    protected JSONObject getDbExtendValues() {
        // Reads from the login info's reloaded user, not the userModel field, so the result
        // reflects what is stored.
        DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().reloadUserModel();
        return userModel.flatProperties();
    }

    /**
     * Returns null when editingData or beforeData is null, for example when the list was never
     * built, and also when no field differs.
     */
    protected JSONObject getChangedExtendData() {
        try {
            if(editingData == null)
                return null;

            if(beforeData == null)
                return null;

            List<BaseFormItemView> formItemViewList = ViewUtil.findViewsByType(listLayout, BaseFormItemView.class);
            for (BaseFormItemView itemView : formItemViewList) {
                // Pulls what is on screen into each row's model before reading its submit value.
                itemView.fillValueWithViews();

                BaseFormItemModel model = itemView.getModel();

                boolean toFill = true;
                // File items are copied only when they report a change, so an untouched file field
                // keeps its loaded value.
                if (itemView instanceof AbstractFileItemView) {
                    AbstractFileItemView fileItemView = (AbstractFileItemView) itemView;
                    toFill = fileItemView.hasChanged();
                }

                if(toFill)
                    editingData.put(model.getName(), model.getValueForSubmit());
            }

            // 复制编辑数据，已删除的字段置为空
            JSONObject editedData = new JSONObject();
            Iterator<String> it = editingData.keys();
            while (it.hasNext()) {
                String key = it.next();
                editedData.put(key, editingData.get(key));
            }
            for (String field : deletedFields) {
                editedData.put(field, JSONObject.NULL);
            }

            JSONObject changedObject = new JSONObject();
            for (EntityFieldModel entityFieldModel : this.extendFieldList) {
                boolean changed = false;
                String field = entityFieldModel.getName();
                Object source = JsonUtil.get(beforeData, field);
                Object target = JsonUtil.get(editedData, field);

                // Values are compared by their string forms; for example a field that was "old" in
                // beforeData and is "new" in editedData ends up in the result as "new", and a
                // deleted field ends up with its null form.
                String sourceString = Util.toString(source);
                String targetString = Util.toString(target);

                if (!sourceString.equals(targetString))
                    changed = true;

                if (changed) {
                    // Any difference sets hasChanged; this method never clears it.
                    hasChanged = true;
                    changedObject.put(field, JsonUtil.checkNull(target));
                }
            }
            return changedObject.length() > 0 ? changedObject : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected String getTempCameraSavePath() {
        // Uses one fixed file name, so each new crop overwrites the previous one.
        return DirectoryUtil.getTempDirectory() + "/temp.jpg";
    }
}
