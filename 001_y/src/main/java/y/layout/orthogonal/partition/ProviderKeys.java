package y.layout.orthogonal.partition;

/**
 * The data provider keys the partition layout reads: the primary one gives each node its rotation
 * (quarter turns), the secondary one each edge its group (edges of a group are kept together).
 */
class ProviderKeys {
  /**
   * Providers have to be registered under these same key objects to be found.
   */
  static final Object primaryKey = "y.layout.orthogonal.partition.ProviderKeys.primaryKey";
  static final Object secondaryKey = "y.layout.orthogonal.partition.ProviderKeys.secondaryKey";
}
