/*
 * Three-float vector whose constructors all defer to Tuple3f; clone returns a new ESVector3f built
 * through the copy constructor.
 */
package com.rallerex.android.base.datatype;

public class ESVector3f
		extends
			Tuple3f
{

	public ESVector3f(float x, float y, float z)
	{
		super(x, y, z);
	}

	public ESVector3f(float[] in)
	{
		super(in);
	}

	public ESVector3f(ESVector3f impl)
	{
		super(impl);
	}

	public ESVector3f()
	{

	}

	public final ESVector3f clone()
	{
		ESVector3f vec = new ESVector3f(this);
		return vec;
	}

}
