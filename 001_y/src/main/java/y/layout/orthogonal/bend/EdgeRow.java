package y.layout.orthogonal.bend;

import y.base.ListCell;
import y.base.YCursor;
import y.base.YList;
import y.layout.orthogonal.compaction.CompactionLayout;
import y.layout.orthogonal.compaction.CompactionNode;

/**
 * This class holds a list of compaction nodes.
 *
 * CompactionNodes are kept in the order they were added.
 */
public class EdgeRow {
  private YList items;

  public EdgeRow() {
    items = new YList();
  }

  public EdgeRow(CompactionNode n) {
    this();
    addItem(n);
  }

  public void addItem(CompactionNode n) {
    items.add(n);
  }

  /**
   * Computes the total weight of all compaction nodes in this row.
   */
  public double getTotalWeight() {
    // An empty row has weight 0.
    double totalWeight = 0;

    for (ListCell cell = items.firstCell(); cell != null; cell =
        cell.succ()) {
      totalWeight += ((CompactionNode) cell.getInfo()).getWeight();
    }
    return totalWeight;
  }

  public YCursor getCursor() {
    return items.cursor();
  }

  public CompactionNode getCurrent() {
    // A fresh cursor is created on each call, so repeated calls do not advance through the row.
    return (CompactionNode) this.getCursor().current();
  }

  /**
   * Connects every row node of one {@link EdgeRow} with every node of another
   * {@link EdgeRow}.
   */
  public static void connectAll(
      CompactionLayout cgrid,
      EdgeRow from,
      EdgeRow to,
      int dist) {
    // Adds one connection with the same distance for every pair, |from| times |to| in all. If
    // either row is empty, nothing is connected.
    for (YCursor irc = from.getCursor(); irc.ok(); irc.next()) {
      CompactionNode ir = (CompactionNode) irc.current();
      for (YCursor erc = to.getCursor(); erc.ok(); erc.next()) {
        CompactionNode er = (CompactionNode) erc.current();
        cgrid.connect(ir, er, dist);
      }
    }
  }

  /**
   * Returns a string representation of this instance.
   * @return a string representation of this instance.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (YCursor it = this.getCursor(); it.ok(); it.next()) {
      CompactionNode cn = (CompactionNode) it.current();
      buf.append(cn.toString() + "  ");
    }
    return buf.toString();
  }
}
