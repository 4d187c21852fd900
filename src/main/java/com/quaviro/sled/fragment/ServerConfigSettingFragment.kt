/*
 * Lets the user enter, scan or edit a server configuration URL, test it, and save it. initViews
 * fills the input with the stored URL or a build-time default. The test button runs test(), which
 * fetches a ServerConfigModel on an IO thread and tries to connect to each address in it,
 * streaming progress text to the result view. When the test completes, the same button is
 * relabelled to save, and its label is the only record of which mode it is in. Any edit cancels
 * the running test and returns the button to test mode, so save() can only follow a completed test
 * of the current text.
 */
package com.quaviro.sled.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.quaviro.sled.BaseApplication
import com.quaviro.sled.activity.BaseActivity
import com.quaviro.sled.atcompile.ATCompileUtil
import com.quaviro.sled.common.R
import com.quaviro.sled.exception.CustomException
import com.quaviro.sled.http.CommonService
import com.quaviro.sled.httpclient.HttpRequestClient
import com.quaviro.sled.model.ServerConfigModel
import com.quaviro.sled.util.ServerConfigManager
import com.quaviro.sled.util.TelnetClientUtil
import com.quaviro.sled.util.UITools
import com.quaviro.sled.util.UnitConverter
import com.google.zxing.CaptureActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

import rx.extension.RxHelper

class ServerConfigSettingFragment : CMBaseFragment() {
    /**
     * Set inside test() on the IO thread once the configuration is fetched; save() persists
     * whatever is held here.
     */
    var tmpServerConfigModel: ServerConfigModel? = null
    /**
     * The running test's subscription, disposed when the text changes, when a new test starts, or
     * when the view is destroyed.
     */
    private var testDisposable: Disposable? = null

    override fun onDestroyView() {
        // Disposed before super so the test's callbacks, which all call requireView(), stop before
        // the view is torn down.
        testDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onCreateView2(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.server_config_setting_fragment, null)
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<EditText>(R.id.input_view)!!.setText(ServerConfigManager.getServerConfigUrl())
        // An empty stored URL falls back to the compile-time default.
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.input_view)!!.text)) {
            requireView().findViewById<EditText>(R.id.input_view)!!.setText(ATCompileUtil.SERVER_CONFIG_URL)
        }
        // Selecting the whole prefilled URL lets the first keystroke replace it.
        requireView().findViewById<EditText>(R.id.input_view)!!.selectAll()
        setTestViewStatus()
    }

    override fun initListeners() {
        super.initListeners()
        requireView().findViewById<ImageView>(R.id.back_view)!!.setOnClickListener { finish() }
        requireView().findViewById<EditText>(R.id.input_view)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Cancels any test in flight and restores the test label, because a pending save would
            // otherwise apply to text that was never tested.
            override fun afterTextChanged(s: Editable?) {
                testDisposable?.dispose()
                setTestViewStatus()
                requireView().findViewById<TextView>(R.id.test_view)!!.setText(R.string.test_once)
            }
        })

        requireView().findViewById<TextView>(R.id.test_view)!!.setOnClickListener {
            // The label is compared against the test_once string: if it matches, the button tests;
            // any other label (set to save by onComplete) saves.
            if (requireView().findViewById<TextView>(R.id.test_view)!!.text == UITools.getString(R.string.test_once)) {
                test()
            } else {
                save()
            }
        }
        requireView().findViewById<ImageView>(R.id.scan_view)!!.setOnClickListener {
            val intent = Intent(activity, CaptureActivity::class.java)
            intent.action = "com.google.zxing.client.android.SCAN"
            // 200 dp converted to pixels, used for both sides of a square scan area.
            val scanLength = UnitConverter.dip2px(activity, 200f)
            intent.putExtra("SCAN_HEIGHT", scanLength)
            intent.putExtra("SCAN_WIDTH", scanLength)
            startActivityForResult(intent, object: BaseActivity.ActivityResultActionStatic(baseActivity) {
                override fun run(requestCode: Int?, resultCode: Int?, data: Intent?) {
                    // A cancelled or failed scan leaves the input untouched.
                    if (resultCode != Activity.RESULT_OK)
                        return
                    var result: String? = null
                    val extras = data?.extras
                    if (extras != null) {
                        result = extras.getString("result")//显示内容
                    }

                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(activity, UITools.getLocaleTextResource(R.string.scan_nothing), Toast.LENGTH_LONG).show()
                    } else {
                        // setText fires the TextWatcher, so a scanned URL also cancels a running
                        // test and resets the button to test mode.
                        requireView().findViewById<EditText>(R.id.input_view)!!.setText(result)
                    }
                }
            })
        }
    }

    fun setTestViewStatus() {
        // The button is disabled only while the input is empty.
        requireView().findViewById<TextView>(R.id.test_view)!!.isEnabled = !TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.input_view)!!.text)
    }

    fun test() {
        requireView().findViewById<TextView>(R.id.result_view)!!.text = ""
        var serverConfigUrl = requireView().findViewById<EditText>(R.id.input_view)!!.text.toString()
        if (TextUtils.isEmpty(serverConfigUrl)) {
            BaseApplication.Instance.postToast("请填写服务器地址", Toast.LENGTH_SHORT)
            return
        }
        if(!HttpRequestClient.isStartWithHTTP(serverConfigUrl)){
            serverConfigUrl = "http://$serverConfigUrl"
        }
        val serverConfigUrlFinal = serverConfigUrl
        testDisposable?.dispose()
        // Runs on the IO thread, emitting progress lines. A thrown CustomException ends the stream
        // in the error callback, so the button keeps its test label; only onComplete switches it
        // to save.
        testDisposable = Observable.create<String> {
            if(it.isDisposed)
                return@create
            it.onNext("正在获取服务器配置\n")
            val result = RxHelper.getNextFirstResult(CommonService.serverConfig(serverConfigUrlFinal))
            if(result.data == null )
                throw CustomException("服务器数据返回有误!")
            val serverConfigModel = result.getData() as ServerConfigModel
            // Stored before the address checks, so a later failure still leaves this model in
            // place for the next save.
            tmpServerConfigModel = serverConfigModel

            // Properties are read by name through reflection so that each check below can name its
            // field as a string.
            val props = ServerConfigModel::class.memberProperties
            // Reads the named address property and reports whether a connection to it succeeds
            val checkServerUri = fun (name: String, key: String, required: Boolean){
                // The lambda finds the property by name; a missing property, or a value that is
                // not a String, is treated as an absent address.
                val p = props.firstOrNull { it.name == key }
                p?.isAccessible = true
                var uri = p?.get(serverConfigModel) as? String
                if(uri == null) {
                    // An absent required address aborts the whole test, while an absent optional
                    // one is skipped silently.
                    if(required)
                        throw CustomException("${key}地址为空!")
                    return
                }
                if(!HttpRequestClient.isStartWithHTTP(uri)){
                    uri = "http://$uri"
                }
                val telnetClient = TelnetClientUtil(uri)
                it.onNext("连接${name} ${telnetClient.host}:${telnetClient.port}")
                // A failed connection only appends the failure text; it neither stops the later
                // checks nor blocks saving.
                val isSuccess = telnetClient.telnet()
                it.onNext(" ${if(isSuccess) "成功" else "失败"}\n")
            }
            // Checks run in this order, and the first missing required address stops the rest. The
            // blog address is required only when MICROBLOG_ENABLED is set.
            checkServerUri.invoke("sso", "ssoUri", true)
            checkServerUri.invoke("emb", "embTcpUri", true)
            checkServerUri.invoke("uam", "uamUri", true)
            checkServerUri.invoke("uamApi", "uamApiUri", true)
            checkServerUri.invoke("blog", "blogUri", ATCompileUtil.MICROBLOG_ENABLED)
            checkServerUri.invoke("store", "storeUri", true)
            checkServerUri.invoke("todo", "toDoUri", false)
            checkServerUri.invoke("locationShare", "locationShareUri", false)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val p = requireView().findViewById<TextView>(R.id.result_view)!!
                    var result = p.text.toString()
                    // Appends every chunk except a lone "\n" arriving while the result view is
                    // still blank.
                    if(!result.isBlank() || "\n" != it){
                        result += it
                        requireView().findViewById<TextView>(R.id.result_view)!!.text = result
                    }
                }, {
                    it.printStackTrace()
                    // The error message is appended after any progress text already shown.
                    requireView().findViewById<TextView>(R.id.result_view)!!.run { text = "$text\nerror:${it.message}" }
                }) {
                    // Completion is the only point where the button becomes a save button.
                    requireView().findViewById<TextView>(R.id.test_view)!!.setText(R.string.save)
                }
    }

    fun save() {
        // Saves the URL exactly as typed, without the http prefix that test() may have added.
        ServerConfigManager.saveServerConfigUrl(requireView().findViewById<EditText>(R.id.input_view)!!.text.toString())
        ServerConfigManager.saveServerConfigModel(tmpServerConfigModel)
        BaseApplication.Instance.postToast(R.string.save_success, Toast.LENGTH_LONG)
        finish()
    }
}
