import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

public class MapsTest extends Phone {

    MapCanvas map;

    @Before
    public void showHotels() throws Exception {
        map = host.loader;
        // Key 3 on the home page shows the Hotels results that every test starts from.
        keys('3');
    }

    void showMap() throws Exception {
        // Entry 3 of the results menu fetches the map around the selected listing.
        command(UiConstants.CMD_MENU);
        keys('3');
    }

    @Test
    public void mapFromTheResultsPopupAroundTheListing() throws Exception {
        showMap();
        assertSame(map, current());
        assertEquals("Getting Map...", host.statusScreen.message);
        assertEquals(264, map.mapImage.getWidth());
        assertEquals(264, map.mapImage.getHeight());
        assertArrayEquals(new long[] {-122415000L, 37779000L}, map.center);
        assertEquals(0xff0000, rgb(map.mapImage, 132, 132));
        paint();
    }

    @Test
    public void panMovesWithinTheImageThenFetchesAroundTheNewCentre() throws Exception {
        showMap();
        // Each right press moves panX 5 further from -50 without a fetch, so after eight presses
        // it is -90 and the centre is unchanged.
        for (int i = 1; i < 9; i++) {
            keys(RIGHT);
            assertEquals(-50 - 5 * i, map.panX);
        }
        assertEquals(-122415000L, map.center[0]);
        // The ninth press fetches instead: the centre's first value grows by 3058 and panX returns
        // to -50.
        keys(RIGHT);
        assertEquals("Navigating right,", host.statusScreen.message);
        assertArrayEquals(new long[] {-122415000L + 3058, 37779000L}, map.center);
        assertEquals(-50, map.panX);
        // After seven up presses exactly one fetch has happened, raising the second value by 3058.
        keys(UP, UP, UP, UP, UP, UP, UP);
        assertEquals("Navigating up,", host.statusScreen.message);
        assertEquals(37779000L + 3058, map.center[1]);
    }

    @Test
    public void zoomSliderChangesTheScaleWithinItsBounds() throws Exception {
        showMap();
        keys('#');
        assertTrue(map.zoomMode);
        paint();
        keys(LEFT);
        assertEquals(333333L, map.scale);
        assertEquals(4, map.zoomLevel);
        // From level 4, five more left presses reach only level 2, so the slider stops there at
        // scale 148148.
        keys(LEFT, LEFT, LEFT, LEFT, LEFT);
        assertEquals(148148L, map.scale);
        assertEquals(2, map.zoomLevel);
        command(UiConstants.CMD_BACK);
        assertFalse(map.zoomMode);
        assertSame(map, current());
        // Zoom re-enters the slider, and one right press from level 2 gives scale 222222.
        command(UiConstants.CMD_ZOOM);
        keys(RIGHT);
        assertEquals(222222L, map.scale);
        command(UiConstants.CMD_DONE);
        assertEquals("Zooming...", host.statusScreen.message);
        assertFalse(map.zoomMode);
        assertEquals(264, map.mapImage.getWidth());
    }

    @Test
    public void backLeavesTheMapAndStarGoesHome() throws Exception {
        showMap();
        command(UiConstants.CMD_BACK);
        assertSame(list, current());
        assertEquals("Hotels", list.title);
        showMap();
        keys('*');
        assertEquals(999, list.mode);
        keys('3');
        // With a server that never answers, the download stays busy, so press is used without the
        // wait that keys adds.
        try (ServerSocket silent = silent()) {
            command(UiConstants.CMD_MENU);
            press('3');
            Thread.sleep(300);
            assertSame(host.statusScreen, current());
            // Back on the busy status panel cancels the download and returns to the results.
            command(UiConstants.BACK_COMMAND);
        } finally {
            proxy(port);
        }
        assertSame(list, current());
        assertEquals("Hotels", list.title);
    }

    @Test
    public void directionsThenTheRouteMapCentredOnTheRoute() throws Exception {
        command(UiConstants.CMD_MENU);
        keys('2');
        assertEquals("Directions", list.title);
        assertEquals("[Start at the centre of California, Head north 0.3 mi, Turn east 0.2 mi, "
            + "Arrive at 120 Bay St]", list.items.toString());
        command(UiConstants.CMD_MENU);
        keys('1');
        assertSame(map, current());
        // Taken from the route map's Map-Center header, and equal to the canvas centre.
        assertEquals("-122417200,37776950", host.mapCoordinates);
        assertArrayEquals(new long[] {-122417200L, 37776950L}, map.center);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN,
            DOWN);
        assertEquals(37776950L - 3058, map.center[1]);
        command(UiConstants.CMD_BACK);
        assertEquals("Directions", list.title);
    }
}
