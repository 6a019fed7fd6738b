/*
 * Decides which Swing components of a Lux-hosted window are bound as backend controls, and binds
 * them. The accept method is offered one component at a time. It returns ACCEPT_SKIP_SUBTREE for
 * components that RemoteTransferUIManager marks as well controlizable, for allowed consoles and
 * editors, and for JCEF browser panels; it returns DO_NOT_ACCEPT for everything else. The bind
 * method converts an accepted component into a model using the adapter's session. It turns off
 * local painting of the component's editors for the lifetime and reports the host component. The
 * companion holds the logger and the string table used for log messages.
 */
package com.jetbrains.rdserver.lux.local

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.RemoteTransferUIManager
import com.intellij.ui.jcef.JBCefBrowser
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.platform.util.TreeTraverse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel

import java.awt.Component
import java.awt.Dialog
import java.awt.Window

import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.RootPaneContainer

class LuxBackendLocalBeControlBinder : LuxBackendLocalBinder {
  companion object {
    // Per-position masks applied while unpacking the embedded string blobs
    private val SEGMENT_MASKS = intArrayOf(9, 80, 19, 4, 49, 33, 21)

    // Key chosen by the low byte of the first char of an encoded string
    private val KEY_TABLE = intArrayOf(
      122, 161, 145, 182, 17, 151, 220, 134, 172, 54,
      34, 50, 218, 66, 47, 187, 55, 194, 15, 160,
      52, 104, 164, 126, 124, 102, 110, 141, 167, 250,
      14, 183, 116, 169, 85, 201, 71, 206, 70, 209,
      139, 129, 197, 240, 78, 99, 1, 23, 84, 196,
      234, 239, 215, 247, 222, 36, 77, 168, 33, 91,
      92, 62, 103, 200, 69, 203, 228, 235, 216, 175,
      173, 217, 5, 238, 221, 198, 51, 81, 88, 162,
      38, 193, 35, 165, 22, 90, 37, 143, 156, 170,
      25, 132, 39, 60, 16, 24, 112, 48, 195, 65,
      214, 140, 179, 6, 93, 190, 207, 108, 59, 150,
      10, 87, 43, 138, 57, 63, 101, 157, 45, 148,
      219, 120, 253, 79, 58, 68, 121, 40, 226, 128,
      46, 184, 208, 67, 212, 180, 192, 118, 72, 171,
      106, 49, 241, 89, 204, 75, 20, 149, 41, 32,
      53, 123, 83, 144, 176, 100, 64, 154, 225, 0,
      231, 9, 74, 19, 31, 94, 28, 251, 199, 109,
      147, 3, 113, 188, 255, 142, 2, 224, 8, 153,
      227, 181, 86, 73, 27, 131, 191, 30, 233, 12,
      119, 114, 159, 230, 115, 243, 232, 178, 236, 254,
      98, 7, 26, 155, 186, 18, 229, 95, 21, 213,
      82, 185, 44, 117, 174, 246, 146, 61, 29, 42,
      127, 202, 163, 252, 13, 105, 242, 130, 133, 136,
      80, 249, 4, 56, 223, 11, 111, 210, 245, 107,
      189, 152, 244, 96, 248, 237, 137, 76, 166, 158,
      125, 177, 135, 211, 205, 97
    )

    /**
     * Built once when the companion initialises; decodedStrings has the same 15 slots and is
     * filled lazily by decodeString.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    private val decodedStrings = arrayOfNulls<String>(15)
    private val logger = logger<LuxBackendLocalBeControlBinder>()

    // Splits the two embedded blobs into length-prefixed segments and unmasks each segment
    private fun unpackStrings(): Array<String?> {
      val result = arrayOfNulls<String>(15)
      var count = 0
      var blob = ""
      var blobLength = "".length
      var segmentLength = '\u000e'.code
      var key = 124
      var position = 0
      var lastBlob = false
      while (true) {
        val chars = blob.substring(position, position + segmentLength).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor SEGMENT_MASKS[i % 7])).toChar()
        }
        result[count++] = String(chars).intern()
        position += segmentLength
        if (position < blobLength) {
          segmentLength = blob[position].code
          position++
          continue
        }
        if (lastBlob) {
          break
        }
        blob = ""
        blobLength = "".length
        segmentLength = '\u0002'.code
        key = 111
        position = 0
        lastBlob = true
      }
      return result
    }

    // Decodes and caches one of the unpacked strings
    private fun decodeString(indexPart: Int, keyPart: Int, shared: Int): String {
      // The index comes from XORing indexPart with shared and a constant, masked to 16 bits. It
      // must land in 0..14, or the array access throws.
      val index = (indexPart xor shared xor 0xc96) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The low byte of the first char selects a key from KEY_TABLE. Subtracting that key from
        // the seed's low byte and second byte gives the starting keys for even and odd positions.
        // Adding 256 wraps a negative result back into 0..255.
        val key = KEY_TABLE[chars[0].code and 0xff]
        val seed = keyPart xor shared
        var evenKey = (seed and 0xff) - key
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((seed and 0xffff) ushr 8) - key
        if (oddKey < 0) {
          oddKey += 256
        }
        // Each char is XORed with the key for its position parity. That key is then rotated right
        // by 3 within a byte and mixed with the decoded char, so each char affects the next key of
        // the same parity. For example, key 1 rotates to 32, which is then XORed with the char.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Cached and interned, so later calls with the same index skip decoding.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }

  /**
   * Rejects editors forbidden by RemoteTransferUIManager, diff editors, editors in a settings-host
   * window, editors anywhere in a modal dialog's owner chain, and editors nested in a scroll pane.
   */
  private fun shouldAcceptEditor(component: EditorComponentImpl, adapter: LuxComponentAdapter): Boolean {
    val editor = component.editor
    if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(editor)) {
      return false
    }
    if (editor.editorKind == EditorKind.DIFF) {
      return false
    }
    // The property is compared with true, so a null or non-Boolean value does not count as a
    // settings host.
    if ((adapter.window as? RootPaneContainer)?.rootPane
          ?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) {
      return false
    }
    if (isWindowOrItsAncestorModal(adapter.window)) {
      return false
    }
    // The walk starts from the editor's outer component, so any JScrollPane above the editor's own
    // scroll pane rejects it.
    if (isInsideScrollPane(component.editor.component)) {
      return false
    }
    return true
  }

  private fun shouldAcceptComponent(component: JComponent): Boolean {
    if (RemoteTransferUIManager.isBeControlizationForbiddenInLux(component)) {
      return false
    }
    return true
  }

  private fun isInsideScrollPane(component: Component): Boolean {
    return TreeTraverse.pathToRoot(component) { it.parent }
      .any { it is JScrollPane }
  }

  override fun accept(component: JComponent, adapter: LuxComponentAdapter): LuxBackendLocalBinder.AcceptBehavior {
    // Checked first, so a well-controlizable component is accepted whatever its type, with no
    // further filtering.
    if (RemoteTransferUIManager.isWellBeControlizable(component)) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    if (component is ConsoleViewImpl &&
        shouldAcceptComponent(component)) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    if (component is EditorComponentImpl &&
        shouldAcceptEditor(component, adapter)) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    // Browser panels are accepted without the forbidden check the other types get.
    if (component is JBCefBrowser.MyPanel) {
      return LuxBackendLocalBinder.AcceptBehavior.ACCEPT_SKIP_SUBTREE
    }

    return LuxBackendLocalBinder.AcceptBehavior.DO_NOT_ACCEPT
  }

  override fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): BindingInfo? {
    // Without a session nothing can be converted, so the error is logged with the adapter appended
    // and null means no binding.
    val session = adapter.session ?: run {
      logger.error(decodeString(1981647330 - 43670, 1981647330 - 46697, 3876042101725L.toInt()) + adapter)
      return null
    }
    val beControl = (component as Component).toBeModel(TrackOptions(session = session, conversionContext = BeConversionContext.LUX), lifetime)
    // Painting is suppressed only after the model is built, and the suppression is tied to the
    // same lifetime as the model.
    suppressPainting(component, lifetime)
    return BindingInfo(LxLocalBeControl(beControl), getHostComponent(component))
  }

  private fun suppressPainting(component: JComponent, lifetime: Lifetime) {
    // The when takes the first matching branch, so a LanguageConsoleImpl never reaches the
    // ConsoleViewImpl branch and has both its editor and its console editor suppressed.
    when (component) {
      is EditorComponentImpl -> {
        suppressEditorPainting(component.editor, lifetime)
      }
      is LanguageConsoleImpl -> {
        suppressEditorPainting(component.editor as EditorImpl, lifetime)
        suppressEditorPainting(component.consoleEditor as EditorImpl, lifetime)
      }
      is ConsoleViewImpl -> {
        suppressEditorPainting(component.editor as EditorImpl, lifetime)
      }
      is JBCefBrowser.MyPanel -> {
      }
      else -> {
        // Reached by other components accepted as well controlizable; these keep painting locally
        // and only a warning is logged.
        logger.warn(decodeString(652859670 - 3175, -652859670 + 2430, 9922027307058L.toInt()) + component)
      }
    }
  }

  private fun suppressEditorPainting(editor: EditorImpl, lifetime: Lifetime) {
    // If the lifetime is already terminated, nothing happens. Otherwise suppression is turned on
    // now and turned off when the lifetime ends.
    lifetime.bracketIfAlive({ editor.suppressPainting(true) }, { editor.suppressPainting(false) })
  }

  /**
   * For editors, the editor's scroll pane is reported as the host rather than the inner
   * EditorComponentImpl.
   */
  private fun getHostComponent(component: JComponent): JComponent = when (component) {
    is EditorComponentImpl -> component.editor.scrollPane
    else -> component
  }

  private fun isWindowOrItsAncestorModal(window: Window): Boolean {
    if (window is Dialog && window.isModal) return true
    // Recurses through owners, so a window owned by a window owned by a modal dialog returns true;
    // the recursion ends at a window with no owner.
    return window.owner?.let { isWindowOrItsAncestorModal(it) } ?: false
  }
}
