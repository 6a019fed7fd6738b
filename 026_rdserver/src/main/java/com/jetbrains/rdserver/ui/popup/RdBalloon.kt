/*
 * Implements the platform Balloon interface on the backend by converting the balloon's Swing
 * content into a BeBalloon model and publishing it in the session's shared beBalloons map under a
 * per-instance integer key, instead of painting anything locally. The show method runs its gating
 * checks, registers the content with a ShowingContainer, builds the model, attaches position
 * context through enrichContext, and subscribes to the model's hideWithResult signal and to
 * removals from the map. Every close path (hide, dispose, model signal, map removal) goes through
 * hideAndDispose, which uses the nested lifetime as a one-shot guard. Trace messages are produced
 * by decryptString from the companion string table.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.ide.DataManager
import com.intellij.ide.ui.ShowingContainer
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonListener
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.status.InfoAndProgressPanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.PositionTracker
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.rd.ide.model.BeBalloon
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorGutterContext
import com.jetbrains.rd.platform.util.project
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.editors.getTextControlId
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings

import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.ActionListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger

import javax.swing.JComponent
import javax.swing.JLayeredPane

/**
 * getPreferredSize always reports zero and setBounds ignores its argument, so size and layout
 * changes reach the model only through the updateLayout signal.
 */
class RdBalloon internal constructor(private val session: ClientAppSession, private val settings: RdBalloonSettings) : Balloon {
  private val beBalloons: IMutableViewableMap<Int, BeBalloon> = BackendPopupModelHost.getInstance(session).uiModel.beBalloons
  /**
   * Nested in the popup model host's lifetime, so ending the host also ends this balloon; the
   * content conversion and both subscriptions made in show are tied to it, and its liveness drives
   * isDisposed, wasFadedOut and the re-entry guard in hideAndDispose.
   */
  private val lifetimeDefinition = defineNestedLifetime(BackendPopupModelHost.getInstance(session))
  private val lifetime: Lifetime = lifetimeDefinition.lifetime
  /**
   * Shared counter, so each instance gets a distinct map key; the first balloon created gets 1.
   */
  private val balloonRdMapId = idCounter.incrementAndGet()
  /**
   * Assigned only when show gets past its checks; while it is null, revalidate does nothing.
   */
  private var balloonBeModel: BeBalloon? = null
  /**
   * Copy-on-write so the fire methods can iterate while listeners are added; adding the same
   * listener twice keeps one entry.
   */
  private val myPopupListeners = CopyOnWriteArraySet<JBPopupListener>()
  private var myOnClickListener: ActionListener? = null
  /**
   * A getter, so the publisher is looked up again on every access.
   */
  private val balloonListener get() = ApplicationManager.getApplication().messageBus.syncPublisher(BalloonListener.TOPIC)

  /**
   * True from a completed show until hideAndDispose, so a second show call on a live balloon is
   * ignored.
   */
  private var isShown = false
  private var showingContainer: ShowingContainer? = null

  override fun getPreferredSize() = Dimension(0, 0)
  override fun setBounds(bounds: Rectangle?) {}

  override fun addListener(listener: JBPopupListener) {
    myPopupListeners.add(listener)
  }

  private fun fireBeforeShown() {
    for (listener in myPopupListeners) {
      listener.beforeShown(LightweightWindowEvent(this))
    }
  }

  private fun fireOnClosed(isOk: Boolean) {
    for (listener in myPopupListeners) {
      listener.onClosed(LightweightWindowEvent(this, isOk))
    }
  }

  override fun show(target: RelativePoint?, preferredPosition: Balloon.Position?) {
    show(PositionTracker.Static(target), preferredPosition)
  }

  override fun show(pane: JLayeredPane?) {
    // A null pane throws here; the balloon is anchored at the pane's top-left corner with position
    // above.
    show(RelativePoint(pane!!, Point(0, 0)), Balloon.Position.above)
  }

  override fun showInCenterOf(component: JComponent?) {
    val size = component!!.size
    // The anchor is the component's centre, for example a 200x100 component gives the point (100,
    // 50).
    show(RelativePoint(component, Point(size.width / 2, size.height / 2)), Balloon.Position.above)
  }

  override fun show(tracker: PositionTracker<Balloon>?, preferredPosition: Balloon.Position?) {
    // Reused as the third argument of every decryptString call in this method.
    val stringKey = 59648703781057L.toInt()
    logger.trace(decryptString(197983125, -197960161, stringKey))

    // Both marker checks return before listeners, state or the model are touched, so such content
    // is never published by this class.
    val isFakeBalloon = settings.content.getClientProperty(InfoAndProgressPanel.FAKE_BALLOON)
    if (isFakeBalloon != null) {
      logger.trace(decryptString(197983124, -197957633, stringKey))
      return
    }
    val isNotification = settings.content.getClientProperty(NotificationsManagerImpl.NOTIFICATION_BALLOON_FLAG)
    if (isNotification != null) {
      logger.trace(decryptString(197983123, -197966336, stringKey))
      return
    }

    if (isShown) {
      logger.trace(decryptString(197983122, 197953690, stringKey))
      return
    }

    // Skips only when the tracker has a component and that component is invisible; a null tracker
    // or null component lets show continue.
    val skip = tracker?.component?.let { !it.isVisible } == true
    if (skip) {
      logger.trace(decryptString(197983121, -197953680, stringKey))
      return
    }

    // Listeners run beforeShown while isShown is still false.
    fireBeforeShown()

    isShown = true

    // Project stays null when there is no tracker or component, and that null is passed to
    // ShowingContainer.getInstance as is.
    val project = tracker?.component?.let { c ->
      val context = DataManager.getInstance().getDataContext(c)
      context.project
    }
    showingContainer = ShowingContainer.getInstance(project)
    showingContainer?.add(settings.content)

    // Conversion is bound to this balloon's lifetime, so the converted bindings end when the
    // balloon closes.
    val control = BeBehaviorControl(
      toBeModel(
        settings.content,
        TrackOptions(session, conversionContext = BeConversionContext.POPUP),
        lifetime
      )
    )
    val balloon = BeBalloon(control, settings.toBeModel())
    // Position context is set before the model is put into the map, so it is published together
    // with the content.
    enrichContext(balloon, tracker, preferredPosition)
    balloonBeModel = balloon

    // The client's hide signal carries the ok flag that is passed on to popup listeners.
    balloon.hideWithResult.advise(lifetime) {
      logger.trace { "${decryptString(1870167475, -1870152453, 69262512774898L.toInt())}$it" }
      hideAndDispose(it)
    }
    // Fires for every key in the shared map; only removal of this balloon's own key closes it, and
    // other balloons' changes just log.
    beBalloons.adviseAddRemove(lifetime) { kind, key, _ ->
      logger.trace {
        "${decryptString(-2044871619, -2044859467, 62713067577201L.toInt())}$kind" +
          "${decryptString(-2044871620, 2044876630, 62713067577201L.toInt())}$key"
      }
      if ((key == balloonRdMapId) && kind == AddRemove.Remove) {
        logger.trace { "${decryptString(-2044871621, 2044858037, 62713067577201L.toInt())}$key" }
        hideAndDispose(false)
      }
      else {
        logger.trace(decryptString(-2044871622, 2044854562, 62713067577201L.toInt()))
      }
    }

    logger.trace {
      "${decryptString(197983135, 197970998, stringKey)}$balloonRdMapId${decryptString(197983134, -197954414, stringKey)}"
    }
    // Published only after both subscriptions exist, so a removal of this key cannot be missed.
    beBalloons[balloonRdMapId] = balloon

    balloon.updateLayout.fire(Unit)

    balloonListener.balloonShown(this)
  }

  /**
   * Leaves the context unset when there is no tracker or recalculateLocation yields null.
   */
  private fun enrichContext(beBalloon: BeBalloon, tracker: PositionTracker<Balloon>?, preferredPosition: Balloon.Position?) {
    val point = tracker?.recalculateLocation(this) ?: return
    val about = point.originalPoint
    val preferredPosBe = BeUtil.toBePosition(preferredPosition)

    // A static tracker carries no component of its own, so the component comes from the resolved
    // point.
    val comp = when(tracker) {
      is PositionTracker.Static -> point.originalComponent
      else -> tracker?.component
    }

    when (comp) {
      is EditorComponentImpl -> {
        // A ready-made editor context from the point is used as is; any other result falls through
        // to building one from the editor.
        val pointContext = BeBackendContextProvider.getPointContext(session, point, null)
        when (pointContext) {
          is BePopupPositionEditorContext -> {
            beBalloon.context.set(pointContext)
            return
          }
          else -> {
          }
        }

        val editorImpl = comp.editor
        // Without a text control id no context is set.
        val textId = editorImpl.getTextControlId() ?: return
        // The anchor hint is a visual position and is converted to a logical line and column
        // before being sent.
        val partPopupPositionHint = editorImpl.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION)
        val model = if (partPopupPositionHint == null) {
          BePopupPositionEditorContext(textId, preferredPosBe)
        } else {
          val logicalPosition = editorImpl.visualToLogicalPosition(partPopupPositionHint)

          val anchor = BeEditorAnchor(
            logicalPosition.line,
            logicalPosition.column,
            logicalPosition.leansForward
          )
          BePopupPositionEditorAnchorContext(anchor, textId, preferredPosBe)
        }
        beBalloon.context.set(model)
      }
      is EditorGutterComponentEx -> {
        // Gutter balloons need an EditorImpl with a synchronizer and text id; if any is missing,
        // no context is set.
        val editor = (comp.editor as? EditorImpl) ?: return

        val editorSynchronizer = BackendEditorHost.getSynchronizer(editor) ?: return
        val textId = editorSynchronizer.textControlId ?: return
        val logical = editor.xyToLogicalPosition(about)

        // Only the line is taken from the point; the column is fixed at 0.
        val model = BePopupPositionEditorGutterContext(logical.line, 0, textId, preferredPosBe)
        beBalloon.context.set(model)
      }
      else -> {
        // A null point context leaves the balloon without context.
        BeBackendContextProvider.getPointContext(session, point, null, preferredPosBe)?.let {
          beBalloon.context.set(it)
        }
      }
    }
  }

  override fun hide() {
    logger.trace(decryptString(-988895690, -988895802, 39233537344877L.toInt()))
    hideAndDispose(false)
  }

  override fun hide(ok: Boolean) {
    val stringKey = 51053998187229L.toInt()
    logger.trace("${decryptString(-278068859, 278041277, stringKey)}$ok${decryptString(-278068860, 278039782, stringKey)}")
    hideAndDispose(ok)
  }

  /**
   * Order matters: state is cleared and the lifetime ends before listeners hear onClosed, and the
   * map entry is removed last.
   */
  private fun hideAndDispose(ok: Boolean) {
    val stringKey = 27873166818298L.toInt()
    logger.trace("${decryptString(-1170941764, 1170953534, stringKey)}$ok")
    // Makes every later call a no-op, including the re-entry from Disposer.dispose(this) through
    // dispose().
    if (lifetimeDefinition.isNotAlive) {
      logger.trace(decryptString(-1170941763, 1170953825, stringKey))
      return
    }
    logger.trace(decryptString(-1170941762, -1170941621, stringKey))
    isShown = false
    showingContainer?.remove(settings.content)
    logger.trace(decryptString(-1170941761, -1170948055, stringKey))

    // Terminating first ends the map subscription, so removing the key below does not call back
    // into this method, and listeners already see isDisposed as true.
    lifetimeDefinition.terminate()

    fireOnClosed(ok)

    logger.trace("${decryptString(-1170941768, 1170939110, stringKey)}$balloonRdMapId${decryptString(-1170941767, -1170939622, stringKey)}")
    beBalloons.remove(balloonRdMapId)

    // Calls dispose, which re-enters hideAndDispose and returns at the guard above.
    Disposer.dispose(this)
  }

  override fun setAnimationEnabled(enabled: Boolean) {}

  /**
   * Goes back to false after closing, while wasFadedOut stays true.
   */
  override fun wasFadedIn(): Boolean {
    return isShown
  }

  override fun wasFadedOut(): Boolean {
    return !lifetime.isAlive
  }

  override fun isDisposed(): Boolean {
    return !lifetime.isAlive
  }

  override fun setTitle(title: String?) {
    // Only updates settings; nothing here pushes the new title to a model that is already
    // published.
    settings.title = title
  }

  override fun dispose() {
    hideAndDispose(false)
  }

  override fun revalidate() {
    balloonBeModel?.updateLayout?.fire(Unit)
  }

  override fun revalidate(tracker: PositionTracker<Balloon>) {
    // The tracker argument is ignored; both overloads just ask the published model to relayout.
    balloonBeModel?.updateLayout?.fire(Unit)
  }

  fun setOnClickListener(onClickListener: ActionListener?) {
    myOnClickListener = onClickListener
  }
  companion object {
    // Per-position XOR keys used when unpacking the string table
    private val BLOB_KEYS = intArrayOf(12, 74, 27, 125, 114, 41, 107)

    // Substitution table picked by the first character of a packed entry
    private val SHIFT_TABLE = intArrayOf(
      46, 208, 0, 61, 206, 134, 104, 82, 63, 68,
      129, 36, 17, 154, 6, 85, 32, 50, 189, 140,
      236, 203, 176, 66, 254, 40, 10, 24, 193, 216,
      212, 37, 58, 71, 45, 81, 113, 179, 120, 201,
      132, 9, 195, 250, 14, 88, 173, 182, 209, 91,
      197, 202, 151, 70, 110, 138, 18, 241, 13, 131,
      230, 106, 90, 11, 155, 243, 251, 242, 124, 139,
      146, 252, 153, 111, 204, 169, 253, 228, 128, 8,
      240, 135, 53, 248, 172, 130, 75, 112, 190, 78,
      156, 19, 168, 80, 181, 47, 165, 188, 30, 158,
      247, 137, 62, 98, 52, 214, 127, 221, 125, 142,
      20, 143, 198, 83, 79, 226, 211, 192, 103, 42,
      217, 200, 16, 116, 191, 196, 60, 93, 95, 144,
      49, 145, 249, 161, 59, 108, 114, 3, 69, 224,
      170, 22, 43, 34, 255, 218, 26, 97, 5, 86,
      84, 187, 38, 118, 28, 207, 175, 163, 229, 51,
      235, 166, 149, 33, 157, 184, 77, 117, 194, 159,
      73, 227, 109, 122, 92, 225, 21, 234, 56, 54,
      223, 123, 115, 64, 89, 233, 183, 74, 180, 205,
      55, 76, 167, 105, 238, 210, 44, 72, 100, 245,
      199, 152, 23, 215, 178, 41, 96, 39, 160, 25,
      35, 237, 246, 213, 147, 15, 244, 121, 141, 48,
      222, 4, 186, 232, 99, 133, 219, 162, 220, 57,
      171, 31, 185, 231, 1, 65, 177, 7, 87, 67,
      148, 150, 102, 164, 107, 2, 101, 12, 126, 119,
      94, 29, 174, 136, 27, 239
    )

    // Packed string table; entries are decoded lazily by decryptString
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Cache of decoded entries, indexed the same way as the packed table of 31 entries.
     */
    private val decryptedStrings = arrayOfNulls<String>(31)

    private val logger = logger<RdBalloon>()
    private val idCounter = AtomicInteger()

    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(31)
      // The second call continues at the index returned by the first, so both blobs fill one array
      // in sequence.
      val count = unpackBlob("", 7, 114, strings, 0)
      unpackBlob("", 28, 111, strings, count)
      return strings
    }

    // Each segment is followed by one character holding the length of the next segment
    private fun unpackBlob(blob: String, firstLength: Int, xorBase: Int, target: Array<String?>, startIndex: Int): Int {
      // Each segment's characters are XORed with xorBase combined with BLOB_KEYS cycling every 7
      // positions, restarting at each segment; for example position 8 uses BLOB_KEYS[1].
      var index = startIndex
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (xorBase xor BLOB_KEYS[i % BLOB_KEYS.size])).toChar()
        }
        target[index++] = String(chars).intern()
        pos += length
        // Returns the next free index once the blob is consumed; otherwise the next character
        // gives the length of the next segment.
        if (pos >= blob.length) return index
        length = blob[pos].code
        pos++
      }
    }

    private fun decryptString(selector: Int, seed: Int, key: Int): String {
      // The table index comes from selector and key masked to 16 bits, and valid calls must land
      // in 0..30.
      val index = (selector xor key xor 0x2356) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // The first character's low byte selects the shift subtracted from both starting keys.
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      // Low byte of seed xor key minus the shift, wrapped into 0..255; for example a low byte of
      // 10 with shift 46 gives -36, then 220.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        // Even and odd positions keep separate running keys, each rotated right by 3 within a byte
        // and XORed with the decoded character, so every output depends on all earlier characters
        // of the same parity.
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }
  }
}
