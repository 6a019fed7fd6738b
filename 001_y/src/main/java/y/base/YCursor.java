package y.base;

/** A cursor over a sequence of objects. */
public interface YCursor
{
  boolean ok();

  /**
   * Call only while ok() holds, because the list cursor dereferences its current cell.
   */
  void next();

  void prev();

  void toFirst();

  void toLast();

  int size();

  Object current();
}
