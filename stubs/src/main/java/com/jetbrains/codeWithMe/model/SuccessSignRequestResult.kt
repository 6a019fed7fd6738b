// Stand-in for the collaboration protocol's signature made by the remote ssh agent.
package com.jetbrains.codeWithMe.model

class SuccessSignRequestResult(val signature: ByteArray) : SignRequestResult()
