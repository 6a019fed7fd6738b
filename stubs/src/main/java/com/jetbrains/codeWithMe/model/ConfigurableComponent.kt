// Stand-in for the remote-development protocol's request for a page's content; the backend sets it once it is made.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.OptProperty

class ConfigurableComponent {
  val content = OptProperty<ConfigurableComponentContent>()
}
