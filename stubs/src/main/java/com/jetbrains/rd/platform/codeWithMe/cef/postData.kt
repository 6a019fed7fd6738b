// Stand-in for the collaboration plugin's reading of a browser request's body.
package com.jetbrains.rd.platform.codeWithMe.cef

import org.cef.network.CefPostData

fun CefPostData?.asByteArray(): ByteArray? = this?.bytes
