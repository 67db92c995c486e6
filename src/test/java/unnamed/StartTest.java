/*
 * Boots through Phone and checks that the real start without a key prints the expected message and
 * leaves no MainMIDlet current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import engineModule.MainMIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void startWithoutKeyIsRefused() throws Exception {
        Phone.boot();
        // The whole printed output is the failure message.
        assertTrue(Phone.startOutput, Phone.startOutput.contains("载入启动键"));
        assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet));
    }
}
