/*
 * Wraps the SOF_DeviceLib and SOF_AppLib calls for a TF/SD card security device behind methods
 * that return int status codes. getDeviceList loads the driver and lists devices, and connect
 * opens one of them. The application methods look up an application handle by name, then list
 * containers, read container info or log in with a PIN. Zero means success; non-zero results are
 * either the library's last error code or one of this class's own codes 20 to 23, and
 * getMessageByCode turns any of them into a user-facing message.
 */
package com.almetix.iapppdf.signature;

import android.content.Context;

import com.longmai.security.plugin.SOF_AppLib;
import com.longmai.security.plugin.SOF_DeviceLib;

import java.util.List;

public class TFUtil {

	/**
	 * Single shared instance, created by the first getInstance call and never cleared by this
	 * class.
	 */
	private static TFUtil tfUtil;

	public static String TAG = "TFUtil";

	/**
	 * Only getDeviceList reads this, to load the driver and enumerate devices; it is whatever
	 * context the first getInstance call passed.
	 */
	private Context context;

	private TFUtil(Context context){
		this.context = context;
	}
	
	/**
	 * The context argument is used only on the first call; later calls return the same object
	 * whatever context they pass.
	 */
	public static TFUtil getInstance(Context context){
		if(tfUtil == null){
			tfUtil = new TFUtil(context);
		}
		return tfUtil;
	}

	/**
	 * Codes 20 to 23 come from this class, not from the library, and sit just after the 1 to 19
	 * range that getMessageByCode translates for library errors.
	 */
	public static final int SUCCESS_CODE = 0;

	public static final int GETAPPLIBINSTANCE_ERROR_CODE = 20;

	public static final int LOGIN_PIN_ERROR_CODE = 21;

	public static final int LOADLIBRARY_ERROR_CODE = 22;

	public static final int ENUMDEVICES_ERROR_CODE = 23;

    /**
     * 初始化设备
     */
    public int connect(String devName) {
        // On failure the raw return value is replaced by SOF_GetLastError, so the caller gets the
        // library's error code.
        int rtn = SOF_DeviceLib.SOF_Connect(devName, "");
        if (rtn != 0) {

            rtn = SOF_DeviceLib.SOF_GetLastError();

        }

        return rtn;
    }

    /**
     * 关闭设备
     */
    public void disconnect() {
        SOF_DeviceLib.SOF_Disconnect();

    }

    /**
     * 枚举应用
     */
    public int enumApplication(List<String> appNames) {
        int rtn = SOF_DeviceLib.SOF_EnumApplication(appNames);
        if (rtn != 0) {

            rtn = SOF_DeviceLib.SOF_GetLastError();

        }
        return rtn;
    }

    /**
     * 枚举证书
     */
    public int enumContainer(List<String> containers, String key_app_name) {
        // A null handle returns 20 without reading the library error; getMessageByCode appends
        // that error later when it formats code 20.
        SOF_AppLib app = SOF_DeviceLib.SOF_GetInstance(key_app_name);
        if (app == null) {
            return GETAPPLIBINSTANCE_ERROR_CODE;
        }
        int rtn = app.SOF_EnumContainers(containers);
        if (rtn != 0) {
            rtn = SOF_DeviceLib.SOF_GetLastError();
        }
        return rtn;
    }

    /**
     * 获取对应证书
     *
     * @param key_app_name 应用名
     * @param containerName 证书名称
     * @param containerType 证书类型
     * @param signKeyLen 证书key长度
     */
    public int getContainerInfo(String key_app_name, String containerName, int[] containerType, int[] signKeyLen,
                                int[] exchKeyLen, int[] signCertFlag, int[] exchCertFlag) {
        SOF_AppLib app = SOF_DeviceLib.SOF_GetInstance(key_app_name);
        if (app == null) {
            return GETAPPLIBINSTANCE_ERROR_CODE;
        }
        // Results are written into the caller's int arrays, so the caller must allocate them
        // before the call.
        int rtn = app.SOF_GetContainerInfo(containerName, containerType, signKeyLen, exchKeyLen, signCertFlag,
                exchCertFlag);
        if (rtn != 0) {
            rtn = SOF_DeviceLib.SOF_GetLastError();
        }
        return rtn;
    }

    public int login(String key_app_name, String login_pwd) {

        SOF_AppLib app = SOF_DeviceLib.SOF_GetInstance(key_app_name);
        if (app == null) {
            return GETAPPLIBINSTANCE_ERROR_CODE;
        }
        int[] leftCount = new int[1];

        int rtn = app.SOF_Login(login_pwd, leftCount);

        // Any non-zero login result becomes 21, so the library's specific code is not passed on,
        // and the leftCount value filled by the call is not returned.
        if (rtn != 0) {
            rtn = LOGIN_PIN_ERROR_CODE;
        }

        return rtn;
    }

    /**
     * Codes with no case keep the default unknown-error text. For 20, 22 and 23 the method calls
     * itself on SOF_GetLastError to append the cause; for example, 22 with a last error of 12
     * gives the driver-load text followed by the no-device text.
     */
    public String getMessageByCode(int code) {
        String msg = "未知错误";
        switch (code) {
            case TFUtil.SUCCESS_CODE:
                msg = "成功";
                break;
            case 1:
                msg = "未知错误";
                break;
            case 2:
                msg = "数据格式或类型错误";
                break;
            case 3:
                msg = "无效的密钥对";
                break;
            case 4:
                msg = "未知算法";
                break;
            case 5:
                msg = "系统版本过低，或不支持";
                break;
            case 6:
                msg = "未知设备 或不合法的未知设备";
                break;
            case 7:
                msg = "无效连接";
                break;
            case 8:
                msg = "生成 APDU 失败";
                break;
            case 9:
                msg = "未发现驱动程序 未发现驱动程序";
                break;
            case 10:
                msg = "未发配置文件";
                break;
            case 11:
                msg = "IO错误";
                break;
            case 12:
                msg = "未发现设备";
                break;
            case 13:
                msg = "连接失败";
                break;
            case 14:
            case 15:
                msg = "读数据失败";
                break;
            case 16:
                msg = "安全认证失败";
                break;
            case 17:
                msg = "权限不足";
                break;
            case 18:
                msg = "通讯协议异常";
                break;
            case 19:
                msg = "初始化错误";
                break;
            case TFUtil.GETAPPLIBINSTANCE_ERROR_CODE:
                msg = "获取应用失败,请初始化设备," + getMessageByCode(SOF_DeviceLib.SOF_GetLastError());
                break;

            case TFUtil.LOGIN_PIN_ERROR_CODE:
                msg = "密码验证失败,请输入正确的密码 ";
                break;
            case TFUtil.LOADLIBRARY_ERROR_CODE:
                msg = "加载驱动失败，" + getMessageByCode(SOF_DeviceLib.SOF_GetLastError());
                break;
            case TFUtil.ENUMDEVICES_ERROR_CODE:
                msg = "扫描设备失败，" + getMessageByCode(SOF_DeviceLib.SOF_GetLastError());
                break;
        }
        return msg;
    }

    public int getDeviceList(List<String> devices) {
		// The driver is loaded on every call, before enumeration. A load failure returns 22 at
		// once and leaves the library's own code for getMessageByCode to read.
		int load_rtn = SOF_DeviceLib.SOF_LoadLibrary(context, "0", "mToken TF/SD Card",
				"com.longmai.security.plugin.driver.tf.TFDriver", "TFKRSA", new String[0]);
		if (load_rtn != 0) {

			return LOADLIBRARY_ERROR_CODE;
		}
		
		int rtn = SOF_DeviceLib.SOF_EnumDevices(context, devices);
		if (rtn != 0) {
			// Any enumeration failure is reported as 23, with the cause again left in the
			// library's last error.
			rtn = ENUMDEVICES_ERROR_CODE;
		}
		
		return rtn;
	}
}
