/*
 * Gives a wheel its item count, item text and maximum length.
 */
package bingo.touch.newcore.plugins.wheel;

public interface WheelAdapter{
	/**
	 * 获取总长度
	 * @return
	 */
	int getItemsCount();
	
	String getItem(int index);
	
	int getMaximumLength();
}
