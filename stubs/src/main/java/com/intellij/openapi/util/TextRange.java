// Stand-in for the host platform's text range: start and end offsets in a text.
package com.intellij.openapi.util;

/**
 * Unlike the platform's TextRange, this one implements neither Segment nor Serializable, so it
 * can't be passed where either is required.
 */
public class TextRange {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);

  private final int myStartOffset;
  private final int myEndOffset;

  public TextRange(int startOffset, int endOffset) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public static TextRange create(int startOffset, int endOffset) {
    return new TextRange(startOffset, endOffset);
  }

  public boolean contains(TextRange range) {
    return getStartOffset() <= range.getStartOffset() && range.getEndOffset() <= getEndOffset();
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public boolean isEmpty() {
    return getStartOffset() >= getEndOffset();
  }

  public int getLength() {
    return getEndOffset() - getStartOffset();
  }

  public TextRange shiftRight(int delta) {
    return new TextRange(getStartOffset() + delta, getEndOffset() + delta);
  }

  public TextRange shiftLeft(int delta) {
    return new TextRange(getStartOffset() - delta, getEndOffset() - delta);
  }

  public boolean contains(int offset) {
    return getStartOffset() <= offset && offset < getEndOffset();
  }

  public boolean intersects(TextRange other) {
    return getStartOffset() <= other.getEndOffset() && other.getStartOffset() <= getEndOffset();
  }

  /** The part this range and [range] share; null when they don't meet. */
  public TextRange intersection(TextRange range) {
    if (!intersects(range)) return null;
    return new TextRange(Math.max(getStartOffset(), range.getStartOffset()), Math.min(getEndOffset(), range.getEndOffset()));
  }

  /** The range of the whole of [s]. */
  public static TextRange allOf(String s) {
    return new TextRange(0, s.length());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextRange r && r.getStartOffset() == getStartOffset() && r.getEndOffset() == getEndOffset();
  }

  @Override
  public int hashCode() {
    return 31 * getStartOffset() + getEndOffset();
  }

  @Override
  public String toString() {
    return "(" + getStartOffset() + "," + getEndOffset() + ")";
  }
}
