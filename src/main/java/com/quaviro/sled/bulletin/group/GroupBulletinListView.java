/*
 * Loads a group's bulletins page by page over a POST request and hands them to the shared list
 * view as BulletinModel rows. Paging is keyed by time: lastQueryTime holds the creation time of
 * the previous page's last row and is sent with the next request, and loadData clears it. Each
 * successful page also saves the server's bulletin total on the local group record.
 */
package com.quaviro.sled.bulletin.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaviro.sled.bulletin.BulletinListItemViewAbstract;
import com.quaviro.sled.bulletin.BulletinListViewAbstract;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.OObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupBulletinListView extends BulletinListViewAbstract {
	protected String groupId;
	/**
	 * Millisecond timestamp cursor. While it is null, the request carries no lastQueryTime.
	 */
	protected Long lastQueryTime;
	
	public GroupBulletinListView(Context context) {
		super(context);
	}
	
	public GroupBulletinListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GroupBulletinListView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public void loadData() {
		super.loadData();
	    // Clearing the cursor after the base reload makes the next loadDataing call omit
	    // lastQueryTime.
	    lastQueryTime = null;
	}

	@Override
	protected BulletinListItemViewAbstract createBulletinItemView(View convertView, BulletinModel model) {
		return GroupBulletinListItemView.getView(getContext(), convertView, model);
	}

	@Override
	protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
		String url = "odata/listAndTotalGroupBulletin?$format=json";
		JSONObject paramJson = new JSONObject();
		paramJson.put("top", pageSize);
		paramJson.put("groupId", groupId);
		if(lastQueryTime != null) {
		    // Send the previous page's last creation time minus 1 ms
	        paramJson.put("lastQueryTime", lastQueryTime - 1);
		}
		JSONObject resultObject = HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, paramJson, null);
		DataResult<String> dataResult = new DataResult<String>();
        // The response carries the real result as a JSON string under "listAndTotalGroupBulletin",
        // so it is parsed a second time before DataResult reads it. A failed result becomes a
        // CustomException carrying the server message.
        dataResult.init(new JSONObject(resultObject.getString("listAndTotalGroupBulletin")));
        if(!dataResult.isS()) {
        	throw new CustomException(dataResult.getM());
        }else{
        	List<Object> datas = new ArrayList<Object>();
        	JSONObject objectData = new JSONObject(dataResult.getR());
        	
        	// totalCount is optional. When it is present and the group exists locally, the
        	// bulletin count is saved so the stored value matches the server.
        	Integer totalCount = JsonUtil.getInteger(objectData, "totalCount", null);
        	if(totalCount != null) {
        		DGroupModel groupModel = DGroupModel.getById(groupId);
        		if(groupModel != null) {
        			groupModel.setBulletinCount(totalCount);
        			groupModel.save();
        		}
        	}
        	JSONArray jarray = objectData.getJSONArray("pageList");
	        int len = jarray.length();
	        // On an empty page the loop never runs, and the cursor keeps its previous value.
	        for(int i = 0; i < len; i++) {
	        	JSONObject jitem = jarray.getJSONObject(i);
	        	BulletinModel item = new BulletinModel();
	        	ModelHelper.fill(item, jitem);
	        	datas.add(item);
	        	
	        	if(i == len - 1) {
	        		// Remember the last item's creation time as the paging cursor
	        		lastQueryTime = item.getCreatedDate().getTime();
	        	}
	        }
	        return datas;
        }
	}
}
