package com.intellij.ide.accessibility;

/** The provider used when none is given: it knows no value, name or description. */
class DefaultValueProvider extends StringValueProvider {
  DefaultValueProvider() {
    // With a null context and a null value, every lookup returns null and the description is null.
    super(null, null);
  }
}
