// Stand-in for the collaboration model of a client's focus in its editor area.
package com.jetbrains.codeWithMe.model

class RdEditorAreaFocusLocation : RdFocusLocation()
