package com.jetbrains.rd.ide.model

/**
 * The answer to a page's query: a response text, or an error code and message.
 */
sealed class RdCefQueryResponse

data class RdCefQuerySuccess(val response: String) : RdCefQueryResponse()

/**
 * errorMessage may be null; the failure is then told by errorCode alone.
 */
data class RdCefQueryFailure(val errorCode: Int, val errorMessage: String?) : RdCefQueryResponse()
