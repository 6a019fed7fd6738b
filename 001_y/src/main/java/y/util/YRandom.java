package y.util;

import java.util.Random;

/** A seeded random source that can also shuffle arrays. */
public class YRandom extends Random
{
  public YRandom(long seed) {
    super(seed);
  }

  /** Shuffles the array in place. */
  public void permutate(Object[] a) {
    // Fisher-Yates: index i swaps with a uniform pick from 0..i.
    for (int i = a.length - 1; i > 0; i--) {
      int j = this.nextInt(i + 1);
      Object t = a[i];
      a[i] = a[j];
      a[j] = t;
    }
  }
}
