/*
 * Checks that CLoadThreadedBitmaps calls back for every loadBitmap request, even for a path that
 * cannot load. One test sends requests one at a time, each right after the last was answered. The
 * other has four threads send requests at once. Each test counts callbacks on a CountDownLatch and
 * fails if any are still missing after a timeout.
 */
package net.renveno.android.utils;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CLoadThreadedBitmapsTest {

	/**
	 * Names no file; the tests only need the callback to run, so the listeners ignore the bitmap
	 * they get.
	 */
	static final String MISSING = "/no/such/bitmap.png";

	@Test
	public void aRequestMadeAsTheQueueEmptiesGetsItsCallback() throws Exception {
		// Each round waits for its callback before the next request, so every request is made just
		// after the previous one was handled; 5000 rounds make that moment happen many times.
		for (int i = 0; i < 5000; i++) {
			CountDownLatch callback = new CountDownLatch(1);
			CLoadThreadedBitmaps.getInstance().loadBitmap(MISSING, bitmap -> callback.countDown());
			// The message names the round whose callback did not come within five seconds.
			assertTrue("request " + i + " lost", callback.await(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void everyRequestFromSeveralThreadsGetsItsCallback() throws Exception {
		final int iRequests = 20000;
		// Holds all four threads until they are started, so their requests overlap instead of
		// running one thread after another.
		final CountDownLatch start = new CountDownLatch(1);
		// Four threads times 20000 requests gives 80000 expected callbacks.
		final CountDownLatch callbacks = new CountDownLatch(4 * iRequests);
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				try {
					start.await();
				} catch (InterruptedException e) {
					return;
				}
				for (int i = 0; i < iRequests; i++)
					CLoadThreadedBitmaps.getInstance().loadBitmap(MISSING, bitmap -> callbacks.countDown());
			});
			threads[t].start();
		}
		start.countDown();
		for (Thread thread : threads)
			thread.join();
		// Joining only proves every request was made; callbacks may still be pending, so the await
		// allows 20 seconds, and the message says how many never came.
		assertTrue(callbacks.getCount() + " callbacks missing", callbacks.await(20, TimeUnit.SECONDS));
	}
}
