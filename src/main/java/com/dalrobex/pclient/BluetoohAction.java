/*
 * Callback contract through which a Bluetooth discovery client hands found devices and search
 * state changes to a listener.
 */
package com.dalrobex.pclient;

import android.bluetooth.BluetoothDevice;

public interface  BluetoohAction
{
	public static enum BluetoohState
	{
		open, opening, close, closeing, ParameterError, searchFinish,searching;
	}
	
	/**
	 * 添加对应的蓝牙设备
	 * @param device
	 */
	public void addBluetoothDevice(BluetoothDevice device);
	
	/**
	 * 状态变化
	 */
	public void stateChange(BluetoohState state);
}
