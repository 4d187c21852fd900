package com.quaviro.sled.bean;

/**
 * The data of a schedule service answer that only says whether the call succeeded.
 */
public class BooleanResultRespData {
    protected boolean result;
}
