/*
 * Field-less event; subscribers react to its type alone.
 */
package com.quaviro.sled.eventbus.event.message;

public class ClearMessageNotificationEvent {//清空所有消息的通知

}
