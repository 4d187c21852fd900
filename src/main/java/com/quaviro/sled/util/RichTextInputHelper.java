/*
 * Keeps rich-text markup live inside a BGEditText while the user types. Typing a lone '#' or '@'
 * opens a topic picker or a multi-select contact picker, and the picked result is written back as
 * plain text at the caret. Every edit path (picker results, addFace, insertContent, updateViewSsb,
 * cut/copy/paste) rebuilds the whole string through generateRichTextSsb, then calls setText and
 * restores the caret by offset. setEditText must run before any insert, since those methods need
 * mEditText. BlogEditCallback, when set, hears onSelectStart before a picker opens and onSelectEnd
 * when its result arrives.
 */
package com.quaviro.sled.util;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.utils.LogPrint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.fragment.BlogTopicSelectFragment;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.BGEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class RichTextInputHelper {
	private BaseActivity mContext;
	private BGEditText mEditText;
	private boolean enableTopic = true;
	private boolean enableAt = true;
	/**
	 * Forwarded to the contact selector through SelectorParamContext when the '@' picker opens.
	 */
	private boolean ignoreFileTransfer = false;
	
	private RichTextInputHelper(BaseActivity context){
		this.mContext = context;
	}
	
	/**
	 * Each call builds a new helper with topic and '@' pickers on and ignoreFileTransfer off; the
	 * setters return this so they can be chained.
	 */
	public static RichTextInputHelper crateInstance(BaseActivity context){
		return new RichTextInputHelper(context);
	}
	
	public RichTextInputHelper enableTopic(boolean enable){
		this.enableTopic = enable;
		return this;
	}
	
	public RichTextInputHelper enableAt(boolean enable){
		this.enableAt = enable;
		return this;
	}
	
	public boolean isIgnoreFileTransfer() {
		return ignoreFileTransfer;
	}

	public RichTextInputHelper setIgnoreFileTransfer(boolean ignoreFileTransfer) {
		this.ignoreFileTransfer = ignoreFileTransfer;
		return this;
	}

	/**
	 * Passing null stores null and registers nothing, so the insert methods that check mEditText
	 * then return without changes.
	 */
	public RichTextInputHelper setEditText(BGEditText editText){
		mEditText = editText;
		if(mEditText != null) {
			mEditText.setBGEditTextListener(new BGEditText.BGEditTextListener() {
				@Override
				public void onTextCut() {
					updateViewSsb();
				}
				
				@Override
				public void onTextPaste() {
					updateViewSsb();
				}
				
				@Override
				public void onTextCopy() {
					updateViewSsb();
				}
			});
			// 监听输入文本变化
			mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					// This is the segment just inserted; typing '#' at offset 4 gives start 4 and
					// count 1, so changedText is "#".
					String changedText=s.toString().substring(start, start+count);
					// before <= 0 limits this to pure insertion, so replacing a selected character
					// with '#' does not open the picker.
					if(changedText.equals("#")&& before<=0)
					{
						if(mBlogEditCallback!=null)
							mBlogEditCallback.onSelectStart();
						startSelectTopic();
					}
					else if(changedText.equals("@") && before<=0){
						if(mBlogEditCallback!=null)
							mBlogEditCallback.onSelectStart();
						startSelectUsers();
					}
					else if((before==0 && count >1)){
						updateViewSsb();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		return this;
	}
	
	protected void startSelectUsers() {
		if(!enableAt)
			return;
		if(mContext == null)
			return;
		
		IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
		paramContext.setDataType(9);
		paramContext.setIgnoreFileTransfer(ignoreFileTransfer);
		Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(mContext, paramContext, 
				new IContactApi.OnMulitSelectedListener() {
			
			@Override
			public boolean onSelected(Activity context, IContactApi.MulitSelectedResultContext selectedContext) {
				// 删除开始输入的@
				if(mEditText == null) return true;
				// The synthetic DEL removes the '@' that opened the picker, because insertAt
				// writes its own '@' before each token.
				KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL);
				mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
				// Each insertAt rebuilds the text and moves the caret past the new token, so
				// tokens follow one another: all users first, then all accounts.
				for(SelectorModel user : selectedContext.getUserList()){
					insertAt(user.getId(), user.getName(), 0);
				}
				for(SelectorModel account : selectedContext.getAccountList()){
					insertAt(account.getId(), account.getName(), 0);
				}
				
				// Closes the picker from inside its own callback; returning true reports the
				// selection as handled.
				context.finish();
				
				// 回调
				if (mBlogEditCallback != null)
					mBlogEditCallback.onSelectEnd();
				
				return true;
			}
		});
		intent.putExtra("title", UITools.getLocaleTextResource(com.quaviro.sled.blog.R.string.choose_at_object));
		mContext.startActivity(intent);
	}

	protected void startSelectTopic() {
		if(!enableTopic)
			return;
		if(mContext == null)
			return;

		Intent intent = NormalFragmentActivity.makeIntent(mContext, BlogTopicSelectFragment.class);
		intent.putExtra("from_type_flag", 0);
		// Everything runs in the result callback. The code assumes the '#' that opened the picker
		// sits right before the caret, so it edits at caret - 1.
		mContext.startActivityForResult(intent, mContext.new ActivityResultAction() {
			@Override
			public void run(Integer requestCode, Integer resultCode, Intent data) {
				// 回调
				if(mBlogEditCallback != null)
					mBlogEditCallback.onSelectEnd();
				
				if(mEditText == null)
					return;
				
				int selctStart = mEditText.getSelectionStart();
				StringBuilder sb = new StringBuilder(mEditText.getText());
				
				LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
				boolean isBlogTopicManager = false;
				if(SystemConfigModel.isBlogTopicUnControl())
					isBlogTopicManager = true;
				else if(loginInfo != null && 
						loginInfo.getPermissionInfo() != null)
					isBlogTopicManager = loginInfo.getPermissionInfo().isBlogTopicManager() || 
					loginInfo.getPermissionInfo().isCreateBlogTopic();
				
				// On cancel, users without topic rights get the typed '#' swapped for the
				// full-width '＃'. For example, "ab#" with caret 3 becomes "ab＃" and the caret
				// stays at 3.
				if(resultCode != Activity.RESULT_OK){
					// 无话题管理权限时，将输入的#替换为全角＃
					if(!isBlogTopicManager){
						sb = sb.replace(selctStart - 1, selctStart, "＃");
						mEditText.setText(generateRichTextSsb(sb.toString()));
						mEditText.setSelection(selctStart);
					}
					return;
				}
				
				String topic = data.getStringExtra("topic");
				// The "##" result is handled in one of two ways. With from_type_flag 1 (also the
				// default), "##" is inserted at the caret: "ab#" at caret 3 becomes "ab###" with
				// caret 4. Otherwise the typed '#' is replaced: "ab#" becomes "ab##" with the
				// caret at 3, between the two marks.
				if("##".equals(topic)){
					if(data != null && data.getIntExtra("from_type_flag", 1) == 1){
						sb.insert(selctStart, "##");
						selctStart = selctStart + 1;
						mEditText.setText(generateRichTextSsb(sb.toString()));
						mEditText.setSelection(selctStart);
					}else{
						sb = sb.replace(selctStart - 1, selctStart, "##");
						mEditText.setText(generateRichTextSsb(sb.toString()));
						mEditText.setSelection(selctStart);
					}
					// Waits 100 ms before refocusing and showing the keyboard, so that it happens
					// after the picker has closed.
					mEditText.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mEditText.requestFocus();
							InputMethodManager.showSoftInput(mEditText);
						}
					}, 100);
					return;
				}
				
				// The typed '#' before the caret is removed, then the topic is wrapped in marks.
				// For example, "hi#" at caret 3 becomes "hi", and topic "news" becomes " #news# ".
				// insertContent adds one more space, giving "hi #news#  ".
				if(topic != null){
					String text = mEditText.getText().toString();
					int selStart = mEditText.getSelectionStart();
					// With the caret at 0, both substrings together give the whole text, so
					// nothing is removed.
					String prevTxt = text.substring(0, selStart > 0? selStart - 1: 0);
					String nextTxt = text.substring(selStart);
					mEditText.setText(prevTxt + nextTxt);
					mEditText.setSelection(selStart > 0? selStart - 1: 0);
					
					if(!topic.startsWith("#"))
						topic = " #" + topic;
					if(!topic.endsWith("#"))
						topic = topic + "# ";
				}
				
				insertContent(topic + " ");
			}
		});
	}
	
	/**
	 * Returns each topic BlogHelper.findTopic reports, without repeats, in the order first seen.
	 */
	public List<String> findTopicInText(String text){
		final List<String> topics = new ArrayList<String>();
		BlogHelper.findTopic(text, new Method.Action3<Integer, Integer, String>() {
	@Override
			public void invoke(Integer start, Integer end, String text) {
	if(!topics.contains(text))
		topics.add(text);
			}
	});
		return topics;
	}
	
	/**
	 * Link-styled span. Its background is captured on the first draw and restored whenever
	 * clickStatus is false, and it is drawn with no underline.
	 */
	class MyClickableSpan extends ClickableSpan{
		boolean clickStatus = false;
		Integer orginalColor;
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);

			ds.setColor(0xFF5691BD);
			if(orginalColor == null)
				orginalColor = ds.bgColor;
			ds.setUnderlineText(false);
			if(clickStatus)
				ds.bgColor = 0xEDEDED;
			else
				ds.bgColor = orginalColor;
		}

		@Override
		public void onClick(View widget) {
			LogPrint.debug("");
		}
	}

	private BlogEditCallback mBlogEditCallback;
	public interface BlogEditCallback{
		void onSelectStart();
		void onSelectEnd();
	}

	public RichTextInputHelper setBlogEditCallback(BlogEditCallback blogEditCallback){
		this.mBlogEditCallback = blogEditCallback;
		return this;
	}

	/**
	 * 生成edittext的Spannable 格式
	 */
	public SpannableStringBuilder generateRichTextSsb(String content) {
		// Empty input returns null. insertContent and updateViewSsb treat null as "leave the field
		// unchanged".
		if (TextUtils.isEmpty(content)||content==null)
			return null;

		// Expression parsing runs first and builds the builder. The later passes each scan its
		// text again: file-link images, then links, then @ spans, then topics.
		SpannableStringBuilder spannableString = ExpressionsFactory.getInstance().parseExpressionsOfContent(content);
		if(spannableString == null)
			spannableString = new SpannableStringBuilder(content);
		// 链接解析
		spannableString = parseLink(spannableString);

		// 链接
		findLink(spannableString);
		// @提到的用户
		findAt(spannableString);
		
        // #话题
		findTopic(spannableString);

		return spannableString;
	}

	protected void findAt(SpannableStringBuilder spannableString) {
		// The @ spans are sized from the field's text size, so without an edit text no @ spans are
		// added.
		if(mEditText != null){
			AtSpan.fillSpannableStringBuilder(mContext, spannableString, mEditText.getTextSize());
		}
	}
	
	protected void findTopic(SpannableStringBuilder spannableString) {
		BlogHelper.findTopic(spannableString.toString(),
		new Method.Action3<Integer, Integer, String>() {
	@Override
			public void invoke(Integer start, Integer end, String text) {
		try{
			ClickableSpan clickableSpan = new MyClickableSpan() {
			@Override
			public void onClick(View widget) {
			}
	};
			// EXCLUSIVE_EXCLUSIVE keeps text typed right at a topic's edges outside the span. A
			// failure to set the span is printed and that topic is skipped.
			spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}catch(Exception e){
			e.printStackTrace();
		}
			}
	});
	}
	
	protected void findLink(SpannableStringBuilder spannableString) {
		Matcher matcher = PatternUtil.LINK_PATTERN
				.matcher(spannableString);
		while (matcher.find()) {
			MatchResult item = matcher.toMatchResult();
			final int start = item.start();
			final int end = item.end();
			item.group(1);
			ClickableSpan clickableSpan = null;
			clickableSpan = new MyClickableSpan() {
	            @Override
	            public void onClick(View widget) {
	            }
	        };
            // INCLUSIVE_INCLUSIVE lets text typed at either edge join the link span until the next
            // rebuild.
            spannableString.setSpan(clickableSpan, start, end,
            		Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
	}
 	
	@Deprecated
	private SpannableStringBuilder parseLink(SpannableStringBuilder spannableString) {
		if(spannableString != null){
			Matcher matcher = PatternUtil.LINK_FILE_PATTERN.matcher(spannableString.toString());
			while(matcher.find()){
				int start = matcher.start();
				int end = matcher.end();
				MatchResult item = matcher.toMatchResult();
				final String path = item.group(1);
				try{
					Drawable diskDrawable = createDiskDrawable(path);
					diskDrawable.setBounds(0, 0, diskDrawable.getIntrinsicWidth(), diskDrawable.getIntrinsicHeight()); 
					ImageSpan imageSpan = new ImageSpan(diskDrawable);
					
					spannableString.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}catch(Exception e){
					e.printStackTrace();
				}catch(OutOfMemoryError error){
					error.printStackTrace();
				}
				// Restarts the search at the end of the current match for the remaining text.
				matcher.region(end, spannableString.toString().length());
			}
		}
		return spannableString;
	}
	
	protected Drawable createDiskDrawable(String encodingPath) {
		// The label is the last path segment if the file exists. Otherwise it is the "name" field
		// of the path read as JSON, and if that parse fails the whole path is used.
		String path = MicroblogTweetManager.fileNameInvalidate(encodingPath);
		
		String diskName = path;
		File file = new File(path);
		if(!file.exists()){
			try {
				diskName = new JSONObject(path).getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			diskName = path.substring(path.lastIndexOf("/")+1);
		}
		
		View inflateView = LayoutInflater.from(mContext).inflate(com.quaviro.sled.blog.R.layout.blog_disk_span_drawable_layout, null);
		((TextView)inflateView).setText(parseEllipsize(diskName));
		// The view is never attached, so it is measured UNSPECIFIED to take its natural size, then
		// laid out so that drawing has bounds.
		int measureMakeSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		inflateView.measure(measureMakeSpec, measureMakeSpec);
		inflateView.layout(0, 0, inflateView.getMeasuredWidth(), inflateView.getMeasuredHeight());
		Bitmap viewBmp = Bitmap.createBitmap(inflateView.getMeasuredWidth(), inflateView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c= new Canvas(viewBmp);
		c.translate(-inflateView.getScrollX(), -inflateView.getScrollY());
		inflateView.draw(c);
		inflateView.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = inflateView.getDrawingCache();
		// A mutable copy is kept because the drawing cache is destroyed on the next line.
		viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
		inflateView.destroyDrawingCache();
		
		return new BitmapDrawable(CMBaseApplication.Instance.getResources(), viewBmp);
	}
	
	protected String parseEllipsize(String content){
		// Names over 25 characters keep the first 11 and last 12 around "...". A 30-character name
		// becomes 26 characters.
		if(content.length() > 25){
			return content.subSequence(0, 11) + "..." + content.subSequence(content.length()-12, content.length());
		}else{
			return content;
		}
	}

	/**
	 * 焦点位置添加表情
	 * @param expContent 表情字符串
	 */
	public void addFace(String expContent) {
		if (null == expContent || expContent.equals(""))
			return;
		if(mEditText == null)
			return;
		int start = mEditText.getSelectionEnd();
		String oldStr = mEditText.getText().toString();
		String newStr = "";
		// "delete" is a sentinel that sends a DEL key instead of inserting text.
		if(expContent.equals("delete")){
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL);
			mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
			newStr = mEditText.getText().toString();
		}else{
			newStr = oldStr.substring(0, mEditText.getSelectionEnd()) + expContent + oldStr.substring(mEditText.getSelectionEnd(), oldStr.length());
		}
		int newLen = newStr.length();
		// The caret moves by the length change. Inserting 3 characters at caret 3 in "abc" gives
		// 6, and deleting from "abc" at caret 3 gives 3 + (2 - 3) = 2.
		start += newLen - oldStr.length();
		SpannableStringBuilder spannableString = generateRichTextSsb(newStr);
		mEditText.setText(spannableString);
		mEditText.setSelection(start);
	}

	public void insertAt(String id, String name, int type) {
		try{
		if(!TextUtils.isEmpty(name))
			name = name.replace("{", "｛").replace("}", "｝");
		
		JSONObject temp = new JSONObject();
		temp.put("id", id);
		temp.put("name", name);
		temp.put("type", type);
		// The token is '@' followed by a JSON object with keys id, name and type. Any exception is
		// printed and nothing is inserted.
		insertContent("@" + temp.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 焦点位置添加内容内容
	 */
	public void insertContent(String content) {
		if (null == content || content.equals(""))
			return;
		if(mEditText == null)
			return;
		int start = mEditText.getSelectionEnd();
		String oldStr = mEditText.getText().toString();
		int oldLen = oldStr.length();

		String newStr = oldStr.substring(0, mEditText.getSelectionEnd()) + content + oldStr.substring(mEditText.getSelectionEnd(), oldStr.length());
		SpannableStringBuilder spannableString = generateRichTextSsb(newStr);
		if(spannableString != null){
			int newLen = newStr.length();
			// Same caret arithmetic as addFace: the caret ends right after the inserted content.
			start += newLen - oldLen;
			mEditText.setText(spannableString);
			mEditText.setSelection(start);
		}
	}

	/**
	 * 更新输入框Span样式
	 */
	public RichTextInputHelper updateViewSsb() {
		// The rebuilt text has the same characters, so the old caret offset is still valid after
		// setText.
		int start = mEditText.getSelectionEnd();
		String oldStr = mEditText.getText().toString();

		SpannableStringBuilder spannableString = generateRichTextSsb(oldStr);
		if(spannableString!=null){
			mEditText.setText(spannableString);
			mEditText.setSelection(start);
		}
		return this;
	}
}
