// Stand-in for the charts plugin's series settings panel; here its modes.
package com.intellij.charts.settings

class SeriesSettingsPanel private constructor() {
  enum class Mode { WITH_COLUMNS_LIST }
}
