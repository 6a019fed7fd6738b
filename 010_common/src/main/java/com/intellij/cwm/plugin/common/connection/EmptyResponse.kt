package com.intellij.cwm.plugin.common.connection

/** The relay's answer that carries no data. */
class EmptyResponse
