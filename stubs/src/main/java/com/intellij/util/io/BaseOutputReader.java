// Stand-in for the host platform's reader of process output: how it cuts the output into events.
package com.intellij.util.io;

public abstract class BaseOutputReader extends BaseDataReader {
  public static class Options {
    public static final Options BLOCKING = new Options() {
      @Override
      public BaseDataReader.SleepingPolicy policy() {
        return BaseDataReader.SleepingPolicy.BLOCKING;
      }
    };

    public BaseDataReader.SleepingPolicy policy() {
      return BaseDataReader.SleepingPolicy.BLOCKING;
    }

    public boolean splitToLines() {
      return true;
    }

    public boolean sendIncompleteLines() {
      return true;
    }
  }
}
