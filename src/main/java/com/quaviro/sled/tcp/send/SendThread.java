/*
 * Sends queued packages over an output stream on its own thread, with retries. Callers hand
 * packages to sendPackage, which only enqueues them in a concurrent queue. Every interval, 1000
 * ms, doOnce moves them into pkgList and, under its lock, writes each prepared Sending package
 * whose retry interval has passed. sendSuccess removes a package that was waiting for a reply.
 */
package com.quaviro.sled.tcp.send;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.util.HexUtil;
import com.quaviro.utils.LogPrint;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SendThread<T extends SendPackage> extends Thread {

	protected OutputStream out;
	protected boolean isRunning = true;
	protected long interval = 1000;
	protected long onceSleepTime = 50;
	protected Queue<T> addBufferQueue  = new ConcurrentLinkedQueue<T>();
	protected List<T> pkgList = new ArrayList<T>();
	
	public SendThread() {
		super(null, null, "SendThread");
	}
	
	public void stopRun() {
		isRunning = false;
	}
	
	public void setOut(OutputStream out) {
		this.out = out;
	}
	
	public void run() {
		super.run();
		try{
			while(isRunning){
				doOnce();
				Thread.sleep(interval);				
			}
		}catch(Exception e){
			e.printStackTrace();
			onError(e);
		}
	}
	
	protected void doOnce() throws Exception {
		synchronized (pkgList) {
			flush();
			if(pkgList.size() == 0)
				return;
			long timeNow = System.currentTimeMillis();
			Iterator<T> iterator = pkgList.iterator();
			int i = 0;
			// At most 110 writes per pass; the remaining packages wait for the next pass.
			while(iterator.hasNext() && i < 110){
				T sendPackage = iterator.next();
				if(!sendPackage.isPrepared())
					continue;
				if(sendPackage.getState() == SendPackage.State.Sending){
					// With the defaults, a new package (lastTryTime 0) is sent on the first pass;
					// if no success arrives, after 20 s a tryCount of 1 is not below maxTryCount
					// 1, so it is removed and failed.
					if(timeNow - sendPackage.lastTryTime > sendPackage.tryInterval){
						if(sendPackage.getTryCount() < sendPackage.getMaxTryCount()){
							sendPackage.setLastTryTime(timeNow);
							outStreamWrite(sendPackage);
							if(!sendPackage.waitCallback()){
								sendPackage.success();
								iterator.remove();
							}
							i++;
						}else{
							iterator.remove();
							sendFail(sendPackage);
						}
					}
				}else
					iterator.remove();
			}
			// out must be set through setOut before any pass finds a package.
			out.flush();
		}
	}
	
	protected void flush() {
		synchronized (pkgList) {
			T pkg = null;
			while((pkg = addBufferQueue.poll())!= null){
				// Sending a package that is already listed moves it to the end rather than adding
				// it twice.
				if(pkgList.contains(pkg))
					pkgList.remove(pkg);
				pkgList.add(pkg);
			}
		}
	}
	
	public void sendPackage(T pkg){
		synchronized (addBufferQueue) {
			addBufferQueue.offer(pkg);
		}
	}
	
	public void sendSuccess(T pkg){
		synchronized (pkgList) {
			pkgList.remove(pkg);
		}
		pkg.success();
	}
	
	protected void sendFail(T pkg){
		pkg.fail();
	}
	
	protected void outStreamWrite(T pkg) throws Exception {
		byte[] data = pkg.pack();
		out.write(data, 0, data.length);
		out.flush();
		pkg.setTryCount(pkg.getTryCount() + 1);
		pkg.afterOutStreamWrite();
		if(ATCompileUtil.LOG_PRINT_ENABLED){
			LogPrint.debug("TCP", "发送 -> " + HexUtil.bytes2HexString(data));
		}
	}
	
	protected void onError(Throwable e){
		
	}
}
