// Stand-in for the split-mode backend's mark of what a UI interaction comes from (a client's choice in a menu or control).
package com.jetbrains.rdserver.ui.feelLuckUi

interface FeelLuckyUiMarker
