package com.quaviro.sled;

import com.github.moduth.blockcanary.BlockCanary;
import com.github.moduth.blockcanary.BlockCanaryContext;

public class LinkBlockCanary {
	private static LinkBlockCanary instance;

	/**
	 * Private. Installs BlockCanary once, through getInstance, using the application instance.
	 */
	private LinkBlockCanary()
	{
		BlockCanary.install(BaseApplication.Instance, new LinkBlockCanaryContext());
	}
	
	/**
	 * Not synchronized. It is meant to be called from one thread, normally the main thread.
	 */
	public static LinkBlockCanary getInstance()
	{
		if(instance == null)
			instance = new LinkBlockCanary();
		return instance;
	}
	
	public void start()
	{
		BlockCanary.get().start();
	}
	
	public void stop()
	{
		BlockCanary.get().stop();
	}

	class LinkBlockCanaryContext extends BlockCanaryContext {
		// Path to save log, like "/blockcanary/", will save to sdcard if can.
		// You can check it by 'adb shell run-as <package> ls files' if run debuggable
		// build or 'adb pull' instead.
		@Override
        public String providePath() {
			// Relative path under external storage, as the comment above describes.
			return "/bingo/BingoLink/blockcanary/";
		}
	}
}
