import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * Fonts, sizes, commands and key letters shared by the screens.
 */
public interface UiConstants {

    Font PLAIN_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font BOLD_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Font TEXT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    int FONT_HEIGHT = PLAIN_FONT.getHeight();
    int LINE_HEIGHT = FONT_HEIGHT;
    int TITLE_HEIGHT = BOLD_FONT.getHeight();
    int CHAR_WIDTH = PLAIN_FONT.charWidth('0');

    Command BACK_COMMAND = new Command("Back", Command.BACK, 1);
    Command MENU_COMMAND = new Command("Menu", Command.SCREEN, 1);
    Command CMD_BACK = BACK_COMMAND;
    Command CMD_MENU = MENU_COMMAND;
    Command CMD_ZOOM = new Command("Zoom", Command.SCREEN, 1);
    Command CMD_DONE = new Command("Done", Command.OK, 1);

    // the letters of each digit key, then the digit itself
    String[] KEY_LETTERS = {"0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8",
        "wxyz9"};

    // the icon of each home cell, counted from image 29
    int[] HOME_ICONS = {0, 1, 2, 3, 4, 5, 6, 7, 8};
}
