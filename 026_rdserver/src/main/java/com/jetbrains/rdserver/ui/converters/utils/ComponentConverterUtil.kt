/*
 * Copies state from Swing components onto Be* UI-model controls: visibility, enabled, focus,
 * tooltip, borders (as margins or titled borders), size constraints and label text with mnemonics.
 * The conversion context decides whether borders and sizes are carried over at all. The
 * builder-style helpers hand back the same control when there is nothing to add, so calls can be
 * chained. Other helpers dispatch synthetic left clicks through the IDE event queue and check
 * whether a component sits in a modal or settings-host window. String constants are stored encoded
 * and decoded on first use into a per-index cache.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.codeInsight.codeVision.ui.popup.layouter.getCenter
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.ClickListener.SyntheticClickEvent
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI.CurrentTheme.StatusBar.Widget
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder.Companion.margin
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withPreferredSize
import com.jetbrains.rd.ui.bedsl.util.BeUtil.Companion.descale
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.ui.converters.BeConversionContext

import java.awt.Color
import java.awt.Component
import java.awt.Dialog
import java.awt.Dimension
import java.awt.Insets
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.MouseEvent

import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.UIResource

import org.jetbrains.annotations.Nls

internal object ComponentConverterUtil {

  /**
   * Copies the four basic properties in one step; callers pick which visibility value an invisible
   * component maps to through invisibleState.
   */
  fun BeControl.initDefaultProperties(component: JComponent, invisibleState: ControlVisibility = ControlVisibility.Hidden) {
    visible.set(component.getControlVisibility(invisibleState))
    enabled.set(component.isEnabled)
    focusable.set(component.isFocusable)
    tooltip.set(component.toolTipText)
  }

  /**
   * A visible component maps to Visible; an invisible one maps to the caller's choice, Hidden by
   * default.
   */
  fun Component.getControlVisibility(invisibleState: ControlVisibility = ControlVisibility.Hidden): ControlVisibility =
    if (this.isVisible) ControlVisibility.Visible else invisibleState

  /**
   * True only when all four sides are zero, e.g. Insets(0, 0, 0, 0).
   */
  fun Insets.isEmpty(): Boolean = left == 0 && top == 0 && right == 0 && bottom == 0

  /**
   * Zero insets leave the control untouched, so no empty margin is added.
   */
  fun BeControl.withMargin(insets: Insets): BeControl {
    if (insets.isEmpty()) return this
    // JBInsets hold scaled pixel values and are descaled first; plain Insets are used as they are.
    val margin = if (insets is JBInsets) {
      margin(insets.left.descale(), insets.top.descale(), insets.right.descale(), insets.bottom.descale())
    } else {
      margin(insets.left, insets.top, insets.right, insets.bottom)
    }
    return withMargin(margin)
  }

  fun Insets.toBeMargin(): BeMargin = margin(left, top, right, bottom)

  fun String.toBeLabel(): BeLabel =
    BeLabel(false).apply {
      text.set(this@toBeLabel)
    }

  /**
   * ActionToolbar and editor components never get their border converted, a JTree only skips it
   * inside a scroll pane, and any other component skips it only when it is invisible inside a tree
   * grid.
   */
  private fun Component.doNotConvertBorder(conversionContext: BeConversionContext): Boolean =
    when (this) {
      is ActionToolbar -> true
      is EditorComponentImpl -> true
      is JTree -> conversionContext == BeConversionContext.SCROLL_PANE
      else -> !isVisible && conversionContext == BeConversionContext.TREE_GRID
    }

  /**
   * Returns the control unchanged when conversion is skipped for this component or it has no
   * border.
   */
  fun BeControl.withBorder(component: JComponent, conversionContext: BeConversionContext): BeControl {
    if (component.doNotConvertBorder(conversionContext)) return this
    val border = component.border ?: return this

    // A titled border becomes a BeTitledBorder built from its title, the left inside inset as
    // indent and the outside insets as margin.
    if (border is IdeaTitledBorder) {
      return withBorder(
        BeTitledBorder(
          border.title,
          border.insideInsets.left,
          border.outsideInsets.toBeMargin()
        )
      )
    }

    // Status bar widget borders, recognized by their names, are dropped rather than turned into
    // margins.
    if (border is NamedBorder) {
      if (border.name == Widget.borderName() || border.name == Widget.iconBorderName()) {
        return this
      }
    }

    // Any other border only contributes its insets, which pass through withMargin above and are
    // descaled there for JBInsets.
    val borderInsets = border.getBorderInsets(component)
    return this.withMargin(borderInsets)
  }

  /**
   * Only popup and tree-grid conversions carry over explicit size constraints.
   */
  private fun BeConversionContext.shouldConvertSizeConstraints(): Boolean =
    this == BeConversionContext.POPUP
    || this == BeConversionContext.TREE_GRID

  /**
   * Each constraint is copied only if it was explicitly set and both sides are positive, e.g. a
   * preferred size of 0 x 20 is skipped.
   */
  fun BeControl.withSizeConstraints(component: JComponent, conversionContext: BeConversionContext): BeControl {
    if (!conversionContext.shouldConvertSizeConstraints()) return this
    var control = this
    if (component.isPreferredSizeSet && component.preferredSize.isNotEmpty()) {
      control = control.withPreferredSize(component.preferredSize.width, component.preferredSize.height)
    }
    if (component.isMaximumSizeSet && component.maximumSize.isNotEmpty()) {
      control = control.withMaxSize(component.maximumSize.width, component.maximumSize.height)
    }
    if (component.isMinimumSizeSet && component.minimumSize.isNotEmpty()) {
      control = control.withMinSize(component.minimumSize.width, component.minimumSize.height)
    }
    return control
  }

  private fun Dimension.isNotEmpty() = width > 0 && height > 0

  /**
   * Mnemonic handling runs before the type check, so shortcutIndex is updated even for text types
   * other than rich text or label, which get no text.
   */
  internal fun BeAbstractText.setTextFrom(
    @Nls
    text: String?,
    currentForeground: Color? = null,
    mnemonicIndex: Int = -1
  ) {
    val labelText = processMnemonic(text, mnemonicIndex)
    when (this) {
      is BeRichText -> {
        // Rich text keeps the foreground only when it is not a look-and-feel default (see
        // getCustomForeground).
        this.text.set(labelText.toRichText(currentForeground.getCustomForeground()))
      }
      is BeLabel -> this.text.set(labelText)
    }
  }

  private fun BeAbstractText.processMnemonic(
    @Nls
    text: String?,
    mnemonicIndex: Int
  ): String {
    // Null text is treated as an empty string.
    var text = text ?: ""

    // Text with this prefix, matched case-insensitively, is returned as is, without mnemonic
    // removal and without touching shortcutIndex.
    if (text.startsWith(decodeString(1447746946, 1447730611, 1447725742), ignoreCase = true)) {
      return text
    }

    // With mnemonicIndex -1 the index comes from the text's own mnemonic marker, which is then
    // stripped; with mnemonicIndex 2 the index is 2 and the text stays as given.
    val mIndex = if (mnemonicIndex < 0) UIUtil.getDisplayMnemonicIndex(text) else mnemonicIndex
    if (mnemonicIndex < 0) {
      text = UIUtil.removeMnemonic(text)
    }

    shortcutIndex.set(mIndex)
    return text
  }

  /**
   * Colors implementing UIResource are look-and-feel defaults and yield null, so only explicitly
   * set colors count as custom.
   */
  internal fun Color?.getCustomForeground(): Color? = if (this is UIResource) null else this

  /**
   * Falls back to the data id's string form when the control id is empty, and to an empty string
   * when neither is set.
   */
  internal fun BeControl.getControlOrDataId(): String =
    controlId.value.ifEmpty { dataId.valueOrNull?.toString() ?: "" }

  internal fun JComponent.sendSyntheticClick(clickCount: Int, bounds: Rectangle?) {
    // Clicks the center of bounds, or point (0, 0) in component coordinates when no bounds are
    // given.
    val point = bounds?.getCenter() ?: Point()
    val syntheticClickEvent = SyntheticClickEvent(
      this,
      System.currentTimeMillis(),
      InputEvent.BUTTON1_DOWN_MASK,
      point.x,
      point.y,
      clickCount,
      false,
      MouseEvent.BUTTON1,
    )
    // Dispatching through the IDE event queue lets the click reach listeners the same way a real
    // left-button click would.
    IdeEventQueue.getInstance().dispatchEvent(syntheticClickEvent)
  }

  /**
   * Returns true for a component in a modal window chain, or in a window whose root pane carries
   * the settings-host marker set to true; detached components give false.
   */
  internal fun isComponentInModalWindowLikeContext(component: Component?): Boolean {
    if (component == null) return false
    val window = SwingUtilities.getWindowAncestor(component) ?: return false

    if (isWindowOrItsAncestorModal(window)) return true
    return (window as? RootPaneContainer)?.rootPane
      ?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true
  }

  /**
   * Walks the owner chain recursively, e.g. a non-modal window owned by a modal dialog counts as
   * modal; reaching a window with no owner ends with false.
   */
  internal fun isWindowOrItsAncestorModal(window: Window): Boolean {
    if (window is Dialog && window.isModal) return true
    val owner = window.owner ?: return false
    return isWindowOrItsAncestorModal(owner)
  }

  // Substitution table that derives the decoding seed from the first character of an encoded string
  private val seedOffsets = intArrayOf(
    201, 169, 155, 196, 0, 41, 255, 118, 244, 101,
    177, 14, 161, 25, 59, 128, 126, 94, 248, 46,
    81, 246, 54, 34, 151, 50, 179, 18, 112, 234,
    174, 221, 207, 159, 115, 164, 84, 56, 242, 104,
    113, 185, 96, 186, 230, 20, 131, 133, 109, 55,
    135, 205, 253, 65, 1, 218, 52, 250, 108, 51,
    243, 86, 194, 116, 145, 195, 222, 122, 203, 64,
    141, 147, 110, 209, 127, 6, 40, 75, 183, 79,
    217, 99, 106, 111, 89, 146, 220, 240, 239, 184,
    173, 3, 72, 105, 215, 58, 53, 107, 247, 76,
    170, 82, 191, 213, 176, 158, 4, 66, 241, 236,
    70, 165, 130, 15, 35, 24, 148, 45, 138, 63,
    251, 98, 33, 61, 154, 68, 21, 74, 88, 231,
    200, 2, 22, 19, 10, 181, 232, 27, 67, 83,
    62, 30, 142, 93, 223, 228, 28, 187, 77, 48,
    69, 139, 44, 37, 13, 140, 92, 121, 160, 153,
    210, 120, 32, 233, 31, 227, 167, 49, 212, 206,
    226, 237, 189, 73, 71, 202, 238, 100, 136, 43,
    199, 162, 198, 204, 144, 137, 47, 129, 60, 57,
    36, 197, 97, 172, 171, 39, 249, 163, 117, 157,
    254, 192, 219, 152, 235, 216, 211, 245, 26, 208,
    42, 156, 8, 95, 102, 87, 80, 90, 150, 85,
    175, 180, 125, 91, 7, 132, 12, 119, 17, 29,
    16, 9, 182, 166, 149, 225, 178, 193, 252, 103,
    124, 190, 168, 214, 134, 5, 38, 143, 23, 123,
    224, 229, 11, 114, 188, 78,
  )

  // Encoded string constants, unpacked from two packed blocks when the object is initialized
  private val encodedStrings: Array<String> = unpackStrings()
  /**
   * One cache slot per encoded string, null until decodeString fills it.
   */
  private val decodedStrings = arrayOfNulls<String>(19)

  private fun unpackStrings(): Array<String> {
    val strings = ArrayList<String>(19)
    unpackChunks("", 6, 96, strings)
    unpackChunks("", 19, 37, strings)
    return strings.toTypedArray()
  }

  // Each chunk is followed by a character holding the length of the next chunk
  private fun unpackChunks(packed: String, firstLength: Int, key: Int, into: MutableList<String>) {
    // The first chunk length is passed in; each later length is read from the character that
    // follows the previous chunk.
    var length = firstLength
    var position = 0
    while (true) {
      val chars = packed.substring(position, position + length).toCharArray()
      for (index in chars.indices) {
        // Each character is XORed with the key combined with a mask that repeats every 7
        // positions.
        chars[index] = (chars[index].code xor (key xor chunkMask(index % 7))).toChar()
      }
      into.add(String(chars).intern())
      position += length
      if (position >= packed.length) return
      length = packed[position].code
      position++
    }
  }

  private fun chunkMask(slot: Int): Int =
    when (slot) {
      0 -> 98
      1 -> 69
      2 -> 23
      3 -> 1
      4 -> 3
      5 -> 123
      else -> 28
    }

  /**
   * The index is recovered from selector and key, and a cached result short-circuits the rest.
   */
  private fun decodeString(selector: Int, seed: Int, key: Int): String {
    val index = (selector xor key xor 0x573c) and 0xffff
    decodedStrings[index]?.let { return it }
    val chars = encodedStrings[index].toCharArray()
    // The first encoded character selects an offset from seedOffsets that is subtracted from both
    // starting keys.
    val offset = seedOffsets[chars[0].code and 0xff]
    val mixed = seed xor key
    var evenKey = (mixed and 0xff) - offset
    // Subtraction wraps into 0..255, e.g. a low byte of 10 with offset 20 gives 246.
    if (evenKey < 0) evenKey += 256
    var oddKey = ((mixed and 0xffff) ushr 8) - offset
    if (oddKey < 0) oddKey += 256
    // Even and odd positions use separate running keys, taken from the low and high byte of seed
    // xor key.
    for (position in chars.indices) {
      if (position % 2 == 0) {
        chars[position] = (chars[position].code xor evenKey).toChar()
        // The key is rotated right by 3 within 8 bits and mixed with the decoded character, e.g.
        // key 1 rotates to 32 before the XOR.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
      } else {
        chars[position] = (chars[position].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
      }
    }
    val decoded = String(chars).intern()
    decodedStrings[index] = decoded
    return decoded
  }
}
