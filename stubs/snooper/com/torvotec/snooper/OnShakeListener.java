// Stand-in for AndroidSnooper's OnShakeListener.
package com.torvotec.snooper;

public interface OnShakeListener {
    void onShake();
}
