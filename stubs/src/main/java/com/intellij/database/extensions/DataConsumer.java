// Stand-in for the data-grid API's consumer that a loader script hands the columns and rows it reads to.
package com.intellij.database.extensions;

public abstract class DataConsumer {
  public abstract void consumeColumns(String[] names, Class<?>[] types);

  public abstract void consume(Object... row);

  public abstract void consumeMessage(String message);
}
