/*
 * Holds an outgoing package and its retry bookkeeping for the send thread. pack writes a 0x05
 * marker, command code, operate code and content count, then each content as a 4-byte length from
 * BitConverter followed by its bytes. This is the layout ReceivePackage parses. SendThread reads
 * and updates the try count, last try time, interval and state. It resends a Sending package until
 * tryCount reaches maxTryCount, while success, fail and reset change the state.
 */
package com.quaviro.sled.tcp.send;

import com.quaviro.sled.tcp.BitConverter;
import com.quaviro.sled.tcp.DataContent;
import com.quaviro.sled.tcp.DataPackage;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class SendPackage extends DataPackage implements Serializable{

	private static final long serialVersionUID = 9159941708598460571L;

	protected int tryCount = 0;
	protected int maxTryCount = 1;
	protected long lastTryTime = 0;
	protected long tryInterval = 20 * 1000;
	/**
	 * Packages start prepared; SendThread skips any whose isPrepared is false but keeps them in
	 * its list.
	 */
	protected boolean isPrepared = true;
	protected State state = State.Sending;
	
	protected SendPackage(){
		
	}
	public SendPackage(byte commandCode, byte operateCode) {
		super(commandCode, operateCode);
	}
	
	public SendPackage(byte commandCode, byte operateCode, String content) {
		super(commandCode, operateCode, content);
	}

	/**
	 * 获得指令包已经发送的次数
	 * @return
	 */
	public int getTryCount() {
		return tryCount;
	}

	/**
	 * 设置指令数据包的发送次数
	 * @param tryCount
	 */
	public void setTryCount(int tryCount) throws Exception{
		this.tryCount = tryCount;
	}

	/**
	 * 最大发送次数（默认1次）
	 * @return
	 */
	public int getMaxTryCount() {
		return maxTryCount;
	}

	/**
	 * 设置指令数据包的最大发送次数
	 * @param maxTryCount
	 */
	public void setMaxTryCount(int maxTryCount) {
		this.maxTryCount = maxTryCount;
	}

	/**
	 * 上次发送包的时间
	 * @return
	 */
	public long getLastTryTime() {
		return lastTryTime;
	}

	/**
	 * 设置上一次次发送包的时间
	 * @param lastTryTime
	 */
	public void setLastTryTime(long lastTryTime) {
		this.lastTryTime = lastTryTime;
	}

	/**
	 * 发送包的重试间隔时间（单位：毫秒）, 默认：20秒
	 * @return
	 */
	public long getTryInterval() {
		return tryInterval;
	}

	/**
	 * 设置任务包重试的最小间隔时间 毫秒
	 * @param tryInterval
	 */
	public void setTryInterval(long tryInterval) {
		this.tryInterval = tryInterval;
	}
	
	public byte[] pack() throws Exception{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x05);//header
		out.write(getCommandCode());
		out.write(getOperateCode());
		// The count is written as one byte, which the receiver reads as unsigned, so up to 255
		// contents fit.
		out.write(getDataCount());
		if(getDataCount() > 0){
			for(DataContent dataContent : getDataContents()){
				out.write(BitConverter.getBytes(dataContent.getLength()));
				out.write(dataContent.getData());
			}
		}
		out.flush();
		return out.toByteArray();
	}

	/**
	 * 成功后回调，重写后需先调用，否则SendPackage中的状态不会被修改
	 */
	protected void success() {
		this.state = State.Success;
	}

	/**
	 * 失败后回调，重写后需先调用，否则SendPackage中的状态不会被修改
	 */
	protected void fail() {
		this.state = State.Fail;
	}

	public State getState() {
		return state;
	}

	/**
	 * 重置状态，重新开始发送，重写后需先调用，否则SendPackage中的状态不会被修改
	 */
	public void reset() throws Exception{
		this.tryCount = 0;
		this.lastTryTime = 0;
		// reset sets a 5000 ms interval, not the 20000 ms a new package starts with; lastTryTime 0
		// lets the next pass send it at once.
		this.tryInterval = 5000;
		this.state = State.Sending;
	}
	
	/**
	 * 发送成功后是否等返回数据，默认true
	 * @return
	 */
	public boolean waitCallback(){
		// With true, SendThread keeps the package after writing it until sendSuccess removes it or
		// its tries run out; with false, it marks the package successful right after the write.
		return true;
	}
	
	/**
	 * 数据是否已准备好，准备好的包才执行发送
	 * @return
	 */
	public boolean isPrepared() {
		return isPrepared;
	}
	/**
	 * Empty hook that SendThread calls after each write and try-count increment.
	 */
	protected void afterOutStreamWrite(){
		
	}
	public void setPrepared(boolean isPrepared) {
		this.isPrepared = isPrepared;
	}
	
	public enum State{
		Sending, Success, Fail
	}
}
