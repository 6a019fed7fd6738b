package com.intellij.ide.common;

/**
 * Resolves a text by the key of its variant. The variants stood in the hidden-string tables, which are lost:
 * every resolution refuses.
 */
public final class TextResolver {
  public static String resolve(String text, long key) {
    // The text argument is not used. Only the key goes into the message.
    throw new IllegalStateException("No text is known for key " + key + ": the text table went with the hidden strings");
  }
}
