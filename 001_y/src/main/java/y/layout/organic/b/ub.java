package y.layout.organic.b;

/**
 * A step run by the spring embedding on its node data: once before the rounds, or before every
 * round.
 */
public interface ub {
  void b(kc ic, sb staticData);
}
