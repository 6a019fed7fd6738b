// Stand-in for the collaboration protocol's answer of the remote ssh agent to a sign request.
package com.jetbrains.codeWithMe.model

sealed class SignRequestResult
