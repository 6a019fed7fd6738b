package y.layout.organic.b;

/**
 * One force of a spring embedding: a node force (hc) given for each node by a spring model
 * {@link yb}, or a pair force (ac) given by a repulsion model {@link tb} to each pair of nodes whose
 * gap lies in the range. Its weight scales it; a cooled force (ub) moves a node at most the current
 * temperature, an uncooled one (xb) at full strength.
 */
public class nb {
  public static final int hc = 0;
  public static final int ac = 1;
  public static final int ub = 0;
  public static final int xb = 1;

  final Object model;
  final int kind;
  final double min;
  final double max;
  double weight = 1;
  int mode = ub;

  public nb(Object model, int kind, double min, double max) {
    this.model = model;
    this.kind = kind;
    this.min = min;
    this.max = max;
  }

  public void q(double weight) {
    this.weight = weight;
  }

  public void b(int mode) {
    this.mode = mode;
  }

  public Object jb() {
    return model;
  }
}
