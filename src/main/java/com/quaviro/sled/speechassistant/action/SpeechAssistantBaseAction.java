/*
 * Provides the shared base for speech assistant actions: matching by keyword, a priority value and
 * a delayed-execution helper. A subclass supplies keywords and invoke(), and may extend isMatch().
 * Lower priority values mean the keyword appears earlier in the recognized text.
 * quickInvokeWithPrepareTip() prints a tip, runs the action a second later on the UI handler, and
 * half a second after that resets the fragment.
 */
package com.quaviro.sled.speechassistant.action;

import android.content.Context;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.speechassistant.SpeechAssistantActionBridge;
import com.quaviro.sled.speechassistant.SpeechAssistantFragment;
import com.quaviro.sled.util.Method;

public abstract class SpeechAssistantBaseAction {
    protected Context context;
    protected SpeechAssistantActionBridge speechAssistantActionBridge;
    protected SpeechAssistantFragment speechAssistantFragment;
    protected String recognizerString;
    protected SpeechAssistantActionBridge.RecognizerParamsContext recognizerParamsContext;
    /**
     * Starts at the maximum so any Math.min with a real index replaces it; it stays at the maximum
     * if nothing matched.
     */
    protected int priority = Integer.MAX_VALUE;

    public SpeechAssistantBaseAction(Context context, SpeechAssistantActionBridge speechAssistantActionBridge,
                                     String recognizerString, SpeechAssistantActionBridge.RecognizerParamsContext recognizerParamsContext){
        this.context = context;
        this.speechAssistantActionBridge = speechAssistantActionBridge;
        // The fragment is fetched once here, so the bridge must already have one when an action is
        // constructed.
        this.speechAssistantFragment = speechAssistantActionBridge.getSpeechAssistantFragment();
        this.recognizerString = recognizerString;
        this.recognizerParamsContext = recognizerParamsContext;
    }

    /**
     * Checks every keyword rather than stopping at the first hit, so priority ends as the smallest
     * index among all hits. For keywords found at 5 and 2, it becomes 2.
     */
    public boolean isMatch(){
        String[] keyword = getKeywords();
        boolean result = false;
        for(String s : keyword){
            int index = recognizerString.indexOf(s);
            if(index != -1) {
                result = true;
                priority = Math.min(priority, index);
            }
        }
        return result;
    }

    public String[] getKeywords() {
        return new String[]{};
    }

    public void setPriority(int priority){
        this.priority = priority;
    }

    public int getPriority(){
        return priority;
    }

    public abstract void invoke() throws Throwable;

    /**
     * Both steps are posted on the UI handler, giving the tip 1000 ms on screen before the action
     * runs.
     */
    public void quickInvokeWithPrepareTip(final String prepareTip, final Method.ActionE action){
        speechAssistantFragment.printPrepareTip(prepareTip);
        BaseApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    action.invoke();
                }
                catch (Exception e){
                    // Exceptions from the action are only logged, so the reset below still gets
                    // scheduled.
                    e.printStackTrace();
                }
                // The fragment returns to its default status 500 ms after the action, whether the
                // action succeeded or threw.
                BaseApplication.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speechAssistantFragment.initDefaultStatus();
                    }
                }, 500);
            }
        }, 1000);
    }
}
