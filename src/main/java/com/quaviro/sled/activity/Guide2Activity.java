/*
 * First-run or update guide that pages through images listed in an assets folder, "new" for a new
 * install and "update" otherwise. If initData finds no images, the layout is never set and
 * startApp runs at once. startApp clears both static flags and opens the main screen when logged
 * in, otherwise the login screen, then finishes. Each pager page is inflated from guide_page and
 * loads its bitmap from the asset path. Only the last page shows the start button, and page
 * changes move the dot indicator.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.AppSharedPreferences;
import com.quaviro.sled.util.BitmapLoadUtil;
import com.quaviro.sled.util.StatusBarUtil;
import com.quaviro.sled.view.AnimChildView;
import com.quaviro.sled.view.GuideDotView;
import com.quaviro.sled.view.GuideViewPager;

import java.io.IOException;
import java.io.InputStream;

public class Guide2Activity extends CMBaseActivity {
	/**
	 * Asset folder chosen in initData; instantiateItem joins it with a file name from paths to
	 * open each image.
	 */
	private String root;
	private GuideViewPager viewPager;
	private GuideDotView dotView;
	private String[] paths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is set only when images exist; otherwise startApp finishes this activity.
		if(initData())
			setContentView(R.layout.activity_guide);
		else
			startApp();
	}
	
	@Override
	protected void initTintStatusBar(int color) {
		if(ATCompileUtil.ATGlobal.STATUS_BAR_COLOR_ENABLED) {
			StatusBarUtil.setStatusBarDar(this);
		}
	}
	
	private boolean initData() {
		try {
			if(AppSharedPreferences.isNewApp)
				root = "new";
			else
				root = "update";
			// Only a null listing triggers the fallback to "new"; an empty array makes initData
			// return false.
			paths = getAssets().list(root);
			if(paths == null && !"new".equals(root)) {
				paths = getAssets().list("new");
			}
			if(paths != null && paths.length > 0)
				return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void initViews() {
		viewPager = (GuideViewPager) findViewById(R.id.anim_view);
		dotView = (GuideDotView) findViewById(R.id.dot_view);
		// One dot per asset image, so dot indexes match page positions.
		dotView.setLength(paths.length);
		
		bindViewPager();
	}
	
	@Override
	protected void initListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				dotView.setCurrIndex(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void startApp() {
		// Both flags are reset before leaving.
		AppSharedPreferences.isNewApp = false;
		AppSharedPreferences.isNewVersion = false;
		Intent intent;
		// Logged-in users go to the launcher's main intent, others to the login activity; both
		// intents carry isFromSystemLauncher=true.
		if(ModuleApiManager.getAuthApi().isLogin()){
			intent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(this);
		} else {
			intent = new Intent(this, ModuleApiManager.getAuthApi().getLoginActivityClass());
		}
		intent.putExtra("isFromSystemLauncher", true);
		startActivity(intent);
		finish();
	}
	
	private void bindViewPager() {
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// Inflated without a parent, then added with -1,-1, which are MATCH_PARENT for
				// width and height.
				View convertview = getLayoutInflater().inflate(R.layout.guide_page, null);
				ImageView imageView = (ImageView) convertview.findViewById(R.id.iv_guide_image);
				AnimChildView animView = (AnimChildView) convertview.findViewById(R.id.acv_guide_view);
				animView.setAlpha(true);
				animView.setScaleX(true);
				animView.setScaleY(true);
				container.addView(convertview, -1, -1);
				View startView = convertview.findViewById(R.id.start_app);
				
				try {
					// The path is root + "/" + file name; with root "new" and paths[0] "a.png" it
					// opens "new/a.png". A failed open only leaves the image empty.
					InputStream inputStream = getAssets().open(root + "/" + paths[position]);
					Bitmap bitmap = BitmapLoadUtil.decode(inputStream, convertview);
					imageView.setImageBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The start button is visible only on the final page; with 3 images only position
				// 2 shows it.
				startView.setVisibility(position == getCount()-1 ? View.VISIBLE : View.INVISIBLE);
				startView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						startApp();
					}
				});

				// Registers the page view by position so destroyItem can find and remove it;
				// isViewFromObject matches by identity because the view itself is returned as the
				// key.
				viewPager.setObjectForPosition(convertview, position);
				
				return convertview;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object arg2) {
				container.removeView(viewPager.findViewFromObject(position));
			}

			@Override
			public boolean isViewFromObject(View view, Object arg1) {
				return view == arg1;
			}

			@Override
			public int getCount() {
				return paths.length;
			}
		});
	}
}
