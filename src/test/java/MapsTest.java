import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

public class MapsTest {

    SuperPages host;
    MapCanvas map;

    @Before
    public void setUp() throws Exception {
        Phone.home();
        host = Phone.host;
        map = host.loader;
        Phone.keys('3');
    }

    void showMap() throws Exception {
        Phone.command(UiConstants.CMD_MENU);
        Phone.keys('3');
    }

    @Test
    public void mapFromTheResultsPopupAroundTheListing() throws Exception {
        showMap();
        assertSame(map, Phone.current());
        assertEquals("Getting Map...", host.statusScreen.message);
        assertEquals(264, map.mapImage.getWidth());
        assertEquals(264, map.mapImage.getHeight());
        assertArrayEquals(new long[] {-122415000L, 37779000L}, map.center);
        assertEquals(0xff0000, Phone.rgb(map.mapImage, 132, 132));
        Phone.paint();
    }

    @Test
    public void panMovesWithinTheImageThenFetchesAroundTheNewCentre() throws Exception {
        showMap();
        for (int i = 1; i < 9; i++) {
            Phone.keys(Phone.RIGHT);
            assertEquals(-50 - 5 * i, map.panX);
        }
        assertEquals(-122415000L, map.center[0]);
        Phone.keys(Phone.RIGHT);
        assertEquals("Navigating right,", host.statusScreen.message);
        assertArrayEquals(new long[] {-122415000L + 9174, 37779000L}, map.center);
        assertEquals(-50, map.panX);
        Phone.keys(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
        assertEquals("Navigating up,", host.statusScreen.message);
        assertEquals(37779000L + 9174, map.center[1]);
    }

    @Test
    public void zoomSliderChangesTheScaleWithinItsBounds() throws Exception {
        showMap();
        Phone.keys('#');
        assertTrue(map.zoomMode);
        Phone.paint();
        Phone.keys(Phone.LEFT);
        assertEquals(333333L, map.scale);
        assertEquals(4, map.zoomLevel);
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(148148L, map.scale);
        assertEquals(0, map.zoomLevel);
        Phone.command(UiConstants.CMD_BACK);
        assertFalse(map.zoomMode);
        assertSame(map, Phone.current());
        Phone.command(UiConstants.CMD_ZOOM);
        Phone.keys(Phone.RIGHT);
        assertEquals(222222L, map.scale);
        Phone.command(UiConstants.CMD_DONE);
        assertEquals("Zooming...", host.statusScreen.message);
        assertFalse(map.zoomMode);
        assertEquals(264, map.mapImage.getWidth());
    }

    @Test
    public void backLeavesTheMapAndStarGoesHome() throws Exception {
        showMap();
        Phone.command(UiConstants.CMD_BACK);
        assertSame(host.list, Phone.current());
        assertEquals("Hotels", host.list.title);
        showMap();
        Phone.keys('*');
        assertEquals(999, host.list.mode);
        Phone.keys('3');
        try (ServerSocket silent = Phone.silent()) {
            Phone.command(UiConstants.CMD_MENU);
            Phone.press('3');
            Thread.sleep(300);
            assertSame(host.statusScreen, Phone.current());
            Phone.command(UiConstants.BACK_COMMAND);
        } finally {
            Phone.proxy(Phone.port);
        }
        assertSame(host.list, Phone.current());
        assertEquals("Hotels", host.list.title);
    }

    @Test
    public void directionsThenTheRouteMapCentredOnTheRoute() throws Exception {
        Phone.command(UiConstants.CMD_MENU);
        Phone.keys('2');
        assertEquals("Directions", host.list.title);
        assertEquals("[Start at the centre of California, Head north 0.3 mi, Turn east 0.2 mi, "
            + "Arrive at 120 Bay St]", host.list.items.toString());
        Phone.command(UiConstants.CMD_MENU);
        Phone.keys('1');
        assertSame(map, Phone.current());
        assertEquals("-122417200,37776950", host.mapCoordinates);
        assertArrayEquals(new long[] {-122417200L, 37776950L}, map.center);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN,
            Phone.DOWN);
        assertEquals(37776950L - 9174, map.center[1]);
        Phone.command(UiConstants.CMD_BACK);
        assertEquals("Directions", host.list.title);
    }
}
