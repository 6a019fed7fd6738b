package com.jetbrains.thinclient.cef

import com.jetbrains.rd.ide.model.RdCefHeader
import com.jetbrains.rd.ide.model.RdCefRequest
import org.cef.network.CefRequest

/** The request as the backend is to answer it. */
internal fun CefRequest.toModel(): RdCefRequest = RdCefRequest(url, method, headerMap.map { RdCefHeader(it.key, it.value) })
