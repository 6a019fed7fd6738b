// Stand-in for the collaboration protocol's request of a client to show a file in its project view.
package com.jetbrains.codeWithMe.model

class RdProjectViewNavigation(val path: String)
