/*
 * Turns plain text into a SpannableString in which links, email addresses and mobile numbers
 * become clickable spans with no underline. The constructor installs default click handlers. A
 * link opens LinkWebviewActivity tagged with the current message id. A phone number or email first
 * shows a one-option ActionSheet, then dials or opens the email composer. parse runs three regex
 * passes over the same text. Each span's onClick reads the helper's listener field at click time,
 * so setters called after parse still take effect.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.EmailToModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * 文本辅助类
 * 负责将文本中的链接、邮箱和手机号转换为可点击的SpannableString
 */
public class SpannableStringHelper{
	protected Context context;
	protected Method.Action1<String> onHrefClickListener;
	protected Method.Action1<String> onTelClickListener;
	protected Method.Action1<String> onEMailClickListener;
	/**
	 * Read only when a link is clicked, so it must be set through setMsgEntity before then for the
	 * default link handler to add its extra.
	 */
	protected DMessageModel msgEntity;

	public SpannableStringHelper(final Context context){
		this.context = context;
		onHrefClickListener = new Method.Action1<String>(){
			@Override
			public void invoke(String href){
				Intent intent = LinkWebviewActivity.createIntent(context, null, href, true);
				// Attaches the id of the message given to setMsgEntity as the inlineMsgId extra.
				intent.putExtra("inlineMsgId", msgEntity.getMsgId());
				context.startActivity(intent);
			}
		};
		onTelClickListener = new Method.Action1<String>(){
			public void invoke(final String tel){
				final ActionSheet actionSheet = new ActionSheet(SpannableStringHelper.this.context);
				// The sheet offers a single option, so the chosen index is ignored and any
				// selection dials. tel still carries the tel: prefix added in parse.
				actionSheet.show(new String[]{UITools.getLocaleTextResource(R.string.dial)}, new Method.Action1<Integer>(){
					public void invoke(Integer index){
						actionSheet.hide();
						Util.callPhone(SpannableStringHelper.this.context, tel);
					}
				}, true);
			}
		};
		onEMailClickListener = new Method.Action1<String>(){
			public void invoke(final String email){
				final ActionSheet actionSheet = new ActionSheet(SpannableStringHelper.this.context);
				actionSheet.show(new String[]{UITools.getLocaleTextResource(R.string.send_email)}, new Method.Action1<Integer>(){
					public void invoke(Integer index){
						actionSheet.hide();

						// Builds a one-recipient list from the clicked address; the remaining
						// arguments to the email API are null.
						EmailToModel to = new EmailToModel();
						to.setAddress(email);
						ArrayList<EmailToModel> toList = new ArrayList<EmailToModel>();
						toList.add(to);

						ModuleApiManager.getEmailApi().startEMailSendActivity(context, null, null, toList, null);
					}
				}, true);
			}
		};
	}
	
	/**
	 * The passes do not exclude ranges already spanned by an earlier pass, so one piece of text
	 * can carry more than one span.
	 */
	public SpannableString parse(CharSequence text) {
		SpannableString s = new SpannableString(text);
		Matcher matcher = PatternUtil.LINK_FOR_VISIBLE_PATTERN.matcher(text);
		while(matcher.find()){
			String url = matcher.group();
			s.setSpan(new URLSpanNotUnderLine(url), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		matcher = PatternUtil.EMAIL_PATTERN.matcher(text);
		while(matcher.find()){
			String url = matcher.group();
			s.setSpan(new EMailSpan(url), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		matcher = PatternUtil.MOBILE_PATTERN_NEW.matcher(text);
		while(matcher.find()){
			// The prefix is stored in the span URL and reaches onTelClickListener unchanged: a
			// match of 5551234 is passed on as tel:5551234.
			String url = "tel:" + matcher.group();
			s.setSpan(new TelSpan(url), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return s;
	}

	/**
	 * Replaces the default link handler. There is no setter for the email handler, so only a
	 * subclass can change it, through the protected field.
	 */
	public void setOnHrefClickListener(Method.Action1<String> onHrefClickListener){
		this.onHrefClickListener = onHrefClickListener;
	}

	public void setOnTelClickListener(Method.Action1<String> onTelClickListener){
		this.onTelClickListener = onTelClickListener;
	}

	public DMessageModel getMsgEntity() {
		return msgEntity;
	}

	public void setMsgEntity(DMessageModel msgEntity) {
		this.msgEntity = msgEntity;
	}

	/**
	 * This class and the two below keep URLSpan's link colour but drop the underline. They send
	 * clicks to the helper's listener instead of URLSpan's default intent launch.
	 */
	protected class URLSpanNotUnderLine extends URLSpan {
		public URLSpanNotUnderLine(String url){
			super(url);
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false); // 去掉下换线
		}

		@Override
		public void onClick(View widget){
			onHrefClickListener.invoke(getURL());
		}
	}

	protected class TelSpan extends URLSpan {
		public TelSpan(String url){
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false); // 去掉下换线
		}

		@Override
		public void onClick(View widget){
			onTelClickListener.invoke(getURL());
		}
	}

	protected class EMailSpan extends URLSpan {
		public EMailSpan(String url){
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false); // 去掉下换线
		}

		@Override
		public void onClick(View widget){
			onEMailClickListener.invoke(getURL());
		}
	}
}
