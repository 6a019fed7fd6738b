package y.util;

/** Debug output. */
public class D
{
  private D() {
  }

  /** Reports a problem on the error stream. */
  public static void bug(String message) {
    System.err.println(message);
  }
}
