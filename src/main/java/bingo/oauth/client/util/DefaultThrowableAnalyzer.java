package bingo.oauth.client.util;

import javax.servlet.ServletException;

/** Also looks through ServletException, whose root cause is not its getCause(). */
public class DefaultThrowableAnalyzer extends ThrowableAnalyzer {
	@Override
	protected void initExtractorMap() {
		registerExtractor(ServletException.class, new ThrowableCauseExtractor() {
			public Throwable extractCause(Throwable throwable) {
				return ((ServletException) throwable).getRootCause();
			}
		});
	}
}
