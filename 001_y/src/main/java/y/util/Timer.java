package y.util;

/** Measures the milliseconds since it was created or last reset. */
public class Timer
{
  private long start = System.currentTimeMillis();

  public void reset() {
    this.start = System.currentTimeMillis();
  }

  public long getElapsedTime() {
    // Uses wall-clock time, so a system clock change skews the result.
    return System.currentTimeMillis() - this.start;
  }
}
