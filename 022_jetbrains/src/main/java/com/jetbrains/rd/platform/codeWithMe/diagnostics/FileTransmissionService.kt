/*
 * Abstract FileTransmission service that is resolved per client session through getInstance. Its
 * companion keeps one nullable string table shared by the whole class.
 */
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.platform.util.idea.LifetimedService

abstract class FileTransmissionService : LifetimedService(), FileTransmission {
    companion object {
        private var stringTable: Array<out String?>? = null

        init {
            if (getStringTable() != null)
                setStringTable(arrayOfNulls<String>(5))
        }

        @JvmStatic
        fun setStringTable(value: Array<out String?>?) {
            stringTable= value
        }

        @JvmStatic
        fun getStringTable(): Array<out String?>? {
          return stringTable
        }

        /**
         * Looks the service up in the given session's container, not the application's.
         */
        fun getInstance(session: ClientAppSession): FileTransmissionService = session.service()
    }
}
