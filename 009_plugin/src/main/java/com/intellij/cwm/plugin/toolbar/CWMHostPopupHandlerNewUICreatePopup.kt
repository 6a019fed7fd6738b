/*
 * Builds the host's start-session popup: a middle pane with an access combobox, a start/copy-link
 * button and a red stop button, and a bottom pane that swaps between an info text with a link and
 * the connected-user list. Swing state follows `userManager.sessionEnabled` and
 * `sessionEnabledProperty` from the base popup, and every listener and delayed job is tied to the
 * popup's `lifetime`. The start button moves through four looks (start, starting, link copied,
 * copy link), set by the private `set*` helpers. Each of these resets the same icon, text and
 * style properties. Every label and property key comes from `decodeString`, which reads the
 * companion's string table and caches each entry.
 */
package com.intellij.cwm.plugin.toolbar

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.CodeWithMeBackendBundle
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.toolbar.CWMNewStartSessionPopup
import com.intellij.cwm.plugin.common.toolbar.RdUserActionGroup
import com.intellij.cwm.plugin.common.users.getClientId
import com.intellij.cwm.plugin.session.SessionServices
import com.intellij.cwm.plugin.session.ProjectActions
import com.intellij.cwm.plugin.session.SessionStarters
import com.intellij.cwm.plugin.session.SessionActions
import com.intellij.cwm.plugin.options.CodeWithMeEnterpriseConfiguration
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.cwm.plugin.permissions.CwmSharedPermissionManager
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.ui.SpinningProgressIcon
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdserver.permissions.SharedPermissionManagerListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlin.time.Duration.Companion.milliseconds
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.SwingConstants

internal class CWMHostPopupHandlerNewUICreatePopup(
  private val event: AnActionEvent,
  private val project: Project,
) : CWMNewStartSessionPopup(event) {

  override fun beforeShow(): Boolean {
    // Registered against the popup lifetime, so the listener is removed when the popup is
    // disposed. A repaint makes `getUserState` run again for each row, and the permission icons
    // then show the new models.
    CwmSharedPermissionManager.getInstance(project).addListener(lifetime, object : SharedPermissionManagerListener {
      override fun permissionsChanged() {
        myUserList.repaint()
      }
    })
    // The listener is added before the base class decides whether to show, so its return value
    // still controls that decision.
    return super.beforeShow()
  }

  override fun createMiddlePane(): JComponent {
    // The flag is read before the combobox is built. After the panel is done it is written back,
    // but only when a `LobbyServerConfiguration` instance exists.
    val isNewUIEnabled = CWMHostPopupHandlerNewUI.isNewUIEnabled()
    val myAccessCombobox = CWMHostPopupHandlerNewUI.createPermissionsCombobox(event, project)
    val panel = panel {
      row {
        // `UnscaledGaps` takes top, left, bottom, right. The combobox gets 20 on the left to match
        // the other rows and is made non-opaque so the popup background shows through.
        cell(myAccessCombobox).align(AlignX.LEFT).customize(UnscaledGaps(6, 20, 6, 12)).applyToComponent { isOpaque = false }
        // The start/copy button shares the combobox row. It fills the remaining width because of
        // `align(AlignX.FILL)` in `createStartLinkButton`.
        createStartLinkButton(this, myAccessCombobox).customize(UnscaledGaps(top = 6, bottom = 6, right = 20))
      }

      row {
        // `toInt()` keeps only the low 32 bits of the literal. That truncated value is the seed
        // passed to `decodeString`.
        val seed = 18176448502977L.toInt()
        // The label is a bundle key taken from the string table. Clicking stops the project's
        // session whatever the button state.
        createRedButton(CodeWithMeBackendBundle.message(decodeString(-146929470 + 11515, 146929470 - 12288, seed))) {
          ProjectActions.stopSession(project)
        }.customize(UnscaledGaps(6, 20, 6, 20))
      }

      row {
        // The separator exists only while a session is enabled, through
        // `visibleIf(sessionEnabledProperty)`.
        cell(CWMNewStartSessionPopup.createSeparator(ListSeparator(), false)).align(Align.FILL).customize(UnscaledGaps(top = 4, bottom = 0)).visibleIf(
          sessionEnabledProperty)
      }
    }.withMinimumWidth(280).apply {
      isOpaque = false
    }
    // Writes back the value captured before `createPermissionsCombobox` ran.
    if (LobbyServerConfiguration.getInstanceOrNull() != null) CWMHostPopupHandlerNewUI.setNewUIEnabled(isNewUIEnabled)
    return panel
  }

  /**
   * Returns the enterprise configuration's company name.
   */
  override fun getCompanyName(): String {
    val seed = 70344403294172L.toInt()
    val isAlternateMode = CWMHostPopupHandlerNewUI.isAlternateMode()
    val serviceClass = CodeWithMeEnterpriseConfiguration::class.java
    val service = ApplicationManager.getApplication().getService(serviceClass)
    // Outside alternate mode, a missing enterprise service is treated as fatal. The message holds
    // the class name, its class loader and the current client id.
    if (!isAlternateMode && service == null) {
      throw RuntimeException(decodeString(-1428925140 - 5754, 1428925140 - 9464, seed) + serviceClass.name +
                             decodeString(-1428925140 - 5755, -1428925140 - 843, seed) + serviceClass.classLoader +
                             decodeString(-1428925140 - 5756, -1428925140 + 7038, seed) + ClientId.currentOrNull + ")")
    }
    return service.companyName
  }

  override fun createBottomPane(): JComponent {
    val bottomPanel = Wrapper()

    // Rebuilds the bottom content each time `sessionEnabled` delivers a value, so the pane always
    // matches the session state.
    userManager.sessionEnabled.advise(lifetime) { sessionEnabled ->
      val isAlternateMode = CWMHostPopupHandlerNewUI.isAlternateMode()
      // With no session running, the info region is built. In alternate mode it is replaced by the
      // user list right away, so only normal mode shows it.
      if (!sessionEnabled) {
        val region = panel {
          row {
            val seed = 127938698305534L.toInt()
            val isNewUIEnabled = CWMHostPopupHandlerNewUI.isNewUIEnabled()
            val settingsClass = CodeWithMeSystemSettings::class.java
            var codeWithMeEnabled: Any? = ApplicationManager.getApplication().getService(settingsClass)
            // The missing-settings check runs only when the new UI flag is on. It throws with the
            // class name, class loader and client id.
            if (isNewUIEnabled) {
              if (codeWithMeEnabled == null) {
                throw RuntimeException(decodeString(-212464470 - 5667, 212464470 + 35458, seed) + settingsClass.name +
                                       decodeString(-212464470 - 5668, 212464470 + 3812, seed) + settingsClass.classLoader +
                                       decodeString(-212464470 - 5665, -212464470 - 22133, seed) + ClientId.currentOrNull + ")")
              }
            }
            // The same variable is reused: it first holds the service and then its
            // `isCodeWithMeEnabled` value.
            codeWithMeEnabled = (codeWithMeEnabled as CodeWithMeSystemSettings).isCodeWithMeEnabled.value
            // One of two bundle keys is chosen from whether the feature is enabled. For example,
            // `true` takes the first key.
            val description = if (codeWithMeEnabled as Boolean)
              CodeWithMeBackendBundle.message(decodeString(-212464470 - 5666, -212464470 - 22528, seed))
            else
              CodeWithMeBackendBundle.message(decodeString(-212464470 - 5663, -212464470 - 34158, seed))
            // The text wraps at 30 characters and uses the info foreground colour, so it reads as
            // secondary text.
            text(description, 30)
              .applyToComponent { foreground = UIUtil.getLabelInfoForeground() }
              .customize(UnscaledGaps(top = 4, left = 20, right = 20))
          }

          row {
            val seed = 98390585601523L.toInt()
            // The link text and the URL it opens are both taken from `CodeWithMeCommonBundle`
            // messages. A click opens that URL in the system browser.
            val sendInvitation = LinkLabel<Unit>(CodeWithMeCommonBundle.message(decodeString(-1474799640 + 27800, -1474799640 + 26623, seed)),
                                                 AllIcons.Ide.External_link_arrow) { _, _ ->
              BrowserUtil.browse(CodeWithMeCommonBundle.message(decodeString(1138474020 - 12404, -1138474020 + 10561, 51134742143684L.toInt())))
            }

            // Places the text left of the external-link arrow icon.
            sendInvitation.horizontalTextPosition = SwingConstants.LEFT
            cell(sendInvitation).customize(UnscaledGaps(6, 20, 8, 20))
          }
        }.apply { isOpaque = false }
        bottomPanel.setContent(region)
        if (isAlternateMode) {
          bottomPanel.setContent(myUserList)
        }
      }
      else {
        bottomPanel.setContent(myUserList)
      }

      // Repacks in width and height so the popup resizes to the new content. This happens only in
      // alternate mode or once the popup is visible.
      if (isAlternateMode || isVisible) pack(true, true)
    }

    return bottomPanel
  }

  /**
   * Keeps the base label but swaps the icon for the one matching the user's permission mode.
   */
  override fun getUserState(action: RdUserActionGroup): Pair<String, Icon?> {
    val permissions = CwmSharedPermissionManager.getInstance(project)
    // `!!` throws if there is no project session for this user's client id.
    val userSession = ClientSessionsManager.getProjectSession(project, action.user.getClientId())!!
    val model = permissions.getClientPermissionModel(userSession)
    return Pair(super.getUserState(action).first, CWMHostPopupHandlerNewUI.toMode(model).icon)
  }

  /**
   * While no session runs (or in alternate mode), a click starts one. Otherwise it copies the
   * invite link and flashes the copied state.
   */
  private fun createStartLinkButton(row: Row, combobox: ComboBox<Any>) = row.button("") {
    val isAlternateMode = CWMHostPopupHandlerNewUI.isAlternateMode()
    val button = it.source as JButton
    if (isAlternateMode || !userManager.sessionEnabled.value) {
      startSession(button, combobox)
    }
    else {
      SessionActions.copyInviteLink(project)
      showLinkCopiedAnimation(button)
    }
  }.applyToComponent {
    // With the new UI flag off, the button starts out as "start session" even when a session is
    // already running.
    val isStartSessionButtonUpdated = CWMHostPopupHandlerNewUI.isNewUIEnabled()
    if (!isStartSessionButtonUpdated || !userManager.sessionEnabled.value) setStartSession(this)
    else setCopyLink(this)

    // Only the change to `false` is handled here. The switch to copy-link after a start happens in
    // `startSession`'s completion lambda.
    sessionEnabledProperty.afterChange {
      if (!it) setStartSession(this)
    }

    // Not focusable, so opening the popup does not put focus on this button.
    isFocusable = false
  }.align(AlignX.FILL)

  /**
   * The combobox is disabled for the whole start so the access mode cannot change mid-start. It is
   * enabled again in the second lambda, together with the copied animation.
   */
  private fun startSession(button: JButton, combobox: ComboBox<Any>) {
    combobox.isEnabled = false
    setSessionStarting(button)
    SessionStarters.startSession(
      project,
      false,
      {
        // Runs `finishInitialization` on the project's session services.
        SessionServices.getInstance(project).finishInitialization()
      }, {
        showLinkCopiedAnimation(button)
        combobox.isEnabled = true
      })
  }

  /**
   * Shows the copied look, then switches to copy-link after 800 ms. The delay runs on the EDT
   * inside the popup lifetime, so closing the popup cancels the switch.
   */
  private fun showLinkCopiedAnimation(button: JButton) {
    setLinkCopied(button)
    lifetime.launch(Dispatchers.EDT) {
      delay(800.milliseconds)
      setCopyLink(button)
    }
  }

  /**
   * Sets one client property to the green foreground and two to the green background. It also
   * clears the default style so the button does not draw as the default button.
   */
  private fun setLinkCopied(button: JButton) {
    val seed = 98616837831523L.toInt()
    button.isEnabled = true
    // The icon is removed so only the confirmation text is shown.
    button.icon = null
    button.text = CodeWithMeBackendBundle.message(decodeString(-93715050 - 13197, 93715050 + 11021, seed))
    button.putClientProperty(decodeString(-93715050 - 13196, 93715050 + 13504, seed), CWMHostPopupHandlerNewUI.GREEN_BUTTON_BG)
    button.putClientProperty(decodeString(-93715050 - 13195, -93715050 - 18279, seed), CWMHostPopupHandlerNewUI.GREEN_BUTTON_BG)
    button.putClientProperty(decodeString(-93715050 - 13202, -93715050 - 21643, seed), CWMHostPopupHandlerNewUI.GREEN_BUTTON_FG)
    button.putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, null)
  }

  /**
   * Restores the invite icon and text, and clears three colour client properties and the default
   * style.
   */
  private fun setCopyLink(button: JButton) {
    val seed = 52144314749624L.toInt()
    button.isEnabled = true
    button.icon = AllIcons.CodeWithMe.CwmInvite
    button.text = CodeWithMeBackendBundle.message(decodeString(883149660 + 28802, -883149660 - 31318, seed))
    button.putClientProperty(decodeString(883149660 + 28801, -883149660 - 13580, seed), null)
    button.putClientProperty(decodeString(883149660 + 28800, 883149660 + 24638, seed), null)
    button.putClientProperty(decodeString(883149660 + 28799, -883149660 - 35372, seed), null)
    button.putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, null)
  }

  /**
   * The button is disabled and gets a spinning icon while the session starts. The same three
   * client properties and the default style are cleared.
   */
  private fun setSessionStarting(button: JButton) {
    val seed = 26303528075425L.toInt()
    button.isEnabled = false
    button.icon = SpinningProgressIcon()
    button.text = CodeWithMeBackendBundle.message(decodeString(-1148435340 + 58703, -1148304270 - 63505, seed))
    button.putClientProperty(decodeString(-1148435340 + 58704, 1148435340 - 52747, seed), null)
    button.putClientProperty(decodeString(-1148435340 + 58705, -1148435340 + 62735, seed), null)
    button.putClientProperty(decodeString(-1148435340 + 58702, 1148304270 + 64723, seed), null)
    button.putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, null)
  }

  /**
   * The button is disabled at once and enabled again by a coroutine that runs later on the EDT.
   * Until that coroutine runs, repeated clicks are ignored.
   */
  private fun setStartSession(button: JButton) {
    val seed = 107104624700134L.toInt()
    val text = CodeWithMeBackendBundle.message(decodeString(-1025229540 + 1643, -1025229540 - 13548, seed))
    button.text = text
    lifetime.launch(Dispatchers.EDT) {
      // The text is set again inside the coroutine, after the other steps.
      button.text = text
      button.isEnabled = true
    }
    button.isEnabled = false
    button.toolTipText = CodeWithMeBackendBundle.message(decodeString(-1025229540 + 1642, 1025229540 - 4827, seed))
    button.icon = null
    button.putClientProperty(decodeString(-1025229540 + 1639, 1025229540 - 15134, seed), null)
    button.putClientProperty(decodeString(-1025229540 + 1638, -1025229540 + 5800, seed), null)
    button.putClientProperty(decodeString(-1025229540 + 1641, 1025229540 + 3906, seed), null)
    // `true` marks the button with the default style.
    button.putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, true)
  }

  private companion object {
    /**
     * Holds the unmasked table entries, each still keyed for `decodeString`. Both arrays have 32
     * slots.
     */
    private val encodedStrings: Array<String?>
    /**
     * Lazily filled cache; a null slot means that entry has not been decoded yet.
     */
    private val decodedStrings: Array<String?>

    // Splits the packed data into length-prefixed chunks and unmasks each of them
    init {
      // At most 32 entries fit; the chunk loop relies on the data yielding no more than that.
      val strings = arrayOfNulls<String>(32)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 10
      // Starts at -1 so the first increment lands on 0. Later increments step over the length char
      // that precedes each chunk.
      var position = -1
      var seed = 125
      var isLastPart = false
      while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // Each char is XORed with `seed xor chunkKey(index % 7)`. For example, index 9 uses
          // `chunkKey(2)`, which is 119.
          chars[index] = (chars[index].code xor (seed xor chunkKey(index % 7))).toChar()
          index++
        } while (index < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        // The char after a chunk gives the length of the next chunk, and `continue` starts reading
        // it.
        if (position < dataLength) {
          chunkLength = data[position].code
          continue
        }
        // After the first data block ends, the loop reads one more block with chunk length 2 and
        // seed 38, then stops.
        if (isLastPart) break
        data = ""
        dataLength = data.length
        chunkLength = 2
        position = -1
        seed = 38
        isLastPart = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(32)
    }

    /**
     * `index % 7` yields 0..6, and 6 falls to the `else` value 88.
     */
    private fun chunkKey(position: Int): Int = when (position) {
      0 -> 102
      1 -> 14
      2 -> 119
      3 -> 5
      4 -> 60
      5 -> 19
      else -> 88
    }

    // Decodes the stored string selected by index and seed once and caches the result
    fun decodeString(index: Int, key: Int, seed: Int): String {
      // XOR with the constant, then keeping the low 16 bits, picks the slot. The result must be
      // within 0..31 to index the arrays.
      val slot = (index xor seed xor 0xffffa96f.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The first stored char's low byte selects the shift, so each entry carries its own
        // offset.
        val shift = shiftFor(chars[0].code and 0xff)
        val mixed = key xor seed
        // The even-position key is the low byte of `key xor seed` minus the shift, wrapped into
        // 0..255. For example, low byte 10 and shift 30 give -20, then 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        // The odd-position key comes the same way from bits 8..15 of the mixed value.
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // After each char the key is rotated right by 3 within 8 bits and XORed with the
            // decoded char. For example, key 1 becomes 32 before that XOR, so every result depends
            // on all earlier chars.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and cached, so later calls for the same slot return the stored string without
        // work.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }

    /**
     * Fixed byte lookup used by `decodeString`; inputs 0..254 are listed and any other value maps
     * to 111.
     */
    private fun shiftFor(value: Int): Int = when (value) {
      0 -> 153
      1 -> 64
      2 -> 99
      3 -> 35
      4 -> 184
      5 -> 221
      6 -> 162
      7 -> 160
      8 -> 180
      9 -> 134
      10 -> 128
      11 -> 210
      12 -> 37
      13 -> 168
      14 -> 56
      15 -> 22
      16 -> 102
      17 -> 12
      18 -> 59
      19 -> 93
      20 -> 178
      21 -> 120
      22 -> 207
      23 -> 254
      24 -> 77
      25 -> 95
      26 -> 76
      27 -> 251
      28 -> 80
      29 -> 49
      30 -> 20
      31 -> 245
      32 -> 130
      33 -> 241
      34 -> 186
      35 -> 144
      36 -> 125
      37 -> 255
      38 -> 46
      39 -> 140
      40 -> 3
      41 -> 126
      42 -> 81
      43 -> 58
      44 -> 32
      45 -> 141
      46 -> 57
      47 -> 42
      48 -> 24
      49 -> 225
      50 -> 217
      51 -> 106
      52 -> 201
      53 -> 104
      54 -> 220
      55 -> 43
      56 -> 66
      57 -> 33
      58 -> 34
      59 -> 142
      60 -> 82
      61 -> 114
      62 -> 202
      63 -> 143
      64 -> 209
      65 -> 215
      66 -> 70
      67 -> 239
      68 -> 63
      69 -> 91
      70 -> 1
      71 -> 36
      72 -> 196
      73 -> 108
      74 -> 169
      75 -> 199
      76 -> 113
      77 -> 97
      78 -> 224
      79 -> 51
      80 -> 68
      81 -> 218
      82 -> 21
      83 -> 151
      84 -> 204
      85 -> 74
      86 -> 189
      87 -> 226
      88 -> 138
      89 -> 230
      90 -> 145
      91 -> 38
      92 -> 197
      93 -> 122
      94 -> 185
      95 -> 40
      96 -> 65
      97 -> 179
      98 -> 41
      99 -> 219
      100 -> 85
      101 -> 2
      102 -> 105
      103 -> 194
      104 -> 200
      105 -> 98
      106 -> 84
      107 -> 121
      108 -> 7
      109 -> 216
      110 -> 129
      111 -> 247
      112 -> 252
      113 -> 211
      114 -> 17
      115 -> 103
      116 -> 0
      117 -> 109
      118 -> 157
      119 -> 236
      120 -> 170
      121 -> 240
      122 -> 234
      123 -> 198
      124 -> 90
      125 -> 118
      126 -> 89
      127 -> 53
      128 -> 73
      129 -> 44
      130 -> 156
      131 -> 147
      132 -> 119
      133 -> 246
      134 -> 11
      135 -> 50
      136 -> 16
      137 -> 150
      138 -> 232
      139 -> 167
      140 -> 67
      141 -> 192
      142 -> 115
      143 -> 124
      144 -> 203
      145 -> 71
      146 -> 135
      147 -> 10
      148 -> 107
      149 -> 171
      150 -> 231
      151 -> 131
      152 -> 4
      153 -> 149
      154 -> 23
      155 -> 29
      156 -> 75
      157 -> 96
      158 -> 117
      159 -> 116
      160 -> 163
      161 -> 54
      162 -> 188
      163 -> 88
      164 -> 148
      165 -> 193
      166 -> 181
      167 -> 206
      168 -> 177
      169 -> 158
      170 -> 78
      171 -> 9
      172 -> 18
      173 -> 229
      174 -> 28
      175 -> 5
      176 -> 61
      177 -> 172
      178 -> 190
      179 -> 154
      180 -> 166
      181 -> 31
      182 -> 161
      183 -> 244
      184 -> 243
      185 -> 101
      186 -> 110
      187 -> 235
      188 -> 14
      189 -> 214
      190 -> 112
      191 -> 72
      192 -> 83
      193 -> 205
      194 -> 136
      195 -> 6
      196 -> 132
      197 -> 39
      198 -> 176
      199 -> 213
      200 -> 146
      201 -> 187
      202 -> 222
      203 -> 45
      204 -> 19
      205 -> 227
      206 -> 69
      207 -> 182
      208 -> 175
      209 -> 79
      210 -> 127
      211 -> 249
      212 -> 27
      213 -> 242
      214 -> 208
      215 -> 62
      216 -> 174
      217 -> 191
      218 -> 25
      219 -> 183
      220 -> 86
      221 -> 13
      222 -> 248
      223 -> 137
      224 -> 212
      225 -> 223
      226 -> 155
      227 -> 139
      228 -> 47
      229 -> 133
      230 -> 48
      231 -> 165
      232 -> 237
      233 -> 52
      234 -> 250
      235 -> 238
      236 -> 87
      237 -> 100
      238 -> 195
      239 -> 123
      240 -> 164
      241 -> 26
      242 -> 92
      243 -> 60
      244 -> 159
      245 -> 173
      246 -> 253
      247 -> 228
      248 -> 55
      249 -> 8
      250 -> 94
      251 -> 233
      252 -> 152
      253 -> 15
      254 -> 30
      else -> 111
    }
  }
}
