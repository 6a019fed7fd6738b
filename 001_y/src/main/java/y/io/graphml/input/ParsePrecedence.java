package y.io.graphml.input;

/**
 * When an input handler reads its data relative to the owner element.
 */
public final class ParsePrecedence {
  /** After the element that owns the data has been created. */
  public static final ParsePrecedence AFTER_OWNER = new ParsePrecedence("AFTER_OWNER");

  private final String name;

  /**
   * Private, so the constants declared here are the only instances and can be compared with ==.
   */
  private ParsePrecedence(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
