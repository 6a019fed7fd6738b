package y.base;

/**
 * One cell of a {@link YList}. A removed cell keeps its links, so a cursor standing on it can
 * still move on.
 */
public class ListCell
{
  Object info;
  /**
   * These links are not cleared on removal; YList.link overwrites them when the cell is linked
   * again.
   */
  ListCell prev;
  ListCell next;

  ListCell(Object info) {
    this.info = info;
  }

  public Object getInfo() {
    return this.info;
  }

  public void setInfo(Object info) {
    this.info = info;
  }

  public ListCell succ() {
    return this.next;
  }

  public ListCell pred() {
    return this.prev;
  }
}
