/*
 * Shared constants for the PDF signing module, grouped by use. It holds signing scenario and
 * location-mode codes and Handler message codes (29, 40–48) with one bundle key. It also holds
 * certificate error codes 301–305, broadcast action strings, annotation type numbers and subtype
 * strings, annotation flag bits, and seal and vendor result codes. Within each numeric group the
 * values are distinct, so they can be compared with == or used in a switch. As interface fields
 * they are implicitly public static final. The two storage paths are computed once, when the
 * interface is first initialized, from the external storage directory. Changing a value affects
 * every class that compares against it.
 */
package com.almetix.iapppdf.util;

import android.os.Environment;

/**
 * Constant
 *
 */
public interface AlmetixConstant {
    /**新增签名*/
    public static final int SIGNATURE_NOT = 0;
    /**客户端签名场景*/
    public static final int SIGNATURE_CLIENT = 1;
    /**服务端盖章转PDF后签名*/
    public static final int SIGNATURE_SERVERCONVERT = 2;

    /**签名盖章位置设置定位模式关键字定位*/
    public static final int SIGNATURE_LOCATION_MODE_FIELD = 0;
    /**签名盖章位置设置定位模式文字定位*/
    public static final int SIGNATURE_LOCATION_MODE_TEXT = 1;

    /**加载笔迹列表*/
    public static final int MSG_LOAD_ANNOT_LIST=29;

    /**加载签名pdf文件*/
    public static final int MSG_OPEN_SIGNATURE_PDF=43;
    /**刷新签名pdf文件*/
    public static final int MSG_REFRESH_SIGNATURE_PDF=44;
    /**保存签名并关闭对话框*/
    public static final int MSG_SAVE_SIGN_AND_DISMISS_DIALOG=45;
    /**关闭对话框*/
    public static final int MSG_DISMISS_DIALOG=46;
    /** 不允许另存为 */
    public static final int MSG_CANNOT_SAVE_AS_ONLYREAD=47;
    /**获取缩略图*/
    public static final int MSG_WHAT_GETTHUNMAILCOMPLETE=48;

    /**加载笔迹key-value*/
    public static final String KEY_LOAD_ANNOT_LIST="annot_list";
    /**验证证书成功*/
    public static final int MSG_CERTDATA_RECEIVE_COMPLETE=40;
    /**获取签名图片成功*/
    public static final int MSG_SIGNDATA_RECEIVE_COMPLETE=41;

    /**验证证书密码错误*/
    public static final int PFX_PWD_ERROR=301;
    /**证书格式错误*/
    public static final int PFX_CERT_FORMAT_ERROR=302;
    /**证书算法错误*/
    public static final int PFX_ALGO_ERROR=303;
    /**证书文件未找到*/
    public static final int PFX_FILE_NOT_FOUND=304;
    /**证书文件读取异常*/
    public static final int PFX_READ_ERROR=305;


    /***在文本区域上转签或修改笔迹启动activity要实现广播接收页面关闭广播*/
    public static final String BROADCAST_SAVE = "com.almetix.iapppdf.broadcast.savepdf";
    /** 启动activity要实现广播接收页面 另存为 关闭广播 */
    public static final String BROADCAST_SAVEAS = "com.almetix.iapppdf.broadcast.saveaspdf";
    /**启动其他应用启动activity要实现广播接收页面保存签名后关闭广播*/
    public static final String BROADCAST_SAVESIGNFINISH = "com.almetix.iapppdf.broadcast.savesignfinish";
    /**签名*/
    public static final int TYPE_ANNOT_SIGNATURE=3;
    /**尺寸大小*/
    public static final int HANDWRITE_VIEW_WIDTH = 700;
    /**
     * 700 by 525 is a 4:3 ratio.
     */
    public static final int HANDWRITE_VIEW_HEIGHT = 525;

    //note type
    //印章
    public static final int TYPE_ANNOT_STAMP=1;
    //文字笔迹
    public static final int TYPE_ANNOT_TEXT=2;
    //声音笔迹
    public static final int TYPE_ANNOT_SOUND=4;
    //文本框
    public static final int TYPE_ANNOT_FREETEXT=5;

    //声音注释样式--手写智能音频
    /**
     * 手写智能音频
     */
    public static final int SOUND_ANNOT_STYLE_STANDARD = 0;
    /**
     * 微信样式录音
     */
    public static final int SOUND_ANNOT_STYLE_WECHAT = 1;
    /**
     * FLAGS BITMASK
     */
    public static final int SP_ANNOT_FLAG_UNKNOWN = 0x0001; /*未知*/
    /**
     * Each flag is a distinct power of two, so flags combine with | and are tested with &. For
     * example, PRINT | READ_ONLY is 0x0088, and (flags & SP_ANNOT_FLAG_PRINT) != 0 tests for
     * printing.
     */
    public static final int SP_ANNOT_FLAG_INVISIBLE =0x0002;/*不显示*/
    public static final int SP_ANNOT_FLAG_HIDDEN = 0x0004;/*不显示，不可下载*/
    public static final int SP_ANNOT_FLAG_PRINT = 0x0008;/*打印*/
    public static final int SP_ANNOT_FLAG_NO_ZOOM = 0x0010;/*不可缩放*/
    public static final int SP_ANNOT_FLAG_NO_ROTATE = 0x0020;/*不可旋转*/
    public static final int SP_ANNOT_FLAG_NO_VIEW = 0x0040;/*不显示但可下载*/
    public static final int SP_ANNOT_FLAG_READ_ONLY = 0x0080;/*只读属性*/
    /**
     * These three continue the bit sequence at 0x0100, 0x0200 and 0x0400 and have no description.
     */
    public static final int SP_ANNOT_FLAG_LOCKED = 0x0100;
    public static final int SP_ANNOT_FLAG_TOGGLE_NO_VIEW = 0x0200;
    public static final int SP_ANNOT_FLAG_LOCKED_CONTENTS = 0x0400;

    //错误码
    public static final int SEAL_ERROR_PAGENO_INVALID =3001;//pageno无效
    /**
     * The seal error codes run from 3001 to 3009 with no gaps. 3003 is the case where the counts
     * of position or size entries do not match the number of seal pages.
     */
    public static final int SEAL_ERROR_LOCATION_AND_SIZE_IS_NULL =3002;//签章定位信息为空
    public static final int SEAL_ERROR_PAGE_NUM_NOT_MATCH_INFO_NUM = 3003;//签章定位信息的x y宽高与签章页数不匹配
    public static final int SEAL_ERROR_EXCEPTION  = 3004;//签章异常
    public static final int SEAL_ERROR_OBJ_NULL  = 3005;//注释为空
    public static final int SEAL_ERROR_NOT_SEAL_TYPE  = 3006;//注释不是印章类型
    public static final int SEAL_ERROR_IMAGE_PATH_NOT_EXIST  = 3007;//印章路径不存在
    public static final int SEAL_ERROR_PAGE_NOT_ENOUGH  = 3008;//pdf页数不足
    public static final int SEAL_ERROR_TEXT_NOT_FIND   = 3009;//未找到关键字




    /** 注释subtype：签章 */
    public static final String ANNOT_SUBTYPE_STAMP = "Stamp";// 签章
    /** 注释subtype：笔迹 */
    public static final String ANNOT_SUBTYPE_SIGN = "Sign";// 笔迹
    /** 注释subtype：签名 */
    public static final String ANNOT_SUBTYPE_CONVERT2SIGNATURE = "Convert2Signature";// 签名
    /** 注释subtype：矩形 */
    public static final String ANNOT_SUBTYPE_RECT = "Square";// 矩形
    /** 注释subtype：线 */
    public static final String ANNOT_SUBTYPE_LINE = "Line";
    /** 注释subtype：批注 */
    public static final String ANNOT_SUBTYPE_POSTIL = "Postil";// 批注
    /** 注释subtype：声音批注 */
    public static final String ANNOT_SUBTYPE_SOUND = "Sound";// 声音批注
    /** 注释subtype：注释 */
    public static final String ANNOT_SUBTYPE_TEXT = "Text";
    /** 注释subtype：添加图章 */
    public static final String ANNOT_SUBTYPE_ADDSEAL = "GoldGrid:AddSeal";




    /****verdor function request message ****/
    public static final int VERTORDATA_CUT_FINISHED=2001;//裁剪成功
    /**
     * The vendor results use 20xx codes for cut and user-mismatch and 21xx codes for the insert
     * success (2101) and failure (2102) pair.
     */
    public static final int VERTORDATA_INSERT_FINISHED=2101;//插入成功
    public static final int VERTORDATA_DIFFERENTUSER=2004;//不一致用户
    public static final int VERTORDATA_INSERT_ERROR=2102;//插入失败





    /**
     * 文件存放总路径
     **/
    public static final String FILEDIR_PATH = Environment
            .getExternalStorageDirectory().getPath().toString()
            + "/kgpdffiles";
    /**
     * 字体存放路径
     */
    public static final String OFD_FONT_PATH = Environment
            .getExternalStorageDirectory().getPath().toString()
            + "/ofd/font/";

}
