// Stand-in for the SQL plugin's language.
package com.intellij.sql.psi;

import com.intellij.lang.Language;

public final class SqlLanguage extends Language {
  public static final SqlLanguage INSTANCE = new SqlLanguage();

  private SqlLanguage() {
    super("SQL");
  }
}
