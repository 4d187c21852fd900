/*
 * Runs a TCP connection as a state machine on its send thread: run loops until Stop, connecting
 * while UnConnect and sending queued packages while Connected, and sleeps the inherited interval
 * each pass. A ReceiveThread created for each connection forwards incoming packages and errors
 * back to this client. An error from either thread goes through onError, which closes everything
 * and returns to UnConnect so the next pass reconnects. Queued packages in pkgList age by try
 * count across failed attempts and are dropped through sendFail when they reach their maximum.
 * Subclasses supply the server address and handle received packages.
 */
package com.quaviro.sled.tcp;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.receive.ReceiveThread;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.tcp.send.SendThread;
import com.quaviro.sled.util.HexUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

public abstract class Client<T extends SendPackage> extends SendThread<T> {

	/**
	 * Stop is terminal: changeState ignores every transition once it is reached.
	 */
	public enum State {
		UnConnect,
        Connecting,
        Connected,
        Stop
	}

    protected Client.State state = Client.State.UnConnect;
	protected Socket socket;
	protected ReceiveThread receiveThread;
	protected InputStream in;
	protected OutputStream out;
	protected long lastConnectTime;
	/**
	 * The retry count at which a resend forces reconnection in outStreamWrite. It must stay
	 * positive because it is used as a modulo divisor.
	 */
	protected int tryCountForReconnect = 1;
	protected boolean authorized;// 是否已通过服务器验证
	/**
	 * Milliseconds allowed after the last connect attempt for authorized to become true before
	 * doOnce throws.
	 */
	protected long authorizeTimeout = 15 * 1000L;

	/**
	 * If closing throws, the exception is printed and the state is left unchanged.
	 */
	public void reconnect() {
		try {
			actualClose();
			changeState(State.UnConnect);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopRun() {
		changeState(State.Stop);
	}

	/**
	 * Each resource is nulled after closing, so repeated calls skip what is already closed.
	 */
	protected void actualClose() throws IOException{
		if(receiveThread != null) {
			receiveThread.stopRun();
			receiveThread = null;
		}
		if(socket != null) {
			socket.close();
			socket = null;
		}
		if(in != null) {
			in.close();
			in = null;
		}
		if(out != null) {
			out.close();
			out = null;
		}
	}

	@Override
	public void run() {
		while (state != State.Stop) {
			try {
				if(state == State.UnConnect) {
					// Closing first clears any socket or receive thread left from an earlier
					// attempt.
					actualClose();
					doConnect();
				}
				else if(state == State.Connected) {
					doOnce();
				}
				Thread.sleep(interval);
			} catch (Exception e) {
				e.printStackTrace();
				onError(e);
			}
		}
		// Runs once after Stop, releasing the socket and receive thread.
		try {
			actualClose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void doConnect() throws Exception {
		// Attempts are throttled to one per 8000 ms; an early pass just returns and the loop
		// sleeps again.
		if (System.currentTimeMillis() - lastConnectTime < 8000) {
			return;
		}
		lastConnectTime = System.currentTimeMillis();

		NetworkUtil.NetworkState networkState = NetworkUtil.getNetworkState(BaseApplication.Instance);
		// With no network, no socket is attempted, but queued packages still age by one try, so
		// waiting offline can exhaust them.
		if (networkState == NetworkUtil.NetworkState.UNABLE) {
			flush();
			addTryCount();
		} else {
			doConnectCore();
		}
	}

	@Override
	protected void doOnce() throws Exception {
		if(!authorized) {
			// lastConnectTime is set when the attempt starts, so with the default 15000 ms the
			// server has about 15 s from the connect call to authorize. The thrown
			// TimeoutException reaches run's catch, which reconnects.
			if ((System.currentTimeMillis() - lastConnectTime) > authorizeTimeout) {
				throw new TimeoutException("EmbClient Authorize Timeout");
			}
			return;
		}
		super.doOnce();
	}

	protected void doConnectCore() throws Exception {
		try {
			// Each new connection starts unauthorized, which holds doOnce from sending.
			authorized = false;
			flush();

			// Accepts both an ASCII and a full-width colon between host and port.
			String[] strArray = getServerUri().split(":|：");
			String ip = strArray[0];
			int port = Integer.parseInt(strArray[1]);

			LogPrint.debug(Contract.TAG, String.format("doConnect -> ip:%s , port:%s", ip, port));
			changeState(State.Connecting);

			socket = new Socket();
			InetSocketAddress isa = new InetSocketAddress(ip, port);

			// Connect waits up to 10 s; keep-alive is set only after connecting.
			socket.connect(isa, 10 * 1000);
			socket.setKeepAlive(true);

			in = socket.getInputStream();
			out = socket.getOutputStream();

			setOut(out);
			// Each override calls super first and then forwards to the client, so the subclass
			// receivePackage sees every package and any receive error triggers a reconnect.
			receiveThread = new ReceiveThread(this, in) {
				@Override
				protected void receivePackage(ReceivePackage rPackage) {
					super.receivePackage(rPackage);
					Client.this.receivePackage(rPackage);
				}

				@Override
				protected void onError(Throwable e) {
					super.onError(e);
					Client.this.onError(e);
				}
			};
			receiveThread.start();

			resetLastTryTime();
			changeState(State.Connected);
		} catch (Exception e) {
			// A failed attempt ages the queue, returns to UnConnect and rethrows, so run's catch
			// also calls onError.
			addTryCount();
			changeState(State.UnConnect);
			throw e;
		}
	}

	protected void addTryCount() throws Exception {
		// Holds the pkgList lock while iterating and removing. Example: tryCount 2 with max 3
		// becomes 3; on the next call it equals max, so the package is removed and passed to
		// sendFail.
		synchronized (pkgList) {
			Iterator<T> it = pkgList.iterator();
			while(it.hasNext()) {
				T sp = it.next();
				if(sp.getTryCount() < sp.getMaxTryCount()) {
					sp.setTryCount(sp.getTryCount() + 1);
				}
				else {
					it.remove();
					sendFail(sp);
				}
			}
		}
	}

	protected void resetLastTryTime() {
		synchronized (pkgList) {
			for(SendPackage sp : pkgList) {
				sp.setLastTryTime(0);
			}
		}
	}

	@Override
	protected void outStreamWrite(T sp) {
		try {
			// With the default tryCountForReconnect of 1, any package already tried once triggers
			// this branch. Each queued package's max shrinks by the tries it used, while unlimited
			// ones keep Integer.MAX_VALUE, and all counts reset to 0. The thrown exception is
			// caught below and forces a reconnect. Example: tryCount 1 with max 3 becomes tryCount
			// 0 with max 2.
			if(sp.getTryCount() > 0 && (sp.getTryCount() % tryCountForReconnect) == 0) {
				for(T it : pkgList) {
					if(it.getMaxTryCount() != Integer.MAX_VALUE) {
						it.setMaxTryCount(it.getMaxTryCount() - it.getTryCount());
					}
					it.setTryCount(0);
				}
				throw new Exception(String.format("package %s reTry over %s time",
						HexUtil.bytes2HexString(new byte[]{sp.commandCode, sp.operateCode}), tryCountForReconnect));
			}
			super.outStreamWrite(sp);
		} catch (Throwable e) {
			e.printStackTrace();
			onError(e);
		}
	}

	protected void receivePackage(ReceivePackage rp) {
		// to be override
	}

	@Override
	protected void onError(Throwable e) {
		// Reconnect happens before the inherited error handling runs.
		reconnect();
		super.onError(e);
	}

	protected void changeState(State newState) {
		// Once stopped, late calls from reconnect or connect failures cannot revive the loop.
		if (state == State.Stop) {
			return;
		}
		LogPrint.debug(Contract.TAG, "Client change state -> " + newState);
		state = newState;
	}

    public Client.State getClientState() {
        return state;
    }


	/**
	 * Get ip and port as follow:
	 *  ip:port
	 */
	protected abstract String getServerUri();

}
