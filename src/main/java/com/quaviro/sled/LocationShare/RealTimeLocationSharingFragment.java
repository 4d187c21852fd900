package com.quaviro.sled.LocationShare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DLocationShareMemberModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The real-time location sharing screen of one conversation. It joins the conversation's share (or
 * starts it) with the first position fix, sends each later fix, and shows every member on the map
 * and in the avatar strip as the share's messages report them joining, moving and leaving.
 * "Back" keeps sharing in the background; the exit button leaves the share.
 */
public class RealTimeLocationSharingFragment extends CMBaseFragment {
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected String talkWithCompany;

    protected MapView mapView;
    protected RecyclerView peopleView;
    protected final List<LocationPostion> members = new ArrayList<>();
    protected boolean isStartSent;
    protected boolean isFirstFix = true;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        talkWithId = intent.getStringExtra("talk_with_id_intent_flag");
        talkWithType = intent.getIntExtra("talk_with_type_intent_flag", 1);
        talkWithCompany = intent.getStringExtra("talk_with_company_intent_flag");
        talkWithName = intent.getStringExtra("talk_with_name_intent_flag");
        return inflater.inflate(R.layout.real_time_location_sharing_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mapView = findViewById(R.id.map_view);
        peopleView = findViewById(R.id.people_view);
        peopleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        peopleView.setAdapter(new ShareLocationPeopleAdapter(getActivity(), members, new Method.Action2<Integer, LocationPostion>() {
            @Override
            public void invoke(Integer position, LocationPostion member) {
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(member.getLatitude(), member.getLongitude())));
            }
        }));
        showMembers();

        SingleLocationShareService service = SingleLocationShareService.getInstance()
                .initParams(talkWithType, talkWithId, talkWithName, talkWithCompany);
        service.setBDLocationListener(locationListener);
        service.startRequestLocation();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        findViewById(R.id.exit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleLocationShareService.getInstance().sendExitEmbMessage();
                getActivity().finish();
            }
        });
    }

    @Override
    protected void initReceivers() {
        super.initReceivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_receiver_intent_start_share_filter_flag");
        filter.addAction("broadcast_receiver_intent_filter_flag");
        filter.addAction("broadcast_receiver_intent_delete_from_group_filter_flag");
        registerReceiver(receiver, filter);
    }

    /** Our own fixes: the first one starts (or joins) the share, the later ones move us on it. */
    protected BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            SingleLocationShareService service = SingleLocationShareService.getInstance();
            String myId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            moveMember(myId, ModuleApiManager.getAuthApi().getLoginInfo().getLoginId(), location.getLatitude(), location.getLongitude());
            if (isFirstFix) {
                isFirstFix = false;
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
            if (!isStartSent) {
                isStartSent = true;
                service.sendStartEmbMessage(new Method.Action1<String>() {
                    @Override
                    public void invoke(String message) {
                        BaseApplication.Instance.postToast(message, Toast.LENGTH_SHORT);
                        isStartSent = false;
                    }
                });
            } else if (!TextUtils.isEmpty(service.getLocationShareId())) {
                service.sendUpdateEmbMessage(location.getLatitude(), location.getLongitude());
            }
        }
    };

    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_receiver_intent_start_share_filter_flag".equals(action)) {
                if (!TextUtils.equals(talkWithId, intent.getStringExtra("talkWithId")))
                    return;
                List<DLocationShareMemberModel> memberModels = (List<DLocationShareMemberModel>) intent.getSerializableExtra("MemberModel");
                members.clear();
                if (memberModels != null) {
                    for (DLocationShareMemberModel m : memberModels)
                        members.add(new LocationPostion(m.getUserId(), m.getName(), m.getLatitude(), m.getLongitude()));
                }
                showMembers();
                return;
            }
            if (!isThisShare(intent)) {
                return;
            }
            String userId = intent.getStringExtra("userId");
            if ("broadcast_receiver_intent_delete_from_group_filter_flag".equals(action)) {
                getActivity().finish();
                return;
            }
            try {
                JSONObject content = new JSONObject(intent.getStringExtra("content"));
                int cmd = JsonUtil.getInteger(content, "cmd");
                if (cmd == 4) {
                    removeMember(userId);
                } else if (cmd == 2 || cmd == 3) {
                    moveMember(userId, intent.getStringExtra("userName"),
                            content.getDouble("latitude"), content.getDouble("longitude"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /** A share message belongs to this screen when it names the share we are in. */
    protected boolean isThisShare(Intent intent) {
        String shareId = SingleLocationShareService.getInstance().getLocationShareId();
        try {
            return shareId != null && shareId.equals(JsonUtil.getString(new JSONObject(intent.getStringExtra("content")), "loc_share_id"));
        } catch (Exception e) {
            return false;
        }
    }

    protected void moveMember(String userId, String userName, double latitude, double longitude) {
        for (LocationPostion member : members) {
            if (member.getUserId().equals(userId)) {
                member.setPosition(latitude, longitude);
                showMembers();
                return;
            }
        }
        members.add(new LocationPostion(userId, userName, latitude, longitude));
        showMembers();
    }

    protected void removeMember(String userId) {
        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).getUserId().equals(userId))
                members.remove(i);
        }
        showMembers();
    }

    /** Draws a marker for each member (ours green) and refreshes the title and the avatar strip. */
    protected void showMembers() {
        String myId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        BaiduMap map = mapView.getMap();
        map.clear();
        for (LocationPostion member : members) {
            map.addOverlay(new MarkerOptions()
                    .position(new LatLng(member.getLatitude(), member.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(member.getUserId().equals(myId)
                            ? R.drawable.location_mark_green1 : R.drawable.location_mark_red)));
        }
        headBarTitleView.setText(String.format(UITools.getLocaleTextResource(R.string.location_sharing_members), members.size()));
        peopleView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        SingleLocationShareService.getInstance().setBDLocationListener(null);
        unregisterReceiver(receiver);
        mapView.onDestroy();
        super.onDestroy();
    }
}
