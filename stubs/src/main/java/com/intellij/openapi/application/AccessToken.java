// Stand-in for the host platform's token that ends a section when closed.
package com.intellij.openapi.application;

public abstract class AccessToken implements AutoCloseable {
  @Override
  public abstract void close();
}
