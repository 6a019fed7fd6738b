package com.intellij.ide.accessibility;

import java.util.function.Consumer;

/** A consumer and the runnable it is handed. */
class ConsumerRunnablePair {
  /**
   * This is a raw type, so nothing checks at compile time that the consumer accepts a Runnable.
   */
  final Consumer consumer;
  final Runnable runnable;

  ConsumerRunnablePair(Consumer consumer, Runnable runnable) {
    this.consumer = consumer;
    this.runnable = runnable;
  }
}
