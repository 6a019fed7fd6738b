package y.layout.tree;

class IntSequence {
  /**
   *  creates an IntSequence of length = size
   */
  public IntSequence(final int size) {
    values = new int[size];
    this.size = size;
  }
  
  /**
   * sets the value of the IntSequence at position index
   * to the given value
   */
  public void setValue(final int index, final int value) {
    values[index] = value;
  }

  /**
   * returns the value of the IntSequence at position index
   * if index >= size, the last element is returned 
   */
  public int getValue(final int index) {
    // An index past the end clamps to the last value, so a profile reads as constant beyond its
    // length; a size of 0 makes this throw.
    if (index > this.getSize() - 1)
      return values[this.getSize() - 1];
    
    return values[index];
  }

  /**
   * returns the length, i.e. the size of the IntSequence
   */
  public int getSize() {
    return size;
  }

  private int[] values;
  private int size;
}
