/*
 * Opens the weather and movie screens from the home grid by digit and checks the list screen's
 * mode, title, items, lines and menus. Several tests also use rules to count the full-width black
 * rows that paint draws on the 176-pixel-square screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WeatherMoviesTest extends Phone {

    // the rows drawn black across the whole screen
    static int rules(Image screen) {
        int count = 0;
        for (int y = 0; y < 176; y++) {
            int x = 0;
            while (x < 176 && rgb(screen, x, y) == 0) {
                x++;
            }
            // x stops at the first pixel that is not black, so a row counts only when all 176 of
            // its pixels are black.
            count += x == 176 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void weatherFiveDaysFourItemsEachWrapsAndMenu() throws Exception {
        keys('5');
        assertEquals(1, list.mode);
        assertEquals("Weather California", list.title);
        assertEquals(5, list.itemSpans.size());
        // Each day yields four items, the last a key such as CA-Mon., with one span per day.
        assertEquals("[Mon., 201, 68/54, CA-Mon.]", list.items.subList(0, 4).toString());
        Image screen = paint();
        // The point lies 80 across and one line plus 7 pixels below the title bar, inside the
        // first day.
        assertEquals(0xf0d020, rgb(screen, 80, UiConstants.TITLE_HEIGHT + 5 + UiConstants.LINE_HEIGHT + 2));
        // UP from the first day wraps to the fifth, and DOWN wraps back.
        keys(UP);
        assertEquals(4, list.selected);
        keys(DOWN);
        assertEquals(0, list.selected);
        command(UiConstants.CMD_MENU);
        assertEquals("[Home|4]", list.menuItems.toString());
        keys(FIRE);
        assertEquals(999, list.mode);
    }

    @Test
    public void dayDetailFromTheKeyOfTheDay() throws Exception {
        keys('5', DOWN, DOWN, FIRE);
        assertEquals(2, list.mode);
        assertEquals("Wed.", list.title);
        assertEquals("[303, 61, 52, Cloudy with fog in the morning, 3, 7:13 AM, 4:56 PM, 11:15 AM, "
            + "11:01 PM, First quarter]", list.lines.toString());
        // The day page draws one full-width rule; DOWN there scrolls by one line instead of moving
        // a selection.
        assertEquals(1, rules(paint()));
        keys(DOWN);
        assertEquals(1, list.scrollTop);
        command(UiConstants.CMD_BACK);
        assertEquals(1, list.mode);
    }

    @Test
    public void moviesThenMovieDetailsAndBack() throws Exception {
        keys('6');
        assertEquals(3, list.mode);
        assertEquals("[Harbor Lights, Rocket Dogs, Night Shift]", list.items.toString());
        paint();
        keys(DOWN, FIRE);
        assertEquals(4, list.mode);
        assertEquals("Rocket Dogs", list.title);
        assertEquals("[PG, 1 hr 35 min, Comedy, Cast, Sam Hart, Lou Park, Synopsis]",
            list.lines.subList(0, 7).toString());
        assertEquals("603", list.lines.lastElement());
        assertEquals(2, rules(paint()));
        command(UiConstants.CMD_MENU);
        assertEquals("[Reviews|6, Theaters|6, Home|4]", list.menuItems.toString());
        // The first BACK is expected to close the open menu and the second to leave the movie
        // page.
        command(UiConstants.CMD_BACK);
        command(UiConstants.CMD_BACK);
        assertEquals(3, list.mode);
    }

    @Test
    public void reviewsTurnBoldAndPlainAroundTheStars() throws Exception {
        // FIRE without moving opens the first movie; '1' on its menu picks Reviews, whose page
        // draws three rules around the *** line.
        keys('6', FIRE);
        command(UiConstants.CMD_MENU);
        keys('1');
        assertEquals(46, list.mode);
        assertEquals("[Harbor Lights, A quiet, moving story of the sea., ***, Dana Hill]",
            list.lines.subList(0, 4).toString());
        assertEquals(3, rules(paint()));
        command(UiConstants.CMD_BACK);
        assertEquals(4, list.mode);
    }

    @Test
    public void theatresShowingTheMovieWithDetailsCallAndDirections() throws Exception {
        keys('6', FIRE);
        command(UiConstants.CMD_MENU);
        keys('2');
        assertEquals("Theaters", list.title);
        assertEquals("[Castro Theatre, 429 Castro St, Embarcadero Cinema, 1 Embarcadero Ctr]",
            list.items.toString());
        keys(DOWN, FIRE);
        assertEquals("Embarcadero Cinema", list.title);
        assertEquals("Show times: 12:30 3:30 6:45 9:30", list.lines.lastElement());
        command(UiConstants.CMD_BACK);
        // Selection is back on the first theatre after BACK, so one DOWN picks the second, whose
        // address host.selectedChannel then holds.
        keys(DOWN);
        assertEquals("1 Embarcadero Ctr", host.selectedChannel.address);
        command(UiConstants.CMD_MENU);
        keys('1');
        // Call ends on the status screen with this message rather than dialling.
        assertEquals("This device does not support click-to-call.", host.statusScreen.message);
        command(UiConstants.BACK_COMMAND);
        command(UiConstants.CMD_MENU);
        keys('2');
        assertEquals("Directions", list.title);
        assertEquals("Arrive at 1 Embarcadero Ctr", list.items.lastElement());
    }
}
