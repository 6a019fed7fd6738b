// Stand-in for the split-mode backend's mark of a UI interaction made through a client's controls.
package com.jetbrains.rdserver.ui.feelLuckUi

class BeControlsFeelLuckyUiMarker : FeelLuckyUiMarker
