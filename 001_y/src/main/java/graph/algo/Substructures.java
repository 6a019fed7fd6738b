/*
 * Offers static searches of a graph for cliques, trees, stars, cycles and chains, each run by a
 * matching finder. Each search temporarily sets the node-type provider under a fixed key, and
 * every search except cliques also sets the edge-directedness provider. A provider passed in
 * replaces any registered one, and a null argument hides the registered one. After the finder
 * returns, the graph's original registrations are put back. Minimum sizes are raised to a floor
 * before the search: 3 for most searches and 2 for stars.
 */
package graph.algo;

import java.util.List;

import y.base.DataProvider;
import y.base.Graph;

public class Substructures {
	/**
	 * These are the keys under which providers are registered on the graph for the length of one
	 * search. They are package-visible, so other classes in graph.algo can refer to the same keys.
	 */
	final static Object edgeDirectednessKey = "y.algo.Substructures.EDGE_DIRECTEDNESS_DPKEY";
	final static Object ignoreNodeKey = "y.algo.Substructures.IGNORE_NODE_DPKEY";
	final static Object nodeTypeKey = "y.algo.Substructures.NODE_TYPE_DPKEY";
	
	/**
	 * The private constructor keeps the class from being instantiated, so all access goes through
	 * the static methods.
	 */
	private Substructures() {
	}
	
	/**
	 * Same as the three-argument form with no node-type provider, which hides any registered one
	 * during the search.
	 */
	public static List getCliques(final Graph g, final int minSize) {
		return getCliques(g, minSize, null);
	}
	
	public static List getCliques(final Graph g, final int minSize, final DataProvider nodeTypeDP) {
		final DataProvider origNodeTypeDP = g.getDataProvider(nodeTypeKey);
		
		// install the given provider, or hide the original one while searching
		if (nodeTypeDP != null) {
			g.addDataProvider(nodeTypeKey, nodeTypeDP);
		} else if (origNodeTypeDP != null) {
			g.removeDataProvider(nodeTypeKey);
		}
		
		final CliqueFinder cf = new CliqueFinder();
		// A minSize below 3 is raised to 3, so getCliques(g, 1) and getCliques(g, 3) ask the
		// finder for the same size.
		cf.setCliqueSize(Math.max(3, minSize));
		final List resultList = cf.collectItems(g);
		
		// restore the original provider state
		if (origNodeTypeDP != null) {
			// Worked cases: original P and argument Q gives Q during the search and P after;
			// original P and null gives none during and P after; no original and Q gives Q during
			// and none after; with neither, the graph is untouched.
			g.addDataProvider(nodeTypeKey, origNodeTypeDP);
		} else if (nodeTypeDP != null) {
			g.removeDataProvider(nodeTypeKey);
		}
		
		// The list is whatever the finder collected, returned only after the provider state has
		// been restored.
		return resultList;
	}

	/**
	 * Searches without a node-type or directedness provider, hiding any registered ones for the
	 * duration.
	 */
	public static List getTrees(final Graph g, final int minSize) {
		return getTrees(g, minSize, null, null);
	}

	public static List getTrees(final Graph g, final int minSize, final DataProvider nodeTypeDP, final DataProvider edgeDirectednessDP) {
		final DataProvider origNodeTypeDP = g.getDataProvider(nodeTypeKey);

		if (nodeTypeDP != null) {
			g.addDataProvider(nodeTypeKey, nodeTypeDP);
		} else if (origNodeTypeDP != null) {
			g.removeDataProvider(nodeTypeKey);
		}

		// Edge directedness goes through the same save, replace-or-hide and restore steps as node
		// type, independently of it.
		final DataProvider origEdgeDirectednessDP = g.getDataProvider(edgeDirectednessKey);

		if (edgeDirectednessDP != null) {
			g.addDataProvider(edgeDirectednessKey, edgeDirectednessDP);
		} else if (origEdgeDirectednessDP != null) {
			g.removeDataProvider(edgeDirectednessKey);
		}

		final SubstructureFinder3 sf3 = new SubstructureFinder3();
		sf3.setMinSize(Math.max(3, minSize));
		final List resultList = sf3.collectItems(g);

		if (origNodeTypeDP != null) {
			g.addDataProvider(nodeTypeKey, origNodeTypeDP);
		} else if (nodeTypeDP != null) {
			g.removeDataProvider(nodeTypeKey);
		}

		if (origEdgeDirectednessDP != null) {
			g.addDataProvider(edgeDirectednessKey, origEdgeDirectednessDP);
		} else if (edgeDirectednessDP != null) {
			g.removeDataProvider(edgeDirectednessKey);
		}

		return resultList;
	}

	public static List getStars(final Graph g, final int minSize) {
		return getStars(g, minSize, null, null);
	}

	public static List getStars(final Graph g, final int minSize, final DataProvider nodeTypeDP, final DataProvider edgeDirectednessDP) {
		final DataProvider origNodeTypeDP = g.getDataProvider(nodeTypeKey);

		if (nodeTypeDP != null) {
			g.addDataProvider(nodeTypeKey, nodeTypeDP);
		} else if (origNodeTypeDP != null) {
			g.removeDataProvider(nodeTypeKey);
		}

		final DataProvider origEdgeDirectednessDP = g.getDataProvider(edgeDirectednessKey);

		if (edgeDirectednessDP != null) {
			g.addDataProvider(edgeDirectednessKey, edgeDirectednessDP);
		} else if (origEdgeDirectednessDP != null) {
			g.removeDataProvider(edgeDirectednessKey);
		}

		final StarFinder sf = new StarFinder();
		// Stars use a floor of 2 rather than 3, so minSize 1 becomes 2 while minSize 5 stays 5.
		sf.setMinSize(Math.max(2, minSize));
		sf.setFlag(true);
		final List resultList = sf.collectItems(g);

		if (origNodeTypeDP != null) {
			g.addDataProvider(nodeTypeKey, origNodeTypeDP);
		} else if (nodeTypeDP != null) {
			g.removeDataProvider(nodeTypeKey);
		}

		if (origEdgeDirectednessDP != null) {
			g.addDataProvider(edgeDirectednessKey, origEdgeDirectednessDP);
		} else if (edgeDirectednessDP != null) {
			g.removeDataProvider(edgeDirectednessKey);
		}

		return resultList;
	}

	public static List getCycles(final Graph g, final int minSize) {
		return getCycles(g, minSize, null, null);
	}

	public static List getCycles(final Graph g, final int minSize, final DataProvider nodeTypeDP, final DataProvider edgeDirectednessDP) {
		final DataProvider origNodeTypeDP = g.getDataProvider(nodeTypeKey);

		if (nodeTypeDP != null) {
			g.addDataProvider(nodeTypeKey, nodeTypeDP);
		} else if (origNodeTypeDP != null) {
			g.removeDataProvider(nodeTypeKey);
		}

		final DataProvider origEdgeDirectednessDP = g.getDataProvider(edgeDirectednessKey);

		if (edgeDirectednessDP != null) {
			g.addDataProvider(edgeDirectednessKey, edgeDirectednessDP);
		} else if (origEdgeDirectednessDP != null) {
			g.removeDataProvider(edgeDirectednessKey);
		}

		// Cycles use SubstructureFinder, whereas chains and trees use SubstructureFinder2 and
		// SubstructureFinder3.
		final SubstructureFinder sf = new SubstructureFinder();
		sf.setMinSize(Math.max(3, minSize));
		final List resultList = sf.collectItems(g);

		if (origNodeTypeDP != null) {
			g.addDataProvider(nodeTypeKey, origNodeTypeDP);
		} else if (nodeTypeDP != null) {
			g.removeDataProvider(nodeTypeKey);
		}

		if (origEdgeDirectednessDP != null) {
			g.addDataProvider(edgeDirectednessKey, origEdgeDirectednessDP);
		} else if (edgeDirectednessDP != null) {
			g.removeDataProvider(edgeDirectednessKey);
		}

		return resultList;
	}

	/**
	 * Same as the four-argument form with both providers null.
	 */
	public static List getChains(final Graph g, final int minSize) {
		return getChains(g, minSize, null, null);
	}

	public static List getChains(final Graph g, final int minSize, final DataProvider nodeTypeDP, final DataProvider edgeDirectednessDP) {
		final DataProvider origNodeTypeDP = g.getDataProvider(nodeTypeKey);

		if (nodeTypeDP != null) {
			g.addDataProvider(nodeTypeKey, nodeTypeDP);
		} else if (origNodeTypeDP != null) {
			g.removeDataProvider(nodeTypeKey);
		}

		final DataProvider origEdgeDirectednessDP = g.getDataProvider(edgeDirectednessKey);

		if (edgeDirectednessDP != null) {
			g.addDataProvider(edgeDirectednessKey, edgeDirectednessDP);
		} else if (origEdgeDirectednessDP != null) {
			g.removeDataProvider(edgeDirectednessKey);
		}

		final SubstructureFinder2 sf2 = new SubstructureFinder2();
		sf2.setMinSize(Math.max(3, minSize));
		final List resultList = sf2.collectItems(g);

		if (origNodeTypeDP != null) {
			g.addDataProvider(nodeTypeKey, origNodeTypeDP);
		} else if (nodeTypeDP != null) {
			g.removeDataProvider(nodeTypeKey);
		}

		if (origEdgeDirectednessDP != null) {
			g.addDataProvider(edgeDirectednessKey, origEdgeDirectednessDP);
		} else if (edgeDirectednessDP != null) {
			g.removeDataProvider(edgeDirectednessKey);
		}

		return resultList;
	}
}
