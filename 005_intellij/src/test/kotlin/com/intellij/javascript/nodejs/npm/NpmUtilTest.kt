/*
 * Checks how NpmUtil picks the save flag for an install command per package manager, and how it
 * tells Yarn-like and pnpm packages apart by their paths.
 */
package com.intellij.javascript.nodejs.npm

import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageRef
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NpmUtilTest {
  @Test
  fun `install save options differ for Yarn`() {
    // For Yarn, a dev install gives --dev and a normal install gives no flag at all. For npm the
    // flags are --save-dev and --save.
    assertEquals("--dev", NpmUtil.getInstallSaveOption(NodePackageRef.create("yarn"), true))
    assertNull(NpmUtil.getInstallSaveOption(NodePackageRef.create("yarn"), false))
    assertEquals("--save-dev", NpmUtil.getInstallSaveOption(NodePackageRef.create("npm"), true))
    assertEquals("--save", NpmUtil.getInstallSaveOption(NodePackageRef.create("npm"), false))
  }

  @Test
  fun `Yarn is told by name or by a yarn folder in the path of another package`() {
    assertTrue(NpmUtil.isYarnAlikePackage(NodePackage("/opt/tools/yarn")))
    // A path under a .yvm folder counts as Yarn even though its last segment is v1.
    assertTrue(NpmUtil.isYarnAlikePackage(NodePackage("/home/u/.yvm/versions/v1")))
    // A path ending in npm is not Yarn, although a yarn folder sits in it.
    assertFalse(NpmUtil.isYarnAlikePackage(NodePackage("/usr/lib/yarn/npm")))
    assertTrue(NpmUtil.isPnpmPackage(NodePackage("/usr/lib/node_modules/pnpm")))
  }
}
