// Stand-in for the collaboration protocol model's remote caret: whose caret it is, the user it follows, and
// whether it was placed by hand.
package com.jetbrains.codeWithMe.model

data class RemoteCaretData(val user: RdUserModel, val lead: RdUserModel?, val isSetManually: Boolean = false)
