// Stand-in for the host platform's matcher of completion items by the typed prefix: a name matches when it starts with it, ignoring case.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

/**
 * Concrete here, unlike the platform's abstract PrefixMatcher, whose subclasses each decide what
 * matches.
 */
public class PrefixMatcher {
  private final String myPrefix;

  public PrefixMatcher(@NotNull String prefix) {
    myPrefix = prefix;
  }

  public @NotNull String getPrefix() {
    return myPrefix;
  }

  public boolean prefixMatches(@NotNull String name) {
    return name.regionMatches(true, 0, myPrefix, 0, myPrefix.length());
  }

  public boolean prefixMatches(@NotNull LookupElement element) {
    return prefixMatches(element.getLookupString());
  }
}
