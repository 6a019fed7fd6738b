package com.intellij.ide.z;

import com.intellij.ide.z.u.oj;
import java.util.Date;

/** The licence code's view of this product: its build record, release and build dates, and the licence validator. */
public interface e {
  /**
   * The parameter order differs from oj's constructor: buildDate comes before buildNumber here,
   * but last there.
   */
  oj o(String productCode, long releaseDate, String releaseType, long buildDate, String buildNumber, int buildTime,
       String fullLocalBuildNumber, String lcVersion, String fullLocalVersion);

  Date z(byte type, int versionCode, int buildNumber);

  Date o_5(long internalCode);

  W o();
}
