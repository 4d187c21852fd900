package bingo.oauth.client.util;

/**
 * 异常原因提取器；<br>
 * 
 */
public abstract interface ThrowableCauseExtractor {
	/**
	 * 返回把给定异常视为原因的异常信息；
	 */
	public abstract Throwable extractCause(Throwable throwable);
}
