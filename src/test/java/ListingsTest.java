import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ListingsTest extends Phone {

    @Test
    public void categoriesJumpToFiltersByLetterAndBackClearsItThenGoesHome() throws Exception {
        keys('1');
        assertEquals(6, list.items.size());
        assertEquals(1, host.jumpCount);
        keys('3', '3');
        assertEquals('e', host.jumpChar);
        paint();
        command(UiConstants.CMD_BACK);
        assertEquals('\u0000', host.jumpChar);
        assertEquals("Categories", list.title);
        keys('3', '3', '3', '3', FIRE);
        assertEquals("[Dentists]", list.items.toString());
        keys(FIRE);
        assertEquals("Dentists", list.title);
        command(UiConstants.CMD_BACK);
        command(UiConstants.CMD_BACK);
        assertEquals(999, list.mode);
    }

    @Test
    public void fireOnAnEmptyCategoryListGoesBack() throws Exception {
        keys('1', '9', FIRE);
        assertEquals("Categories", list.title);
        assertEquals(0, list.items.size());
        keys(FIRE);
        assertEquals(999, list.mode);
    }

    // the top of entry i of two lines on a results page
    static int entryTop(int i) {
        return UiConstants.TITLE_HEIGHT + 5 + i * (1 + 2 * (UiConstants.LINE_HEIGHT + 2)) + 1;
    }

    // whether text is drawn inside the status panel between rows top and bottom
    static boolean ink(Image screen, int top, int bottom) {
        SplashScreen panel = host.statusScreen;
        for (int y = top; y <= bottom; y++) {
            for (int x = panel.panelX + 2; x < panel.panelX + panel.panelWidth - 1; x++) {
                if (rgb(screen, x, y) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void resultsFiveAtATimeWithNextSponsoredFirstOnTheHighlight() throws Exception {
        keys('3');
        assertEquals("Hotels", list.title);
        assertEquals("1-5 of 7", list.footer);
        assertEquals("[Golden Gate Inn, 120 Bay St, Mission Lodge, 2400 Mission St]",
            list.items.subList(0, 4).toString());
        assertEquals("Next", list.items.lastElement());
        assertEquals(5, host.itemStore.size());
        assertEquals(2, host.highlightLimit);
        Image screen = paint();
        assertEquals(0x00ffff, rgb(screen, 170, entryTop(0) + 2));
        assertEquals(0xffe47b, rgb(screen, 170, entryTop(1) + 2));
        assertEquals(0xffffff, rgb(screen, 170, entryTop(2) + 2));
        host.highlightLimit = 1;
        assertEquals(0xffffff, rgb(paint(), 170, entryTop(1) + 2));
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals("6-7 of 7", list.footer);
        assertEquals("Sunset Motel", host.selectedItem.name);
        keys(DOWN);
        paint();
        assertTrue(list.timerRunning);
        command(UiConstants.CMD_BACK);
        assertEquals("1-5 of 7", list.footer);
    }

    @Test
    public void fireOnAListingShowsItsDetails() throws Exception {
        keys('3', DOWN, FIRE);
        assertEquals("Listing Details", list.title);
        assertEquals("[Mission Lodge, 2400 Mission St, San Francisco, 415-555-0103, Hotels]",
            list.lines.toString());
        assertEquals('$', list.sectionMarker);
        paint();
        keys(FIRE);
        assertEquals("Listing Details", list.title);
        command(UiConstants.CMD_BACK);
        assertEquals("Hotels", list.title);
    }

    @Test
    public void popupHidesDirectionsAndMapWithoutAnAddressAndShiftsTheChoice() throws Exception {
        keys('3');
        command(UiConstants.CMD_MENU);
        paint();
        assertEquals(6, host.lastIndex);
        keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals("This device does not support click-to-call.", host.statusScreen.message);
        SplashScreen panel = host.statusScreen;
        panel.panelWidth = 85; // two thirds of a screen 128 pixels wide
        int line4 = panel.panelY + 5 + 3 * panel.lineHeight;
        assertTrue("a word on each of four lines", ink(paint(), line4 + 2, line4 + panel.lineHeight - 2));
        command(UiConstants.BACK_COMMAND);
        assertSame(list, current());
        keys(DOWN, DOWN, DOWN, DOWN);
        assertEquals("Presidio Rooms", host.selectedItem.name);
        command(UiConstants.CMD_MENU);
        paint();
        assertEquals(4, host.lastIndex);
        keys('0', '6');
        assertEquals(900, list.mode);
        keys(DOWN, DOWN);
        Image popup = paint();
        assertEquals(0xffffff, rgb(popup, 170, list.originY + 24)); // Call, the second entry
        assertEquals(0x00ffff, rgb(popup, 170, list.originY + 40)); // Save, the third
        keys(UP, UP, UP);
        assertEquals(4, list.selected);
        keys('2');
        assertEquals("This device does not support click-to-call.", host.statusScreen.message);
        command(UiConstants.BACK_COMMAND);
        command(UiConstants.CMD_MENU);
        paint();
        command(UiConstants.CMD_MENU);
        assertEquals("Listing Details", list.title);
        assertEquals("Presidio Rooms", list.lines.elementAt(0));
    }

    @Test
    public void saveThenRemoveOnTheSavedPage() throws Exception {
        keys('3', DOWN);
        command(UiConstants.CMD_MENU);
        keys('5');
        assertEquals("Saved", list.title);
        keys('*', '7');
        assertEquals("Mission Lodge", ((ListingItem) host.itemStore.getItem(0)).name);
        assertTrue(list.menuItems.contains("Remove|10"));
        command(UiConstants.CMD_MENU);
        keys('5');
        assertEquals("[No saved listings.]", list.lines.toString());
        assertEquals(0, list.items.size());
    }

    @Test
    public void locationPickerJumpsByLetterAndSetsTheArea() throws Exception {
        keys('8');
        assertEquals(800, list.mode);
        assertEquals("Texas TX", list.mediaItems.elementAt(2));
        paint();
        keys('9');
        assertEquals(3, list.selected);
        keys(DOWN, UP, UP);
        assertEquals(2, list.selected);
        keys(FIRE);
        assertEquals(999, list.mode);
        keys('3');
        assertEquals("[Lone Star Lodge, 600 Congress Ave]", list.items.toString());
        keys('*', '8');
        command(UiConstants.CMD_BACK);
        assertEquals(999, list.mode);
    }
}
