/*
 * Drives a manual test screen for an encryption SDK, covering one-to-one text, group text and
 * multi-file media encryption, plus SDK login and logout. Button handlers read input on the UI
 * thread, hand the SDK helper calls to new background threads, and post results back with
 * runOnUiThread, showing and hiding the shared loading mask around each job. A WebSocket client
 * relays JSON envelopes between two devices. Its callbacks run off the main thread and only post
 * to MyHandler, which decodes each envelope on the main looper and decrypts the payload on another
 * worker thread. The edit field edtMsg is shared state. It holds the connection URI before
 * connecting and the peer's user id afterwards, and both the send and receive paths read it as the
 * target.
 */
package org.cyletra.islab.islabv13;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.cyletra.islab.islabv13.facade.GroupHelper;
import org.cyletra.islab.islabv13.facade.InitHelper;
import org.cyletra.islab.islabv13.facade.P2PHelper;
import org.cyletra.islab.islabv13.inner.AccountHelper;
import org.cyletra.islab.islabv13.inner.ChannelSessionKeyHelper;
import org.cyletra.islab.islabv13.inner.GroupKeyParamsDistributionHelper;
import org.cyletra.islab.islabv13.inner.KeyDistributionHelper;
import org.cyletra.islab.islabv13.inner.ThreadPool;
import org.cyletra.islab.islabv13.inner.Util;
import org.cyletra.islab.islabv13.model.DataInfo;
import org.cyletra.islab.islabv13.model.GroupInfo;
import org.cyletra.islab.islabv13.model.MediaMessage;
import org.cyletra.islab.islabv13.model.Message;
import org.cyletra.islab.islabv13.model.P2PKeyInfo;
import org.cyletra.islab.islabv13.model.ParamInfo;
import org.cyletra.islab.islabv13.model.UserInfo;
import org.cyletra.islab.islabv13.nativeInterface.NativeMethodChecker;
import org.cyletra.islab.islabv13.nativeInterface.Test;
import org.cyletra.islab.islabv13.sqliteHandle.MyDatabaseHelper;

/**
 * Fields are written on the main thread in onCreate and in handlers, and worker threads started
 * from there only read them.
 */
public class MainActivity extends AppCompatActivity{
    /**
     * Holds three kinds of value over time: the WebSocket URI typed before connecting, the peer
     * user id received over the bus, and the default URI text restored on close. Every P2P send
     * and receive path reads it as the target user id.
     */
    EditText edtMsg;
    /**
     * Editor and reader both point at the private "ISLab" preferences file. "userId" is read from
     * it by several handlers and "sessionId" by accountInitTest.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * Stays null until onClickConn runs. Every send path checks both null and isOpen(), and when
     * either check fails the message is simply not sent.
     */
    BusClient mClient;
    /**
     * Filled in onCreate from a Base64 constant and passed into the test helpers.
     */
    byte[] serverPublicKey;
    UserInfo userInfo;
    private View btnRegist;
    private View btnUnregist;


    /**
     * Set in onCreate before any handler can run. All test file paths are this directory plus
     * "/ISLABLink/".
     */
    private File fileCacheDir = null;
    /**
     * Used only to rebuild the default connection text after the socket closes.
     */
    private static final int PORT = 8099;
    /**
     * Guards onClickConn so that only one client is created per connection. It is cleared when a
     * close message arrives or when the URI fails to parse.
     */
    private volatile boolean onceDo = false;
    /**
     * Created during activity construction on the main thread, so its no-argument Handler
     * constructor binds to the main looper. That is why handleMessage may touch views directly.
     */
    private final MyHandler myHandler = new MyHandler(this);
    /**
     * Overlay made visible before each background job. Every path of that job hides it again
     * through runOnUiThread, including the failure and exception paths.
     */
    private View loading;

    static {
        // Loads the native library when the class is first initialised, before stringFromJNI or
        // any other native call can run.
        System.loadLibrary("ISlab-lib");
    }

    /**
     * Turns socket events and bus frames into UI work on the main thread. The activity is held
     * through a WeakReference so that queued messages do not keep a destroyed activity reachable.
     */
    public static class MyHandler extends Handler{
        /**
         * These msg.what codes share no space with BusMsg command codes. MSG_CLIENT_CONN_OPEN
         * equals BusMsg.MSG_CMD_USERID (0x11000011) and MSG_BUS_MESSAGE equals
         * MSG_CMD_CIPHER_MESSAGE (0x22000011), yet they are compared in different switches and
         * never clash.
         */
        public static final int MSG_CLIENT_CONN_OPEN = 0x11000011;
        public static final int MSG_CLIENT_CONN_CLOSE = 0x11000022;
        public static final int MSG_CLIENT_CONN_ERROR = 0x11000033;

        public static final int MSG_BUS_MESSAGE = 0x22000011;

        public static final int MSG_BUS_USERID = 0x33000011;

        private WeakReference<MainActivity> act;

        public MyHandler(MainActivity activity){
            act = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(final android.os.Message msg) {
            super.handleMessage(msg);
            // Drops the message when the activity has already been collected.
            final MainActivity activity = act.get();
            if (activity == null){
                return;
            }
            switch (msg.what){
                case MSG_BUS_MESSAGE:
                    Log.d("BUS", "MSG_BUS_MESSAGE\n");
                    Log.d("BUS", msg.obj + "\n");
                    // msg.obj is the raw text frame from BusClient.onMessage. Gson maps its "cmd"
                    // and "payload" keys onto BusMsg, the same shape the send paths produce with
                    // toJson.
                    BusMsg busMsg = new Gson().fromJson(msg.obj.toString(), BusMsg.class);
                    switch (busMsg.getCmd()) {
                        case BusMsg.MSG_CMD_CIPHER_MESSAGE: {
                            // Reads the target from the view here on the main thread, because the
                            // worker thread below must not touch views.
                            final String targetUserId = activity.edtMsg.getText()
                                    .toString().trim();
                            Log.d("BUS", "targetUserId>>"+targetUserId);
                            // The payload is a second JSON layer: the sender put Message JSON into
                            // a string field of BusMsg, so it is parsed again here.
                            final Message cipherMessage = new Gson().fromJson(busMsg.getPayload(),
                                    Message.class);
                            activity.loading.setVisibility(View.VISIBLE);
                            new Thread() {
                                @Override
                                public void run() {
                                    // Runs on the worker thread because decryption may block. A
                                    // status of 1 means success here, while
                                    // preHandleP2PTextMessage reports success with 0, as seen in
                                    // onClickSend.
                                    Message result = P2PHelper.handleP2PTextMessage(cipherMessage,
                                            targetUserId);
                                    // On success the plaintext is only logged. The UI change is
                                    // hiding the mask.
                                    if (result.getStatus() == 1) {
                                        Log.d("BUS", "解密的msg:>>"+new Gson().toJson(result));
                                        Log.d("BUS", "rawData:>>"+new String(result.getMessage()));
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.loading.setVisibility(View.GONE);
                                            }
                                        });
                                    } else {
                                        // 解密失败
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.loading.setVisibility(View.GONE);
                                                Log.e("BUS", "解密失败！！！");
                                                Toast.makeText(activity,
                                                        "解密失败！！！", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }.start();
                            break;
                        }

                        case BusMsg.MSG_CMD_USERID:
                            // The peer sent its own user id through onClickSendUserId. Putting it
                            // here makes later sends and receives on this device target that peer.
                            activity.edtMsg.setText(busMsg.getPayload());
                            break;
                        case BusMsg.MSG_CMD_CIPHER_P2P_MEDIA_KEY: {
                            final String targetUserId = activity.edtMsg.getText()
                                    .toString().trim();
                            Log.d("BUS", "targetUserId>>"+targetUserId);

                            // The payload is the Message built in onClickP2PMedia, whose bytes are
                            // the key info returned by preHandleMultiMedia and whose status is 0.
                            final Message p2pMediaKeyInfo = new Gson().fromJson(busMsg.getPayload(),
                                    Message.class);
                            activity.loading.setVisibility(View.VISIBLE);
                            new Thread() {
                                @Override
                                public void run() {
                                    List<String> srcFiles = new ArrayList<>();
                                    List<String> destFiles = new ArrayList<>();
                                    try{
                                        // These paths match those written by createTestFiles and
                                        // encrypted by onClickP2PMedia. Only key info crosses the
                                        // socket, so the .enc files are read from this device's
                                        // own cache directory.
                                        String fileName1 = activity.fileCacheDir
                                                + "/ISLABLink/P2Ptest1.txt";
                                        String fileName2 = activity.fileCacheDir
                                                + "/ISLABLink/P2Ptest2.txt";
                                        String fileName3 = activity.fileCacheDir
                                                + "/ISLABLink/P2Ptest3.txt";
                                        srcFiles.add(fileName1);
                                        srcFiles.add(fileName2);
                                        srcFiles.add(fileName3);
                                        destFiles.add(fileName1+".enc");
                                        destFiles.add(fileName2+".enc");
                                        destFiles.add(fileName3+".enc");
                                        // The lists are swapped relative to the encrypt call: the
                                        // .enc files are the sources and the plain test files are
                                        // the destinations, so decryption writes over the
                                        // originals.
                                        MediaMessage cipherMessage = new MediaMessage(destFiles, srcFiles, p2pMediaKeyInfo.getMessage(), p2pMediaKeyInfo.getStatus());
                                        // handleMultiMedia reports success with 1. Any other value
                                        // falls through to the failure toast.
                                        if(P2PHelper.handleMultiMedia(cipherMessage, targetUserId) == 1){
                                            Log.d("zx08uestc:", "P2P media message 加密,解密 成功");
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.loading.setVisibility(View.GONE);
                                                }
                                            });
                                        }else{
                                            Log.d("zx08uestc:", "P2P media message 加密成功, 解密失败");
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.loading.setVisibility(View.GONE);
                                                    Toast.makeText(activity,
                                                            "P2P media解密失败！！！", Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            });
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                        Log.d("zx08uestc:", "P2P media message 加密成功, 解密失败");
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.loading.setVisibility(View.GONE);
                                                Toast.makeText(activity,
                                                        "P2P media解密失败！！！", Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                                    }

                                }
                            }.start();
                            break;
                        }

                        case BusMsg.MSG_CMD_CIPHER_MESSAGE_GROUP: {
                            final Message msgGroup = new Gson().fromJson(busMsg.getPayload(),
                                    Message.class);
                            activity.loading.setVisibility(View.VISIBLE);
                            new Thread() {
                                @Override
                                public void run() {
                                    // The group id literal is the same one btnGrp encrypts with,
                                    // so sender and receiver must both use that group.
                                    Message result = GroupHelper.handleGroupTextMessage(msgGroup, "215d594b594c4dc99c4f8227c938a638");
                                    // A status of 1 means the group message decrypted. The
                                    // plaintext is not shown.
                                    if (result.getStatus() == 1) {
                                        Log.d("group", "group 解密成功");
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.loading.setVisibility(View.GONE);
                                            }
                                        });
                                    } else {
                                        // 解密失败
                                        Log.e("group", "group 解密失败");
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.loading.setVisibility(View.GONE);
                                                Log.e("BUS", "group 解密失败！！！");
                                                Toast.makeText(activity,
                                                        "group 解密失败！！！", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }.start();
                            break;
                        }



                        default:
                            break;

                    }
                    break;



                case MSG_CLIENT_CONN_OPEN:
                    Log.d("BUS", "MSG_CLIENT_CONN_OPEN\n");
                    break;
                case MSG_CLIENT_CONN_CLOSE:
                    Log.d("BUS", "MSG_CLIENT_CONN_CLOSE\n");
                    // Clearing the flag lets onClickConn build a new client. The field text is
                    // also reset, which overwrites any peer user id it held.
                    activity.onceDo = false;
                    activity.edtMsg.setText("ws://192.168.23.1:" + String.valueOf(PORT) + "/");
                    break;
                case MSG_CLIENT_CONN_ERROR:
                    Log.d("BUS", "MSG_CLIENT_CONN_ERROR\n");
                    break;
                // Shows msg.obj as text, the same effect as a USERID bus command.
                case MSG_BUS_USERID:
                    activity.edtMsg.setText(msg.obj.toString());
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * JSON envelope for every frame on the bus. Gson writes the private fields cmd and payload,
     * and MyHandler switches on cmd to choose how payload is parsed.
     */
    public static class BusMsg {
        public static final int MSG_CMD_CIPHER_MESSAGE = 0x22000011;
        public static final int MSG_CMD_CIPHER_MESSAGE_GROUP = 0x22000058;
        public static final int MSG_CMD_CIPHER_P2P_MEDIA_KEY = 0x22000057;
        public static final int MSG_CMD_USERID = 0x11000011;

        private int cmd;
        private String payload;

        public BusMsg(int cmd, String payload) {
            this.cmd = cmd;
            this.payload = payload;
        }

        public int getCmd() {
            return cmd;
        }

        public String getPayload() {
            return payload;
        }
    }

    /**
     * WebSocket client using the RFC 6455 draft. Its callbacks run on the library's own thread, so
     * each one only posts to mHandler. While no handler is set, every event is dropped.
     */
    public static class BusClient extends WebSocketClient {

        private Handler mHandler;

        /**
         * Must be called before connect(). Otherwise an early onOpen or onMessage finds mHandler
         * null and is lost, which is why onClickConn sets it first.
         */
        public void setHandler(Handler handler){
            mHandler = handler;
        }

        public BusClient(URI serverUri) {
            super(serverUri, new Draft_6455());
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            if(mHandler != null){
                mHandler.sendEmptyMessage(MyHandler.MSG_CLIENT_CONN_OPEN);
            }
        }

        @Override
        public void onMessage(String message) {
            if(mHandler != null){
                // obtainMessage reuses a pooled message, and the frame text travels in obj to
                // MyHandler's MSG_BUS_MESSAGE case.
                android.os.Message msg = mHandler.obtainMessage(MyHandler.MSG_BUS_MESSAGE);
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if(mHandler != null){
                // The close code, reason and remote flag are not forwarded. The handler only
                // resets connection state.
                mHandler.sendEmptyMessage(MyHandler.MSG_CLIENT_CONN_CLOSE);
            }
        }

        @Override
        public void onError(Exception ex) {
            if(mHandler != null){
                mHandler.sendEmptyMessage(MyHandler.MSG_CLIENT_CONN_ERROR);
            }
            // The stack trace is printed even when no handler is attached.
            ex.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before createTestFiles runs below, because saveFileToSD builds its directory
        // from this field.
        fileCacheDir = this.getCacheDir();

        // Set up before any button can start SDK helper work.
        ThreadPool.initThreadPool();

        final Button btnP2P = (Button) findViewById(R.id.btnP2PTest);
        final Button btnGrp = (Button) findViewById(R.id.btnGrp);
        final Button btnMedia = (Button) findViewById(R.id.btnMedia);
        final EditText etP2PMsg = (EditText)findViewById(R.id.etP2PMsg);
        final EditText etP2PCipher = (EditText)findViewById(R.id.etP2PCipher);
        final EditText etP2PDecryptMsg = (EditText)findViewById(R.id.etP2PDecryptMsg);
        final EditText etGrpMsg = (EditText)findViewById(R.id.etGrpMsg);
        final EditText etGrpCipher = (EditText)findViewById(R.id.etGrpCipher);
        final EditText etGrpDecryptMsg = (EditText)findViewById(R.id.etGrpDecryptMsg);
        edtMsg = (EditText)findViewById(R.id.edt_msg);
        loading = (View) findViewById(R.id.loadingMask);
        // Both fields open the same "ISLab" file, so values written through editor become visible
        // through preferences once applied.
        editor = getSharedPreferences("ISLab", MODE_PRIVATE).edit();
        preferences = getSharedPreferences("ISLab", MODE_PRIVATE);

        //初始化
        serverPublicKey = Base64.decode("HsSCsPxw++JxmPh24BILqIGnf0Mtc8H76gSORKhiXOnEgQ07pNgM6YBPiOJbsjomj6+mtL3fQg6oQLzE9VQspQ==", Base64.DEFAULT);
        // Fixed test identity, passed to helpers that take a UserInfo.
        userInfo = new UserInfo("1234567", "123", "weixin");

        // The request code must match the check in onRequestPermissionsResult.
        final int REQUEST_EXTERNAL_STORAGE = 1;
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Only the write permission is checked. If it is already granted, the test files are
        // created at once. Otherwise creation waits for the permission result.
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            createTestFiles();
        }

        //注册SDK以及登出
        btnUnregist = findViewById(R.id.btnUnregist);
        btnRegist = findViewById(R.id.btnRegist);

        // Login runs sdkInit off the main thread. The result then sets the two buttons, so that
        // only one of login and logout is enabled at a time.
        btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                new Thread(){
                    @Override
                    public void run() {
                        final boolean status = InitHelper.sdkInit(MainActivity.this.getApplicationContext(),
                                "YOUR_APP_ID", "ISLABLink");
                        // On success the SDK is expected to have stored "userId" in the same
                        // preferences file. The log shows the fallback text when it has not.
                        if(status)  //登陆SDK成功
                            Log.i("userId", preferences.getString("userId", "userId不存在"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.setVisibility(View.GONE);
                                btnUnregist.setEnabled(status);
                                btnRegist.setEnabled(!status);
                            }
                        });
                    }
                }.start();

            }
        });

        // Mirrors the login handler: a successful logout enables login again and disables logout.
        btnUnregist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                new Thread(){
                    @Override
                    public void run() {
                        final boolean loggedOut = InitHelper.sdkLogout();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.setVisibility(View.GONE);
                                btnUnregist.setEnabled(!loggedOut);
                                btnRegist.setEnabled(loggedOut);
                            }
                        });

                    }
                }.start();
            }
        });



        // Runs a local round trip with no network use: the same thread encrypts to a fixed target
        // id and decrypts right away, then shows the Base64 ciphertext and the recovered text.
        btnP2P.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                // The text is captured on the UI thread before the worker starts.
                final String msg = etP2PMsg.getText().toString();
                new Thread(){
                    @Override
                    public void run() {
                        //获取当前用户的id
                        String userId = preferences.getString("userId",null);
                        Log.e("zx08uestc", "userId"+userId);
                        String targetUserId = "8d7bc10c-301e-4444-88d0-42fc26632c10";
                        // Plaintext input is built with status 2. The same value is used wherever
                        // a Message or MediaMessage is created for encryption.
                        final Message message = new Message(2, msg.getBytes());
                        //加密消息
                        final Message cipherMessage = P2PHelper.preHandleP2PTextMessage(message, targetUserId);

                        // NO_WRAP keeps the Base64 ciphertext on one line in the EditText.
                        final String cipher = Base64.encodeToString(cipherMessage.getMessage(), Base64.NO_WRAP);

                        //解密
                        final Message msg2 = P2PHelper.handleP2PTextMessage(cipherMessage, targetUserId);

                        Log.e("P2PTest", "cipher："+cipher);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.setVisibility(View.GONE);
                                etP2PCipher.setText(cipher);
                                etP2PDecryptMsg.setText(new String(msg2.getMessage()));
                            }
                        });
                    }
                }.start();


            }
        });

        // Encrypts the typed text for the fixed group and, when the socket is open, sends it as a
        // group bus command for the peer's handler to decrypt.
        btnGrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                final String msg = etGrpMsg.getText().toString();
                new Thread(){
                    @Override
                    public void run() {
                        //加密消息
                        final Message cipherMessage = GroupHelper.preHandleGroupTextMessage(new Message(2, msg.getBytes()), "215d594b594c4dc99c4f8227c938a638");

                        // preHandleGroupTextMessage reports success with 0. Any other status shows
                        // a toast and sends nothing.
                        if(cipherMessage.getStatus() == 0) {
                                //加密成功，发送消息
                                String jsonTxt = new Gson().toJson(cipherMessage);
                                Log.d("cipherMessage", jsonTxt);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.setVisibility(View.GONE);
                                        // The send happens on the UI thread after the mask is
                                        // hidden. When the socket is closed the ciphertext is only
                                        // logged.
                                        if(mClient != null && mClient.isOpen()){
                                            BusMsg msg = new BusMsg(BusMsg.MSG_CMD_CIPHER_MESSAGE_GROUP, jsonTxt);
                                            mClient.send(new Gson().toJson(msg));
                                        }
                                    }
                                });

                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.setVisibility(View.GONE);
                                    Toast.makeText(MainActivity.this, "Group加密失败！！", Toast.LENGTH_SHORT).show();
                                    Log.e("cipherMessage", "Group加密失败，status="+cipherMessage.getStatus());
                                }
                            });
                        }

                    }
                }.start();


            }
        });





        // Runs the full media encrypt-and-decrypt test on this device, with the local user id as
        // the target.
        btnMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.VISIBLE);
                final String targetUserId = edtMsg.getText().toString().trim();
                final String localUserid = preferences.getString("userId",null);
                new Thread(){
                    @Override
                    public void run() {
                        // Only the last argument is used as the target id by multiMediaTest.
                        multiMediaTest(preferences, editor, serverPublicKey, localUserid);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.setVisibility(View.GONE);
                            }
                        });
                    }
                }.start();

            }
        });

        // Startup self-checks. Their results appear only in the log.
        testTransformKey();

        Log.d("NativeTest", Test.test("native"));
    }

    /**
     * Converts the 16-character string to a 16-byte array with the platform charset. The array is
     * not used afterwards.
     */
    private void testTransformKey(){
        String msg = "1234567890abcdef";
        byte[] key = msg.getBytes();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The value 1 matches REQUEST_EXTERNAL_STORAGE in onCreate.
        if(requestCode == 1){
            // Only the first result is checked. It belongs to READ_EXTERNAL_STORAGE, the first
            // entry of the requested array.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                createTestFiles();
            }else{
                Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes three zero-filled files whose sizes sit around a 64 KiB boundary. 8 MiB is 128 ×
     * 65536 = 8,388,608 bytes, so the sizes are 8,454,143 (one byte below 129 × 65536), 8,454,144
     * (exactly 129 × 65536) and 8,454,145 (one byte above).
     */
    private void createTestFiles() {
        //创建srcfile，便于测试
        int size1 = 1024*1024*8+65535;
        int size2 = 1024*1024*8+65536;
        int size3 = 1024*1024*8+65537;
        byte[] file1 = new byte[size1];
        byte[] file2 = new byte[size2];
        byte[] file3 = new byte[size3];
        saveFileToSD("P2Ptest1.txt", file1);
        saveFileToSD("P2Ptest2.txt", file2);
        saveFileToSD("P2Ptest3.txt", file3);
    }

    /**
     * Blocks the calling thread in two busy loops. The first waits until "sessionId" appears in
     * preferences after account verification. The second waits until
     * ChannelSessionKeyHelper.sessionKey stops equalling a fresh 16-byte array. It must therefore
     * run off the main thread.
     */
    private void accountInitTest(SharedPreferences preferences, SharedPreferences.Editor editor, byte[] serverPublicKey, UserInfo userInfo){
        testAccountVerify(serverPublicKey, userInfo, editor);
        while(preferences.getString("sessionId", null) == null){

        }
        ChannelSessionKeyHelper.generateChannelSessionKey(preferences, userInfo);
        while(Arrays.equals(ChannelSessionKeyHelper.sessionKey, new byte[16])){
        }
    }

    /**
     * Encrypts the three test files into .enc copies for targetUid, then decrypts those copies
     * back over the originals, logging the outcome. Exceptions are printed and swallowed.
     */
    private void multiMediaTest(SharedPreferences preferences, SharedPreferences.Editor editor, byte[] serverPublicKey, String targetUid){
        try{
            String fileName1 = fileCacheDir + "/ISLABLink/P2Ptest1.txt";
            String fileName2 = fileCacheDir + "/ISLABLink/P2Ptest2.txt";
            String fileName3 = fileCacheDir + "/ISLABLink/P2Ptest3.txt";

            List<String> srcFiles = new ArrayList<>();
            srcFiles.add(fileName1);
            srcFiles.add(fileName2);
            srcFiles.add(fileName3);
            //加密
            List<String> destFiles = new ArrayList<>();
            destFiles.add(fileName1+".enc");
            destFiles.add(fileName2+".enc");
            destFiles.add(fileName3+".enc");

            // The constructor order is sources, destinations, key info, status. The key info
            // starts as null and is read back from the object after preHandleMultiMedia returns.
            MediaMessage mediaMessage = new MediaMessage(srcFiles, destFiles, null, 2);
            // Encryption reports success with 0, decryption with 1.
            if(P2PHelper.preHandleMultiMedia(mediaMessage, targetUid) == 0){
                // Swapping the lists makes the encrypted files the input and the plain files the
                // output.
                MediaMessage cipherMessage = new MediaMessage(destFiles, srcFiles, mediaMessage.keyInfo, 0);
                //解密
                if(P2PHelper.handleMultiMedia(cipherMessage, targetUid) == 1){
                    Log.d("zx08uestc:", "P2P media message 加密,解密 成功");
                }else{
                    Log.d("zx08uestc:", "P2P media message 加密成功, 解密失败");
                }
            }else{
                Log.e("zx08uestc:", "P2P media message加密失败!");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Round-trips "hello" through group encryption for group id "111" and logs only when the
     * decrypted bytes match the input.
     */
    private void groupTest(SharedPreferences preferences, SharedPreferences.Editor editor, byte[] serverPublicKey, UserInfo userInfo){
        GroupInfo groupInfo = new GroupInfo("test", "111");
        Message message = new Message(2, "hello".getBytes());
        Message cipherMessage = GroupHelper.preHandleGroupTextMessage(message, "111");
        Message result = GroupHelper.handleGroupTextMessage(cipherMessage, "111");
        if(Arrays.equals(result.getMessage(), message.getMessage())){
            Log.e("zx08uestc:", "Group test success");
        }
    }



    /**
     * Encrypts 12 random bytes to the current user's own id, decrypts them, and logs success only
     * on a byte-for-byte match.
     */
    private void allTest(SharedPreferences preferences, SharedPreferences.Editor editor, byte[] serverPublicKey, UserInfo userInfo){

        //获取当前用户的id
        String userId = preferences.getString("userId",null);
        //发送消息
        byte[] msg = NativeMethodChecker.generateRandomNumber(12);
        Message message = new Message(2, msg);
        //加密消息
        Message cipherMessage = P2PHelper.preHandleP2PTextMessage(message, userId);
        //解密
        Message result = P2PHelper.handleP2PTextMessage(cipherMessage, userId);
        if(Arrays.equals(result.getMessage(), msg)){
            Log.e("zx08uestc:", "P2P test success");
        }

    }


    private void testKeyDistribution(MyDatabaseHelper dbHelper, byte[] fingerPrint, String userId){
        KeyDistributionHelper.requestTargetUserKeyInfo(fingerPrint, userId);
    }

    //测试GroupKeyParam生成
    private void testGenerateGroupKey(MyDatabaseHelper db, GroupInfo groupInfo){
        GroupKeyParamsDistributionHelper.generateGroupKey(groupInfo);
    }

    //测试P2P消息的加解密
    private void testP2PMessageEncrypt(P2PKeyInfo p2PKeyInfoSender, P2PKeyInfo p2PKeyInfoReciever, String m){
        // The sender's key info encrypts and the receiver's decrypts. For the text to come back,
        // the two must describe the same pairing.
        DataInfo dataInfo = NativeMethodChecker.p2pMessageEncrypt(
                p2PKeyInfoSender,
                m.getBytes()
        );
        byte[] message = NativeMethodChecker.p2pMessageDecrypt(p2PKeyInfoReciever, dataInfo.cipher);
        String msg = new String(message);
        Log.e("P2PMessage:", msg);
        Log.e("P2PMessage:", "mmmmmmmmmmm");
    }

    private void testAccountVerify(byte[] serverPublicKey, UserInfo userInfo, SharedPreferences.Editor editor){
        AccountHelper.accountVerify(editor, userInfo, serverPublicKey);
    }

    /**
     * Benchmarks 2000 group encrypt-decrypt round trips, each with a fresh 32-byte key and a
     * random message length from 0 to 1022, since nextInt(1023) excludes 1023. The elapsed
     * milliseconds are divided by 1000 to give seconds, so 1530 ms logs as 1.53.
     */
    private void testGroupMessageEncrypt(){
        long startTime = System.currentTimeMillis();
        for(int i = 0; i < 2000; i++){
            byte[] key = NativeMethodChecker.generateRandomNumber(32);
            int n = new Random().nextInt(1023);
            byte[] messsage = NativeMethodChecker.generateRandomNumber(n);
            byte[] cipher = NativeMethodChecker.encryptGroupMessage(key,
                    messsage);
            byte[] msg = NativeMethodChecker.decryptGroupMessage(key, cipher);
            if(Arrays.equals(messsage, msg)){
                Log.e("zx08uestc:groupTest", "SUCCESS");
            }else{
                Log.e("zx08uestc:groupTest", "FAILED!!");
            }
        }
        long endTime = System.currentTimeMillis();
        float excTime = (float)(endTime - startTime) / 1000;
        Log.e("zx08uestc:COST", String.valueOf(excTime));
    }

    /**
     * Sends a ParamInfo through the native setInfo and reads one back through getInfo, logging
     * every field.
     */
    public void test() {
        // 1, fill JniParam
        ParamInfo paramInfoSet = new ParamInfo();
        // Only indices 0 to 8 are filled, with 97 to 105, which are 'a' to 'i'. Index 9 stays 0,
        // so the logged string is "abcdefghi" followed by a NUL character.
        byte[] b = new byte[10];
        for(int i=0; i<9; i++)
        {
            b[i] = (byte) (97+i);
        }
        paramInfoSet.array = b;
        paramInfoSet.boolValue = false;
        paramInfoSet.charValue = 'C';
        paramInfoSet.doubleValue = 3.14;
        paramInfoSet.intValue = 2016;
        paramInfoSet.str = "Hello from Java";

        // 2, setInfo
        Log.i("Hello", "log: to access lib");
        Test.setInfo(paramInfoSet);
        Log.i("Hello", "log: after setInfo");

        // 3, getInfo
        ParamInfo paramInfoGet = Test.getInfo();
        Log.i("Hello", "log: " + "paramInfoGet.boolValue=" + paramInfoGet.boolValue
                + " " + "paramInfoGet.charValue=" + paramInfoGet.charValue + " "
                + "paramInfoGet.doubleValue=" + paramInfoGet.doubleValue);
        Log.i("Hello", "log: " + "paramInfoGet.intValue=" + paramInfoGet.intValue + " "
                + "paramInfoGet.array=" + new String(paramInfoGet.array) + " "
                + "paramInfoGet.str=" + paramInfoGet.str);

    }


    /**
     * Writes the bytes to a file in the ISLABLink folder of the cache directory. A single-level
     * mkdir is enough because the cache directory itself already exists.
     */
    private void saveFileToSD(String filename, byte[] filecontent) {
        try {
            File dir = new File(fileCacheDir, "ISLABLink");
            boolean isCanSaveFile = true;    //是否能执行保存文件的操作
            // If the folder cannot be created the write is skipped, and the result is visible only
            // in the log.
            if(!dir.exists()){
                boolean mkdir = dir.mkdir();
                isCanSaveFile = mkdir;
                Log.i("createDir", "创建目录ISLABLink" + (mkdir?"成功":"失败"));
            }
            if(isCanSaveFile){
                FileOutputStream outFileStream = new FileOutputStream(new File(dir, filename));
                outFileStream.write(filecontent);
                outFileStream.close();
                Log.i(getClass().getSimpleName(), "数据保存到: " + dir.getPath() + "/" + filename);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A native method implemented by the native library loaded above.
     */
    public native String stringFromJNI();
    /**
     * Sends this device's stored user id as a USERID bus command. The peer's handler puts it into
     * its edtMsg, so the peer then targets this device. The fallback text is sent when no id is
     * stored.
     */
    public void onClickSendUserId(View view) {
        String userid = preferences.getString("userId",
                "userId不存在");
        if(mClient != null && mClient.isOpen()){
            BusMsg msg = new BusMsg(BusMsg.MSG_CMD_USERID, userid);
            mClient.send(new Gson().toJson(msg));
        }
    }

    /**
     * Encrypts the three test files to the target in edtMsg and sends only the resulting key info
     * over the bus. The peer's handler then decrypts .enc files found in its own cache directory.
     */
    public void onClickP2PMedia(View view) {
        loading.setVisibility(View.VISIBLE);
        final String targetUserId = edtMsg.getText().toString().trim();
        new Thread() {
            @Override
            public void run() {
                try{
                    List<String> srcFiles = new ArrayList<>();
                    List<String> destFiles = new ArrayList<>();
                    String fileName1 = fileCacheDir + "/ISLABLink/P2Ptest1.txt";
                    String fileName2 = fileCacheDir + "/ISLABLink/P2Ptest2.txt";
                    String fileName3 = fileCacheDir + "/ISLABLink/P2Ptest3.txt";

                    srcFiles.add(fileName1);
                    srcFiles.add(fileName2);
                    srcFiles.add(fileName3);
                    //加密
                    destFiles.add(fileName1+".enc");
                    destFiles.add(fileName2+".enc");
                    destFiles.add(fileName3+".enc");

                    MediaMessage mediaMessage = new MediaMessage(srcFiles, destFiles, null, 2);
                    // A status of 0 means encryption succeeded and mediaMessage.keyInfo has been
                    // filled in.
                    final int status = P2PHelper.preHandleMultiMedia(mediaMessage, targetUserId);
                    if(status == 0){
                        // The key info is wrapped in a Message so that the peer can parse it with
                        // the same Message.class mapping used for text.
                        Message p2pMediaKeyInfo = new Message(status, mediaMessage.keyInfo);

                        String jsonTxt = new Gson().toJson(p2pMediaKeyInfo);
                        Log.d("p2pMediaKeyInfo", jsonTxt);
                        //发送
                        if(mClient != null && mClient.isOpen()){
                            BusMsg msg = new BusMsg(BusMsg.MSG_CMD_CIPHER_P2P_MEDIA_KEY, jsonTxt);
                            mClient.send(new Gson().toJson(msg));
                        }

                    }else{

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "mediaMessage加密失败！！", Toast.LENGTH_SHORT).show();
                                Log.e("p2pMediaKeyInfo", "p2pMediaKeyInfo加密失败，status="+mediaMessage.status);
                            }
                        });
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Runs on every path, including encryption failure and exceptions, so the mask
                // always clears.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    /**
     * Derives a group key ten times from each of two fixed inputs and logs all inputs and outputs
     * as hex. Identical lines within a block show the derivation gives the same result for the
     * same input.
     */
    public void onTestGroupKeyC(View view) {
        new Thread(){
            @Override
            public void run() {
                StringBuilder builder1 =new StringBuilder();
                builder1.append("========================= 参数1 ===========================\n");
                for(int i=0;i<10;i++){
                    byte[] params = Base64.decode("uKd8cUGa/rssFcz1u2BkzVKARztrACZ2CKYNkNG0Tqk=",Base64.NO_WRAP);
                    byte[] groupId = "215d594b594c4dc99c4f8227c938a638".getBytes();
                    byte[] groupKey = NativeMethodChecker.generateGroupKey(params, groupId);
                    builder1.append("params:" + Util.bytesToHex(params) + "\n");
                    builder1.append("groupId:" + Util.bytesToHex(groupId) + "\n");
                    builder1.append("=== groupKey:" + Util.bytesToHex(groupKey) + "\n");
                }
                builder1.append("========================= 参数1 ===========================\n");
                Log.d("GroupKey", builder1.toString());

                StringBuilder builder2 =new StringBuilder();
                builder2.append("========================= 参数2 ===========================\n");
                for(int i=0;i<10;i++){
                    // A 32-byte parameter block with a 3-byte group id, as a second input pair
                    // next to the decoded Base64 block above.
                    byte[] params = new byte[]{6,5,4,3,2,1,1,2,3,4,5,6,1,2,3,4,5,6,7,8,9,0,1,2,3,4,5,6,7,8,9,0};
                    byte[] groupId = new byte[]{1, 1, 1};
                    byte[] groupKey = NativeMethodChecker.generateGroupKey(params, groupId);
                    builder2.append("params:" + Util.bytesToHex(params) + "\n");
                    builder2.append("groupId:" + Util.bytesToHex(groupId) + "\n");
                    builder2.append("=== groupKey:" + Util.bytesToHex(groupKey) + "\n");
                }
                builder2.append("========================= 参数2 ===========================\n");
                Log.d("GroupKey", builder2.toString());
            }
        }.start();

    }

    /**
     * Encrypts the fixed text "abc123" to the user id in edtMsg and sends it as a CIPHER_MESSAGE
     * envelope. The peer's handler decrypts it with the target taken from its own field.
     */
    public void onClickSend(View view) {
        final String targetUserId = edtMsg.getText().toString().trim();
        loading.setVisibility(View.VISIBLE);
        new Thread(){
            @Override
            public void run() {

                byte[] data = new String("abc123").getBytes();
                Message message = new Message(2, data);
                Message cipherMessage = P2PHelper.preHandleP2PTextMessage(message, targetUserId);
                // A status of 0 means encryption succeeded. Only then is the ciphertext serialised
                // and sent.
                if(cipherMessage.getStatus() == 0){
                    String jsonTxt = new Gson().toJson(cipherMessage);
                    Log.d("cipherMessage", jsonTxt);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.setVisibility(View.GONE);
                            // jsonTxt is effectively final, so the UI runnable can capture it. The
                            // send happens only while the socket is open.
                            if(mClient!= null && mClient.isOpen()){
                                BusMsg msg = new BusMsg(BusMsg.MSG_CMD_CIPHER_MESSAGE,jsonTxt);
                                mClient.send(new Gson().toJson(msg));
                            }
                        }
                    });

                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.setVisibility(View.GONE);
                            Toast.makeText(MainActivity.this, "P2P加密失败！！", Toast.LENGTH_SHORT).show();
                            Log.e("cipherMessage", "P2P加密失败，status="+cipherMessage.getStatus());
                        }
                    });

                }
            }

        }.start();

    }

    /**
     * Treats the edtMsg text as the WebSocket URI.
     */
    public void onClickConn(View view) {
        if(!onceDo){
            // Set before the client exists, so a second press while connecting does nothing.
            onceDo = true;
            String uriStr = edtMsg.getText().toString().trim();
            Log.d("BUS", "连接uri:"+uriStr);
            try {
                // A malformed URI clears onceDo again, so a later press can retry.
                URI wss = new URI(uriStr);
                // Each connection gets a new client that replaces the earlier reference. connect()
                // returns without waiting for the handshake, and the outcome arrives later through
                // the handler.
                mClient=new BusClient(wss);
                mClient.setHandler(myHandler);
                mClient.connect();
            } catch (URISyntaxException e) {
                onceDo = false;
                e.printStackTrace();
            }

        }
    }
}
