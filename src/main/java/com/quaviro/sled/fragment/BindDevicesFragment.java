/*
 * Lists the devices bound to the account and lets the user unbind this device or another one. When
 * online, loadData fetches the list over HTTP on a background thread; online or not, a message
 * then reaches mHandler, which rebuilds the device rows from DeviceModel.getAllDeviceList. The
 * unbind button logs out of the TCP client and only then calls the HTTP unbind, while each device
 * row's context menu unbinds that device by id. Background threads report back only through
 * message codes to mHandler, which dismisses the progress dialog and shows a toast.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DeviceModel;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.DeviceView;
import com.quaviro.sled.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BindDevicesFragment extends CMBaseFragment implements View.OnClickListener {
    private ImageView backImg;
    private LinearLayout deviceLlyt;
    private Button unbindBtn;

    /**
     * Created anew by initProgressDialog for each unbind; the unbind result cases in mHandler
     * dismiss it, so they rely on an unbind having started it.
     */
    protected ProgressDialog progressDialog;

    /**
     * With RESULT_OK this request code runs the same logout-and-unbind path as the unbind button.
     */
    private static final int UNBIND_REQUEST_CODE = 102;

    private List<DeviceModel> deviceList = new ArrayList<DeviceModel>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_bind_devices_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads once the view exists, since initDeviceLlyt writes into deviceLlyt and unbindBtn.
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backImg = (ImageView)findViewById(R.id.back_img);
        unbindBtn = (Button)findViewById(R.id.unbind_btn);
        deviceLlyt = (LinearLayout)findViewById(R.id.devices_llyt);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backImg.setOnClickListener(this);
        unbindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.back_img) {
            finish();
        } else if (viewid == R.id.unbind_btn) {
            String content = getString2(R.string.sure_to_unbound);
            // Confirming runs the unbind only with network; unbindDevice and loadData start
            // together, so the list refresh does not wait for the unbind result.
            new CommonDialog((Activity)getContext()).showCommonDialog(getString2(R.string.unbound),false,content, UITools.getLocaleTextResource(R.string.cancel),UITools.getLocaleTextResource(R.string.ok),
                    new Method.Action1<String>() {
                        @Override
                        public void invoke(String obj) {
                            if(NetworkUtil.checkNetwork(getActivity())){
                                unbindDevice();
                                loadData();
                            }else{
                                Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.no_network_removes_bound_fail), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, null, false);
        }
    }

    /**
     * Message codes for mHandler: the three load outcomes (success, fail, offline) all rebuild
     * from the local device list, while the unbind codes close the dialog and show a toast.
     */
    private static final int SYNC_BIND_DEVICE_DATA_FAIL = 0;
    private static final int SYNC_BIND_DEVICE_DATA_SUCCESS = 1;
    private static final int UNBIND_SUCCESS_CODE = 101;
    private static final int UNBIND_FAIL_CODE = 100;
    private static final int INIT_DATA = 3;
    private static final int UNBIND_DEVICE_SUCCESS = 103;
    private static final int UNBIND_DEVICE_FAIL = 104;

    private void loadData(){
        // Offline, the rows are built from whatever DeviceModel already holds.
        if(NetworkUtil.checkNetwork(getActivity())){
            syncBindDeviceData();
        }else {
            mHandler.sendEmptyMessage(INIT_DATA);
        }
    }

    Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Any exception in a case is caught and printed, so a failing view, dialog or toast
            // call does not escape handleMessage.
            try {
                switch (msg.what){
                    case SYNC_BIND_DEVICE_DATA_SUCCESS:
                        initDeviceLlyt();
                        break;
                    case SYNC_BIND_DEVICE_DATA_FAIL:
                        initDeviceLlyt();
                        break;
                    case INIT_DATA:
                        initDeviceLlyt();
                        break;
                    case UNBIND_SUCCESS_CODE:
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.remove_native_binding_success, Toast.LENGTH_SHORT).show();
                        break;
                    case UNBIND_FAIL_CODE:
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.remove_native_bound_to_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case UNBIND_DEVICE_SUCCESS:
                        initDeviceLlyt();
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.remove_device_bind_success, Toast.LENGTH_SHORT).show();
                        break;
                    case UNBIND_DEVICE_FAIL:
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.remove_device_bind_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * 拉取绑定设备列表
     */
    private void syncBindDeviceData(){
        new Thread(){
            @Override
            public void run() {
                // The boolean only picks the message code; both codes lead to the same rebuild, so
                // a failed sync still shows the stored list.
                boolean result = HttpRequestClient.getBindDeviceList();
                if(result){
                    mHandler.sendEmptyMessage(SYNC_BIND_DEVICE_DATA_SUCCESS);
                }else{
                    mHandler.sendEmptyMessage(SYNC_BIND_DEVICE_DATA_FAIL);
                }
            };
        }.start();
    }

    /**
     * 初始化解绑设备列表，以及动态加载视图
     */
    private void initDeviceLlyt(){
        // Rebuilds from scratch: the list and all rows are cleared first, so repeated calls do not
        // duplicate rows.
        deviceList.clear();
        deviceList.addAll(DeviceModel.getAllDeviceList());
        deviceLlyt.removeAllViews();
        if(deviceList.size()>0){
            for(int i=0;i<deviceList.size();i++){
                final DeviceModel model = deviceList.get(i);
                // Each row receives the total count and its own index; for example the second of
                // three devices gets 3 and 1.
                DeviceView view = new DeviceView(getActivity(),getActivity(),model,deviceList.size(),i);
                view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        MenuItem item = menu.add(getString2(R.string.unbound));
                        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                String content = getString2(R.string.is_remove_device_bind);
                                // Puts the device type into the confirmation text before the
                                // dialog is shown.
                                content = StringUtil.format(content,model.getDevice_type());
                                new CommonDialog((Activity) getContext()).showCommonDialog(getString2(R.string.unbound),
                                        false, content, UITools.getLocaleTextResource(R.string.cancel), UITools.getLocaleTextResource(R.string.ok),
                                        new Method.Action1<String>() {
                                            @Override
                                            public void invoke(String obj) {
                                                if (NetworkUtil.checkNetwork(getActivity())) {
                                                    unbindDeviceById(model);
                                                } else {
                                                    Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.no_network_removes_bound_fail), Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        }, null, false);
                                // Returning false leaves the menu item's normal handling in place;
                                // the dialog is already shown by then.
                                return false;
                            }
                        });
                    }
                });
                deviceLlyt.addView(view);
            }
        }
        // The unbind button becomes visible after the first rebuild; a button set to GONE is left
        // as it is.
        if(unbindBtn.getVisibility()==View.INVISIBLE){
            unbindBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 动态加载显示操作提示
     */
    private void initProgressDialog(){
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.the_unbound));
        // Not cancelable, so it stays until a handler case dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * tcp退出登录
     */
    private void unbindDevice(){
        initProgressDialog();
        // The HTTP unbind starts only from the logout success callback; a logout failure reports
        // UNBIND_FAIL_CODE without contacting the server.
        MessageService.getClient().logout(new Method.Action() {
            @Override
            public void invoke() {
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        boolean result = HttpRequestClient.unbindDevice();
                        if(result){
                            mHandler.sendEmptyMessage(UNBIND_SUCCESS_CODE);
                        }else{
                            mHandler.sendEmptyMessage(UNBIND_FAIL_CODE);
                        }
                    }
                }.start();
            }
        }, new Method.Action() {
            @Override
            public void invoke() {
                mHandler.sendEmptyMessage(UNBIND_FAIL_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case UNBIND_REQUEST_CODE:
                    if(NetworkUtil.checkNetwork(getActivity())){
                        unbindDevice();
                    }else{
                        Toast.makeText(getActivity(), R.string.no_network_removes_bound_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * http根据id解绑设备
     * @param model
     */
    private void unbindDeviceById(final DeviceModel model){
        initProgressDialog();
        new Thread(){
            @Override
            public void run() {
                super.run();
                boolean result = HttpRequestClient.unbindDeviceById(model.getDevice_id());
                // The local record is removed before the result is checked, so it is deleted in
                // both outcomes.
                DeviceModel.deleteModelFromId(model.get_Id());
                if(result){
                    // Only success rebuilds the rows; on failure the current rows stay until the
                    // next rebuild.
                    mHandler.sendEmptyMessage(UNBIND_DEVICE_SUCCESS);
                }else{
                    mHandler.sendEmptyMessage(UNBIND_DEVICE_FAIL);
                }
            }
        }.start();
    }

}
