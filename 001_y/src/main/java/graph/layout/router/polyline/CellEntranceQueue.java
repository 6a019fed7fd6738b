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
  private static final int INITIAL_CAPACITY = 4096;
  /**
   * Example: costs 5.0 and 5.0000005 differ by less than EPSILON, so they rank by sequence alone
   * and the later one comes first. Costs 5.0 and 5.00001 rank by cost.
   */
  private static final double EPSILON = 0.000001d;

  private BinaryHeap heap;
  /**
   * Next sequence number to hand out; every add and updateCost increments it.
   */
  private int sequence;

  public CellEntranceQueue()
  {
    heap = new BinaryHeap(INITIAL_CAPACITY, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        final Key k1 = (Key) o1;
        final Key k2 = (Key) o2;
        // Costs that differ by less than EPSILON are treated as equal; among those, the larger sequence
        // number, meaning the entrance added later, comes first.
        if (Math.abs(k1.cost - k2.cost) < EPSILON)
        {
          return Comparators.compare(k2.sequence, k1.sequence);
        }
        else
        {
          return Comparators.compare(k1.cost, k2.cost);
        }
      }
    });
  }

  // inserts the entrance with the given cost
  public void add(CellEntrance cellEntrance, double cost)
  {
    // The heap cell is kept in heapCell; a non-null heapCell marks the entrance as queued. The counter sequence only
    // ever grows.
    cellEntrance.heapCell = heap.insert(new Key(cost, sequence++), cellEntrance);
  }

  // whether the queue is empty
  public boolean isEmpty()
  {
    return heap.isEmpty();
  }

  // whether the entrance is queued
  public boolean contains(CellEntrance cellEntrance)
  {
    // This holds only while heapCell is written by this queue alone: add sets it, and remove,
    // removeMin and clear reset it.
    return (cellEntrance.heapCell != null);
  }

  // removes the entrance from the queue
  public void remove(CellEntrance cellEntrance)
  {
    // The entrance must be queued. Clearing heapCell afterwards makes contains return false.
    heap.remove(cellEntrance.heapCell);
    cellEntrance.heapCell = null;
  }

  // removes and returns the entrance with the lowest cost
  public CellEntrance removeMin()
  {
    // The queue must not be empty here, checked with isEmpty().
    final BinaryHeap.Cell c = heap.peek();
    heap.remove(c);
    final CellEntrance entrance = (CellEntrance) c.data;
    entrance.heapCell = null;
    return entrance;

  }

  // returns the entrance with the lowest cost without removing it
  public CellEntrance peekMin()
  {
    // Leaves heapCell set, so the entrance stays queued.
    return (CellEntrance) heap.peek().data;
  }

  // changes the cost of a queued entrance
  public void updateCost(CellEntrance e, double cost)
  {
    // A new sequence number makes an entrance whose cost changed rank as the most recent among
    // equal costs.
    heap.changeKey(e.heapCell, new Key(cost, sequence++));
  }

  // removes all entrances
  public void clear()
  {
    // The list is taken before heap.clear, since afterwards there would be no entrances left to
    // reset.
    final List entries = getEntrances();
    for (Iterator it = entries.iterator(); it.hasNext();)
    {
      final CellEntrance cellEntrance = (CellEntrance) it.next();
      cellEntrance.heapCell = null;
      // Entrances are reset before the heap is cleared, so none still points to a cell that no
      // longer exists.
      cellEntrance.setClosed(false);
    }
    heap.clear();
  }

  // returns the cost of a queued entrance
  public double getCost(CellEntrance cellEntrance)
  {
    // Only for queued entrances; with heapCell null this throws NullPointerException.
    final Key key = (Key) cellEntrance.heapCell.key;
    return key.cost;
  }

  // returns the queued entrances
  public List getEntrances()
  {
    return heap.getData();
  }

  /**
   * to allow for several elements with equal cost, and to respect
   * insertion sequence a combined key is built
   */
  private static class Key
  {
    double cost;
    int sequence;

    private Key(final double cost, final int sequence)
    {
      this.cost = cost;
      this.sequence = sequence;
    }
  }

}
