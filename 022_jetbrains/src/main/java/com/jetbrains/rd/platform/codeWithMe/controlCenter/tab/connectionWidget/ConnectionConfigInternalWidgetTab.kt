/*
 * Builds an internal connection-configuration tab as a scrollable panel bound to a
 * ConnectionConfigInternalWidgetModel that the subclass supplies. getControl first obtains the
 * model under a lifetime bracket and starts its proxy-state subscription and wire stats updater.
 * It then builds a toggle panel, a disabled-text panel and an enabled panel, and the model's
 * enabledProperty switches between the last two. Every panel builder reads `model`, so builders
 * may only run after getControl has stored it and while that lifetime is alive. Displayed texts
 * and names are produced by decryptString, which decodes entries of a static table once and caches
 * them.
 */
package com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.StoredProperty
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigDurationProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigIntProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigProperty
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.scrollablePanel
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.withCustomTextStyle
import com.jetbrains.rd.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.SpanGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.extensions.inCollapsiblePanel
import com.jetbrains.rd.ui.bedsl.extensions.setVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property

import kotlin.time.DurationUnit

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class ConnectionConfigInternalWidgetTab : ConnectionConfigInternalWidgetCustomizationSingleSide {

  /**
   * Assigned only inside the lifetime bracket in getControl and reset to null when that lifetime
   * terminates.
   */
  private var _model: ConnectionConfigInternalWidgetModel? = null
  /**
   * checkNotNull throws IllegalStateException when this is read before getControl or after its
   * lifetime has ended.
   */
  protected val model: ConnectionConfigInternalWidgetModel
    get() = checkNotNull(_model) {
      decryptString(2116125150 + 24132, 2116125150 + 31470, 29929448275738L.toInt())
    }

  /**
   * Called once per getControl under that control's lifetime; the returned model is subscribed and
   * started before any panel reads it.
   */
  abstract fun getModel(lifetime: Lifetime, project: Project): ConnectionConfigInternalWidgetModel

  /**
   * Invoked by the button in the transport row of the connection state panel.
   */
  abstract fun dropTransport(project: Project)

  /**
   * Invoked by the button in the wire row of the connection state panel.
   */
  abstract fun dropWire(project: Project)

  /**
   * Delegates entirely to the application-level ConnectionConfigurationWidgetService.
   */
  override fun isAvailable(project: Project): Boolean = service<ConnectionConfigurationWidgetService>().isAvailable()

  override fun getControl(lifetime: Lifetime, project: Project): BeControl {
    // bracketIfAlive runs the opening block only while the lifetime is alive and runs the closing
    // block on termination, so _model exists exactly as long as the built control.
    lifetime.bracketIfAlive({
                              _model = getModel(lifetime, project).apply {
                                subscribeOnProxyState(lifetime)
                                startWireStatsUpdater(lifetime)
                              }
                            }) {
      _model = null
    }
    // All three sub-grids are built before the enabled subscription, so that subscription can
    // toggle their visibility.
    return scrollablePanel(scrollbarPolicy = BeScrollbarPolicy.VERTICAL) {
      val enableTogglePanel = verticalGrid {
        enableTogglePanel(this, lifetime)
      }
      val disabledTextPanel = verticalGrid {
        disabledTextPanel(this)
      }
      val enabledPanel = verticalGrid {
        pingPanel(this, lifetime)
        connectionStatePanel(this, lifetime, project)
        connectionConfigPanel(this, lifetime)
        addAdditionalPanels(this, lifetime, project)
      }
      // Anything other than true, including null, counts as disabled, so exactly one of the
      // disabled-text and enabled panels is visible at a time.
      model.enabledProperty.advise(lifetime) { enabled ->
        disabledTextPanel.setVisibility(enabled != true)
        enabledPanel.setVisibility(enabled == true)
      }
      // Rows reuse the grids built above instead of creating new ones, keeping the visibility
      // bindings attached to what is shown.
      verticalGrid {
        row {
          enableTogglePanel
        }
        row {
          disabledTextPanel
        }
        row {
          enabledPanel
        }
      }.withMargin(15, 20, 20, 20)
    }
  }

  /**
   * Hook with an empty default, called last inside the enabled panel, so any extra panels appear
   * below the configuration panel.
   */
  open fun addAdditionalPanels(grid: VerticalGridBuilder, lifetime: Lifetime, project: Project) {}

  /**
   * Places the checkbox, two-way bound to enabledProperty, and the reset link in the same row.
   */
  private fun enableTogglePanel(grid: VerticalGridBuilder, lifetime: Lifetime) {
    grid.row {
      verticalGrid(debugName = decryptString(-498590280 - 7354, 498590280 - 22677, 113403817893844L.toInt())) {
        newRowChild(BeSizingType.Fit, BeSizingType.Fit) {
          checkbox(PlatformSplitBundle.message(decryptString(455730390 - (-7472).toChar().code, 455730390 - 29931, 129429295144239L.toInt())),
                   model.enabledProperty, lifetime)
        }
        existingRowChild(BeSizingType.Fit) {
          createResetButton(lifetime)
        }
      }
    }
  }

  /**
   * Reset is offered only when the service reports enabled and at least one stored property of
   * componentState differs from its default. Properties whose names appear in
   * propertiesExpandState are ignored in this comparison.
   */
  private fun requireReset() = service<ConnectionConfigurationWidgetService>().isEnabled() && !isEqualToDefault(model.componentState) { property ->
    propertiesExpandState.none { it == property.name }
  }

  /**
   * If the filter leaves no properties, takeIf yields null and the result is true. Otherwise a
   * single non-default property makes it false. For example, three remaining properties with one
   * changed give false.
   */
  private fun isEqualToDefault(state: BaseState, filter: (StoredProperty<Any>) -> Boolean = { true }): Boolean {
    return state.`__getProperties`().filter { filter(it) }.takeIf { it.isNotEmpty() }?.all {
      it.isEqualToDefault()
    } ?: true
  }

  private fun disabledTextPanel(grid: VerticalGridBuilder) {
    grid.row {
      label(PlatformSplitBundle.message(decryptString(573169110 + 19724, 573169110 + 11471, 56857350256079L.toInt()))).withMargin(left = DISABLED_LABEL_MARGIN_LEFT)
    }
  }

  /**
   * Visibility is recomputed on every source change, and the last event to fire decides it. The
   * final direct call sets the initial state before any event arrives.
   */
  private fun createResetButton(lifetime: Lifetime): BeLink {
    val resetButton = link(PlatformSplitBundle.message(decryptString(1556718390 + 15301, 1556718390 + 18068, 4657301275098L.toInt())), lifetime) {
      model.resetConfiguration()
    }

    // When enabled turns false the link is hidden even if non-default values exist.
    model.enabledProperty.advise(lifetime) {
      resetButton.setVisibility(it == true && requireReset())
    }

    // An emptied delay text shows the link regardless of the stored state.
    model.delayPingDirectProperty.subscribeOnChange(lifetime) {
      resetButton.setVisibility(it.value.isEmpty() || requireReset())
    }

    model.delayPingUiProperty.subscribeOnChange(lifetime) {
      resetButton.setVisibility(it.value.isEmpty() || requireReset())
    }

    // Each configuration value change re-evaluates requireReset against the stored component
    // state.
    model.connectionConfigProperties.forEach { property ->
      property.subscribeOnChange(lifetime) {
        resetButton.setVisibility(requireReset())
      }
    }

    resetButton.setVisibility(requireReset())

    return resetButton
  }

  /**
   * Holds one ping row per PingKind inside a collapsible panel. The panel's initial expansion is
   * read from componentState, and each toggle is written back to it.
   */
  private fun pingPanel(grid: VerticalGridBuilder, lifetime: Lifetime) {
    grid.row {
      verticalGrid(debugName = decryptString(495706740 + (-5631).toChar().code, 495706740 + (-953).toChar().code, 95108251571045L.toInt())) {
        createPingRow(this, lifetime, PingKind.DIRECT)
        createPingRow(this, lifetime, PingKind.UI)
      }.inCollapsiblePanel(PlatformSplitBundle.message(decryptString(495706740 + (-5632).toChar().code, 495706740 + (-21092).toChar().code, 95108251571045L.toInt())),
                           model.componentState.pingPanelExpanded).apply {
        isExpanded.advise(lifetime) {
          model.componentState.pingPanelExpanded = it
        }
      }
    }
  }

  /**
   * Fills one grid row with five cells: kind description, live ping value, a label, the editable
   * delay text and the unit combo box.
   */
  private fun createPingRow(span: SpanGridBuilder, lifetime: Lifetime, kind: PingKind) {
    val pingProperty = when (kind) {
      PingKind.DIRECT -> model.pingsDirectProperty
      PingKind.UI -> model.pingUiProperty
    }
    val delayProperty = when (kind) {
      PingKind.DIRECT -> model.delayPingDirectProperty
      PingKind.UI -> model.delayPingUiProperty
    }
    // Non-numeric delay text is cleared before binding. For example, "abc" becomes "" while "250"
    // stays. The check uses toLongOrNull while validation uses toIntOrNull, so "3000000000" is
    // kept but then fails validation.
    delayProperty.takeIf { it.value.value.toLongOrNull() == null }?.value?.set("")
    span.newRowChild(BeSizingType.Fit, BeSizingType.Fit) {
      label(kind.description).withSubItemMargin()
    }
    span.existingRowChild(BeSizingType.Fit) {
      label(pingProperty, lifetime)
        .withCustomTextStyle(BeFontStyle.MONOSPACE)
        .withMinSize(50)
        .withMargin(left = 20)
    }
    span.existingRowChild(BeSizingType.Fit) {
      label(PlatformSplitBundle.message(decryptString(203158500 - (-18814).toChar().code, -203158500 - -(-29262).toChar().code, 115904190554736L.toInt()))).withMargin(left = 25)
    }
    span.existingRowChild(BeSizingType.Fit) {
      // The text box shows the result of intValueTextBoxValidationRule; the bound value is still
      // updated by the text box itself.
      textBox(delayProperty.value, lifetime).withValidationRule(lifetime, ::intValueTextBoxValidationRule)
        .withMargin(left = 5)
    }
    span.existingRowChild(BeSizingType.Fit) {
      durationUnitComboBox(lifetime, delayProperty)
    }
  }

  /**
   * Uses the same collapse-state round trip through componentState as pingPanel.
   */
  private fun connectionStatePanel(grid: VerticalGridBuilder, lifetime: Lifetime, project: Project) {
    grid.row {
      verticalGrid(debugName = decryptString(411690870 - 12602, -411690870 - -16884, 128467178465583L.toInt())) {
        transportPanel(this, lifetime, project)
        wirePanel(this, lifetime, project)
      }.inCollapsiblePanel(PlatformSplitBundle.message(decryptString(411690870 - 12603, -411690870 - 1383, 128467178465583L.toInt())),
                           model.componentState.connectionStatePanelExpanded).apply {
        isExpanded.advise(lifetime) {
          model.componentState.connectionStatePanelExpanded = it
        }
      }
    }
  }

  /**
   * Fill sizing gives the transport state label the leftover width, which keeps the drop button at
   * the row's end.
   */
  private fun transportPanel(span: SpanGridBuilder, lifetime: Lifetime, project: Project) {
    span.newRowChild(BeSizingType.Fit, BeSizingType.Fit) {
      label(PlatformSplitBundle.message(decryptString(-1284486000 - -5654, -1284486000 - -12875, 22152156839347L.toInt()))).withSubItemMargin()
    }
    span.existingRowChild(BeSizingType.Fill) {
      label(model.transportSpeedStateProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    span.existingRowChild(BeSizingType.Fit) {
      button(PlatformSplitBundle.message(decryptString(38272440 - 30642, -38272440 - -11782, 100167265523984L.toInt())), lifetime) {
        dropTransport(project)
      }.withMargin(left = 20)
    }
  }

  /**
   * Same row layout as transportPanel, but the state label is sized Fit instead of Fill.
   */
  private fun wirePanel(span: SpanGridBuilder, lifetime: Lifetime, project: Project) {
    span.newRowChild(BeSizingType.Fit, BeSizingType.Fit) {
      label(PlatformSplitBundle.message(decryptString(-661510290 + -(-6864).toChar().code, 661510290 + (-3748).toChar().code, 8988704988457L.toInt()))).withSubItemMargin()
    }
    span.existingRowChild(BeSizingType.Fit) {
      label(model.wireConnectionStateProperty, lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }
    span.existingRowChild(BeSizingType.Fit) {
      button(PlatformSplitBundle.message(decryptString(1317646710 + (-17869).toChar().code, -1317646710 - 32690, 57549584495793L.toInt())), lifetime) {
        dropWire(project)
      }.withMargin(left = 20)
    }
  }

  /**
   * Same collapse-state round trip through componentState as the other panels.
   */
  private fun connectionConfigPanel(grid: VerticalGridBuilder, lifetime: Lifetime) {
    grid.row {
      verticalGrid(debugName = decryptString(2104328850 - (-7424).toChar().code, -2104328850 - -(-20676).toChar().code, 84668794568843L.toInt())) {
        connectionControlPanel(this, lifetime)
      }.inCollapsiblePanel(PlatformSplitBundle.message(decryptString(2104328850 - (-7423).toChar().code, 2104328850 - (-6517).toChar().code, 84668794568843L.toInt())),
                           model.componentState.connectionConfigPanelExpanded).apply {
        isExpanded.advise(lifetime) {
          model.componentState.connectionConfigPanelExpanded = it
        }
      }
    }
  }

  /**
   * Forwards to the SpanGridBuilder overload of connectionConfigPanel; the two overloads differ
   * only by builder type.
   */
  private fun connectionControlPanel(span: SpanGridBuilder, lifetime: Lifetime) {
    connectionConfigPanel(span, lifetime)
  }

  private fun connectionConfigPanel(span: SpanGridBuilder, lifetime: Lifetime) {
    // Adds one row per property, in the order the model lists them.
    for (property in model.connectionConfigProperties) {
      addConnectionConfigProperty(span, lifetime, property)
    }
  }

  /**
   * Builds a row with the name, a value text box, then a unit combo box for duration properties or
   * a fixed suffix label for int properties. Any other subtype makes error throw and aborts
   * building the control.
   */
  private fun addConnectionConfigProperty(span: SpanGridBuilder, lifetime: Lifetime, property: ConnectionConfigProperty<*>) {
    span.newRowChild(BeSizingType.Fit, BeSizingType.Fit) {
      label(property.name).withSubItemMargin()
    }
    // Clears values that do not parse as Long, just as createPingRow does for delays.
    property.takeIf { it.value.value.toLongOrNull() == null }?.value?.set("")
    span.existingRowChild(BeSizingType.Fit) {
      textBox(property.value, lifetime).withValidationRule(lifetime, ::intValueTextBoxValidationRule)
        .withMargin(left = 10)
    }
    // The control is created first so its margin can be applied when it is placed in the cell.
    val control: BeControl = when (property) {
      is ConnectionConfigDurationProperty -> durationUnitComboBox(lifetime, property)
      is ConnectionConfigIntProperty -> label(Property<String>(property.suffix), lifetime)
      else -> error(decryptString(1192999140 + 12982, 1192999140 - 3561, 125276799104184L.toInt()))
    }
    span.existingRowChild(BeSizingType.Fit) {
      control.withMargin(left = 5)
    }
  }

  /**
   * Rejects text that does not parse as Int, such as "", "1.5" or "2147483648", and negative
   * numbers such as "-1". Zero and positive values pass.
   */
  private fun intValueTextBoxValidationRule(valueString: String): ValidationCheckResult {
    val value = valueString.toIntOrNull() ?: return ValidationCheckResult(
      decryptString(1989511530 + 260, 1989511530 + 12779, 123246076073293L.toInt()))
    if (value < 0) {
      return ValidationCheckResult(
        decryptString(1989511530 + 255, 1989511530 + 13758, 123246076073293L.toInt()))
    }
    return ValidationCheckResult(validationState = ValidationStates.validationPassed)
  }

  /**
   * Bound to property.unit and offers the model's durationUnitValues, each rendered through
   * shorten.
   */
  private fun durationUnitComboBox(lifetime: Lifetime, property: ConnectionConfigDurationProperty): BeControl {
    return combobox(
      property.unit,
      lifetime,
      ConnectionConfigInternalWidgetModel.Companion.durationUnitValues
    ) {
      label(it.shorten())
    }.withMargin(left = 5).withMaxSize(150)
  }

  /**
   * Shared left indent for sub-item labels, so all panels line up.
   */
  protected fun BeControl.withSubItemMargin(): BeControl {
    return withMargin(left = SUB_ITEM_MARGIN_LEFT)
  }

  @NlsSafe
  private fun DurationUnit.shorten(): String {
    // Only MILLISECONDS gets a custom label; every other unit shows its enum name, for example
    // SECONDS.
    return when (this) {
      DurationUnit.MILLISECONDS -> decryptString(-888261390 + -(-12317).toChar().code, -888392460 - -(-3513).toChar().code, 72712908012073L.toInt())
      else -> name
    }
  }

  companion object {
    private const val SUB_ITEM_MARGIN_LEFT = 20
    private const val DISABLED_LABEL_MARGIN_LEFT = 27

    /**
     * Both arrays have 44 slots. The second is filled lazily by decryptString, one index at a
     * time.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    /**
     * Lookup table indexed by the low byte of an entry's first character in decryptString.
     */
    private val decryptionTable = intArrayOf(
      177, 144, 102, 85, 33, 171, 63, 28, 173, 19,
      84, 225, 243, 45, 226, 53, 220, 152, 101, 126,
      55, 74, 216, 95, 238, 136, 37, 215, 39, 183,
      42, 239, 205, 108, 91, 161, 23, 10, 30, 222,
      103, 49, 196, 2, 208, 166, 57, 54, 169, 133,
      26, 147, 71, 35, 211, 16, 64, 158, 97, 21,
      154, 46, 127, 18, 13, 219, 107, 234, 194, 27,
      138, 4, 242, 3, 176, 29, 72, 157, 134, 197,
      230, 79, 36, 88, 38, 52, 244, 192, 202, 96,
      24, 1, 139, 155, 93, 56, 160, 206, 210, 180,
      120, 231, 252, 110, 41, 250, 163, 179, 124, 182,
      185, 181, 130, 212, 207, 78, 8, 50, 178, 137,
      254, 203, 143, 92, 43, 142, 31, 149, 255, 191,
      148, 89, 20, 118, 248, 6, 125, 200, 62, 90,
      237, 80, 199, 86, 251, 209, 32, 25, 105, 159,
      150, 117, 168, 249, 70, 122, 65, 140, 15, 186,
      12, 104, 187, 227, 87, 51, 193, 218, 34, 94,
      153, 60, 61, 129, 214, 109, 67, 98, 174, 190,
      184, 113, 119, 5, 241, 58, 245, 135, 99, 76,
      172, 128, 162, 44, 47, 14, 253, 204, 156, 198,
      189, 247, 229, 131, 40, 217, 146, 223, 66, 48,
      236, 7, 121, 111, 81, 170, 106, 9, 123, 188,
      235, 77, 83, 151, 59, 116, 221, 233, 167, 68,
      73, 115, 114, 17, 75, 132, 0, 201, 141, 195,
      164, 145, 100, 213, 175, 246, 224, 165, 22, 228,
      232, 11, 112, 69, 82, 240
    )

    init {
      // Splits the length-prefixed data into entries and unmasks each with a per-part seed
      val strings = arrayOfNulls<String>(44)
      var count = 0
      var data = ""
      var dataLength = data.length
      // The first chunk length is taken from this character's code. Each later length is read from
      // the character just before its chunk.
      var chunkLength = '\u0011'.code
      var offset = -1
      var seed = 65
      var lastPart = false
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var pos = 0
        do {
          // The mask repeats with period 7 and is combined with the current part's seed before
          // being xored into each character.
          val mask = when (pos % 7) {
            0 -> 10
            1 -> 108
            2 -> 9
            3 -> 112
            4 -> 104
            5 -> 49
            else -> 83
          }
          chars[pos] = (chars[pos].code xor (seed xor mask)).toChar()
          pos++
        } while (pos < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        // Keeps reading chunks while data remains in the current part.
        if (offset < dataLength) {
          chunkLength = data[offset].code
          continue
        }
        // Stops after the second part has been consumed.
        if (lastPart) {
          break
        }
        // Switches to the second part, with its own seed and initial chunk length.
        data = ""
        dataLength = data.length
        chunkLength = 'I'.code
        offset = -1
        seed = 75
        lastPart = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(44)
    }

    // Decodes one entry of the encoded string table and caches the result
    private fun decryptString(first: Int, second: Int, key: Int): String {
      // The index is the xor of first, key and a constant, masked to 16 bits. It must fall below
      // 44, or the array access throws.
      val index = (first xor key xor 0x1f30) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The shift comes from decryptionTable, indexed by the low byte of the entry's first
        // character.
        val shift = decryptionTable[chars[0].code and 0xff]
        val seed = second xor key
        // Both keys are the seed's low byte and second byte minus shift, wrapped into 0..255. For
        // example, 10 minus a shift of 20 gives -10, which becomes 246.
        var evenKey = (seed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((seed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys. After each character, its key is rotated right
        // by 3 within 8 bits and mixed with the decoded character, so each result depends on
        // earlier characters of the same parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Caching means each index is decoded at most once; later calls return the stored string.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }

  /**
   * Names of stored properties that requireReset leaves out when comparing componentState with its
   * defaults; they are computed once per instance at construction.
   */
  private val propertiesExpandState = arrayOf(
    decryptString(-430827090 - 23604, -430827090 - 13090, 105191908155978L.toInt()),
    decryptString(-430827090 - 23603, -430827090 - 9851, 105191908155978L.toInt()),
    decryptString(-430827090 - 23606, -430827090 + -(-30913).toChar().code, 105191908155978L.toInt()),
    decryptString(-430827090 - 23605, -430827090 + -(-27368).toChar().code, 105191908155978L.toInt())
  )
}
