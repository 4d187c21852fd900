/*
 * Rebuilds a package's data contents from byte chunks that may split or join fields at any point.
 * Each content is a 4-byte length followed by that many bytes. receive parses what it can and
 * keeps its place in indexPoint (which content) and contentPoint (bytes filled so far). It
 * recurses on leftover bytes for the next content, returns how many bytes it consumed, and sets
 * state to End once every content is filled.
 */
package com.quaviro.sled.tcp.receive;

import com.quaviro.sled.tcp.BitConverter;
import com.quaviro.sled.tcp.DataContent;
import com.quaviro.sled.tcp.DataPackage;

import java.util.Arrays;

public class ReceivePackage extends DataPackage {

	protected int indexPoint = 0;
	protected int contentPoint = 0;
	protected ReceiveState state = ReceiveState.Start;
	
	public ReceivePackage(byte commandCode, byte operateCode) {
		super(commandCode, operateCode);
	}
	
	public int receive(byte[] data) throws Exception {
		if(getDataCount() <= indexPoint){
			state = ReceiveState.End;
			return 0;
		}
		int point = 0;
		DataContent dataContent = getDataContents()[indexPoint];
		if(dataContent == null){
			dataContent = new DataContent();
			getDataContents()[indexPoint] = dataContent;
		}
		// The length prefix is read only when all four bytes are present; with fewer, nothing is
		// consumed and 0 is returned so the caller can retry with more bytes.
		if(dataContent.getLength() == -1 && data.length >= 4){
			int len = BitConverter.toInt32(data, point);
			if(len < 0)
				throw new Exception("invalid data length: " + len);
			// The first array holds only what this chunk can supply: a 1000-byte content arriving
			// in a 512-byte chunk starts with 508 bytes and grows later.
			dataContent.setData(new byte[Math.min(len, data.length - point - 4)]);
			dataContent.setLength(len);
			point += 4;
		}
		if(dataContent.getLength() == -1)
			return point;
		int len = Math.min(dataContent.getLength() - contentPoint, data.length - point);
		ensureCapacity(dataContent, contentPoint + len);
		System.arraycopy(data, point, dataContent.getData(), contentPoint, len);
		point += len;
		contentPoint += len;
		if(contentPoint == dataContent.getLength()){//下标往下向下移动
			indexPoint ++;
			contentPoint = 0;
		}
		if(getDataCount() <= indexPoint){
			state = ReceiveState.End;
		}else if(data.length > point){
			byte[] nextData = new byte[data.length - point];
			System.arraycopy(data, point, nextData, 0, nextData.length);
			point += receive(nextData);
		}
		return point;
	}

	public boolean isFinish() {
		return state == ReceiveState.End;
	}

	private static void ensureCapacity(DataContent dataContent, int required) {
		byte[] current = dataContent.getData();
		if(current.length >= required)
			return;
		int length = dataContent.getLength();
		// Growth doubles but never passes the declared length: with length 1000, current 100 and
		// required 150, this gives min(1000, max(150, 200)) = 200.
		int capacity = (int)Math.min((long)length, Math.max((long)required, (long)current.length * 2));
		dataContent.setData(Arrays.copyOf(current, capacity));
		dataContent.setLength(length);
	}
	
	public ReceiveState getState() {
		return state;
	}

	public void setState(ReceiveState state) {
		this.state = state;
	}

	public enum ReceiveState{
		Start,End
	}
}
