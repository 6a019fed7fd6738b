package y.layout.orthogonal.bend;

/**
 * The routing hook of the bend phase; its flag asks running loops to stop and stays false.
 */
public class PathRoutingHook {
  public static boolean cancelled;
}
