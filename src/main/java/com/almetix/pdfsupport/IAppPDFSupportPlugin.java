package com.almetix.pdfsupport;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class IAppPDFSupportPlugin extends CordovaPlugin {

    /**
     * The action name the JavaScript side must pass to execute.
     */
    private final String OPEN_PDF_ACTION = "openPDFView";
    /**
     * Replaced on every execute call, so helper errors and the later activity result always go to
     * the most recent call.
     */
    private CallbackContext callbackContext;

    /**
     * newFileName is set only by writeByteToFile, after its write succeeds.
     */
    private String userName,copyRight,titleName,newFileName;
    /**
     * Filled by decodeFile from the file's prefix and passed to the activity as the "password"
     * extra.
     */
    private String password;

    public IAppPDFSupportPlugin(){ }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // The hash switch only narrows the choice; the equals check decides. Any other action
        // falls through, still returns true, and sends no callback.
        switch (action.hashCode()){
            case -1861534451:
                if(action.equals(OPEN_PDF_ACTION)){
                    // 打开pdf view
                    byte[] file;
                    String fileName = null;
                    Uri url = null;
                    userName = args.optString(0);
                    fileName = args.optString(1);
                    url = Uri.parse(fileName);
                    copyRight = args.optString(2);
                    args.optBoolean(3);
                    titleName = args.optString(4);
                    System.out.println("====userName:"+userName);
                    System.out.println("====fileName:"+fileName);
                    System.out.println("====url1:"+copyRight);
                    file = decodeFile(url);
                    // A non-null result means the length prefix was valid and the remaining bytes
                    // were split off. The activity opens the file written to disk, not this array.
                    if(file != null){
                        openPdfToWrite(Uri.parse("file://"+newFileName));
                    }else{
                        this.callbackContext.error("解密失败！");
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 解析pdf文件：取出开头的密码，剩余部分写入临时pdf文件
     * @param uri
     */
    private byte[] decodeFile(Uri uri){
        String filePath = null;
        byte[] fileBytes = null;
        // Only file-scheme URIs give a path; anything else ends with an error here.
        if("file".equals(uri.getScheme())){
            filePath = uri.getPath();
        }
        if (filePath == null) {
            this.callbackContext.error("不是标准的文件路径");
            return null;
        }

        final File file = new File(filePath);
        if (!file.exists()) {
            this.callbackContext.error("decodeFile1:文件不存在");
            Log.v("zxg", "文件不存在！");
            return null;
        }
        try {
            fileBytes = getBytes(filePath);
        } catch (Exception e) {
            this.callbackContext.error("decodeFile2:"+e.getMessage());
            e.printStackTrace();
        }
        // At least 4 bytes are needed to hold the int length prefix.
        if (fileBytes == null || fileBytes.length < 4) {
            this.callbackContext.error("decodeFile3:文件格式错误");
            return null;
        }
        //拿密码
        ByteBuffer buffer = ByteBuffer.wrap(fileBytes);
        // 通过getInt()取出之前写入的int型数据
        int passwordLen = buffer.getInt();
        // ByteBuffer reads big-endian by default. For example, a 100-byte file starting 00 00 00
        // 08 gives passwordLen 8, and remaining is 96 after the int, so the check passes. A
        // negative length or one beyond the remaining bytes is rejected.
        if (passwordLen < 0 || passwordLen > buffer.remaining()) {
            this.callbackContext.error("decodeFile3:文件格式错误");
            return null;
        }
        byte[] passwordByte = new byte[passwordLen];
        buffer.get(passwordByte);
        // The bytes are decoded with the platform default charset.
        password = new String(passwordByte);
        Log.v("zxg", "pdf随机密码已读取");
        //剩余pdf文件
        int pdfLen = fileBytes.length - 4 - passwordByte.length;
        // Continuing the example, 100 - 4 - 8 = 88 PDF bytes, which is exactly what remains in the
        // buffer, so the get cannot underflow.
        byte[] pdfByte = new byte[pdfLen];
        buffer.get(pdfByte);
        // A write failure is reported inside writeByteToFile; here it is only printed, and the
        // bytes are still returned.
        try {
            // 将得到的字节数组生成文件并存放到某固定路径
            writeByteToFile(pdfByte, Environment.getExternalStorageDirectory() + "/temppdf/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdfByte;
    }

    /**
     * 将字节数组生成文件并存放到某固定路径
     * @param bfile
     * @param filePath
     */
    private void writeByteToFile(byte[] bfile, String filePath) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File dir = new File(filePath);
            if (!dir.exists()) {// 判断文件目录是否存在
                dir.mkdirs();
            }
            // The name is fixed, so every call reuses the same file. FileOutputStream truncates it
            // before writing.
            File newFile = new File(filePath + "temp.pdf");
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            fos = new FileOutputStream(newFile);
            bos = new BufferedOutputStream(fos);
            bos.write(bfile);
            newFileName = newFile.getAbsolutePath();
        } catch (Exception e) {
            this.callbackContext.error("writeByte1:"+e.getMessage());
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes its pending bytes to fos before fos itself is
            // closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    this.callbackContext.error("writeByte2:"+e1.getMessage());
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    this.callbackContext.error("writeByte3:"+e1.getMessage());
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取文件内容为字节数组
     * @param filePath
     * @return
     */
    private byte[] getBytes(String filePath) {
        // Reads in 1000-byte chunks. On any read error it reports the error and returns null,
        // which decodeFile then also reports as a format error.
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            this.callbackContext.error("getBytes1: "+e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            this.callbackContext.error("getBytes2: "+e.getMessage());
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 打开pdf文档
     * @param url
     */
    private void openPdfToWrite(Uri url){
        String name = null;
        if(url.getScheme().equals("file")){
            name = url.getPath();
        }else {
            this.callbackContext.error("不是标准的文件路径");
        }
        final File file = new File(name);
        if (!file.exists()) {
            this.callbackContext.error("文件不存在，打开失败！");
            return;
        }
        // setClass makes the intent explicit, and the URI becomes getData() in DocumentActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        intent.setClass(this.cordova.getActivity(), DocumentActivity.class);
        //传入用户名、授权码、密码和标题
        intent.putExtra("userName",userName);
        intent.putExtra("copyright",copyRight);
        intent.putExtra("password",password);
        intent.putExtra("titleName",titleName);
        // Request code 1. Routing through cordova sends the result back to this plugin's
        // onActivityResult.
        cordova.startActivityForResult(this,intent,1);
    }

    // 文档页面关闭后回调结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only code 2, set by the activity's close button and back key, sends success. Any other
        // result code sends nothing.
        if (resultCode==2){
            this.callbackContext.success("文档已关闭！");
        }
    }
}
