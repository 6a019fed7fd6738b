/*
 * Checks how a library's name, and the location of its readable version, are derived from a path.
 */
package com.intellij.lang.javascript.library

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JSLibraryUtilTest {
  @Test
  fun `library names drop the minified suffix and the extension`() {
    // Only the file name counts. The ".min" or "-min" suffix is dropped together with the
    // extension, and a name with no extension comes back unchanged.
    assertEquals("jquery-1.4", JSLibraryUtil.getLibName("x/jquery-1.4.min.js"))
    assertEquals("angular", JSLibraryUtil.getLibName("vendor/angular-min.js"))
    assertEquals("dojo", JSLibraryUtil.getLibName("https://host/lib/dojo.js"))
    assertEquals("readme", JSLibraryUtil.getLibName("readme"))
  }

  @Test
  fun `readable versions come from the suffix or the table of exceptions`() {
    assertEquals("x/jquery-1.4.js", JSLibraryUtil.getDevVersionLocation("x/jquery-1.4.min.js", false))
    // A file with no minified suffix can still map to a readable copy through the exception table;
    // a path that matches neither comes back unchanged.
    assertEquals("lib/dojo.js.uncompressed.js", JSLibraryUtil.getDevVersionLocation("lib/dojo.js", false))
    assertEquals("readme", JSLibraryUtil.getDevVersionLocation("readme", false))
  }
}
