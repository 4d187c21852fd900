/*
 * Feeds a RecyclerView with a fans list made of BlogAccountModel rows plus a LoaderView row that
 * requests further pages through TopPagingLoader. Follow state is kept in valueMap, keyed by
 * account id joined with account type, so it follows the account rather than its position. addData
 * keeps the loader at the end of mData and rebuilds the map. Binding the loader row starts the
 * next page, and binding an account row fills it and, when isSelf is true, wires a follow toggle
 * to process. process runs the BlogHelper call on a background thread and applies the new state to
 * valueMap and the row on the UI thread.
 */
package com.quaviro.sled.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.util.BlogEventBus;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.MicroblogPhotoUtil;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.TopPagingLoader;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroblogFansAdapter extends RecyclerView.Adapter {
    protected ProgressDialog progressDialog;
    private TopPagingLoader mTopPagingLoader;
    private List<Object> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    private LoaderView loaderView;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Follow flag per account: the key is getAccountId() followed by getAccountType() as text, and
     * the value is getIsFollow(). 1 means followed and any other value means not followed.
     */
    private Map<String, Integer> valueMap;
    /**
     * When false, the follow control keeps its inflated look and gets no click listener.
     */
    private boolean isSelf;
    private Activity mActivity;

    public MicroblogFansAdapter(Context context, Activity activity, TopPagingLoader topPagingLoader, List<Object> data, boolean isSelf) {
        this.mTopPagingLoader = topPagingLoader;
        this.mContext = context;
        this.mData = data;
        this.mActivity = activity;
        this.isSelf = isSelf;
        loaderView = new LoaderView(context);
        // Starts in LOADING, so binding the loader requests no page until its status is NORMAL.
        loaderView.setStatus(LoaderView.Status.LOADING);
        loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps retry only after a failed load (RELOAD).
                if(loaderView.getStatus() != LoaderView.Status.RELOAD){
                    return;
                }
                mTopPagingLoader.loadNextPage();
            }
        });
        mInflater = LayoutInflater.from(mContext);
        // The loader is not put in the list here; it first enters mData when addData appends it.
        initValue(mData);

    }

    public void initValue(List<Object> data) {
        mData = data;
        initValueData(data);
    }

    private void initValueData(List<Object> data) {
        if (data == null) {
            return;
        }
        // A new map is built on each call, so accounts no longer in the list drop out and model
        // values replace any earlier toggles.
        valueMap = new HashMap<String, Integer>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof BlogAccountModel) {
                BlogAccountModel blogAccountModel = (BlogAccountModel) data.get(i);
                // For example, id "42" with type 1 gives key "421". Two accounts with the same id
                // and type share one entry, and the later one in the list wins.
                valueMap.put(blogAccountModel.getAccountId() + blogAccountModel.getAccountType(), blogAccountModel.getIsFollow());
            }
        }
    }

    public void addData(List<BlogAccountModel> data) {

        // Removing and re-adding keeps the loader last; if it is not yet in the list the remove
        // does nothing and it is simply appended.
        mData.remove(loaderView);
        mData.addAll(data);
        mData.add(loaderView);
        initValueData(mData);
        notifyDataSetChanged();
    }

    /**
     * 获取加载更多器
     */
    public LoaderView getLoaderView() {
        return loaderView;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns null only when the list is empty; positions past the end still throw.
     */
    public Object getItem(int position) {
        if (mData.size() > 0) {
            return mData.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 1 comes from getItemViewType for the loader, and every holder of that type wraps
        // the one LoaderView.
        if (viewType == 1) {
            viewHolder = new RecyclerView.ViewHolder(loaderView) {
            };
        } else {
            // Inflated with no parent, so no layout params are set and the block below supplies
            // MATCH_PARENT width and WRAP_CONTENT height.
            viewHolder = new RecyclerView.ViewHolder(mInflater.inflate(R.layout.adapter_microblog_fans_item, null)) {
            };
        }

        if (viewHolder.itemView.getLayoutParams() == null) {
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Reaching the loader row in NORMAL status starts the next page; in COMPLETE status
            // the loader is hidden but keeps its space.
            if (loaderView.getStatus() == LoaderView.Status.NORMAL) {
                mTopPagingLoader.loadNextPage();
            } else if (loaderView.getStatus() == LoaderView.Status.COMPLETE) {
                loaderView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // Reports only the position; the parent, view and id arguments are null,
                        // null and 0.
                        mOnItemClickListener.onItemClick(null, null, position, 0);
                    }
                }
            });

            // Views are looked up anew on every bind instead of being kept on the RecyclerView
            // holder.
            final InnerViewHolder viewHolder = new InnerViewHolder();
            viewHolder.photoIv = (ImageView) holder.itemView.findViewById(R.id.photo_iv);
            viewHolder.nameTv = (TextView) holder.itemView.findViewById(R.id.name_tv);
            viewHolder.iconIv = (ImageView) holder.itemView.findViewById(R.id.icon_iv);
            viewHolder.relationTv = (TextView) holder.itemView.findViewById(R.id.relation_tv);
            viewHolder.relationLlyt = (LinearLayout) holder.itemView.findViewById(R.id.relation_llyt);
            viewHolder.splitLineView = holder.itemView.findViewById(R.id.split_line_fan_adapter);

            // Name and photo are reset to defaults first, so a recycled row shows no leftovers
            // from a previous account.
            viewHolder.nameTv.setText("");
            viewHolder.photoIv.setImageResource(R.drawable.contact_ic_all_users);

            // The row keeps the defaults above when getItem returns null.
            final BlogAccountModel model = (BlogAccountModel) getItem(position);
            if (model != null) {

                viewHolder.nameTv.setText(model.getAccountName());
                MicroblogPhotoUtil.setMicroblogPhoto(model, viewHolder.photoIv);

                if (isSelf) {
                    // Value 1 shows the followed look and any other value shows the follow button;
                    // a cancel stores 0, so the next bind shows the follow button.
                    if (valueMap.get(model.getAccountId() + model.getAccountType()) == 1) {
                        relationAttentioned(viewHolder);
                    } else {
                        relationAttention(viewHolder);
                    }
                    viewHolder.relationLlyt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is read again at click time, so a toggle made after binding
                            // decides the next action.
                            final Integer value = valueMap.get(model.getAccountId() + model.getAccountType());
                            if (value == 1) {
                                // A followed account gets a cancel request; any other account gets
                                // a follow request.
                                process(model, false, viewHolder, null);
                            } else {
                                process(model, true, viewHolder, null);
                            }
                        }
                    });
                }
            }


        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (mData == null)
            return 0;
        if (mData.get(position) instanceof LoaderView) {

            return 1;
        }

        return 0;
    }

    /**
     * Holder for one row's child views, rebuilt in each bind.
     */
    class InnerViewHolder {
        ImageView photoIv;
        TextView nameTv;
        ImageView iconIv;
        ImageView relationImg;
        TextView relationTv;
        LinearLayout relationLlyt;
        View splitLineView;
    }

    /**
     * Followed look: checkmark icon and the success text in grey on the followed background.
     */
    private void relationAttentioned(InnerViewHolder innerViewHolder) {
        innerViewHolder.relationLlyt.setBackgroundResource(R.drawable.blog_card_head_attentioned);
        innerViewHolder.iconIv.setImageResource(R.drawable.blog_card_head_checkmark_ic);
        innerViewHolder.relationTv.setText(UITools.getLocaleTextResource(R.string.add_attention_success));
        innerViewHolder.relationTv.setTextColor(Color.parseColor("#666666"));
    }

    /**
     * Not-followed look: plus icon and the follow text in white on the follow background.
     */
    private void relationAttention(InnerViewHolder innerViewHolder) {
        innerViewHolder.relationLlyt.setBackgroundResource(R.drawable.blog_card_head_attention);
        innerViewHolder.iconIv.setImageResource(R.drawable.blog_card_head_plus_ic);
        innerViewHolder.relationTv.setText(UITools.getLocaleTextResource(R.string.add_attention));
        innerViewHolder.relationTv.setTextColor(Color.WHITE);
    }

    /**
     * setCancelable(false) keeps the user from dismissing the dialog while the request runs.
     */
    private ProgressDialog createProgressDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    private void process(final BlogAccountModel currAccount, final boolean isAttention, final InnerViewHolder viewHolder, final Method.Action action) {
        // Message shown while the request runs; it differs between following and removing.
        String text = "";
        if (isAttention) {
            text = UITools.getLocaleTextResource(R.string.pay_attention);
        } else {
            text = UITools.getLocaleTextResource(R.string.remove_in_attention);
        }
        // With no network only a toast appears and no request is sent.
        if (NetworkUtil.checkNetwork(mContext)) {
            final ProgressDialog progressDialog = createProgressDialog(text);
            progressDialog.show();

            // BlogHelper runs off the UI thread. Map and view updates are posted with
            // runOnUiThread, while the dialog's success and error calls come from this thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    if (isAttention) {
                        if (BlogHelper.attention(currAccount.getAccountId(), currAccount.getAccountType())) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.add_attention_success), action);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posts the refresh string on the blog event bus, then stores
                                    // 1 under the account key so rebinding shows the followed
                                    // look.
                                    BlogEventBus.getInstance().getEventBus().post("refresh_blog_card_head_view");
                                    valueMap.put(currAccount.getAccountId() + currAccount.getAccountType(), 1);
                                    relationAttentioned(viewHolder);
                                }
                            });
                        } else {
                            progressDialog.error(UITools.getLocaleTextResource(R.string.attention_fail_try_again), null);
                        }
                    } else {
                        if (BlogHelper.cancelAttention(currAccount.getAccountId(), currAccount.getAccountType())) {
                            progressDialog.success(UITools.getLocaleTextResource(R.string.canceled), action);

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BlogEventBus.getInstance().getEventBus().post("refresh_blog_card_head_view");
                                    // Stores 0, so later binds and clicks treat this account as
                                    // not followed.
                                    valueMap.put(currAccount.getAccountId() + currAccount.getAccountType(), 0);
                                    relationAttention(viewHolder);
                                }
                            });
                        } else {
                            progressDialog.error(UITools.getLocaleTextResource(R.string.attention_fail_try_again), null);
                        }
                    }
                }
            }.start();
        } else {
            Toast.makeText(mContext, UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
        }

    }

}
