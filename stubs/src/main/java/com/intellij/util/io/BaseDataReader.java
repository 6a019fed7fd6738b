// Stand-in for the host platform's stream reader: how long it sleeps between reads.
package com.intellij.util.io;

public abstract class BaseDataReader {
  public interface SleepingPolicy {
    SleepingPolicy BLOCKING = () -> 0;

    int getTimeToSleep();
  }
}
