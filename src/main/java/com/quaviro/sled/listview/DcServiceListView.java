/*
 * Lists the services returned by the service API, one row per ServiceModel. loadData installs the
 * adapter on first use and then runs the base class's loading, which calls loadDataing for the
 * rows. Usage statistics from the server are cleared before display.
 */
package com.quaviro.sled.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.http.DcServiceApi;
import com.quaviro.sled.listitem.DcServiceListItemView;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.PageRefreshListView;

import java.util.ArrayList;
import java.util.List;

import rx.extension.RxHelper;

public class DcServiceListView extends PageRefreshListView{

    public DcServiceListView(Context context) {
        super(context);
    }

    public DcServiceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DcServiceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void initialize() {
        super.initialize();
        // One very large page, so the full service list is fetched in a single load.
        this.setPageSize(99999);
    }

    public void loadData() {
        if(adapter == null) {
            setAdapter(new BaseAdapter() {
                @Override
                public View getView2(int position, View convertView, ViewGroup parent) {
                    View view = null;
                    int type = getItemViewType(position);
                    // Type 0 rows hold ServiceModel entries; other types, such as loader rows,
                    // fall through to the base adapter.
                    if (type == 0) {
                        final ServiceModel item = (ServiceModel) dataList.get(position);
                        view = DcServiceListItemView.getView(getContext(), convertView, item);
                    } else {
                        view = super.getView2(position, convertView, parent);
                    }

                    return view;
                }
            });
        }
        super.loadData();
    }

    protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
        try {
            // Takes the first result emitted by the service list request.
            List<ServiceModel> tmpData = RxHelper.getNextFirstResult(DcServiceApi.getServiceList());
            for (ServiceModel m: tmpData){
                // Usage count and last-used time are zeroed on every item, so rows never show
                // stale usage data from the server.
                m.setUsedCount(0);
                m.setLastUsedTime(0L);
            }
            List<Object> data = new ArrayList<>();
            data.addAll(tmpData);
            return data;
        } catch (Throwable e) {
            // Wraps any Throwable, including Errors, so the method keeps its checked-exception
            // signature.
            throw new Exception(e);
        }
    }
}
