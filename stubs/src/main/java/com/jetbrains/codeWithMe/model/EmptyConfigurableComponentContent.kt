// Stand-in for the remote-development protocol's settings page with no content of its own.
package com.jetbrains.codeWithMe.model

class EmptyConfigurableComponentContent : ConfigurableComponentContent()
