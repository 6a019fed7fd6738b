package y.option;

/**
 * An option of an integer value.
 */
public class IntOptionItem extends OptionItem {
  /** The least value an editor should offer, an Integer. */
  public static final String ATTRIBUTE_MIN_VALUE = "IntOptionItem.minValue";

  public IntOptionItem(String name, int value) {
    // Held as an Integer, which OptionHandler.getInt reads through its Number cast.
    super(name, Integer.class, Integer.valueOf(value));
  }
}
