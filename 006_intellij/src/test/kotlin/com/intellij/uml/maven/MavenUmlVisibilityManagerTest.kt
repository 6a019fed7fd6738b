package com.intellij.uml.maven

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MavenUmlVisibilityManagerTest {
  @Test
  fun `the levels are offered compile to all, and every element is at all`() {
    val manager = MavenUmlVisibilityManager()
    assertEquals(listOf("Compile", "Runtime", "Test", "All"), manager.getVisibilityLevels().map { it.displayableName })
    assertEquals(MavenUmlVisibilityManager.ALL, manager.getVisibilityLevel("junit:junit:4.13"))
    assertEquals(MavenUmlVisibilityManager.ALL, manager.getVisibilityLevel(null))
  }
}
