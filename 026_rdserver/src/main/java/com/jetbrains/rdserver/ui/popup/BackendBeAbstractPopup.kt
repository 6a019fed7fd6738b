/*
 * Stands in for an IntelliJ popup. Without a reflection handler, configuration and positioning
 * calls are stored in a BePopupSettings object, and the popup is shown through a model built from
 * those settings rather than through the base Swing path. With a handler, most overrides defer to
 * AbstractPopup, and the handler is also given the model once shown. Each positioning method picks
 * a BePopupPositionContext, stores it through trySetContext, and calls the internal show(owner).
 * That method builds the model and, for non-local sessions, registers it in the session's
 * activePopups map. Removing that entry cancels the popup, and dispose removes it.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.PopupShowOptionsBuilder
import com.intellij.openapi.ui.popup.StackingPopupDispatcher
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.CaptionPanel
import com.intellij.ui.ComponentUtil
import com.intellij.ui.TitlePanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionActiveWindowContext
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionDataContextContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionFocusContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ide.model.BePopupRelativePoint
import com.jetbrains.rd.platform.getRdProjectId
import com.jetbrains.rd.protocol.PermittedModalityProtocolEntities
import com.jetbrains.rd.ui.bedsl.dsl.getText
import com.jetbrains.rd.ui.bedsl.dsl.util.BeControlSizes
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.editors.getTextControlId
import com.jetbrains.rdserver.lux.util.isUnderDirectTransfer
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.feelLuckUi.BeControlsFeelLuckyUiMarker
import com.jetbrains.rdserver.ui.popup.settings.BeLuxPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Component
import java.awt.Dimension
import java.awt.Point
import java.awt.Window
import java.awt.event.InputEvent
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JWindow
import javax.swing.SwingUtilities

/**
 * The mode is fixed at construction by whether reflectionHandler is null. settings receives
 * mirrored calls in both modes, because several setters write to it even after calling super.
 */
open class BackendBeAbstractPopup(
  val settings: BePopupSettings,
  popupContentProvider: BePopupContentProvider,
  private val reflectionHandler: BackendBePopupReflectionHandler? = null,
) : AbstractPopup() {
  /**
   * Set to true at the end of show and to false in dispose.
   */
  private var shown: Boolean = false
  /**
   * Internal flag that isVisible() combines with the model's binding state.
   */
  private var isVisible = false

  /**
   * Makes dispose run its body once; isDisposed() reports it only when no reflection handler is
   * present.
   */
  private var isDisposed = false

  /**
   * Read by show when building the model, by setSize to decide whether to fire resize, and by the
   * removal handler for the final runnable.
   */
  var popupContentProvider: BePopupContentProvider = popupContentProvider

  /**
   * Null until show builds it, and reset to null when the popup's entry leaves activePopups. Most
   * methods use safe calls on it, but show dereferences it with !!.
   */
  private var model: BeAbstractPopup? = null

  /**
   * Drawn from the shared counter, so each instance gets a distinct id, starting at 1. It is the
   * activePopups key and the fallback popup id for window lookup.
   */
  private val uniqueAutomationId: Int = idCounter.incrementAndGet()

  init {
    // Runs before any setter below, so the provider can adjust settings that later calls may then
    // overwrite.
    this.popupContentProvider.modifySettings(settings)
  }

  private fun isOriginalWithReflection(): Boolean = reflectionHandler != null

  /**
   * Without reflection the base class check is skipped and showing is always allowed.
   */
  override fun canShow(): Boolean {
    if (isOriginalWithReflection()) {
      return super.canShow()
    }

    return true
  }

  /**
   * Without reflection the provider's initial content is the content; show marks and fosters this
   * component.
   */
  override fun getContent(): JComponent {
    if (isOriginalWithReflection()) {
      return super.getContent()
    }

    return popupContentProvider.initialContent
  }

  /**
   * Kept in both places because show iterates settings.popupListeners to send beforeShown itself.
   */
  override fun addListener(listener: JBPopupListener) {
    super.addListener(listener)
    settings.popupListeners.add(listener)
  }

  /**
   * In reflection mode the title goes to both super and settings, since there is no early return
   * here.
   */
  override fun setCaption(title: String) {
    if (isOriginalWithReflection()) {
      super.setCaption(title)
    }

    settings.setTitle(title)
  }

  /**
   * Without reflection, modality comes from settings rather than from the base class.
   */
  override fun isModalContext(): Boolean {
    if (!isOriginalWithReflection()) {
      return settings.isModal
    }

    return super.isModalContext()
  }

  /**
   * Without reflection the runnable is kept by the provider and runs only after the popup's
   * activePopups entry is removed.
   */
  override fun setFinalRunnable(finalRunnable: Runnable?) {
    if (isOriginalWithReflection()) {
      super.setFinalRunnable(finalRunnable)
      return
    }

    popupContentProvider.setFinalRunnable(finalRunnable)
  }

  override fun setRequestFocus(requestFocus: Boolean) {
    if (isOriginalWithReflection()) {
      super.setRequestFocus(requestFocus)
    }

    settings.setRequestFocus(requestFocus)
  }

  /**
   * Deliberately ignores the request in both modes.
   */
  override fun setShowHints(show: Boolean) {
  }

  /**
   * A component unknown to the session's ConverterStorage cannot be addressed on the frontend, so
   * the base path is used instead. Otherwise the popup's top-left corner is pinned to the
   * component's center.
   */
  override fun showInCenterOf(aComponent: Component) {
    if (isOriginalWithReflection()) {
      super.showInCenterOf(aComponent)
      return
    }

    val componentId = ConverterStorage.getComponentId(aComponent, settings.session)
    if (componentId == null) {
      super.showInCenterOf(aComponent)
      return
    }

    val context = BePopupPositionComponentContext(
      BePopupRelativePoint(
        UIElementId(componentId.toString()),
        BeComponentAnchor.CENTER,
        BeComponentAnchor.TOP_LEFT,
      )
    )
    trySetContext(context)

    show(aComponent)
  }

  /**
   * BOTTOM_LEFT to TOP_LEFT places the popup's top-left corner at the component's bottom-left,
   * directly below it. In reflection mode the single-argument super call is used, so useAlignment
   * is not passed on.
   */
  override fun showUnderneathOf(aComponent: Component, useAlignment: Boolean) {
    if (isOriginalWithReflection()) {
      super.showUnderneathOf(aComponent)
      return
    }

    val componentId = ConverterStorage.getComponentId(aComponent, settings.session)
    if (componentId == null) {
      super.showUnderneathOf(aComponent, useAlignment)
      return
    }

    val context = BePopupPositionComponentContext(
      BePopupRelativePoint(
        UIElementId(componentId.toString()),
        BeComponentAnchor.BOTTOM_LEFT,
        BeComponentAnchor.TOP_LEFT,
      )
    )
    trySetContext(context)

    show(aComponent)
  }

  /**
   * Builds the header from settings: a null or empty title gives a bare CaptionPanel. Any other
   * title gives a TitlePanel with the settings' regular and inactive icons.
   */
  override fun getTitle(): CaptionPanel {
    if (!isOriginalWithReflection()) {
      val propertyText = settings.title?.getText()
      val header = CaptionPanel()
      if (propertyText.isNullOrEmpty()) {
        return header
      }
      val titlePanel = TitlePanel(settings.titleIcon.regular, settings.titleIcon.inactive)
      titlePanel.setText(propertyText)
      return titlePanel
    }

    return super.getTitle()
  }

  override fun setAdText(s: String, alignment: Int) {
    if (isOriginalWithReflection()) {
      super.setAdText(s, alignment)
      return
    }

    settings.setAdText(s)
  }

  /**
   * Three cases. With no context component, a data-context position is stored and show gets null.
   * For a component under direct transfer that is not this popup's own content, a best location is
   * guessed and passed to show(RelativePoint), which derives its own context. Otherwise a
   * data-context position is stored.
   */
  override fun showInBestPositionFor(dataContext: DataContext) {
    if (isOriginalWithReflection()) {
      super.showInBestPositionFor(dataContext)
      return
    }

    val contextComponent = dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)
    if (contextComponent == null) {
      trySetContext(BePopupPositionDataContextContext())
      show(contextComponent)
      return
    }

    val content = content
    if (contextComponent != content && isUnderDirectTransfer(contextComponent)) {
      val target = JBPopupFactory.getInstance().guessBestPopupLocation(dataContext)
      show(target)
    } else {
      trySetContext(BePopupPositionDataContextContext())
      show(contextComponent)
    }
  }

  /**
   * Without a text control id the editor cannot be targeted, and the method returns without
   * showing anything.
   */
  override fun showInBestPositionFor(editor: Editor) {
    if (isOriginalWithReflection()) {
      super.showInBestPositionFor(editor)
      return
    }

    val textControlId = editor.getTextControlId()
    if (textControlId == null) {
      return
    }

    // An anchor stored on the editor is a visual position. It is converted to logical line, column
    // and leansForward so the frontend anchors to text, not to screen pixels.
    val position = editor.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION)
    if (position == null) {
      trySetContext(BePopupPositionEditorContext(textControlId))
      show(editor.contentComponent)
    } else {
      val logicalPosition = editor.visualToLogicalPosition(position)
      val editorAnchor = BeEditorAnchor(logicalPosition.line, logicalPosition.column, logicalPosition.leansForward)
      trySetContext(BePopupPositionEditorAnchorContext(editorAnchor, textControlId))
      show(editor.contentComponent)
    }
  }

  override fun showInScreenCoordinates(owner: Component, point: Point) {
    if (isOriginalWithReflection()) {
      super.showInScreenCoordinates(owner, point)
      return
    }

    // Screen coordinates are sent as they are, and the owner is used only as the show owner.
    val context = BePopupPositionScreenPointContext(point.x, point.y)
    trySetContext(context)

    show(owner)
  }

  override fun showCenteredInCurrentWindow(project: Project) {
    if (isOriginalWithReflection()) {
      super.showCenteredInCurrentWindow(project)
      return
    }

    // The position is expressed as the active window of the project, identified by its rd project
    // id.
    val context = BePopupPositionActiveWindowContext(project.getRdProjectId())
    trySetContext(context)

    show(AbstractPopup.getCurrentWindow(project) as Component?)
  }

  override fun showInFocusCenter() {
    if (isOriginalWithReflection()) {
      super.showInFocusCenter()
      return
    }

    val context = BePopupPositionFocusContext()
    trySetContext(context)

    // The frontend resolves the focused location itself; the focused component only becomes the
    // owner.
    show(WindowManager.getInstance().getFocusedComponent(project))
  }

  override fun show(point: RelativePoint) {
    if (isOriginalWithReflection()) {
      super.show(point)
      return
    }

    // The size sent with the point is the preferred size if one was set explicitly, otherwise the
    // current size. For example, an unset preferred size with a current size of 0x0 sends 0x0.
    val content = getContent()
    val size = if (content.isPreferredSizeSet)
      getContent().preferredSize
    else
      content.size

    // A null result leaves settings.context as it is, and the popup is still shown.
    val popupContext = BeBackendContextProvider.getPointContext(settings.session, point, size)
    if (popupContext != null) {
      trySetContext(popupContext)
    }

    show(point.component)
  }

  override fun showImpl(showOptions: PopupShowOptionsBuilder) {
    if (isOriginalWithReflection()) {
      super.showImpl(showOptions)
      return
    }

    val options = showOptions.build()

    // Falls back to raw screen coordinates when the owner has no frontend id or no owner anchor
    // was given. Otherwise both anchors are converted and the popup is positioned relative to the
    // owner.
    val frontendOwner = ConverterStorage.getComponentId(options.owner, settings.session)
    val ownerAnchor = options.ownerAnchor
    val popupAnchor = options.popupAnchor
    if (frontendOwner == null || ownerAnchor == null) {
      trySetContext(BePopupPositionScreenPointContext(options.screenX, options.screenY))

      show(options.owner)
      return
    }

    val context = BePopupPositionComponentContext(
      BePopupRelativePoint(
        UIElementId(frontendOwner.toString()),
        ownerAnchor.toBeComponentAnchor(),
        popupAnchor.toBeComponentAnchor(),
      )
    )
    trySetContext(context)

    show(options.owner)
  }

  override fun setMinimumSize(size: Dimension?) {
    if (isOriginalWithReflection()) {
      super.setMinimumSize(size)
    }

    // Written to settings in both modes, because the super call does not return.
    settings.setMinimumSize(size)
  }

  override fun getBestPositionFor(dataContext: DataContext): Point {
    if (isOriginalWithReflection()) {
      return super.getBestPositionFor(dataContext)
    }

    // Without reflection the position is decided on the frontend, so the origin is returned.
    return Point()
  }

  /**
   * Without reflection this does nothing, because placement is left to the frontend context.
   */
  override fun moveToFitScreen() {
    if (isOriginalWithReflection()) {
      super.moveToFitScreen()
      return
    }
  }

  override fun isNativePopup(): Boolean {
    if (isOriginalWithReflection()) {
      return super.isNativePopup()
    }

    return false
  }

  override fun isFocused(): Boolean {
    if (isOriginalWithReflection()) {
      return super.isFocused()
    }

    return false
  }

  /**
   * Click-outside cancellation makes the popup non-persistent. Otherwise it is persistent exactly
   * when opening another window does not cancel it; for example, false and true give false, and
   * false and false give true.
   */
  override fun isPersistent(): Boolean {
    if (isOriginalWithReflection()) {
      return super.isPersistent()
    }

    if (settings.cancelOnClickOutside) {
      return false
    }

    return !settings.cancelOnOtherWindowOpen
  }

  /**
   * True only while a model exists, the model is bound, and show has set the flag. It is false
   * before show, after dispose, and once the model has been cleared.
   */
  override fun isVisible(): Boolean {
    if (!isOriginalWithReflection()) {
      return model?.isBound?.takeIf { bound ->
        isVisible && bound
      } ?: false
    }
    return super.isVisible()
  }

  override fun show(owner: Component) {
    // Routes the platform entry point to the nullable internal overload, which the positioning
    // methods also call.
    show(owner as Component?)
  }

  internal fun show(owner: Component?) {
    // Listeners are notified before the model exists, so they cannot see it yet.
    for (listener in settings.popupListeners) {
      listener?.beforeShown(LightweightWindowEvent(this))
    }

    // A child of the eternal lifetime, terminated only in the activePopups removal handler below.
    // Without that removal, subscriptions made with it stay alive.
    val lifetime = Lifetime.Eternal.createNested()

    // The owner must be in settings before getBeModel runs, as must any context chosen earlier.
    settings.setOwner(owner)
    model = settings.getBeModel(lifetime, this, popupContentProvider)

    // Marks the content with a boolean client property whose key comes from the companion string
    // table.
    content.putClientProperty(decodeString(-1807979580 - 10693, -1807979580 - 9264, 43183409175862L.toInt()), true)

    // Captured at show time and reused for pumping the model and for the removal subscription.
    val modalityState = ModalityState.current()

    val session = settings.session
    if (!session.isLocal) {
      val model = BackendPopupModelHost.getInstance(session).uiModel

      // For a focusable popup on the controller, a BackendPopupWindow wrapping the owner's window
      // is registered so the frontend can address it. A CLOSE result then disposes the window
      // found by the model's data id, or by uniqueAutomationId when no data id is set.
      if (settings.focusable && session.isController) {
        ConverterStorage.getInstance(session)
          .storeComponent(BackendPopupWindow(ComponentUtil.getWindow(owner)), this.model!!, lifetime)

        this.model!!.result.advise(lifetime) {
          if (it != DialogResult.CLOSE) {
            return@advise
          }
          val popupId = this.model!!.dataId.valueOrNull ?: uniqueAutomationId

          val popupWindow = getPopupWindow(popupId, session)
          popupWindow?.dispose()
        }
      }

      Logger.getInstance(BackendBeAbstractPopup::class.java).trace(
        decodeString(-1807979580 - 10698, -1807979580 - 11431, 43183409175862L.toInt()) + uniqueAutomationId +
        decodeString(-1807979580 - 10697, 1807979580 + 10570, 43183409175862L.toInt()) + session.clientId)

      PermittedModalityProtocolEntities.getInstance().setModalityForPumping(lifetime, this.model!!, modalityState)

      // This entry is the popup's registration for the session. Removal can come from dispose or
      // from the other side of the protocol, and either way the handler below runs.
      model.activePopups[uniqueAutomationId] = this.model!!
      model.activePopups.adviseRemoveItem(lifetime, uniqueAutomationId, modalityState) {
        Logger.getInstance(BackendBeAbstractPopup::class.java).trace(
          decodeString(-1294185180 - 5909, 1294185180 + 13624, 84882732870385L.toInt()) + uniqueAutomationId +
          decodeString(-1294185180 - 5910, 1294185180 + 10557, 84882732870385L.toInt()) + session.clientId)

        // The model is cleared before cancel, so the later cancel() does not write CANCEL to a
        // model that is being torn down.
        this.setOk(settings.ok)
        this.model = null

        // Terminating the lifetime, cancelling and running the final runnable all happen inside
        // the UI interaction marker supplied by the helper.
        BackendFeelLuckyUiHelper.getInstance(session).tryExecuteWithUiInteractionMarker(BeControlsFeelLuckyUiMarker()) {
          Logger.getInstance(BackendBeAbstractPopup::class.java).trace(
            decodeString(1595515110 + 2481, -1595515110 - 16812, 97352428189295L.toInt()) + session.clientId)

          lifetime.terminate()

          this.cancel()
          popupContentProvider.finalRunnable?.run()
        }
      }
    }

    // beforeShow runs only on the controller session.
    if (session.isController) {
      this.beforeShow()
    }

    if (isOriginalWithReflection()) {
      // Here the model is non-null, because show just built it.
      reflectionHandler?.reflectedPopupWasShown(this, this.model!!)
    }

    // Signals that loading is complete and requests the default size before the popup counts as
    // visible.
    model!!.loaded.fire()
    model!!.resize.fire(BeControlSizes.defaultSize)

    UIUtil.markAsShowing(content, true)
    // Makes the content report as showing and parented to the owner, although it has no Swing
    // window of its own.
    UIUtil.setFosterParent(content, owner)
    ((SwingUtilities.getWindowAncestor(component) as? JWindow)?.rootPane)?.putClientProperty(
      decodeString(-1807979580 - 10704, -1807979580 - 1693, 43183409175862L.toInt()), this)

    this.shown = true
    this.isVisible = true
  }

  private fun Dimension.toBeControlSize(): BeControlSize = BeControlSizeCustom(width, height)

  /**
   * The first context wins: a context already in settings, set earlier or by the provider, is
   * never replaced. For example, showInCenterOf after a context is set still calls show but keeps
   * the old position.
   */
  private fun trySetContext(popupContext: BePopupPositionContext) {
    if (settings.context != null) {
      return
    }
    settings.setContext(popupContext)
  }

  override fun setSize(size: Dimension) {
    if (isOriginalWithReflection()) {
      super.setSize(size)
    }

    // Stored in both modes. The resize event is sent only for lux content, and falls back to the
    // default size when settings.size is null.
    settings.setSize(size)

    // Do not resize panel for non lux content.
    if (popupContentProvider !is BeLuxPopupContentProvider) {
      return
    }
    model?.resize?.fire(settings.size?.toBeControlSize() ?: BeControlSizes.defaultSize)
  }

  override fun getSize(): Dimension {
    // Tries the size stored in settings first, then the base size, then the provider content's
    // preferred size.
    return settings.size ?: super.getSize() ?: popupContentProvider.initialContent.preferredSize
  }

  override fun cancel(e: InputEvent?) {
    // CANCEL is published before the base cancel runs. The dispatcher is told only when an
    // application instance exists.
    model?.result?.set(DialogResult.CANCEL)
    if (ApplicationManager.getApplication() != null) {
      StackingPopupDispatcher.getInstance().onPopupHidden(this)
    }
    super.cancel(e)
  }

  override fun pack(width: Boolean, height: Boolean) {
    if (isOriginalWithReflection()) {
      super.pack(width, height)
    }

    // Ignores the width and height flags and asks the frontend for the default size.
    model?.resize?.fire(BeControlSizes.defaultSize)
  }

  override fun dispose() {
    // Makes a second dispose a no-op. isDisposed is set only after cancel, so cancel itself still
    // sees the popup as not disposed.
    if (isDisposed) {
      return
    }

    // Subscribers to result see CLOSE first, which triggers the window disposal set up in show.
    // The cancel below then overwrites it with CANCEL.
    model?.result?.set(DialogResult.CLOSE)

    cancel(null)

    isDisposed = true

    UIUtil.markAsShowing(content, false)

    shown = false
    isVisible = false

    val session = settings.session
    // Removing the entry fires the removal handler from show, which clears the model and cancels
    // again.
    if (session.isRemote) {
      BackendPopupModelHost.getInstance(session).uiModel.activePopups.remove(uniqueAutomationId)
    }

    super.dispose()
  }

  override fun isDisposed(): Boolean {
    if (!isOriginalWithReflection()) {
      return isDisposed
    }

    return super.isDisposed()
  }

  /**
   * Keeps settings.popupListeners in step with the base list, so removed listeners get no
   * beforeShown.
   */
  override fun removeListener(listener: JBPopupListener) {
    super.removeListener(listener)

    settings.popupListeners.remove(listener)
  }

  companion object {
    /**
     * Shared by all instances; each constructor takes the next value.
     */
    private val idCounter = AtomicInteger()

    // Per-position masks applied to every packed chunk of the string table.
    private val CHUNK_MASKS = intArrayOf(12, 80, 123, 34, 104, 63, 110)

    // Substitution table selecting the starting keys from the first char of an encoded string.
    private val DECODE_TABLE = intArrayOf(
      196, 18, 231, 214, 188, 189, 248, 245, 63, 159,
      84, 213, 100, 17, 11, 204, 237, 116, 208, 207,
      123, 150, 200, 175, 183, 14, 64, 0, 101, 247,
      246, 115, 142, 43, 229, 46, 134, 249, 52, 25,
      168, 197, 74, 222, 147, 90, 156, 235, 122, 129,
      233, 69, 177, 73, 126, 215, 89, 94, 36, 68,
      9, 113, 56, 117, 28, 236, 66, 95, 91, 2,
      148, 24, 145, 31, 87, 216, 80, 226, 255, 121,
      253, 169, 119, 37, 124, 45, 228, 57, 131, 78,
      179, 38, 3, 163, 51, 96, 252, 10, 144, 146,
      201, 165, 164, 21, 225, 167, 187, 60, 102, 155,
      76, 162, 15, 154, 23, 193, 125, 224, 244, 58,
      33, 190, 48, 174, 53, 59, 149, 205, 114, 158,
      232, 61, 160, 75, 55, 13, 223, 178, 92, 5,
      34, 106, 111, 209, 241, 221, 242, 181, 16, 82,
      35, 212, 185, 108, 202, 104, 42, 153, 44, 157,
      41, 220, 217, 182, 180, 250, 6, 27, 230, 203,
      97, 39, 195, 79, 198, 137, 133, 107, 136, 77,
      151, 172, 54, 81, 62, 1, 65, 239, 138, 206,
      47, 26, 4, 127, 110, 152, 186, 50, 251, 171,
      219, 32, 70, 112, 141, 40, 132, 135, 192, 128,
      140, 29, 139, 199, 120, 234, 93, 161, 8, 118,
      49, 238, 20, 67, 240, 83, 210, 176, 105, 7,
      99, 98, 19, 254, 103, 173, 85, 211, 184, 22,
      88, 227, 72, 71, 243, 130, 143, 194, 30, 86,
      218, 12, 109, 191, 170, 166,
    )

    private val encodedStrings: Array<String?> = arrayOfNulls<String>(38).also { table ->
      val next = unpackStrings("", 8, 58, table, 0)
      unpackStrings("", 12, 11, table, next)
    }

    /**
     * Cache parallel to encodedStrings, filled on each slot's first decode.
     */
    private val decodedStrings = arrayOfNulls<String>(38)

    // Splits a packed string into length-prefixed chunks and unmasks each one into the table.
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      var next = start
      var length = firstLength
      var offset = 0
      // Chunks are unmasked with the key combined with CHUNK_MASKS, cycling every 7 characters.
      // The return value is the next free slot, so the second call continues where the first
      // stopped.
      while (true) {
        val chunk = packed.substring(offset, offset + length).toCharArray()
        for (j in chunk.indices) {
          chunk[j] = (chunk[j].code xor (key xor CHUNK_MASKS[j % 7])).toChar()
        }
        table[next++] = String(chunk).intern()
        offset += length
        if (offset >= packed.length) {
          return next
        }
        // After the first chunk, the character following each chunk gives the length of the next
        // one.
        length = packed[offset].code
        offset++
      }
    }

    // Strings are stored encoded and decoded lazily on first use.
    private fun decodeString(first: Int, second: Int, seed: Int): String {
      // The slot is the low 16 bits of first, seed and a constant XORed together, so distinct call
      // arguments can share a slot.
      val index = (first xor seed xor 0xffffdcda.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }

      val chars = encodedStrings[index]!!.toCharArray()
      // The low byte of the first encoded character selects an offset from DECODE_TABLE. It is
      // subtracted from both starting keys, wrapping by 256 into 0..255.
      val offset = DECODE_TABLE[chars[0].code and 0xff]
      val mixed = second xor seed
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate keys. After each character its key is rotated right by
      // 3 within 8 bits and XORed with the decoded character; for example, a key of 8 rotates to 1
      // before the XOR.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Interned and cached, so later calls with the same slot skip decoding.
      val result = String(chars).intern()
      decodedStrings[index] = result
      return result
    }

    /**
     * Looks the popup up by data id in the session's ConverterStorage. A missing or non-Window
     * entry gives null.
     */
    fun getPopupWindow(popupId: Int, session: ClientAppSession): Window? =
      ConverterStorage.getInstance(session).tryGetComponentByDataId(popupId) as? Window
  }
}
