package android2.util;

/**
 * A structure, name, or value type in a JSON-encoded string.
 *
 */
public enum JsonToken {

  /**
   * The opening of a JSON array. Written using {@link JsonLightWriter#beginArray} and read using
   * {@link JsonLightReader#beginArray}.
   */
  BEGIN_ARRAY,

  /**
   * The closing of a JSON array. Written using {@link JsonLightWriter#endArray} and read using
   * {@link JsonLightReader#endArray}.
   */
  END_ARRAY,

  /**
   * The opening of a JSON object. Written using {@link JsonLightWriter#beginObject} and read using
   * {@link JsonLightReader#beginObject}.
   */
  BEGIN_OBJECT,

  /**
   * The closing of a JSON object. Written using {@link JsonLightWriter#endObject} and read using
   * {@link JsonLightReader#endObject}.
   */
  END_OBJECT,

  /**
   * A JSON property name. Within objects, tokens alternate between names and their values. Written
   * using {@link JsonLightWriter#name} and read using {@link JsonLightReader#nextName}
   */
  NAME,

  /**
   * A JSON string.
   */
  STRING,

  /**
   * A JSON number represented in this API by a Java {@code double}, {@code long}, or {@code int}.
   */
  NUMBER,

  /**
   * A JSON {@code true} or {@code false}.
   */
  BOOLEAN,

  /**
   * A JSON {@code null}.
   */
  NULL,

  /**
   * The end of the JSON stream. This sentinel value is returned by {@link
   * JsonLightReader#peek()} to signal that the JSON-encoded value has no more
   * tokens.
   */
  END_DOCUMENT
}
