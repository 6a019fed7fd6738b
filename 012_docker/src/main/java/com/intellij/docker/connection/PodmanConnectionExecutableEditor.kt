/*
 * Edits the Podman executable settings of a Docker connection configuration: a checkbox for
 * automatic path detection, and a file field that is shown only while detection is off.
 * resetEditorFrom, applyEditorTo and isModified sync the checkbox and field with the
 * configuration's autoDetectExePaths and the contributedData entry for the Podman executable. Each
 * checkbox toggle or field edit reports the executable currently in effect through the change
 * callback. Connection tests run on a SingleTaskExecutor that is cancelled when this editor is
 * disposed.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.components.JBTextFieldWithHint
import com.intellij.docker.ui.utils.onTextChanged
import com.intellij.docker.ui.utils.withFileDescriptor
import com.intellij.docker.ui.utils.withValidator
import com.intellij.docker.utils.SingleTaskExecutor
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.concurrency.annotations.RequiresEdt
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope

class PodmanConnectionExecutableEditor(
  coroutineScope: CoroutineScope,
  private val defaultPodmanExePath: String,
  private val onPodmanExecutableSettingsChanged: (String) -> Unit,
) : DockerConnectionConfigurator.ContributedExecutableEditor() {
  /**
   * Starts as true, so a fresh editor uses the default path until a configuration is loaded.
   */
  private val detectBinaryPathsAutomatically = AtomicBooleanProperty(true)

  internal val podmanPath = TextFieldWithBrowseButton(JBTextFieldWithHint(25))

  private val singleTaskExecutor: SingleTaskExecutor

  init {
    // Ties the browse field's lifetime to this editor, so disposing the editor disposes the field.
    Disposer.register(this, podmanPath)

    singleTaskExecutor = SingleTaskExecutor(coroutineScope)

    // Cancels the test executor on disposal, so a running connection test does not outlive the
    // editor.
    Disposer.register(this) {
      singleTaskExecutor.cancel()
    }
  }

  override fun createEditor(): JComponent {
     return panel {
       row {
        checkBox(DockerBundle.message("PodmanConnectionConfigurator.checkbox.detect.executable.paths.automatically"))
          .bindSelected(detectBinaryPathsAutomatically)
          .onChanged {
            // Sets the property before the callback below runs, so getPodmanExecutable sees the
            // new checkbox state.
            detectBinaryPathsAutomatically.set(it.isSelected)
            onPodmanExecutableSettingsChanged(getPodmanExecutable())
          }
      }
      panel {
        row(DockerBundle.message("PodmanConnectionExecutableEditor.podman.executable")) {
          withValidator(
            withFileDescriptor(
              cell(podmanPath),
              DockerBundle.message("PodmanConnectionExecutableEditor.choose.podman.executable.location"),
              PODMAN_DEFAULT_EXECUTABLE
            ).align(AlignX.FILL)
          ).applyToComponent {
            onTextChanged(this) {
              onPodmanExecutableSettingsChanged(getPodmanExecutable())
            }
          }
        }
      }.customize(UnscaledGaps(left = 15)).visibleIf(detectBinaryPathsAutomatically.not())
    }
  }

  override fun resetEditorFrom(config: DockerCloudConfiguration) {
    // A missing autoDetectExePaths value is treated as enabled.
    detectBinaryPathsAutomatically.set(config.autoDetectExePaths ?: true)
    val podmanExePath = config.contributedData?.get("PodmanConnectionConfigurator.PodmanExecutable")
                        ?: defaultPodmanExePath

    podmanPath.text = podmanExePath
  }

  override fun applyEditorTo(config: DockerCloudConfiguration) {
    config.autoDetectExePaths = detectBinaryPathsAutomatically.get()
    // If contributedData is null, the path is not stored anywhere.
    config.contributedData?.put("PodmanConnectionConfigurator.PodmanExecutable", podmanPath.text)
  }

  override fun isModified(config: DockerCloudConfiguration): Boolean {
    // A null stored path or a null autoDetectExePaths compares unequal here, so either one makes
    // the editor report changes.
    return config.contributedData?.get("PodmanConnectionConfigurator.PodmanExecutable") != podmanPath.text ||
           config.autoDetectExePaths != detectBinaryPathsAutomatically.get()
  }

  @RequiresEdt
  override fun testConnectionOn(
    configuration: DockerCloudConfiguration,
    callback: (Result<Unit>) -> Unit
  ) {
    // The caller's modality state is read here on the EDT and passed into the test task.
    val callerModalityState = ModalityState.current()
    singleTaskExecutor.exec(
      testConnectionTask(callerModalityState, configuration, this),
      callback
    )
  }

  private fun getPodmanExecutable(): String {
    // With detection on, this returns defaultPodmanExePath whatever the field holds; with it off,
    // a field text of "  podman  " gives "podman".
    return if (detectBinaryPathsAutomatically.get()) defaultPodmanExePath else podmanPath.text.trim()
  }
}
