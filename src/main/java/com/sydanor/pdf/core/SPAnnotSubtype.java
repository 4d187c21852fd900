package com.sydanor.pdf.core;

/**
 * Order matters: constants are named after the PDF annotation subtypes, and any ordinal-based
 * mapping elsewhere would shift if entries are reordered or inserted.
 */
public enum SPAnnotSubtype {
    SP_ANNOT_TEXT,//文本注释
    SP_ANNOT_LINK,//链接注释
    SP_ANNOT_FREE_TEXT,//自由文本注释
    SP_ANNOT_LINE,//直线注释
    SP_ANNOT_SQUARE,//矩形注释
    SP_ANNOT_CIRCLE,//圆形注释
    SP_ANNOT_POLYGON,//多边形注释
    SP_ANNOT_POLY_LINE,//多段线注释
    SP_ANNOT_HIGHLIGHT,//高亮注释
    SP_ANNOT_UNDERLINE,//下画线注释
    SP_ANNOT_SQUIGGLY,//曲线下画线注释
    SP_ANNOT_STRIKE_OUT,//删除线注释
    SP_ANNOT_STAMP,//图章注释
    SP_ANNOT_CARET,//插入符号注释
    SP_ANNOT_INK,//墨水注释
    SP_ANNOT_POPUP,
    SP_ANNOT_FILE_ATTACHMENT,//文件附件注释
    SP_ANNOT_SOUND,//声音注释
    SP_ANNOT_MOVIE,//影片注释
    SP_ANNOT_WIDGET,//窗口部件注释
    SP_ANNOT_SCREEN,//显示注释
    SP_ANNOT_PRINTER_MARK,//打印标记注释
    SP_ANNOT_TRAP_NET,//印刷陷印注释
    SP_ANNOT_WATERMARK,//水印注释
    SP_ANNOT_3D,/*3D注释*/
    SP_ANNOT_UNKNOWN//未知注释
}
