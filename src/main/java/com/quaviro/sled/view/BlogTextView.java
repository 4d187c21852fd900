/*
 * Renders blog text with its markup turned into styled, tappable spans and handles touches on
 * those spans itself. setBlogText stores the raw string and has initSpannableStringBuilder build
 * the field ssb: emoticon parsing first, then caller-supplied extra spans, then at-mentions,
 * topics, projects, links and phone numbers are each overlaid as spans. dispatchTouchEvent maps a
 * touch to a character offset in ssb, flashes the span under the finger for 200 ms, and calls the
 * span's click on a short release. The handled flag, set there and reset in onTouchEvent, makes
 * performClick skip the view's own click listener when a span was hit. Every click goes through a
 * replaceable listener field, so callers can change the reaction without subclassing.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.fragment.BlogTopicListFragment;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.AtSpan;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;

import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text view for blog content; getText returns the raw markup string rather than the displayed
 * spans, so anything reading the text sees the original source.
 */
public class BlogTextView extends EllipsizedTextView {
	/**
	 * Created once at construction when the long-press copy menu is enabled, and reused for every
	 * long press.
	 */
	protected CommonPopupWindow popupWindow;
	public final static String SPECIAL_CHARACTER = "~!@#$%^&* ?+-";
	/**
	 * Read both when the constructor installs the long-click listener and inside that listener, so
	 * turning it off later makes long presses do nothing.
	 */
	protected boolean hasDfaultLongClick = true;
	/**
	 * When false, dispatchTouchEvent returns false at once, so this view neither receives nor
	 * consumes any touch.
	 */
	protected boolean hasRichTextClickEvent = true;
	/**
	 * Applied on every rebuild; each entry's start and length are character offsets into the
	 * parsed spannable text.
	 */
	protected List<ExtraSpan> extraSpans;

	public boolean isHasDfaultLongClick() {
		return hasDfaultLongClick;
	}

	public void setHasDfaultLongClick(boolean hasDfaultLongClick) {
		this.hasDfaultLongClick = hasDfaultLongClick;
	}

	public boolean isHasRichTextClickEvent() {
		return hasRichTextClickEvent;
	}

	public void setHasRichTextClickEvent(boolean hasRichTextClickEvent) {
		this.hasRichTextClickEvent = hasRichTextClickEvent;
	}

	public List<ExtraSpan> getExtraSpans() {
		return extraSpans;
	}

	public void setExtraSpans(List<ExtraSpan> extraSpans) {
		this.extraSpans = extraSpans;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false here also keeps touches from reaching onTouchEvent, so long press and
		// plain clicks stop as well.
		if (!hasRichTextClickEvent)
			return false;
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Recorded on down so the release can be timed against the long-press timeout.
			downTime = System.currentTimeMillis();
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) && ssb != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			// Converts view coordinates into layout coordinates: padding is removed and scrolling
			// added, so the offset lookup matches the text as it is scrolled.
			x -= getTotalPaddingLeft();
			y -= getTotalPaddingTop();

			x += getScrollX();
			y += getScrollY();

			Layout layout = getLayout();
			int line = layout.getLineForVertical(y);
			// A touch to the right of the line's last character would otherwise resolve to the
			// line's final offset and trigger a span that was not touched.
			if(layout.getLineMax(line) < x) {
				return false;
			}
			int off = layout.getOffsetForHorizontal(line, x);
			// Spans are read from ssb, not from getText, because getText returns the raw string,
			// which carries no spans.
			MyImageSpan[] imageSpans = ssb.getSpans(off, off, MyImageSpan.class);
			ClickableSpan[] clickSpans = ssb.getSpans(off, off, ClickableSpan.class);

			for (MyImageSpan span : imageSpans) {
				span.setClickState();
				// Any span under the finger marks the touch as handled, which performClick later
				// uses to skip the view's own click listener.
				this.handled = true;
			}

			for (ClickableSpan span : clickSpans) {
				if (span instanceof MyClickableSpan) {
					((MyClickableSpan) span).setClickState();
				}
				this.handled = true;
			}
			// a release shorter than the long-press timeout counts as a click on the span
			if (action == MotionEvent.ACTION_UP) {
				if (System.currentTimeMillis() - downTime < ViewConfiguration
						.getLongPressTimeout()) {
					if (imageSpans.length != 0) {
						// An image span takes precedence over a clickable span at the same offset,
						// and only the first of each kind is fired.
						imageSpans[0].onClick();
					} else if (clickSpans.length != 0) {
						clickSpans[0].onClick(this);
					}
				}
			}
		}
		// onTouchEvent resets handled on down, so a span hit on down is cleared again; only the
		// hit recorded on the up event survives into the performClick that the framework runs
		// during that up. For example, press on a link and release on plain text: handled ends
		// false and the view's own click runs.
		boolean result = onTouchEvent(ev);
		// The selection is cleared after onTouchEvent so the highlight the framework may set
		// on down for the touched span does not stay visible.
		if (action == MotionEvent.ACTION_DOWN && ssb != null) {
			Selection.removeSelection(ssb);
		}
		return result;
	}

	protected boolean handled = false;

	@Override
	public boolean performClick() {
		// Suppresses the view's own click when the same touch already fired a span click.
		if (handled) {
			return true;
		}
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Resetting on down starts every gesture with no span handled; dispatchTouchEvent sets the
		// flag again before the up event reaches this method.
		if (action == MotionEvent.ACTION_DOWN) {
			handled = false;
		}
		return super.onTouchEvent(event);
	}

	long downTime = 0;

	public BlogTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public BlogTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public BlogTextView(Context context) {
		super(context);
		initialize();
	}

	/**
	 * Called from every constructor after field initializers have run, so hasDfaultLongClick is
	 * still true here and the popup and listener are always installed.
	 */
	protected void initialize() {
		setDefaultLongClick();
	}

	private void setDefaultLongClick() {
		if (!hasDfaultLongClick)
			return;
		popupWindow = new CommonPopupWindow(getContext());
		this.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!hasDfaultLongClick)
					return false;
				// The menu appears only for text that is not blank and when copying is not
				// disabled globally.
				if (blogText!=null && !StringUtil.isNullOrWhiteSpace(blogText.toString()) && !ATCompileUtil.ATGlobal.IS_DISABLE_COPY) {
					final String[] items = { UITools.getLocaleTextResource(R.string.copy_blog) };
					popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
						
						@Override
						public void itemClick(int index) {
							if (items[index].equals(UITools.getLocaleTextResource(R.string.copy_blog))) {
								ClipboardManager cm = (ClipboardManager) getContext()
										.getSystemService(Context.CLIPBOARD_SERVICE);
								// getText is overridden to return the raw markup, so
								// BlogHelper.getBlogText receives the source string, not the
								// rendered spans.
								cm.setText(BlogHelper.getBlogText(BlogTextView.this.getText().toString()));
								Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.copied_to_the_clipboard), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				// Returns false so the long press is not reported as consumed, even when the menu
				// was shown.
				return false;
			}
		});
	}

	public SpannableStringBuilder getSsb() {
		return ssb;
	}

	public void setSsb(SpannableStringBuilder ssb) {
		this.ssb = ssb;
	}

	/**
	 * Raw string last passed to setBlogText; getText returns it and the deferred layout callback
	 * compares against it to detect newer text.
	 */
	protected CharSequence blogText;
	/**
	 * Current spannable shown by the view; the find methods add spans to this field directly and
	 * touch handling reads spans from it.
	 */
	protected SpannableStringBuilder ssb = new SpannableStringBuilder();
	
	/**
	 * At most one layout callback is kept pending; each new setBlogText removes the previous one
	 * so an old text is never rebuilt.
	 */
	protected ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
	
	public SpannableStringBuilder setBlogText(final String text) {
		if (mOnGlobalLayoutListener != null) {
			if (Build.VERSION.SDK_INT >= 16) {
				// removeOnGlobalLayoutListener exists only from API 16, so on older releases a
				// pending listener stays registered and relies on the text check below to do
				// nothing.
				getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
			}
		}
		// Null text hides the view and returns null; empty text stays visible but
		// initSpannableStringBuilder returns null for it, so null is shown.
		if (text == null) {
			blogText = text;
			super.setText(text);
			setVisibility(View.GONE);
			return null;
		}
		setVisibility(View.VISIBLE);
		blogText = text;
		ssb = initSpannableStringBuilder(text);
		super.setText(ssb);
		LogPrint.debug(TAG, "getWidth():" + getWidth());
		// A width of 0 means the view is not laid out yet; at-mention drawables clamp their bounds
		// to the view width, so spans are built once now and again after the first layout.
		if (getWidth() == 0) {
			LogPrint.debug(TAG, "addOnGlobalLayoutListener blogText:" + blogText);
			mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		        	LogPrint.debug(TAG, "onGlobalLayout blogText:" + blogText);

		            if (Build.VERSION.SDK_INT >= 16) {
		                getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            }

		            // Inside the listener, unqualified equals is the listener's own, so this
		            // removes a different listener that the field may now hold.
		            if(!equals(mOnGlobalLayoutListener))
		            	if (Build.VERSION.SDK_INT >= 16)
		                    getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
		        	mOnGlobalLayoutListener = null;
		        	
		        	// If setBlogText was called again, or clear ran, before this layout, the
		        	// captured text is stale and the rebuild is skipped.
		        	if(blogText == null || !blogText.equals(text))
		        	{
		        		LogPrint.debug(TAG, "==========================blogText:" + blogText + "\ttext:" + text);

		        		return;
		        	}
		        	ssb = initSpannableStringBuilder(text);
		        	setText(ssb);
		        }
		    };

		    getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		}else
		{
			ssb = initSpannableStringBuilder(text);
			setText(ssb);
		}
		return ssb;
	}

	/**
	 * Assigns the field ssb as well as returning it, because the find methods below write their
	 * spans into the field. Match offsets come from the raw text and are applied to the parsed
	 * text, so they line up only while parsing keeps character positions.
	 */
	public SpannableStringBuilder initSpannableStringBuilder(String text) {
		if (TextUtils.isEmpty(text))
			return null;
		// The factor 0.8 is passed to the emoticon parser on every build.
		ssb = ExpressionsFactory.getInstance().parseExpressionsOfContent(text, 0.8f);
		if (extraSpans != null && !extraSpans.isEmpty()) {
			for (ExtraSpan extraSpan : extraSpans) {
				try {
					appendStringSpan(ssb, extraSpan.getText(), extraSpan.getColor(), extraSpan.getStart(),
							extraSpan.getLength(), extraSpan.getOnClick());
				} catch (Exception e) {
					// A failing extra span, such as one whose range lies outside the text, is
					// printed and skipped; the rest still apply.
					e.printStackTrace();
				}
			}
		}
		// The order matters where ranges overlap: spans added later sit on top of extra spans and
		// of those added earlier.
		findAt(text);
		if (hasTopic)
			findTopicNew(text);
		findProject(text);
		findLink(text);
		findMobile(text);
		return ssb;
	}

	/**
	 * Read only when spans are built, so changing it affects the next setBlogText, not the text
	 * already shown.
	 */
	protected boolean hasTopic = true;

	public boolean isHasTopic() {
		return hasTopic;
	}

	public void setHasTopic(boolean hasTopic) {
		this.hasTopic = hasTopic;
	};

	@Override
	@ViewDebug.CapturedViewProperty
	public CharSequence getText() {
		if (blogText != null)
			return blogText;
		return super.getText();
	}

	/**
	 * Measures how many lines the string would take at the current measured width with normal
	 * spacing; before the first measure the width is 0.
	 */
	public int getTextViewLineCount(String string) {
		TextPaint textPaint = getPaint();
		int width = getMeasuredWidth();

		StaticLayout staticLayout = new StaticLayout(string, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
				false);
		return staticLayout.getLineCount();
	}

	/**
	 * Image span that can flash a pressed state and rescales its drawable whenever the view's text
	 * size changes.
	 */
	class MyImageSpan extends ImageSpan {
		protected final int NORMAL_STATE_SET[] = new int[] {};
		/**
		 * State set applied for the press flash; the empty set above restores the normal look.
		 */
		protected final int CHECKED_STATE_SET[] = new int[] { android.R.attr.state_pressed, android.R.attr.state_checked };
		/**
		 * Text size the source drawable is treated as matching; the rescale factor is the current
		 * text size divided by this value.
		 */
		protected float stSize = 32;
		/**
		 * Text size the cached drawable was last built for; a mismatch in getDrawable triggers a
		 * rebuild.
		 */
		protected float noSize = getTextSize();
		protected Drawable drawable;
		protected Drawable cacheDrawable;

		public MyImageSpan(Drawable drawable) {
			super(drawable);
			this.drawable = drawable;
			this.cacheDrawable = drawable;
		}

		/**
		 * Clears any clickable or image spans already on the range before adding itself plus a
		 * clickable span that forwards to onClick, so a range never carries two click handlers.
		 */
		public void appendTo(SpannableStringBuilder ssb, int start, int end) {
			ClickableSpan[] click_spans = ssb.getSpans(start, end, ClickableSpan.class);
			for (ClickableSpan c_span : click_spans) {
				ssb.removeSpan(c_span);
			}
			MyImageSpan[] image_spans = ssb.getSpans(start, end, MyImageSpan.class);
			for (MyImageSpan span : image_spans) {
				ssb.removeSpan(span);
			}
			ssb.setSpan(this, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ClickableSpan click_span = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					MyImageSpan.this.onClick();
				}
			};
			ssb.setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		protected void onClick() {

		}

		public void setClickState() {
			final Drawable drawable = getDrawable();
			// Drawable states are set on the cached drawable, so the flash shows on what is
			// actually drawn, and is reverted after 200 ms on the UI handler.
			drawable.setState(CHECKED_STATE_SET);
			invalidate();
			CMBaseApplication.uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					drawable.setState(NORMAL_STATE_SET);
					invalidate();
				}
			}, 200);
		}

		@Override
		public Drawable getDrawable() {
			// For example, text size 40 against the base of 32 gives a scale of 1.25 passed to
			// zoomDrawable.
			if (noSize != getTextSize()) {
				noSize = getTextSize();
				cacheDrawable = zoomDrawable(drawable, noSize / stSize);
			}
			return cacheDrawable;
		}

		protected Bitmap drawableToBitmap(Drawable drawable) {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			// Opaque drawables are rendered into RGB_565, which uses half the memory of ARGB_8888
			// and needs no alpha.
			Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565;
			Bitmap bitmap = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			return bitmap;
		}

		/**
		 * Rasterizes the drawable at its intrinsic size and returns a new bitmap drawable produced
		 * through a scaling matrix with filtering on.
		 */
		protected Drawable zoomDrawable(Drawable drawable, float scale) {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			Bitmap oldbmp = drawableToBitmap(drawable);
			Matrix matrix = new Matrix();
			float scaleWidth = scale * w;
			float scaleHeight = scale * w;
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, w, h, matrix, true);
			return new BitmapDrawable(newbmp);
		}
	}

	/**
	 * At-mention chip whose drawable is rendered from the name rather than scaled from a bitmap.
	 */
	class MyAtSpan extends MyImageSpan {
		protected String name;

		public MyAtSpan(String name) {
			super(createAtDrawable(getContext(), name, getTextSize()));
			this.name = name;
		}

		@Override
		protected void onClick() {
		}

		@Override
		public Drawable getDrawable() {
			// Compares integer parts only, so a size change from 14.2 to 14.8 keeps the cached
			// chip, while 14.8 to 15.0 rebuilds it.
			if ((int) noSize != (int) getTextSize()) {
				noSize = getTextSize();
				cacheDrawable = createAtDrawable(getContext(), name, getTextSize());
			}
			return cacheDrawable;
		}
	}

	/**
	 * Clickable span drawn in a fixed link color without underline, with a background that changes
	 * for 200 ms after a touch.
	 */
	class MyClickableSpan extends ClickableSpan {
		String str = null;
		Integer orginalColor;
		boolean clickStatus = false;

		public MyClickableSpan(String str) {
			super();
			this.str = str;
		}

		/**
		 * 改字体颜色
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(0xFF5691BD);
			// The first background seen is remembered so it can be restored when the press state
			// ends.
			if (orginalColor == null) {
				orginalColor = ds.bgColor;
			}
			ds.setUnderlineText(false); // 去掉下划线
			if (clickStatus) {
				ds.bgColor = 0xEDEDED;
			} else {
				ds.bgColor = orginalColor;
			}
		}

		@Override
		public void onClick(View widget) {
			// Default action only shows the span's string; every span the find methods create
			// overrides it.
			Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();
		}

		public void setClickState() {
			clickStatus = true;
			invalidate();
			CMBaseApplication.uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					clickStatus = false;
					getBlogTextView().invalidate();
				}
			}, 200);
		}

		final BlogTextView getBlogTextView() {
			return BlogTextView.this;
		}
	}

	public final static String TAG = "BlogTextView";
	/**
	 * Default at-mention action; the name argument is not used, only the type and id reach
	 * BlogHelper.
	 */
	protected Method.Action4<BlogTextView, String, String, Integer> onAtListener = new Method.Action4<BlogTextView, String, String, Integer>() {
		@Override
		public void invoke(BlogTextView bottomLayout, String id, String name, Integer type) {
			 BlogHelper.onClickBlogNameOrIcon(getContext(), type, id);
		};
	};

	/**
	 * Each match's first group must be a JSON object with string fields id and name; type is
	 * optional and defaults to -1. Malformed JSON skips that match alone.
	 */
	protected void findAt(String str) {
		Matcher matcher = PatternUtil.LINK_AT_PATTERN.matcher(str);
		while (matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			int start = result.start();
			int end = result.end();
			String jsonString = result.group(1);
			try {
				JSONObject json = new JSONObject(jsonString);
				final String id = json.getString("id");
				final String atName = json.getString("name");
				final Integer type = JsonUtil.getInteger(json, "type", -1);
				MyAtSpan clickSpan = new MyAtSpan(atName) {

					@Override
					public void onClick() {

						if (onAtListener != null) {
							onAtListener.invoke(BlogTextView.this, id, atName, type);
						}
					}
				};
				// The chip covers the whole match, so the raw markup is drawn as the chip image in
				// its place.
				ssb.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Default topic action opens the topic list screen, passing the title in the extra named
	 * topicTitle.
	 */
	protected Method.Action2<BlogTextView, String> onTopicListener = new Method.Action2<BlogTextView, String>() {

		@Override
		public void invoke(BlogTextView p1, String title) {
			Intent intent = NormalFragmentActivity.makeIntent(getContext(), BlogTopicListFragment.class);
			intent.putExtra("topicTitle", title);
			getContext().startActivity(intent);
		}
	};

	protected void findTopicNew(String str) {
		// BlogHelper.findTopic reports each topic as start, end and its text; each report becomes
		// a clickable span over that range.
		BlogHelper.findTopic(str, new Method.Action3<Integer, Integer, String>() {
			
			@Override
			public void invoke(Integer start, Integer end, String s) {
				try {
					MyClickableSpan clickSpan = new MyClickableSpan(s) {

						@Override
						public void onClick(View widget) {
							if (onTopicListener != null) {
								onTopicListener.invoke(BlogTextView.this, str);
							}
						}
					};
					// Inclusive-inclusive spans grow when text is inserted right at either edge of
					// the range.
					ssb.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}

	protected Method.Action2<BlogTextView, String> onProjectListener = new Method.Action2<BlogTextView, String>() {

		@Override
		public void invoke(BlogTextView p1, String s) {
			ModuleApiManager.getMicroblogApi().goMicroblogProjectTopicListActivity(getContext(), s, 1);
		}
	};

	/**
	 * Each match of the project pattern becomes a clickable span over the whole match; the span's
	 * label is the pattern's first group.
	 */
	protected void findProject(String str) {
		Matcher matcher = PatternUtil.PROJECT_PATTERN.matcher(str);
		while (matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			int start = result.start();
			int end = result.end();
			MyClickableSpan clickableSpan = new MyClickableSpan(result.group(1)) {

				@Override
				public void onClick(View widget) {
					if (onProjectListener != null) {
						onProjectListener.invoke(BlogTextView.this, str);
					}
				}
			};
			ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	protected Method.Action2<BlogTextView, String> onDiskListener = new Method.Action2<BlogTextView, String>() {

		@Override
		public void invoke(BlogTextView p1, String s) {
		}
	};

	protected Method.Action2<BlogTextView, String> onVideoListener = new Method.Action2<BlogTextView, String>() {

		@Override
		public void invoke(BlogTextView p1, String s) {
		}
	};

	/**
	 * Each link match becomes a span that opens the in-app web view.
	 */
	protected void findLink(String str) {
		Matcher matcher = PatternUtil.LINK_PATTERN.matcher(str);
		while (matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			int start = result.start();
			int end = result.end();
			final String url = result.group();
			MyClickableSpan clickableSpan = new MyClickableSpan(url) {
				@Override
				public void onClick(View widget) {

					final String weburl;

					if (url.startsWith("http")) {
						weburl = url;
					} else {
						weburl = "http://" + url;
					}

					LinkWebviewActivity.startActivity(getContext(), "", weburl);
				}
			};
			ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * Each phone-number match opens an action sheet with a single dial entry; choosing it calls
	 * the number and hides the sheet.
	 */
	protected void findMobile(String str) {
		Matcher matcher = PatternUtil.MOBILE_PATTERN_NEW.matcher(str);
		while (matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			int start = result.start();
			int end = result.end();
			try {
				final String mobile = result.group();
				MyClickableSpan clickableSpan = new MyClickableSpan(mobile) {
					@Override
					public void onClick(View widget) {
						final ActionSheet actionSheet = new ActionSheet(getContext());
						actionSheet.show(new String[] { UITools.getLocaleTextResource(R.string.dial) },
								new Method.Action1<Integer>() {

									@Override
									public void invoke(Integer i) {
										Util.callPhone(getContext(), mobile);
										actionSheet.hide();
									}
								}, true);
					}
				};
				ssb.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes every character style overlapping each email match, so an address carries no styling
	 * from earlier passes.
	 */
	protected void findEmail(String str) {
		Matcher matcher = PatternUtil.EMAIL_PATTERN.matcher(str);
		while (matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			int start = result.start();
			int end = result.end();
			CharacterStyle[] sp = ssb.getSpans(start, end, CharacterStyle.class);
			if (sp != null) {
				for (int i = 0; i < sp.length; i++) {
					ssb.removeSpan(sp[i]);
				}
			}
		}
	}

	/**
	 * The view's own context and text size are used, whatever is passed in. If the chip is wider
	 * than the laid-out view, its right edge is pulled in: with left 0, right 400 and a view 300
	 * wide, right becomes 300.
	 */
	protected Drawable createAtDrawable(Context ctx, String name, float textSize) {
		Drawable drawable = AtSpan.createAtDrawable(getContext(), name, getTextSize());
		if (getWidth() > 0) {
			Rect rbd = drawable.getBounds();
			if (rbd.right - rbd.left > getWidth()) {
				rbd.right = getWidth() - rbd.left;
			}
			drawable.setBounds(rbd);
		}
		return drawable;
	}

	/**
	 * Describes an extra clickable, colored range that the caller supplies; it is applied to the
	 * parsed text on each rebuild.
	 */
	public static class ExtraSpan {
		private Method.Action1<View> onClick;
		private int start;
		private int length;
		private int color;
		private String text;

		public Method.Action1<View> getOnClick() {
			return onClick;
		}

		public void setOnClick(Method.Action1<View> onClick) {
			this.onClick = onClick;
		}

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * The string is not inserted; it only serves as the span's label and must be non-empty, or
	 * nothing is added. Both spans cover start to start plus length, e.g. start 4 and length 3
	 * give offsets 4 to 7; a range outside the text makes setSpan throw.
	 */
	public void appendStringSpan(SpannableStringBuilder ssb, String str, final int color, int start, int length,
			final Method.Action1<View> onClick) throws Exception {
		if (ssb == null || TextUtils.isEmpty(str))
			return;
		MyClickableSpan clickableSpan = new MyClickableSpan(str) {

			@Override
			public void onClick(View widget) {
				if (onClick != null) {
					onClick.invoke(widget);
				}
			}

			/**
			 * 改字体颜色
			 */
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Uses the caller's color instead of the fixed link color and keeps the same press
				// background handling.
				ds.setColor(color);
				if (orginalColor == null) {
					orginalColor = ds.bgColor;
				}
				ds.setUnderlineText(false); // 去掉下划线
				if (clickStatus) {
					ds.bgColor = 0xEDEDED;
				} else {
					ds.bgColor = orginalColor;
				}
			}
		};
		ssb.setSpan(new ForegroundColorSpan(color), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(clickableSpan, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Renders an inflated layout at its natural size into a bitmap drawable whose bounds equal the
	 * bitmap size.
	 */
	protected Drawable createLinkDrawable() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.blog_link_drawable, null);
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Drawable drawable = new BitmapDrawable(CMBaseApplication.Instance.getResources(), GraphicsHelper.view2Bitmap(view));
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	protected Drawable createDiskDrawable(String text) {
		try {
			// The text may be a JSON object whose name field gives the label; if it does not
			// parse, the raw text is used.
			JSONObject jsonObject = new JSONObject(text);
			text = jsonObject.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		View view = LayoutInflater.from(getContext()).inflate(R.layout.blog_disk_span_drawable_layout, null);
		((TextView) view).setText(parseEllipsize(text));
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		view.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = view.getDrawingCache();
		// A mutable copy is taken before the drawing cache is destroyed, so the returned drawable
		// keeps its own pixels.
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
		view.destroyDrawingCache();

		Drawable drawable = new BitmapDrawable(CMBaseApplication.Instance.getResources(), viewBmp);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	/**
	 * 解析过长字符串，省略中间字符
	 */
	protected String parseEllipsize(final String str) {
		final int yLimit = 25;// 最大字符长度
		// Strings longer than 25 keep their first and last 11 characters around three dots, so a
		// 30-character name becomes exactly 25 characters.
		if (str.length() > yLimit) {
			return str.substring(0, 11) + "..." + str.substring(str.length() - 11);
		} else {
			return str;
		}
	}

	public Method.Action4<BlogTextView, String, String, Integer> getOnAtListener() {
		return onAtListener;
	}

	public void setOnAtListener(Method.Action4<BlogTextView, String, String, Integer> onAtListener) {
		// Each span checks its listener for null at click time, so setting null makes that kind of
		// span do nothing when tapped.
		this.onAtListener = onAtListener;
	}

	public Method.Action2<BlogTextView, String> getOnTopicListener() {
		return onTopicListener;
	}

	public void setOnTopicListener(Method.Action2<BlogTextView, String> onTopicListener) {
		this.onTopicListener = onTopicListener;
	}

	public Method.Action2<BlogTextView, String> getOnProjectListener() {
		return onProjectListener;
	}

	public void setOnProjectListener(Method.Action2<BlogTextView, String> onProjectListener) {
		this.onProjectListener = onProjectListener;
	}

	public Method.Action2<BlogTextView, String> getOnDiskListener() {
		return onDiskListener;
	}

	public void setOnDiskListener(Method.Action2<BlogTextView, String> onDiskListener) {
		this.onDiskListener = onDiskListener;
	}

	public Method.Action2<BlogTextView, String> getOnVideoListener() {
		return onVideoListener;
	}

	public void setOnVideoListener(Method.Action2<BlogTextView, String> onVideoListener) {
		this.onVideoListener = onVideoListener;
	}

	public void clear() {
		// blogText is cleared first so getText falls back to the framework text and any pending
		// layout callback sees null and skips its rebuild.
		this.blogText = null;
		setText(null);
	}
}
