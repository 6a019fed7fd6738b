// Stand-in for the host's listener of a graph chart's canvas.
package com.intellij.diagram.v2.listeners

import java.util.EventListener

interface GraphChartCanvasListener<N, E> : EventListener
