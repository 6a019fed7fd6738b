/*
 * Builds the settings page for cloud inline completion with the Kotlin UI DSL, binding checkboxes,
 * a text field and a policy combo box to settings objects. createSwitchableContent chooses the
 * layout. When a third-party conflict is reported, the page shows only an unchecked, disabled
 * enable checkbox and reports FALSE. Otherwise the controls appear only while the auth predicate
 * holds, and an activation section takes their place when it does not. The enable checkbox's
 * selected state gates the language, universal completion, policy and indicator controls, and the
 * returned predicate combines that state with authentication.
 */
package com.intellij.ml.llm.completion.cloud.settings

import com.intellij.icons.AllIcons
import com.intellij.ml.inline.completion.impl.configuration.MLCompletionConfigurableBase
import com.intellij.ml.inline.completion.impl.thirdparty.MLCompletionThirdPartyConflictSupport
import com.intellij.ml.llm.completion.cloud.CloudCompletionBundle
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.impl.CloudCompletionAuthImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionSettingsImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionUtilsImpl
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toNullableProperty
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.and
import com.intellij.ui.layout.not
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.Nls

internal class CloudCompletionConfigurable(
  private val scope: CoroutineScope
): MLCompletionConfigurableBase() {

  /**
   * The service is looked up on every access rather than stored in a field.
   */
  private val settings: CloudCompletionSettings get() = service()
  /**
   * Offers a checkbox for each kit that is neither experimental nor hidden, read through isEnabled
   * and written through toggle on that kit's language settings.
   */
  private fun Panel.displayLanguages() {
    val supportedKits = CloudCompletionLanguageKit.all()
      .filter { !it.isExperimental }
      .filter { !it.hideInSettings }
      // Kits whose display name cannot be resolved are not shown
      .filter {
      // runCatching turns an exception thrown by displayName into null, so one failing kit is
      // dropped instead of breaking the whole page.
      runCatching {
        it.displayName
      }.getOrNull() != null
    }
    for (kit in supportedKits) {
      row {
        checkBox(kit.displayName)
          .bindSelected(
            kit.languageSettings::isEnabled,
            kit.languageSettings::toggle)
      }
    }
  }

  private fun Panel.universalCompletionSettings() {
    // Declared lateinit because the predicate is captured inside the row lambda and then used for
    // the visibility of the indented block below.
    lateinit var universalCompletionSelected: ComponentPredicate
    row {
      universalCompletionSelected = checkBox(CloudCompletionBundle.message("cloud.completion.universal.completion.checkbox"))
        .bindSelected(CloudCompletionSettingsImpl::isUniversalCompletionEnabled) { CloudCompletionSettingsImpl.isUniversalCompletionEnabled = it }
        .gap(RightGap.SMALL)
        .selected
      icon(AllIcons.General.Beta)
      comment(CloudCompletionBundle.message("cloud.completion.universal.completion.comment"))
    }
    indent {
      row {
        label(CloudCompletionBundle.message("cloud.completion.universal.completion.exclude.files.label"))
        // A null stored extension list is shown as an empty field, and the example hint appears
        // only while the field is empty.
        textField()
          .bindText(
            { CloudCompletionSettingsImpl.getIgnoredCompletionExtensions() ?: "" },
            { CloudCompletionSettingsImpl.setIgnoredCompletionExtensions(it) }
          )
          .comment(CloudCompletionBundle.message("cloud.completion.universal.completion.exclude.files.comment"))
          .applyToComponent { emptyText.text = CloudCompletionBundle.message("cloud.completion.universal.completion.exclude.files.example.text") }
          .gap(RightGap.SMALL)
      }
    }.visibleIf(universalCompletionSelected)
  }

  /**
   * Returns the checkbox cell so callers can bind it or disable it; the logo icon is added after
   * it in the same row.
   */
  private fun Row.baseEnableCompletionCheckBox(): Cell<JBCheckBox> {
    val checkbox = checkBox(CloudCompletionBundle.message("settings.checkbox.enable.inline.completion.feature")).gap(RightGap.SMALL)
    icon(CloudCompletionUtilsImpl.pluginLogo16Colored)
    return checkbox
  }

  private fun Row.baseCompletionFrequencyMode(): Cell<ComboBox<CloudCompletionPolicy>> {
    // Lists every CloudCompletionPolicy entry, and each entry is rendered through getDisplayName.
    val cb = comboBox(CloudCompletionPolicy.entries, textListCellRenderer { it?.getDisplayName() }).gap(RightGap.SMALL)
    icon(CloudCompletionUtilsImpl.pluginLogo16Colored)
    return cb
  }

  private fun Row.baseCompletionIndicatorCheckBox(): Cell<JBCheckBox> {
    val checkbox = checkBox(CloudCompletionBundle.message("settings.checkbox.enable.completion.indicator.feature"))
      .gap(RightGap.SMALL)
      .comment(CloudCompletionBundle.message("settings.checkbox.enable.completion.indicator.description"))
    icon(CloudCompletionUtilsImpl.pluginLogo16Colored).gap(RightGap.SMALL)
    icon(AllIcons.General.Beta)
    return checkbox
  }

  override fun getDisplayName(): @Nls String =
    CloudCompletionBundle.message("cloud.completion.configurable.name", CloudCompletionUtilsImpl.pluginName)

  /**
   * The id and the help topic share one value, "ai.completion.settings".
   */
  override fun getId(): String = helpTopic

  override fun getHelpTopic(): String = "ai.completion.settings"

  /**
   * A placeholder shown when the user is not authenticated: an always unchecked, disabled enable
   * checkbox, with the activation button indented beneath it.
   */
  private fun Panel.activationSettings(): Row = row {
    panel {
      row {
        baseEnableCompletionCheckBox().selected(false).enabled(false)
      }
      indent {
        row {
          with(CloudCompletionSettingsImpl) {
            activationButton(this@row)
          }
        }
      }
    }
  }

  override fun Panel.createSwitchableContent(): ComponentPredicate {
    with(CloudCompletionSettingsImpl) {
      // Runs before any control is added, handing this panel to listenToCompletionDisabled.
      listenToCompletionDisabled(this@createSwitchableContent)
    }
    // The full set of controls is built only when no third-party completion conflict is reported.
    val mainPredicate: ComponentPredicate = if (!MLCompletionThirdPartyConflictSupport.getInstance().conflictExists()) {
      val authStatePredicate = CloudCompletionAuthImpl.isAuthenticatedPredicate(scope)

      // Set in the row below, then read by the enabledIf calls of the later blocks, so that row
      // must be built first.
      lateinit var completionEnabled: ComponentPredicate
      row {
        completionEnabled = baseEnableCompletionCheckBox()
          .bindSelected(settings.isEnabled)
          .comment(CloudCompletionBundle.message("cloud.completion.enabled.comment", CloudCompletionUtilsImpl.pluginName)) {
            // Clicking the link in the comment opens the LLM configurable.
            CloudCompletionSettingsImpl.navigateToLLMConfigurable()
          }
          .selected
      }.visibleIf(authStatePredicate)

      indent {
        displayLanguages()
        universalCompletionSettings()
      }.enabledIf(completionEnabled)
        .visibleIf(authStatePredicate)

      indent {
        row {
          label(CloudCompletionBundle.message("cloud.completion.policy.label"))
          // toNullableProperty adapts the non-null policy field to the combo box's nullable
          // selection.
          baseCompletionFrequencyMode().bindItem(CloudCompletionSettings.getInstance().state::policy.toNullableProperty())
        }
        row {
          comment(CloudCompletionBundle.message("cloud.completion.policy.comment"))
        }
      }.enabledIf(completionEnabled).visibleIf(authStatePredicate)

      row {
        baseCompletionIndicatorCheckBox()
          .bindSelected(settings.state::completionIndicatorEnabled)
      }.enabledIf(completionEnabled).visibleIf(authStatePredicate)

      activationSettings().visibleIf(!authStatePredicate)
      // True only while the box is checked and the user is authenticated; a checked box with a
      // signed-out user yields false.
      completionEnabled.and(authStatePredicate)
    } else {
      row {
        baseEnableCompletionCheckBox().selected(false).enabled(false)
      }
      // With a conflict, no switchable content is ever reported as enabled.
      ComponentPredicate.FALSE
    }

    return mainPredicate
  }

  /**
   * Exhaustive over the three policies, so a new policy entry needs its own message branch here.
   */
  private fun CloudCompletionPolicy.getDisplayName(): String = when(this) {
    CloudCompletionPolicy.Creative -> CloudCompletionBundle.message("cloud.completion.policy.creative.name")
    CloudCompletionPolicy.Balanced -> CloudCompletionBundle.message("cloud.completion.policy.balanced.name")
    CloudCompletionPolicy.Focused -> CloudCompletionBundle.message("cloud.completion.policy.focused.name")
  }
}
