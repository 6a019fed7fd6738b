// Stand-in for the host's graph-chart configuration DSL.
package com.intellij.diagram.v2.dsl

interface GraphChartKtConfigurator<N, E>
