package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerCliConnectionHint
import com.intellij.docker.agent.DockerConnectionInfo
import com.intellij.docker.agent.ExplicitDockerCliConnection
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.settings.ContainerManagementTool
import com.intellij.docker.ui.components.JBTextFieldWithHint
import com.intellij.docker.ui.utils.onTextChanged
import com.intellij.docker.ui.utils.withFileDescriptor
import com.intellij.docker.ui.utils.withValidator
import com.intellij.docker.utils.ExternalToolException
import com.intellij.docker.utils.SingleTaskExecutor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.PathMappingSettings
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.UIUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.ApiStatus
import javax.swing.JComponent

typealias CliProcessCreator = suspend (
  dockerConfig: DockerCloudConfiguration,
  commandLine: GeneralCommandLine
) -> Process?

/**
 * Interface for extending Docker connection configuration.
 * Provided via EP_NAME extension point: com.intellij.docker.connection.configurator
 */
interface DockerConnectionConfigurator  {
  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<DockerConnectionConfigurator> = ExtensionPointName("com.intellij.docker.connection.configurator")

    @JvmStatic
    fun isWsl(id: String?): Boolean = id == "DockerWslConnectionConfigurator"

    @JvmStatic
    fun findById(id: String?): DockerConnectionConfigurator? =
      id?.let {
        // Returns the first registered configurator with a matching id. A null id never queries
        // the extension point.
        EP_NAME.findFirstSafe { c -> c.id == id }
      }
  }

  @get:Nls
  val label: String

  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val id: String

  /**
   * Optional method to override Docker CLI creation for this connection.
   */
  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val dockerCliCreator: (suspend (DockerCloudConfiguration) -> DockerCli?)?
    get() = null

  /**
   * Optional method to override Docker Compose CLI creation for this connection.
   */
  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val dockerComposeCliCreator: (suspend (DockerCloudConfiguration) -> CliExecutor?)?
    get() = null

  /**
   * Optional method to override CLI execution for this connection.
   */
  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val cliProcessCreator: CliProcessCreator?
    get() = null

  /**
   * Optional method to override exe locator for this connection.
   */
  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val commandLocator: (suspend (dockerConfig: DockerCloudConfiguration, exeName: String) -> String?)?
    get() = null

  /**
   * Optional method to override path mapping for this connection.
   */
  @get:ApiStatus.OverrideOnly
  @get:ApiStatus.Internal
  val pathMapper: ((dockerConfig: DockerCloudConfiguration, project: Project) -> PathMappingSettings)?
    get() = null

  // By default a configuration selects the configurator whose id it stores. A null
  // customConfiguratorId never matches, because id is non-null.
  @ApiStatus.OverrideOnly
  fun isShouldBeSelected(config: DockerCloudConfiguration): Boolean =
    config.customConfiguratorId == id

  /**
   * Use this method to describe the Docker Agent configuration to use. If it is a configuration
   * communicating with a container through a port, then the config should contain the API Url. In
   * other cases, it may contain the cliExecutor to run commands inside the container.
   */
  @Throws(ExternalToolException::class)
  suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig? =
    DockerAgentConfig.Impl(apiUrl = config.apiUrl, apiCertPath = config.certificatesPath)

  /**
   * Use this method to describe the same configuration as in {@link #configureConnection}
   * but in the way it is used by Docker CLI.
   * It is required to run commands inside the container when connection
   * is not done threw the API URL (i.e. Podman running inside WSL we want to connect with).
   */
  fun getDockerCliConnectionHint(config: DockerCloudConfiguration): DockerCliConnectionHint =
    ExplicitDockerCliConnection(
      DockerConnectionInfo(apiUrl = config.apiUrl, certPath = config.certificatesPath))

  @ApiStatus.OverrideOnly
  @ApiStatus.Internal
  fun getContainerManagementTool(config: DockerCloudConfiguration): ContainerManagementTool?

  @RequiresEdt
  @ApiStatus.OverrideOnly
  @Throws(ExternalToolException::class)
  suspend fun createEditors(context: ConfiguratorContext): ContributedEditors?

  /**
   * Overrides default implementation of SettingsEditor#isModified().
   */
  fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean

  @ApiStatus.Internal
  interface Beta

  // If the configurator creates a child of coroutineScope, it must dispose of that child itself.
  class ConfiguratorContext(
    val coroutineScope: CoroutineScope, // configurator is responsible to properly dispose of the scope if it creates a child
    val containerManagementTool: ContainerManagementTool?
  )

  class ContributedEditors(
    val editor: ContributedEditor,
    val executableEditor: ContributedExecutableEditor? = null
  )

  /**
   * Contributes a new editor to the Docker Connection configuration dialog.
   */
  abstract class ContributedEditor : SettingsEditor<DockerCloudConfiguration>() {
    /**
     * The default reports no changes, so an editor that does not override this never marks the
     * dialog as modified.
     */
    open fun isModified(config: DockerCloudConfiguration): Boolean = false

    open fun setEditorIsSelected(selected: Boolean) {
      // Enables or disables the whole component tree, including child components.
      UIUtil.setEnabled(component, selected, true)
    }
  }

  /**
   * Contributes the Docker and Docker Compose executable path chooser.
   */
  abstract class ContributedExecutableEditor : SettingsEditor<DockerCloudConfiguration>() {
    open fun isModified(config: DockerCloudConfiguration): Boolean = false

    /**
     * Tests connection with a new configuration in a way the connection is tested in Docker Connection Dialog.
     */
    @RequiresEdt
    abstract fun testConnectionOn(configuration: DockerCloudConfiguration, callback: (Result<Unit>) -> Unit)
  }

  /**
   * Default chooser of the Docker and Docker Compose executable paths, with optional automatic detection.
   */
  class DockerContributedExecutableEditor(
    coroutineScope: CoroutineScope,
    private val updateConnectionComponentsAvailability: () -> Unit
  ) : ContributedExecutableEditor() {
    private val mySingleTaskExecutor = SingleTaskExecutor(coroutineScope)
    private val myDetectBinaryPathsAutomatically = AtomicBooleanProperty(true)
    /**
     * Registered as children of this editor so they are disposed with it.
     */
    private val myDockerPath = TextFieldWithBrowseButton(JBTextFieldWithHint(25)).also { Disposer.register(this, it) }
    private val myDockerComposePath = TextFieldWithBrowseButton(JBTextFieldWithHint(25)).also { Disposer.register(this, it) }
    private val myMoveToComposeV2Visible = AtomicProperty(false)

    init {
      // Cancels any connection test still running once the editor is disposed, so no task applies
      // fields from a disposed editor.
      Disposer.register(this) { mySingleTaskExecutor.cancel() }
    }

    override fun resetEditorFrom(s: DockerCloudConfiguration) {
      // a missing value means automatic detection
      myDetectBinaryPathsAutomatically.set(s.autoDetectExePaths != false)
      myDockerPath.text = s.dockerExePath ?: ""
      myDockerComposePath.text = s.dockerComposeExePath ?: ""
    }

    override fun applyEditorTo(s: DockerCloudConfiguration) {
      s.autoDetectExePaths = myDetectBinaryPathsAutomatically.get()
      // Stores the field text even when automatic detection is on, so an empty field becomes ""
      // rather than null.
      s.dockerExePath = myDockerPath.text
      s.dockerComposeExePath = myDockerComposePath.text
    }

    override fun createEditor(): JComponent = panel {
      row {
        checkBox(DockerBundle.message("DockerConnectionConfigurable.checkbox.detect.executable.paths.automatically"))
          .bindSelected(myDetectBinaryPathsAutomatically)
          .onChanged {
            // Sets the property right away so updateConnectionComponentsAvailability sees the new
            // checkbox state when it is called on the next line.
            myDetectBinaryPathsAutomatically.set(it.isSelected)
            updateConnectionComponentsAvailability()
          }
      }
      panel {
        row(DockerBundle.message("settings.docker.executable")) {
          cell(myDockerPath)
            .withFileDescriptor(DockerBundle.message("settings.choose.docker.executable.location"),
                                DOCKER_DEFAULT_EXECUTABLE)
            .align(AlignX.FILL)
            .withValidator()
            .applyToComponent {
              // Any edit to a path changes which connection components are available, so
              // availability is recomputed on each keystroke.
              onTextChanged { updateConnectionComponentsAvailability() }
            }
        }
        row(DockerBundle.message("settings.docker.compose.executable")) {
          cell(myDockerComposePath)
            .withFileDescriptor(DockerBundle.message("settings.choose.docker.compose.executable.location"),
                                DOCKER_DEFAULT_EXECUTABLE, DOCKER_COMPOSE_DEFAULT_EXECUTABLE)
            .align(AlignX.FILL)
            .withValidator()
            .applyToComponent {
              onTextChanged {
                // The link offering Compose V2 appears only while the compose path still names a
                // V1 binary, and it is rechecked on every edit.
                myMoveToComposeV2Visible.set(isDockerComposeV1(it))
                updateConnectionComponentsAvailability()
              }
            }
        }
        row {
          // offers to use the Docker executable itself for Compose V2
          comment(DockerBundle.message("DockerToolsConfigurable.compose.move.to.v2.comment")) {
            // Copies the Docker path into the compose field. That edit fires the listener above,
            // which hides this link again once the path is no longer V1.
            myDockerComposePath.text = myDockerPath.text
          }.visibleIf(myMoveToComposeV2Visible)
        }
      }.customize(UnscaledGaps(left = 15))
        .visibleIf(myDetectBinaryPathsAutomatically.not())
    }

    /**
     * Compares stored values with the raw field text. A null path against an empty field counts as
     * modified, since resetEditorFrom shows null as "" and the two differ.
     */
    override fun isModified(config: DockerCloudConfiguration): Boolean =
      config.dockerExePath != myDockerPath.text
      || config.dockerComposeExePath != myDockerComposePath.text
      || config.autoDetectExePaths != myDetectBinaryPathsAutomatically.get()

    @RequiresEdt
    override fun testConnectionOn(configuration: DockerCloudConfiguration, callback: (Result<Unit>) -> Unit) {
      // Captured on the EDT before exec, because the task runs later in another context where
      // current() would no longer return the dialog's modality.
      val callerModalityState = ModalityState.current()
      // The single task executor runs one test at a time and reports the outcome, success or
      // failure, through callback.
      mySingleTaskExecutor.exec({
        // Switches to the EDT because the Swing fields must be read there, and carries the
        // caller's modality state so this step can run while a modal dialog is open. Without that
        // element, the block could wait until the dialog closes.
        withContext(Dispatchers.EDT + callerModalityState.asContextElement()) {
          applyEditorTo(configuration)
        }
      }, callback)
    }
  }
}
