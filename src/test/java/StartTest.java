/*
 * Each test drives the app through helpers inherited from Phone (keys, press, command, paint,
 * current) and then reads fields of the shared list screen and of host. The last two tests point
 * the proxy at a silent socket or at a free port and restore it in finally, so a failing assertion
 * cannot leave later tests on the wrong server.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class StartTest extends Phone {

    @Test
    public void startShowsSplashThenHomeGrid() throws Exception {
        assertTrue(splashSeen);
        assertSame(list, current());
        // list.title is read only after paint; on the grid it names the selected cell, here the
        // first one.
        paint();
        assertEquals(999, list.mode);
        assertEquals(9, list.items.size());
        assertEquals("Categories", list.title);
    }

    @Test
    public void arrowsAndDigitsOnTheGrid() throws Exception {
        // The asserted indices imply a three-wide grid that wraps: RIGHT then DOWN from 0 gives 4;
        // five LEFTs run 3, 2, 1, 0, then 8; three UPs from 8 give 5, 2, 8; DOWN from 8 gives 2.
        keys(RIGHT, DOWN);
        assertEquals(4, list.selected);
        keys(LEFT, LEFT, LEFT, LEFT, LEFT);
        assertEquals(8, list.selected);
        keys(UP, UP, UP);
        assertEquals(8, list.selected);
        keys(DOWN);
        assertEquals(2, list.selected);
        paint();
        assertEquals("Hotels", list.title);
        // Digit keys pick cells counting from one, so '2' opens Restaurants.
        keys('2');
        assertEquals("Restaurants", list.title);
        assertEquals(8, list.actionId);
    }

    @Test
    public void helpFromTheHomeMenuAndBack() throws Exception {
        command(UiConstants.CMD_MENU);
        assertEquals("[Help|5, Log Out|14]", list.menuItems.toString());
        keys(FIRE);
        assertEquals(40, list.actionId);
        assertTrue(list.hasNumbers);
        assertEquals("[1, Categories, 2, Restaurants]", list.lines.subList(0, 4).toString());
        paint();
        command(UiConstants.CMD_BACK);
        assertEquals(999, list.mode);
    }

    @Test
    public void legalTermsAndFireThereGoesHome() throws Exception {
        keys('9');
        assertEquals("Legal Terms", list.title);
        assertEquals(3, list.lineCounts.size());
        keys(FIRE);
        assertEquals(999, list.mode);
    }

    @Test
    public void logOutAnswersHomeAndClearsTheSession() throws Exception {
        keys('3');
        command(UiConstants.CMD_MENU);
        keys('5');
        assertEquals("Saved", list.title);
        assertEquals(1, host.itemStore.size());
        // '*' is expected to return home, where '2' on the menu is Log Out; '7' then shows the
        // Saved page with its stored items cleared.
        keys('*');
        command(UiConstants.CMD_MENU);
        keys('2');
        assertEquals(999, list.mode);
        keys('7');
        assertEquals("Saved", list.title);
        assertEquals(0, host.itemStore.size());
    }

    @Test
    public void backOnTheStatusPanelCancelsTheDownload() throws Exception {
        // The silent socket keeps the request open, so after the pause the status screen is shown
        // with loading still true.
        try (ServerSocket silent = silent()) {
            press('9');
            Thread.sleep(300);
            assertSame(host.statusScreen, current());
            assertTrue(host.loading);
            command(UiConstants.BACK_COMMAND);
        } finally {
            proxy(port);
        }
        Thread.sleep(300);
        assertSame(list, current());
        assertEquals(999, list.mode);
        assertFalse(host.loading);
    }

    @Test
    public void unreachableServerIsSaidAndBackReturns() throws Exception {
        proxy(String.valueOf(freePort()));
        try {
            keys('9');
        } finally {
            proxy(port);
        }
        assertSame(host.statusScreen, current());
        assertEquals("The server could not be reached.", host.statusScreen.message);
        command(UiConstants.BACK_COMMAND);
        assertSame(list, current());
        assertEquals(999, list.mode);
    }
}
