/*
 * Shows a dialog that lets the user forward a blog post, a comment or a reply, with an optional
 * message. onCreate reads the source models from the arguments, onCreateView inflates and wires
 * the views, and onViewCreated fills a preview card and may prefill the input. Preview and
 * prefilled text pass through findSsb, which turns expression codes, JSON-encoded @-mentions and
 * topics into spans. OK and cancel report to the listener set through setOnDialogClickListener and
 * then dismiss. The face button switches between the expression panel and the soft keyboard.
 */
package com.quaviro.sled.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.quaviro.link.business.MicroblogTweetManager;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.blog.TweetBlogHelper;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogCommentV2Model;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogReplyModel;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.RichTextInputHelper;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ChatEditText;
import com.quaviro.sled.view.ExpressionsLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class BlogForwardDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Receives (false, "") on cancel and (true, final text) on OK; it may be null, so each call is
	 * guarded.
	 */
	private Method.Action2<Boolean, String> clickListener;
	private View faceView, cancelView, okView;
	private View rootview;
	private TextView titleName;
	private View delView;
	private ImageView cardImg;
	private TextView cardAuthor, cardContent;
	private ChatEditText editText;
	private ExpressionsLayout expressionsLayout;
	private RichTextInputHelper mRichTextInputHelper;

	/**
	 * At most one source drives the card: setViews checks the reply first, then the comment, then
	 * the blog.
	 */
	private BlogReplyModel srcReplyModel;
	private BlogCommentV2Model srcCommentModel;
	private BlogModelV1 srcBlogModel;
	private BlogAccountModel accountModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_forward_dialog, null);
		initViews();
		return rootview;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setViews();
	}

	/**
	 * The arguments bundle is dereferenced without a check, so the fragment must be created with
	 * arguments. The account falls back to the logged-in user's blog account when it is not passed
	 * in.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		accountModel = (BlogAccountModel)bundle.getSerializable("accountModel");
		srcBlogModel = (BlogModelV1) bundle.getSerializable("srcBlog");
		srcCommentModel = (BlogCommentV2Model)bundle.getSerializable("srcComment");
		srcReplyModel = (BlogReplyModel)bundle.getSerializable("srcReply");
		if(accountModel == null){
			accountModel = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel();
		}
	}

	/**
	 * Searches only inside rootview, so it works only after onCreateView has inflated the layout.
	 */
	private View findViewById(int rId){
		return rootview.findViewById(rId);
	}
	private void initViews() {
		titleName = (TextView) findViewById(R.id.title_name);
		cardImg = (ImageView) findViewById(R.id.mb_et_card_img);
		delView = findViewById(R.id.del_view);
		// INVISIBLE hides the delete view but keeps its space in the layout.
		delView.setVisibility(View.INVISIBLE);
		cardAuthor = (TextView) findViewById(R.id.mb_et_card_author);
		cardContent = (TextView) findViewById(R.id.mb_et_card_content);
		editText = (ChatEditText) findViewById(R.id.edit_text);
		faceView = findViewById(R.id.btn_face);
		cancelView = findViewById(R.id.btn_cancel);
		okView = findViewById(R.id.btn_ok);
		faceView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		okView.setOnClickListener(this);
		cardAuthor.setTextColor(0xFF333333);

		// The cast requires the host activity to be a BaseActivity. When a selection ends, the
		// keyboard is forced open with flag 2; if that request is refused, the delayed
		// showSoftInput is used as a fallback.
		mRichTextInputHelper = RichTextInputHelper.crateInstance((BaseActivity)getActivity())
				.setBlogEditCallback(new RichTextInputHelper.BlogEditCallback() {
					public void onSelectStart() {
					}
					public void onSelectEnd() {
						// 2: show the soft input forced
						boolean isShowSoftInput = InputMethodManager.getInputMethodManager().showSoftInput(editText, 2);
						if(!isShowSoftInput){
							showSoftInput();
						}
					}

				}).setIgnoreFileTransfer(true)
				.setEditText(editText);
		expressionsLayout = (ExpressionsLayout) findViewById(R.id.expressions_layout);
		// The expression panel is given a height of 140 dp, converted to pixels for this screen.
		int dp140 = UnitConverter.dip2px(getActivity() ,140);
		expressionsLayout.setExpressionHeight(dp140);
		expressionsLayout.setOnFaceClickListener(new ExpressionsLayout.OnFaceClickListener() {
			@Override
			public void faceClick(String faceStr) {
				mRichTextInputHelper.addFace(faceStr);
			}
		});

		// Returning false lets the edit text still handle the touch, for example to place the
		// cursor. The expression panel is hidden only when the keyboard actually opened.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isShown = InputMethodManager.getInputMethodManager().showSoftInput(v, 2);
				if(isShown){
					expressionsLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Hiding the keyboard is posted 100 ms later on rootview, so it runs after the dismissal
		// has been processed.
		rootview.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager.hideSoftInputFromWindow();
			}
		}, 100);



	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_cancel) {
			if(clickListener != null){
				clickListener.invoke(false, "");
			}
			dismiss();
		} else if (vid == R.id.btn_ok) {
			String content = editText.getText().toString();
			// Checks run in this order: validity, network, length, and only then the empty-text
			// default. Any failing check returns early and leaves the dialog open.
			if(!TweetBlogHelper.checkBlogForwardVailed(content)){
				return;
			}
			if(!NetworkUtil.checkNetwork(getActivity())){
				Toast.makeText(BaseApplication.Instance, UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
				return;
			}
			// Over-long text shows an error on the edit text, which clears itself after 2000 ms.
			if (content != null && content.length() > MicroblogTweetManager.MAX_CONTENT_LENGTH) {
				String tipString = StringUtil.format(UITools.getLocaleTextResource(R.string.no_more_than_n_character), "" + MicroblogTweetManager.MAX_CONTENT_LENGTH);
				editText.setError(tipString);
				editText.postDelayed(new Runnable() {
					@Override
					public void run() {
						editText.setError(null);
					}
				}, 2000);
				return;
			}
			// Empty input is replaced with a default message. Only a comment source gets the
			// comment wording, so a reply forwarded without a comment model gets the blog wording.
			if (TextUtils.isEmpty(content)) {
				if (srcCommentModel != null)//转发评论
					content = UITools.getLocaleTextResource(R.string.forward_a_comment);
				else {//转发微博
					content = UITools.getLocaleTextResource(R.string.forward_a_blog);
				}
			}
			// The keyboard is hidden before the listener runs and before the dialog is dismissed.
			InputMethodManager.getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
			if(clickListener != null){
				clickListener.invoke(true, content);
			}
			dismiss();
		} else if (vid == R.id.btn_face) {
			// When the panel is visible, it is hidden and focus returns to the input. Otherwise
			// focus is dropped, the panel is shown and the keyboard is closed, so the two never
			// appear together.
			if (expressionsLayout.isShown()) {
				expressionsLayout.setVisibility(View.GONE);
				editText.requestFocus();
			} else {
				editText.clearFocus();
				expressionsLayout.setVisibility(View.VISIBLE);
				InputMethodManager.getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Without an account, the OK button is disabled and nothing else is filled, and the keyboard
	 * is not requested. The title is replaced only in the comment branch.
	 */
	private void setViews() {
		if(accountModel == null){
			Toast.makeText(getActivity() , R.string.account_init_failed_try_again , Toast.LENGTH_SHORT).show();
			okView.setEnabled(false);
			return;
		}
		titleName.setText(UITools.getLocaleTextResource(R.string.str_microblog_transpond_dynamic));
		if(srcReplyModel != null){
			handleForwardReply();
		}else if (srcCommentModel != null) {
			handleForwardComment();
			titleName.setText(UITools.getLocaleTextResource(R.string.str_microblog_transpond_comment));
		}else if(srcBlogModel != null){
			handleForwardBlog();
		}
		showSoftInput();
	}

	/**
	 * The author is shown as "@" plus the user name. Null or blank content hides the content line;
	 * otherwise the content is rendered by findSsb at the card's text size.
	 */
	private void handleForwardReply(){
		if(srcReplyModel == null)return;
		cardAuthor.setText("@" + srcReplyModel.getUserName());
		String content = srcReplyModel.getContent();
		if(StringUtil.isNullOrWhiteSpace(content)){
			cardContent.setText("");
			cardContent.setVisibility(View.GONE);
		}else {
			cardContent.setText(findSsb(content, cardContent.getTextSize()));
			cardContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same layout rule as the reply card, applied to the comment's user name and content.
	 */
	private void handleForwardComment(){
		if(srcCommentModel == null)return;
		cardAuthor.setText("@" + srcCommentModel.getUserName());
		String content = srcCommentModel.getContent();
		if(StringUtil.isNullOrWhiteSpace(content)){
			cardContent.setText("");
			cardContent.setVisibility(View.GONE);
		}else {
			cardContent.setText(findSsb(content, cardContent.getTextSize()));
			cardContent.setVisibility(View.VISIBLE);
		}
	}

	private void handleForwardBlog() {
		if(srcBlogModel != null){
			BlogModelV1 srcBlog = srcBlogModel;
			BlogModelV1.BaseBlogModel baseBlog = null;
			if(srcBlog != null){
				baseBlog = srcBlog.getBaseBlog();
			}
			// The resource list is iterated without a null check. Every resource of type 0 loads
			// into the same cardImg, so the last one processed wins. A null thumbnail leaves the
			// image visible but unloaded.
			List<BlogResourceModel> resourceModels = srcBlog.getResourceList();
			for(BlogResourceModel resourceModel : resourceModels){
				if(resourceModel.getResourceType() == 0){
					cardImg.setVisibility(View.VISIBLE);
					String thumb = resourceModel.getResourceThumb();
					final String path = resourceModel.getResourceUrl();
					if(thumb != null){
						ImageLoader.getInstance().displayImage(thumb, cardImg, new EmptyImageLoadingListener(){
							// Stores the URI whose load started on this listener. If that same URI
							// fails, the full-size resource URL is loaded into the same image as a
							// fallback.
							String uri;
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								uri = imageUri;
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								if(uri.equals(imageUri)){
									ImageLoader.getInstance().displayImage(path, cardImg);
								}
								super.onLoadingFailed(imageUri, view, failReason);
							}
						});
					}
				}
			}
			cardAuthor.setText("@" + srcBlog.getAccountName());
			String content = srcBlog.getContent();
			if(StringUtil.isNullOrWhiteSpace(content)){
				cardContent.setText("");
				cardContent.setVisibility(View.GONE);
			}else {
				cardContent.setText(findSsb(content, cardContent.getTextSize()));
				cardContent.setVisibility(View.VISIBLE);
			}

			// The prefill is written only when the post has a base blog. It is "//@", then a JSON
			// object with id, name and type, then ": " and the original content. findSsb draws
			// that JSON mention as an image span, and the cursor is placed at 0 so the user's text
			// comes before the quoted chain.
			if(baseBlog != null){
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("id" ,srcBlogModel.getAccountId());
					jsonObject.put("name" ,srcBlogModel.getAccountName());
					jsonObject.put("type" ,srcBlogModel.getAccountType());
					String preString = "//@"+ jsonObject.toString() +": "+srcBlogModel.getContent();
					editText.setText(findSsb(preString, editText.getTextSize()));
					editText.setSelection(0);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The keyboard request is posted to the edit text with a 200 ms delay, so it runs after the
	 * current layout work rather than during setup.
	 */
	private void showSoftInput() {
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager.showSoftInput(editText);
			}
		}, 200);
	}


	/**
	 * Works in three passes over one builder. Expression codes are parsed at 0.8 scale, then each
	 * LINK_AT_PATTERN match has group 1 parsed as JSON and the whole match covered by an AtSpan
	 * showing the name. Malformed JSON is logged and its raw text is left as is. Finally topics
	 * are colored.
	 */
	private SpannableStringBuilder findSsb(final String content, final float textSize ){

		final SpannableStringBuilder ssb =
				ExpressionsFactory.getInstance().parseExpressionsOfContent(content, 0.8f);

		Matcher matcher = PatternUtil.LINK_AT_PATTERN.matcher(ssb);
		while (matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			int start = result.start();
			int end = result.end();
			try {
				String jsonString = matcher.group(1);
				JSONObject jsonObject = new JSONObject(jsonString);
				String atName = jsonObject.getString("name");
				ssb.setSpan(new AtSpan(atName ,textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// Offsets from toString() line up with ssb because adding spans does not change the text.
		// INCLUSIVE_EXCLUSIVE extends the topic color to text inserted at the topic's start.
		BlogHelper.findTopic(ssb.toString(), new Method.Action3<Integer, Integer, String>() {
			@Override
			public void invoke(Integer start, Integer end, String s) {
				ssb.setSpan(new ForegroundColorSpan(0xFF576B95), start, end,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		});
		return ssb;
	}

	/**
	 * Image span drawn from the shared drawable factory. It needs the fragment's activity, so it
	 * can only be built while the fragment is attached.
	 */
	protected class AtSpan extends ImageSpan{

		public AtSpan(String atname ,float textSize){
			super(com.quaviro.sled.util.AtSpan.createAtDrawable(getActivity() ,atname ,textSize));
		}
	}
	
	/**
	 * Replaces any previous listener; it must be set before the user taps OK or cancel to receive
	 * a result.
	 */
	public void setOnDialogClickListener(Method.Action2<Boolean, String> listener){
		clickListener = listener;
	}
}
