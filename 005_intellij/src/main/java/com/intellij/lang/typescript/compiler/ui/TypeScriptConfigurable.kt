/*
 * Provides the project settings page for the TypeScript language service, built lazily as a Swing
 * form that mirrors a single TypeScriptCompilerSettings object. reset copies stored settings into
 * the widgets, isModified compares widgets with settings, and apply writes them back. Outside the
 * default project, apply runs inside a write action together with a service restart, then
 * refreshes editor notifications later on the UI thread. The inner UIHolder owns every widget and
 * listener; its listeners keep the service-dependent options and two warning panels in step with
 * the checkboxes and the selected TypeScript package. disposeUIResources drops the holder, so the
 * next createComponent builds fresh widgets.
 */
package com.intellij.lang.typescript.compiler.ui

import com.intellij.icons.AllIcons
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettingsTracker
import com.intellij.lang.typescript.compiler.TypeScriptServiceRestarter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.components.service
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.EditorNotifications
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import org.jetbrains.annotations.NonNls
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.Box
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.event.DocumentEvent

class TypeScriptConfigurable(private val myProject: Project) : SearchableConfigurable {
    /**
     * Fetched once at construction; every read and write done by UIHolder goes through this
     * object.
     */
    private val myServiceSettings: TypeScriptCompilerSettings = TypeScriptCompilerSettings.getSettings(myProject)
    /**
     * Assigned in each UIHolder's init; UIHolder methods dereference it with !!, relying on that
     * init having run first.
     */
    private var myDeprecatedSettingsPanel: TypeScriptDeprecatedSettingsPanel? = null

    @Volatile
    private var myUIHolder: UIHolder? = null

    override fun getId(): String = TYPESCRIPT_CONFIG_ID

    override fun getDisplayName(): String = JavaScriptBundle.message("typescript.compiler.configurable.name")

    override fun getHelpTopic(): String = "reference.settings.typescript"

    /**
     * The UI is built lazily and reused until disposeUIResources, so later calls return the same
     * panel and keep unapplied edits.
     */
    override fun createComponent(): JComponent? {
        if (myUIHolder == null) {
            myUIHolder = UIHolder()
        }
        return myUIHolder!!.myWrapperPanel
    }

    override fun apply() {
        // Without a built UI nothing can have been edited, so there is nothing to store.
        if (myUIHolder == null) {
            return
        }
        // For the default project only the settings are stored; no services are restarted and no
        // editor notifications are refreshed.
        if (myProject.isDefault) {
            myUIHolder!!.apply()
            return
        }
        // Storing the settings and restarting services happen within one write action, so the
        // restart sees the values just written.
        WriteAction.run<RuntimeException> {
            myUIHolder!!.apply()
            TypeScriptServiceRestarter.restartServices(myProject)
        }

        // Passing myProject.disposed as the expiry condition skips the refresh once the project is
        // gone, and the isDisposed check covers disposal between scheduling and running.
        ApplicationManager.getApplication().invokeLater({
            if (myProject.isDisposed) return@invokeLater
            EditorNotifications.getInstance(myProject).updateAllNotifications()
        }, myProject.disposed)
    }

    override fun reset() {
        if (myUIHolder == null) {
            return
        }
        myUIHolder!!.reset()
    }

    override fun isModified(): Boolean {
        if (myUIHolder == null) {
            return false
        }
        return myUIHolder!!.isModified
    }

    /**
     * The deprecated panel is disposed before the holder is dropped; until createComponent runs
     * again, apply, reset and isModified see a null holder and do nothing.
     */
    override fun disposeUIResources() {
        myUIHolder?.dispose()
        myUIHolder = null
    }

    /**
     * Builds every widget in init and then holds the form's state; apply, reset and isModified
     * read and write the widgets directly.
     */
    private inner class UIHolder {
        private val myNodeInterpreterTextField = NodeJsInterpreterField(myProject)
        private val myServiceRelatedOptions: JPanel
        private val myDefaultOptions: JBTextField
        val myWrapperPanel: JPanel
        private val myExternalSettingsPanel: TypeScriptExternalSettingsPanel
        private var myRecompileOnChanges: JCheckBox? = null
        private val myTypeScriptNodePackageWrapper: TypeScriptNodePackageWrapper
        private val myUseService: JBCheckBox
        private val myShowProjectErrors: JBCheckBox
        private val myShowSuggestions: JBCheckBox
        private val myUseTypesFromServer: JBCheckBox

        private val myCmdWarningPanel: JPanel
        private val myUseTypesFromServerWarningPanel: JPanel

        init {
            // Starts as the project reference; reset later replaces it with the stored reference
            // name.
            myNodeInterpreterTextField.interpreterRef = NodeJsInterpreterRef.createProjectRef()
            myTypeScriptNodePackageWrapper = TypeScriptNodePackageWrapper(myProject, myNodeInterpreterTextField, myServiceSettings)
            myUseService = JBCheckBox(JavaScriptBundle.message("action.TypeScript.Enable.Service.text")).apply {
                border = JBUI.Borders.empty()
            }

            // Collects every option that depends on the service checkbox; the order of
            // addComponent calls is the order the rows appear, top to bottom.
            val serviceNestedOptionsBuilder = FormBuilder.createFormBuilder()

            myShowProjectErrors = JBCheckBox(JavaScriptBundle.message("status.text.javascript.language.service.default.project.errors")).apply {
                border = JBUI.Borders.empty()
            }
            serviceNestedOptionsBuilder.addComponent(myShowProjectErrors)

            myShowSuggestions = JBCheckBox(JavaScriptBundle.message("status.text.javascript.language.service.suggestions")).apply {
                border = JBUI.Borders.empty()
            }
            serviceNestedOptionsBuilder.addComponent(myShowSuggestions)

            myUseTypesFromServer = JBCheckBox(JavaScriptBundle.message("typescript.compiler.configurable.options.use.servicePoweredTypeEngine")).apply {
                toolTipText = JavaScriptBundle.message("typescript.compiler.configurable.options.use.servicePoweredTypeEngine.comment")
                border = JBUI.Borders.empty()
            }
            serviceNestedOptionsBuilder.addComponent(myUseTypesFromServer)

            // The external settings panel appends its own rows to the same builder, so they sit
            // between the checkboxes and the recompile option.
            myExternalSettingsPanel = TypeScriptExternalSettingsPanel(
                TypeScriptCompilerSettingsTracker.getAdditionalSettings(myProject),
                serviceNestedOptionsBuilder
            )

            appendScopeAndRecompileOnChanges(serviceNestedOptionsBuilder)
            myDefaultOptions = JBTextField()
            val component = LabeledComponent.create(
                myDefaultOptions,
                JavaScriptBundle.message("typescript.compiler.configurable.options.command.line"),
                BorderLayout.WEST
            )
            val defaultOptionsComponent: JComponent = component
            serviceNestedOptionsBuilder.addComponent(defaultOptionsComponent)
            // Warns when the bundled TypeScript package is combined with a --locale option on the
            // command line; runCmdValidation decides visibility.
            myCmdWarningPanel = createWarningPanel(
                JavaScriptBundle.message("typescript.compiler.configurable.options.command" +
                        ".line.localeNotSupportedForBundled")
            )
            // Called only after the warning panel exists, because the listeners it installs write
            // to that panel; the panel starts hidden.
            addCmdValidation()
            serviceNestedOptionsBuilder.addComponent(myCmdWarningPanel)
            myUseTypesFromServerWarningPanel = createWarningPanel(
                JavaScriptBundle.message("typescript.compiler.configurable.options.use.types.from.server.versionWarning")
            )
            addUseTypesFromServerValidation()
            serviceNestedOptionsBuilder.addComponent(myUseTypesFromServerWarningPanel)

            // Created last among the nested options, so its rows end the nested section; it must
            // exist before the updateVisibility call further down dereferences it.
            myDeprecatedSettingsPanel = TypeScriptDeprecatedSettingsPanel(myProject, myServiceSettings)
            myDeprecatedSettingsPanel!!.buildUIFor(serviceNestedOptionsBuilder)
            myServiceRelatedOptions = serviceNestedOptionsBuilder.panel
            // The left inset indents the nested options under the service checkbox.
            myServiceRelatedOptions.setBorder(JBUI.Borders.emptyLeft(25))

            val compilerOptionsWrapper = JPanel(BorderLayout())
            compilerOptionsWrapper.add(myServiceRelatedOptions, BorderLayout.NORTH)

            // Each state change of the service checkbox re-enables or disables the nested options
            // and re-checks the type-engine warning.
            myUseService.addChangeListener { updateVisibility() }

            val serviceSettingsPanel = panel {
                row(NodeJsInterpreterField.getLabelTextForComponent()) {
                    cell(myNodeInterpreterTextField).align(AlignX.FILL)
                }
                row(JavaScriptBundle.message("typescript.compiler.configurable.options.version")) {
                    cell(myTypeScriptNodePackageWrapper.field).align(AlignX.FILL)
                }
                row {
                    cell(myUseService)
                }
                row {
                    cell(compilerOptionsWrapper).align(AlignX.FILL)
                }
            }

            val safeModeLabel = JBLabel(
                JavaScriptBundle.message("javascript.service.is.disabled.in.safe.mode"),
                AllIcons.General.Warning,
                SwingConstants.LEFT
            )

            // Outer layout: a safe-mode label row above the whole service panel.
            myWrapperPanel = panel {
                row(safeModeLabel) { }
                row {
                    cell(serviceSettingsPanel).align(AlignX.FILL)
                }
            }

            // Brings enablement and warnings in line with the initial widget values; stored
            // settings arrive only when reset is called.
            updateVisibility()

            // When isTrustedProjectForTypeScriptService returns false, the whole service panel is
            // disabled recursively and the safe-mode label is shown; otherwise the label stays
            // hidden.
            val isTrusted = TypeScriptCompilerSettings.isTrustedProjectForTypeScriptService(myProject)
            if (!isTrusted) {
                UIUtil.setEnabled(serviceSettingsPanel, false, true)
            }

            safeModeLabel.isVisible = !isTrusted
        }

        /**
         * The deprecated panel receives the opposite flag from the nested options. The type-engine
         * warning is re-run because its visibility also depends on the service checkbox.
         */
        fun updateVisibility() {
            val isServiceEnabled = myUseService.isSelected
            UIUtil.setEnabled(myServiceRelatedOptions, isServiceEnabled, true)
            myDeprecatedSettingsPanel!!.updateUI(!isServiceEnabled)
            runUseTypesFromServerValidation()
        }

        /**
         * Re-validates on two triggers: a new package selection and any edit of the command-line
         * text.
         */
        fun addCmdValidation() {
            myCmdWarningPanel.isVisible = false
            myTypeScriptNodePackageWrapper.field.addSelectionListener {
                runCmdValidation()
            }
            myDefaultOptions.document.addDocumentListener(object : DocumentAdapter() {
                override fun textChanged(e: DocumentEvent) {
                    runCmdValidation()
                }
            })
        }

        /**
         * Example: with the bundled package selected and text "--target es5 --locale de", parsing
         * yields the token "--locale", so the warning shows; "--locale=de" stays one token and
         * does not match, and blank text never shows it.
         */
        fun runCmdValidation() {
            val cmdText = myDefaultOptions.text
            myCmdWarningPanel.isVisible = myTypeScriptNodePackageWrapper.field.selected.isBundled
                    && !cmdText.isNullOrBlank() && ParametersListUtil.parse(cmdText).contains("--locale")
        }

        fun addUseTypesFromServerValidation() {
            myUseTypesFromServerWarningPanel.isVisible = false
            myUseTypesFromServer.addChangeListener {
                runUseTypesFromServerValidation()
            }
            myTypeScriptNodePackageWrapper.field.addSelectionListener {
                runUseTypesFromServerValidation()
            }
        }

        /**
         * Valid when the checkbox is off or the package version is at least the minimum; an
         * unknown (null) version counts as invalid while the checkbox is on. The warning is shown
         * only while the service checkbox is selected.
         */
        fun runUseTypesFromServerValidation() {
            val semVer = myTypeScriptNodePackageWrapper.field.selected.getVersion(myProject)
            val valid = !myUseTypesFromServer.isSelected || (semVer != null && semVer.isGreaterOrEqualThan(TypeScriptCompilerService.typeEvaluationMinVersion))
            myUseTypesFromServerWarningPanel.isVisible = myUseService.isSelected && !valid
        }

        /**
         * Adds only the recompile-on-changes checkbox to the given builder.
         */
        fun appendScopeAndRecompileOnChanges(parentBuilder: FormBuilder) {
            myRecompileOnChanges = JCheckBox(
                JavaScriptBundle.message("typescript.compiler.configurable.options.track.file.system")
            ).apply {
                border = JBUI.Borders.empty()
            }
            parentBuilder.addComponent(myRecompileOnChanges!!)
        }

        /**
         * Writes every widget value to the settings, then delegates to the package wrapper,
         * external panel and deprecated panel for their own parts.
         */
        fun apply() {
            myServiceSettings.defaultServiceOptions = myDefaultOptions.text
            myServiceSettings.nodeInterpreterRefName = getNodeInterpreterRefNameForStore()
            myServiceSettings.isShowAllProjectErrors = myShowProjectErrors.isSelected
            myServiceSettings.isShowSuggestions = myShowSuggestions.isSelected
            val useTypesFromServer = myUseTypesFromServer.isSelected
            // The previous value must be read before it is overwritten, because the restart check
            // below compares old and new.
            val prevUseTypesFromServer = myServiceSettings.isUseTypesFromServer
            myServiceSettings.isUseTypesFromServer = useTypesFromServer
            myServiceSettings.isRecompileOnChanges = myRecompileOnChanges!!.isSelected
            myTypeScriptNodePackageWrapper.apply()
            myExternalSettingsPanel.apply()
            val useService = myUseService.isSelected
            // Read before setUseService for the same reason as the type-engine flag above.
            val prevUseService = myServiceSettings.useService()
            myServiceSettings.setUseService(useService)
            myDeprecatedSettingsPanel!!.apply()
            // The extra restart with true runs only when the combined result of the service flag
            // and type-engine flag changes; changing either flag without changing that result
            // triggers no extra restart.
            if (TypeScriptCompilerSettings.isEffectiveUseTypesFromServer(prevUseService, prevUseTypesFromServer) != TypeScriptCompilerSettings.isEffectiveUseTypesFromServer(
                    useService,
                    useTypesFromServer
                )
            ) {
                myProject.service<TypeScriptServiceRestartService>().restartServices(true)
            }
        }

        /**
         * Copies stored settings into the widgets. Setting a checkbox fires its change listener
         * only when its state actually changes, so the final updateVisibility keeps enablement and
         * warnings correct either way.
         */
        fun reset() {
            myDefaultOptions.text = myServiceSettings.defaultServiceOptions
            setNodeInterpreterField(myNodeInterpreterTextField)
            myShowProjectErrors.isSelected = myServiceSettings.isShowAllProjectErrors
            myShowSuggestions.isSelected = myServiceSettings.isShowSuggestions
            myUseTypesFromServer.isSelected = myServiceSettings.isUseTypesFromServer
            myDeprecatedSettingsPanel!!.reset()
            myDefaultOptions.text = myServiceSettings.defaultServiceOptions
            myRecompileOnChanges!!.isSelected = myServiceSettings.isRecompileOnChanges
            myTypeScriptNodePackageWrapper.reset()
            myUseService.isSelected = myServiceSettings.useService()
            myExternalSettingsPanel.reset()
            updateVisibility()
        }

        /**
         * The command-line text is nullized before comparing, so an empty field matches a null
         * stored value; the interpreter name is null for the project reference, matching what
         * apply stores.
         */
        val isModified: Boolean
            get() = myDeprecatedSettingsPanel!!.isModified ||
                    myExternalSettingsPanel.isModified ||
                    myUseService.isSelected != myServiceSettings.useService() ||
                    myShowProjectErrors.isSelected != myServiceSettings.isShowAllProjectErrors ||
                    myShowSuggestions.isSelected != myServiceSettings.isShowSuggestions ||
                    myUseTypesFromServer.isSelected != myServiceSettings.isUseTypesFromServer ||
                    myRecompileOnChanges!!.isSelected != myServiceSettings.isRecompileOnChanges ||
                    myTypeScriptNodePackageWrapper.isModified ||
                    !StringUtil.equals(StringUtil.nullize(myDefaultOptions.text), myServiceSettings.defaultServiceOptions) ||
                    !StringUtil.equals(StringUtil.nullize(getNodeInterpreterRefNameForStore()), myServiceSettings.nodeInterpreterRefName)

        fun setNodeInterpreterField(nodeInterpreterTextField: NodeJsInterpreterField) {
            nodeInterpreterTextField.interpreterRef = NodeJsInterpreterRef.create(myServiceSettings.nodeInterpreterRefName)
        }

        /**
         * The project reference is stored as null, so only an explicitly chosen interpreter is
         * kept by name; reset turns the stored name back into a reference.
         */
        fun getNodeInterpreterRefNameForStore(): String? {
            val interpreterRef = myNodeInterpreterTextField.interpreterRef
            return if (interpreterRef.isProjectRef) null else interpreterRef.referenceName
        }

        fun dispose() {
            myDeprecatedSettingsPanel?.dispose()
        }

        /**
         * Lays out a warning icon, a 5-pixel gap and the message in a left-aligned row.
         */
        private fun createWarningPanel(message: String): JPanel {
            val warningPanel = JPanel(FlowLayout(FlowLayout.LEFT))

            val warningIcon = JLabel()
            warningIcon.setIcon(AllIcons.General.Warning)
            warningPanel.add(warningIcon)
            warningPanel.add(Box.createRigidArea(JBDimension(5, 0)))
            warningPanel.add(JBLabel(message))

            return warningPanel
        }
    }

    companion object {
        /**
         * Returned by getId to identify this settings page.
         */
        const val TYPESCRIPT_CONFIG_ID: @NonNls String = "settings.typescriptcompiler"
    }
}
