/*
 * Builds and holds the reactive state of one table row for a forwarded port, and turns it into the
 * row's controls. Subclasses choose which side is the target and which the counterpart through the
 * abstract members. Setting forwardedPortProperty when it already held a port triggers reset,
 * which copies the port's values into the properties and binds name and description edits back to
 * that port. Forwarding results enter through updateStateDependentData and set statusProperty; its
 * listener rebuilds the local cell as a link, an error label or a validated text box, and the
 * validators feed hasError. The companion resolves bundle keys and log text from encoded string
 * tables, caching each result.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.unattendedHost.controllerSession
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty

import org.jetbrains.annotations.Nls

/**
 * Holds the data for the UI controls for a single forwarded port.
 * The data that is used by the UI controls will be stored here.
 */
abstract class ForwardedPortUiData(val lifetime: Lifetime, forwardedPort: ForwardedPort? = null) {
  /**
   * Shared by every row: icons, tooltip lookups, the port range check and the string tables read
   * through decryptString and decryptCompanionString.
   */
  companion object {
    // Per-position masks used when unpacking the encoded string tables
    private val stringMask = intArrayOf(109, 55, 56, 26, 86, 26, 71)
    /**
     * Used only for the three entries in companionEncryptedStrings; the other mask serves the
     * forty-entry table.
     */
    private val companionStringMask = intArrayOf(85, 111, 96, 62, 60, 16, 66)

    // Substitution tables selecting the start key from the first character of an encoded string
    private val stringKeyTable = intArrayOf(
      33, 7, 179, 20, 37, 51, 117, 247, 192, 59,
      10, 72, 176, 35, 74, 199, 17, 82, 240, 114,
      183, 86, 254, 243, 38, 100, 149, 241, 22, 9,
      124, 167, 131, 77, 41, 213, 226, 231, 246, 232,
      203, 220, 121, 252, 79, 75, 155, 16, 122, 123,
      208, 230, 27, 53, 47, 66, 65, 171, 5, 242,
      134, 144, 95, 18, 55, 25, 148, 73, 177, 235,
      158, 90, 19, 99, 209, 207, 92, 174, 50, 107,
      85, 29, 46, 234, 118, 132, 11, 76, 215, 195,
      112, 115, 153, 42, 102, 87, 15, 164, 154, 157,
      249, 159, 253, 60, 227, 30, 133, 54, 161, 205,
      222, 248, 78, 101, 127, 96, 233, 21, 94, 146,
      68, 63, 143, 198, 219, 125, 2, 188, 173, 228,
      169, 136, 71, 110, 69, 31, 58, 105, 81, 156,
      180, 229, 196, 89, 135, 83, 197, 32, 178, 14,
      108, 181, 142, 109, 12, 168, 221, 204, 223, 212,
      106, 84, 80, 238, 126, 39, 13, 165, 202, 113,
      151, 8, 162, 116, 163, 175, 184, 150, 1, 0,
      216, 218, 140, 225, 24, 103, 34, 194, 187, 129,
      43, 98, 36, 191, 44, 210, 200, 217, 70, 139,
      137, 170, 190, 52, 206, 128, 193, 251, 186, 182,
      49, 64, 172, 237, 130, 245, 185, 214, 3, 239,
      166, 119, 40, 93, 152, 224, 23, 4, 211, 244,
      6, 61, 120, 138, 45, 236, 28, 62, 56, 48,
      189, 147, 145, 141, 104, 67, 255, 111, 26, 91,
      201, 88, 97, 250, 57, 160
    )
    /**
     * Both key tables have 256 entries, so the low byte of any first character selects a valid
     * shift in decrypt.
     */
    private val companionStringKeyTable = intArrayOf(
      100, 139, 172, 47, 131, 77, 201, 22, 108, 188,
      217, 158, 101, 119, 166, 64, 27, 124, 91, 32,
      205, 142, 2, 211, 210, 35, 23, 141, 105, 26,
      215, 113, 253, 144, 40, 63, 136, 223, 138, 171,
      58, 70, 37, 78, 235, 9, 12, 175, 245, 156,
      42, 237, 250, 192, 104, 117, 112, 187, 191, 15,
      147, 118, 127, 125, 4, 163, 79, 184, 148, 33,
      60, 72, 116, 254, 202, 177, 207, 75, 94, 57,
      149, 197, 183, 174, 73, 248, 121, 169, 31, 137,
      146, 238, 48, 165, 123, 18, 243, 214, 196, 87,
      29, 20, 224, 3, 229, 0, 167, 128, 154, 49,
      106, 242, 111, 5, 92, 107, 226, 13, 110, 150,
      161, 85, 168, 160, 221, 36, 55, 39, 246, 19,
      83, 11, 240, 186, 82, 1, 122, 14, 182, 114,
      109, 193, 162, 130, 115, 80, 88, 145, 54, 30,
      76, 232, 98, 251, 230, 247, 233, 84, 99, 90,
      227, 135, 41, 59, 132, 65, 209, 218, 52, 51,
      157, 181, 21, 222, 170, 61, 199, 62, 6, 239,
      93, 103, 17, 189, 74, 204, 190, 133, 68, 102,
      8, 173, 44, 216, 89, 45, 151, 219, 244, 129,
      134, 152, 71, 213, 96, 180, 34, 43, 212, 46,
      50, 194, 200, 126, 10, 95, 66, 195, 69, 56,
      185, 206, 252, 153, 7, 159, 53, 67, 16, 234,
      241, 97, 249, 220, 225, 140, 228, 179, 198, 25,
      143, 231, 236, 208, 81, 203, 86, 178, 120, 164,
      255, 155, 38, 24, 28, 176
    )

    /**
     * Filled by two successive segment decodes; the second starts at the index the first returns,
     * so its entries follow on without overwriting. The array is sized to hold forty entries.
     */
    private val encryptedStrings = arrayOfNulls<String>(40).also {
      val next = decodeStringSegment("", 8, 31, stringMask, it, 0)
      decodeStringSegment("", 12, 56, stringMask, it, next)
    }
    /**
     * Cache parallel to encryptedStrings; a null slot means that entry has not been decoded yet.
     */
    private val decryptedStrings = arrayOfNulls<String>(40)
    /**
     * Three companion entries, filled from a single segment.
     */
    private val companionEncryptedStrings = arrayOfNulls<String>(3).also {
      decodeStringSegment("", 59, 4, companionStringMask, it, 0)
    }
    private val companionDecryptedStrings = arrayOfNulls<String>(3)

    /**
     * Used only for the debug traces in getValidPortNumberOrNull.
     */
    private val logger = Logger.getInstance(Companion::class.java)

    private val errorIcon = AllIcons.General.BalloonError
    /**
     * The message is looked up on each call; the three ints are combined into an index and a key
     * by decryptCompanionString.
     */
    private fun getErrorTooltipMessage() = SplitBackendBundle.message(decryptCompanionString(788648190 - 63996, -788517120 - 63260, 111562564076762L.toInt()))

    private val forwardedIcon = AllIcons.General.InspectionsOK
    private fun getForwardedStateTooltipMessage() = SplitBackendBundle.message(decryptCompanionString(1587781980 + 59668, -1587913050 + 62663, 78968856566185L.toInt()))

    private fun getReadOnlyTooltipText() = SplitBackendBundle.message(decryptCompanionString(168687090 + 26366, 168687090 + 11738, 18288139439914L.toInt()))

    /**
     * Inclusive range check shared by both validators, advisePortValueUpdate and
     * getValidPortNumberOrNull.
     */
    private fun isPortNumberValid(port: Int): Boolean = port in PortForwardingConfiguration.validPortsRange

    // Unpacks length-prefixed entries of [data] into [target], returning the next free index
    private fun decodeStringSegment(data: String, firstLength: Int, key: Int, mask: IntArray, target: Array<String?>, startIndex: Int): Int {
      // Entries are stored back to back, and each entry after the first is preceded by one
      // character whose code gives its length.
      var index = startIndex
      var length = firstLength
      var offset = 0
      while (true) {
        // Takes the current entry; a length larger than the remaining data makes substring throw.
        val chars = data.substring(offset, offset + length).toCharArray()
        var position = 0
        do {
          // The mask repeats every seven characters, so position 9 uses mask[2], and each mask
          // value is combined with the segment key.
          chars[position] = (chars[position].code xor (key xor mask[position % 7])).toChar()
          position++
        } while (position < chars.size)
        // Interned so that repeated lookups share one String instance.
        target[index++] = String(chars).intern()
        offset += length
        // Returning the next free index lets a later call append its entries to the same array.
        if (offset >= data.length) {
          return index
        }
        // The character after an entry gives the next entry's length; offset then moves past it to
        // the entry's first character.
        length = data[offset].code
        offset++
      }
    }

    /**
     * Only the low 16 bits of the combined value are used as the array index; the key keeps all
     * bits, but decrypt reads only its low 16.
     */
    private fun decryptString(indexSeed: Int, keySeed: Int, salt: Int): String =
      decrypt(encryptedStrings, decryptedStrings, (indexSeed xor salt xor 0xffffb66c.toInt()) and 0xffff, keySeed xor salt, stringKeyTable)

    /**
     * Same scheme as decryptString, but with its own constant, arrays and key table for the
     * companion entries.
     */
    private fun decryptCompanionString(indexSeed: Int, keySeed: Int, salt: Int): String =
      decrypt(companionEncryptedStrings, companionDecryptedStrings, (indexSeed xor salt xor 0x53d8) and 0xffff, keySeed xor salt, companionStringKeyTable)

    /**
     * Decodes an entry at most once; later calls with the same index return the cached string.
     */
    private fun decrypt(encrypted: Array<String?>, cache: Array<String?>, index: Int, keySeed: Int, keyTable: IntArray): String {
      if (cache[index] == null) {
        val chars = encrypted[index]!!.toCharArray()
        // The shift comes from the table, indexed by the low byte of the first encoded character.
        val shift = keyTable[chars[0].code and 0xff]
        // The low byte of keySeed minus the shift, wrapped into 0..255. For example, 0x34 with
        // shift 0x50 gives -28, which becomes 228.
        var evenKey = (keySeed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // Same as the even key, but taken from bits 8 to 15 of keySeed.
        var oddKey = ((keySeed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions each keep their own running key, so the two interleaved streams
        // decode independently.
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // Rotates the 8-bit key right by 3 and mixes in the character just decoded. Each key
            // therefore depends on the decoded text so far, so positions must be processed in
            // order from 0.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // Stored in the cache before returning, so the key chain is never run again for this
        // index.
        cache[index] = String(chars).intern()
      }
      return cache[index]!!
    }
  }

  abstract val name: String
  /**
   * asLineInTable shows this lowercased with its first letter titlecased, so "PORT" becomes
   * "Port".
   */
  abstract val targetPortPrefix: String
  /**
   * reset writes the forwarded port's targetPortNumber here as text.
   */
  abstract val targetPortValueProperty: IProperty<String>
  /**
   * asLineInTable shows this fully lowercased, so "PORT" becomes "port".
   */
  abstract val counterpartPortPrefix: String
  /**
   * updateStateDependentData writes the assigned port here when assignment succeeds.
   */
  abstract val counterpartPortValueProperty: IProperty<String>
  abstract val isReadOnly: Boolean
  /**
   * Receives the local cell grid and the remote text box that asLineInTable builds for the same
   * row, and returns the control for the target value column.
   */
  abstract fun getTargetPortControl(localPortUrl : BeGrid, remotePortTextBox : BeTextBox) : BeControl
  /**
   * Receives the same grid and text box as getTargetPortControl, and returns the control for the
   * counterpart value column.
   */
  abstract fun getCounterpartPortControl(localPortUrl : BeGrid, remotePortTextBox : BeTextBox) : BeControl
  /**
   * Called last in reset, after the base properties already hold the new port's values.
   */
  abstract fun onReset(forwardedPort: ForwardedPort)
  abstract fun getPortToForwardOrNull() : Int?
  abstract fun getPreferedServerSocketPortNumberOrNull() : Int?

  val forwardedPortProperty : Property<ForwardedPort?> = Property(forwardedPort)
  /**
   * Its status listener in createLocalPortWithUrl rebuilds the local cell, and its icon feeds the
   * row's status icon.
   */
  val statusProperty = PortForwardingStatusProperty() // The property for the icon and color status of the row
  /**
   * Bound to the text box from createRemotePortTextBox, which validates it against backend ports
   * already forwarded.
   */
  internal val remotePortValueProperty = Property("") // The value of the port of the remote machine
  @Nls
  internal val localPortValueProperty = Property("") // The value of the port of the local machine or URL of the port if it has been forwarded
  val nameProperty: IProperty<String> = Property("") // The custom name of the port forwarding
  /**
   * When it becomes true, createLocalPortWithUrl locks the row through updateRowAsReadonly.
   */
  val isReadOnlyProperty: IProperty<Boolean> = Property(false)
  val descriptionProperty: IProperty<String> = Property("") // The description of the port
  /**
   * asLineInTable flows this into the status icon's tooltip.
   */
  val tooltipProperty = Property<String?>("") // The tooltip that is shown when hovering over an column of port forwarding row
  /**
   * Starts as false. Both the remote and the local text box validators write to it, so it reflects
   * whichever validation result arrived last.
   */
  private val myHasError : IOptProperty<Boolean> = OptProperty(false)
  private val nameLifetimes = SequentialLifetimes(lifetime) // Each reset ends the name and description listeners of the reset before
  /**
   * Plays the same role for the description listener as nameLifetimes plays for the name listener.
   */
  private val descriptionLifetimes = SequentialLifetimes(lifetime)

  /**
   * Read-only view, so only this row's validators can change the flag.
   */
  val hasError: IOptPropertyView<Boolean>
    get() = myHasError

  init {
    // reset runs only when the value being replaced was a non-null port; the first assignment, and
    // a change from null to a port, do not trigger it.
    forwardedPortProperty.adviseWithPrev(lifetime) { prevForwardedPort, _ ->
      if (prevForwardedPort.asNullable != null) {
        reset()
      }
    }
  }

  /**
   * Does nothing while no port is set. Base properties are refreshed before onReset, so subclasses
   * see the new values.
   */
  fun reset() {
    val forwardedPort = forwardedPortProperty.value
    if (forwardedPort == null) {
      return
    }
    updateTargetPortValueProperty(forwardedPort)
    updateNameProperty(forwardedPort)
    updateDescriptionProperty(forwardedPort)
    onReset(forwardedPort)
  }

  private fun updateTargetPortValueProperty(forwardedPort : ForwardedPort) {
    targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
  }

  /**
   * A null presentation name is shown as an empty string.
   */
  private fun updateNameProperty(forwardedPort: ForwardedPort) {
    nameProperty.set(forwardedPort.presentation.name ?: "")
    // next() ends the listener from the previous reset, so edits are written only to the port
    // captured by this call.
    nameProperty.advise(nameLifetimes.next()) { name ->
      forwardedPort.presentation.name = name
    }
  }

  private fun updateDescriptionProperty(forwardedPort: ForwardedPort) {
    descriptionProperty.set(forwardedPort.presentation.description ?: "")
    descriptionProperty.advise(descriptionLifetimes.next()) { description ->
      forwardedPort.presentation.description = description
    }
  }

  /**
   * Builds every control for the row, then keeps the ones the requested columns ask for, in the
   * set's iteration order. A null set gives an empty list.
   */
  fun asLineInTable(lifetime: Lifetime, columns: Set<PortForwardingBackendControlCenterColumns>?): List<BeControl> {
    // The icon follows statusProperty.icon, and its tooltip follows tooltipProperty, for the given
    // lifetime.
    val statusIcon = icon(lifetime, statusProperty.icon).apply {
      tooltipProperty.flowInto(lifetime, tooltip)
    }
    val portNameTextBox = nameProperty.textBox(lifetime)
    val targetPortText = targetPortPrefix.lowercase().replaceFirstChar { it.titlecaseChar() }
    val targetPortPrefixText = richText(targetPortText.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
    val counterpartPortText = counterpartPortPrefix.lowercase()
    val counterpartPortPrefixText = richText(counterpartPortText.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
    val arrowText = richText("".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
    // Built before the local grid because createLocalPortWithUrl disables this box on success, on
    // read-only and for exposed ports.
    var remotePortTextBox = createRemotePortTextBox(lifetime, remotePortValueProperty)
    // The grid's content is swapped later by the status, port and read-only listeners that
    // createLocalPortWithUrl registers.
    val localPortWithUrlGrid = createLocalPortWithUrl(lifetime, remotePortTextBox, portNameTextBox)
    val targetPortWithUrlGrid = getTargetPortControl(localPortWithUrlGrid, remotePortTextBox)
    val counterpartPortWithUrlGrid = getCounterpartPortControl(localPortWithUrlGrid, remotePortTextBox)
    // The column controls are already built at this point, so their listeners stay registered on
    // the lifetime even when the list is empty.
    if (columns == null) return emptyList()
    return columns.map { column ->
      val comp = when (column) {
        PortForwardingBackendControlCenterColumns.STATUS -> statusIcon
        PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT -> targetPortPrefixText
        PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE -> targetPortWithUrlGrid
        PortForwardingBackendControlCenterColumns.ARROW_TEXT -> arrowText
        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT -> counterpartPortPrefixText
        PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE -> counterpartPortWithUrlGrid
        PortForwardingBackendControlCenterColumns.NAME -> portNameTextBox
      }
      comp
    }
  }

  /**
   * Updates the state of the forwarding state of the port
   * @param newState The result of forwarding the port
   */
  fun updateStateDependentData(newState: ServerSocketPortState) {
    // Maps the socket state onto a row status. For example, Assigned with port 8080 writes "8080"
    // to the counterpart and gives Success.
    val newStatus = when (newState) {
      is ServerSocketPortState.Assigned -> {
        // Written before the status changes, so the status listener already sees the assigned
        // port.
        counterpartPortValueProperty.set(newState.port.toString())
        PortForwardingStatus.Success
      }

      is ServerSocketPortState.FailedToAssign -> PortForwardingStatus.Error(newState.reason)
      is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
    }
    // Triggers the listener in createLocalPortWithUrl, which resets the row and rebuilds the local
    // cell.
    statusProperty.status.set(newStatus)
  }

  /**
   * Checks the text in two steps: "abc" fails the integer parse, and a number outside
   * validPortsRange gets a message carrying that number and the range text.
   */
  protected fun validatePortString(portString: String): ValidationCheckResult {
    // Stops at the first failure, so range checks run only on text that parses as an integer.
    val portNumber = portString.toIntOrNull() ?: return ValidationCheckResult(
      SplitBackendBundle.message(decryptString(1087749930 + 20674, -1087749930 - 23326, 46418918750612L.toInt())),
      states = ValidationStates.validationError
    )

    if (!isPortNumberValid(portNumber)) {
      return ValidationCheckResult(
        PlatformSplitBundle.message(decryptString(1087749930 + 20675, -1087749930 - 17954, 46418918750612L.toInt()), portNumber, PortForwardingConfiguration.validPortsRange.toString()),
        states = ValidationStates.validationError
      )
    }

    return ValidationCheckResult(states = ValidationStates.validationPassed)
  }

  /**
   * Only used for the local text box that updatePortStatus builds in the Pending state.
   */
  open fun getLocalPortTextBoxValidator() : (String) -> ValidationCheckResult {
    return { portAsText: String ->
      // A blank port is accepted
      if (portAsText.isBlank()) {
        ValidationCheckResult(states = ValidationStates.validationPassed)
      }
      else {
        // Format and range errors are returned as they are, before any lookup of forwarded ports.
        val portAndCurrentPortsValidation = validatePortString(portAsText)
        if (portAndCurrentPortsValidation.states != ValidationStates.validationPassed) {
          portAndCurrentPortsValidation
        }
        else {
          // Check that the port is not already forwarded on the frontend
          val localPortAsInt = portAsText.toIntOrNull()
          if (localPortAsInt == null) {
            ValidationCheckResult(
              SplitBackendBundle.message(decryptString(-323218620 + 49582, 323218620 - 44094, 31989239603903L.toInt())),
              states = ValidationStates.validationError
            )
          }
          else if (isFrontendPortAlreadyForwarded(localPortAsInt)) {
            ValidationCheckResult(
              SplitBackendBundle.message(decryptString(-323218620 + 49581, -323218620 + 29894, 31989239603903L.toInt())),
              states = ValidationStates.validationError
            )
          }
          else ValidationCheckResult(states = ValidationStates.validationPassed)
        }
      }
    }
  }

  /**
   * Unlike the local validator, this one does not accept blank text, which fails the integer
   * parse.
   */
  open fun getRemotePortTextBoxValidator(): (String) -> ValidationCheckResult {
    return { portAsText: String ->
      val portAndCurrentPortsValidation = validatePortString(portAsText)
      if (portAndCurrentPortsValidation.states != ValidationStates.validationPassed) {
        portAndCurrentPortsValidation
      }
      else {
        // Safe here because validatePortString has already parsed this text.
        val portAsInt = portAsText.toInt()
        if (isBackendPortAlreadyForwarded(portAsInt)) {
          ValidationCheckResult(
            SplitBackendBundle.message(decryptString(358083240 - 23672, -358083240 + 9058, 22432256112767L.toInt())),
            states = ValidationStates.validationError
          )
        }
        else ValidationCheckResult(states = ValidationStates.validationPassed)
      }
    }
  }

  private fun isBackendPortAlreadyForwarded(port: Int) : Boolean {
    // Reads the current port list from the controller session's manager on every call, so each
    // check sees the latest state.
    val allPorts = PerClientPortForwardingManager.getInstance(application.controllerSession).getPorts()
    // A single match from the filter is enough to reject the port.
    val forwardedPorts = ForwardedPortsFilter.filterBackendForwardedPorts(allPorts, port)
    return forwardedPorts.isNotEmpty()
  }

  private fun isFrontendPortAlreadyForwarded(port: Int) : Boolean {
    val allPorts = PerClientPortForwardingManager.getInstance(application.controllerSession).getPorts()
    // Same lookup as the backend check, but filtering on the frontend side.
    val forwardedPorts = ForwardedPortsFilter.filterFrontendForwardedPorts(allPorts, port)
    return forwardedPorts.isNotEmpty()
  }

  /**
   * Advises the specified [sourcePortProperty] and updates the [portToUpdateProperty],
   * only if the specified [sourcePortProperty]'s property value is a valid port number
   */
  protected fun advisePortValueUpdate(lifetime: Lifetime, sourcePortProperty: IProperty<String>, portToUpdateProperty: IProperty<String>) {
    // Advise also runs at once with the current value. Text that does not parse, such as "80a", or
    // an out-of-range number is copied as an empty string.
    sourcePortProperty.advise(lifetime) { newPortAsText ->
      val portNumber = newPortAsText.toIntOrNull()
      val portNumberAsText = if (portNumber == null || !isPortNumberValid(portNumber)) ""
      else newPortAsText
      portToUpdateProperty.set(portNumberAsText)
    }
  }

  /**
   * Returns the port only when the text parses and is in range, and null otherwise.
   */
  protected fun getValidPortNumberOrNull(portString: String): Int? {
    val curPort = portString.toIntOrNull()
    // The debug lambdas run only when debug logging is on, so their strings are decoded only then.
    logger.debug { decryptString(1901432490 + 54731, 1901432490 + 50374, 103996436632082L.toInt()) + curPort }
    if (curPort == null) {
      logger.debug { decryptString(1901432490 + 54728, 1901432490 + 45955, 103996436632082L.toInt()) + portString }
      return null
    }
    val isCurPortValid: Boolean = isPortNumberValid(curPort)
    logger.debug {
      decryptString(1901432490 + 54729, -1901432490 - 57786, 103996436632082L.toInt()) + portString +
      decryptString(1901432490 + 54726, -1901432490 - 57583, 103996436632082L.toInt()) + isCurPortValid
    }
    // An out-of-range port is rejected after its validity has been logged.
    if (!isCurPortValid) return null

    logger.debug { decryptString(1901432490 + 54727, 1901432490 + 29281, 103996436632082L.toInt()) + curPort }
    return curPort
  }

  private fun createLocalUrlLink(lifetime: Lifetime, forwardedPort: ForwardedPort, localPortValue: String, remotePortValue: String) : BeLink {
    // For a reverse forwarded port, the URL has to be opened in the browser on the other machine,
    // so a different link is used.
    if (isPerClientReversedForwardedPort(forwardedPort.configuration)) {
      // If the port is a reverse port, then the way to open a URL in the other machine's browser must be used
      return createReversePortLocalUrlLink(lifetime, localPortValue)
    }
    return createDirectPortLocalUrlLink(lifetime, localPortValue, remotePortValue)
  }

  private fun createDirectPortLocalUrlLink(lifetime: Lifetime, localPortValue: String, remotePortValue: String) : BeLink {
    // The link shows the local value, while its target is a fixed prefix followed by the remote
    // port value.
    return localPortValue.link(
      lifetime, decryptString(-1355394870 - 47280, -1355394870 - 27171, 102376195894886L.toInt()) + remotePortValue
    )
  }

  private fun createReversePortLocalUrlLink(lifetime: Lifetime, localPortValue: String) : BeLink {
    // A click sends openUrlInBrowser over the controller session's protocol with a prefix followed
    // by the local port value.
    return localPortValue.link(lifetime) {
      val protocol = application.controllerSession.protocol
      val model = protocol.portForwardingModel
      model.openUrlInBrowser.fire(decryptString(-207352740 - 6250, -207352740 - 11657, 132182120875397L.toInt()) + localPortValue)
    }
  }

  private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
    // Taken through the open getter, so a subclass's override of getRemotePortTextBoxValidator
    // applies here.
    val remotePortTextBoxValidator = getRemotePortTextBoxValidator()
    val textBox = portProperty.textBox(lifetime)
      .withValidationRule(lifetime, remotePortTextBoxValidator)
    // Every validation result updates the row's error flag.
    textBox.validationResult.advise(lifetime) {
      myHasError.set(it.state != ValidationStates.validationPassed)
    }
    return textBox
  }

  protected fun createLocalPortWithUrl(lifetime: Lifetime, remotePortValueTextBox: BeTextBox, nameTextBox: BeTextBox): BeGrid {
    // Starts empty; setElement replaces its content whenever the status, the port or the read-only
    // flag changes.
    val localPortUrl = horizontalGrid {  }
    // Also runs at once with the current status. Calling reset first makes the properties match
    // the port before the cell is built.
    statusProperty.status.advise(lifetime) { status ->
      reset()
      updatePortStatus(status, remotePortValueTextBox, localPortUrl)
    }
    // Exposed ports always show their URL; any other port, or no port, gets the cell for the
    // current status.
    forwardedPortProperty.advise(lifetime) { portData ->
      if (portData != null && isExposedPort(portData.configuration)) {
        // The cast relies on isExposedPort accepting only UrlExposure configurations.
        updateRowAsExposed(portData.configuration as PortConfiguration.UrlExposure, remotePortValueTextBox, localPortUrl)
      }
      else {
        updatePortStatus(statusProperty.status.value, remotePortValueTextBox, localPortUrl)
      }
    }
    // Applied when the flag turns true, and after any of the rebuilds registered above.
    isReadOnlyProperty.whenTrue(lifetime) {
      updateRowAsReadonly(remotePortValueTextBox, localPortUrl, nameTextBox)
    }
    return localPortUrl
  }

  /**
   * Starts from the error icon and tooltip, which the matching branch then overwrites.
   */
  private fun updatePortStatus(newStatus: PortForwardingStatus, remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid) {
    val currentForwardedPort = forwardedPortProperty.value
    val portValue = localPortValueProperty.value
    val remotePortValue = remotePortValueProperty.value
    var statusIcon = errorIcon
    var tooltip = getErrorTooltipMessage()
    when (newStatus) {
      is PortForwardingStatus.Success -> {
        // A forwarded remote port can no longer be edited.
        remotePortValueTextBox.enabled.set(false)
        if (currentForwardedPort != null) {
          localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, currentForwardedPort, portValue, remotePortValue))
          // The port's own icon and tooltip take priority over the default forwarded icon and
          // message.
          statusIcon = currentForwardedPort.presentation.icon ?: forwardedIcon
          tooltip = currentForwardedPort.presentation.tooltip ?: getForwardedStateTooltipMessage()
        }
      }

      is PortForwardingStatus.Error -> {
        statusIcon = errorIcon
        tooltip = getErrorTooltipMessage()
        // Both the tooltip and the cell show the generic error message; the reason carried by the
        // Error status is not displayed.
        localPortWithUrlGrid.setElement(label(getErrorTooltipMessage()))
      }

      is PortForwardingStatus.Pending -> {
        statusIcon = newStatus.defaultIcon
        tooltip = newStatus.getMessage(currentForwardedPort)
        // Each Pending update builds a new validated text box bound to localPortValueProperty, and
        // it replaces the previous content of the cell.
        val localPortTextBoxValidator = getLocalPortTextBoxValidator()
        val localTextBox = localPortValueProperty.textBox(lifetime)
          .withValidationRule(lifetime, localPortTextBoxValidator)
        localTextBox.validationResult.advise(lifetime) {
          myHasError.set(it.state != ValidationStates.validationPassed)
        }
        localPortWithUrlGrid.setElement(localTextBox)
      }
    }
    // Set after the branch, so the tooltip and icon always match the status just applied.
    tooltipProperty.set(tooltip)
    statusProperty.icon.set(statusIcon)
  }

  private fun updateRowAsReadonly(remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid, nameTextBox: BeTextBox) {
    // The read-only tooltip replaces any status tooltip until the next status update.
    tooltipProperty.set(getReadOnlyTooltipText())
    val currentForwardedPort = forwardedPortProperty.value
    if (currentForwardedPort != null) {
      // Shows the URL link when a port is set, then disables the remote box, the local cell and
      // the name box.
      localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, currentForwardedPort, localPortValueProperty.value, remotePortValueProperty.value))
    }
    remotePortValueTextBox.enabled.set(false)
    localPortWithUrlGrid.enabled.set(false)
    nameTextBox.enabled.set(false)
  }

  private fun updateRowAsExposed(portConfiguration: PortConfiguration.UrlExposure, remotePortValueTextBox: BeTextBox, localPortUrlGrid: BeGrid) {
    // The exposed URL becomes the local value, and it is used as both the link text and the link
    // target.
    localPortValueProperty.set(portConfiguration.exposedUrl)
    val localUrl = localPortValueProperty.value
    localPortUrlGrid.setElement(localUrl.link(lifetime, portConfiguration.exposedUrl))
    remotePortValueTextBox.enabled.set(false)
    // The link cell and the remote box are disabled, so an exposed row cannot be edited.
    localPortUrlGrid.enabled.set(false)
  }
}
