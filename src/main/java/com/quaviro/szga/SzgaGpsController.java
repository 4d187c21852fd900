/*
 * Wraps a GPS controller class that is reached only through reflection, so nothing here links to
 * it at compile time. newInstance returns null when that class is missing or its Context
 * constructor fails. Every other call catches reflection errors, prints them and carries on with a
 * default.
 */
package com.quaviro.szga;

import android.content.Context;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.reflect.Reflector;

public class SzgaGpsController {

    protected Object szgaController;
    /**
     * GPS state read once, in the constructor.
     */
    protected boolean recordGpsStatus;

    public static SzgaGpsController newInstance(){
        try {
            Class<?> szgaControllerCls = Class.forName("bingo.touch.plugins.szga.SzgaController");
            Object szgaController = szgaControllerCls.getConstructor(Context.class).newInstance(BaseApplication.Instance);
            return new SzgaGpsController(szgaController);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    protected SzgaGpsController(Object szgaController){
        this.szgaController = szgaController;
        this.recordGpsStatus = isGpsOpen();
    }

    public void precheckGpsOpen(){
        if (!isGpsOpen())
            openGps();
    }

    public void release(){
    }

    /**
     * Any reflection failure is reported as GPS off, so precheckGpsOpen then tries to open it.
     */
    public boolean isGpsOpen(){
        try {
            return (Boolean)Reflector.get(szgaController, "getGpsStatus()");
        }
        catch (Throwable e){
            e.printStackTrace();
            return false;
        }
    }

    public void openGps(){
        try {
            // The callback type is loaded so the null argument can be matched to the method's
            // parameter type, which a bare null cannot supply.
            Class<?> szgaCallBackCls = Class.forName("bingo.touch.plugins.szga.SzgaController$SzgaCallBack");
            Reflector.tryGet(szgaController, "setGpsOpen({0})", new Object[]{null}, new Class[]{szgaCallBackCls});
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void closeGps(){
        try {
            Class<?> szgaCallBackCls = Class.forName("bingo.touch.plugins.szga.SzgaController$SzgaCallBack");
            Reflector.tryGet(szgaController, "setGpsClose({0})", new Object[]{null}, new Class[]{szgaCallBackCls});
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }
}
