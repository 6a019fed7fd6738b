package graph.layout.router.polyline;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import y.util.Comparators;

/**
 * A priority queue for cell entrances, backed by a binary heap.
 */
class CellEntranceQueue
{
  private static final int c = 4096;
  private static final double e = 0.000001d;

  private BinaryHeap d;
  private int b;

  public CellEntranceQueue()
  {
    d = new BinaryHeap(c, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        final _b k1 = (_b) o1;
        final _b k2 = (_b) o2;
        // Costs that differ by less than e are treated as equal; among those, the larger sequence
        // number, meaning the entrance added later, comes first.
        if (Math.abs(k1.c - k2.c) < e)
        {
          return Comparators.compare(k2.b, k1.b);
        }
        else
        {
          return Comparators.compare(k1.c, k2.c);
        }
      }
    });
  }

  // inserts the entrance with the given cost
  public void b(CellEntrance cellEntrance, double cost)
  {
    // The heap cell is kept in n; a non-null n marks the entrance as queued. The counter b only
    // ever grows.
    cellEntrance.n = d.b(new _b(cost, b++), cellEntrance);
  }

  // whether the queue is empty
  public boolean e()
  {
    return d.f();
  }

  // whether the entrance is queued
  public boolean c(CellEntrance cellEntrance)
  {
    return (cellEntrance.n != null);
  }

  // removes the entrance from the queue
  public void d(CellEntrance cellEntrance)
  {
    d.b(cellEntrance.n);
    cellEntrance.n = null;
  }

  // removes and returns the entrance with the lowest cost
  public CellEntrance c()
  {
    // The queue must not be empty here, checked with e().
    final BinaryHeap.Cell c = d.e();
    d.b(c);
    final CellEntrance entrance = (CellEntrance) c.d;
    entrance.n = null;
    return entrance;

  }

  // returns the entrance with the lowest cost without removing it
  public CellEntrance g()
  {
    return (CellEntrance) d.e().d;
  }

  // changes the cost of a queued entrance
  public void c(CellEntrance e, double cost)
  {
    // A new sequence number makes an entrance whose cost changed rank as the most recent among
    // equal costs.
    d.c(e.n, new _b(cost, b++));
  }

  // removes all entrances
  public void d()
  {
    final List entries = b();
    for (Iterator it = entries.iterator(); it.hasNext();)
    {
      final CellEntrance cellEntrance = (CellEntrance) it.next();
      cellEntrance.n = null;
      // Entrances are reset before the heap is cleared, so none still points to a cell that no
      // longer exists.
      cellEntrance.b(false);
    }
    d.c();
  }

  // returns the cost of a queued entrance
  public double b(CellEntrance cellEntrance)
  {
    final _b key = (_b) cellEntrance.n.c;
    return key.c;
  }

  public void f()
  {
    d();
  }

  // returns the queued entrances
  public List b()
  {
    return d.b();
  }

  /**
   * to allow for several elements with equal cost, and to respect
   * insertion sequence a combined key is built
   */
  private static class _b
  {
    double c;
    int b;

    private _b(final double c, final int b)
    {
      this.c = c;
      this.b = b;
    }
  }

}
