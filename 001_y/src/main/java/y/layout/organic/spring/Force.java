package y.layout.organic.spring;

/**
 * One force of a spring embedding: a node force (NODE_FORCE) given for each node by a spring model
 * {@link SpringModel}, or a pair force (PAIR_FORCE) given by a repulsion model {@link RepulsionModel} to each pair of nodes whose
 * gap lies in the range. Its weight scales it; a cooled force (COOLED) moves a node at most the current
 * temperature, an uncooled one (UNCOOLED) at full strength.
 */
public class Force {
  public static final int NODE_FORCE = 0;
  public static final int PAIR_FORCE = 1;
  public static final int COOLED = 0;
  public static final int UNCOOLED = 1;

  /**
   * The model is cast by kind: SpringModel for NODE_FORCE, RepulsionModel for any other kind, so a
   * mismatch throws ClassCastException.
   */
  final Object model;
  final int kind;
  final double min;
  /**
   * The gap range includes both ends and is read only for pair forces.
   */
  final double max;
  double weight = 1;
  int mode = COOLED;

  public Force(Object model, int kind, double min, double max) {
    this.model = model;
    this.kind = kind;
    this.min = min;
    this.max = max;
  }

  public void setWeight(double weight) {
    this.weight = weight;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public Object getModel() {
    return model;
  }
}
