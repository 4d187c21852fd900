package com.quaviro.sled.io;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files: names and extensions, MIME types and icons by extension, sizes as text and back, copying and deleting,
 * opening with another app, and JSON read from assets or raw resources.
 */
public class FileUtil {
    /** Units of getFileSize, largest first; each is 1024 of the next. */
    protected static final String[] DEFAULT_UNITS = {"G", "M", "K", "B"};

    /** extension (lower case) -> MIME type */
    protected static final Map<String, String> MIME_TYPES = new HashMap<>();
    /** MIME type or its primary type -> icon */
    protected static final Map<String, Integer> ICONS = new HashMap<>();

    static {
        String[][] types = {
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"}, {"mov", "video/quicktime"},
                {"mkv", "video/x-matroska"}, {"wmv", "video/x-ms-wmv"}, {"flv", "video/x-flv"}, {"rmvb", "video/vnd.rn-realvideo"},
                {"mp3", "audio/mpeg"}, {"amr", "audio/amr"}, {"wav", "audio/x-wav"}, {"aac", "audio/aac"}, {"m4a", "audio/mp4"},
                {"txt", "text/plain"}, {"log", "text/plain"}, {"xml", "text/xml"}, {"htm", "text/html"}, {"html", "text/html"},
                {"pdf", "application/pdf"},
                {"doc", "application/msword"}, {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"}, {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"}, {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"}, {"7z", "application/x-7z-compressed"},
                {"apk", "application/vnd.android.package-archive"},
        };
        for (String[] type : types)
            MIME_TYPES.put(type[0], type[1]);
        ICONS.put("image", R.drawable.file_ic1_img);
        ICONS.put("video", R.drawable.file_ic1_video);
        ICONS.put("audio", R.drawable.file_ic1_audio);
        ICONS.put("text", R.drawable.file_ic1_txt);
        ICONS.put("application/pdf", R.drawable.file_ic1_pdf);
        ICONS.put(MIME_TYPES.get("doc"), R.drawable.file_ic1_doc);
        ICONS.put(MIME_TYPES.get("docx"), R.drawable.file_ic1_doc);
        ICONS.put(MIME_TYPES.get("xls"), R.drawable.file_ic1_xls);
        ICONS.put(MIME_TYPES.get("xlsx"), R.drawable.file_ic1_xls);
        ICONS.put(MIME_TYPES.get("ppt"), R.drawable.file_ic1_ppt);
        ICONS.put(MIME_TYPES.get("pptx"), R.drawable.file_ic1_ppt);
        ICONS.put(MIME_TYPES.get("zip"), R.drawable.file_ic1_zip);
        ICONS.put(MIME_TYPES.get("rar"), R.drawable.file_ic1_zip);
        ICONS.put(MIME_TYPES.get("7z"), R.drawable.file_ic1_zip);
        ICONS.put(MIME_TYPES.get("apk"), R.drawable.file_ic1_apk);
    }

    /** The last part of a path or url, without its query: "a/b/c.txt?x=1" gives "c.txt". */
    public static String getFileName(String path) {
        if (path == null)
            return "";
        int query = path.indexOf('?');
        if (query >= 0)
            path = path.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String fileName(String path) {
        return getFileName(path);
    }

    /** The extension of the file name, without the dot, as written; "" when there is none. */
    public static String getFileExtentions(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileExtentionsWithoutCase(String path) {
        return getFileExtentions(path).toLowerCase(Locale.US);
    }

    /** The file name without its extension. */
    public static String getNameWithoutExt(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** Puts text before the extension: ("/a/b.jpg", ".compress") gives "/a/b.compress.jpg". */
    public static String insertFileNameEnd(String path, String text) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash)
            return path + text;
        return path.substring(0, dot) + text + path.substring(dot);
    }

    public static boolean checkEndsWithInStringArray(String name, String[] endings) {
        if (name == null || endings == null)
            return false;
        String lower = name.toLowerCase(Locale.US);
        for (String ending : endings) {
            if (lower.endsWith(ending.toLowerCase(Locale.US)))
                return true;
        }
        return false;
    }

    /** The MIME type of an extension (without the dot); "*&#47;*" for one not known. */
    public static String FileType(String extension) {
        String type = extension == null ? null : MIME_TYPES.get(extension.toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }

    public static String getMimeType(String path) {
        return FileType(getFileExtentions(path));
    }

    public static boolean isVideo(String path) {
        return getMimeType(path).startsWith("video/");
    }

    /** The icon of a file by its name; ".dir" (or a name ending so) gives the folder icon. */
    public static int getFileIconByName(String name) {
        if (name != null && name.endsWith(".dir"))
            return R.drawable.file_icon_folder;
        String type = getMimeType(name);
        Integer icon = ICONS.get(type);
        if (icon == null)
            icon = ICONS.get(type.substring(0, type.indexOf('/')));
        return icon == null ? R.drawable.file_ic1_unkonw : icon;
    }

    /** The icon of a file of a known type by its name, else defaultIcon (a shared folder, say). */
    public static int getFileIconByName(String name, int defaultIcon) {
        return "*/*".equals(getMimeType(name)) ? defaultIcon : getFileIconByName(name);
    }

    public static int getFileLargeIconByName(String name) {
        return getFileIconByName(name);
    }

    /** A size in bytes as text in the largest unit it reaches: 1536 gives "1.5K", 500 "500B". */
    public static String getFileSize(long size) {
        return getFileSize(size, DEFAULT_UNITS);
    }

    /** A size given as text: bytes in digits are written as getFileSize(long) writes them; other text stays. */
    public static String getFileSize(String size) {
        if (size == null || !size.trim().matches("\\d+"))
            return size;
        return getFileSize(Long.parseLong(size.trim()));
    }

    /** As getFileSize(long) with the given units, largest first, the last one for bytes. */
    public static String getFileSize(long size, String... units) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        for (int i = 0; i < units.length - 1; i++) {
            double unit = Math.pow(1024, units.length - 1 - i);
            if (size >= unit)
                return format.format(size / unit) + units[i];
        }
        return size + units[units.length - 1];
    }

    /** Reads a size written by getFileSize ("1.5K", "2M", "10 KB" too) back as bytes; 0 when it can't. */
    public static long resolveFileSize(String text) {
        if (TextUtils.isEmpty(text))
            return 0;
        String s = text.trim().toUpperCase(Locale.US);
        if (s.length() > 1 && s.endsWith("B") && "KMGT".indexOf(s.charAt(s.length() - 2)) >= 0)
            s = s.substring(0, s.length() - 1);
        int power = 0;
        char last = s.charAt(s.length() - 1);
        int index = "BKMGT".indexOf(last);
        if (index >= 0) {
            power = Math.max(index, 0);
            s = s.substring(0, s.length() - 1).trim();
        }
        try {
            return Math.round(Double.parseDouble(s) * Math.pow(1024, power));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A file worth reading: it exists and is not empty. */
    public static boolean isValid(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    /** Makes the folder if it is missing. */
    public static void checkDirFile(File dir) {
        if (!dir.exists())
            dir.mkdirs();
    }

    public static void checkDir(File dir) {
        checkDirFile(dir);
    }

    /** Makes the folder the file goes in, if it is missing. */
    public static void checkParentFile(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null)
            checkDirFile(parent);
    }

    public static void checkParentDir(File file) {
        checkParentFile(file);
    }

    public static byte[] File2byte(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    protected static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    /** Copies a file, making the target's folder; false when it can't. */
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        checkParentFile(target);
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a file: 0 when done, -1 when not. */
    public static int CopySdcardFile(Context context, String from, String to) {
        return copyFile(from, to) ? 0 : -1;
    }

    /** Copies a file into a folder under its own name: 0 when done, -1 when not. */
    public static int copy(Context context, String from, String toDir) {
        return CopySdcardFile(context, from, new File(toDir, new File(from).getName()).getPath());
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /** Deletes a file and drops it from the media store. */
    public static boolean deleteFile(Context context, String path) {
        boolean deleted = deleteFile(new File(path));
        if (deleted)
            updateGallery(context, path);
        return deleted;
    }

    /** Deletes what the folder holds and leaves the folder. */
    public static void clearFolder(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                deleteFolder(file);
            else
                file.delete();
        }
    }

    /** Deletes the folder with all it holds. */
    public static void deleteFolder(File dir) {
        if (dir == null || !dir.exists())
            return;
        clearFolder(dir);
        dir.delete();
    }

    /** Tells the media store that the file was added, changed or removed. */
    public static void updateGallery(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** Opens the file in an app that views its type; a toast tells when there is none. */
    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(UriUtil.fromFile(new File(path)), getMimeType(path));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.widget.Toast.makeText(context, R.string.no_app_to_open_file, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    protected static JSONObject readJson(InputStream in) throws IOException, JSONException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }

    /** The JSON object in an asset of the app; null when it is missing or not JSON. */
    public static JSONObject readAssetsFile(String name) {
        try {
            return readJson(BaseApplication.Instance.getAssets().open(name));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** The JSON object in a raw resource; null when it is not JSON. */
    public static JSONObject readRawFile(int resId) {
        try {
            return readJson(BaseApplication.Instance.getResources().openRawResource(resId));
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
