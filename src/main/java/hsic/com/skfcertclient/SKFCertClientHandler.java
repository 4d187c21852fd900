/*
 * Lazily builds one shared handler that reaches the certificate service through SKFProvider_Java.
 * Each public query first checks the provider's bind status. If it is unbound, the handler asks
 * SKFProvider_Java to start the service app, fetches the provider again and pauses up to one
 * second before going on. getIdentification reads certificate field 3. When that field is empty,
 * it throws with a dump of every device and certificate field built by printAllInfosLog.
 */
package hsic.com.skfcertclient;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.utils.LogPrint;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SKFCertClientHandler {

	private static SKFCertClientHandler instance;

	/**
	 * The object is created and init() is called only on the first call; later calls return the
	 * same object.
	 */
	public static SKFCertClientHandler getInstance() {
		if(instance == null) {
			instance = new SKFCertClientHandler();
			instance.init();
		}
		return instance;
	}

	private ReentrantLock lock = new ReentrantLock();
	/**
	 * No code in this class signals condition, so lockWait returns only on timeout, interrupt or
	 * spurious wake-up, and works as a timed pause.
	 */
	private Condition condition = lock.newCondition();
	protected SKFProvider_Java mSKFProvider;

	private SKFCertClientHandler() {
		mSKFProvider = SKFProvider_Java.getInstance(BaseApplication.Instance);
	}

	protected void init() {

	}

	/**
	 * Does not check the bind status again after the pause; checkIsEnabled re-checks itself, while
	 * the other callers carry on regardless.
	 */
	protected void checkServiceBind()//检查服务绑定情况
	{
		if (!mSKFProvider.GetBindServiceStatic()) {
			SKFProvider_Java.StartServiceAPP(BaseApplication.Instance);
			mSKFProvider = SKFProvider_Java.getInstance(BaseApplication.Instance);
			lockWait(1000);
		}
	}

	protected void lockWait(long time) {
		lock.lock();
		try {
			// An interrupt ends the pause early and is only printed, so the caller continues as if
			// the full wait had passed.
			condition.awaitNanos(TimeUnit.MILLISECONDS.toNanos(time));
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			lock.unlock();
		}
	}

	public void checkIsEnabled() throws Throwable {
		if(!mSKFProvider.GetBindServiceStatic())
			checkServiceBind();
		// Checked a second time because the one-second pause can end before the service is bound;
		// only this method turns that case into an exception.
		if(!mSKFProvider.GetBindServiceStatic())
		{
			throw new CustomException("尝试获取SKFCert服务失败");
		}
	}

	public String getIdentification() throws Throwable{
		String IdCard="";
		if(!mSKFProvider.GetBindServiceStatic())
			checkServiceBind();
		// Reached even if the service is still unbound after the pause, unlike in checkIsEnabled,
		// which throws first.
		IdCard=SKFProvider_Java.mSKFCertInterface.getCertInfo(3);
		if (TextUtils.isEmpty(IdCard))
		{
			// printAllInfosLog runs while the message is built, so this failure also writes every
			// field through LogPrint.debug.
			throw new CustomException("SKFCert获取身份证号为空，信息："+printAllInfosLog());
		}
		return IdCard;
	}

	public String printAllInfosLog() throws Throwable {
		if(!mSKFProvider.GetBindServiceStatic())
			checkServiceBind();

		// Device fields 0 to 2 and certificate fields 0 to 4 are read one after another; a null
		// result is concatenated as the text null.
		String devinfo0 = SKFProvider_Java.mSKFCertInterface.getDeviceInfo(0);
		String devinfo1 = SKFProvider_Java.mSKFCertInterface.getDeviceInfo(1);
		String devinfo2 = SKFProvider_Java.mSKFCertInterface.getDeviceInfo(2);


		String cert0 = SKFProvider_Java.mSKFCertInterface.getCertInfo(0);
		String cert1 = SKFProvider_Java.mSKFCertInterface.getCertInfo(1);
		String cert2 = SKFProvider_Java.mSKFCertInterface.getCertInfo(2);
		String cert3 = SKFProvider_Java.mSKFCertInterface.getCertInfo(3);
		String cert4 = SKFProvider_Java.mSKFCertInterface.getCertInfo(4);
		String InfoLog="DevInfo0:"+devinfo0+"\n"+
				"DevInfo1:"+devinfo1+"\n"+
				"DevInfo2:"+devinfo2+"\n"+
				"CertInfo0:"+cert0+"\n"+
				"CertInfo1:"+cert1+"\n"+
				"CertInfo2:"+cert2+"\n"+
				"CertInfo3:"+cert3+"\n"+
				"CertInfo4:"+cert4;
		LogPrint.debug(InfoLog);
		return InfoLog;
	}
}
