package com.jetbrains.thinclient.lux.swing

import javax.swing.JPanel

/** The Swing panel a remote (Lux) panel of the backend is shown in. */
open class LuxFrontendPanel : JPanel(null)
