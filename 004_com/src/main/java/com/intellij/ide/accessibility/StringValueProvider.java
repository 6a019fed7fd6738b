/*
 * Answers every lookup with the one value given at construction, whatever key is asked, and
 * describes itself by its context. DefaultValueProvider passes null for both, so all its lookups
 * return null.
 */
package com.intellij.ide.accessibility;

/** A provider of one given value, described by its context. */
class StringValueProvider implements ValueProvider {
  final String context;
  final String value;

  StringValueProvider(String context, String value) {
    this.context = context;
    this.value = value;
  }

  /**
   * The key is ignored; lookupName and resolve return the same value.
   */
  @Override
  public String lookupValue(long name) {
    return value;
  }

  @Override
  public String getDescription() {
    return context;
  }

  @Override
  public String lookupName(long name) {
    return value;
  }

  @Override
  public String resolve(long name) {
    return value;
  }
}
