/*
 * Checks which address strings Const.startsWithBroadPrefix accepts.
 */
package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConstTest {

	@Test
	public void broadPrefixMatchesByText() {
		assertTrue(Const.startsWithBroadPrefix("153.99.1.2"));
		assertTrue(Const.startsWithBroadPrefix("103.250.216.9"));
		assertFalse(Const.startsWithBroadPrefix("103.25.1.1"));
		assertFalse(Const.startsWithBroadPrefix("10.58.1.1"));
		// A null address yields false rather than an exception.
		assertFalse(Const.startsWithBroadPrefix(null));
	}
}
