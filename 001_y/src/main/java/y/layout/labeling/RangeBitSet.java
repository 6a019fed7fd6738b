/*
 * A BitSet whose nextSetBit and cardinality scan bit by bit up to size(). Its range clear and set
 * act on each index from the lower bound up to, but excluding, the upper one.
 */
package y.layout.labeling;

import java.util.BitSet;

class RangeBitSet extends BitSet {
  
  public RangeBitSet() {
    super();
  }
  
  public RangeBitSet(int nbits) {
    super(nbits);
  }

  public int nextSetBit(int fromIndex) {
    final int n = size();
    for (int i = fromIndex; i < n; i++){
      if(get(i)) {
        return i;
      }
    }
    return -1;
  }
  
  public int cardinality() {
    int h = 0;
    int n = size();
    for (int i = 0; i < n; i++){
      if (get(i)){
        h++;
      }
    }
    return h;
  }

  public void clear(int from, int to) {
    for (int i = from; i < to; i++){
      clear(i);
    }
  }

  public void set(int from, int to) {
    for (int i = from; i < to; i++){
      set(i);
    }
  }

}
