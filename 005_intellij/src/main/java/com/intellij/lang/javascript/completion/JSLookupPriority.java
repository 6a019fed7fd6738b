package com.intellij.lang.javascript.completion;

/** Where a completion item of JavaScript ranks: the higher the value, the higher in the list. */
public enum JSLookupPriority {
  LOWEST_PRIORITY(0),
  /**
   * 50 ranks above LOWEST_PRIORITY's 0 and above items with no priority, which count as 0.
   */
  SMART_MATCHED_PARAMETER_NAME(50);

  private final double myPriorityValue;

  JSLookupPriority(double priorityValue) {
    myPriorityValue = priorityValue;
  }

  public double getPriorityValue() {
    return myPriorityValue;
  }
}
