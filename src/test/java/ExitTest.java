import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

// in a class of its own, since the MIDlet ends
public class ExitTest {

    @Test
    public void backOnHomeEndsTheMidlet() throws Exception {
        Phone.home();
        assertSame(Phone.host, MIDletBridge.getCurrentMIDlet());
        Phone.host.list.commandAction(UiConstants.CMD_BACK, Phone.host.list);
        assertNotSame(Phone.host, MIDletBridge.getCurrentMIDlet());
    }
}
