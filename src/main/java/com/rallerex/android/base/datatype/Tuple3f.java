package com.rallerex.android.base.datatype;

public class Tuple3f
{
	public float x;
	public float y;
	public float z;

	public Tuple3f()
	{
	}

	public Tuple3f(float x, float y, float z)
	{
		set(x, y, z);
	}

	/**
	 * Reads the first three floats of t.
	 */
	public Tuple3f(float[] t)
	{
		set(t[0], t[1], t[2]);
	}

	public Tuple3f(Tuple3f t)
	{
		set(t.x, t.y, t.z);
	}

	public final void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Sets this tuple to t1 - t2; either argument may be this tuple.
	 */
	public final void sub(Tuple3f t1, Tuple3f t2)
	{
		set(t1.x - t2.x, t1.y - t2.y, t1.z - t2.z);
	}
}
