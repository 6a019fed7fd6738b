/*
 * Shows a settings page whose UI comes from a remote settings session. createComponent registers a
 * ConfigurableModel in the session and returns a loading panel. Each time that panel is shown, it
 * asks for the content view, and for the top component view when this configurable provides one,
 * by setting reactive properties on the model. Views that arrive through adviseOnce are placed
 * into Swing panels and registered in directTransferComponentsCache; they are removed only when
 * the cache evicts them and they are not visible. isModified, apply and reset fire signals on the
 * model. One nested lifetime owns every subscription and view and is terminated by
 * disposeUIResources.
 */
package com.jetbrains.thinclient.options

import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.options.ex.Weighted
import com.intellij.openapi.options.newEditor.ConfigurableMarkerProvider
import com.intellij.openapi.options.newEditor.ConfigurableProjectProvider
import com.intellij.openapi.options.newEditor.ExternalUpdateRequest
import com.intellij.openapi.options.newEditor.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.ComponentUtil
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.put
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rdclient.protocol.IPermittedModalities
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants
import javax.swing.event.AncestorEvent

/**
 * Id and parent id can be overridden after construction; every other answer to the settings
 * framework comes straight from configurableInfo.
 */
class ThinClientRemoteConfigurable(
    private val settingsSession: RemoteSettingsSession,
    private val session: ClientAppSession,
    private val configurableInfo: ConfigurableInfo
) : HierarchicalConfigurable, Weighted, Configurable.TopComponentProvider, Configurable.VariableProjectAppLevel, ConfigurableProjectProvider,
    ConfigurableMarkerProvider, Configurable.NoScroll, Configurable.NoMargin, SearchableConfigurable, RemoteConfigurableMarker {
    /**
     * Shared by all instances: the string tables and their lazy decoder.
     */
    companion object {
        /**
         * Seven masks, picked by character index modulo 7, so the mask pattern repeats every seven
         * characters of an entry.
         */
        private val STRING_MASKS = intArrayOf(3, 28, 119, 17, 13, 113, 11)

        /**
         * 256 entries indexed by the low byte of an entry's first stored character; the value read
         * is subtracted from both starting keys in decrypt.
         */
        private val KEY_TABLE = intArrayOf(
            219, 78, 229, 131, 251, 39, 113, 224, 142, 10, 66, 189, 26, 227, 255, 134,
            195, 211, 180, 72, 243, 84, 239, 204, 90, 0, 45, 96, 137, 27, 59, 136,
            254, 132, 143, 188, 67, 153, 11, 103, 190, 163, 7, 207, 24, 177, 235, 249,
            61, 216, 151, 80, 34, 111, 172, 149, 100, 236, 198, 220, 99, 82, 95, 106,
            184, 218, 62, 77, 196, 65, 167, 98, 105, 222, 6, 199, 156, 117, 133, 238,
            205, 233, 171, 141, 197, 245, 128, 232, 86, 1, 35, 202, 138, 183, 168, 152,
            107, 87, 23, 79, 38, 215, 116, 20, 244, 36, 206, 209, 71, 112, 60, 208,
            9, 212, 64, 176, 181, 122, 54, 241, 158, 237, 154, 119, 247, 144, 124, 253,
            102, 104, 70, 8, 19, 146, 210, 17, 91, 159, 129, 2, 242, 81, 169, 13,
            37, 121, 201, 48, 160, 250, 125, 25, 33, 74, 68, 5, 75, 12, 226, 42,
            217, 234, 225, 155, 221, 200, 21, 89, 127, 88, 170, 194, 165, 4, 135, 32,
            223, 50, 28, 148, 31, 178, 3, 191, 120, 186, 85, 164, 53, 57, 248, 140,
            213, 56, 246, 63, 92, 115, 162, 55, 14, 192, 231, 110, 230, 49, 108, 185,
            150, 29, 182, 174, 114, 51, 69, 93, 126, 123, 139, 47, 193, 109, 97, 18,
            203, 22, 252, 145, 40, 52, 147, 41, 16, 73, 58, 46, 15, 43, 161, 228,
            94, 118, 187, 101, 76, 83, 157, 175, 166, 130, 173, 179, 44, 240, 30, 214
        )

        // Strings are stored encoded and decoded on first use
        private val encryptedStrings: Array<String?> = arrayOfNulls<String>(26).also {
            // unpackSegment returns the next free slot, so the second segment is written directly
            // after the entries of the first.
            val next = unpackSegment("", 15, 60, it, 0)
            unpackSegment("", 8, 29, it, next)
        }
        /**
         * Parallel to encryptedStrings, slot for slot; decrypt fills a slot the first time it is
         * asked for it.
         */
        private val decryptedStrings = arrayOfNulls<String>(26)

        private val LOG = Logger.getInstance(ThinClientRemoteConfigurable::class.java)

        /**
         * Splits blob into length-prefixed entries. The first length is passed in, and the
         * character right after each entry holds the next length. Each character is XORed with key
         * xor STRING_MASKS[index % 7]. Example with firstLength 3: characters 0..2 form entry one,
         * the code of character 3 gives the next length n, and characters 4..3+n form entry two.
         * Returns the index after the last slot written.
         */
        private fun unpackSegment(blob: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            var count = start
            var position = -1
            var length = firstLength
            while (true) {
                // Steps over the length character; on the first pass this moves position from -1
                // to 0.
                position++
                val chars = blob.substring(position, position + length).toCharArray()
                for (index in chars.indices) {
                    // The mask index restarts at 0 for every entry, because index counts within
                    // chars.
                    chars[index] = (chars[index].code xor (key xor STRING_MASKS[index % 7])).toChar()
                }
                target[count++] = String(chars).intern()
                position += length
                // Stops when no length character follows the entry just read.
                if (position >= blob.length) {
                    return count
                }
                length = blob[position].code
            }
        }

        /**
         * Slot index is key xor salt xor 0x60a8, cut to 16 bits; it must land in 0..25 or the
         * array access throws. A decoded slot is cached and returned on later calls. Otherwise two
         * running keys are used, one for even and one for odd positions, each started from a byte
         * of seed xor salt.
         */
        private fun decrypt(key: Int, seed: Int, salt: Int): String {
            val index = (key xor salt xor 0x60a8) and 0xffff
            decryptedStrings[index]?.let { return it }
            // The double-bang throws a NullPointerException if the slot was never filled by
            // unpackSegment.
            val chars = encryptedStrings[index]!!.toCharArray()
            // Read before the loop changes chars[0], so the offset comes from the stored
            // character, not the decoded one.
            val offset = KEY_TABLE[chars[0].code and 0xff]
            val mixed = seed xor salt
            // Starting key for even positions is the low byte minus offset, wrapped into 0..255.
            // Example: low byte 0x34 (52) and offset 64 give -12, which the next check turns into
            // 244.
            var evenKey = (mixed and 0xff) - offset
            if (evenKey < 0) {
                evenKey += 256
            }
            // Starting key for odd positions uses bits 8..15 of mixed in the same way.
            var oddKey = ((mixed and 0xffff) ushr 8) - offset
            if (oddKey < 0) {
                oddKey += 256
            }
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    // Next key is the old key rotated right by 3 within 8 bits, then XORed with
                    // the decoded character. For example, key 1 becomes 32 before the XOR. Each
                    // character therefore depends on every earlier character of the same parity.
                    evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            // Interned and cached, so repeated calls with the same index return the same instance
            // without decoding again.
            val result = String(chars).intern()
            decryptedStrings[index] = result
            return result
        }
    }

    // terminated in disposeUIResources
    private val mySwingComponentLifetimeDefinition = ThinClientRemoteSettingsManager.getInstance(session).defineNestedLifetime()
    /**
     * Every subscription, nested disposable and remote view in this class is bound to this
     * lifetime, so terminating the definition tears all of them down together.
     */
    private val mySwingComponentLifetime: Lifetime
        get() = mySwingComponentLifetimeDefinition.lifetime

    /**
     * Null until createComponent runs; requestContent and requestTopComponent throw
     * IllegalStateException before then.
     */
    private var myConfigurableModel: ConfigurableModel? = null

    // loading panel
    private var myLoadingPanel: JBLoadingPanel? = null
    /**
     * The remote content view currently inside the loading panel. It is also the key used for it
     * in directTransferComponentsCache.
     */
    var myLoadingPanelContent: JComponent? = null
    /**
     * Maintained by the loading panel's ancestor listener; while true,
     * disposeContentComponentIfPossible leaves the content in place.
     */
    var isLoadingPanelVisible = false // state change visible/invisible to handle disposing


    /**
     * The remote top view currently inside myTopComponentPanel, and its key in
     * directTransferComponentsCache.
     */
    var myTopComponent: JComponent? = null
    /**
     * Created on first access. It holds null when configurableInfo says this is not a top
     * component provider, and getCenterComponent then throws.
     */
    private val myTopComponentPanel = lazy {
        if (isAvailable()) JPanel(BorderLayout()) else null
    }
    private var isTopComponentPanelVisible = false

    /**
     * The local controller arrives through getCenterComponent and the remote one through
     * requestTopComponent, in either order. The flag records that the two have been joined.
     */
    private var localTopComponentController: Configurable.TopComponentController? = null
    private var remoteTopComponentControllerModel: TopComponentControllerModel? = null
    private var isRemoteTopComponentControllerLinked = false

    private var overriddenId: String? = null
    private var overriddenParentId: String? = null

    /**
     * Obtained from the manager for this project. putAsFirst registers a callback that runs when
     * the cache lets a view go.
     */
    val directTransferComponentsCache =
        ThinClientRemoteSettingsManager.getInstance(session).getDirectTransferComponentsCache(project)

    init {
        // When the lifetime ends, both views leave the cache and the link flag is cleared, so a
        // new pair of controllers could be linked again.
        mySwingComponentLifetime.onTermination {
            LOG.trace(decrypt(928499880 - 18785, 928499880 - 19836, 67019598143457L.toInt()) + id)
            myLoadingPanelContent?.let {
                directTransferComponentsCache.remove(it)
            }
            myTopComponent?.let {
                directTransferComponentsCache.remove(it)
            }

            isRemoteTopComponentControllerLinked = false
        }
    }

    fun overrideId(newId: String) {
        overriddenId = newId
    }

    fun overrideParentId(newParentId: String) {
        overriddenParentId = newParentId
    }

    override fun getId(): String {
        return overriddenId ?: configurableInfo.id
    }

    override fun createComponent(): JComponent? {
        // Lets protocol messages be processed under the modality that is current at this call, so
        // remote replies can reach this page while the settings editor is open.
        IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()
        val loadingPanel = JBLoadingPanel(
            BorderLayout(),
            mySwingComponentLifetime.createNestedDisposable()
        )
        loadingPanel.name = decrypt(-1625399070 + 49791, -1625399070 + 42449, 89672996832204L.toInt())

        myLoadingPanel = loadingPanel

        // The spinner stays until displayComponentContent stops it; removeComponentContent starts
        // it again.
        loadingPanel.startLoading()

        loadingPanel.addAncestorListener(object : AncestorListenerAdapter() {
            override fun ancestorAdded(event: AncestorEvent?) {
                // Runs on every attach. requestContent and requestTopComponent return early while
                // a request is outstanding or delivered, so repeated attaches send nothing new.
                isLoadingPanelVisible = true
                requestContent()
                if (isAvailable()) {
                    requestTopComponent()
                }
            }

            override fun ancestorRemoved(event: AncestorEvent?) {
                isLoadingPanelVisible = false
            }
        })

        if (isAvailable()) {
            myTopComponentPanel.value?.addAncestorListener(object : AncestorListenerAdapter() {
                override fun ancestorAdded(event: AncestorEvent) {
                    isTopComponentPanelVisible = true
                }

                override fun ancestorRemoved(event: AncestorEvent) {
                    isTopComponentPanelVisible = false
                }
            })
        }

        // Keyed by configurableInfo.id, not by the overridden id that getId returns.
        val configurableModel = ConfigurableModel(configurableInfo.id)
        configurableModel.isModified.advise(mySwingComponentLifetime) { _ ->
            ApplicationManager.getApplication().messageBus.syncPublisher(ExternalUpdateRequest.TOPIC).requestUpdate(this)
        }
        myConfigurableModel = configurableModel
        // The entry is tied to the lifetime, so the remote side sees the model for as long as the
        // UI is alive.
        settingsSession.configurablesModels.put(mySwingComponentLifetime, configurableInfo.id, configurableModel)
        return loadingPanel
    }

    private fun displayComponentContent(loadingPanel: JBLoadingPanel, component: JComponent) {
        loadingPanel.stopLoading()
        myLoadingPanelContent = component
        // The view is added directly to the loading panel with a layout constraint from the string
        // table.
        loadingPanel.add(component, decrypt(-52559070 - 23999, -52559070 - 28831, 110947542615501L.toInt()))
        component.revalidate()
    }

    private fun removeComponentContent(loadingPanel: JBLoadingPanel) {
        // Removes the view from the panel's content panel, then restarts the spinner for the next
        // request.
        myLoadingPanelContent?.let { content ->
            myLoadingPanel?.contentPanel?.remove(content)
        }
        myLoadingPanelContent = null
        loadingPanel.startLoading()
    }

    /**
     * Called from the loading panel's ancestor listener. A non-null contentComponent means a
     * request is pending or answered; only disposeContentComponentIfPossible sets it back to null,
     * which allows another request.
     */
    internal fun requestContent() {
        val configurableModel = myConfigurableModel ?: throw IllegalStateException()
        if (configurableModel.contentComponent.value != null) {
            return
        }

        val content = ConfigurableComponent()
        // adviseOnce handles only the first value; a later request uses a fresh
        // ConfigurableComponent.
        content.content.adviseOnce(mySwingComponentLifetime) { contentModel ->
            val view: JComponent = when (contentModel) {
                is BeControlConfigurableComponentContent -> contentModel.beControl.getView(mySwingComponentLifetime)
                is EmptyConfigurableComponentContent -> createDefaultContent()
                else -> {
                    throw IllegalStateException(decrypt(938330130 + 4045, -938330130 + 3243, 17245232019302L.toInt()) + contentModel.javaClass)
                }
            }
            LOG.trace(decrypt(938330130 + 4042, -938330130 - 1925, 17245232019302L.toInt()) + id)
            // On eviction from the cache, the content is dropped only if
            // disposeContentComponentIfPossible finds it hidden.
            directTransferComponentsCache.putAsFirst(view) {
                disposeContentComponentIfPossible()
            }
            val loadingPanel = myLoadingPanel ?: throw IllegalStateException()
            displayComponentContent(loadingPanel, view)
        }
        // Set after the advise above, so the handler is in place before any reply is delivered.
        configurableModel.contentComponent.set(content)
    }

    private fun createDefaultContent(): JComponent {
        val wrapperPanel = BorderLayoutPanel()
        wrapperPanel.border = JBUI.Borders.empty(11, 16, 16, 16)

        val children = configurableInfo.children

        // With no children, the page is only a centered label with a preferred size of 800 by 600
        // scaled by JBUI, and it is returned without a scroll pane.
        if (children.isNullOrEmpty()) {
            val textLabel = JLabel(IdeBundle.message(decrypt(2101707450 - 60160, -2101707450 + 40118, 83315877279509L.toInt())), SwingConstants.CENTER)
            wrapperPanel.add(decrypt(2101707450 - 60166, 2101707450 - 64599, 83315877279509L.toInt()), textLabel)
            wrapperPanel.setPreferredSize(JBUI.size(800, 600))
            return wrapperPanel
        }

        // Falls back to the display name when there is no description.
        val description = configurableInfo.description ?: configurableInfo.displayName
        val descriptionLabel = JLabel(description)
        wrapperPanel.addToTop(descriptionLabel)

        val contentPanel = JPanel()
        contentPanel.layout = BoxLayout(contentPanel, BoxLayout.Y_AXIS)
        contentPanel.add(Box.createVerticalStrut(10))
        wrapperPanel.add(contentPanel, decrypt(2101707450 - 60166, 2101707450 - 64599, 83315877279509L.toInt()))

        for (child in children)  {
            // Each child's configurable is looked up only when its link is clicked. Navigation
            // goes through the enclosing SettingsEditor, and nothing happens if the panel has
            // none.
            val actionLink = ActionLink(child.displayName) {
                val groupsHelper = ThinClientRemoteSettingsConfigurationGroupsHelper.getInstance(session)
                val configurable = groupsHelper.getConfigurableFromId(project, child.id)

                if (configurable == null) {
                    LOG.warn(decrypt(1465493670 + 36278, -1465493670 - 51347, 70185015011L.toInt()) + child.id +
                                 decrypt(1465493670 + 36269, 1465493670 + 53813, 70185015011L.toInt()))
                    return@ActionLink
                }

                val settingsEditor = ComponentUtil.getParentOfType(SettingsEditor::class.java, wrapperPanel)
                settingsEditor?.select(configurable)
            }
            actionLink.border = JBUI.Borders.empty(1, 17, 3, 1)
            contentPanel.add(actionLink)
        }

        val scrollPane: JScrollPane = ScrollPaneFactory.createScrollPane(wrapperPanel, true)
        // Only vertical scrolling, so long link labels do not widen the page.
        scrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER

        return scrollPane
    }

    override fun isModified(): Boolean {
        // Returns whatever isModified holds at this moment. Changes that come later reach the
        // editor through the ExternalUpdateRequest subscription made in createComponent.
        myConfigurableModel?.checkIsModified?.fire(Unit)
        // False before createComponent has created the model.
        return myConfigurableModel?.isModified?.value ?: return false
    }

    override fun apply() {
        // Does nothing before createComponent.
        myConfigurableModel?.apply?.fire(Unit) ?: return
    }

    override fun reset() {
        // Each early return skips the reset: when there is no model, when no content was
        // requested, or when the content has not yet arrived.
        val configurableModel = myConfigurableModel ?: return

        val componentContent = configurableModel.contentComponent.value ?: return
        // reset is only sent once content has arrived
        componentContent.content.valueOrNull ?: return
        configurableModel.reset.fire(Unit) ?: return
    }

    override fun disposeUIResources() {
        // Terminating the definition runs the cleanup in init, disposes the loading panel, ends
        // all subscriptions and releases the session entry.
        mySwingComponentLifetimeDefinition.terminate()
    }

    @NlsContexts.ConfigurableName
    override fun getDisplayName(): String {
        return configurableInfo.displayName
    }

    override fun getParentId(): String? {
        return overriddenParentId ?: configurableInfo.parentId
    }

    /**
     * Returns a new wrapper around this configurable and the child instead of changing this one;
     * with a null child it returns this.
     */
    override fun addChild(configurable: Configurable?): HierarchicalConfigurable {
        if (configurable != null) {
            return ThinClientCompositeConfigurableWrapper(this, configurable)
        }
        return this
    }

    override fun isAvailable() = configurableInfo.isTopComponentProvider
    /**
     * Stores the controller first, so the link can be made whichever side shows up last.
     */
    override fun getCenterComponent(controller: Configurable.TopComponentController): Component {
        localTopComponentController = controller
        tryToLinkRemoteTopComponentController()

        return myTopComponentPanel.value ?: throw IllegalStateException()
    }

    /**
     * Mirrors requestContent for the top area. One property delivers the top view and another
     * delivers the controller model.
     */
    internal fun requestTopComponent() {
        val configurableModel = myConfigurableModel ?: throw IllegalStateException()
        if (configurableModel.topComponentModel.value != null) {
            return
        }

        val model = TopComponentModel()
        model.topComponent.adviseOnce(mySwingComponentLifetime) {
            val component = it.getView(mySwingComponentLifetime)
            myTopComponent = component
            // The top view is stored, registered in the cache with its own eviction callback, and
            // put into the panel.
            LOG.trace(decrypt(922994940 + 35850, 922994940 + 29481, 78276701992378L.toInt()) + id)
            directTransferComponentsCache.putAsFirst(component) {
                disposeTopComponentIfPossible()
            }
            val panel = myTopComponentPanel.value
                        ?: throw IllegalStateException(decrypt(922994940 + 35851, -922994940 - 26206, 78276701992378L.toInt()))
            panel.add(component, decrypt(922994940 + 35871, 922994940 + 31696, 78276701992378L.toInt()))
            panel.revalidate()
        }

        model.topComponentControllerModel.adviseOnce(mySwingComponentLifetime) {
            // The remote controller model is kept and linked as soon as the local controller is
            // known.
            remoteTopComponentControllerModel = it
            tryToLinkRemoteTopComponentController()
        }

        configurableModel.topComponentModel.set(model)
    }

    /**
     * Joins the two controllers once both are known. The flag prevents duplicate subscriptions
     * when both this method and getCenterComponent reach this point.
     */
    private fun tryToLinkRemoteTopComponentController() {
        val localController = localTopComponentController ?: return
        val remoteController = remoteTopComponentControllerModel ?: return

        // already linked
        if (isRemoteTopComponentControllerLinked) {
            return
        }
        isRemoteTopComponentControllerLinked = true

        remoteController.topLeftComponent.advise(mySwingComponentLifetime) {
            // A null remote component clears the left component on the local controller.
            val view = it?.getView(mySwingComponentLifetime)
            localController.setLeftComponent(view)
        }
        remoteController.showProgress.advise(mySwingComponentLifetime) {
            localController.showProgress(it)
        }
        remoteController.showProject.advise(mySwingComponentLifetime) {
            localController.showProject(it)
        }
    }

    override fun getWeight(): Int {
        return configurableInfo.weight
    }

    override fun isProjectLevel(): Boolean {
        // Project-level exactly when configurableInfo carries a project id; getProject resolves
        // that id.
        return configurableInfo.projectId != null
    }

    override fun getProject(): Project? {
        val projectId = configurableInfo.projectId ?: return null
        return projectId.toProject()
    }

    /**
     * Kept only locally and never sent to the model.
     */
    private var markerText: String? = null
    override fun getMarkerText(): String? {
        return markerText
    }

    override fun setMarkerText(text: String?) {
        markerText = text
    }

    /**
     * Disposes content when it is neither cached nor visible
     */
    internal fun disposeContentComponentIfPossible() {
        // Also runs as the cache eviction callback. The content is dropped only when it is no
        // longer cached and its panel is not shown. Clearing contentComponent lets the next attach
        // request it again.
        val loadingPanelContent: JComponent = myLoadingPanelContent ?: return
        if (directTransferComponentsCache.contains(loadingPanelContent)) {
            return
        }
        if (isLoadingPanelVisible) {
            return
        }
        LOG.trace(decrypt(1299559050 - 24168, 1299559050 - 44888, 106602387813510L.toInt()) + id)
        myLoadingPanel?.let { removeComponentContent(it) }
        myLoadingPanelContent = null
        myConfigurableModel?.contentComponent?.set(null)
    }

    internal fun disposeTopComponentIfPossible() {
        // Same rule for the top view. It also clears the link flag, so the controller model
        // delivered by the next requestTopComponent is linked again.
        val topComponent = myTopComponent ?: return
        if (directTransferComponentsCache.contains(topComponent)) {
            return
        }
        if (isTopComponentPanelVisible) {
            return
        }
        LOG.trace(decrypt(104462790 + 6997, 104462790 + 19068, 7215649551806L.toInt()) + id)
        myTopComponent?.let {
            myTopComponentPanel.value?.remove(it)
        }
        myTopComponent = null
        myConfigurableModel?.topComponentModel?.set(null)
        isRemoteTopComponentControllerLinked = false
    }
}
