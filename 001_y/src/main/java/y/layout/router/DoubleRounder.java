/*
 * Rounds a double to a given number of decimal places through BigDecimal, using floor, ceiling or
 * half-up rounding.
 */
package y.layout.router;

import java.math.BigDecimal;

class DoubleRounder {
  private DoubleRounder() {
  }

  static double floor(double toRound, int places) {
    return roundScale(toRound, places, 3);
  }

  static double ceil(double toRound, int places) {
    return roundScale(toRound, places, 2);
  }

  static double roundHalfUp(double toRound, int places) {
    return roundScale(toRound, places, 4);
  }

  private static double roundScale(double toRound, int places, int mode) {
    // Going through Double.toString means the rounding works on the shortest decimal text of the
    // value; BigDecimal's int modes 3, 2 and 4 are floor, ceiling and half-up. For example,
    // roundHalfUp(2.345, 2) gives 2.35 and floor(-1.25, 1) gives -1.3.
    BigDecimal d = new BigDecimal(Double.toString(toRound));
    return d.setScale(places, mode).doubleValue();
  }
}
