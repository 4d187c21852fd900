/*
 * Shows the signed-in user's stored blog notification messages in a list and keeps each message's
 * deleted state in step with blog, comment and reply deletions. initData loads unread messages, or
 * all messages, on an IO thread. It then fills the shared data list on the main thread, marks
 * everything up to the first entry's time as read, and sends a read instruction from a separate
 * thread. Deletion events reach onBlogDelete through the event bus while the fragment is
 * registered; the static doBlogDelete applies the same changes to stored rows only while none is
 * registered. BlogDelete works out which kind of deletion an event is, and BlogMessageItem draws
 * one row and opens the matching detail screen.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.BlogEventBus;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NotifyUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.BlogTextView;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.ViewUtil;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BlogMessageFragment extends CMBaseFragment {

	/**
	 * True from onViewCreated until onDestroy. doBlogDelete checks it so stored rows are changed
	 * there only while no fragment is registered to handle the event itself.
	 */
	public static boolean isListenerActive = false;

	private BaseAdapter listViewAdapter;

	private View backView;
	private View clearView;

	private View resultLayout;
	private ListView listView;
	/**
	 * Shared by the adapter, the clear action and the deletion worker. initData replaces it with
	 * each loaded list.
	 */
	private List<BlogMessageModel> data = new ArrayList<BlogMessageModel>();
	private DisposableObserver<List<BlogMessageModel>> getDataSubscription;

	private DisposableObserver<Boolean> deleteStateSubscription;

	/**
	 * Set by onBlogDelete when a shown message changed state. onResume reads it and clears it, so
	 * the list is redrawn once instead of on every event.
	 */
	private boolean notifyDataSetChanged;

	private String userId;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.blog_messages_aboutme, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		isListenerActive = true;
		BlogEventBus.getInstance().registerEventBus(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (notifyDataSetChanged) {
			if (listViewAdapter != null) {
				notifyDataSetChanged = false;
				listViewAdapter.notifyDataSetChanged();
			}
		}
	}

	private void initData() {
		// Any load still running is dropped first, so only the newest load's result reaches the
		// list.
		if(getDataSubscription != null && !getDataSubscription.isDisposed()) {
			getDataSubscription.dispose();
		}
		Observable.create(new ObservableOnSubscribe<List<BlogMessageModel>>() {
			@Override
            public void subscribe(ObservableEmitter<List<BlogMessageModel>> emitter) throws Exception {
				userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
				// The intent extra defaults to true. If there are no unread messages, the full
				// list is shown instead, so the screen is not empty while older messages exist.
				boolean isShowUnreadMessages =  getIntent().getBooleanExtra("UnreadMessages", true);
				List<BlogMessageModel> list;
                if (isShowUnreadMessages) {
					list = BlogMessageModel.getUnreadMessageList(userId);
					if (list.isEmpty()) {
						list = BlogMessageModel.getMessageList();
					}
				} else {
					list = BlogMessageModel.getMessageList();
				}
				emitter.onNext(list);
            }
        } ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
		.subscribe(getDataSubscription = new DisposableObserver<List<BlogMessageModel>>() {
			@Override
			public void onNext(List<BlogMessageModel> blogMessageModels) {

				// The loaded list is stored on the main thread and the adapter is refreshed.
				data = blogMessageModels;
				// The adapter already reads the new list here. getCount returns 0 for a null list,
				// so this refresh cannot fail before the null case below is handled.
				listViewAdapter.notifyDataSetChanged();
				if (data == null) {
					data = new ArrayList<BlogMessageModel>();
					setNoDataView();
				} else {
					if (data.size() > 0) {
						// The first entry's time is used as the read mark. setReadAll and the
						// instruct model both take it, so the stored state and the reported state
						// use the same point.
						final long time = data.get(0).getTime();
						BlogMessageModel.setReadAll(userId, time);
						NotifyUtil.refreshDcDynamicText("");
						setHasDataView();

						// The instruct is sent from a plain thread, off the main thread. Any
						// failure, including a missing client, is caught and printed so it never
						// reaches the UI.
						Thread thread = new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									MessageReadedInstructModel model = new MessageReadedInstructModel();
									model.setMsgId(UUID.randomUUID().toString());
									model.setLastSendTime(time);
									model.setCmd(98);
									MessageService.getClient().sendMessageReadedInstruct(model);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();
					}
				}

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onComplete() {

			}
		});
	}


	/**
	 * Runs when no fragment is listening. It loads every stored message and applies the same state
	 * rules as onBlogDelete inside one ActiveAndroid transaction. No observer is attached, so
	 * nothing reacts when it finishes.
	 */
	public static void doBlogDelete(final BlogDelete blogDelete) {
		if (isListenerActive) {
			return;
		}
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
				List<BlogMessageModel> updateData = BlogMessageModel.getMessageList();
				// With nothing stored, the task returns without completing or opening a
				// transaction.
				if (updateData == null || updateData.isEmpty()){
					return;
				}

				ActiveAndroid.beginTransaction();
				try {
					for (int i = 0; i < updateData.size(); i++) {
						BlogMessageModel model = updateData.get(i);
						// The checks run reply, then comment, then blog, and at most one matches
						// for a given event. State 1 is never lowered, and a reply deletion (3)
						// never overwrites a comment deletion (2). Example: a row in state 3 that
						// gets a comment deletion becomes 2; a later reply deletion leaves it at
						// 2.
						if (blogDelete.isReplyDeleted(model)) {
							if (model.getDeleteState() == 0) {
								model.setDeleteState(3);
								model.save();
							}
						} else if (blogDelete.isCommentDeleted(model)) {
							if (model.getDeleteState() == 0 || model.getDeleteState() == 3) {
								model.setDeleteState(2);
								model.save();
							}
						} else if (blogDelete.isBlogDeleted(model)) {
							if (model.getDeleteState() != 1) {
								model.setDeleteState(1);
								model.save();
							}
						}
					}
					// The transaction is marked successful only when every save went through. If
					// an exception is thrown, endTransaction rolls back all the changes from this
					// pass.
					ActiveAndroid.setTransactionSuccessful();
					emitter.onComplete();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ActiveAndroid.endTransaction();
				}
			}
		}).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
				.subscribe();
	}

	/**
	 * 博客及评论删除刷新
	 */
	@Subscribe
	public void onBlogDelete(final BlogDelete blogDelete) {
		// With nothing shown there is nothing to update. Otherwise, a pass still running for an
		// earlier event is dropped before the new one starts.
		if (data == null || data.isEmpty()) {
			return;
		} else if (deleteStateSubscription != null && !deleteStateSubscription.isDisposed()) {
			deleteStateSubscription.dispose();
		}
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
				try {
					ActiveAndroid.beginTransaction();
					// Becomes true when any shown message matches the event, even if its state was
					// already final. That still asks for a redraw.
					boolean isNotify = false;
					for (int i = 0; i < data.size(); i++) {
						BlogMessageModel model = data.get(i);
						// The changes are made on the same model objects the adapter shows, so a
						// redraw is enough and no reload is needed.
						if (blogDelete.isReplyDeleted(model)) {
							isNotify = true;
							if (model.getDeleteState() == 0) {
								model.setDeleteState(3);
								model.save();
							}
						} else if (blogDelete.isCommentDeleted(model)) {
							isNotify = true;
							if (model.getDeleteState() == 0 || model.getDeleteState() == 3) {
								model.setDeleteState(2);
								model.save();
							}
						} else if (blogDelete.isBlogDeleted(model)) {
							isNotify = true;
							if (model.getDeleteState() != 1) {
								model.setDeleteState(1);
								model.save();
							}
						}
					}
					ActiveAndroid.setTransactionSuccessful();
					emitter.onNext(isNotify);
					emitter.onComplete();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ActiveAndroid.endTransaction();
				}
			}
		}).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(deleteStateSubscription = new DisposableObserver<Boolean>() {
			@Override
			public void onNext(Boolean isNotify) {
				// The refresh is not done here. It is deferred to onResume through the flag.
				if (isNotify) {
					notifyDataSetChanged = true;
				}
			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	public void onDestroy() {
		// Both pending subscriptions are dropped and the fragment leaves the event bus before
		// isListenerActive is cleared. After that point, doBlogDelete takes over updating stored
		// rows.
		if (getDataSubscription != null && !getDataSubscription.isDisposed()) {
			getDataSubscription.dispose();
		}
		if (deleteStateSubscription != null && !deleteStateSubscription.isDisposed()) {
			deleteStateSubscription.dispose();
			deleteStateSubscription = null;
		}
		BlogEventBus.getInstance().unregisterEventBus(this);
		isListenerActive = false;
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		super.initViews();

		backView = findViewById(R.id.back_view);
		clearView = findViewById(R.id.clear_view);
		listView = (ListView) findViewById(R.id.message_lv);

		resultLayout = findViewById(R.id.result_llyt);

		// The adapter has to exist before initData runs, because initData's onNext calls
		// notifyDataSetChanged on it.
		bindListView();

		initData();
	}

	private void setNoDataView() {
		resultLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void setHasDataView() {
		resultLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void bindListView() {
		ViewUtil.initListViewStyle(listView);
		// The result layout is also the list's empty view. setNoDataView and setHasDataView set
		// the same two views explicitly.
		listView.setEmptyView(findViewById(R.id.result_llyt));
		listView.setAdapter(listViewAdapter = new BaseAdapter() {
			@Override
			public int getCount() {

				return data == null ? 0 : data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are recycled. setModel has to reset everything a previous model may
					// have set on the view.
					convertView = new BlogMessageItem(baseActivity);
				}
				((BlogMessageItem) convertView).setModel(data.get(position));

				return convertView;
			}

		});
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

		clearView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation dialog appears only when the list is not empty. After
				// confirming, the in-memory list, the adapter and the stored messages are all
				// cleared, and the empty view is shown.
				if (data.size() > 0) {
					new CommonDialog(baseActivity).showCommonDialog(
							getString2(R.string.clear_all_message),
							getString2(R.string.sure_you_to_empty_the_related_dynamic), new Method.Action1<String>() {
								@Override
								public void invoke(String p) {
									data.clear();
									((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
									BlogMessageModel.clear();
									setNoDataView();
								}
							});
				}
			}
		});
	}

	/**
	 * Describes one deletion. The set of non-empty ids picks the kind: blogId alone means a blog,
	 * blogId with commentId means a comment, and all three mean a reply.
	 */
	public static class BlogDelete {

		String blogId;
		String commentId;
		String srcCommentId;

		public BlogDelete(String blogId, String commentId, String srcCommentId) {
			this.blogId = blogId;
			this.commentId = commentId;
			this.srcCommentId = srcCommentId;
		}

		/**
		 * Applies only to a deletion with blogId set and both comment ids empty. It matches every
		 * message on that blog.
		 */
		boolean isBlogDeleted(BlogMessageModel m) {
			if (TextUtils.isEmpty(blogId) || !TextUtils.isEmpty(commentId)
					|| !TextUtils.isEmpty(srcCommentId)) {
				return false;
			}
			if (m == null) {
				return false;
			}
			return blogId.equals(m.getBlogId());
		}

		/**
		 * Applies only to a deletion with blogId and commentId set and no srcCommentId. A message
		 * that is itself a reply is matched on its srcCommentId. Example: deletion
		 * ("b1","c1",null) matches a reply row with blogId b1, srcCommentId c1 and commentId r5,
		 * so replies under the deleted comment are caught too.
		 */
		boolean isCommentDeleted(BlogMessageModel m) {
			if (TextUtils.isEmpty(blogId) || TextUtils.isEmpty(commentId)
					|| !TextUtils.isEmpty(srcCommentId)) {
				return false;
			}
			if (m == null) {
				return false;
			}
			if (TextUtils.isEmpty(m.getSrcCommentId())) {
				return blogId.equals(m.getBlogId()) && commentId.equals(m.getCommentId());
			} else {
				return blogId.equals(m.getBlogId()) && commentId.equals(m.getSrcCommentId());
			}
		}

		/**
		 * Applies only when all three ids are set. It matches the one message with the same blog,
		 * comment and source comment.
		 */
		boolean isReplyDeleted(BlogMessageModel m) {
			if (TextUtils.isEmpty(blogId) || TextUtils.isEmpty(commentId)
					|| TextUtils.isEmpty(srcCommentId)) {
				return false;
			}
			if (m == null) {
				return false;
			}
			return blogId.equals(m.getBlogId()) && commentId.equals(m.getCommentId())
					&& srcCommentId.equals(m.getSrcCommentId());
		}
	}

	/**
	 * 单个item
	 */
	public class BlogMessageItem extends FrameLayout {

		ImageView iconImageView;

		TextView nameTextView;
		BlogTextView contentTextView;
		TextView dateTextView;
		ImageView blogContentImage;
		BlogTextView blogContentTextView;

		BlogMessageModel model;

		/**
		 * Converts 13 dp to pixels once per row and uses that as the square bounds of the action
		 * icon.
		 */
		int dp13 = UnitConverter.dip2px(getContext(), 13);

		BlogMessageItem(Context context) {
			super(context);

			LayoutInflater.from(context).inflate(R.layout.blog_message_item, this);

			this.iconImageView = (ImageView) findViewById(R.id.img_icon);

			this.nameTextView = (TextView) findViewById(R.id.tv_name);
			this.contentTextView = (BlogTextView) findViewById(R.id.tv_content);
			this.dateTextView = (TextView) findViewById(R.id.tv_date);
			this.blogContentImage = (ImageView) findViewById(R.id.img_blog_content);
			this.blogContentTextView = (BlogTextView) findViewById(R.id.tv_blog_content);

			contentTextView.setHasDfaultLongClick(false);
			contentTextView.setHasRichTextClickEvent(false);
			blogContentTextView.setHasDfaultLongClick(false);
			blogContentTextView.setHasRichTextClickEvent(false);

		}

		public void setModel(final BlogMessageModel model) {
			this.model = model;

			if (model == null) {
				return;
			}

			ModuleApiManager.getContactApi().setAvatar(iconImageView, CommonStatic.accountTypeToTalkWithType(model.getFromType()), model.getFromId(), model.getFromName());

			// A blank sender name falls back to the locally stored user. If none is found, "???"
			// is shown.
			if (!StringUtil.isNullOrWhiteSpace(model.getFromName())) {
				nameTextView.setText(model.getFromName());
			} else {
				DUserModel user = null;
				user = DUserModel.getUserById(model.getFromId());
				nameTextView.setText(user == null ? "???" : user.getName());
			}

			Drawable drawable = null;
			// The action type picks the icon shown beside the content. Types 3 and 6 share one
			// icon, and types 5 and 8 share another. Case 4 leaves the compound drawables as they
			// were, while any unlisted type clears them.
			switch (model.getActionType()) {
			case 0:
				drawable = getResources().getDrawable(R.drawable.blog_icon_forward_p);
				drawable.setBounds(0, 0, dp13, dp13);
				this.contentTextView.setCompoundDrawables(drawable, null, null, null);
				break;
			case 3:
				drawable = getResources().getDrawable(R.drawable.blog_icon_praise_p);
				drawable.setBounds(0, 0, dp13, dp13);
				this.contentTextView.setCompoundDrawables(drawable, null, null, null);
				break;
			case 8:
				drawable = getResources().getDrawable(R.drawable.blog_icon_shared_p);
				drawable.setBounds(0, 0, dp13, dp13);
				this.contentTextView.setCompoundDrawables(drawable, null, null, null);
				break;
			case 4:
				break;
			case 5:
				drawable = getResources().getDrawable(R.drawable.blog_icon_shared_p);
				drawable.setBounds(0, 0, dp13, dp13);
				this.contentTextView.setCompoundDrawables(drawable, null, null, null);
				break;
			case 6:
				drawable = getResources().getDrawable(R.drawable.blog_icon_praise_p);
				drawable.setBounds(0, 0, dp13, dp13);
				this.contentTextView.setCompoundDrawables(drawable, null, null, null);
				break;
			default:
				this.contentTextView.setCompoundDrawables(null, null, null, null);
				break;
			}
			// This runs after the switch, so for deleted states (1, 2, 3) the icon just set is
			// cleared again. The content is replaced by a deleted notice in the date's text
			// colour.
			if (model.getDeleteState() == 0) {
				this.contentTextView.setBlogText(model.getText());
				this.contentTextView.setMovementMethod(null);
				this.contentTextView.setTextColor(getResources2().getColor(R.color.blog_src_content_color));
			} else if (model.getDeleteState() == 1) {
				this.contentTextView.setCompoundDrawables(null, null, null, null);
				this.contentTextView.setBlogText(UITools.getLocaleTextResource(R.string.blog_deleted));
				this.contentTextView.setTextColor(dateTextView.getTextColors());
			} else if (model.getDeleteState() == 2 || model.getDeleteState() == 3) {
				this.contentTextView.setCompoundDrawables(null, null, null, null);
				this.contentTextView.setBlogText(UITools.getLocaleTextResource(R.string.comment_deleted));
				this.contentTextView.setTextColor(dateTextView.getTextColors());
			}

			dateTextView.setText(DateUtil.showTime(new Date(model.getTime())));

			// The old bitmap is cleared first, so a recycled row does not keep the previous
			// message's image while the new one loads or when there is no thumbnail.
			blogContentImage.setImageBitmap(null);
			String path = model.getBlogThumb();
			if (!StringUtil.isNullOrWhiteSpace(path)) {
				blogContentImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(path, blogContentImage);
			}

			blogContentTextView.setBlogText(model.getBlogBrief());

			blogContentTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startBlogDetailWithCommentId();
				}
			});

			contentTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startBlogDetailWithCommentId();
				}
			});

			nameTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the name and tapping the avatar both open the sender's card, using
					// the name as shown. That may be the "???" fallback.
					ModuleApiManager.getMicroblogApi().goMicroblogCardActivity(baseActivity,
							nameTextView.getText().toString(),
							model.getFromId(),
							model.getFromType()
					);
				}
			});

			iconImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ModuleApiManager.getMicroblogApi().goMicroblogCardActivity(baseActivity,
							nameTextView.getText().toString(),
							model.getFromId(),
							model.getFromType()
					);
				}
			});

			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startBlogDetailWithCommentId();
				}
			});

			ViewUtil.setAllChildViewOnClickListener(this, new OnClickListener() {
				@Override
				public void onClick(View v) {
					startBlogDetailWithCommentId();
				}
			}, null);
		}

		/**
		 * Picks the target screen from which ids the message has. All three ids open comment
		 * detail for the reply. Blog and comment ids open comment detail. Anything else opens blog
		 * detail. Example: srcCommentId c1 and commentId r5 send comment id c1 and reply id r5.
		 */
		private void startBlogDetailWithCommentId() {
			if (model == null) {return;}
			Intent intent;
			if (!TextUtils.isEmpty(model.getBlogId()) && !TextUtils.isEmpty(model.getSrcCommentId()) && !TextUtils.isEmpty(model.getCommentId())) {
				intent = ModuleApiManager.getMicroblogApi().getBlogCommentDetailIntent(baseActivity);
				intent.putExtra("intent_comment_id", model.getSrcCommentId());
				intent.putExtra("intent_reply_id", model.getCommentId());
			} else if (!TextUtils.isEmpty(model.getBlogId()) && !TextUtils.isEmpty(model.getCommentId())) {
				intent = ModuleApiManager.getMicroblogApi().getBlogCommentDetailIntent(baseActivity);
				intent.putExtra("intent_comment_id", model.getCommentId());
			} else {
				intent = ModuleApiManager.getMicroblogApi().getBlogDetailIntent(baseActivity);
			}
			// The blog id and the share flag are added in every branch, including blog detail.
			intent.putExtra("intent_blog_id", model.getBlogId());
			intent.putExtra("intent_from_share", true);
			baseActivity.startActivity(intent);
		}
	}
}
