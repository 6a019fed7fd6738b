package y.option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

/**
 * A group of items each shown as a button; a click on one routes a request for that item to the
 * group's listener, as a "request" event whose new value is the item.
 */
public class RouteRequestGroup extends OptionGroup {
  private final PropertyChangeListener requestListener;

  public RouteRequestGroup(String name, PropertyChangeListener requestListener) {
    super(name);
    this.requestListener = requestListener;
  }

  /** Adds the item and returns its button. */
  public JButton createButton(OptionItem item) {
    // Each call adds the item again, even when it is already in the group.
    addItem(item);
    JButton button = new JButton(item.getName());
    button.addActionListener(new ItemActionForwarder(this, item));
    return button;
  }

  void onItemAction(OptionItem item) {
    // The event goes straight to the one listener, so equal-value suppression does not apply. The
    // new value is the item, the old value null.
    requestListener.propertyChange(new PropertyChangeEvent(this, "request", null, item));
  }
}
