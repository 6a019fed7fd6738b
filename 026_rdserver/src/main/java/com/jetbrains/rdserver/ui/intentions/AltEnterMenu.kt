/*
 * Builds the client-side model of the Alt+Enter intention popup for one project session and
 * editor, and carries out the client's execute, preview and submenu-expand requests. createModel
 * turns the cached intentions into numbered menu items and installs the request handlers; every
 * conversion path records each number in actionsById, and top-level conversions also record it in
 * itemsById. Later requests arrive with only a number, so both maps must stay filled for as long
 * as the model is in use. Log texts are stored encoded in the companion object and decoded through
 * decodeString.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewComputable
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.openapi.util.Iconable
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.ide.model.popups.RdCustomizableIntentionActionProperties
import com.jetbrains.ide.model.popups.RdDefaultPopupWindowContext
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.ide.model.popups.RdPopupMenuModelItems
import com.jetbrains.ide.model.popups.RdPopupSubmenuModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.ui.util.stringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.toRichAttributedText
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import javax.swing.Icon

class AltEnterMenu(private val session: ClientProjectSession, private val editor: Editor) {
  /**
   * Holds only items converted from CachedIntentions (top level), so submenu expansion and fix
   * offsets can be resolved just for those numbers.
   */
  private val itemsById = mutableMapOf<Int, IntentionActionWithTextCaching>()
  /**
   * Holds every number handed out, top-level and child alike, and is the map execute and preview
   * look actions up in.
   */
  private val actionsById = mutableMapOf<Int, IntentionAction>()
  
  /**
   * Handlers are installed before isPrepared is set to true, so the client cannot act on a model
   * that is not yet wired. The preview handler is attached only here; submenus get an execute
   * handler and no preview handler.
   */
  fun createModel(lifetime: Lifetime, cachedIntentions: CachedIntentions): RdPopupMenuModel {
    val model = RdPopupMenuModel(emptyList(), RdDefaultPopupWindowContext(), null, true, true)
    val items = convertItems(cachedIntentions, session)
    model.items.set(RdPopupMenuModelItems(items, 0, 0))
    model.executeItem.setSuspendPreserveClientId { handlerLifetime, actionId -> executeItem(handlerLifetime, actionId) }
    model.previewItem.setSuspendPreserveClientId { handlerLifetime, actionId -> previewItem(handlerLifetime, actionId) }
    // Each expand request gets a fresh submenu built from the item's option actions. Those
    // children are given new numbers here even though doConvertItem already converted the same
    // options as inline children.
    model.expandSubmenu.viewNotNull(lifetime) { itemLifetime, expandRequest ->
      val item = itemsById[expandRequest.expandedItem]
      if (item == null) {
        LOG.debug("${decodeString(545775480 + 1267, 545775480 - 21309, 56290387158789L.toInt())}${expandRequest.expandedItem}")
        return@viewNotNull
      }
      LOG.debug("${decodeString(545775480 + 1277, 545775480 - 20879, 56290387158789L.toInt())}${expandRequest.expandedItem}")
      val submenuModel = RdPopupSubmenuModel(null, true, true)
      val children = convertItems(item.optionActions, session)
      submenuModel.items.set(RdPopupMenuModelItems(children, 0, 0))
      submenuModel.executeItem.setSuspendPreserveClientId { handlerLifetime, childActionId -> executeItem(handlerLifetime, childActionId) }
      submenuModel.isPrepared.set(true) // set model ready state
      expandRequest.submenu.set(submenuModel)
    }
    model.isPrepared.set(true) // set model ready state
    return model
  }

  /**
   * Returns true when there is nothing left to run: no such number, an ended lifetime, or a
   * disposed project or editor. Returns false when the action cannot be used in dumb mode or no
   * PSI file is found. Otherwise it returns the result of the UI helper call. Hints are hidden
   * before the checks, so they are hidden even when nothing runs.
   */
  private suspend fun executeItem(lifetime: Lifetime, id: Int): Boolean {
    val action = actionsById[id] ?: return true
    HintManager.getInstance().hideAllHints()

    if (lifetime.isNotAlive) return true
    if (session.project.isDisposed) return true
    if (editor.isDisposed) return true
    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) return false

    // Documents are committed before the file is read, so the action sees PSI that matches the
    // editor text.
    val file = constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      PsiUtilBase.getPsiFileInEditor(editor, session.project)
    } ?: return false

    return BackendFeelLuckyUiHelper.getInstance(session.appSession).executeWithUiInteractionMarker(
      IntentionActionFeelLuckyUiMarker.createToken(action)) {
      // The invocation runs in a non-cancelable section, so a cancellation arriving mid-way cannot
      // leave an intention half applied.
      Cancellation.withNonCancelableSection().use {
        ShowIntentionActionsHandler.chooseActionAndInvoke(file, editor, action, action.text)
      }
    }
  }

  /**
   * Uses the same guards as executeItem, but every failing case yields null. The preview is
   * computed inside one read action with committed documents.
   */
  private suspend fun previewItem(lifetime: Lifetime, id: Int): RdIntentionPreviewInfo? {
    val action = actionsById[id] ?: return null
    HintManager.getInstance().hideAllHints()
    
    if (lifetime.isNotAlive) return null
    if (session.project.isDisposed) return null
    if (editor.isDisposed) return null
    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) return null
    
    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      val file = PsiUtilBase.getPsiFileInEditor(editor, session.project) ?: return@constrainedReadAction null
      val item = itemsById[id]
      // Child items are not in itemsById, so their preview gets fixOffset -1.
      val fixOffset = item?.fixOffset ?: -1
      val preview = IntentionPreviewComputable(session.project, action, file, editor, fixOffset).call()
      // A null conversion is only traced, and only when trace logging is enabled. The log line
      // names the preview's runtime class and the preview itself.
      preview.toRd().also {
        if (it == null && LOG.isTraceEnabled) {
          LOG.trace("${decodeString(-1066647660 - -12009, 1066647660 - 5652, 91919823432978L.toInt())}${preview::class.java.simpleName}${decodeString(-1066647660 - -12010, 1066647660 - 448, 91919823432978L.toInt())}$preview")
        }
      }
    }
  }

  /**
   * Unsupported actions are dropped before conversion, so they never get a number.
   */
  private fun convertItems(cachedIntentions: CachedIntentions, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    return cachedIntentions.allActions.filter { 
      isSupported(it.action, session)
    }.map {
      convertItem(it, cachedIntentions.getIcon(it), getKind(cachedIntentions, it), session)
    }
  }
  
  /**
   * The checks run in a fixed order and the first match wins. For example, an action present in
   * both errorFixes and inspectionFixes is reported as ErrorFix. An action found in none of the
   * lists becomes Other.
   */
  private fun getKind(cachedIntentions: CachedIntentions, action: IntentionActionWithTextCaching) =
    when {
      cachedIntentions.errorFixes.contains(action) -> RdPopupMenuItemKind.ErrorFix
      cachedIntentions.inspectionFixes.contains(action) -> RdPopupMenuItemKind.InspectionFix
      cachedIntentions.intentions.contains(action) -> RdPopupMenuItemKind.Intention
      cachedIntentions.gutters.contains(action) -> RdPopupMenuItemKind.Gutter
      cachedIntentions.notifications.contains(action) -> RdPopupMenuItemKind.Notification
      else -> RdPopupMenuItemKind.Other
    }

  /**
   * The action is unwrapped from any delegate before its priority is read. An action that is not a
   * PriorityAction, or has an unmatched priority, gets null.
   */
  private fun getPriority(intention: IntentionAction): RdPopupMenuItemPriority? =
    when ((IntentionActionDelegate.unwrap(intention) as? PriorityAction)?.priority) {
      PriorityAction.Priority.TOP -> RdPopupMenuItemPriority.TOP
      PriorityAction.Priority.HIGH -> RdPopupMenuItemPriority.HIGH
      PriorityAction.Priority.NORMAL -> RdPopupMenuItemPriority.NORMAL
      PriorityAction.Priority.LOW -> RdPopupMenuItemPriority.LOW
      PriorityAction.Priority.BOTTOM -> RdPopupMenuItemPriority.BOTTOM
      else -> null
    }

  private fun convertItem(
    item: IntentionActionWithTextCaching, icon: Icon?,
    kind: RdPopupMenuItemKind,
    session: ClientProjectSession
  ): RdPopupMenuModelItem {
    // Numbers come from the companion's idCounter rather than a per-menu counter, so an expanded
    // submenu's numbers never collide with ones already issued.
    val itemId = idCounter.incrementAndGet()
    itemsById[itemId] = item
    actionsById[itemId] = item.action
    return doConvertItem(item.action, itemId, icon, item.optionActions, kind, session)
  }

  private fun tryGetActionId(intention: IntentionAction): String? {
    return if (intention is AnAction) ActionManager.getInstance().getId(intention)
    else null
  }
  
  private fun isSupported(action: IntentionAction, projectSession: ClientProjectSession): Boolean {
    // the controller gets every action, other sessions get all but inspection runs
    if (projectSession.isController) return true
    return action !is RunInspectionIntention
  }

  /**
   * Converts child intentions recursively. Each child is passed an empty child list, so the
   * nesting stops at one level below the caller.
   */
  private fun convertItems(intentions: List<IntentionAction>, session: ClientProjectSession): List<RdPopupMenuModelItem> =
    intentions.filter {
      isSupported(it, session)
    }.map {
      convertItem(it, emptyList(), session)
    }

  private fun convertItem(
    intention: IntentionAction,
    children: List<IntentionAction>,
    session: ClientProjectSession
  ): RdPopupMenuModelItem {
    // The icon is taken only from Iconable actions, with flags 0; any other action has no icon.
    val icon = (intention as? Iconable)?.getIcon(0)
    val itemId = idCounter.incrementAndGet()
    actionsById[itemId] = intention
    return doConvertItem(intention, itemId, icon, children, RdPopupMenuItemKind.Other, session)
  }

  /**
   * Builds the wire item. Only the first string of the shortcut presentation is shown. An item is
   * marked as a submenu provider exactly when it has children. Customization properties are sent
   * only for CustomizableIntentionAction.
   */
  private fun doConvertItem(intention: IntentionAction, actionId: Int, icon: Icon?, children: List<IntentionAction>, kind: RdPopupMenuItemKind, session: ClientProjectSession): RdPopupMenuModelItem {
    val customizationCapabilities = if (intention is CustomizableIntentionAction)
      RdCustomizableIntentionActionProperties(intention.isShowIcon(), intention.isSelectable(), intention.isShowSubmenu, intention.tooltipText)
    else null
    return RdPopupMenuModelItem(actionId,
                                icon?.toModel(),
                                null,
                                intention.text.toRichAttributedText(),
                                IntentionActionWithTextCaching.getShortcutSet(intention)?.stringPresentation?.firstOrNull()?.toRichAttributedText(),
                                tryGetActionId(intention),
                                null,
                                null,
                                hideWhenDisabled = false,
                                shouldIncludeInRecentlyUsedMenu = true,
                                isSelected = false,
                                isSubmenuProvider = children.isNotEmpty(),
                                children = convertItems(children, session),
                                kind = kind,
                                priority = getPriority(intention),
                                customizationCapabilities = customizationCapabilities)
  }

  companion object {
    // Log texts are kept encrypted and decoded on first use.
    private val chunkMasks = intArrayOf(11, 37, 118, 25, 110, 10, 107)

    private val keyOffsets = intArrayOf(
      249, 196, 238, 181, 232, 50, 128, 131, 140, 155,
      95, 78, 159, 25, 61, 27, 134, 63, 68, 143,
      76, 132, 245, 210, 115, 88, 14, 44, 71, 112,
      48, 38, 36, 45, 12, 200, 113, 17, 96, 139,
      3, 242, 142, 47, 43, 149, 189, 229, 79, 171,
      6, 193, 227, 162, 213, 58, 120, 203, 208, 107,
      160, 236, 83, 5, 173, 182, 133, 230, 202, 10,
      144, 165, 92, 223, 169, 62, 138, 49, 34, 125,
      126, 21, 146, 31, 174, 19, 240, 81, 82, 101,
      226, 145, 117, 98, 33, 20, 75, 122, 190, 185,
      104, 233, 91, 215, 41, 241, 216, 54, 111, 84,
      89, 93, 40, 170, 87, 222, 37, 121, 197, 73,
      243, 154, 219, 225, 51, 218, 59, 153, 0, 29,
      116, 135, 9, 239, 60, 156, 220, 56, 176, 192,
      100, 224, 252, 198, 246, 109, 228, 212, 64, 4,
      2, 177, 77, 147, 187, 235, 157, 164, 53, 42,
      254, 172, 13, 248, 152, 186, 183, 72, 166, 69,
      150, 163, 175, 39, 124, 99, 11, 85, 1, 67,
      221, 206, 180, 250, 127, 209, 28, 244, 136, 23,
      90, 217, 46, 18, 86, 195, 231, 151, 8, 80,
      57, 148, 253, 188, 66, 52, 110, 106, 251, 255,
      247, 129, 32, 123, 74, 204, 70, 179, 130, 97,
      118, 201, 184, 214, 178, 105, 24, 103, 15, 22,
      207, 137, 119, 158, 55, 205, 30, 141, 26, 168,
      199, 108, 102, 35, 114, 237, 65, 16, 234, 94,
      7, 191, 194, 167, 161, 211
    )

    private val encryptedStrings: Array<String?>
    /**
     * Caches decoded texts by slot; a null entry means that slot has not been decoded yet.
     */
    private val decryptedStrings = arrayOfNulls<String>(19)

    init {
      val strings = arrayOfNulls<String>(19)
      val count = unpackStrings("", 7, 36, strings, 0)
      unpackStrings("", 31, 45, strings, count)
      encryptedStrings = strings
    }

    // A blob is a row of chunks; every chunk after the first is preceded by a char holding its length.
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor chunkMasks[i % 7])).toChar()
        }
        into[count++] = String(chars).intern()
        pos += length
        if (pos >= blob.length) return count
        // The length prefix is read as a raw char code and is not masked.
        length = blob[pos].code
        pos++
      }
    }

    /**
     * The slot comes from index, key and a constant, limited to 16 bits. It must fall in 0..18
     * because both arrays have 19 entries. A repeated call returns the cached string.
     */
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      val slot = (index xor key xor 0x37e) and 0xffff
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The offset is picked by the low byte of the still-encoded first character, before any
      // character is changed.
      val offset = keyOffsets[chars[0].code and 0xff]
      val mixed = seed xor key
      // Adding 256 keeps each key in 0..255 after subtracting the offset. For example, 10 - 200 =
      // -190 becomes 66.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate running keys. After each use, the key is rotated right
      // by 3 within 8 bits and XORed with the decoded character. For example, a key of 0x01
      // rotates to 0x20. Every later character therefore depends on all earlier ones at the same
      // parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decryptedStrings[slot] = decoded
      return decoded
    }
  }
}
