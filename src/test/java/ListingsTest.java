import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ListingsTest {

    SuperPages host;
    ListCanvas list;

    @Before
    public void setUp() throws Exception {
        Phone.home();
        host = Phone.host;
        list = host.list;
    }

    @Test
    public void categoriesJumpToFiltersByLetterAndBackClearsItThenGoesHome() throws Exception {
        Phone.keys('1');
        assertEquals(6, list.items.size());
        assertEquals(1, host.jumpCount);
        Phone.keys('3', '3');
        assertEquals('e', host.jumpChar);
        Phone.paint();
        Phone.command(UiConstants.CMD_BACK);
        assertEquals('\u0000', host.jumpChar);
        assertEquals("Categories", list.title);
        Phone.keys('3', '3', '3', '3', Phone.FIRE);
        assertEquals("[Dentists]", list.items.toString());
        Phone.keys(Phone.FIRE);
        assertEquals("Dentists", list.title);
        Phone.command(UiConstants.CMD_BACK);
        Phone.command(UiConstants.CMD_BACK);
        assertEquals(999, list.mode);
    }

    @Test
    public void fireOnAnEmptyCategoryListGoesBack() throws Exception {
        Phone.keys('1', '9', Phone.FIRE);
        assertEquals("Categories", list.title);
        assertEquals(0, list.items.size());
        Phone.keys(Phone.FIRE);
        assertEquals(999, list.mode);
    }

    // the top of entry i of two lines on a results page
    static int entryTop(int i) {
        return UiConstants.TITLE_HEIGHT + 5 + i * (1 + 2 * (UiConstants.LINE_HEIGHT + 2)) + 1;
    }

    @Test
    public void resultsFiveAtATimeWithNextSponsoredFirstOnTheHighlight() throws Exception {
        Phone.keys('3');
        assertEquals("Hotels", list.title);
        assertEquals("1-5 of 7", list.footer);
        assertEquals("[Golden Gate Inn, 120 Bay St, Mission Lodge, 2400 Mission St]",
            list.items.subList(0, 4).toString());
        assertEquals("Next", list.items.lastElement());
        assertEquals(5, host.itemStore.size());
        assertEquals(2, host.highlightLimit);
        Image screen = Phone.paint();
        assertEquals(0x00ffff, Phone.rgb(screen, 170, entryTop(0) + 2));
        assertEquals(0xffe47b, Phone.rgb(screen, 170, entryTop(1) + 2));
        assertEquals(0xffffff, Phone.rgb(screen, 170, entryTop(2) + 2));
        host.highlightLimit = 1;
        assertEquals(0xffffff, Phone.rgb(Phone.paint(), 170, entryTop(1) + 2));
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("6-7 of 7", list.footer);
        assertEquals("Sunset Motel", ((ListingItem) host.itemStore.getItem(0)).name);
        Phone.keys(Phone.DOWN);
        Phone.paint();
        assertTrue(list.timerRunning);
        Phone.command(UiConstants.CMD_BACK);
        assertEquals("1-5 of 7", list.footer);
    }

    @Test
    public void fireOnAListingShowsItsDetails() throws Exception {
        Phone.keys('3', Phone.DOWN, Phone.FIRE);
        assertEquals("Listing Details", list.title);
        assertEquals("[Mission Lodge, 2400 Mission St, San Francisco, 415-555-0103, Hotels]",
            list.lines.toString());
        assertEquals('$', list.sectionMarker);
        Phone.paint();
        Phone.command(UiConstants.CMD_BACK);
        assertEquals("Hotels", list.title);
    }

    @Test
    public void popupHidesDirectionsAndMapWithoutAnAddressAndShiftsTheChoice() throws Exception {
        Phone.keys('3');
        Phone.command(UiConstants.CMD_MENU);
        Phone.paint();
        assertEquals(6, host.lastIndex);
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("This device does not support click-to-call.", host.statusScreen.message);
        Phone.command(UiConstants.BACK_COMMAND);
        assertSame(list, Phone.current());
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals("Presidio Rooms", host.selectedItem.name);
        Phone.command(UiConstants.CMD_MENU);
        Phone.paint();
        assertEquals(4, host.lastIndex);
        Phone.keys('2');
        assertEquals("This device does not support click-to-call.", host.statusScreen.message);
        Phone.command(UiConstants.BACK_COMMAND);
        Phone.command(UiConstants.CMD_MENU);
        Phone.paint();
        Phone.command(UiConstants.CMD_MENU);
        assertEquals("Listing Details", list.title);
        assertEquals("Presidio Rooms", list.lines.elementAt(0));
    }

    @Test
    public void saveThenRemoveOnTheSavedPage() throws Exception {
        Phone.keys('3', Phone.DOWN);
        Phone.command(UiConstants.CMD_MENU);
        Phone.keys('5');
        assertEquals("Saved", list.title);
        Phone.keys('*', '7');
        assertEquals("Mission Lodge", ((ListingItem) host.itemStore.getItem(0)).name);
        assertTrue(list.menuItems.contains("Remove|10"));
        Phone.command(UiConstants.CMD_MENU);
        Phone.keys('5');
        assertEquals("[No saved listings.]", list.lines.toString());
        assertEquals(0, list.items.size());
    }

    @Test
    public void locationPickerJumpsByLetterAndSetsTheArea() throws Exception {
        Phone.keys('8');
        assertEquals(800, list.mode);
        assertEquals("Texas TX", list.mediaItems.elementAt(2));
        Phone.paint();
        Phone.keys('9');
        assertEquals(3, list.selected);
        Phone.keys(Phone.DOWN, Phone.UP, Phone.UP);
        assertEquals(2, list.selected);
        Phone.keys(Phone.FIRE);
        assertEquals(999, list.mode);
        Phone.keys('3');
        assertEquals("[Lone Star Lodge, 600 Congress Ave]", list.items.toString());
        Phone.keys('*', '8');
        Phone.command(UiConstants.CMD_BACK);
        assertEquals(999, list.mode);
    }
}
