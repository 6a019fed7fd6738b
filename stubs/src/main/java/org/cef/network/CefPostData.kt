// Stand-in for the embedded browser's body of a request.
package org.cef.network

class CefPostData(val bytes: ByteArray)
