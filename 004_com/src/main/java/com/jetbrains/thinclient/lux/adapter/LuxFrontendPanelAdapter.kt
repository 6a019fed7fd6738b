/*
 * Binds a Swing LuxFrontendPanel to its LxPanel model in both directions. Size limits, preferred
 * size, cursor and local components flow from the model into the panel. The panel's visibility,
 * screen position, size and graphics configuration are written back into the model. Each value
 * that crosses in either direction is also reported by name to signalListeners. Size writes pass
 * through a MergingUpdateQueue whose delay follows a registry value, and the delayed write is
 * launched on the EDT. Painting is delegated to a LuxRenderer, which is refreshed when the panel
 * starts showing, when it is made visible and when the graphics configuration changes.
 */
package com.jetbrains.thinclient.lux.adapter

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.ui.ScreenUtil
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.framework.impl.startAndAdviseSuccess
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.ide.model.LxWindow
import com.jetbrains.rd.platform.codeWithMe.diagnostics.statistics.entity.EntityStatistics
import com.jetbrains.rd.platform.codeWithMe.diagnostics.wire.WireStatsLevel
import com.jetbrains.rd.platform.codeWithMe.lux.fromLx
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.thinclient.lux.LuxClientService
import com.jetbrains.thinclient.lux.local.LuxFrontendLocalComponentBinder
import com.jetbrains.thinclient.lux.rendering.LuxRenderer
import com.jetbrains.thinclient.lux.rendering.LuxRendererListener
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel.LuxComponentSignalListener
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import com.jetbrains.thinclient.unattendedHost.toModel
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.event.HierarchyEvent
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The given lifetime bounds every model subscription, the registry listener, launched coroutines
 * and the renderer.
 */
internal class LuxFrontendPanelAdapter(
    private val lifetime: Lifetime,
    private val panel: LuxFrontendPanel,
    private val model: LxPanel,
) {
  private val logger = logger<LuxFrontendPanelAdapter>()
  /**
   * When this logger's trace level is on, setVisible, updatePositionForModel, doUpdateSizeForModel
   * and forceHostToRepaint log a fresh Throwable, so the caller's stack appears in the log.
   */
  private val paranoidLogger = Logger.getInstance(
    decodeString(1321185600 - 9320, 1321185600 - 4997, 71233353793266L.toInt()) + LuxFrontendPanelAdapter::class.java.name)
  /**
   * The service is looked up again on each access rather than stored in a field.
   */
  private val clientService: LuxClientService get() = LuxClientService.getInstance()
  /**
   * Its integer is the merging span of resizingQueue, which MergingUpdateQueue treats as
   * milliseconds. A value of zero makes updateSizeForModel bypass the queue entirely.
   */
  private val resizingTimespan = Registry.get(decodeString(1321185600 - 9318, -1321185600 - -8845, 71233353793266L.toInt()))

  /**
   * Collapses bursts of size writes: ResizeUpdate.canEat lets a queued ResizeUpdate absorb the
   * next one, so at most one write runs per span. ANY_COMPONENT lets updates run in any modality
   * state.
   */
  private val resizingQueue = MergingUpdateQueue(
    name = decodeString(1321185600 - 9317, 1321185600 - 7964, 71233353793266L.toInt()),
    mergingTimeSpan = resizingTimespan.asInteger(),
    isActive = true,
    modalityStateComponent = MergingUpdateQueue.ANY_COMPONENT,
  )

  /**
   * Draws model.graphics into the panel and lives as long as the adapter's lifetime.
   */
  private val renderer = LuxRenderer(lifetime, panel, model.graphics)

  /**
   * Public and mutable; notifications walk it in insertion order and nothing removes duplicates.
   */
  val signalListeners = mutableListOf<LuxComponentSignalListener>()

  /**
   * Stays null until enableStatisticsGathering succeeds.
   */
  var statisticsData: EntityStatistics? = null
    private set

  init {
    // Each size limit from the model is copied to the panel, and revalidate makes the layout
    // recompute. The string concatenation runs only when trace is enabled.
    model.minimumSize.advise(lifetime) { minSize ->
      if (logger.isTraceEnabled) {
        logger.trace(decodeString(79166280 - (-26188).toChar().code, -79166280 - -(-2449).toChar().code, 27526524523429L.toInt()) +
                     minSize +
                     decodeString(79166280 - (-26195).toChar().code, -79166280 - -(-6405).toChar().code, 27526524523429L.toInt()) +
                     model.location)
      }
      notifyListenersReceived(decodeString(79166280 - (-26211).toChar().code, 79166280 - (-18043).toChar().code, 27526524523429L.toInt()), minSize)
      panel.minimumSize = minSize.fromLx()
      panel.revalidate()
    }

    model.maximumSize.advise(lifetime) { maxSize ->
      if (logger.isTraceEnabled) {
        logger.trace(decodeString(1722390870 - (-14926).toChar().code, 1722390870 - (-6857).toChar().code, 32978481242536L.toInt()) +
                     maxSize +
                     decodeString(1722390870 - (-14912).toChar().code, -1722390870 - -(-3308).toChar().code, 32978481242536L.toInt()) +
                     model.location)
      }
      notifyListenersReceived(decodeString(1722390870 - (-14927).toChar().code, -1722390870 - -(-6566).toChar().code, 32978481242536L.toInt()), maxSize)
      panel.maximumSize = maxSize.fromLx()
      panel.revalidate()
    }

    // Unlike the limits, the preferred size also repaints, because the visible layout can change
    // without any bounds change.
    model.preferredSize.advise(lifetime) { prefSize ->
      if (logger.isTraceEnabled) {
        logger.trace(decodeString(-1155775260 - -(-1258).toChar().code, 1155644190 + (-5474).toChar().code, 8880836644336L.toInt()) +
                     prefSize +
                     decodeString(-1155775260 - -(-1302).toChar().code, 1155644190 + (-1336).toChar().code, 8880836644336L.toInt()) +
                     model.location)
      }
      notifyListenersReceived(decodeString(-1155775260 - -(-1257).toChar().code, -1155644190 + -(-2248).toChar().code, 8880836644336L.toInt()), prefSize)
      panel.preferredSize = prefSize.fromLx()

      panel.revalidate()
      panel.repaint()

      // Window-specific code
      if (model is LxWindow) {
        // For a window model that already sits in a window, pack resizes the window to the new
        // preferred size. bounds is a copy, so fitToScreen adjusts it in place to keep it on a
        // screen, and it is then assigned back.
        val localWindow = SwingUtilities.windowForComponent(panel)
        if (localWindow != null) {
          localWindow.pack()
          val bounds = localWindow.bounds

          ScreenUtil.fitToScreen(bounds)
          localWindow.bounds = bounds
        }
      }
    }

    model.cursor.advise(lifetime) { cursor ->
      notifyListenersReceived(decodeString(-791531730 - -(-4875).toChar().code, 791400660 + (-20463).toChar().code, 46105682456107L.toInt()), cursor)
      val awtCursor = cursor.fromLx()
      UIUtil.setCursor(panel, awtCursor)
    }

    // Both listeners are added once, at construction.
    panel.addComponentListener(LuxPanelResizeListener(panel))
    panel.addHierarchyListener(LuxPanelParentListener(lifetime, panel))
    // Runtime changes to the registry value retune the queue. The nested disposable removes this
    // listener when the lifetime ends.
    resizingTimespan.addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        resizingQueue.mergingTimeSpan = value.asInteger()
      }
    }, lifetime.createNestedDisposable())

    // Each local component gets its own nested lifetime. When its entry leaves the map, that
    // lifetime ends and bindLocalComponent's subscriptions and panel membership go with it.
    model.localComponents.view(lifetime) { lcLifetime, lcId, lcModel ->
      bindLocalComponent(lcLifetime, lcModel)
    }

    // Only SHOWING_CHANGED events that leave the panel showing rebuild the renderer. Becoming
    // hidden and other hierarchy changes are ignored.
    panel.addHierarchyListener { e ->
      if ((e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong()) == 0L) {
        return@addHierarchyListener
      }

      if (!panel.isShowing) {
        return@addHierarchyListener
      }

      updateRenderer()
    }

    // A new value that is not a GraphicsConfiguration, or is null, is dropped by the as? cast.
    // Otherwise its model form is written to the model, which fires the advise at the end of init.
    panel.addPropertyChangeListener(decodeString(1321185600 - 9324, -1321185600 - -10007, 71233353793266L.toInt())) { pce ->
      val newGc = pce.newValue as? GraphicsConfiguration ?: return@addPropertyChangeListener
      val newGcModel = newGc.toModel()

      if (logger.isTraceEnabled) {
        logger.trace(decodeString(-521003250 - -8729, 521003250 - 22472, 1056040973091L.toInt()) +
                     model +
                     decodeString(-521003250 - -8728, 521003250 - 24289, 1056040973091L.toInt()) +
                     newGcModel)
      }
      model.graphicsConfiguration.set(newGcModel)
    }

    // After a display change, the panel's current configuration is read again on the EDT. The
    // update is skipped when the panel has none.
    lifetime.addDisplayChangeListener {
      UIUtil.invokeLaterIfNeeded {
        val newGc = panel.graphicsConfiguration ?: return@invokeLaterIfNeeded
        val newGcModel = newGc.toModel()

        if (logger.isTraceEnabled) {
          logger.trace(decodeString(1636540020 + (-17156).toChar().code, 1636540020 + (-28294).toChar().code, 35237548288370L.toInt()) +
                       model +
                       decodeString(1636540020 + (-17155).toChar().code, 1636540020 + 29710, 35237548288370L.toInt()) +
                       newGcModel)
        }
        model.graphicsConfiguration.set(newGcModel)
      }
    }

    // Both writers above, and any other change to this property, end up here.
    model.graphicsConfiguration.advise(lifetime) {
      // Recreate the renderer for the new graphics configuration.
      updateRenderer()
    }
  }

  /**
   * The first binder whose accept returns true creates the Swing component. When no binder
   * accepts, only the received notification is sent and nothing is added to the panel.
   */
  private fun bindLocalComponent(lifetime: Lifetime, lcModel: LxLocalComponent) {
    if (logger.isTraceEnabled) {
      logger.trace(decodeString(1219475280 - (-31698).toChar().code, -1219475280 - -(-28820).toChar().code, 23859762757895L.toInt()) +
                   lcModel::class.simpleName +
                   decodeString(1219475280 - (-31701).toChar().code, 1219475280 - 22512, 23859762757895L.toInt()) +
                   model.location)
    }

    notifyListenersReceived(decodeString(1219475280 - (-31700).toChar().code, 1219475280 - 14315, 23859762757895L.toInt()), lcModel)

    val binder = LuxFrontendLocalComponentBinder.EP_NAME.extensionList.firstOrNull { it.accept(lcModel) } ?: return

    val component = binder.bind(lifetime, lcModel, panel)

    // Bounds come from the model as-is, and revalidate lays out the component's own children.
    lcModel.bounds.advise(lifetime) { newBounds ->
      if (logger.isTraceEnabled) {
        logger.trace(decodeString(624024270 + 8594, -624024270 - -16034, 2264071786081L.toInt()) +
                     newBounds +
                     decodeString(624024270 + 8593, -624024270 - -20805, 2264071786081L.toInt()) +
                     lcModel.location)
      }
      // The notification name wraps lcModel.location, so listeners can tell signals from different
      // local components apart.
      notifyListenersReceived(decodeString(624024270 + 8625, -624024270 - -17249, 2264071786081L.toInt()) +
                              lcModel.location +
                              decodeString(624024270 + 8624, 624024270 + 90, 2264071786081L.toInt()), newBounds)
      component.bounds = newBounds.fromLx()
      component.revalidate()
    }

    lcModel.visible.advise(lifetime) { newVisible ->
      if (logger.isTraceEnabled) {
        logger.trace(decodeString(-975422940 - -(-20172).toChar().code, 975422940 - (-31793).toChar().code, 54072662874436L.toInt()) +
                     newVisible +
                     decodeString(-975422940 - -(-20138).toChar().code, 975422940 - 25738, 54072662874436L.toInt()) +
                     lcModel.location)
      }
      notifyListenersReceived(decodeString(-975422940 - -(-20171).toChar().code, -975422940 - -(-18100).toChar().code, 54072662874436L.toInt()) +
                              lcModel.location +
                              decodeString(-975422940 - -(-20166).toChar().code, -975422940 - -(-16582).toChar().code, 54072662874436L.toInt()), newVisible)
      component.isVisible = newVisible
    }

    // The component is added only if the lifetime is still alive, and it is removed from the panel
    // when that lifetime terminates.
    lifetime.bracketIfAlive(
      {
        panel.add(component)
      },
      {
        panel.remove(component)
      })
  }

  /**
   * Turning visibility on rebuilds the renderer before the model changes, so drawing is ready when
   * the host reacts. Turning it off only writes the model.
   */
  fun setVisible(v: Boolean) {
    if (logger.isTraceEnabled) {
      logger.trace(decodeString(-1059307740 - 3352, -1059307740 - 1291, 49592928043052L.toInt()) +
                   model.visible.valueOrNull +
                   decodeString(-1059307740 - 3351, 1059307740 - 12471, 49592928043052L.toInt()) +
                   v +
                   decodeString(-1059307740 - 3346, 1059307740 - 2210, 49592928043052L.toInt()) +
                   model.location)
    }
    if (paranoidLogger.isTraceEnabled) {
      /* Logs the caller's stack trace. */
      paranoidLogger.trace(Throwable())
    }

    notifyListenersSent(decodeString(-1059307740 - 3345, -1059307740 - -9522, 49592928043052L.toInt()), v)
    if (v) {
      updateRenderer()
    }

    model.visible.set(v)
  }

  /**
   * An unset property counts as hidden.
   */
  fun isVisible(): Boolean {
    return model.visible.valueOrDefault(false)
  }

  /**
   * Throws IllegalArgumentException unless wire statistics exist at PerEntity detail. A null
   * wireStats gives a null level, which also fails the check.
   */
  fun enableStatisticsGathering() {
    val protocolLevel = clientService.wireStats?.detailLevel()
    if (protocolLevel != WireStatsLevel.PerEntity) {
      throw IllegalArgumentException(decodeString(465560640 + (-11920).toChar().code, -465560640 + -(-15241).toChar().code, 4737814529932L.toInt()))
    }
    // If protocolLevel is PerEntity, wireStats has to be non-null.
    statisticsData = clientService.wireStats!!.statisticsFor(model.rdid)
  }

  /**
   * Component.locationOnScreen throws when the panel is not showing, so callers need a showing
   * panel. Unlike size, the position is written on every call, even when unchanged.
   */
  fun updatePositionForModel() {
    val panelPositionOnScreen = panel.locationOnScreen

    notifyListenersSent(decodeString(1993443630 + (-16739).toChar().code, -1993443630 - 32294, 74820323800566L.toInt()), panelPositionOnScreen.toLx())
    if (logger.isTraceEnabled) {
      logger.trace(decodeString(1993443630 + (-16738).toChar().code, -1993443630 + -(-27093).toChar().code, 74820323800566L.toInt()) +
                   model.position.valueOrNull +
                   decodeString(1993443630 + (-16737).toChar().code, -1993443630 + -(-22979).toChar().code, 74820323800566L.toInt()) +
                   panelPositionOnScreen.toLx() +
                   decodeString(1993443630 + (-16742).toChar().code, -1993443630 + -(-22286).toChar().code, 74820323800566L.toInt()) +
                   model.location)
    }
    if (paranoidLogger.isTraceEnabled) {
      /* Logs the caller's stack trace. */
      paranoidLogger.trace(Throwable())
    }
    model.position.set(panelPositionOnScreen.toLx())
  }

  /**
   * Example: the model has no size yet and the panel is 800x600, so isHidden is true and the write
   * happens at once. If the model already holds 800x600, the panel becomes 810x600 and the span is
   * 300, a ResizeUpdate is queued instead. An unchanged size returns before anything else.
   */
  fun updateSizeForModel() {
    val panelSize = panel.size.toLx()
    if (panelSize == model.size.valueOrNull) return

    val isHidden = model.size.valueOrNull == null

    val layoutFromFrontend = model.layoutSource == LuxLayoutSource.Frontend
    // With frontend layout, a hidden model is made visible first, so the size write that follows
    // applies to a visible panel.
    if (layoutFromFrontend) {
      if (!isVisible()) {
        // In this case we're the layout owner.
        setVisible(true)
      }
    }

    val noDelay = isHidden || (resizingTimespan.asInteger() == 0)
    if (noDelay) {
      doUpdateSizeForModel()
    } else {
      resizingQueue.queue(ResizeUpdate())
    }
  }

  /**
   * The panel size is read when this runs, not when the update was queued. A delayed write
   * therefore sends the latest size.
   */
  private fun doUpdateSizeForModel() {
    val panelSizeAwt = panel.size

    // Sizes of one pixel or less in either dimension are ignored
    if (panelSizeAwt.width > 1 && panelSizeAwt.height > 1) {
      notifyListenersSent(decodeString(1753585530 + 30118, 1753585530 + 26922, 44523384618777L.toInt()), panelSizeAwt.toLx())
      if (logger.isTraceEnabled) {
        logger.trace(decodeString(1753585530 + 30133, 1753585530 + (-16650).toChar().code, 44523384618777L.toInt()) +
                     model.size.valueOrNull +
                     decodeString(1753585530 + 30120, -1753585530 + -(-12788).toChar().code, 44523384618777L.toInt()) +
                     panelSizeAwt.toLx() +
                     decodeString(1753585530 + 30125, -1753585530 + -(-7817).toChar().code, 44523384618777L.toInt()) +
                     model.location)
      }
      if (paranoidLogger.isTraceEnabled) {
        /* Logs the caller's stack trace. */
        paranoidLogger.trace(Throwable())
      }
      model.size.set(panelSizeAwt.toLx())
    }
  }

  /**
   * Each instance gets a distinct identity object, so merging depends on canEat rather than
   * equality. run moves the actual write onto the EDT.
   */
  private inner class ResizeUpdate : Update(Any()) {
    override fun run() {
      launchOnEDT { doUpdateSizeForModel() }
    }

    override fun canEat(update: Update) = update is ResizeUpdate
  }

  /**
   * Both helpers forward the signal name and value to every registered listener in order.
   */
  private fun notifyListenersSent(name: String, value: Any?) {
    signalListeners.forEach { it.signalSent(name, value) }
  }

  private fun notifyListenersReceived(name: String, value: Any?) {
    signalListeners.forEach { it.signalReceived(name, value) }
  }

  /**
   * The listener stays registered on the renderer until the given lifetime ends.
   */
  fun addRendererListener(lifetime: Lifetime, listener: LuxRendererListener) {
    renderer.listeners.addUnique(lifetime, listener)
  }

  fun updateRenderer() {
    renderer.updateRenderer()
  }

  /**
   * Swing paint graphics are cast to Graphics2D for the renderer.
   */
  fun paintComponent(g: Graphics) {
    renderer.draw(g as Graphics2D)
  }

  /**
   * Calls the model's requestRepaint and handles only a successful result. The optional callback
   * runs either through invokeLater or directly in the result handler, depending on a registry
   * flag.
   */
  internal fun forceHostToRepaint(repaintFinishCb: (() -> Unit)? = null) {
    notifyListenersSent(decodeString(703321620 + 739, -703321620 - -2258, 37865135008450L.toInt()), null)
    if (logger.isTraceEnabled) {
      logger.trace(decodeString(703321620 + 732, -703321620 - -3370, 37865135008450L.toInt()) + model.location)
    }
    if (paranoidLogger.isTraceEnabled) {
      // Logs the caller's stack trace.
      paranoidLogger.trace(Throwable())
    }
    model.requestRepaint.startAndAdviseSuccess(Unit) {
      if (logger.isTraceEnabled) {
        logger.trace(decodeString(-297659970 - -(-12362).toChar().code, -297659970 - -28867, 108189928575855L.toInt()) + model.location)
      }
      if (repaintFinishCb != null) {
        if (Registry.`is`(decodeString(-297659970 - -(-12359).toChar().code, 297659970 - (-16325).toChar().code, 108189928575855L.toInt()))) {
          SwingUtilities.invokeLater {
            repaintFinishCb()
          }
        } else {
          repaintFinishCb()
        }
      }
    }
  }

  /**
   * Forwards the renderer's current bitmap size.
   */
  internal fun getBitmapSizeInBytes(): Long = renderer.bitmapSizeInBytes

  /**
   * The coroutine lives in the lifetime's scope, so it is cancelled when the lifetime ends. It
   * runs on the EDT in any modality state, so a modal dialog does not hold it back.
   */
  protected fun launchOnEDT(runnable: () -> Unit): Job {
    return lifetime.coroutineScope.launch(
      context = Dispatchers.EDT + ModalityState.any().asContextElement(),
      block = { runnable() }
    )
  }

  override fun toString(): String {
    // Combines the class's simple name, a string from the table and the panel's luxId.
    return "${this::class.simpleName}${decodeString(-700569150 - 20554, 700569150 + 30893, 15233548413771L.toInt())}${panel.luxId}"
  }

  companion object {
    /**
     * Cycled by character index modulo 7 while the blobs are unpacked.
     */
    private val BLOB_MASKS = intArrayOf(35, 41, 125, 75, 33, 106, 72)

    /**
     * Holds 256 entries, so any low byte of a character code is a valid index in decodeString.
     */
    private val CHAR_OFFSETS = intArrayOf(
      49, 98, 40, 159, 181, 137, 241, 225, 252, 57,
      156, 180, 160, 53, 83, 125, 242, 255, 78, 68,
      164, 209, 211, 108, 112, 192, 147, 173, 115, 143,
      0, 9, 195, 184, 66, 96, 145, 11, 20, 92,
      236, 76, 1, 229, 79, 74, 223, 168, 197, 116,
      107, 39, 141, 248, 126, 14, 19, 101, 15, 63,
      111, 113, 237, 65, 172, 118, 232, 169, 50, 199,
      207, 203, 146, 62, 13, 105, 227, 85, 243, 21,
      71, 2, 91, 120, 204, 70, 42, 166, 87, 170,
      174, 214, 52, 37, 171, 31, 38, 73, 205, 189,
      247, 210, 41, 234, 94, 72, 119, 34, 60, 218,
      163, 235, 253, 59, 75, 142, 193, 30, 154, 230,
      127, 61, 152, 208, 212, 179, 55, 23, 51, 29,
      123, 161, 122, 224, 8, 155, 114, 185, 103, 251,
      240, 254, 5, 219, 24, 182, 178, 136, 132, 187,
      100, 109, 46, 104, 238, 99, 117, 150, 201, 54,
      110, 25, 44, 190, 217, 191, 244, 128, 22, 216,
      80, 102, 206, 43, 133, 153, 222, 221, 202, 196,
      246, 144, 177, 151, 130, 215, 86, 93, 10, 18,
      97, 249, 58, 56, 45, 188, 228, 4, 35, 7,
      6, 165, 28, 129, 81, 90, 121, 186, 26, 89,
      167, 134, 84, 3, 213, 233, 198, 47, 138, 67,
      250, 16, 220, 64, 157, 12, 33, 183, 200, 231,
      32, 135, 194, 131, 245, 27, 82, 239, 106, 162,
      226, 77, 139, 140, 36, 158, 148, 149, 69, 175,
      17, 95, 48, 176, 88, 124,
    )

    /**
     * Both arrays have 55 slots. encodedStrings is filled once by the companion init, and
     * decodedStrings caches results per slot.
     */
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // Unpacks the two length-prefixed string blobs into the encoded string table
      val strings = arrayOfNulls<String>(55)
      var count = 0
      var blob = ""
      var blobKey = 18
      var chunkLength = 8
      var position = -1
      var lastBlob = false
      // Each pass reads chunkLength characters after position, unmasks them and stores the string.
      // The character right after a chunk gives the next chunk's length. When a blob runs out, the
      // second one starts with key 90 and a first length of 29, and the loop stops after that
      // blob.
      while (true) {
        position++
        val chars = blob.substring(position, position + chunkLength).toCharArray()
        var j = 0
        do {
          // Example: with blobKey 18 and j equal to 0, the mask is 35 and the character is XORed
          // with 18 xor 35, which is 49.
          chars[j] = (chars[j].code xor (blobKey xor BLOB_MASKS[j % 7])).toChar()
          j++
        } while (j < chars.size)
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < blob.length) {
          chunkLength = blob[position].code
          continue
        }
        if (lastBlob) break
        blob = ""
        blobKey = 90
        chunkLength = 29
        position = -1
        lastBlob = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(55)
    }

    // Decodes an entry of the string table once and caches the result
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The slot is the 16-bit result of index xor key xor 0x322e. Each call site's numbers must
      // land inside 0 to 54.
      val slot = (index xor key xor 0x322e) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The offset depends only on the low byte of the stored string's first character.
        val offset = CHAR_OFFSETS[chars[0].code and 0xff]
        val mixed = seed xor key
        // The even key comes from the low byte of seed xor key and the odd key from the next byte,
        // each minus the offset and wrapped into 0 to 255. Example: a low byte of 10 with offset
        // 30 gives 236.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After each character, its key is
        // rotated right by 3 within 8 bits and XORed with the decoded character. Example: 236
        // rotates to 157 before that XOR.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The decoded string is cached, so later calls with the same slot skip the loop.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
