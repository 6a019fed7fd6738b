/*
 * Builds a dialog that asks whether a requesting process may use SSH authentication. It shows the
 * requester's pid and executable, a choice between local agent forwarding and a key file, an
 * access-type combo box, and a command line that can be shown or hidden. Form controls are bound
 * to AuthDialogState through the Kotlin UI DSL, and edits reach that state only when
 * applyChangesToState calls dialogPanel.apply. One AtomicProperty, commandLineVisible, drives both
 * the link text and the visibility of the command-line scroll pane. Bundle keys come from
 * decryptString, which decodes a table entry on first request and caches it.
 */
package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.BorderLayout
import java.awt.Dimension
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.ScrollPaneConstants
import javax.swing.SwingUtilities

/**
 * The whole UI is built in init, so requesterProcess is read only during construction and is not
 * kept as a field.
 */
class SshAuthRequestDialog(
  private val coroutineScope: CoroutineScope,
  private val authDialogState: AuthDialogState,
  requesterProcess: SshRequesterProcessInfo
) : DialogBuilder() {
  /**
   * Starts false, so the command line is hidden at first; the listeners registered at the link and
   * at the scroll pane react to every flip.
   */
  private val commandLineVisible = AtomicProperty(false)

  /**
   * The DSL panel that holds the bindings, kept so that applyChangesToState can push form values
   * into authDialogState.
   */
  private val dialogPanel: DialogPanel

  init {
    // The first value is the BorderLayout wrapper, which becomes the dialog's center panel; the
    // second is the inner DSL panel that owns the bindings.
    val (panel, dialogPanel) = createAuthRequestPanel(authDialogState, requesterProcess)
    this.dialogPanel = dialogPanel
    setCenterPanel(panel)
    addCancelAction().setText(PlatformFrontendSplitBundle.message(decryptString(764388834, -764393377, 41845101961013L)))
    addOkAction().setText(PlatformFrontendSplitBundle.message(decryptString(764388837, -764380794, 41845101961013L)))
    setTitle(PlatformFrontendSplitBundle.message(decryptString(764388836, 764400572, 41845101961013L)))
  }

  /**
   * Writes keyPath, forwardingType and provideAccessType from the form into authDialogState; until
   * this runs, edits made in the dialog leave the state unchanged.
   */
  fun applyChangesToState() {
    dialogPanel.apply()
  }

  private fun createAuthRequestPanel(
    authDialogState: AuthDialogState,
    requesterProcess: SshRequesterProcessInfo
  ): Pair<JPanel, DialogPanel> {
    val dialogPanel = panel {
      row {
        label(PlatformFrontendSplitBundle.message(decryptString(-222149046, -222146106, 58368827718803L)))
      }
      panel {
        // tighter rows for the process details
        val spacingConfiguration = object : IntelliJSpacingConfiguration() {
          override val verticalComponentGap: Int = 0
        }
        customizeSpacingConfiguration(spacingConfiguration) {
          row {
            comment(PlatformFrontendSplitBundle.message(decryptString(891169505, 891177101, 81337199464506L)))
              .gap(RightGap.SMALL)
            label(requesterProcess.pid.toString())
          }
          row {
            comment(PlatformFrontendSplitBundle.message(decryptString(2115530889, -2115519804, 112560387377741L)))
              .gap(RightGap.SMALL)
            label(requesterProcess.executable.toString())
          }
        }
      }

      // Each radio button carries a ForwardingType value, and bind writes the selected one into
      // connectionParams.forwardingType on apply.
      buttonsGroup("") {
        row {
          radioButton(PlatformFrontendSplitBundle.message(decryptString(-1926839947, 1926852242, 130663421934516L)), ForwardingType.LocalAgent)
            .gap(RightGap.SMALL)
          icon(AllIcons.General.ContextHelp).applyToComponent {
            toolTipText = PlatformFrontendSplitBundle.message(decryptString(1591486256, -1591480047, 121232450362864L))
          }
        }
        row {
          val keyPathRadioButton =
            radioButton(PlatformFrontendSplitBundle.message(decryptString(100003162, 99976449, 78391643101077L)), ForwardingType.SpecifiedKey)
              .gap(RightGap.SMALL)
          // Any edit selects the SpecifiedKey radio button through onChanged, so typing a path
          // also switches the forwarding choice.
          textFieldWithBrowseButton(PlatformFrontendSplitBundle.message(decryptString(100003165, 100006252, 78391643101077L)))
            .align(AlignX.FILL)
            .onChanged {
              keyPathRadioButton.selected(true)
            }
            .validationOnApply { textField ->
              if (authDialogState.connectionParams.forwardingType == ForwardingType.SpecifiedKey) {
                validateKeyPathInput(
                  textField.text,
                  authDialogState.connectionParams.autodetectedKeyPath
                )
              }
              else {
                null
              }
            }.bindText(authDialogState.connectionParams::keyPath).also { keyTextField ->
              coroutineScope.launch(Dispatchers.IO) {
                val autodetectedKeyPath = authDialogState.connectionParams.autodetectedKeyPath ?: return@launch
                withContext(Dispatchers.EDT) {
                  (keyTextField.component.textField as? JBTextField)?.emptyText?.text = autodetectedKeyPath
                }
              }
            }
        }
      }.bind(authDialogState.connectionParams::forwardingType.toMutableProperty(), ForwardingType::class.java)
      row(PlatformFrontendSplitBundle.message(decryptString(-1762880585, -1762865553, 33541162477889L))) {
        // Lists every ProvideAccessType entry; the nullable binding reads and writes
        // authDialogState.provideAccessType.
        comboBox(ProvideAccessType.entries)
          .align(AlignX.FILL)
          .bindItem(authDialogState::provideAccessType.toNullableProperty())
      }.topGap(TopGap.SMALL)
      row {
        // Clicking flips commandLineVisible, and the afterChange listener below re-reads
        // getLinkText so the label always matches the current visibility.
        link(getLinkText()) {
          commandLineVisible.set(!commandLineVisible.get())
        }.applyToComponent {
          commandLineVisible.afterChange {
            text = getLinkText()
          }
        }
      }
    }

    return JPanel(BorderLayout()).also { panel ->
      panel.add(
        dialogPanel,
        decryptString(-2106071425, 2106089388, 137234901130413L)
      )

      // Without a process tree, the full command line is shown instead and wrapped at word
      // boundaries, so horizontal scrolling is turned off; a process tree keeps its lines
      // unwrapped and scrolls sideways when needed.
      val isHorizontalScrollBarNeeded = requesterProcess.processTree == null

      // on null let's at least see the full command line
      val commandLine = requesterProcess.processTree ?: requesterProcess.fullCommandLine

      val jTextArea = JTextArea(commandLine).apply {
        lineWrap = isHorizontalScrollBarNeeded
        wrapStyleWord = isHorizontalScrollBarNeeded
        // Sets the text area's preferred height to five lines; longer text scrolls vertically.
        rows = 5
        isEditable = false
      }

      // Starts with the current visibility. On each change the listener does nothing unless the
      // pane already has a showing window. When it does, it updates visibility, revalidates, and
      // resizes the window to its new preferred height at the same width, so the dialog grows or
      // shrinks with the text.
      val scrollPane = ScrollPaneFactory.createScrollPane(jTextArea, true).apply {
        isVisible = commandLineVisible.get()
        commandLineVisible.afterChange { value ->
          val parentWindow = SwingUtilities.windowForComponent(this) ?: return@afterChange

          if (parentWindow.isShowing) {
            this.isVisible = value
            this.revalidate()
            parentWindow.revalidate()

            val newHeight = parentWindow.preferredSize.height
            parentWindow.setSize(parentWindow.width, newHeight)
          }
        }
      }

      scrollPane.horizontalScrollBarPolicy =
        if (isHorizontalScrollBarNeeded) ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER else ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED

      scrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED

      panel.add(scrollPane, decryptString(-2106071439, -2106084447, 137234901130413L))

      // Keeps the dialog at least 450 pixels wide; -1 leaves the minimum height unconstrained.
      panel.minimumSize = Dimension(450, -1)
    } to dialogPanel
  }


  /**
   * Returns null when the input is acceptable. Empty text is accepted if an autodetected path is
   * given and exists on disk; otherwise the typed text must name an existing path, file or
   * directory, or a ValidationInfo carrying a bundle message is returned.
   */
  private fun validateKeyPathInput(text: String, autoDetectedKeyPath: String?): ValidationInfo? {
    // an empty field is accepted when the auto-detected key exists
    if (text.isEmpty() && autoDetectedKeyPath != null) {
      if (Files.exists(Path.of(autoDetectedKeyPath))) {
        return null
      }
    }

    val request = Files.exists(Path.of(text))
    return if (request)
      null
    else
      ValidationInfo(PlatformFrontendSplitBundle.message(decryptString(-116757317, -116773752, 122707332421220L)))
  }

  /**
   * Chooses between two bundle messages by the current visibility; it is called once when the link
   * is created and again after each toggle.
   */
  private fun getLinkText(): String {
    return if (commandLineVisible.get()) {
      PlatformFrontendSplitBundle.message(decryptString(1726994922, 1727002579, 938870858528L))
    }
    else {
      PlatformFrontendSplitBundle.message(decryptString(1726994923, -1726973416, 938870858528L))
    }
  }

  companion object {
    /**
     * Seven values cycled by character position (index % 7) and combined with the xorBase argument
     * in unpackStrings.
     */
    private val UNPACK_KEYS = intArrayOf(65, 112, 21, 88, 7, 55, 69)

    /**
     * 256 entries, indexed by the low byte of an entry's first character; the chosen value is
     * subtracted from both starting keys in decryptString.
     */
    private val DECRYPT_OFFSETS = intArrayOf(
      158, 121, 145, 28, 225, 58, 98, 178, 187, 114,
      9, 73, 84, 253, 54, 167, 180, 67, 192, 113,
      61, 80, 173, 227, 165, 159, 222, 128, 235, 220,
      72, 137, 189, 182, 75, 138, 218, 157, 217, 25,
      210, 149, 103, 89, 131, 31, 44, 85, 176, 49,
      239, 11, 69, 219, 93, 255, 142, 2, 74, 191,
      171, 105, 134, 59, 14, 71, 36, 122, 170, 241,
      224, 64, 7, 123, 197, 130, 56, 10, 87, 78,
      233, 96, 118, 207, 68, 132, 13, 90, 35, 95,
      107, 38, 23, 183, 6, 47, 125, 86, 81, 39,
      208, 215, 196, 99, 152, 17, 193, 48, 120, 37,
      21, 223, 60, 156, 237, 55, 226, 88, 190, 174,
      101, 194, 126, 200, 150, 188, 27, 111, 198, 172,
      57, 199, 15, 33, 231, 154, 34, 160, 62, 46,
      184, 51, 29, 19, 204, 242, 249, 247, 112, 163,
      40, 94, 254, 141, 139, 45, 221, 214, 102, 91,
      106, 77, 186, 143, 234, 195, 144, 169, 26, 110,
      244, 229, 127, 66, 52, 97, 124, 3, 24, 135,
      202, 162, 238, 155, 205, 209, 82, 16, 42, 201,
      177, 168, 116, 32, 22, 119, 133, 236, 50, 248,
      245, 41, 179, 213, 117, 65, 181, 240, 216, 251,
      243, 30, 79, 211, 203, 166, 212, 153, 5, 185,
      76, 0, 252, 140, 4, 18, 8, 147, 43, 100,
      53, 228, 151, 148, 164, 136, 20, 92, 104, 206,
      70, 246, 83, 115, 129, 1, 230, 12, 175, 146,
      250, 108, 109, 161, 63, 232
    )

    // strings are kept encrypted and decrypted on first use
    private val encryptedStrings: Array<String?>
    /**
     * Cache parallel to encryptedStrings; a null slot means that entry has not been decoded yet.
     */
    private val decryptedStrings: Array<String?>

    init {
      // Both arrays have 35 slots, and the second unpackStrings call continues at the slot count
      // returned by the first.
      val strings = arrayOfNulls<String>(35)
      val count = unpackStrings("", 14, 46, strings, 0)
      unpackStrings("", 11, 44, strings, count)
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(35)
    }

    // each entry after the first is prefixed by a char holding its length
    private fun unpackStrings(data: String, firstLength: Int, xorBase: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        var index = 0
        do {
          chars[index] = (chars[index].code xor (xorBase xor UNPACK_KEYS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        target[count++] = String(chars).intern()
        offset += length
        if (offset >= data.length) {
          return count
        }
        length = data[offset].code
        offset++
      }
    }

    private fun decryptString(index: Int, key: Int, seed: Long): String {
      val seedBits = seed.toInt()
      // Only the low 16 bits select the slot. For example, if index XOR seedBits XOR the constant
      // gives 0x00010005, the mask keeps 5. The result must fall within the 35 slots.
      val slot = (index xor seedBits xor 0xffffbad4.toInt()) and 0xffff
      // A cache hit returns at once, so each slot is decoded at most once.
      decryptedStrings[slot]?.let { return it }

      // The non-null assertion throws if the slot was never filled by unpackStrings.
      val chars = encryptedStrings[slot]!!.toCharArray()
      val offset = DECRYPT_OFFSETS[chars[0].code and 0xff]
      val mixed = key xor seedBits
      // The starting keys come from the low byte (even positions) and the next byte (odd
      // positions) of key XOR seedBits, minus the table offset and wrapped into 0..255. For
      // example, a byte of 16 with an offset of 20 gives -4, which becomes 252.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions each keep their own running key. After every character, that key is
      // rotated right by three bits within a byte and XORed with the decoded character; for
      // example, 9 rotates to 33. Each output therefore depends on all earlier characters of the
      // same parity.
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Interned and stored in the cache, so later calls with the same slot return this same
      // instance.
      val decrypted = String(chars).intern()
      decryptedStrings[slot] = decrypted
      return decrypted
    }
  }
}
