/*
 * Calls SynWseq.getWseq from several threads at once and at the top of the int range, reading and
 * setting its static counter by reflection.
 */
package com.nd.android.u.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * wseq values match replies to requests: they must be unique across threads, and 0, 1 and 2 are
 * MessageACKManager's keys for heartbeat, server time and group login.
 */
public class SynWseqTest {

	@Test
	public void wseqIsUniqueAcrossThreadsAndNeverReserved() throws Exception {
		// A synchronized set, because four threads add to it at the same time.
		final Set<Integer> seen = Collections.synchronizedSet(new HashSet<Integer>());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 2000; i++) {
						seen.add(SynWseq.getWseq());
					}
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// 4 threads times 2000 calls: any repeated value would leave the set below 8000.
		assertEquals(8000, seen.size());
		for (int wseq : seen) {
			assertTrue("reserved wseq " + wseq, wseq > 2);
		}
	}

	@Test
	public void wseqWrapsPastTheReservedKeys() throws Exception {
		Field field = SynWseq.class.getDeclaredField("wseq");
		field.setAccessible(true);
		// The field is static, so the receiver is null. MAX_VALUE - 1 makes the next call return
		// MAX_VALUE.
		field.setInt(null, Integer.MAX_VALUE - 1);
		assertEquals(Integer.MAX_VALUE, SynWseq.getWseq());
		// After MAX_VALUE the counter restarts at 3, skipping the negatives and 0, 1 and 2.
		assertEquals(3, SynWseq.getWseq());
		assertEquals(4, SynWseq.getWseq());
	}
}
