/*
 * An IOException subclass that only carries a message about malformed JSON.
 */
package android2.util;

import java.io.IOException;

public final class MalformedJsonException extends IOException {
  private static final long serialVersionUID = 1L;

  public MalformedJsonException(String msg) {
    super(msg);
  }
}
