import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

public class StartTest {

    SuperPages host;
    ListCanvas list;

    @Before
    public void setUp() throws Exception {
        Phone.home();
        host = Phone.host;
        list = host.list;
    }

    @Test
    public void startShowsSplashThenHomeGrid() throws Exception {
        assertTrue(Phone.splashSeen);
        assertSame(list, Phone.current());
        Phone.paint();
        assertEquals(999, list.mode);
        assertEquals(9, list.items.size());
        assertEquals("Categories", list.title);
    }

    @Test
    public void arrowsAndDigitsOnTheGrid() throws Exception {
        Phone.keys(Phone.RIGHT, Phone.DOWN);
        assertEquals(4, list.selected);
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(8, list.selected);
        Phone.keys(Phone.UP, Phone.UP, Phone.UP);
        assertEquals(8, list.selected);
        Phone.keys(Phone.DOWN);
        assertEquals(2, list.selected);
        Phone.paint();
        assertEquals("Hotels", list.title);
        Phone.keys('2');
        assertEquals("Restaurants", list.title);
        assertEquals(8, list.actionId);
    }

    @Test
    public void helpFromTheHomeMenuAndBack() throws Exception {
        Phone.command(UiConstants.CMD_MENU);
        assertEquals("[Help|5, Log Out|14]", list.menuItems.toString());
        Phone.keys(Phone.FIRE);
        assertEquals(40, list.actionId);
        assertTrue(list.hasNumbers);
        assertEquals("[1, Categories, 2, Restaurants]", list.lines.subList(0, 4).toString());
        Phone.paint();
        Phone.command(UiConstants.CMD_BACK);
        assertEquals(999, list.mode);
    }

    @Test
    public void legalTermsAndFireThereGoesHome() throws Exception {
        Phone.keys('9');
        assertEquals("Legal Terms", list.title);
        assertEquals(3, list.lineCounts.size());
        Phone.keys(Phone.FIRE);
        assertEquals(999, list.mode);
    }

    @Test
    public void logOutAnswersHomeAndClearsTheSession() throws Exception {
        Phone.keys('3');
        Phone.command(UiConstants.CMD_MENU);
        Phone.keys('5');
        assertEquals("Saved", list.title);
        assertEquals(1, host.itemStore.size());
        Phone.keys('*');
        Phone.command(UiConstants.CMD_MENU);
        Phone.keys('2');
        assertEquals(999, list.mode);
        Phone.keys('7');
        assertEquals("Saved", list.title);
        assertEquals(0, host.itemStore.size());
    }

    @Test
    public void backOnTheStatusPanelCancelsTheDownload() throws Exception {
        try (ServerSocket silent = Phone.silent()) {
            Phone.press('9');
            Thread.sleep(300);
            assertSame(host.statusScreen, Phone.current());
            assertTrue(host.loading);
            Phone.command(UiConstants.BACK_COMMAND);
        } finally {
            Phone.proxy(Phone.port);
        }
        Thread.sleep(300);
        assertSame(list, Phone.current());
        assertEquals(999, list.mode);
        assertFalse(host.loading);
    }

    @Test
    public void unreachableServerIsSaidAndBackReturns() throws Exception {
        Phone.proxy(String.valueOf(Phone.freePort()));
        try {
            Phone.keys('9');
        } finally {
            Phone.proxy(Phone.port);
        }
        assertSame(host.statusScreen, Phone.current());
        assertEquals("The server could not be reached.", host.statusScreen.message);
        Phone.command(UiConstants.BACK_COMMAND);
        assertSame(list, Phone.current());
        assertEquals(999, list.mode);
    }
}
