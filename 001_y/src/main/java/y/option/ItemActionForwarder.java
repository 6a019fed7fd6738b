/*
 * Turns any action event into an onItemAction call on the route request group, using the item
 * bound at construction; the event's details are ignored.
 */
package y.option;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ItemActionForwarder implements ActionListener {
  private final OptionItem item;
  private final RouteRequestGroup routeRequestGroup;

  ItemActionForwarder(RouteRequestGroup routeRequestGroup, OptionItem item) {
    this.routeRequestGroup = routeRequestGroup;
    this.item = item;
  }

  public void actionPerformed(ActionEvent evt) {
    routeRequestGroup.onItemAction(item);
  }
}
