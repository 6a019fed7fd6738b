// Stand-in for the JavaScript plugin's JSX namespace of a file: the JSX factory (or its namespace) and the fragment factory.
package com.intellij.lang.javascript.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSXNamespaceInfo {
  public final @Nullable String jsxFactory;
  public final @Nullable String fragmentFactory;

  public JSXNamespaceInfo(@Nullable String jsxFactory, @Nullable String fragmentFactory) {
    this.jsxFactory = jsxFactory;
    this.fragmentFactory = fragmentFactory;
  }

  /** The fragment factory, `Fragment` where none is set. */
  public @NotNull String getFragmentFactoryOrDefault() {
    return fragmentFactory != null ? fragmentFactory : "Fragment";
  }

  @Override
  public String toString() {
    return "jsx " + jsxFactory + ", fragment " + fragmentFactory;
  }
}
