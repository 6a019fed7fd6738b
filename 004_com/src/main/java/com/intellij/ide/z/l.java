package com.intellij.ide.z;

/**
 * The licence state of this installation. No licence is granted here (the licence server refuses), so a reason
 * for running unlicensed always stands.
 */
public final class l {
  /**
   * Starts as "unlicensed" and stays non-null until o(null) is called. Volatile so a reason set on
   * one thread is read on others.
   */
  private static volatile String reason = "unlicensed";

  /** The reason this installation runs unlicensed, or null once a licence holds. */
  public static String o() {
    return reason;
  }

  /** Records the reason the last licensed step was refused. */
  public static void o(String refusal) {
    reason = refusal;
  }
}
