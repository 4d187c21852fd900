/*
 * Wraps a remote card-reading service reached through an AIDL binder, and adds local Bluetooth
 * discovery. Callers first call bindService. When the connection callback fires, iservice is set,
 * and the remote service is started and asked to open Bluetooth. After that, the card, sleep, wake
 * and Bluetooth methods forward to it, and return false, null or 3 while it is unbound or when a
 * remote call throws. search runs discovery on the default adapter and relays found devices and
 * the finish state to the constructor's BluetoohAction through the shared mReceiver and
 * bluetoohState. unBindService closes Bluetooth remotely and then unbinds.
 */
package com.dalrobex.pclient;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalrobex.pclient.BluetoohAction.BluetoohState;
import com.dalrobex.pclient.service.IDCardInformation;
import com.dalrobex.pclient.service.IPClientReadCardService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BluetoothReadCardService 
{
	/**
	 * Remote proxy that is null until onServiceConnected runs and null again after a disconnect;
	 * the forwarding methods check it before every call.
	 */
	public IPClientReadCardService iservice;
	/**
	 * Raw binder, kept so that unBindService can tell whether a connection was ever made.
	 */
	private IBinder binder = null;
	private Context mContext;
	private BluetoothAdapter _bluetooth;
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	/**
	 * Guards search against overlapping runs. It starts null, becomes searching when discovery
	 * starts, and becomes searchFinish when discovery ends or fails to start.
	 */
	private BluetoohState bluetoohState;
	private BluetoohAction bluetoohAction;

	// 服务链接
		private ServiceConnection connection = new ServiceConnection()
		{
			// Turns the binder into the proxy and at once starts the remote service and asks it to
			// open Bluetooth, so callers need not do either themselves.
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				binder = service;
				iservice = IPClientReadCardService.Stub.asInterface(service);
				try
				{
					if (iservice != null)
					{
						iservice.start();
						iservice.openBluetooth();
					}
				} catch (RemoteException e)
				{
					e.printStackTrace();
				}
				System.out.println("Client Bind Success:" + iservice);
			}

			// 服务断开
			public void onServiceDisconnected(ComponentName name)
			{
				// Clearing both fields makes the forwarding methods fall back to their defaults
				// and stops unBindService from unbinding.
				iservice = null;
				binder = null;

			}
		};


	/**
	 * Without a BluetoohAction, search still scans, but found devices and state changes are
	 * reported to no one.
	 */
	public BluetoothReadCardService(Context mContext) 
	{
		super();
		this.mContext = mContext;
	}
	public BluetoothReadCardService(Context mContext,BluetoohAction bluetoohAction) 
	{
		super();
		this.mContext = mContext;
		this.bluetoohAction=bluetoohAction;
	}

	private IBinder getBinder()
	{
		return binder;
	}
	
	
	/**
	 * 绑定读卡服务
	 */
	public boolean bindService() 
	{
		try
		{
			// The interface's fully qualified class name is used as the intent action that selects
			// the service to bind.
			Intent service = new Intent(IPClientReadCardService.class.getName());
			// Returning true only means no exception was thrown here; the binder itself arrives
			// later through connection.
			mContext.bindService(service, connection,Context.BIND_AUTO_CREATE);
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
			
	/**
	 * 取消绑定
	 */
	public void unBindService() 
	{
		try
		{
			if (iservice != null)
			{
				// Bluetooth is closed through the remote service first, while the proxy is still
				// usable.
				iservice.closeBluetooth();
			}
			// Unbinding is skipped until onServiceConnected has stored a binder.
			if (connection != null && getBinder() != null)
			{
				mContext.unbindService(connection);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * 检测设备蓝牙是否启用
	 */
	public boolean isEnabledBluetooth() 
	{
		try
		{
			if (iservice != null)
			{
				
				return iservice.isEnabledBluetooth();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 打开蓝牙
	 */
	public void openBluetooth() 
	{
		try
		{
			if (iservice != null)
			{
				iservice.openBluetooth();
			}

		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * 关闭蓝牙
	 */
	public void closeBluetooth() 
	{
		try
		{
			if (iservice != null)
			{
				iservice.closeBluetooth();
			}

		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	 }
	
	/**
	 * 与蓝牙设备配对
	 * @param btDev
	 */
	public boolean connectToBluetoothDevice(BluetoothDevice btDev)
	{
		// Returns true when the device is already bonded, or when the reflective createBond call
		// completes without throwing; that call only starts pairing and does not wait for it. A
		// null device, a device in the bonding state, or a missing createBond method gives false.
		if (btDev != null) 
		{
			//新的设备，还没有配对，需要进行配对
			if (btDev.getBondState() == BluetoothDevice.BOND_NONE) 
			{
				// 使用蓝牙技术建立配对
				Method createBondMethod;
                //老的配对方式，反射实现
                try 
                {
	                createBondMethod = BluetoothDevice.class.getMethod("createBond");
	                try
	                {
						createBondMethod.invoke(btDev);
						return true;
					} catch (IllegalAccessException e)
					{
						e.printStackTrace();
						return false;
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
						return false;
					} catch (InvocationTargetException e)
					{
						e.printStackTrace();
						return false;
					}
				} catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
			} 
			//已经配对了的我们认为是正常的
			else if (btDev.getBondState() == BluetoothDevice.BOND_BONDED) 
			{
				// 如果已经配对，则中止配对
				return true;
			}
		}
		return false;
	}

	/**
	 * 连接读卡机
	 */
	public int connectCardDevice()
	{
		try
		{
			if (iservice != null)
			{
				return iservice.connectCardDevice();
			}
		
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		// 3 is returned when the service is unbound or the remote call throws; sleepDevice and
		// weakDevice use the same fallback.
		return 3;
	}
	
	/**
	 * 读取卡信息
	 */
	public IDCardInformation readCardInfo()
	{

		try
		{
			if (iservice != null)
			{
				return iservice.readCardInfo();
			}

		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		// null here means either no bound service or a failed remote call.
		return null;
	}
	
	/**
	 * 设置设备进入休眠模式
	 */
	public int sleepDevice() 
	{
		try
		{
			if (iservice != null)
			{
				return iservice.sleepDevice();
			}

		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return 3;
	 }
	
	/**
	 * 唤醒设备
	 */
	public int weakDevice() 
	{
		try
		{
			if (iservice != null)
			{
				return iservice.weakDevice();
			}

		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return 3;
	}
	
	/**
	 * 关闭设备
	 */
	public void closeDevice() 
	{
		try
		{
			if (iservice != null)
			{
				iservice.closeDevice();
			}

		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	 }
	
	/**
	 *点击查找设备按钮执行的方法 
	 */
	public void onStartDiscoveryButtonClicked()
	{
		// Clears the local device list and lets the remote service perform the scan, unlike
		// search, which scans locally.
		devices.clear();
		try
		{
			if (iservice != null)
			{
				iservice.search();
			}

		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
}
	
	public void search() 
	{
		// Without a Context no receiver can be registered, so the listener gets ParameterError and
		// nothing else happens.
		if(mContext==null)
		{
			if(bluetoohAction!=null)
			{
				bluetoohAction.stateChange(BluetoohState.ParameterError);
			}
			return;
		}
		
		// A second call while a scan is running returns at once without notifying the listener.
		if(bluetoohState==BluetoohState.searching)
		{
		 
		return;
		}

		bluetoohState=BluetoohState.searching;
		
		if (_bluetooth == null) 
		{
	        _bluetooth = BluetoothAdapter.getDefaultAdapter();
	    }

			        // The same receiver is registered under two filters, so it gets both
			        // found-device and discovery-finished broadcasts.
			        IntentFilter discoveryFilter = new IntentFilter(
			                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			        mContext.registerReceiver(mReceiver, discoveryFilter);
			        
			        IntentFilter alertFilter = new IntentFilter(
			                BluetoothDevice.ACTION_FOUND);
			        mContext.registerReceiver(mReceiver, alertFilter);

			        
			        
					// A scan already in progress is cancelled so that startDiscovery begins a
					// fresh one.
					if (_bluetooth.isDiscovering()) 
					{
						_bluetooth.cancelDiscovery();
					}
					if (!_bluetooth.startDiscovery())
					{
						// Discovery could not start (for example Bluetooth is off), so no finish
						// broadcast will arrive; the state and receiver are reset here instead.
						bluetoohState=BluetoohState.searchFinish;
						mContext.unregisterReceiver(mReceiver);
						if(bluetoohAction!=null)
						{
							bluetoohAction.stateChange(BluetoohState.searchFinish);
						}
					}
	}
	
	// The BroadcastReceiver that listens for discovered devices and
	// reports the state when discovery is finished
	//发现其他蓝牙设备
    BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        // Each ACTION_FOUND passes its device straight to the listener. ACTION_DISCOVERY_FINISHED
        // resets the state, and when a listener and a Context exist, it unregisters this receiver
        // before reporting searchFinish.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) 
            {
                // When discovery finds a device
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(bluetoohAction!=null)
                {
                	//添加设备
                	bluetoohAction.addBluetoothDevice(device);
                }
            } 
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
            	// The state is reset even without a listener, so a later search is not blocked.
            	bluetoohState=BluetoohState.searchFinish;
            	if(bluetoohAction!=null)
                {
                	if(mContext!=null)
                	{
                		mContext.unregisterReceiver(this);
                	}
                    bluetoohAction.stateChange(BluetoohState.searchFinish);
                }
            }
        }
    };

	

}
