/*
 * Guide shown before the first login: two drawable pages in a ViewPager with a row of dots below.
 * If the user is logged in, has logged in before, or HAS_GUIDE is off, it goes straight to
 * WelcomeActivity and finishes. Dots and pages stay in sync both ways: tapping a dot moves the
 * pager, and selecting a page updates the dots. Swiping left by more than 100 px on the last page
 * records that the first login is done and opens WelcomeActivity.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.quaviro.sled.R;
import com.quaviro.sled.adapter.GuideAdapter;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener {

    private ViewPager vp;

    private GuideAdapter guideAdapter;

    private List<View> views;
    // 底部小点图片
    private ImageView[] dots;
    // 记录当前选中位置
    private int currentIndex;
    /**
     * The length of this array sets the number of pages and dots; the layout's ll container needs
     * at least that many ImageView children.
     */
    private static final int[] pics = {R.drawable._guide_one, R.drawable._guide_two};
    private SharedPrefManager spm;

    protected IAuthApi authApi = ModuleApiManager.getAuthApi();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spm = SharedPrefManager.getInstance(this);
        // Returns before setContentView, so none of the pager or dot fields are set up on this
        // path.
        if (authApi.isLogin() || !spm.getIsFirstLogin() || !ATCompileUtil.ATGlobal.HAS_GUIDE) {
            Intent intent = new Intent(GuideActivity.this, WelcomeActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_guide_layout);
        views = new ArrayList<View>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(GuideActivity.this);
            iv.setLayoutParams(mParams);
            iv.setImageResource(pics[i]);
            views.add(iv);
        }
        vp = (ViewPager) findViewById(R.id.viewpager);
        guideAdapter = new GuideAdapter(views);
        vp.setOnTouchListener(this);
        vp.setAdapter(guideAdapter);
        vp.setOnPageChangeListener(this);
        // 初始化引导页的小圆点
        initBottomDots();
    }
    /**
     * X position of the last ACTION_DOWN, used to measure swipe distance on ACTION_MOVE.
     */
    private int lastX = 0;

    private void initBottomDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

        // Dots are not created here; they are the first pics.length children of ll, each tagged
        // with its index for onClick.
        dots = new ImageView[pics.length];

        // 循环取得小点图片
        for (int i = 0; i < pics.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            // Enabled means unselected and disabled means selected; the drawable state shows the
            // difference.
            dots[i].setEnabled(true);//默认设为未选中状态
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);//设置tag，找到被点击的小圆点
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index set in initBottomDots.
        int position = (Integer) v.getTag();
        setCurView(position);
        // If the pager also fires onPageSelected for this move, that second setCurDot call returns
        // early because currentIndex already equals the position.
        setCurDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    /**
     * 图片的小圆点处理逻辑
     */
    private void setCurDot(int positon) {
        // Ignores out-of-range positions and repeats of the current one, so the swap below always
        // changes two different dots.
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }
        // Marks the new dot selected and the old one unselected, then records the new index.
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = positon;
    }

    private void setCurView(int position) {
        if (position < 0 || position >= pics.length) {
            return;
        }

        vp.setCurrentItem(position);
    }

    /**
     * ViewPager的触摸事件
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 触屏
                lastX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE: // 滑动
                // With ACTION_DOWN at x=600 and a move to x=450, the leftward distance is 150 >
                // 100, so on the last page the guide ends.
                if (lastX - event.getX() > 100) {
                    // isFinishing() stops later MOVE events in the same drag from starting
                    // WelcomeActivity again.
                    if (currentIndex == views.size() - 1 && !isFinishing()) {
                        spm.setIsFirstLogin(false);
                        Intent intent = new Intent(GuideActivity.this, WelcomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;

            default:
                break;
        }
        // Returns false so the ViewPager still handles the touch and scrolls normally.
        return false;
    }

}
