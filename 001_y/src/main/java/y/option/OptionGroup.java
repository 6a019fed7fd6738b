/*
 * Keeps a name and an ordered list of option items; adding the same item twice lists it twice.
 */
package y.option;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of option items.
 */
public class OptionGroup {
  private final String name;
  private final List items = new ArrayList();

  public OptionGroup(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addItem(OptionItem item) {
    items.add(item);
  }

  /**
   * The list compares with equals, and OptionItem defines none, so this tests for that very
   * object.
   */
  public boolean containsItem(OptionItem item) {
    return items.contains(item);
  }
}
