/*
 * Tests that StartSessionCollector enables or disables only a button that shows the start text,
 * and that updateStartButton leaves the button at the last value of the flow.
 */
package com.intellij.cwm.plugin.toolbar

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JButton

class StartSessionCollectorTest {
  @Test
  fun `the start button follows the last value, and only while it shows the start text`() = runBlocking {
    val start = JButton("Start")
    StartSessionCollector("Start", start).emit(false)
    assertFalse(start.isEnabled)
    // The flow gives false, then true, so the button ends enabled.
    CWMHostPopupHandlerNewUI.updateStartButton(flowOf(false, true), "Start", start)
    assertTrue(start.isEnabled)

    val copyLink = JButton("Copy link").apply { isEnabled = false }
    // The text differs from "Start", so true leaves the button disabled.
    StartSessionCollector("Start", copyLink).emit(true)
    assertFalse(copyLink.isEnabled)
  }
}
