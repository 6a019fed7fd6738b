package com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget

import com.intellij.openapi.components.BaseState
import com.jetbrains.ide.model.uiautomation.BeControl
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigDurationProperty
import com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property.ConnectionConfigProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import kotlin.time.DurationUnit

// The connection widget's pieces that the side which shows the tab supplies (its model, its service).

/** A tab of the control centre that one side of a split IDE shows. */
interface ConnectionConfigInternalWidgetCustomizationSingleSide {
  fun isAvailable(project: Project): Boolean
  fun getControl(lifetime: Lifetime, project: Project): BeControl
}

/** Whether the connection widget may be shown and is switched on. */
interface ConnectionConfigurationWidgetService {
  fun isAvailable(): Boolean
  fun isEnabled(): Boolean
}

/** The folded or unfolded panels of the widget, kept between sessions. */
class ConnectionConfigWidgetState : BaseState() {
  /**
   * Persisted through BaseState; every panel starts folded.
   */
  var pingPanelExpanded by property(false)
  var connectionStatePanelExpanded by property(false)
  var connectionConfigPanelExpanded by property(false)
}

/** The two pings the widget shows: straight to the other side, and through its UI thread. */
enum class PingKind(val description: String) { DIRECT("Direct"), UI("UI") }

/** What the widget shows and edits: pings, transport and wire state, connection settings. */
abstract class ConnectionConfigInternalWidgetModel {
  /**
   * Its fields default to false, so only unfolded panels differ from a fresh state.
   */
  abstract val componentState: ConnectionConfigWidgetState
  abstract val enabledProperty: IProperty<Boolean?>
  abstract val pingsDirectProperty: IProperty<String>
  abstract val pingUiProperty: IProperty<String>
  /**
   * The ping delays are a number and a unit, edited like the other duration settings.
   */
  abstract val delayPingDirectProperty: ConnectionConfigDurationProperty
  abstract val delayPingUiProperty: ConnectionConfigDurationProperty
  abstract val transportSpeedStateProperty: IProperty<String>
  abstract val wireConnectionStateProperty: IProperty<String>
  abstract val connectionConfigProperties: List<ConnectionConfigProperty<*>>

  abstract fun subscribeOnProxyState(lifetime: Lifetime)
  abstract fun startWireStatsUpdater(lifetime: Lifetime)
  abstract fun resetConfiguration()

  companion object {
    // The units a duration setting can be switched between, in the order offered.
    val durationUnitValues = listOf(DurationUnit.MILLISECONDS, DurationUnit.SECONDS, DurationUnit.MINUTES)
  }
}
