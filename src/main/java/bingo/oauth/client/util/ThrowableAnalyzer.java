package bingo.oauth.client.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks a throwable's chain of causes. Extractors registered for a type find the cause of
 * throwables of that type; the standard getCause() is used otherwise.
 */
public class ThrowableAnalyzer {
	private final Map<Class<? extends Throwable>, ThrowableCauseExtractor> extractors =
			new LinkedHashMap<Class<? extends Throwable>, ThrowableCauseExtractor>();

	public ThrowableAnalyzer() {
		initExtractorMap();
	}

	protected void initExtractorMap() {
	}

	protected final void registerExtractor(Class<? extends Throwable> type, ThrowableCauseExtractor extractor) {
		extractors.put(type, extractor);
	}

	/** The throwable followed by its causes, outermost first. */
	public final Throwable[] determineCauseChain(Throwable throwable) {
		List<Throwable> chain = new ArrayList<Throwable>();
		Throwable current = throwable;
		while (current != null && !chain.contains(current)) {
			chain.add(current);
			current = extractCause(current);
		}
		return chain.toArray(new Throwable[0]);
	}

	private Throwable extractCause(Throwable throwable) {
		for (Map.Entry<Class<? extends Throwable>, ThrowableCauseExtractor> entry : extractors.entrySet()) {
			if (entry.getKey().isInstance(throwable)) {
				return entry.getValue().extractCause(throwable);
			}
		}
		return throwable.getCause();
	}

	/** The first throwable of the chain that is of the type, or null. */
	public final Throwable getFirstThrowableOfType(Class<? extends Throwable> type, Throwable[] chain) {
		if (chain != null) {
			for (Throwable t : chain) {
				if (type.isInstance(t)) {
					return t;
				}
			}
		}
		return null;
	}
}
