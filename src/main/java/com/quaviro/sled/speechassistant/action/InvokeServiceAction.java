/*
 * Implements the voice action that opens an installed service, either because the utterance names
 * it or because a recognized value is bound to it. isMatch() does all the work, building one
 * clickable card per matching service into itemViewList and recording the first card's click
 * action. invoke() must run after a successful isMatch(). With more than one card it prints them
 * all. With one card it shows a tip and then runs that card's action after the base class delay.
 * Recognized values are passed to the opened service as a JSON string under the key "voiceParams".
 */
package com.quaviro.sled.speechassistant.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.speechassistant.SpeechAssistantActionBridge;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InvokeServiceAction extends SpeechAssistantBaseAction{
    /**
     * Cards built during isMatch(); invoke() reads them, so isMatch() must run first.
     */
    protected List<View> itemViewList = new ArrayList<>();
    /**
     * Click action of the first card created; used by invoke() when only one card exists.
     */
    protected Method.Action firstAction;

    public InvokeServiceAction(Context context, SpeechAssistantActionBridge speechAssistantActionBridge,
                               String recognizerString, SpeechAssistantActionBridge.RecognizerParamsContext recognizerParamsContext){
        super(context, speechAssistantActionBridge, recognizerString, recognizerParamsContext);
    }

    /**
     * Runs two passes over the service list. The first binds recognized values to services through
     * a fixed registration table. The second matches any remaining service whose name appears in
     * the utterance. Each pass appends cards and lowers priority.
     */
    @Override
    public boolean isMatch() {
        String carNumber = this.recognizerParamsContext.getCarNumber();
        String identityId = this.recognizerParamsContext.getIdentityId();
        String mobile = this.recognizerParamsContext.getMobile();
        List<DUserModel> users = this.recognizerParamsContext.getUsers();
        // Collects only non-empty recognized values; the first recognized user contributes just
        // its id. These become the JSON payload and drive the first pass.
        final JsonObject params = new JsonObject();
        if(!TextUtils.isEmpty(carNumber))
            params.addProperty("carNumber", carNumber);
        if(!TextUtils.isEmpty(identityId))
            params.addProperty("identityId", identityId);
        if(!TextUtils.isEmpty(mobile))
            params.addProperty("mobile", mobile);
        if(!users.isEmpty())
            params.addProperty("userId", users.get(0).getUserId());
        List<ServiceModel> serviceModelList = ServiceModel.getAllList();
        // Fixed registration table: each entry ties a service name and start page to one parameter
        // key. Only carNumber, identityId and mobile appear, so a userId entry in params never
        // matches here.
        List<Map<String, String>> demoRegistInfo = new ArrayList<>();
        Map<String, String> oneAppRegistInfo = new HashMap<String, String>();
        oneAppRegistInfo.put("appName", "云知道2.0");
        oneAppRegistInfo.put("startUrl", "index.html");
        oneAppRegistInfo.put("bindParam", "carNumber");
        demoRegistInfo.add(oneAppRegistInfo);
        oneAppRegistInfo = new HashMap<String, String>();
        oneAppRegistInfo.put("appName", "云知道2.0");
        oneAppRegistInfo.put("startUrl", "index.html");
        oneAppRegistInfo.put("bindParam", "identityId");
        demoRegistInfo.add(oneAppRegistInfo);
        oneAppRegistInfo = new HashMap<String, String>();
        oneAppRegistInfo.put("appName", "云知道2.0");
        oneAppRegistInfo.put("startUrl", "index.html");
        oneAppRegistInfo.put("bindParam", "mobile");
        demoRegistInfo.add(oneAppRegistInfo);
        Map<String, String> oneAppRegistInfo1 = new HashMap<String, String>();
        oneAppRegistInfo1.put("appName", "治安采集");
        oneAppRegistInfo1.put("startUrl", "modules/info_collect/vehicle/check_vehicle_new.html");
        oneAppRegistInfo1.put("bindParam", "carNumber");
        demoRegistInfo.add(oneAppRegistInfo1);
        Map<String, String> oneAppRegistInfo2 = new HashMap<String, String>();
        oneAppRegistInfo2.put("appName", "治安采集");
        oneAppRegistInfo2.put("startUrl", "modules/info_collect/person/check_person_new.html");
        oneAppRegistInfo2.put("bindParam", "identityId");
        demoRegistInfo.add(oneAppRegistInfo2);

        SpeechAssistantActionBridge.RecognizerParamsContext recognizerParamsContext = new SpeechAssistantActionBridge.RecognizerParamsContext();
        recognizerParamsContext.setUsers(users);
        recognizerParamsContext.setCarNumber(carNumber);
        recognizerParamsContext.setIdentityId(identityId);
        recognizerParamsContext.setMobile(mobile);
        // For every recognized value, every table entry with the same key is checked against the
        // service list by exact name.
        for(Map.Entry<String, JsonElement> jsonEntry : params.entrySet()){
            String paramKey = jsonEntry.getKey();
            String paramValue = jsonEntry.getValue().getAsString();

            for(Map<String, String> registInfo : demoRegistInfo){
                String serviceName = registInfo.get("appName");
                String startUrl = registInfo.get("startUrl");
                String bindParam = registInfo.get("bindParam");
                if(bindParam.equals(paramKey)){
                    Iterator<ServiceModel> it = serviceModelList.iterator();
                    while (it.hasNext()){
                        ServiceModel serviceModel = it.next();
                        if(serviceName.equals(serviceModel.getName())){
                            // A parameter-bound match gets priority 0, the strongest possible,
                            // regardless of where words fall in the utterance.
                            priority = 0;
                            // The table's start page is passed through, and the matched value is
                            // shown as the card's keyword.
                            itemViewList.add(createItemView(serviceModel, paramValue, startUrl, params));
                            // Removing the service through the iterator keeps it from being
                            // matched again by a later entry or by the name pass below.
                            it.remove();
                        }
                    }
                }
            }
        }

        // Second pass over the services left after removal: a service matches if its non-empty
        // name occurs in the utterance.
        for (ServiceModel serviceModel : serviceModelList) {
            if(!TextUtils.isEmpty(recognizerString) && serviceModel != null && !TextUtils.isEmpty(serviceModel.getName())) {
                int index = recognizerString.indexOf(serviceModel.getName());
                if(index != -1){
                    // Takes the earliest position among matches. If a service name appears at
                    // index 3, priority becomes 3 unless already lower, so a first-pass 0 always
                    // wins.
                    priority = Math.min(priority, index);
                    itemViewList.add(createItemView(serviceModel, params));
                }
            }
        }

        // True when at least one card was built by either pass.
        return itemViewList != null && !itemViewList.isEmpty();
    }

    /**
     * Relies on isMatch() having returned true; with an empty card list get(0) would throw.
     */
    @Override
    public void invoke(){
        if(itemViewList.size() > 1){
            speechAssistantFragment.printGroupTitleView("应用");
            for (View itemView : itemViewList) {
                speechAssistantFragment.printResultView(itemView);
            }
        }
        else{
            // The card's tag holds its ServiceModel, set in createItemView, and supplies the name
            // for the tip.
            final ServiceModel serviceModel = (ServiceModel) itemViewList.get(0).getTag();
            quickInvokeWithPrepareTip(
                    StringUtil.format(UITools.getLocaleTextResource(R.string.opening_application_this), serviceModel.getName()),
                    new Method.ActionE() {
                        @Override
                        public void invoke(){
                            Map<String, String> params = new HashMap<>();
                            if(!TextUtils.isEmpty(recognizerParamsContext.getCarNumber()))
                                params.put("carNumber", recognizerParamsContext.getCarNumber());
                            if(!TextUtils.isEmpty(recognizerParamsContext.getIdentityId()))
                                params.put("identityId", recognizerParamsContext.getIdentityId());
                            if(!TextUtils.isEmpty(recognizerParamsContext.getMobile()))
                                params.put("mobile", recognizerParamsContext.getMobile());
                            if(!recognizerParamsContext.getUsers().isEmpty())
                                params.put("userId", recognizerParamsContext.getUsers().get(0).getUserId());
                    // With one card, firstAction is that card's click action, so this opens
                    // exactly what tapping the card would.
                    firstAction.invoke();
                }
            });
        }
    }

    /**
     * Name-matched cards carry no keyword and no start page.
     */
    public View createItemView(ServiceModel serviceModel, JsonObject params){
        return createItemView(serviceModel, null, null, params);
    }

    /**
     * Builds a service card with icon, name, description and optional keyword. It also creates the
     * click action that launches the service through the discovery module.
     */
    protected View createItemView(final ServiceModel serviceModel, String keyword, final String startUrl, final JsonObject voiceParams){
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.speech_assistant_result_service, null);
        ImageView photoView = (ImageView)itemView.findViewById(R.id.photo_view);
        TextView nameView = (TextView)itemView.findViewById(R.id.name_view);
        TextView descriptionView = (TextView)itemView.findViewById(R.id.description_view);
        TextView keywordView = (TextView)itemView.findViewById(R.id.keyword_view);

        nameView.setText(serviceModel.getName());
        ModuleApiManager.getDiscoveryApi().setServiceIcon(photoView, serviceModel);
        descriptionView.setText(String.format(UITools.getLocaleTextResource(R.string.query_with_s), serviceModel.getName()));
        keywordView.setText(keyword);
        // Captures the service, start page and recognized values so the same launch logic serves
        // both taps and invoke().
        final Method.Action clickAction = new Method.Action() {
            @Override
            public void invoke() {
                String actionParams = serviceModel.getActionParams();
                // A start page from the registration table is appended to the service's action
                // parameters as an extra appUrl line.
                if(!TextUtils.isEmpty(startUrl))
                    actionParams += "\n appUrl=" + startUrl;
                Map<String, String> params = new HashMap<>();
                // An empty JSON object is not forwarded, so the launched service receives no
                // voiceParams entry at all.
                if(voiceParams != null && !voiceParams.entrySet().isEmpty())
                    params.put("voiceParams", voiceParams.toString());
                try {
                    // Launch failures are only logged, and the assistant continues as normal.
                    ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Keeps only the first card's action; cards created later never replace it.
        if(firstAction == null){
            firstAction = clickAction;
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction.invoke();
            }
        });
        // The tag is how invoke() recovers the ServiceModel from a card.
        itemView.setTag(serviceModel);
        return itemView;
    }
}
