package y.option;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RouteRequestGroup$1 implements ActionListener {
  private final OptionItem item;
  private final RouteRequestGroup routeRequestGroup;

  RouteRequestGroup$1(RouteRequestGroup routeRequestGroup, OptionItem item) {
    this.routeRequestGroup = routeRequestGroup;
    this.item = item;
  }

  /**
   * Forwards this button action to the group, together with the item it belongs to.
   */
  public void actionPerformed(ActionEvent evt) {
    routeRequestGroup.onItemAction(item);
  }
}
