// Stand-in for the collaboration relay API's JSON setup: the mapper its messages are read and written with.
package com.jetbrains.codeWithMe.model

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

object ApiJson {
  private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

  @JvmStatic fun getMapper(): ObjectMapper = mapper
}
