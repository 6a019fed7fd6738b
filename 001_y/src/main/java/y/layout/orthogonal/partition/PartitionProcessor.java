package y.layout.orthogonal.partition;

/**
 * The processor of the partition layout; its flag is a guard that stays 0.
 */
public class PartitionProcessor {
  public static int flag;
}
