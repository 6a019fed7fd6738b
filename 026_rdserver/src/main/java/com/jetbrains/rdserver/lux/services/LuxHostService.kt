/*
 * Moves Swing components into separate host windows for the Lux client, keeps a registry of the
 * adapters for those windows, and binds the adapters to the controller connection. luxifyComponent
 * swaps a component for a placeholder in its parent, builds a dialog-style or plain host window
 * around it, and undoes all of this when the lifetime it was given ends. register assigns each
 * adapter an id and maps its window to it. bindIfPossible binds an adapter only while a controller
 * connection exists, and attachConnection binds every registered adapter again once a controller
 * arrives. Changes to UI settings or the look and feel refresh every live adapter window, and
 * every log text is decoded from an encoded string table and cached per slot.
 */
package com.jetbrains.rdserver.lux.services

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettingsListener
import com.intellij.idea.AppMode
import com.intellij.openapi.MnemonicHelper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.view.FontLayoutService
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.ex.WindowManagerEx
import com.intellij.openapi.wm.impl.IdeFrameImpl
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.ui.components.JBLabel
import com.intellij.util.IJSwingUtilities
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxNonLuxWindowRef
import com.jetbrains.rd.ide.model.LxWindowRef
import com.jetbrains.rd.platform.codeWithMe.lux.LuxImageCache
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.bindable.showingProperty
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxDialogAdapter
import com.jetbrains.rdserver.lux.adapter.LuxFrameAdapter
import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter
import com.jetbrains.rdserver.lux.awt.LuxHostPanelDialog
import com.jetbrains.rdserver.lux.awt.LuxHostPanelWindow
import com.jetbrains.rdserver.lux.awt.LuxWindowWithAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.awt.Component
import java.awt.Container
import java.awt.Dialog
import java.awt.Frame
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.RootPaneContainer
import javax.swing.SwingConstants
import javax.swing.SwingUtilities

/**
 * Application-level service whose registries live only on the instance, so every caller must reach
 * it through getInstance to share the same maps.
 */
@Service
class LuxHostService : LifetimedService() {

    fun postponeWelcomeFrameShowing() {
        // Long.toInt keeps only the low 32 bits, and that value is the per-method seed that
        // decodeString mixes into the slot and the character keys.
        val seed = 54844638940071L.toInt()
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(2093450040 - 23499, 2093450040 - 12748, seed))
        }
        // The flag is only ever set to true, so after the first call every later controller attach
        // goes on to WelcomeFrame.showIfNoProjectOpened.
        welcomeFramePostponed = true
    }

    fun showWelcomeFrameIfPostponed() {
        val seed = 6086854219460L.toInt()
        // Without an earlier postponeWelcomeFrameShowing call this method does nothing.
        if (!welcomeFramePostponed) return

        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-885508920 - 47803, 885508920 + 65504, seed))
        }

        // The welcome frame appears only if no project is open at this point.
        WelcomeFrame.showIfNoProjectOpened()
    }

    /**
     * Exposes the service lifetime, which also scopes the message-bus subscriptions and the
     * coroutine launched in init.
     */
    val lifetime: Lifetime get()=serviceLifetime

    internal fun attachConnection(connection: LuxHostConnection) {
        val seed = 17381931476298L.toInt()
        // Only a controller connection is accepted: any other connection is logged as an error and
        // never triggers binding.
        if (connection.isControllerConnection) {
            showWelcomeFrameIfPostponed()
        }
        else {
            logger.error(decodeString(-198833190 - 597, -198833190 + 24353, seed))
            return
        }

        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-198833190 - 598, -198833190 + 12211, seed) + connection)
        }

        // Adapters registered while no controller existed were skipped by bindIfPossible, so they
        // are bound now.
        for (adapter in adapters.values) {
            bindIfPossible(adapter)
        }
    }

    private fun updateUIForLuxComponents() {
        val seed = 39985934329702L.toInt()
        // Without a controller there is no client to refresh for, so the update is skipped and
        // only traced.
        val controller = LuxHostConnection.getControllerInstance()
        if (controller == null) {
            if (!logger.isTraceEnabled) return
            logger.trace(decodeString(211153770 + 38976, 211153770 + 47007, seed))
            return
        }
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(211153770 + 38987, 211153770 + 64157, seed))
        }
        // The tree update runs under the controller's client id, so UI work triggered here is
        // attributed to that client session.
        ClientId.withExplicitClientId(controller.session.clientId) {
            // toList takes a snapshot, so the loop is unaffected if the map changes while windows
            // update, and windows of adapters whose lifetime has already ended are skipped.
            for (adapter in adapters.values.toList()) {
                if (adapter.lifetime.isAlive)
                    IJSwingUtilities.updateComponentTreeUI(adapter.window)
            }
        }
    }

    private fun shouldBindAdapter(adapter: LuxComponentAdapter): Boolean {
        // Never bind IdeFrame root and ingored windows to client.
        val window = adapter.window
        if (window is IdeFrameImpl) {
            return false
        }
        // Membership is checked against the weak set that doNotLuxifyWindow fills.
        return window !in ignoredWindows
    }

    fun doNotLuxifyWindow(window: Window) {
        val seed = 53709289971072L.toInt()
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-723899610 - 31189, 723899610 + 33825, seed) + window)
        }
        // The set holds windows weakly, so an ignored window does not stay in memory just because
        // it is listed here.
        ignoredWindows.add(window)
    }

    fun luxifyComponent(
        lifetime: Lifetime, component: Component, fosterParent: Component? = null,
        explicitOwner: Window? = null, trackVisibility: Boolean = false, useDialogHost: Boolean = true,
        layoutSource: LuxLayoutSource = LuxLayoutSource.Frontend,
    ): LuxPanelAdapter {
        val seed = 35897353381501L.toInt()
        // A dead lifetime is only logged; the method still goes on, and onTerminationIfAlive and
        // bracketIfAlive then depend on that lifetime's state.
        if (lifetime.isNotAlive) {
            logger.error(decodeString(-16776960 + 51624, -16776960 + 39459, seed))
        }
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-16776960 + 51625, -16776960 + 45083, seed) + component)
        }
        // A stack trace of the caller is written only when the separately named paranoid logger
        // has trace enabled.
        if (paranoidLogger.isTraceEnabled) {
            paranoidLogger.trace(Throwable())
        }

        val realParent = component.parent
        // A placeholder is created only when the component currently has a parent, and a detached
        // component gets none, so visibility tracking is not possible for it.
        val placeholder: Component? = realParent?.let { substituteComponent(lifetime, component) }
        MnemonicHelper.init(component)

        val window = realParent?.let { SwingUtilities.windowForComponent(it) }
        // Luxifying content that already sits inside a Lux host window is flagged, because the new
        // host would end up nested inside another Lux window.
        logger.assertTrue(window !is LuxWindowWithAdapter, decodeString(-16776960 + 51622, 16776960 - 62872, seed))

        // The owner is picked in order: the explicit owner, the window of the current parent, then
        // the innermost modal Dialog currently open. For example, with no owner and no parent
        // while two modal dialogs are open, the later one in the list is used.
        val actualOwner = explicitOwner ?: window
                          ?: LaterInvocator.getCurrentModalEntities().filterIsInstance<Dialog>().lastOrNull()

        val hostWindow: Window = when {
            // A dialog host can only be owned by a Frame or a Dialog, so any other owner type
            // falls back to a visible IDE frame, which may itself be null.
            useDialogHost ->
                LuxHostPanelDialog(
                    lifetime, (actualOwner as? Frame) ?: (actualOwner as? Dialog) ?: fallbackParentWindow(),
                    component, realParent, layoutSource,
                )
            else ->
                LuxHostPanelWindow(lifetime, actualOwner ?: fallbackParentWindow(), component, realParent, layoutSource)
        }

        if (logger.isTraceEnabled) {
            logger.trace(decodeString(-16776960 + 51620, 16776960 - 41995, seed) + hostWindow +
                         decodeString(-16776960 + 51621, -16776960 + 39344, seed) + explicitOwner +
                         decodeString(-16776960 + 51618, 16776960 - 38950, seed) + hostWindow.parent)
        }

        // Both host window types implement LuxWindowWithAdapter, so the cast yields the adapter
        // created with the window, and it is bound right away if a controller is connected.
        bindIfPossible((hostWindow as LuxWindowWithAdapter).adapter)

        // The foster parent keeps a logical link from the host window back to the original parent,
        // or to the caller's chosen component.
        UIUtil.setFosterParent(hostWindow, fosterParent ?: realParent)

        // Cleanup runs once when the lifetime ends: the foster link is cleared before dispose so
        // the disposed window no longer points at the old parent.
        lifetime.onTerminationIfAlive {
            val terminationSeed = 43486576241557L.toInt()
            if (logger.isTraceEnabled) {
                logger.trace(decodeString(-32374290 + 1425, 32374290 - 27319, terminationSeed) + hostWindow +
                             decodeString(-32374290 + 1422, -32374290 + 4261, terminationSeed) + component)
            }
            UIUtil.setFosterParent(hostWindow, null)
            hostWindow.dispose()
            // A component without a real parent is detached from the disposed host window
            if (realParent == null && SwingUtilities.isDescendingFrom(component, hostWindow)) {
                component.parent.remove(component)
            }
        }

        // When the placeholder is shown or hidden in the original layout, the host window's
        // content pane is shown or hidden to match.
        if (trackVisibility && placeholder != null) {
            placeholder.showingProperty().advise(lifetime) { isShowing ->
                val visibilitySeed = 121657109163866L.toInt()
                if (logger.isTraceEnabled) {
                    logger.trace(
                        decodeString(2134474950 - 15633, 2134474950 - 30232, visibilitySeed) + component +
                        decodeString(2134474950 - 15634, -2134474950 + 21645, visibilitySeed) +
                        (if (!isShowing) decodeString(2134474950 - 15636, 2134474950 - 2537, visibilitySeed) else "") +
                        decodeString(2134474950 - 15631, 2134474950 - 2660, visibilitySeed)
                    )
                }
                (hostWindow as RootPaneContainer).contentPane.isVisible = isShowing
            }
        }
        return (hostWindow as LuxWindowWithAdapter).adapter
    }

    /**
     * Returns null when no visible IDE frame is found, and the host window is then created with no
     * owner.
     */
    private fun fallbackParentWindow(): JFrame? = WindowManagerEx.getInstanceEx().findVisibleFrame()

    /**
     * Swaps the component for a placeholder for as long as the lifetime lasts and returns that
     * placeholder; the lifetime's end reverses the swap.
     */
    private fun substituteComponent(lifetime: Lifetime, component: Component): Component {
        val placeholder = generatePlaceholder(component)
        val realParent = component.parent

        // The first block runs at once if the lifetime is alive, and the second block runs when
        // the lifetime terminates.
        lifetime.bracketIfAlive({
            val seed = 75323433218694L.toInt()
            if (logger.isTraceEnabled) {
                logger.trace(decodeString(1703254650 - 31760, 1703254650 - 19484, seed) + component)
            }
            (component as? JComponent)?.putClientProperty(decodeString(1703254650 - 31749, -1703254650 + 38146, seed), true)
            placeholder.putClientProperty(decodeString(1703254650 - 31750, 1703254650 - 29248, seed), true)

            // The component has to leave the parent before it can be placed in the host window,
            // and the placeholder keeps its slot visible in the original layout.
            realParent.remove(component)
            realParent.add(placeholder)
        }) {
            // Restoration runs under the local client id, so moving the component back is not
            // attributed to a remote client.
            ClientId.withExplicitClientId(ClientId.localId) {
                val seed = 2386092307588L.toInt()
                if (logger.isTraceEnabled) {
                    logger.trace(decodeString(1909558830 - 46521, 1909558830 - 65491, seed) + component)
                }
                // The component is removed from whatever parent it has now, normally the host
                // window, before it is re-added.
                component.parent?.remove(component)
                // The component goes back only if the placeholder is still in the original parent;
                // if something else moved or removed the placeholder, the component stays
                // detached.
                if (placeholder.parent == realParent) {
                    realParent.remove(placeholder)
                    realParent.add(component)
                }

                // the component's property is cleared under the key the setup put it with
                (component as? JComponent)?.putClientProperty(decodeString(1703254650 - 31749, -1703254650 + 38146, 75323433218694L.toInt()), null)
                placeholder.putClientProperty(decodeString(1909558830 - 46520, 1909558830 - 40950, seed), null)
            }
        }

        return placeholder
    }

    private fun generatePlaceholder(component: Component): JComponent {
        val seed = 60279899436630L.toInt()
        // The label text comes from the message bundle under an encoded key, centered within the
        // panel.
        val label = JBLabel(SplitBackendBundle.message(decodeString(-33422850 - 10102, -33422850 - 5871, seed)))
        label.horizontalAlignment = SwingConstants.CENTER
        val result = JBUI.Panels.simplePanel(label)
        // Copying bounds and background lets the placeholder take the same space and color as the
        // component it replaces.
        result.setBounds(component.bounds)
        result.background = component.background
        return result
    }

    /**
     * Ids come from a counter that only increases, so they start at zero and are not reused within
     * this service; both map entries take the adapter's lifetime as their scope.
     */
    fun register(lifetime: Lifetime, adapter: LuxComponentAdapter): Int {
        val idx = componentCounter++
        adapters.addUnique(lifetime, idx, adapter)
        windowToAdapter.addUnique(
            lifetime, adapter.window, adapter
        )
        return idx
    }

    /**
     * Bound adapters are skipped for IdeFrameImpl windows and ignored windows; otherwise the
     * adapter is bound at once or left for attachConnection.
     */
    fun bindIfPossible(adapter: LuxComponentAdapter) {
        val seed = 62622148745291L.toInt()
        if (!shouldBindAdapter(adapter)) return
        val controller = LuxHostConnection.getControllerInstance()
        if (controller == null) {
            if (logger.isTraceEnabled) {
                logger.trace(decodeString(-1525523730 - 42564, -1525523730 - 35139, seed) + adapter +
                             decodeString(-1525523730 - 42563, -1525523730 - 48935, seed))
            }
            if (paranoidLogger.isTraceEnabled) {
                paranoidLogger.trace(Throwable())
            }
            return
        }
        adapter.bindTo(controller)
    }

    fun getAdapterByWindow(window: Window?) = windowToAdapter[window]

    /**
     * The order of the cases matters: a null window gives null, and an IdeFrame always maps to an
     * IDE frame reference even if it has an adapter. Any other Frame without an adapter becomes a
     * non-Lux reference. A window with an adapter gives a Lux reference carrying the adapter's
     * luxId, and every other window is non-Lux.
     */
    fun wrapWindowToLxRef(window: Window?): LxWindowRef? {
        val adapter = windowToAdapter[window]
        return when {
            window == null -> null
            window is IdeFrame -> LxIdeFrameRef()
            window is Frame && adapter == null -> LxNonLuxWindowRef()
            adapter != null -> LxLuxWindowRef(adapter.luxId)
            else -> LxNonLuxWindowRef()
        }
    }

    /**
     * Returns null for an unknown id or an adapter that is no longer registered.
     */
    fun getAdapter(id: Int) = adapters[id]

    /**
     * Takes the first frame adapter in registration order whose window is an IdeFrameImpl, or null
     * if there is none.
     */
    fun getMainWindow() =
        adapters.values.filterIsInstance<LuxFrameAdapter>().filter { it.window is IdeFrameImpl }.firstOrNull()

    /**
     * Since adapters keeps insertion order, findLast returns the modal dialog adapter registered
     * most recently, or null if there is none.
     */
    fun getCurrentModalWindow(): LuxDialogAdapter? = adapters.values.filterIsInstance<LuxDialogAdapter>().run {
        return@run this.findLast { it.isModal }
    }

    /**
     * Keys of removed image-cache items are treated as adapter ids in init, so the windows using
     * those images get repainted.
     */
    val imageCache: LuxImageCache.Backend = LuxImageCache.Backend()

    private val logger = Logger.getInstance(LuxHostService::class.java)
    /**
     * The logger's category is an encoded prefix followed by the class name, so caller stack
     * traces can be switched on separately from the normal trace output.
     */
    private val paranoidLogger = Logger.getInstance(
        decodeString(1820038020 + 62941, 1820169090 - 55310, 135160800699811L.toInt()) + LuxHostService::class.java.name
    )

    // The welcome frame may be postponed until a controller connection is attached.
    private var welcomeFramePostponed: Boolean = false

    private var componentCounter = 0
    /**
     * Keyed by the id from register; its insertion order is what getMainWindow and
     * getCurrentModalWindow depend on.
     */
    private val adapters = LinkedHashMap<Int, LuxComponentAdapter>()
    /**
     * Reverse lookup from a host window to its adapter, used by getAdapterByWindow and
     * wrapWindowToLxRef.
     */
    private val windowToAdapter = HashMap<Window, LuxComponentAdapter>()
    private val ignoredWindows = ContainerUtil.createWeakSet<Window>()

    init {
        val seed = 135160800699811L.toInt()
        if (logger.isTraceEnabled) {
            logger.trace(decodeString(1820038020 + 62944, 1820169090 - 55336, seed))
        }
        // Both subscriptions are tied to the service lifetime, so they stop when the service is
        // disposed.
        ApplicationManager.getApplication().messageBus.subscribe(lifetime, UISettingsListener.TOPIC, UISettingsListener {
            updateUIForLuxComponents()
        })
        ApplicationManager.getApplication().messageBus.subscribe(lifetime, LafManagerListener.TOPIC, LafManagerListener {
            updateUIForLuxComponents()
        })
        imageCache.onItemsRemoved { ids ->
            lifetime.coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
                // Ids without a registered adapter are skipped.
                ids.forEach { id -> adapters[id]?.run { window.repaint() } }
            }
        }
    }

    companion object {
        // String constants are stored encoded and decoded on first use
        private val stringPackKeys = intArrayOf(101, 108, 97, 74, 44, 3, 12)
        /**
         * These seven keys are cycled per character by unpackStrings, one pair of key arrays for
         * the instance string table and one for the companion table.
         */
        private val companionStringPackKeys = intArrayOf(7, 10, 86, 104, 89, 63, 32)

        /**
         * A 256-entry table indexed by the low byte of an encoded string's first character; the
         * chosen value is subtracted from both starting keys in decode.
         */
        private val stringShifts = intArrayOf(
            21, 20, 106, 205, 35, 203, 38, 32, 146, 222, 230, 195, 240, 95, 131, 71,
            70, 15, 101, 142, 55, 136, 235, 176, 119, 244, 117, 255, 202, 107, 250, 3,
            212, 44, 149, 29, 253, 213, 67, 16, 168, 226, 162, 125, 102, 197, 159, 219,
            74, 68, 163, 79, 26, 184, 46, 144, 154, 132, 10, 192, 109, 227, 57, 130,
            232, 150, 209, 135, 78, 121, 51, 252, 103, 249, 145, 122, 69, 62, 1, 75,
            211, 207, 65, 200, 88, 236, 210, 229, 251, 91, 43, 61, 242, 87, 191, 104,
            181, 60, 148, 233, 137, 171, 188, 36, 5, 81, 194, 206, 124, 2, 134, 115,
            152, 111, 12, 39, 187, 50, 63, 217, 183, 53, 59, 33, 49, 140, 241, 156,
            228, 66, 123, 221, 129, 72, 208, 173, 237, 234, 77, 174, 215, 85, 180, 42,
            178, 22, 254, 189, 94, 160, 99, 231, 17, 97, 120, 8, 170, 105, 199, 7,
            143, 248, 27, 84, 64, 198, 245, 155, 126, 100, 31, 108, 186, 23, 37, 82,
            54, 201, 116, 141, 110, 58, 214, 40, 151, 14, 56, 193, 118, 113, 216, 239,
            89, 177, 161, 179, 139, 11, 28, 164, 93, 13, 190, 41, 218, 175, 25, 220,
            0, 246, 238, 19, 128, 47, 166, 133, 18, 45, 153, 165, 9, 223, 157, 80,
            224, 48, 34, 98, 112, 30, 247, 127, 114, 52, 86, 24, 76, 4, 138, 204,
            147, 172, 73, 169, 83, 158, 225, 96, 6, 185, 243, 182, 196, 92, 90, 167,
        )

        private val companionStringShifts = intArrayOf(
            40, 218, 161, 19, 72, 159, 89, 232, 29, 50, 154, 63, 234, 250, 160, 104,
            221, 71, 67, 147, 44, 227, 99, 241, 110, 133, 242, 245, 114, 187, 123, 198,
            199, 226, 9, 58, 181, 141, 231, 46, 55, 20, 68, 228, 207, 126, 178, 8,
            47, 92, 229, 233, 36, 87, 11, 183, 54, 57, 97, 190, 109, 56, 75, 200,
            117, 6, 35, 153, 82, 225, 172, 175, 157, 1, 238, 33, 138, 43, 224, 155,
            53, 139, 70, 15, 142, 219, 137, 148, 90, 189, 164, 127, 146, 5, 91, 246,
            14, 10, 7, 194, 102, 240, 171, 88, 136, 208, 217, 23, 116, 179, 34, 188,
            64, 170, 248, 25, 49, 251, 94, 32, 205, 134, 215, 247, 22, 169, 41, 167,
            69, 243, 111, 253, 144, 100, 129, 79, 27, 216, 77, 201, 16, 121, 125, 230,
            112, 118, 149, 66, 108, 2, 52, 62, 38, 213, 214, 107, 151, 39, 244, 193,
            17, 236, 42, 204, 31, 223, 252, 83, 173, 124, 186, 196, 0, 76, 85, 254,
            249, 180, 210, 162, 103, 197, 80, 150, 140, 86, 84, 168, 74, 135, 13, 165,
            98, 255, 61, 192, 28, 73, 113, 119, 78, 239, 132, 115, 166, 51, 143, 177,
            222, 37, 48, 45, 65, 120, 30, 174, 145, 202, 209, 237, 3, 95, 122, 93,
            163, 220, 105, 152, 4, 128, 184, 81, 60, 211, 235, 206, 182, 176, 21, 106,
            195, 185, 131, 203, 212, 59, 96, 24, 191, 156, 12, 158, 130, 101, 26, 18,
        )

        /**
         * Built once when the class loads, in the order of the unpackStrings calls, so the slot
         * numbers computed in decode index into this list.
         */
        private val encodedStrings: Array<String> = ArrayList<String>().also {
            unpackStrings(it, "", 16, 91, stringPackKeys)
            unpackStrings(it, "", 30, 47, stringPackKeys)
        }.toTypedArray()
        /**
         * One cache slot per decoded string; a slot is filled the first time that string is
         * decoded.
         */
        private val decodedStrings = arrayOfNulls<String>(51)

        private val companionEncodedStrings: Array<String> = ArrayList<String>().also {
            unpackStrings(it, "", 20, 58, companionStringPackKeys)
        }.toTypedArray()
        /**
         * The companion table has its own cache, which getInstance uses only to build its error
         * message.
         */
        private val companionDecodedStrings = arrayOfNulls<String>(3)

        init {
            // On a remote development host, font layout goes through the Lux wrapper
            if (AppMode.isRemoteDevHost()) {
                // On a remote development host the existing font layout service is wrapped in
                // LuxFontLayoutService, which is given the previous instance.
                FontLayoutService.setInstance(LuxFontLayoutService(FontLayoutService.getInstance()))
            }
        }

        @JvmStatic
        fun getInstance(): LuxHostService {
            val seed = 59986605350155L.toInt()
            val serviceClass = LuxHostService::class.java
            // A missing service is reported with the class name, its class loader and the current
            // client id in the exception message.
            return ApplicationManager.getApplication().getService(serviceClass)
                   ?: throw RuntimeException(
                       decodeCompanionString(-1202829390 - 44450, 1202829390 + 40293, seed) + serviceClass.name +
                       decodeCompanionString(-1202829390 - 44449, 1202829390 + 18827, seed) + serviceClass.classLoader +
                       decodeCompanionString(-1202829390 - 44448, 1202829390 + 34402, seed) + ClientId.currentOrNull + ')'
                   )
        }

        /**
         * Each round XORs every character of one segment with base XOR keys[i % 7], interns the
         * result and appends it. The character after the segment gives the length of the next one,
         * and the loop ends when the offset reaches the end of the packed text.
         */
        private fun unpackStrings(target: MutableList<String>, packed: String, firstLength: Int, base: Int, keys: IntArray) {
            var length = firstLength
            var offset = 0
            while (true) {
                val chars = packed.substring(offset, offset + length).toCharArray()
                for (i in chars.indices) {
                    chars[i] = (chars[i].code xor (base xor keys[i % 7])).toChar()
                }
                target.add(String(chars).intern())
                offset += length
                if (offset >= packed.length) return
                length = packed[offset].code
                offset++
            }
        }

        private fun decodeString(index: Int, salt: Int, seed: Int): String =
            decode(encodedStrings, decodedStrings, stringShifts, 0xffffecc3.toInt(), index, salt, seed)

        private fun decodeCompanionString(index: Int, salt: Int, seed: Int): String =
            decode(companionEncodedStrings, companionDecodedStrings, companionStringShifts, 0x71b, index, salt, seed)

        private fun decode(
            encoded: Array<String>, decoded: Array<String?>, shifts: IntArray, mask: Int,
            index: Int, salt: Int, seed: Int,
        ): String {
            // The slot comes from index, seed and the table mask XORed together and kept to 16
            // bits, so the index and seed at a call site must both match to reach the right entry.
            val slot = (index xor seed xor mask) and 0xffff
            // A cached result is returned without decoding again.
            decoded[slot]?.let { return it }
            val chars = encoded[slot].toCharArray()
            // The shift is picked by the low byte of the first encoded character.
            val shift = shifts[chars[0].code and 0xff]
            val mixed = salt xor seed
            // The even key starts from the low byte of salt XOR seed, and the odd key from the
            // next byte, each minus the shift and wrapped into 0..255. For example, a byte of 16
            // with a shift of 20 gives -4, and adding 256 makes it 252.
            var even = (mixed and 0xff) - shift
            if (even < 0) even += 256
            var odd = ((mixed and 0xffff) ushr 8) - shift
            if (odd < 0) odd += 256
            // Even and odd positions use separate keys; after each character its key is rotated
            // right by three bits within a byte and XORed with the decoded character, so each key
            // depends on all earlier output at its positions.
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor even).toChar()
                    even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                }
                else {
                    chars[i] = (chars[i].code xor odd).toChar()
                    odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                }
            }
            // Interning and caching the result mean later calls for the same slot return this same
            // string instance.
            val result = String(chars).intern()
            decoded[slot] = result
            return result
        }
    }
}
