/*
 * Shows the user's pending to-do tasks as a paged list, ten per request, and marks unread tasks.
 * loadData clears the paging cursor, and each loadDataing call fetches the next page using the
 * start time of the last item seen. On the first page, if a list of unread task IDs has been set
 * and none of them appear, a long toast tells the user. setUnReadTaskIdList must therefore be
 * called before loadData, both for that check and for the row markers.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.TWTodoTaskModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.listitem.TWTodoItemView;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;

import java.util.List;

public class TWTodoListView extends PageRefreshListView {

    /**
     * Paging cursor: start time in milliseconds of the last task loaded; null asks for the first
     * page.
     */
    protected Long lastCreatedTime;
    protected List<String> unReadTaskIdList;

    public TWTodoListView(Context context) {
        super(context);
    }

    public TWTodoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWTodoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();
        setPageSize(10);
        setAdapter(new BaseAdapter() {
            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // Type 0 rows are tasks; other types are left to the base adapter.
                if (getItemViewType(position) == 0) {
                    TWTodoTaskModel model = (TWTodoTaskModel) dataList.get(position);
                    TWTodoItemView itemView = TWTodoItemView.getView(getContext(), convertView, model);
                    // The marker is set in both branches because convertView may be a recycled row
                    // that still shows the previous task's state.
                    if(unReadTaskIdList != null && unReadTaskIdList.contains(model.getId()))
                        itemView.unReadView.setVisibility(VISIBLE);
                    else
                        itemView.unReadView.setVisibility(INVISIBLE);
                    return itemView;
                } else {
                    return super.getView2(position, convertView, parent);
                }
            }

            @Override
            protected int getPaddingLeftDip() {
                return 8;
            }
        });
    }

    /**
     * The list is kept by reference and is read both while rows are bound and during the first
     * page load.
     */
    public void setUnReadTaskIdList(List<String> unReadTaskIdList){
        this.unReadTaskIdList = unReadTaskIdList;
    }

    @Override
    public void loadData() {
        // Clearing the cursor makes the next loadDataing treat its page as the first, which also
        // turns on the unread check.
        lastCreatedTime = null;
        super.loadData();
    }

    @Override
    protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
        List<Object> data = TeamWorkBusiness.getWaitTodoList(10, lastCreatedTime);
        // on the first page, tell the user if the unread tasks were already handled elsewhere
        if(lastCreatedTime == null && unReadTaskIdList != null && unReadTaskIdList.size() > 0){
            // Example: with unread IDs {a, b}, a first page holding {c, a} stops at a and posts no
            // toast, while a page holding {c, d}, or an empty page, posts it.
            boolean finded = false;
            for(Object obj : data){
                TWTodoTaskModel flowTaskModel = (TWTodoTaskModel) obj;
                if(unReadTaskIdList.contains(flowTaskModel.getId())){
                    finded = true;
                    break;
                }
            }
            if(!finded){
                CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_other_devices), Toast.LENGTH_LONG);
            }
        }
        if(data.size() > 0){
            TWTodoTaskModel flowTaskModel = (TWTodoTaskModel) data.get(data.size() - 1);
            // The last task's start time becomes the cursor for the next page; an empty page
            // leaves the cursor unchanged.
            lastCreatedTime = flowTaskModel.getStartTime().getTime();
        }
        return data;
    }
}
