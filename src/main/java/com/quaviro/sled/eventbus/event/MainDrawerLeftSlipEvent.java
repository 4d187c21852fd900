package com.quaviro.sled.eventbus.event;

/**
 * 主抽屉 左划
 * */
public class MainDrawerLeftSlipEvent {
}
