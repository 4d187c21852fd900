/*
 * Builds the app market screen: a three-page pager (app list, top list, category list) kept in
 * step with a segment bar, plus back and search buttons. The first page's list gets a header
 * holding a banner pager and dot indicator. createAppView builds that header and calls loadHot,
 * which fetches banner entries asynchronously and only then attaches adapters to the banner pager
 * and indicator. The header fields must be assigned before loadHot's response is handled, which
 * createAppView ensures by filling them before calling it. Touch listeners on the banner stop the
 * list and outer pager from taking its horizontal swipes.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.link.business.AppBusiness;
import com.quaviro.link.moel.AppHotModel;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.AppCategoryListView;
import com.quaviro.sled.view.AppFuncView;
import com.quaviro.sled.view.AppListView;
import com.quaviro.sled.view.IndicatorView;
import com.quaviro.sled.view.SegmentView;
import com.quaviro.sled.view.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppMarketFragment extends CMBaseFragment{

	protected View backView;
	protected View searchView;
	protected SegmentView segmentView;
	protected ViewPager listViewPager;
	
	/**
	 * Header view of the first page's list; its height is raised as banner images load so the
	 * tallest scaled image fits.
	 */
	protected View hotView;
	protected ViewPager hotViewPager;
	protected IndicatorView hotIndicatorView;
	
	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_market, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Every AppFuncView anywhere under rootView gets updateStatus on each resume, including
		// when returning from the detail or search screens this fragment starts.
		for(AppFuncView view : ViewUtil.<AppFuncView>findViewsByType(rootView, AppFuncView.class))
		{
			view.updateStatus();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		backView =findViewById(R.id.back_view);
		searchView = findViewById(R.id.search_view);
		segmentView = findViewById(R.id.segment_view);
		listViewPager = findViewById(R.id.list_viewpager);
		
		//top index
		segmentView.setOnIndexChangedListener(new SegmentView.OnIndexChangedListener() {
			@Override
			public void onChanged(SegmentView indicatorView, int index) {
				listViewPager.setCurrentItem(index, true);
			}
		});
		
		// The segment bar and the pager update each other, so tapping a segment scrolls the pager
		// (animated) and swiping the pager moves the segment highlight.
		listViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				segmentView.setIndex(index);
			}
		});
		
		listViewPager.setAdapter(new PagerAdapter() {
			// Page views are created lazily and cached here, so each of the three pages is built
			// at most once per adapter and later reused.
			View[] views = new View[3];
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return views.length;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = views[position];
				if(view == null)
				{
					// Only positions 0 to 2 occur because getCount returns the array length of 3.
					switch (position) {
					case 0:
						view = createAppView(); break;
					case 1:
						view = createTopView(); break;
					case 2:
						view = createCategoryView(); break;
					}
					// -1 is MATCH_PARENT, so each page fills the pager in both directions.
					view.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
					views[position] = view;
				}
				container.addView(view);
				return view;
			}
			
			@Override
			public void destroyItem(ViewGroup container,  int position, Object object) {
				// The view is only detached from the pager; it stays in the cache and is re-added
				// by instantiateItem when the page comes back into range.
				container.removeView((View)object);
			}
			});
	}
	
	/**
	 * Requests the recommended apps with a GET and, on success, builds the banner pages and
	 * indicator dots from the "results" array.
	 */
	protected void loadHot() {
		String url = "odata/$query?q=market.getAppRecommends&$inlinecount=allpages&x$verbose=1&supportPlat=2";
		new HttpRequestClient.HttpRequestClientAsyncTask(url, HttpRequest.HttpType.GET, null) {
			List<AppHotModel> hotModels;
			
			@Override
			public void handleSuccess(JSONObject d) {
				super.handleSuccess(d);
				try {
					// A fresh list is built per response; the adapters created below read this
					// same list, so its size fixes the page and dot counts.
					hotModels = new ArrayList<>();
					JSONArray resultsArray = d.getJSONArray("results");
					int len = resultsArray.length();
					for(int i=0;i<len;i++)
					{
						AppHotModel hotModel = new AppHotModel();
						JSONObject jsonObject = resultsArray.getJSONObject(i);
						hotModels.add(hotModel);
						
						ModelHelper.fill(hotModel, jsonObject);
					}
					
					// With an empty result the banner pager and indicator get no adapter, leaving
					// the header without pages.
					if(hotModels.size() > 0)
					{
						hotViewPager.setAdapter(new PagerAdapter() {
							ImageView[] views = new ImageView[hotModels.size()];
							
							@Override
							public boolean isViewFromObject(View view, Object object) {
								return view == object;
							}
							
							@Override
							public int getCount() {
								return views.length;
							}
							
							@Override
							public Object instantiateItem(ViewGroup container, int position) {
								// Banner image views are cached per position like the outer
								// pager's pages.
								ImageView view = views[position];
								if(view == null)
								{
									final AppHotModel model = hotModels.get(position);
									final ImageView finalImageView = new ImageView(getActivity());
									view = finalImageView;
									ImageLoader.getInstance().loadImage(
											HttpRequestClient.getFileUrl(model.getImagePath()),
											new EmptyImageLoadingListener() {
												@Override
												public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
													// Scales the image height to the header width, e.g.
													// header 1080 px wide and image 720x360 gives
													// 1080/720*360 = 540 px.
													int height = (int) ((1.0 * hotView.getWidth() / loadedImage.getWidth() * loadedImage.getHeight()));
													ViewGroup.LayoutParams vlp = hotView.getLayoutParams();
													// Taking the maximum means the header only grows, so
													// images of different aspect ratios never shrink it
													// after a taller one has loaded.
													vlp.height = Math.max(vlp.height, height);
													
													finalImageView.setImageBitmap(loadedImage);
													hotView.setLayoutParams(vlp);
												}
											});
									view.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = NormalFragmentActivity.makeIntent(getActivity(), AppDetailFragment.class);
							                // The detail screen receives the banner entry's app id
							                // under the "appId" extra.
							                intent.putExtra("appId", model.getAppId());
							                startActivity(intent);
										}
									});
									view.setOnTouchListener(new View.OnTouchListener() {
										@Override
										public boolean onTouch(View v,
													MotionEvent event) {
											// Stops the outer page pager from taking over touches
											// that start on a banner image.
											listViewPager.requestDisallowInterceptTouchEvent(true);//解决list v滑动冲突
											return false;
										}
									});
									views[position] = view;
								}
								
								view.setBackgroundColor(Color.WHITE);
								container.addView(view);
								return view;
							}
							
							@Override
							public void destroyItem(ViewGroup container,  int position, Object object) {
								container.removeView((View)object);
							}
							});
						
						hotIndicatorView.setAdapter(new IndicatorView.Adapter() {
							// Both margins are 3 dp converted to pixels, so each dot gets 3 dp on
							// every side.
							int margin1 = (int) UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 3);
							int margin2 = (int) UnitConverter.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 3);
							
							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								// Each call builds a new dot; convertView is not reused.
								ImageView view = new ImageView(getActivity());
								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
								llp.setMargins(margin1, margin2, margin1, margin2);
								view.setLayoutParams(llp);
								view.setImageResource(R.drawable.dot_unabled);
								return view;
							}
							
							@Override
							public long getItemId(int position) {
								return position;
							}
							
							@Override
							public Object getItem(int position) {
								return null;
							}
							
							@Override
							public int getCount() {
								return hotModels.size();
							}
							
							@Override
							public View getIndicatorView() {
								ImageView indicatorView = new ImageView(getActivity());
								ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								indicatorView.setLayoutParams(lp);
								indicatorView.setImageResource(R.drawable.dot_abled);
								return indicatorView;
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AppSearchFragment inside NormalFragmentActivity.
				Intent intent = NormalFragmentActivity.makeIntent(getActivity(), AppSearchFragment.class);
		        startActivity(intent);
			}
		});
	}
	
	protected View createAppView() {
		AppListView appListView = new AppListView(getActivity()) {
			@Override
			protected List<AppModel> loadRemoteData(int top, int skip) {
				try {
					return AppBusiness.getAppList(top, skip);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		final ListView actualListView = appListView.getActualListView();
		
		// The banner header is inflated without a parent so it can be added as a list header
		// below.
		hotView = inflater.inflate(R.layout.app_hot, null);
		hotViewPager = (ViewPager) hotView.findViewById(R.id.hot_viewpager);
		hotIndicatorView = (IndicatorView) hotView.findViewById(R.id.hot_indicator_view);
		// Animation is turned off on the banner indicator.
		hotIndicatorView.setAnimEnabled(false);
		
		hotViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				hotIndicatorView.setIndex(index);
			}
		});
		
		// Returning false lets the banner pager still handle the touch, while both the outer pager
		// and the list are told not to intercept it, so horizontal swipes stay with the banner.
		hotViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listViewPager.requestDisallowInterceptTouchEvent(true);//解决list和viewPager滑动冲突
				actualListView.requestDisallowInterceptTouchEvent(true);//解决banner的snapviewpager冲突
				return false;
			}
		});
		
		// Called only after hotViewPager and hotIndicatorView are assigned above, because the
		// response handler uses both.
		loadHot();
		
		// The header is added before bindListView so it is present when the list is bound.
		appListView.getActualListView().addHeaderView(hotView);
		appListView.bindListView();
		
		return appListView;
	}
	protected View createTopView() {
		AppListView appListView = new AppListView(getActivity()) {
			@Override
			protected List<AppModel> loadRemoteData(int top, int skip) {
				try {
					// Same null-on-failure rule as the first page, but loads from the top-list
					// query.
					return AppBusiness.getAppTopList(top, skip);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		// Unlike the other pages this one is bound with bindListView(true).
		appListView.bindListView(true);
		return appListView;
	}
	protected View createCategoryView() {
		AppCategoryListView listView = new AppCategoryListView(getActivity());
		listView.bindListView();
		return listView;
	}
	
}
