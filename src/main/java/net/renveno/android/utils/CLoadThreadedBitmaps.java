/*
 * Decodes bitmaps from file paths one at a time on a single low-priority background thread and
 * hands each result to the callback given with its request. loadBitmap appends a request to a
 * static queue and, when no queue exists, creates it and starts the worker. The worker takes the
 * head under the instance lock, decodes outside it, calls the callback on the worker thread, then
 * removes the head. When the queue is empty or a stop was requested, the worker resets the queue
 * and thread fields so the next request starts a new thread.
 */
package net.renveno.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

public class CLoadThreadedBitmaps implements Runnable
{

	public static interface ICallback
	{
		public void callback(Bitmap bBitmap);
	};

	private class CThreadedBitmap
	{
		String m_strFilePath = null;
		ICallback m_cParentCallback = null;
		Bitmap m_bBitmap = null;

		public void callParentCallback()
		{
			m_cParentCallback.callback(m_bBitmap);
		}

		protected void finalize()
		{

		}
	};

	private static CLoadThreadedBitmaps m_instance = null;
	private static Thread m_tLoadingThread = null;
	private static List<CThreadedBitmap> m_bBitmapsQueue = null;
	private static volatile boolean m_bStopThread = false;

	protected CLoadThreadedBitmaps()
	{
	}

	/**
	 * loadBitmap and run synchronize on this one shared object.
	 */
	public static CLoadThreadedBitmaps getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new CLoadThreadedBitmaps();
		}

		return m_instance;
	}

	public synchronized void loadBitmap(String strBitmapPath, ICallback callback)
	{
		CThreadedBitmap tbBitmapData = new CThreadedBitmap();

		tbBitmapData.m_strFilePath = strBitmapPath;
		tbBitmapData.m_cParentCallback = callback;

		if (m_bBitmapsQueue == null)
		{
			m_bBitmapsQueue = new LinkedList<CThreadedBitmap>();

			m_bBitmapsQueue.add(tbBitmapData);

			m_tLoadingThread = new Thread(this);

			m_tLoadingThread.setPriority(Thread.MIN_PRIORITY);

			m_bStopThread = false;

			m_tLoadingThread.start();
		}
		else
		{
			m_bBitmapsQueue.add(tbBitmapData);
		}
	}

	/**
	 * Sets the stop flag and waits for the worker; requests still queued are dropped without their
	 * callbacks being called.
	 */
	public void clearLoadingThread()
	{
		if (m_tLoadingThread != null)
		{
			try
			{
				m_bStopThread = true;
				m_tLoadingThread.join();
			}
			catch (InterruptedException e)
			{
				// DO NOTHING HERE
			}
		}
	}

	@Override
	public void run()
	{
		BufferedInputStream buf;
		CThreadedBitmap tbBitmapData;

		if (m_bBitmapsQueue != null)
		{
			while (true)
			{
				synchronized (this)
				{
					if (m_bBitmapsQueue.size() == 0 || m_bStopThread)
					{
						// Reset under the lock that loadBitmap() holds, so a request is either taken
						// by this loop or starts a fresh queue and thread.
						m_bStopThread = false;
						m_bBitmapsQueue = null;
						m_tLoadingThread = null;
						return;
					}
					tbBitmapData = m_bBitmapsQueue.get(0);
				}

				if (tbBitmapData != null)
				{
					try
					{
						buf = null;

						FileInputStream in = new FileInputStream(tbBitmapData.m_strFilePath);

						if (in != null)
						{
							buf = new BufferedInputStream(in);

							if (buf != null)
							{
								tbBitmapData.m_bBitmap = BitmapFactory.decodeStream(buf);
							}
						}

						if (in != null)
							in.close();

						if (buf != null)
							buf.close();
					}
					catch (Exception e)
					{
						// DO NOTHING HERE
					}
				}

				// The callback is called on the loading thread even when opening or decoding
				// failed, then with a null bitmap, since exceptions above are swallowed.
				tbBitmapData.callParentCallback();
				synchronized (this)
				{
					m_bBitmapsQueue.remove(0);
				}
				tbBitmapData.m_strFilePath = null;
				tbBitmapData.m_cParentCallback = null;
				tbBitmapData.m_bBitmap = null;
			}
		}
	}
}
