/*
 * Toggles the snooper flow on each shake: the first shake starts it, the next ends it. The flag
 * records which call the next shake makes.
 */
package com.torvotec.snooper;

public class SnooperShakeListener implements OnShakeListener {
    private SnooperShakeAction shakeAction;
    private boolean isSnooperFlowStarted;

    public SnooperShakeListener(SnooperShakeAction shakeAction) {
        this.shakeAction = shakeAction;
    }

    public void onShake() {
        if (!isSnooperFlowStarted) {
            shakeAction.startSnooperFlow();
            isSnooperFlowStarted = true;
        } else {
            shakeAction.endSnooperFlow();
            isSnooperFlowStarted = false;
        }
    }
}
