// Stand-in for the Ruby plugin's language of RBS type signatures.
package com.intellij.ruby.rbs.frontback;

import com.intellij.lang.Language;

public final class RbsLanguage extends Language {
  private static final RbsLanguage INSTANCE = new RbsLanguage();

  private RbsLanguage() {
    super("RBS");
  }

  public static RbsLanguage getInstance() {
    return INSTANCE;
  }
}
