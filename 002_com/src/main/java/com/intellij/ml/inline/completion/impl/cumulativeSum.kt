package com.intellij.ml.inline.completion.impl

/** The running totals: element i is the sum of elements 0..i. */
fun DoubleArray.cumulativeSum(): DoubleArray {
  // Example: [1.0, 2.0, 3.0] gives [1.0, 3.0, 6.0]; an empty array gives an empty one.
  var total = 0.0
  return DoubleArray(size) { total += this[it]; total }
}
