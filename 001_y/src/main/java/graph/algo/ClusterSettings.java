package graph.algo;

import y.base.Graph;

class eb
{
	/**
	 * Long.MAX_VALUE means no time limit. The clock starts at construction.
	 */
	private long i = Long.MAX_VALUE;
	private long e = System.currentTimeMillis();
	private AbortHandler h;
	private Graph j;
	private byte b;
	private byte c = 0;
	
	private int f;
	private int k;

	private boolean d;
	private boolean g;


	public eb(Graph graph)
	{
		this.h = AbortHandler.getFromGraph(graph);
		this.j = graph;
	}

	Graph i()
	{
		return j;
	}

	boolean k()
	{
		return d() > 0;
	}
	
	/** Remaining time, 0 if aborted, Long.MAX_VALUE if there is no time limit. */
	long d()
	{
		if(h != null && h.check())
		{
			return 0;
		}
		if(i == Long.MAX_VALUE)
		{
			return Long.MAX_VALUE;
		}
		// Example: with a limit of 5000 and 1200 ms elapsed, 3800 remain. The result is never
		// negative.
		return Math.max(0, i - (System.currentTimeMillis() - e));
	}
	
	byte g()
	{
		return b;
	}

	void b(byte mode)
	{
		this.b = mode;
	}

	boolean h()
	{
		return g;
	}

	void c(boolean strict)
	{
		this.g = strict;
	}

	int f()
	{
		return f;
	}

	void c(int depth)
	{
		this.f = depth;
	}

	int b()
	{
		return k;
	}

	void b(int nodeLimit)
	{
		this.k = nodeLimit;
	}

	byte c()
	{
		return c;
	}

	void c(byte flags)
	{
		this.c = flags;
	}

	boolean e()
	{
		return d;
	}

	void b(boolean finished)
	{
		this.d = finished;
	}

	long l()
	{
		return i;
	}

	void b(long timeLimit)
	{
		this.i = timeLimit;
	}

	eb j()
	{
		// The start time is copied too, so the copy shares the same deadline rather than starting
		// a new one.
		eb result = new eb(j);
		result.e = this.e;
		result.i = this.i;
		result.h = this.h;
		result.b = this.b;
		result.f = this.f;
		result.k = this.k;
		result.c = this.c;
		result.d = this.d;
		result.g = this.g;
		return result;
	}
}
