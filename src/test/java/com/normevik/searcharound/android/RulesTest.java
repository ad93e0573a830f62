/*
 * Plain unit tests, run without Robolectric, for distances, cache file names and the download
 * queue's order.
 */
package com.normevik.searcharound.android;

import static org.junit.Assert.*;

import com.normevik.searcharound.android.imagecache.StackBlockingDeque;
import com.normevik.searcharound.android.imagecache.Utils;
import com.normevik.searcharound.android.utils.Util;

import org.junit.Test;

/** The plain rules under the screens: distances, cache file names and the download queue's order. */
public class RulesTest {

	@Test
	public void distanceIsGreatCircleKilometres() {
		Util util = new Util();
		// London to Paris must come out at about 343.5 km, within half a kilometre; the same point
		// twice gives 0.
		assertEquals(343.5, util.getDistanceBetween2GpsCo_ordinatesOnPlanetEarth(51.5074, -0.1278, 48.8566, 2.3522), 0.5);
		assertEquals(0, util.getDistanceBetween2GpsCo_ordinatesOnPlanetEarth(10, 20, 10, 20), 1e-9);
	}

	@Test
	public void cacheFileNameIsTheSha1OfTheUrl() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utils.sha1("abc"));
	}

	@Test
	public void requeuedDownloadMovesToTheFront() throws Exception {
		StackBlockingDeque queue = new StackBlockingDeque();
		Runnable a = () -> { }, b = () -> { }, c = () -> { };
		queue.offer(a);
		queue.offer(b);
		queue.offer(c);
		// Offering b again moves it to the head instead of adding it twice, so the order becomes
		// b, a, c with size 3; take and remove both take from the head.
		queue.offer(b);
		assertEquals(3, queue.size());
		assertSame(b, queue.take());
		assertSame(a, queue.remove());
		assertSame(c, queue.take());
	}
}
