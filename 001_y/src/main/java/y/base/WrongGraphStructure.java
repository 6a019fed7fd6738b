package y.base;

/** Thrown when a graph does not have the structure an algorithm needs. */
public class WrongGraphStructure extends IllegalArgumentException
{
  /**
   * Unchecked, as an IllegalArgumentException, so callers need not declare it.
   */
  public WrongGraphStructure(String message) {
    super(message);
  }
}
