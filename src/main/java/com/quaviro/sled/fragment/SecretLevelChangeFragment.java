/*
 * Shows a selectable list of secret levels, highlights the one held in secretLevel and hands the
 * final choice back to the caller as an activity result. initList builds one row per level. The
 * rows come from the options of the user/secretLevel field when it has any, and otherwise from
 * three built-in entries. Each row also gets a recolor action in itemChangeActionList. Tapping a
 * row writes its level into secretLevel, and setItemViewsState replays every action so only the
 * matching row looks selected. Each row's help icon shows that level's description, which fades
 * out after three seconds, and going back returns secretLevel with RESULT_OK.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.animate.AnimationUtil;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecretLevelChangeFragment extends CMBaseFragment {

    protected ViewGroup listLayout;
    protected View authorityLayout;
    protected View publicLayout;
    protected TextView secretDescriptionView;
    protected List<Method.Action> itemChangeActionList = new ArrayList<>();
    protected View backView;
    protected View unableLayout;
    /**
     * Currently chosen level; each row compares its own level against it with ==, and
     * onBackPressed returns it to the caller.
     */
    protected int secretLevel;
    /**
     * Pending auto-hide timer for the description, kept so a new help tap can cancel it before it
     * hides the newer text.
     */
    protected Disposable hideSecretDescriptionSubscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts from the caller's secretLevel extra, or 2 when the extra is absent.
        secretLevel = getIntent().getIntExtra("secretLevel", 2);
        return inflater.inflate(R.layout.secret_level_change_activity, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        unableLayout = findViewById(R.id.unable_layout);
        listLayout = (ViewGroup)findViewById(R.id.list_layout);
        authorityLayout = findViewById(R.id.authority_layout);
        publicLayout = findViewById(R.id.public_layout);
        secretDescriptionView = (TextView) findViewById(R.id.secret_description_view);
        // initList has to run before setItemViewsState, because it fills the itemChangeActionList
        // that setItemViewsState walks; with an empty list no row would be highlighted.
        initList();
        unableLayout.setVisibility(View.GONE);
        setItemViewsState();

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
    }

    @Override
    public void onBackPressed() {
        // The level goes back under the same key it was read from, so the caller gets either the
        // value it passed in or the last row tapped.
        Intent intent = new Intent();
        intent.putExtra("secretLevel", secretLevel);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    protected void initList(){
        // Rows and actions are both cleared so they stay one-to-one when the list is rebuilt.
        listLayout.removeAllViews();
        itemChangeActionList.clear();
        // Fallback entries pair a level value with a label, in on-screen order: 0 full disclosure,
        // 2 secrecy, 1 apply for visible.
        final List<Pair<Integer, String>> data = new ArrayList<>();
        data.add(new Pair<Integer, String>(0, UITools.getLocaleTextResource(R.string.full_disclosure)));
        data.add(new Pair<Integer, String>(2, getString2(R.string.secrecy)));
        data.add(new Pair<Integer, String>(1, UITools.getLocaleTextResource(R.string.apply_for_visible)));
        // A JSON or number format error is caught below. Rows parsed before the error stay, and
        // the remaining options are dropped; if it fails on the first option, no rows are shown at
        // all.
        try {
            EntityFieldModel model = EntityFieldModel.get("user", "secretLevel");
            // Server options replace the defaults only when the options text is non-empty, and the
            // defaults are cleared first so the two sets never mix.
            if(model != null && !TextUtils.isEmpty(model.getOptions())){
                data.clear();
                // Each option is an object whose string "value" is parsed as the level int and
                // whose "displayName" object is resolved to a label; for example "value":"1"
                // yields a row for level 1.
                JSONArray options = new JSONArray(model.getOptions());
                for (int i = 0; i < options.length(); i++) {
                    JSONObject valueObj = options.getJSONObject(i);
                    String value = valueObj.getString("value");
                    JSONObject displayObj = valueObj.getJSONObject("displayName");
                    if(displayObj != null)
                    data.add(new Pair<Integer, String>(Integer.parseInt(value), EntityFieldModel.getMultiLanguageValue(displayObj)));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        for (Pair<Integer, String> pair : data){
            // Looked up once per row; it is null for levels other than 0, 1 and 2, and then a help
            // tap only hides the description view.
            String secretDescription = getSecretDescription(pair.first);
            View view = inflater.inflate(R.layout.secret_level_list_item_view, null);
            final TextView textView = (TextView) view.findViewById(R.id.text_view);
            final View iconView = view.findViewById(R.id.icon_view);
            View helpView = view.findViewById(R.id.help_view);
            listLayout.addView(view);
            textView.setText(pair.second);
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSecretDescription(secretDescription);
                }
            });
            // Each action closes over its own row's views and level, so replaying the whole list
            // recolors every row against the current secretLevel.
            itemChangeActionList.add(new Method.Action() {
                @Override
                public void invoke() {
                    if(secretLevel == pair.first){
                        // The selected row gets the accent color and a visible icon; other rows
                        // turn black with the icon INVISIBLE, which keeps its space so the row
                        // layout does not shift.
                        textView.setTextColor(getResources2().getColor(R.color.common_bg));
                        iconView.setVisibility(View.VISIBLE);
                    }else {
                        textView.setTextColor(Color.BLACK);
                        iconView.setVisibility(View.INVISIBLE);
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secretLevel = pair.first;
                    setItemViewsState();
                }
            });
        }
        ViewUtil.setItemStyle(listLayout, ViewUtil.BG_RES2, true);
    }

    protected void setItemViewsState(){
        for (Method.Action action : itemChangeActionList){
            action.invoke();
        }
    }

    protected void showSecretDescription(String secretDescription){
        // Cancels any pending hide so a timer from an earlier tap cannot hide the text shown now.
        if(hideSecretDescriptionSubscription != null && !hideSecretDescriptionSubscription.isDisposed())
            hideSecretDescriptionSubscription.dispose();
        if(TextUtils.isEmpty(secretDescription)){
            AnimationUtil.hide(secretDescriptionView, 500, null);
        }else {
            secretDescriptionView.setText(secretDescription);
            AnimationUtil.show(secretDescriptionView, 500, null);
            // Fires once after 3 seconds and hides the view on the main thread; errors go to
            // EmptyThrowableAction.
            hideSecretDescriptionSubscription = Observable.timer(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            AnimationUtil.hide(secretDescriptionView, 500, null);
                        }
                    }, new EmptyThrowableAction());
        }
    }

    protected String getSecretDescription(int secretLevel){
        String result = null;
        // The config flag chooses between two description sets for the same levels: 0, 1 and 2 map
        // to public, friends and private text, and any other level gives null.
        boolean chatByRestrictedSecretlevel = SystemConfigModel.isChatByRestrictedSecretlevel();
        if(chatByRestrictedSecretlevel){
            if(0 == secretLevel){
                //公开
                result = UITools.getString(R.string.public_secret_description_chat_restricted_secretlevel);
            }else if(1 == secretLevel){
                //朋友
                result = UITools.getString(R.string.friends_secret_description_chat_restricted_secretlevel);
            }else if(2 == secretLevel){
                //隐藏(私密)
                result = UITools.getString(R.string.private_secret_description_chat_restricted_secretlevel);
            }
        }else {
            if(0 == secretLevel){
                //公开
                result = UITools.getString(R.string.public_secret_description);
            }else if(1 == secretLevel){
                //朋友
                result = UITools.getString(R.string.friends_secret_description);
            }else if(2 == secretLevel){
                //隐藏(私密)
                result = UITools.getString(R.string.private_secret_description);
            }
        }

        return result;
    }

}
