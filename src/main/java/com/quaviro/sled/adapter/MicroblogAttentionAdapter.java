/*
 * Feeds a RecyclerView with a followed-accounts list in which BlogAccountModel rows are followed
 * by one trailing LoaderView row that drives paging through TopPagingLoader. The shared list mData
 * holds both kinds of item, and valueData is a parallel array of follow flags, indexed by the same
 * positions. valueData is rebuilt from mData whenever data is set or appended. Binding the loader
 * row asks for the next page. Binding an account row fills its views and, when isSelf is true,
 * wires a follow toggle to process, which calls BlogHelper on a background thread and then updates
 * valueData and the row on the UI thread.
 */
package com.quaviro.sled.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import java.util.ArrayList;
import java.util.List;

public class MicroblogAttentionAdapter extends RecyclerView.Adapter {
    protected ProgressDialog progressDialog;
    private TopPagingLoader mTopPagingLoader;
    /**
     * Mixed list of BlogAccountModel entries plus the LoaderView, which addData keeps as the last
     * element.
     */
    private List<Object> mData;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private LoaderView loaderView;
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Follow flag for each position of mData, copied from getIsFollow; slots for non-account items
     * stay 0. Values 0 and 1 render as followed, and any other value renders as not followed.
     */
    private int[] valueData;
    /**
     * When false, the relation layout of each row is neither restyled nor given a click listener,
     * so no follow toggle is wired.
     */
    private boolean isSelf;

    public MicroblogAttentionAdapter(Context context, Activity activity, TopPagingLoader topPagingLoader, List<Object> data, boolean isSelf) {
        mTopPagingLoader = topPagingLoader;
        mContext = context;
        mData = data;
        this.isSelf = isSelf;
        mActivity = activity;
        mInflater = LayoutInflater.from(mContext);
        loaderView = new LoaderView(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        loaderView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        loaderView.setStatus(LoaderView.Status.LOADING);
        loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only retry paging after a failed load (RELOAD); in any other status the
                // loader ignores them.
                if(loaderView.getStatus() != LoaderView.Status.RELOAD){
                    return;
                }
                mTopPagingLoader.loadNextPage();
            }
        });
        // The loader is appended to the caller's own list, so that list gains this extra trailing
        // item.
        data.add(loaderView);

        initValue(mData);
    }

    /**
     * Replaces the backing list and rebuilds valueData from it; the RecyclerView is not notified
     * here.
     */
    public void initValue(List<Object> data) {
        mData = data;
        initValueData(data);
    }

    private void initValueData(List<Object> data) {
        if (data == null) {
            return;
        }
        // Sized to the whole list, loader included, so valueData[i] lines up with mData.get(i).
        valueData = new int[data.size()];
        for (int i = 0; i < valueData.length; i++) {
            if (data.get(i) instanceof BlogAccountModel) {
                valueData[i] = ((BlogAccountModel) data.get(i)).getIsFollow();
            }
        }
    }

    public void addData(List<BlogAccountModel> data) {
        // The loader is taken out and re-added so it stays the last row, e.g. [a, b, loader] plus
        // [c] becomes [a, b, c, loader].
        mData.remove(loaderView);
        mData.addAll(data);
        mData.add(loaderView);

        // Every flag is rebuilt from the models' getIsFollow values, not only the flags for the
        // newly added page.
        initValueData(mData);
        notifyDataSetChanged();
    }

    public void clearData() {

        // Leaves only the loader row in the list; valueData and the RecyclerView are not refreshed
        // by this method.
        mData.clear();
        mData.add(loaderView);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the loader row and 0 an account row; onCreateViewHolder and
        // onBindViewHolder branch on these values.
        if (mData == null)
            return 0;
        if (mData.get(position) instanceof LoaderView)
            return 1;
        return 0;
    }

    /**
     * Returns null only for an empty list; an index past the end still throws from List.get.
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
        if (viewType == 1) {
            // Every loader holder wraps the same LoaderView instance, which matches the list
            // holding a single loader item.
            viewHolder = new RecyclerView.ViewHolder(loaderView) {
            };
        } else {
            // Inflated without a parent, so the root has no layout params and the check below
            // gives it full width and wrapped height.
            viewHolder = new RecyclerView.ViewHolder(mInflater.inflate(R.layout.adapter_microblog_attention_item, null)) {
            };
        }

        // The loader already carries layout params from the constructor, so it skips this branch.
        if (viewHolder.itemView.getLayoutParams() == null) {
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Binding the loader means the list has reached its end: in NORMAL status that starts
            // the next page, and in COMPLETE status the loader is hidden but keeps its space.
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
                        // Only the position is meaningful; the parent, view and id arguments are
                        // passed as null, null and 0.
                        mOnItemClickListener.onItemClick(null, null, position, 0);
                    }
                }
            });

            // A fresh holder is built and its views looked up on every bind rather than stored on
            // the RecyclerView holder.
            final InnerViewHolder viewHolder = new InnerViewHolder();
            viewHolder.photoIv = (ImageView) holder.itemView.findViewById(R.id.photo_iv);
            viewHolder.nameTv = (TextView) holder.itemView.findViewById(R.id.name_tv);
            viewHolder.iconIv = (ImageView) holder.itemView.findViewById(R.id.icon_iv);
            viewHolder.relationTv = (TextView) holder.itemView.findViewById(R.id.relation_tv);
            viewHolder.splitLineView = holder.itemView.findViewById(R.id.split_line_microblog_attention);
            viewHolder.relationLlyt = (LinearLayout) holder.itemView.findViewById(R.id.relation_llyt);
            // The cast relies on every non-loader item being a BlogAccountModel, which
            // getItemViewType routes here.
            final BlogAccountModel model = (BlogAccountModel) mData.get(position);
            viewHolder.nameTv.setText(model.getAccountName());
            // Clears any image left from a recycled row before the photo for this account is set.
            viewHolder.photoIv.setImageDrawable(null);
            MicroblogPhotoUtil.setMicroblogPhoto(model, viewHolder.photoIv);

            if (isSelf) {
                // 0 and 1 both show the followed look; other values, such as the -1 stored after a
                // successful cancel, show the follow button.
                if (valueData[position] == 1) {
                    relationAttentioned(viewHolder);
                } else if (valueData[position] == 0) {
                    relationAttentioned(viewHolder);
                } else {
                    relationAttention(viewHolder);
                }
                viewHolder.relationLlyt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same split picks the action: a row showing followed sends a cancel
                        // and any other row sends a follow. The position used is the one captured
                        // at bind time.
                        if (valueData[position] == 0 || valueData[position] == 1) {
                            //执行取消关注
                            process(model, false, position, viewHolder, null);
                        } else {
                            //执行关注
                            process(model, true, position, viewHolder, null);
                        }
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    /**
     * 获取加载更多器
     */
    public LoaderView getLoaderView() {
        return loaderView;
    }


    /**
     * Plain holder for the child views of one account row, filled in onBindViewHolder.
     */
    class InnerViewHolder {
        ImageView photoIv;
        TextView nameTv;
        ImageView iconIv;
        TextView relationTv;
        View splitLineView;
        LinearLayout relationLlyt;
    }


    /**
     * Followed look: followed background, checkmark icon, and the success text in grey.
     */
    private void relationAttentioned(InnerViewHolder innerViewHolder) {


        innerViewHolder.relationLlyt.setBackgroundResource(R.drawable.blog_card_head_attentioned);
        innerViewHolder.iconIv.setImageResource(R.drawable.blog_card_head_checkmark_ic);
        innerViewHolder.relationTv.setText(UITools.getLocaleTextResource(R.string.add_attention_success));
        innerViewHolder.relationTv.setTextColor(Color.parseColor("#666666"));
    }

    /**
     * Not-followed look: follow background, plus icon, and the follow text in white.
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

    private void process(final BlogAccountModel currAccount, final boolean isAttention, final int position, final InnerViewHolder viewHolder, final Method.Action action) {
        // The dialog message depends on the direction, following or cancelling.
        String text = "";
        if (isAttention) {
            text = UITools.getLocaleTextResource(R.string.pay_attention);
        } else {
            text = UITools.getLocaleTextResource(R.string.please_wait_while_canceling);
        }
        // Without network only a toast is shown and no request is made.
        if (NetworkUtil.checkNetwork(mContext)) {
            final ProgressDialog progressDialog = createProgressDialog(text);
            progressDialog.show();

            // BlogHelper runs off the UI thread. The dialog's success and error calls are made
            // from this thread, while valueData and the row views change only inside
            // runOnUiThread.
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
                                    // 0, which onBindViewHolder shows as followed.
                                    BlogEventBus.getInstance().getEventBus().post("refresh_blog_card_head_view");
                                    valueData[position] = 0;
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
                                    // -1 lies outside 0 and 1, so later binds and clicks treat
                                    // this row as not followed.
                                    valueData[position] = -1;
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
            Toast.makeText(mContext, R.string.problem_with_network_please_check_and_retry, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Collects account ids in list order and skips the loader and null items, so three accounts
     * plus the loader give three ids.
     */
    public ArrayList<String> getIds() {
        ArrayList<String> ids = new ArrayList<>();

        if (mData != null && !mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                Object object = mData.get(i);
                if (object != null && object instanceof BlogAccountModel) {
                    BlogAccountModel accountModel = (BlogAccountModel) object;
                    ids.add(accountModel.getAccountId());
                }

            }
        }

        return ids;
    }
}
