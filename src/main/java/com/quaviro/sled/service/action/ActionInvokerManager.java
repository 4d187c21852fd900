/*
 * Dispatches INI-style action text to invoker classes. A section header such as [OpenUrl] names
 * the action, and its key=value lines become parameters. The static map ties each action name to a
 * BaseActionInvoker subclass. The invoke overloads wrap their inputs into an ActionInvokeContext
 * and funnel into the context-based invoke, which checks the header, parses sections, fills in
 * default and nested parameters, builds the invoker reflectively, notifies the listener around
 * tryInvoke and returns the invoker's result. isAction and isActionExist test text or a name
 * against the same map, and tryAddECodeForOpenApp rewrites action text so it carries the stored
 * eCode.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.exception.ActionUnsupportedException;
import com.quaviro.sled.module.IDiscoveryApi;
import com.quaviro.sled.util.IniReader;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ActionInvokerManager {
    /**
     * Registry read by invoke, isAction and isActionExist. Each class is created through its
     * public constructor taking a Context and cast to BaseActionInvoker, so a class registered
     * without both fails when it is dispatched, not at startup. Several names share one class, for
     * example BlogMessage and HotBlogRecommend, FriendApply and FriendApprove, OpenBulitinApp and
     * OpenBuiltinApp, and BingoTouch and OpenRemoteApp. The invoker receives the section name
     * through init and may branch on it. Lookups are exact and case-sensitive.
     */
    public static Map<String, Class<?>> ACTION_INVOKER_MAP = new HashMap<String, Class<?>>();
    static {
        ACTION_INVOKER_MAP.put("BlogMessage", BlogDetailActionInvoker.class);
        ACTION_INVOKER_MAP.put("HotBlogRecommend", BlogDetailActionInvoker.class);
        ACTION_INVOKER_MAP.put("StartChat", StartChatActionInvoker.class);
        ACTION_INVOKER_MAP.put("OpenUrl", OpenUrlActionInvoker.class);
        ACTION_INVOKER_MAP.put("StartCheckin", StartCheckinActionInvoker.class);
        ACTION_INVOKER_MAP.put("OpenApp", OpenAppActionInvoker.class);
        ACTION_INVOKER_MAP.put("OpenProcess", OpenProcessActionInvoker.class);
        ACTION_INVOKER_MAP.put("AffairTodo", AffairTodoActionInvoker.class);
        ACTION_INVOKER_MAP.put("Message", MessageActionInvoker.class);
        ACTION_INVOKER_MAP.put("Data", DataInvoker.class);
        ACTION_INVOKER_MAP.put("BingoTouch", OpenRemoteAppActionInvoker.class);
        ACTION_INVOKER_MAP.put("StartEmail", StartEmailActionInvoker.class);
        ACTION_INVOKER_MAP.put("SendSms", SendSmsActionInvoker.class);
        ACTION_INVOKER_MAP.put("OpenChat", OpenChatActionInvoker.class);
        ACTION_INVOKER_MAP.put("OpenBuiltIn", BuiltInActionInvoker.class);
        ACTION_INVOKER_MAP.put("OpenSubMenu", SubMenuActionInvoker.class);

        ACTION_INVOKER_MAP.put("RequestAnswer", RequestAnswerActionInvoker.class);

        ACTION_INVOKER_MAP.put("StartUserCard", StartUserCardActionInvoker.class);
        ACTION_INVOKER_MAP.put("StartBulletinVoice", StartBulletinVoiceActionInvoker.class);

        ACTION_INVOKER_MAP.put("OpenBulitinApp", OpenBuiltinAppActionInvoker.class);
        ACTION_INVOKER_MAP.put("OpenBuiltinApp", OpenBuiltinAppActionInvoker.class);


        ACTION_INVOKER_MAP.put("VideoRecordStart", VideoRecordStartActionInvoker.class);
        ACTION_INVOKER_MAP.put("Share", ShareActionInvoker.class);
        ACTION_INVOKER_MAP.put("Broadcast", BroadcastActionInvoker.class);
        ACTION_INVOKER_MAP.put("StartAddFriend", StartAddFriendActionInvoker.class);
        ACTION_INVOKER_MAP.put("FriendApply", FriendApplyListActionInvoker.class);
        ACTION_INVOKER_MAP.put("FriendApprove", FriendApplyListActionInvoker.class);
        ACTION_INVOKER_MAP.put("EnterpriseInvite", EnterpriseInviteActionInvoker.class);
        ACTION_INVOKER_MAP.put("GroupInvite", GroupInviteActionInvoker.class);
        ACTION_INVOKER_MAP.put("UnityTodo", UnityTodoActionInvoker.class);
        ACTION_INVOKER_MAP.put("LinkIDE", LinkIDEActionInvoker.class);
        ACTION_INVOKER_MAP.put("ReceiveCallInviteMsg", ReceiveCallInviteMsgInvoker.class);

        ACTION_INVOKER_MAP.put("FileTransfer", FileTransferInvoker.class);
        ACTION_INVOKER_MAP.put("OpenRemoteApp", OpenRemoteAppActionInvoker.class);

        ACTION_INVOKER_MAP.put("RequestUrl", HttpActionInvoker.class);
        ACTION_INVOKER_MAP.put("OpenBulletin", OpenBulletinActionInvoker.class);

        ACTION_INVOKER_MAP.put("OpenZoom", OpenZoomActionInvoker.class);
        ACTION_INVOKER_MAP.put("OpenUrlBySysBrowser", OpenUrlBySysBrowserActionInvoker.class);
    }

    /**
     * Builds action text from a separate name and body, then dispatches it without a listener. For
     * example, actionName OpenUrl with concreteParams url=x becomes "[OpenUrl]\nurl=x".
     */
    public static Object invoke(Context context, String actionName, String concreteParams, Map<String, String> defaultParams, Object extra) throws Exception {
        IDiscoveryApi.ActionInvokeContext _actionInvokerContext = new IDiscoveryApi.ActionInvokeContext();
        _actionInvokerContext.setActionParamString("["+actionName+"]"+"\n"+concreteParams);
        _actionInvokerContext.setDefaultParams(defaultParams);
        _actionInvokerContext.setExtra(extra);
        return invoke(context, _actionInvokerContext);
    }

    /**
     * 根据指令参数执行（简单指令）。如果指令不支持，则抛出异常
     * @param context
     * @param actionParamString 指令参数
     * @param defaultParams 默认参数（增加指令中没有的参数）
     * @param extra 附加参数（不同动作有不同意义）
     * @param listener 事件监听器，触发前后调用
     * @return
     * @throws Exception
     */
    public static Object invoke(Context context, String actionParamString, Map<String, String> defaultParams, Object extra, IDiscoveryApi.onActionInvokeListener listener) throws Exception{
        // Unlike the name-based overload, actionParamString must already start with a bracketed
        // header. It is stored as given and is trimmed only in the core invoke.
        IDiscoveryApi.ActionInvokeContext _actionInvokerContext = new IDiscoveryApi.ActionInvokeContext();
        _actionInvokerContext.setActionParamString(actionParamString);
        _actionInvokerContext.setDefaultParams(defaultParams);
        _actionInvokerContext.setExtra(extra);
        _actionInvokerContext.setListener(listener);
        return invoke(context, _actionInvokerContext);
    }

    /**
     * Core dispatch. Only the first section produced by IniReader is acted on, because the loop
     * body either throws or returns, so later sections in the same text are ignored. Returns null
     * when the listener vetoes the call or when parsing yields no sections.
     */
    public static Object invoke(Context context, IDiscoveryApi.ActionInvokeContext _actionInvokerContext) throws Exception {
        String actionParamString = _actionInvokerContext.getActionParamString().trim();
        LogPrint.debug(actionParamString);
        // Because the text is trimmed first, text made only of whitespace is rejected here as
        // empty.
        if (TextUtils.isEmpty(actionParamString)) {
            throw new ActionUnsupportedException("actionParams empty!");
        }
        // Header check: the text up to and including the first ] must pass isMatch. For example,
        // "[OpenUrl]\nurl=x" gives "[OpenUrl]", which passes, while "url=x]" gives "url=x]", which
        // fails. Every failure in this block, including the explicit throws, is reported as the
        // same match error.
        try {
            if (actionParamString.indexOf("]") == -1) {
                throw new ActionUnsupportedException("actionParams match error!");
            }
            String _actionName = actionParamString.substring(0, actionParamString.indexOf("]") + 1);
            boolean isAction = isMatch(_actionName);
            if (!isAction)
                throw new ActionUnsupportedException("actionParams match error!");
        }
        catch (Exception e) {
            throw new ActionUnsupportedException("actionParams match error!");
        }

        // The header check only shows that the text starts with a bracket pair. Whether the name
        // is registered is decided per section below.
        IniReader handler = new IniReader(actionParamString);
        Map<String, Properties> sections = handler.getSections();
        Iterator<Map.Entry<String,Properties>> iter = sections.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, Properties> act = iter.next();
            String actionName = act.getKey();
            Properties params = act.getValue();
            // Defaults only fill gaps in the parsed section's Properties. A key already present in
            // the action text wins, and a default with a null value is skipped. For example,
            // defaults {takeScreenShot=0} leave takeScreenShot=1 from the text in place.
            if (_actionInvokerContext.getDefaultParams() != null)
            {
                for (Map.Entry<String,String> dp : _actionInvokerContext.getDefaultParams().entrySet())
                {
                    String dpKey = dp.getKey();
                    if (!params.containsKey(dpKey) && dp.getValue() != null) {
                        params.setProperty(dp.getKey(), dp.getValue());
                    }
                }
            }

            // An unregistered name shows a localized toast before the exception is thrown, so the
            // user is told even when the caller swallows the exception.
            if (!ACTION_INVOKER_MAP.containsKey(actionName)) {
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.action_unsupport_update_to_open), Toast.LENGTH_SHORT);
                throw new ActionUnsupportedException("can not find actionName! >>>>>>>>> actionParamString : " + actionParamString);
            }

            //把param中嵌套的指令参数合并到params
            try {
                // A param value holding its own INI text is parsed, and every key of every section
                // in it is copied into params with put. This overwrites keys of the same name,
                // including ones filled from defaults: a nested url=y replaces an existing url=x.
                // The param key itself stays in params. A parse failure is printed, and dispatch
                // goes on with the params gathered so far.
                if (params.containsKey("param")) {
                    String _param = params.getProperty("param");
                    handler = new IniReader(_param);
                    sections = handler.getSections();
                    for (Map.Entry<String, Properties> _sectionEntry : sections.entrySet()) {
                        Properties _sectionProperties = _sectionEntry.getValue();

                        //把_param的值写成key-val加到params
                        Iterator<Object> _propIterator = _sectionProperties.keySet().iterator();
                        while (_propIterator.hasNext()) {
                            Object key=_propIterator.next();
                            Object value=_sectionProperties.get(key);
                            params.put(key.toString(), value.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getConstructor finds only public constructors. init must run before tryInvoke,
            // because tryInvoke reads params at once.
            Class<?> cls = ACTION_INVOKER_MAP.get(actionName);
            Constructor<?> cons = cls.getConstructor(Context.class);
            BaseActionInvoker actionInvoker = (BaseActionInvoker)cons.newInstance(context);
            actionInvoker.init(actionName, params, _actionInvokerContext.getExtra(), _actionInvokerContext.getBindServiceModel());
            // A listener that returns true from onInvokeBefore cancels the action. The invoker is
            // built and initialised, but tryInvoke and onInvokeAfter never run, and null is
            // returned.
            if (_actionInvokerContext.getListener() != null)
                if (_actionInvokerContext.getListener().onInvokeBefore(actionName, params))
                    return null;
            // Exceptions from tryInvoke are printed and swallowed, so a failing action still
            // reaches onInvokeAfter. It then returns whatever invokeResult holds, which is null
            // unless the invoker set it.
            try{
                actionInvoker.tryInvoke();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (_actionInvokerContext.getListener() != null)
                    _actionInvokerContext.getListener().onInvokeAfter(actionName, params);
            }
            return actionInvoker.invokeResult;
        }
        return null;
    }

    /**
     * Whole-string match, so the argument must begin with [ and end with ]. Since . does not cross
     * line breaks, a bracket pair split over lines fails.
     */
    public static boolean isMatch(String actionParams) {
        return actionParams.matches("\\[.*\\]");
    }

    /**
     * Exact, case-sensitive lookup of a bare name without brackets.
     */
    public static boolean isActionExist(String action){
        return ACTION_INVOKER_MAP.containsKey(action);
    }

    /**
     * 该actionParams参数是否自家action
     * @param actionParams
     * @return
     * @throws Exception
     */
    public static boolean isAction(String actionParams) throws Exception
    {
        // True if any section header in the text is a registered name, unlike invoke, which looks
        // only at the first. No header-shape check is made, and parse errors from IniReader reach
        // the caller.
        IniReader handler = new IniReader(actionParams);
        Map<String, Properties> section = handler.getSections();
        Iterator<Map.Entry<String,Properties>> iter = section.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, Properties> act = iter.next();
            String actionName = act.getKey();
            if (ACTION_INVOKER_MAP.containsKey(actionName))
            {
                return true;
            }
        }
        return false;
    }

    //为OpenApp且没有ecode的添加ecode
    public static String tryAddECodeForOpenApp(String actionParams) {
        // Any Throwable while parsing or reading the stored eCode is printed, and the original
        // text is returned unchanged.
        String _ret = actionParams;
        try {
            IniReader handler = new IniReader(actionParams);
            Map<String, Properties> section = handler.getSections();
            HashMap<String, Properties> newSection = new HashMap<String, Properties>();
            Iterator<Map.Entry<String,Properties>> iter = section.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Properties> act = iter.next();
                String _actionName = act.getKey();
                Properties _actionProp = act.getValue();
                Properties _newProProperties = new Properties();
                boolean _isOpenApp = false;
                boolean _hasECode = false;
                if ("OpenApp".equals(_actionName)) {
                    _isOpenApp = true;
                }
                for (Object _key : _actionProp.keySet()) {
                    String _newKey = (String)_key;
                    String _newVal = _actionProp.getProperty(_newKey);
                    // A section counts as OpenApp either by its own name or as an OpenBuiltIn
                    // section whose key property is OpenApp. For example,
                    // "[OpenBuiltIn]\nkey=OpenApp" gains an eCode line.
                    if ("key".equals(_newKey) && "OpenApp".equals(_newVal) && "OpenBuiltIn".equals(_actionName)) {
                        _isOpenApp = true;
                    }
                    // The key match is case-sensitive, and an eCode already present is kept even
                    // when its value is empty.
                    if ("eCode".equals(_newKey)) {
                        _hasECode = true;
                    }
                    _newProProperties.setProperty(_newKey, _newVal);
                }
                // The stored eCode is added only when it is non-empty. With nothing stored, the
                // section is rewritten without it.
                if (_isOpenApp && !_hasECode) {
                    String _ecode = SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode();
                    if (!TextUtils.isEmpty(_ecode)) {
                        _newProProperties.setProperty("eCode", _ecode);
                    }
                }
                newSection.put(_actionName, _newProProperties);
            }
            // The text is rebuilt only from the parsed section names and key=value pairs, in
            // HashMap and Properties iteration order, so section and key order can differ from the
            // input.
            StringBuilder _sb = new StringBuilder();
            Iterator<Map.Entry<String,Properties>> _newIter = newSection.entrySet().iterator();
            while (_newIter.hasNext()) {
                Map.Entry<String, Properties> act = _newIter.next();
                String _newActionName = act.getKey();
                Properties _actionProp = act.getValue();
                _sb.append("["+_newActionName+"]");
                _sb.append("\n");
                for (Object _key : _actionProp.keySet()) {
                    String _newKey = (String)_key;
                    String _newVal = _actionProp.getProperty(_newKey);
                    _sb.append(_newKey+"="+_newVal);
                    _sb.append("\n");
                }
            }
            _ret = _sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return _ret;
    }

}
