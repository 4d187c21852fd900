/*
 * Reads the socket stream on its own thread and splits it into packages. Bytes are appended to a
 * buffer, and receive parses a header: an optional 0x05 marker, then command, operate code and
 * content count. It hands the remainder to a ReceivePackage until that finishes, then passes the
 * package to receivePackage. Consumed bytes are dropped and the rest are fed back in, so several
 * packages in one read are each handled and a partial one waits for more bytes.
 */
package com.quaviro.sled.tcp.receive;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.tcp.Client;
import com.quaviro.sled.tcp.DataContent;
import com.quaviro.utils.LogPrint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ReceiveThread extends Thread{

	protected Client client;
	protected InputStream in;
	protected boolean isRunning = true;
	protected State state = State.ReadStart;
	protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	protected ReceivePackage currentPkg;
	
	public ReceiveThread(Client client, InputStream in) {
		super(null, null, "ReceiveThread");
		this.client = client;
		this.in = in;
	}
	
	public void stopRun() {
		isRunning = false;
	}
	
	public void run() {
		super.run();
		try{
			byte[] buffer = new byte[512];
			int count = -1;
			while(isRunning){
				// Reads at most 512 bytes per call; end of stream (-1) becomes an exception, so
				// the loop ends and onError runs.
				count = this.in.read(buffer, 0, buffer.length);
				if(count == -1)
					throw new Exception("socket InputStream read -1.");
				receive(buffer, 0, count);
			}
		}catch(Throwable e){
			e.printStackTrace();
			onError(e);
		}
	}
	
	public void receive(byte[] data, int offset, int len) throws Throwable{
		buffer.write(data, offset, len);
		buffer.flush();
		byte[] tmpBuffer = buffer.toByteArray();
		int point = 0;
		// Needs four bytes before parsing the header; with the 0x05 marker present, those are
		// exactly marker, command, operate code and count.
		if(state == State.ReadStart && tmpBuffer.length - point >= 4){
			if(tmpBuffer[point] == (byte)0x05)
				point ++;
			byte cmd = tmpBuffer[point];
			point ++;
			byte opt = tmpBuffer[point];
			point ++;
			byte dataCount = tmpBuffer[point];
			point ++;
			currentPkg = new ReceivePackage(cmd, opt);
			if(dataCount == 0){
				currentPkg.setState(ReceivePackage.ReceiveState.End);
				state = ReceiveThread.State.ReadEnd;
			}else{
				// Masking treats the count as unsigned, so a count byte of 0xFF gives 255 contents
				// rather than a negative size.
				DataContent[] dataContents = new DataContent[dataCount & 0xFF];
				currentPkg.setDataContents(dataContents);
				state = ReceiveThread.State.ReadData;
			}
		}
		if(state == ReceiveThread.State.ReadData){
			byte[] pkgData = new byte[tmpBuffer.length - point];
			System.arraycopy(tmpBuffer, point, pkgData, 0, pkgData.length);
			point += currentPkg.receive(pkgData);
			if(currentPkg.isFinish())
				state = ReceiveThread.State.ReadEnd;
		}
		if(state == ReceiveThread.State.ReadEnd){
			if(currentPkg.isFinish()){//数据包已读取完成
				receivePackage(currentPkg);
				currentPkg = null;
			}
			state = ReceiveThread.State.ReadStart;//进行下一组数据包读取
		}
		// When nothing was consumed the buffer is left intact, so the next read appends to the
		// partial bytes instead of losing them.
		if(point > 0){
			buffer.reset();
			int residueLen = tmpBuffer.length - point;//读取结束后，剩余的byte个数
			if(residueLen > 0){//处理大于一组数据包的byte长度
				receive(tmpBuffer, point, residueLen);//从当前包数据数据继续进行读取, 进行下一组的数据包读取
			}
		}
	}

	public enum State{
		ReadStart, ReadData, ReadEnd
	}
	
	/**
	 * Only logs the command, operate code and first content as text, and only when logging is
	 * enabled; a failure while logging is printed and swallowed.
	 */
	protected void receivePackage(ReceivePackage pkg) {
		if(ATCompileUtil.LOG_PRINT_ENABLED){
			String data = null;
			try{
				if(pkg.getDataCount() > 0)
					data = new String(pkg.getDataContents()[0].getData());
				String log = String.format("接收 -> cmd:%s,opt:%s,data:%s", pkg.getCommandCode(), pkg.getOperateCode(), data);
				LogPrint.debug("TCP", log);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty hook called once when run stops on any error.
	 */
	protected void onError(Throwable e){
		
	}
}
