package com.intellij.ide.accessibility;

/** The provider used when none is given: it knows no value, name or description. */
class DefaultValueProvider implements ValueProvider {
  @Override
  public String lookupValue(long name) {
    return null;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public String lookupName(long name) {
    return null;
  }

  @Override
  public String resolve(long name) {
    return null;
  }
}
