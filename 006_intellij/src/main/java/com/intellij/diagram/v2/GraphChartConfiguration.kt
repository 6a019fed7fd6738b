package com.intellij.diagram.v2

/** A finished graph-chart setup, which [GraphChartFactory] instantiates. */
interface GraphChartConfiguration<N, E>
