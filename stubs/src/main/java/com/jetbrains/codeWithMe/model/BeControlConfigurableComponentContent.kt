// Stand-in for the remote-development protocol's settings page content drawn as a backend control.
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl

class BeControlConfigurableComponentContent(val beControl: BeControl) : ConfigurableComponentContent()
