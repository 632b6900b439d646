/*
 * Starts the game with no server set up and runs at most 500 frames while the state is INIT, so
 * the game must reach NETWORK_CHECK within those frames.
 */
package jp.co.syritec;

import static org.junit.Assert.assertEquals;

import jp.co.syritec.host.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void gameOpensInInitAndMovesOnToTheNetworkCheck() throws Exception {
		GameHost.device("440100000000001", true);
		GameHost host = new GameHost(false);
		assertEquals("INIT", host.state());
		for (int i = 0; i < 500 && host.state().equals("INIT"); i++) {
			host.frames(1);
		}
		assertEquals("NETWORK_CHECK", host.state());
	}
}
