/*
 * Declares native device entry points plus two status constants, one of which SKFProvider returns.
 * Both native libraries load when the class is first initialized, and every entry point is static
 * synchronized, so calls are serialized on the SDSCObj class lock.
 */
package hsic.com.skfcertclient;

public class SDSCObj {
	public final static int SAR_OK = 0x00000000;
	public final static int SAR_FAIL = 0x0A000001;

	static {
		// If either library cannot be found, initialization fails with UnsatisfiedLinkError.
		// Reading SAR_OK or SAR_FAIL does not run this block, because they are compile-time
		// constants.
		System.loadLibrary("huashen");
		System.loadLibrary("skf_ctojava");
	}

	public static synchronized native long SDSCInit(String jsPath);

	public static synchronized native long SDSCConnectDevAndGetDevInfo(
			String jsDeviceName, DEVINFO devinfo);

	public static synchronized native long SDSCDisConnectDev();

	public static synchronized native long SDSCVerifyPin(byte[] pin,
			int pinLen);

	public static synchronized native byte[] SDSCReadCert();

	public static synchronized native byte[] SDSCRSASign();

	/**
	 * Passed to SDSCConnectDevAndGetDevInfo along with the device name; its public String fields
	 * have no initializers, so they start out null.
	 */
	public final static class DEVINFO {
		public String Label;
		public String SerialNumber;
		public String Manufacturer;
		public String Issuer;

	}
}
