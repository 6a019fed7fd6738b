/*
 * Collects the screen areas covered by two kinds of controls, those accepted by isBeControl and
 * LuxFrontendPanel instances, in drawComponent's coordinates, and paints them onto g as
 * translucent overlays. A caller passes components one at a time to handleComponent along with
 * their ancestor chain. Each visible rectangle is added to or subtracted from one of two Area
 * accumulators, and plain trees, tables and lists have their cell renderers inspected for controls
 * drawn inside cells. paint runs once everything has been fed in and fills both areas with
 * registry colors. Registry keys and the client-property name come from decryptString, which
 * decodes into a lazily filled cache.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * Single-use accumulator: nothing in the class resets the areas or the outline, so each painting
 * pass needs a fresh instance.
 */
private class AreaPainter(
  val drawComponent: Component,
  val g: Graphics2D,
) {
  /**
   * Union of BE control rectangles and BE-classified cells, with nested Lux panels and plain
   * children of Lux panels cut out.
   */
  private val beControlShape = Area()
  /**
   * Union of Lux panel rectangles and Lux-classified cells, with nested BE controls and plain
   * children cut out.
   */
  private val luxControlShape = Area()
  /**
   * Rectangles of Lux panels that sit directly under a BE control; paint strokes them instead of
   * filling, so the hole cut into the BE area shows a frame.
   */
  private val beControlLine = GeneralPath()


  /**
   * Subtraction only removes area that a parent has already added, so ancestors must be passed
   * before their descendants. A BE child of a BE parent, or a Lux child of a Lux parent, adds
   * nothing, because the parent's rectangle already covers it.
   */
  fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
    // nearest ancestor that is a Lux or BE control
    val ancestors = parents.skip(1)
    val parentControl = ancestors.find { isLuxControl(it) || isBeControl(it) }

    val canvasBE = isBeControl(component)
    val canvasLux = isLuxControl(component)
    val parentBE = isBeControl(parentControl)
    val parentLux = isLuxControl(parentControl)

    if (canvasBE && parentBE) return
    if (canvasLux && parentLux) return
    if (canvasBE) {
      // The visible rect is converted from the component's own coordinates into drawComponent's,
      // so every area shares one coordinate space.
      val visibleBounds = visibleBounds(component, drawComponent)
      beControlShape.add(Area(visibleBounds))

      if (parentLux) {
        // Subtract child area from already added parent area
        luxControlShape.subtract(Area(visibleBounds))
      }
      return
    }
    else if (canvasLux) {
      val visibleBounds = visibleBounds(component, drawComponent)
      luxControlShape.add(Area(visibleBounds))

      if (parentBE) {
        // Subtract child area from already added parent area
        beControlLine.append(visibleBounds, false)
        beControlShape.subtract(Area(visibleBounds))
      }
      return
    }
    else if (parentLux) {
      // Subtract child area from already added parent area
      val visibleBounds = visibleBounds(component, drawComponent)
      luxControlShape.subtract(Area(visibleBounds))
      beControlShape.subtract(Area(visibleBounds))
      return
    }

    // Cell renderers are examined only when there is no BE ancestor, since a BE parent's rectangle
    // already covers this component.
    if (!parentBE) {
      handleRenderersIfNeeded(component)
    }
  }

  /**
   * Each row or cell gets a freshly configured renderer, which is placed at the cell bounds and
   * handed to handleRenderer. With the registry flag off, the loop returns after the first row: a
   * tree or list inspects only row 0, and a table inspects every column of row 0. In that mode
   * handleRenderer marks the whole visible component, so that row decides the color for all of it.
   */
  fun handleRenderersIfNeeded(component: JComponent) {
    val preciseHighlighting = Registry.get(decryptString(71491746, 71493292, 71481899)).asBoolean()

    when (component) {
      is JTree -> for (row in 0..<component.rowCount) {
        val nodeValue = component.getPathForRow(row).lastPathComponent
        // Renderers are called with selected, expanded and focus all false and leaf true, so the
        // rendered cell does not reflect the row's real state.
        val rendererComponent = component.cellRenderer.getTreeCellRendererComponent(component,
                                                                                    nodeValue,
                                                                                    false, false,
                                                                                    true,
                                                                                    row,
                                                                                    false)
        // The renderer gets the row rectangle in tree coordinates; handleRenderer later offsets
        // child rectangles by this x and y.
        rendererComponent.setBounds(component.getRowBounds(row))
        handleRenderer(component, rendererComponent, nodeValue, preciseHighlighting)
        if (!preciseHighlighting) return
      }
      is JTable -> for (row in 0..<component.rowCount) {
        for (col in 0..<component.columnCount) {
          val value = component.getValueAt(row, col)
          val rendererComponent = component.getCellRenderer(row, col).getTableCellRendererComponent(component, value,
                                                                                                    false, false,
                                                                                                    row, col)
          rendererComponent.setBounds(component.getCellRect(row, col, false))
          handleRenderer(component, rendererComponent, value, preciseHighlighting)
        }
        if (!preciseHighlighting) return
      }
      is JList<*> -> for (i in 0..<component.model.size) {
        val value = component.model.getElementAt(i)
        // The cast lets the list's renderer accept any model element as its value.
        @Suppress("UNCHECKED_CAST")
        val cellRenderer = component.getCellRenderer() as ListCellRenderer<Any?>
        val rendererComponent = cellRenderer.getListCellRendererComponent(component, value, i, false, false)
        rendererComponent.setBounds(component.getCellBounds(i, i))
        handleRenderer(component, rendererComponent, value, preciseHighlighting)
        if (!preciseHighlighting) return
      }
    }
  }

  /**
   * @param component tree/table/list whose cell is rendered
   * @param nodeValue cell renderer input value, a BeControl value marks the cell as a BE element
   */
  fun handleRenderer(component: JComponent, rendererComponent: Component, nodeValue: Any?, preciseHighlighting: Boolean) {
    // The pre-order walk includes rendererComponent itself and keeps only components whose own
    // isVisible is true; descendants of a hidden component are still walked.
    val allRenderer = UIUtil.uiTraverser(rendererComponent).preOrderDfsTraversal().filter { it.isVisible }
    val rendererControls =
      allRenderer.filter { isLuxControl(it) || isBeControl(it) }

    // The precise path maps each control inside the cell to its own rectangle. A BeControl cell
    // value skips it, and the else branch marks the whole component as BE.
    if (preciseHighlighting && !isBeControlData(nodeValue)) {
      // The renderer is detached from any hierarchy, so layout is run by hand to give its children
      // real bounds before they are converted.
      UIUtil.layoutRecursively(rendererComponent)

      // Check if it's visible or not
      val visibleRenderComponentRect = rendererComponent.bounds.intersection(component.visibleRect)
      if (visibleRenderComponentRect.isEmpty) {
        return
      }

      for (c in rendererControls) {
        val shape: Area = when {
          isBeControl(c) -> beControlShape
          isLuxControl(c) -> luxControlShape
          else -> continue
        }

        // The control's bounds are mapped up through its parent chain into the renderer's space
        // and clipped to the renderer's size; for example, a child at (5,2) of size 40x10 inside a
        // 30x20 renderer becomes (5,2) of size 25x10.
        val rendererComponentRect = SwingUtilities.convertRectangle(c, c.bounds, rendererComponent)
          .intersection(Rectangle(0, 0, rendererComponent.width, rendererComponent.height))

        if (rendererComponentRect.isEmpty) continue

        // Shifts the rectangle into host coordinates by the renderer's position; with a cell at
        // y=48, the rectangle (5,2) moves to (5+x, 50).
        rendererComponentRect.x += rendererComponent.x
        rendererComponentRect.y += rendererComponent.y

        // Host coordinates are then converted into drawComponent's space so the rectangle matches
        // the other accumulated areas.
        val realRect = SwingUtilities.convertRectangle(component, rendererComponentRect, drawComponent)
        shape.add(Area(realRect))
      }
    }
    else {
      // The coarse path marks the whole visible host component. The color is decided by the first
      // visible control in the pre-order walk, or by a BeControl cell value, which wins over that
      // control.
      val bounds = visibleBounds(component, drawComponent)
      val firstControl = rendererControls.first()
      if (isBeControl(firstControl) || isBeControlData(nodeValue)) {
        beControlShape.add(Area(bounds))
      }
      else if (isLuxControl(firstControl)) {
        luxControlShape.add(Area(bounds))
      }
    }
  }

  /**
   * visibleRect excludes parts clipped by scrolling ancestors, so scrolled-away content adds no
   * area.
   */
  private fun visibleBounds(component: JComponent, drawComponent: Component): Rectangle =
    SwingUtilities.convertRectangle(
      component,
      component.visibleRect,
      drawComponent)

  /**
   * Each getColor call pairs a color key with an alpha key. The Lux area is filled first and the
   * BE area second, so the BE fill lands on top where the two overlap. The outline is drawn last
   * with its alpha forced to 255.
   */
  fun paint() {
    val beControlColor = getColor(
      Registry.get(decryptString(-2073312336, 2073319450, -2073323212)),
      Registry.get(decryptString(-2073312333, -2073321250, -2073323212))
    )
    val beControlFrameColor = getColor(
      Registry.get(decryptString(-2073312334, 2073324374, -2073323212)),
      Registry.get(decryptString(-2073312331, -2073298975, -2073323212))
    )
    if (!luxControlShape.isEmpty) {
      g.color = beControlColor
      g.fill(luxControlShape)
    }
    if (!beControlShape.isEmpty) {
      g.color = beControlFrameColor
      g.fill(beControlShape)
    }
    g.color = UIUtil.toAlpha(beControlFrameColor, 255)
    g.draw(beControlLine)
  }

  /**
   * A component counts as BE if it carries any non-null value under the decoded client-property
   * key, or if it is a BeControlsAccessibleJPanel; null fails both tests.
   */
  private fun isBeControl(it: Component?): Boolean {
    if (it is JComponent && (it.getClientProperty(decryptString(1622362031, 1622372874, 1622351151)) != null)) {
      return true
    }
    return it is BeControlsAccessibleJPanel
  }

  private fun isLuxControl(it: Component?): Boolean = it is LuxFrontendPanel

  private fun isBeControlData(data: Any?): Boolean {
    return data is BeControl
  }

  /**
   * asColor falls back to JBColor.MAGENTA when the key holds no usable color; the alpha key's
   * integer then replaces the alpha of that color.
   */
  private fun getColor(color: RegistryValue, alpha: RegistryValue): Color {
    val bgColor = color.asColor(JBColor.MAGENTA)
    return UIUtil.toAlpha(bgColor, alpha.asInteger())
  }

  companion object {
    // Encoded string table, decoded lazily by decryptString
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    /**
     * The data is read as a run of parts, each preceded by a character whose code gives the next
     * part's length, except the first, whose length is preset. Each part is decoded with the
     * current key and stored in order. A second round then repeats this with its own starting
     * length and key.
     */
    init {
      // Both tables have 15 entries, so decryptString only works for slots 0 to 14.
      val strings = arrayOfNulls<String>(15)
      var count = 0
      var data = ""
      var partLength = 13
      var offset = -1
      var key = 112
      var secondChunk = false
      while (true) {
        offset++
        val part = data.substring(offset, offset + partLength)
        strings[count++] = decodeChunk(part, key)
        offset += partLength
        if (offset < data.length) {
          partLength = data[offset].code
          continue
        }
        if (secondChunk) break
        data = ""
        partLength = 17
        offset = -1
        key = 66
        secondChunk = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(15)
    }

    /**
     * Each character is xored with key xor a mask that repeats every seven positions; for example,
     * indices 2 and 9 use the same mask. The result is interned.
     */
    private fun decodeChunk(part: String, key: Int): String {
      val chars = part.toCharArray()
      var index = 0
      // As a do-while, the loop touches index 0 before checking the length.
      do {
        val mask = when (index % 7) {
          0 -> 71
          1 -> 5
          2 -> 54
          3 -> 11
          4 -> 27
          5 -> 54
          else -> 85
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
        index++
      } while (index < chars.size)
      return String(chars).intern()
    }

    /**
     * Returns the cached string for the slot, decoding it on first request. The slot is (index xor
     * seed xor 0x5a8d) limited to 16 bits; for example, index 0x5a8d with seed 0 gives slot 0.
     */
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      val slot = (index xor seed xor 0x5a8d) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the entry's first character selects a shift from this table.
        val shift = when (chars[0].code and 0xff) {
          0 -> 222
          1 -> 157
          2 -> 171
          3 -> 5
          4 -> 163
          5 -> 110
          6 -> 236
          7 -> 179
          8 -> 180
          9 -> 50
          10 -> 89
          11 -> 19
          12 -> 68
          13 -> 154
          14 -> 12
          15 -> 130
          16 -> 185
          17 -> 26
          18 -> 2
          19 -> 111
          20 -> 58
          21 -> 17
          22 -> 107
          23 -> 29
          24 -> 126
          25 -> 73
          26 -> 53
          27 -> 188
          28 -> 36
          29 -> 41
          30 -> 244
          31 -> 225
          32 -> 131
          33 -> 23
          34 -> 39
          35 -> 150
          36 -> 201
          37 -> 221
          38 -> 7
          39 -> 161
          40 -> 125
          41 -> 187
          42 -> 248
          43 -> 78
          44 -> 253
          45 -> 57
          46 -> 202
          47 -> 103
          48 -> 246
          49 -> 228
          50 -> 64
          51 -> 218
          52 -> 137
          53 -> 74
          54 -> 148
          55 -> 232
          56 -> 104
          57 -> 15
          58 -> 191
          59 -> 252
          60 -> 153
          61 -> 40
          62 -> 91
          63 -> 172
          64 -> 231
          65 -> 67
          66 -> 209
          67 -> 66
          68 -> 79
          69 -> 59
          70 -> 93
          71 -> 230
          72 -> 96
          73 -> 20
          74 -> 30
          75 -> 27
          76 -> 135
          77 -> 168
          78 -> 156
          79 -> 175
          80 -> 14
          81 -> 128
          82 -> 60
          83 -> 6
          84 -> 37
          85 -> 70
          86 -> 100
          87 -> 119
          88 -> 99
          89 -> 198
          90 -> 115
          91 -> 243
          92 -> 205
          93 -> 152
          94 -> 124
          95 -> 13
          96 -> 106
          97 -> 134
          98 -> 77
          99 -> 200
          100 -> 97
          101 -> 255
          102 -> 90
          103 -> 42
          104 -> 234
          105 -> 239
          106 -> 149
          107 -> 220
          108 -> 240
          109 -> 197
          110 -> 155
          111 -> 51
          112 -> 165
          113 -> 133
          114 -> 160
          115 -> 203
          116 -> 229
          117 -> 183
          118 -> 251
          119 -> 127
          120 -> 235
          121 -> 71
          122 -> 117
          123 -> 176
          124 -> 4
          125 -> 82
          126 -> 167
          127 -> 254
          128 -> 250
          129 -> 242
          130 -> 193
          131 -> 238
          132 -> 164
          133 -> 28
          134 -> 216
          135 -> 83
          136 -> 237
          137 -> 169
          138 -> 105
          139 -> 69
          140 -> 141
          141 -> 1
          142 -> 144
          143 -> 170
          144 -> 32
          145 -> 138
          146 -> 63
          147 -> 116
          148 -> 54
          149 -> 189
          150 -> 92
          151 -> 224
          152 -> 16
          153 -> 210
          154 -> 206
          155 -> 33
          156 -> 182
          157 -> 194
          158 -> 11
          159 -> 85
          160 -> 98
          161 -> 122
          162 -> 88
          163 -> 84
          164 -> 52
          165 -> 109
          166 -> 219
          167 -> 113
          168 -> 34
          169 -> 25
          170 -> 10
          171 -> 142
          172 -> 44
          173 -> 177
          174 -> 120
          175 -> 55
          176 -> 208
          177 -> 80
          178 -> 102
          179 -> 43
          180 -> 166
          181 -> 35
          182 -> 190
          183 -> 207
          184 -> 65
          185 -> 121
          186 -> 192
          187 -> 249
          188 -> 162
          189 -> 136
          190 -> 245
          191 -> 247
          192 -> 31
          193 -> 0
          194 -> 151
          195 -> 112
          196 -> 18
          197 -> 186
          198 -> 9
          199 -> 214
          200 -> 181
          201 -> 76
          202 -> 47
          203 -> 226
          204 -> 56
          205 -> 227
          206 -> 174
          207 -> 72
          208 -> 147
          209 -> 86
          210 -> 22
          211 -> 123
          212 -> 199
          213 -> 143
          214 -> 212
          215 -> 146
          216 -> 87
          217 -> 178
          218 -> 24
          219 -> 145
          220 -> 233
          221 -> 3
          222 -> 49
          223 -> 81
          224 -> 132
          225 -> 223
          226 -> 61
          227 -> 195
          228 -> 46
          229 -> 45
          230 -> 204
          231 -> 8
          232 -> 75
          233 -> 184
          234 -> 21
          235 -> 129
          236 -> 101
          237 -> 118
          238 -> 38
          239 -> 215
          240 -> 211
          241 -> 159
          242 -> 108
          243 -> 196
          244 -> 173
          245 -> 62
          246 -> 140
          247 -> 94
          248 -> 158
          249 -> 217
          250 -> 48
          251 -> 213
          252 -> 241
          253 -> 139
          254 -> 114
          else -> 95
        }
        // Both keys come from key xor seed: the low byte minus shift serves even positions and the
        // second byte minus shift serves odd ones, each wrapped into 0..255. For example, a low
        // byte of 16 with a shift of 50 gives 16-50+256 = 222.
        val mixed = key xor seed
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // After each character, its parity's key is rotated right by 3 within 8 bits and xored
        // with the decoded character. Each output therefore depends on every earlier character of
        // the same parity; for example, key 1 rotates to 32 before the xor.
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
        // The interned result is stored so later calls with the same slot skip decoding.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
