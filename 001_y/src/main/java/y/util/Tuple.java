/*
 * Pairs two fixed objects as one value, usable as a composite key in hash maps and sets.
 */
package y.util;

/** A pair of objects, equal to another pair with equal parts. */
public class Tuple
{
  public final Object o1;
  public final Object o2;

  public Tuple(Object o1, Object o2) {
    this.o1 = o1;
    this.o2 = o2;
  }

  public static Tuple create(Object o1, Object o2) {
    return new Tuple(o1, o2);
  }

  public boolean equals(Object o) {
    if (!(o instanceof Tuple)) return false;
    Tuple t = (Tuple) o;
    // Two null parts count as equal; a null part and a non-null part do not.
    return (this.o1 == null ? t.o1 == null : this.o1.equals(t.o1)) && (this.o2 == null ? t.o2 == null : this.o2.equals(t.o2));
  }

  public int hashCode() {
    // A null part hashes as 0, in step with equals; the pair (null, null) hashes to 0.
    return (this.o1 == null ? 0 : this.o1.hashCode()) * 31 + (this.o2 == null ? 0 : this.o2.hashCode());
  }
}
