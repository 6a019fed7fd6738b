// Stand-in for the remote-development model of an external build-system task id.
package com.jetbrains.codeWithMe.model

data class ExternalSystemTaskIdModel(val id: String)
