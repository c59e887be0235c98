import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

// in a class of its own, since the MIDlet ends
public class ExitTest extends Phone {

    @Test
    public void backOnHomeEndsTheMidlet() throws Exception {
        assertSame(host, MIDletBridge.getCurrentMIDlet());
        list.commandAction(UiConstants.CMD_BACK, list);
        assertNotSame(host, MIDletBridge.getCurrentMIDlet());
    }
}
