/*
 * An unchecked exception carrying the kind key and the expiry date. Its message is "Expired "
 * followed by the date's toString.
 */
package com.intellij.ide.z.u;

import java.util.Date;

/** A licence expired on [date]. */
public class z1 extends RuntimeException {
  final long kind;
  final Date date;

  public z1(long kind, Date date) {
    super("Expired " + date);
    this.kind = kind;
    this.date = date;
  }
}
