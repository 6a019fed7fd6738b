// Stand-in for the remote-development protocol's content of a backend settings page, as the backend answers it.
package com.jetbrains.codeWithMe.model

abstract class ConfigurableComponentContent
