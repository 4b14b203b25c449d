/*
 * Reads one whole asset file into a byte array. Only the two-argument constructor sets the
 * filename; the one-argument constructor leaves it unset.
 */
package com.pelnonix.android.task;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelnonix.android.util.DataUtil;

public class OpenAssetTask extends Task<byte[]>
{
	private String m_filename;
	private AssetManager m_manager;
	
	public OpenAssetTask(Context context)
	{
		m_manager = context.getAssets();
	}
	
	public OpenAssetTask(Context context, String filename)
	{
		this(context);
		m_filename = filename;
	}
	
	@Override
	public byte[] execute() throws Exception
	{
		return DataUtil.readInputStream(m_manager.open(m_filename));
	}
}
