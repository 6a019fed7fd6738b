/*
 * Converts a Swing JComboBox into a remote UI model control and keeps the two linked for the given
 * lifetime. convert picks an editable or non-editable model, copies the enabled flag, and attaches
 * tracking of default properties and of one named client property that maps onto validation
 * states. Selection changes made on the model side are written back to the Swing combo box between
 * the optional before/after hooks in TrackOptions. For non-editable boxes a ListDataListener
 * rebuilds the model's items whenever the Swing model changes. The companion object unpacks
 * encoded string constants once and decodes each one lazily on first use, caching the result.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeEditorComboBox
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

class JComboBoxConverter<T> : RdConverter<JComboBox<T>> {
  /**
   * Tracking is attached to the inner control built first, so the border wrapper chosen at the end
   * never receives property updates itself.
   */
  override fun convert(
    component: JComboBox<T>,
    trackOptions: TrackOptions,
    lifetime: Lifetime
  ): BeControl {
    val beComponent = with (component) {
      if (!isEditable) {
        getNonEditable(component, lifetime, trackOptions)
      } else {
          getEditable(component, lifetime, trackOptions)
      }
    }.apply {
      enabled.set(component.isEnabled)
    }

    ComponentPropertiesTrackerUtil.trackComponentDefaultProperties(component, trackOptions, beComponent, lifetime)

    // The tracked value is compared with two decoded strings (error, then warning), and null means
    // passed; any other non-null value matches no branch and leaves the previous validation result
    // in place.
    ComponentPropertiesTrackerUtil.trackComponentNamedProperty(
      component,
      /* name = */ decodeString(109836660 - 2780, -109836660 - -24748, 128836024169685L.toInt()),
      trackOptions,
      lifetime) {
      when (it) {
        decodeString(614849370 - 25784, 614849370 - (-29020).toChar().code, 95077076233451L.toInt()) -> {
          beComponent.validationResult.set(ValidationResult(ValidationStates.validationError))
        }
        decodeString(614849370 - 25773, -614849370 - -(-10846).toChar().code, 95077076233451L.toInt()) -> {
          beComponent.validationResult.set(ValidationResult(ValidationStates.validationWarning))
        }
        null -> {
          beComponent.validationResult.set(ValidationResult(ValidationStates.validationPassed))
        }
      }
    }

    // Comparing with == true means a missing property or any non-Boolean value returns the bare
    // control.
    return if (component.getClientProperty(decodeString(109836660 - 2773, -109836660 - -14480, 128836024169685L.toInt())) == true) {
      // The client property set to true wraps the control in an empty border
      beComponent.withBorder(BeEmptyBorder())
    }
    else beComponent
  }

  /**
   * Items are rendered once here and no ListDataListener is attached, so the values list reflects
   * the Swing model as it was at conversion time.
   */
  private fun getEditable(component: JComboBox<T>,
                          lifetime: Lifetime,
                          trackOptions: TrackOptions): BeEditorComboBox {
    // Each item is drawn by the combo box's own renderer into a fresh JList, unselected and
    // unfocused; the !! makes a null renderer component throw, and componentChangeTrack is turned
    // off so these item snapshots do not track their own Swing changes.
    val values = convertItems(component) { item, i ->
      component.renderer.getListCellRendererComponent(
        /* list = */ JList(),
        /* value = */ item,
        /* index = */ i,
        /* isSelected = */ false,
        /* cellHasFocus = */ false)!!.toBeModel(
        trackOptions = TrackOptions(
          session = trackOptions.session,
          componentChangeTrack = false,
        ),
        lifetime = lifetime,
      )}
    // The editor component is converted with the caller's full trackOptions, so edits in it are
    // tracked like any other component.
    val editor =
      component.editor.editorComponent.toBeModel(
        trackOptions = trackOptions,
        lifetime = lifetime,
      )


    return BeEditorComboBox(editor = editor).apply {
      this.values.addAll(values)
      validationStyle.set(ValidationStyle.Border)
      // A model-side selection of index 2, for example, sets component.selectedIndex to 2, wrapped
      // in the before/after hooks.
      selectedIndex.change.advise(lifetime) {
        trackOptions.beforeModelChange?.invoke()
        component.selectedIndex = it
        trackOptions.afterModelChange?.invoke()
      }
    }
  }

  private fun getNonEditable(component: JComboBox<T>,
                             lifetime: Lifetime,
                             trackOptions: TrackOptions): BeComboBox {
    // Kept as a local function so the list listener below can re-render the items with the same
    // settings.
    fun convertNonEditableItems() = convertItems(component) { item, i ->
      component.renderer.getListCellRendererComponent(
        /* list = */ JList(),
        /* value = */ item,
        /* index = */ i,
        /* isSelected = */ false,
        /* cellHasFocus = */ false)!!.toBeModel(
        trackOptions = TrackOptions(
          session = trackOptions.session,
          componentChangeTrack = false,
        ),
        lifetime = lifetime,
      )}
    val values = convertNonEditableItems()
    // Fallback order: the selected item, else the first item, else a null value rendered at index
    // 0; for example, with 3 items and selectedIndex -1, getOrNull yields null and values[0] is
    // chosen.
    val selectedItem = values.getOrNull(component.selectedIndex) ?: values.firstOrNull() ?:
    /* It is possible to have an empty combo box. */
    component.renderer.getListCellRendererComponent(
      /* list = */ JList(),
      /* value = */ null,
      /* index = */ 0,
      /* isSelected = */ false,
      /* cellHasFocus = */ false).toBeModel(
      trackOptions = trackOptions,
      lifetime = lifetime,
    )

    // lateinit is needed because the writeAccess lambda refers to combobox, which only exists
    // after lifetime.combobox returns; the lambda runs later, on user selection.
    lateinit var combobox: BeComboBox
    combobox = lifetime.combobox(
      items = values,
      selected = selectedItem,
      id = "",
      writeAccess = {
        if (trackOptions.modelChangeTrack) {
          // Applies the selection to the provided combo box, or to this one if there is none
          trackOptions.beforeModelChange?.invoke()
          // indexOf finds the chosen model among the current items, so picking the third item sets
          // selectedIndex to 2.
          val targetCombobox = trackOptions.modelChangeComponentProvider?.invoke()
          (targetCombobox as? JComboBox<*> ?: component).selectedIndex = combobox.items.indexOf(it)
          trackOptions.afterModelChange?.invoke()
        }
      },
      getContents = { it }
    )

    if (trackOptions.componentChangeTrack) {
      // Keeps the model items in sync with the Swing combo box model
      val modelListener = object : ListDataListener {
        override fun intervalAdded(e: ListDataEvent) {
          // Each event rebuilds the whole list, whatever the reported interval; clear comes first
          // so items are not duplicated.
          combobox.items.clear()
          combobox.items.addAll(convertNonEditableItems())
        }

        override fun intervalRemoved(e: ListDataEvent) {
          combobox.items.clear()
          combobox.items.addAll(convertNonEditableItems())
        }

        override fun contentsChanged(e: ListDataEvent) {
          combobox.items.clear()
          combobox.items.addAll(convertNonEditableItems())
        }
      }
      // The listener is registered now if the lifetime is alive and removed when the lifetime
      // ends.
      lifetime.bracketIfAlive(
        { component.model.addListDataListener(modelListener) },
        { component.model.removeListDataListener(modelListener) })
    }

    return combobox
  }

  /**
   * Size is read once; an empty model gives an empty list, and itemConverter receives each element
   * with its index.
   */
  private fun <R> convertItems(component: JComboBox<T>,
                                      itemConverter: (T, Int) -> R): List<R> {
    val size = component.model.size
    return buildList(size) {
      for (i in 0 until size) {
        val item = component.model.getElementAt(i)
        add(itemConverter(item, i))
      }
    }
  }

  companion object {
    /**
     * Both arrays share slot numbers: init fills encodedStrings, and decodeString fills
     * decodedStrings on demand.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls(11)
    private val decodedStrings: Array<String?> = arrayOfNulls(11)

    // Per-position keys used when unpacking the encoded strings
    private val segmentKeys = intArrayOf(49, 127, 118, 3, 51, 86, 68)

    // Start keys for decoding, chosen by the first character of an encoded string
    private val charKeys = intArrayOf(
      190, 217, 161, 145, 57, 105, 163, 113, 18, 78, 229, 93, 55, 177, 20, 156,
      237, 109, 74, 249, 150, 48, 216, 203, 185, 115, 210, 223, 246, 58, 206, 122,
      75, 79, 22, 192, 95, 151, 103, 23, 133, 107, 127, 255, 80, 62, 165, 14,
      227, 94, 28, 82, 140, 181, 238, 232, 250, 72, 125, 236, 86, 142, 202, 43,
      138, 120, 129, 248, 11, 99, 211, 60, 137, 92, 15, 143, 104, 8, 186, 149,
      87, 183, 76, 222, 189, 108, 164, 50, 19, 16, 208, 136, 194, 33, 172, 141,
      71, 231, 155, 24, 170, 205, 29, 233, 175, 106, 100, 112, 159, 193, 67, 132,
      215, 85, 32, 64, 171, 198, 254, 147, 187, 144, 235, 199, 102, 12, 70, 188,
      81, 209, 42, 239, 84, 39, 7, 182, 35, 153, 68, 226, 25, 204, 240, 219,
      119, 173, 46, 169, 241, 146, 176, 158, 36, 168, 130, 37, 251, 224, 178, 116,
      126, 242, 77, 124, 166, 117, 4, 253, 213, 89, 96, 207, 41, 118, 121, 5,
      191, 44, 167, 180, 56, 47, 214, 10, 49, 218, 88, 6, 31, 21, 61, 17,
      179, 98, 110, 83, 134, 247, 69, 135, 38, 131, 234, 174, 220, 162, 128, 252,
      91, 139, 111, 157, 154, 184, 212, 3, 9, 40, 27, 13, 221, 2, 26, 152,
      90, 30, 148, 54, 34, 63, 51, 123, 101, 97, 197, 225, 73, 53, 230, 66,
      59, 1, 160, 45, 201, 195, 243, 65, 228, 52, 114, 0, 200, 244, 196, 245,
    )

    /**
     * count runs across both blobs, so slots keep increasing from the first blob into the second.
     */
    init {
      var count = 0
      // Each blob holds length-prefixed segments; the first segment's length is given separately
      for ((blob, firstLength, seed) in listOf(Triple("", 9, 8), Triple("", 2, 29))) {
        var position = 0
        var length = firstLength
        while (true) {
          val chars = blob.substring(position, position + length).toCharArray()
          var index = 0
          do {
            // Character i of a segment is XORed with seed xor segmentKeys[i % 7]; for example, the
            // ninth character (index 8) uses segmentKeys[1]. The do-while always processes at
            // least one character.
            chars[index] = (chars[index].code xor (seed xor segmentKeys[index % 7])).toChar()
            index++
          } while (index < chars.size)
          encodedStrings[count++] = String(chars).intern()
          position += length
          if (position >= blob.length) break
          // After a segment, the next character's code gives the following segment's length and is
          // then skipped.
          length = blob[position].code
          position++
        }
      }
    }

    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The slot is the low 16 bits of index xor key xor the mask.
      val slot = (index xor key xor 0xffff9a4e.toInt()) and 0xffff
      // Decoding happens only on first request for a slot; later calls return the cached string.
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The first encoded character, masked to 0..255, picks a shift that is subtracted from
        // both starting keys.
        val shift = charKeys[chars[0].code and 0xff]
        val mixed = seed xor key
        // The even key comes from the low byte of seed xor key and the odd key from the next byte,
        // each wrapped back into 0..255 after subtracting the shift.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // (k ushr 3) or (k shl 5) masked by 0xff rotates an 8-bit key right by 3, for example
            // 0x01 becomes 0x20, before it is XORed with the decoded character, so every character
            // depends on the earlier ones of the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
