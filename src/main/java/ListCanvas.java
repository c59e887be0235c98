import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListCanvas extends Canvas implements CommandListener, SpEventHandler, UiConstants {

    public int lineCount, wrapOffset, selected, scrollTop, paintY,
        actionId, drawnCount, savedSelected, savedScroll, typeIndex,
        firstLineY, headerCount, highlightIndex, splitIndex, itemCount,
        lastRow, visibleRows, menuCount, mediaCount;
    public int pendingIndex;
    public int titleHeight = UiConstants.TITLE_HEIGHT;
    public int rowHeight = UiConstants.LINE_HEIGHT;
    public int textInset = titleHeight / 2 - 2;
    public int itemHeight = rowHeight;
    public int margin = 1;
    public int headerWidth;
    public int originX;
    public int originY;
    public Vector lines, items, lineCounts, itemSpans, menuItems, mediaItems,
        itemIds;
    public int messageCount;
    public boolean truncated, timerRunning, busy, loaded,
        jumpMode, digitMode, compact, hasNumbers, forward;
    public byte menuState;
    public String title;
    public String footer;
    public char sectionMarker, lineStyle, lastKey;
    public int areaHeight;
    public int areaWidth;
    public Timer timer;
    public int helpState;
    public int mode;
    public int savedMode;
    public char savedStyle;
    public SpEventHandler listener;
    public SpTimerTask timerTask;
    public SuperPages host = SuperPages.defaultPages;

    public ListCanvas() {
        timer = host.timer;
        mode = 0;
        pendingIndex = -1;
        originY = 0;
        originX = 0;
        headerWidth = 0;
        busy = false;
        loaded = false;
        menuState = 0;
        jumpMode = false;
        digitMode = false;
        compact = false;
        forward = false;
        lineCounts = new Vector();
        itemSpans = new Vector();
        lines = new Vector();
        itemIds = new Vector();
        messageCount = 0;
        items = new Vector();
        menuItems = new Vector();
        mediaItems = new Vector();
        if (host.screenWidth == 0) {
            host.screenWidth = getWidth();
        }
        areaWidth = getWidth();
        areaHeight = getHeight();
        addCommand(UiConstants.CMD_BACK);
        addCommand(UiConstants.CMD_MENU);
        setCommandListener(this);
    }

    public final void setMode(int type) {
        switch (type) {
            case 1:
            case 2:
                mode = 1;
                break;
            case 3:
            case 4:
                mode = 3;
                break;
            case 5:
                mode = 5;
                break;
            case 6:
                mode = 0;
                jumpMode = true;
                break;
            case 33:
                mode = 33;
                break;
            case 40:
                mode = 3;
                jumpMode = true;
                break;
            case 666:
                mode = 0;
                forward = true;
                break;
            case 800:
                mode = 800;
                typeIndex = -1;
                selected = 0;
                return;
            case 900:
                mode = 900;
                break;
            case 991:
                mode = 991;
                break;
            case 992:
                mode = 992;
                break;
            case 999:
                mode = 999;
                break;
            default:
                mode = 0;
                break;
        }
        savedMode = mode;
        originX = 0;
        originY = 0;
        areaWidth = getWidth();
        areaHeight = getHeight();
        if (mode == 1) {
            visibleRows = (areaHeight - titleHeight - rowHeight) / 18;
        } else if (mode == 3) {
            visibleRows = (areaHeight - titleHeight - rowHeight) / (itemHeight + 2);
        }
    }

    public final int attach(SpEventHandler formHandler, int formId, int x, int y) {
        int result = actionId;
        listener = formHandler;
        actionId = formId;
        originX = x;
        originY = y;
        areaWidth = getWidth() - 2 * x;
        areaHeight = getHeight() - 2 * y;
        return result;
    }

    public final void task(int id) {
        repaint();
    }

    public final void results(int id) {
        switch (id) {
            case 9090:
                togglePopup(false);
                repaint();
                host.show(this);
                return;
            case 9091:
            case 9092:
                listener.back(actionId);
                break;
            default:
                break;
        }
    }

    public final void back(int backId) {
        if (backId == 900) {
            togglePopup(false);
        } else if (backId == 99 || backId == 991) {
            listener.back(actionId);
            return;
        } else if (backId != 9101) {
            return;
        }
        repaint();
        host.show(this);
    }

    public final void action(int formId, int index, String text) {
    }

    private void togglePopup(boolean popUp) {
        if (popUp) {
            areaWidth = 90;
            areaHeight = (menuItems.size() > 1) ? menuItems.size() * 18 : 36;
            originX = getWidth() - areaWidth;
            originY = getHeight() - areaHeight;
            savedMode = mode;
            mode = 900;
            savedSelected = selected;
            savedScroll = scrollTop;
            savedStyle = lineStyle;
            lineStyle = '#';
            selected = 0;
            scrollTop = 0;
            return;
        }
        originX = 0;
        originY = 0;
        areaWidth = getWidth();
        areaHeight = getHeight();
        mode = savedMode;
        if (mode == 1) {
            visibleRows = (areaHeight - titleHeight - rowHeight) / 18;
        } else if (mode == 3) {
            visibleRows = (areaHeight - titleHeight - rowHeight) / (itemHeight + 2);
        }
        selected = savedSelected;
        scrollTop = savedScroll;
        lineStyle = savedStyle;
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (host.locked) {
            return;
        }
        if (!host.getStarted()) {
            return;
        }
        if (cmd == UiConstants.CMD_MENU) {
            if (mode != 900) {
                if (host.inputLocked != 0) {
                    return;
                }
                if (mode == 2) {
                    showMenu();
                    return;
                }
                if (items.size() <= 0 && !busy && mode != 4 && mode != 45
                    && mode != 46) {
                    return;
                }
                if (mode != 800) {
                    showMenu();
                    return;
                }
            } else if (!busy) {
                clearJump();
                host.openMode = 2;
                selectItem();
                return;
            }
        } else if (cmd == UiConstants.CMD_BACK) {
            if (mode == 900) {
                showMenu();
                return;
            }
            if (mode == 0 && host.jumpCount > 0 && host.jumpChar != '\u0000') {
                host.jumpChar = '\u0000';
                host.jumpLastKey = -1;
                host.jumpIndex = 0;
                repaint();
                return;
            }
            clearJump();
            if (host.pageType == 2 && host.useJumpTo()) {
                host.jumpCount = 1;
            }
            goBack();
        }
    }

    public final void keyPressed(int keyCode) {
        if (getKeyName(keyCode).equals("SEND") || keyCode == -10) {
            return;
        }
        if (host.locked && !host.keepLocked) {
            return;
        }
        if (timerRunning) {
            stopScroll();
        }
        if (keyCode == -8) {
            if (mode == 900) {
                showMenu();
                return;
            }
            goBack();
            return;
        }
        if (keyCode == Canvas.KEY_STAR) {
            host.homeFlag = false;
            host.goHome();
        } else if (getKeyName(keyCode).equals("BACK")
            || getKeyName(keyCode).equals("CLEAR")) {
            goBack();
        } else if (getGameAction(keyCode) == Canvas.FIRE && keyCode < Canvas.KEY_NUM0) {
            if (actionId == 2 && mode == 0 && items.size() <= 0) {
                goBack();
                return;
            }
            if (host.jumpChar == '\u0000') {
                clearJump();
            }
            host.openMode = 1;
            if (mode == 0 && actionId == 8) {
                host.selectedIndex = selected;
            }
            selectItem();
        } else if ((mode == 999 || mode == 991 || mode == 992)
            && keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            int index = keyCode - Canvas.KEY_NUM1;
            mode = 0;
            if (index < items.size()) {
                listener.action(actionId, index, items.elementAt(index).toString());
            }
            return;
        } else if (mode == 0 && host.jumpCount > 0
            && keyCode > Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            String letters = UiConstants.KEY_LETTERS[keyCode - Canvas.KEY_NUM0];
            int span = letters.length() - 1;
            if (keyCode != host.jumpLastKey) {
                host.jumpIndex = 0;
            }
            host.jumpChar = letters.charAt(host.jumpIndex++ % span);
            host.jumpLastKey = keyCode;
            repaint();
            return;
        } else if (mode == 800 && keyCode >= Canvas.KEY_NUM1
            && keyCode <= Canvas.KEY_NUM9) {
            char key;
            if (digitMode && mediaItems.size() > 0
                && (key = (char) keyCode) >= '0' && key <= '9') {
                jumpToLetter(key, Character.digit(key, 10));
                repaint();
            }
            return;
        } else if (lineStyle == '#' && keyCode >= Canvas.KEY_NUM0
            && keyCode <= Canvas.KEY_NUM9) {
            keyCode -= Canvas.KEY_NUM1;
            if (mode == 900) {
                if (keyCode < 0 || keyCode > host.lastIndex) {
                    return;
                }
                selected = keyCode;
                host.openMode = 1;
                selectItem();
                return;
            }
            if (keyCode < 0) {
                keyCode += 10;
            }
            if ((splitIndex >= 0 || keyCode >= itemsSize()
                || highlightIndex > -1 && highlightIndex == keyCode)
                && (splitIndex <= -1 || keyCode + 1 >= itemsSize())) {
                return;
            }
            selected = keyCode;
            if (splitIndex > -1 && keyCode >= splitIndex) {
                keyCode++;
                if (keyCode == splitIndex) {
                    selected++;
                }
            }
            if (itemsSize() > keyCode) {
                clearJump();
                listener.action(actionId, keyCode,
                    items.elementAt(keyCode).toString());
            }
        } else if (getGameAction(keyCode) == Canvas.UP) {
            if (mode == 1 || mode == 3 && !jumpMode || mode == 6) {
                int scrollIncr = mode == 1 ? 4 : mode == 6 ? 2 : 1;
                int scrollThresh = scrollTop / scrollIncr;
                if (selected > 0) {
                    selected--;
                    if (selected < scrollThresh) {
                        scrollTop -= scrollIncr;
                    }
                } else {
                    selected = itemSpans.size() - 1;
                    scrollTop = scrollIncr * selected;
                }
                repaint();
                return;
            }
            if (mode == 999) {
                if (selected >= 3) {
                    selected -= 3;
                } else if (selected > 0) {
                    selected += 6;
                } else {
                    selected = 6;
                }
                repaint();
                return;
            }
            if (mode == 900) {
                if (selected > 0) {
                    selected -= 1;
                } else {
                    selected = host.lastIndex;
                }
                repaint();
                return;
            }
            if (mode == 800) {
                if (selected > 0) {
                    selected--;
                    scrollTop--;
                } else {
                    selected = mediaItems.size() - 1;
                    scrollTop = selected;
                }
                repaint();
                return;
            }
            if (mode == 991) {
                if (selected > 0) {
                    selected -= 1;
                } else {
                    selected = 2;
                }
                repaint();
                return;
            }
            if (lineCounts.size() > 0 && itemSpans.size() == 0) {
                if (linesSize() > 0 && linesSize() > visibleRows) {
                    scrollTop--;
                }
                if (scrollTop < 0) {
                    scrollTop = linesSize() - visibleRows;
                }
            } else if (itemSpans.size() > 0) {
                if (selected > 0) {
                    selected--;
                    if (highlightIndex > -1 && highlightIndex == selected
                        || splitIndex > -1 && splitIndex == selected) {
                        selected--;
                    }
                } else {
                    if (scrollTop > 0) {
                        scrollTop--;
                        repaint();
                        return;
                    }
                    selected = itemSpans.size() - 1;
                    scrollTop = lastRow > visibleRows
                        ? lastRow - visibleRows + 1
                        : 0;
                }
                int lineIndex = headerCount < 0 ? 0 : headerCount;
                for (int i = 0; i < selected; i++) {
                    lineIndex += getSpan(i, true);
                }
                if (lineIndex < scrollTop
                    || lineIndex + getSpan(selected, true) > scrollTop + visibleRows) {
                    scrollTop = lineIndex;
                }
                if (mode == 0 && actionId == 8
                    && (host.pageType <= 2 || host.pageType == 5)) {
                    storeSelection(selected);
                    host.selectedIndex = selected;
                }
                if (host.pageType == 6 && actionId == 8
                    && (menuState == 14 || menuState == 19)) {
                    storeSelection(selected);
                    host.selectedIndex = selected;
                }
            }
            if (host.pageType == 3) {
                host.selectedIndex = selected;
            }
        } else if (getGameAction(keyCode) == Canvas.DOWN) {
            if (mode == 1 || mode == 3 && !jumpMode || mode == 6) {
                int scrollIncr = mode == 1 ? 4 : mode == 6 ? 2 : 1;
                int scrollThresh = scrollTop + scrollIncr * (visibleRows - 1) - 1;
                int selectThresh = scrollIncr * selected;
                if (selected >= itemSpans.size() - 1) {
                    selected = 0;
                    scrollTop = 0;
                } else {
                    selected++;
                    if (selectThresh + scrollIncr > scrollThresh) {
                        scrollTop += scrollIncr;
                    }
                }
                repaint();
                return;
            }
            if (mode == 999) {
                if (selected < 6) {
                    selected += 3;
                } else {
                    selected = selected % 3;
                }
                repaint();
                return;
            }
            if (mode == 900) {
                if (selected < host.lastIndex) {
                    selected += 1;
                } else {
                    selected = 0;
                }
                repaint();
                return;
            }
            if (mode == 800) {
                if (selected < mediaItems.size() - 1) {
                    selected++;
                    scrollTop++;
                } else {
                    selected = 0;
                    scrollTop = 0;
                }
                repaint();
                return;
            }
            if (mode == 991) {
                if (selected < 2) {
                    selected += 1;
                } else {
                    selected = 0;
                }
                repaint();
                return;
            }
            if (lineCounts.size() > 0 && itemSpans.size() == 0) {
                if (linesSize() > 0 && linesSize() > visibleRows) {
                    scrollTop++;
                }
                if (scrollTop > linesSize() - visibleRows) {
                    scrollTop = 0;
                }
            } else if (itemSpans.size() > 0) {
                if (scrollTop + visibleRows <= linesSize()) {
                    scrollTop++;
                    repaint();
                    return;
                }
                selected++;
                if (highlightIndex > -1 && highlightIndex == selected
                    || splitIndex > -1 && splitIndex == selected) {
                    selected++;
                }
                if (selected >= itemSpans.size()) {
                    selected = 0;
                    scrollTop = 0;
                } else {
                    int lineIndex = headerCount < 0 ? 0 : headerCount;
                    for (int idx = selected; idx >= 0; idx--) {
                        lineIndex += getSpan(idx, true);
                    }
                    scrollTop = lineIndex <= visibleRows
                        ? 0 : lineIndex - visibleRows + 1;
                }
                if (mode == 0 && actionId == 8
                    && (host.pageType <= 2 || host.pageType == 5)) {
                    storeSelection(selected);
                    host.selectedIndex = selected;
                }
                if (host.pageType == 6 && actionId == 8
                    && (menuState == 14 || menuState == 19)) {
                    storeSelection(selected);
                    host.selectedIndex = selected;
                }
                if (host.pageType == 3) {
                    host.selectedIndex = selected;
                }
            }
        } else if (getGameAction(keyCode) == Canvas.LEFT) {
            if (mode == 999) {
                if (selected > 0) {
                    selected -= 1;
                } else {
                    selected = 8;
                }
                repaint();
            }
            return;
        } else if (getGameAction(keyCode) == Canvas.RIGHT) {
            if (mode == 999) {
                if (selected < 8) {
                    selected += 1;
                } else {
                    selected = 0;
                }
                repaint();
            }
            return;
        } else {
            return;
        }
        repaint();
    }

    public final void reset(SpEventHandler handler, int formId) {
        this.listener = handler;
        this.actionId = formId;
        this.busy = false;
        this.loaded = true;
        this.menuState = 0;
        jumpMode = false;
        hasNumbers = false;
        forward = false;
        truncated = false;
        lineStyle = ' ';
        sectionMarker = ' ';
        scrollTop = 0;
        selected = 0;
        wrapOffset = 0;
        stopScroll();
        lineCount = 0;
        visibleRows = -1;
        lastRow = -1;
        splitIndex = -1;
        highlightIndex = -1;
        itemCount = -1;
        headerCount = -1;
        firstLineY = -1;
        title = null;
        footer = null;
        lines.removeAllElements();
        items.removeAllElements();
        menuItems.removeAllElements();
        itemIds.removeAllElements();
        messageCount = 0;
        lineCounts.removeAllElements();
        itemSpans.removeAllElements();
        Runtime.getRuntime().gc();
    }

    private int linesSize() {
        return lines.size();
    }

    public final int itemsSize() {
        return items.size();
    }

    private int menuItemsSize() {
        return menuItems.size();
    }

    private int mediaItemsSize() {
        return mediaItems.size();
    }

    public final void addLines(Vector p) {
        int length = p != null ? p.size() : 0;
        for (int i = 0; i < length; i++) {
            addLine(p.elementAt(i).toString());
        }
    }

    public final void addLine(String p) {
        messageCount++;
        String itemId = String.valueOf(messageCount);
        if (p != null && p.length() > 0) {
            if (mode == 2) {
                lines.addElement(p);
                lineCounts.addElement("1");
                itemIds.addElement(itemId);
                if (lineCount < 1) {
                    lineCount = 1;
                }
            } else {
                int count = 0;
                if (UiConstants.PLAIN_FONT.stringWidth(p) + 2 * margin < areaWidth) {
                    lines.addElement(p);
                    itemIds.addElement(itemId);
                } else {
                    int start = 0, breakAt = 0;
                    int length = p.length();
                    for (int i = 0; i < length; i++) {
                        if (HttpFetcher.substringWidth(p, start, i, UiConstants.PLAIN_FONT)
                            + 2 * margin < areaWidth) {
                            if (p.charAt(i) == ' ') {
                                breakAt = i;
                            }
                        } else {
                            if (start >= breakAt) {
                                // no space to break at: hyphenate the word
                                breakAt = start;
                                boolean fits = true;
                                while (fits) {
                                    breakAt++;
                                    if (HttpFetcher.substringWidth(p, start, breakAt,
                                        UiConstants.PLAIN_FONT) + 2 * margin >= areaWidth) {
                                        fits = false;
                                    }
                                }
                                breakAt -= 2;
                                if (start <= breakAt) {
                                    lines.addElement(p.substring(start, breakAt) + "-");
                                    itemIds.addElement(itemId);
                                }
                                start = breakAt;
                                if (i < start) {
                                    i = start;
                                }
                            } else {
                                lines.addElement(p.substring(start, breakAt));
                                itemIds.addElement(itemId);
                                start = breakAt + 1;
                            }
                            count++;
                        }
                    }

                    if (start >= breakAt) {
                        lines.addElement(p.substring(start));
                        itemIds.addElement(itemId);
                    } else if (HttpFetcher.substringWidth(p, start, p.length() - 1,
                        UiConstants.PLAIN_FONT) + 2 * margin < areaWidth) {
                        lines.addElement(p.substring(start));
                        itemIds.addElement(itemId);
                    } else {
                        lines.addElement(p.substring(start, breakAt));
                        itemIds.addElement(itemId);
                        lines.addElement(p.substring(breakAt + 1));
                        itemIds.addElement(itemId);
                        count++;
                    }
                }
                ++count;
                lineCounts.addElement(count + "");
                if (lineCount < 1) {
                    lineCount = count;
                }
            }
        }
        Runtime.getRuntime().gc();
    }

    public final void addItems(Vector p) {
        int count = p != null ? p.size() : 0;
        for (int i = 0; i < count; i++) {
            addItem(p.elementAt(i).toString());
        }
    }

    public final void addItem(String p) {
        if (p != null && p.length() > 0) {
            int count = 0;
            int indent = margin;
            if (lineStyle == '#') {
                indent += itemHeight + 3;
            } else if (lineStyle == '@' || lineStyle == '*') {
                indent += 8;
            }
            if (UiConstants.PLAIN_FONT.stringWidth(p) + indent + margin <= areaWidth
                && p.indexOf('\n') < 0) {
                items.addElement(p);
            } else if (lineStyle == '#') {
                int nlIndex;
                if ((nlIndex = p.indexOf('\n')) > 0) {
                    items.addElement(p.substring(0, nlIndex));
                    count++;
                    items.addElement(p.substring(nlIndex + 1));
                } else {
                    items.addElement(p);
                }
            } else if (mode == 3 && !jumpMode) {
                int nlIndex;
                if ((nlIndex = p.indexOf('\n')) > 0) {
                    items.addElement(p.substring(0, nlIndex));
                    count++;
                    items.addElement(p.substring(nlIndex + 1));
                } else {
                    items.addElement(p);
                }
            } else if (mode != 6) {
                if (lineStyle == '^') {
                    int length = p.length();
                    int sep;
                    for (int i = 0; i < length; i = sep + 1) {
                        if ((sep = p.indexOf('^', i)) < 0) {
                            sep = length;
                        }
                        items.addElement(p.substring(i, sep));
                    }
                } else {
                    int start = 0, breakAt = 0;
                    int length = p.length();
                    for (int i = 0; i < length; i++) {
                        int nlIndex;
                        int next;
                        if ((nlIndex = p.indexOf('\n', start)) > 0) {
                            if (i >= 1 && HttpFetcher.substringWidth(p, start, nlIndex,
                                UiConstants.PLAIN_FONT) + (count > 0 ? 0 : indent) + margin
                                > areaWidth) {
                                for (int pos = nlIndex; pos >= start; pos--) {
                                    if (pos == start) {
                                        items.addElement(p.substring(start, nlIndex));
                                    } else if ((p.charAt(pos) == ' ' || p.charAt(pos) == ',')
                                        && HttpFetcher.substringWidth(p, start, pos,
                                        UiConstants.PLAIN_FONT) + (count > 0 ? 0 : indent)
                                        + margin <= areaWidth) {
                                        items.addElement(p.substring(start, pos));
                                        items.addElement(p.substring(pos + 1, nlIndex));
                                        count++;
                                        break;
                                    }
                                }
                            } else {
                                items.addElement(p.substring(start, nlIndex));
                            }
                            i = nlIndex;
                            next = breakAt = nlIndex + 1;
                        } else {
                            if (HttpFetcher.substringWidth(p, start, i, UiConstants.PLAIN_FONT)
                                + (count > 0 ? 0 : indent) + margin <= areaWidth) {
                                if (p.charAt(i) == ' ' || p.charAt(i) == ',') {
                                    breakAt = i;
                                }
                                continue;
                            }
                            if (start > breakAt) {
                                int nextBreak = p.indexOf(' ', start);
                                if (nextBreak <= 0) {
                                    nextBreak = p.indexOf(',', start);
                                    if (nextBreak <= 0) {
                                        break;
                                    }
                                }
                                breakAt = nextBreak;
                                i = nextBreak;
                            }
                            items.addElement(p.substring(start, breakAt));
                            next = breakAt + 1;
                        }
                        start = next;
                        count++;
                    }

                    if (start >= breakAt) {
                        items.addElement(p.substring(start));
                    } else if (HttpFetcher.substringWidth(p, start, p.length() - 1,
                        UiConstants.PLAIN_FONT) + (count > 0 ? 0 : indent) + margin
                        <= areaWidth) {
                        items.addElement(p.substring(start));
                    } else {
                        items.addElement(p.substring(start, breakAt));
                        items.addElement(p.substring(breakAt + 1));
                        count++;
                    }
                }
            } else {
                int nlIndex;
                if ((nlIndex = p.indexOf('\n')) <= 0) {
                    items.addElement(p);
                } else {
                    items.addElement(p.substring(0, nlIndex));
                    count++;
                }
            }
            ++count;
            itemSpans.addElement(count + "");
            if (lineCount < 1) {
                lineCount = count;
            }
        }
    }

    public final void paint(Graphics g) {
        int saveX = g.getClipX();
        int saveY = g.getClipY();
        int saveW = g.getClipWidth();
        int saveH = g.getClipHeight();
        g.setClip(originX, originY, areaWidth, areaHeight);

        host.painting = 1;
        if (headerWidth == 0 && mode == 2) {
            headerWidth = HttpFetcher.textWidth("Moon Phase 12:00 PM ", false) + 10;
        }
        if (headerCount < 0) {
            headerCount = linesSize();
        }
        itemCount = itemsSize();
        if (lastRow < 0) {
            lastRow = (mode == 800 ? mediaCount : headerCount + itemCount);
        }
        if (menuCount < 0) {
            menuCount = menuItemsSize();
        }
        if (mediaCount < 0) {
            mediaCount = mediaItemsSize();
        }
        if (mode != 900 && mode != 800) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, areaWidth, areaHeight);
        } else {
            drawPopupFrame(g);
        }

        drawnCount = 0;
        paintY = originY;
        if (title != null && mode != 900 && mode != 800) {
            drawTitle(g);
        }
        if (mode == 1) {
            paintY += rowHeight;
        }
        if (visibleRows < 0) {
            int bottom = host.jumpCount > 0 ? areaHeight - 20 : areaHeight;
            if (mode == 800) {
                visibleRows = (areaHeight - paintY - rowHeight - 2) / rowHeight;
            } else if (mode != 900) {
                visibleRows = (bottom - paintY - rowHeight) / rowHeight - 1;
            } else {
                visibleRows = (areaHeight - rowHeight - 2) / rowHeight;
            }
        } else if (mode == 800) {
            visibleRows = (areaHeight - paintY - rowHeight - 2) / rowHeight;
        }
        if (!truncated && lastRow > visibleRows) {
            truncated = true;
        }
        if (headerCount > 0 && mode != 900 && mode != 800) {
            if (mode == 2) {
                drawForecastDetail(g);
                int y = paintY;
                paintY = originY;
                if (title != null) {
                    drawTitle(g);
                }
                paintY = y;
            } else {
                drawLines(g);
            }
        }
        if (title != null && title.equals("SuperPages")) {
            drawIconGrid(g);
        }
        if (mode != 900 && mode != 800) {
            if (itemCount > 0) {
                if (mode == 1) {
                    drawForecast(g);
                } else if (mode == 3) {
                    drawItems(g);
                } else if (mode == 999) {
                    drawIconGrid(g);
                } else {
                    drawItems(g);
                    if (host.jumpCount > 0) {
                        drawJumpTo(g);
                    }
                }
            }
        } else {
            drawItems(g);
            if (actionId == 13) {
                try {
                    Image img = (Image) host.icons.elementAt(host.imageIndex);
                    int dx = (areaWidth - img.getWidth()) / 2 + originX;
                    int dy = (areaHeight - img.getHeight()) / 2 + originY;
                    if (img != null) {
                        g.drawImage(img, dx, dy, Graphics.TOP | Graphics.LEFT);
                    }
                } catch (Exception e) {
                }
            }
        }
        if (footer != null && mode != 900) {
            drawFooter(g);
        }
        g.setClip(saveX, saveY, saveW, saveH);
    }

    private void drawPopupFrame(Graphics g) {
        g.setColor(0xffcc66);
        g.fillRect(originX + 1, originY + 1, areaWidth, areaHeight);
        g.setColor(0xffffff);
        g.fillRect(originX - 2, originY - 2, areaWidth, areaHeight);
        g.setColor(0);
        g.drawRect(originX, originY, areaWidth, areaHeight);
    }

    private int getSpan(int i, boolean fromItems) {
        if (fromItems) {
            return itemSpans.size() > i
                ? Integer.parseInt(itemSpans.elementAt(i).toString())
                    : 0;
        }
        return lineCounts.size() > i
            ? Integer.parseInt(lineCounts.elementAt(i).toString()) : 0;
    }

    private void drawTitle(Graphics g) {
        int rectH = titleHeight + 4;
        g.setColor(0xffcc66);
        g.fillRect(0, 0, areaWidth, rectH);
        g.setColor(0);
        g.setFont(UiConstants.BOLD_FONT);
        String fulltitle = HttpFetcher.formText(g, title, areaWidth - 18, originX);
        int titleWidth = HttpFetcher.textWidth(fulltitle, true);
        g.drawString(fulltitle,
            (areaWidth > titleWidth ? (areaWidth - titleWidth) / 2 : 1) + originX,
            titleHeight + 2, Graphics.BOTTOM | Graphics.LEFT);
        paintY += rectH + 1;
    }

    private void drawForecastDetail(Graphics g) {
        int indent = (areaWidth - headerWidth) / 2;
        paintY++;
        if (firstLineY < 0) {
            firstLineY = paintY;
        }
        g.setColor(0);
        int offset;
        if ((offset = paintY - scrollTop * itemHeight) + 30 > 0) {
            try {
                int iconVal = Integer.parseInt(lines.elementAt(0).toString());
                Image iconImg;
                if ((iconImg = (Image) host.imageList.elementAt(iconVal - 301)) != null) {
                    g.drawImage(iconImg, margin + originX + indent, offset,
                        Graphics.TOP | Graphics.LEFT);
                }
            } catch (Exception e) {
            }
        }
        // the moon phase icon spans the first rows; its lines are not counted as drawn
        for (int startIdx = scrollTop; drawnCount < visibleRows && startIdx < linesSize();
            startIdx++) {
            int nameX = margin + indent;
            int labelX = margin + 30 + 15 + indent;
            int propX = areaWidth - indent - HttpFetcher.textWidth("100", false);
            String propValue = lines.elementAt(startIdx).toString();
            if (startIdx == 0) {
                paintY += itemHeight;
            } else if (startIdx == 1 || startIdx == 2) {
                g.setColor(0);
                g.setFont(UiConstants.BOLD_FONT);
                drawBoldText(g, startIdx == 1 ? "High" : "Low", labelX + originX,
                    paintY - 2 - itemHeight, 0);
                g.setColor(0);
                g.setFont(UiConstants.PLAIN_FONT);
                drawPlainText(g, propValue, propX + originX,
                    paintY - 2 - itemHeight, 0);
                paintY += (startIdx == 1 ? itemHeight : 30 - 2 * itemHeight);
            } else if (startIdx == 3) {
                g.setColor(0);
                g.setFont(UiConstants.PLAIN_FONT);
                drawPlainText(g, propValue, nameX + originX, paintY - 6, 0);
                paintY += itemHeight;
                g.drawLine(originX, paintY, areaWidth + originX, paintY);
                paintY += 8;
            } else {
                String propName;
                switch (startIdx) {
                    case 4:
                        propName = "UV index";
                        break;
                    case 5:
                        propName = "Sunrise";
                        break;
                    case 6:
                        propName = "Sunset";
                        break;
                    case 7:
                        propName = "Moonrise";
                        break;
                    case 8:
                        propName = "Moonset";
                        break;
                    case 9:
                        propName = "Moonphase";
                        break;
                    default:
                        propName = "";
                        break;
                }
                // Property names and values
                g.setColor(0);
                g.setFont(UiConstants.BOLD_FONT);
                drawBoldText(g, propName, nameX + originX, paintY - 2, 0);
                paintY += startIdx == 9 ? itemHeight : 0;
                g.setColor(0);
                g.setFont(UiConstants.PLAIN_FONT);
                int valueW = HttpFetcher.textWidth(propValue, false);
                drawPlainText(g, propValue,
                    startIdx == 9 ? nameX + originX : areaWidth - indent - valueW,
                    paintY - 2, 0);
                paintY += itemHeight;
            }
        }
    }

    private void drawLines(Graphics g) {
        int boundary = 0;
        if (mode == 46) {
            int markerIndex = 0;
            while (!lines.elementAt(markerIndex).equals("***")) {
                markerIndex++;
            }
            boundary = Integer.parseInt((String) itemIds.elementAt(markerIndex));
        }
        paintY++;
        if (firstLineY < 0) {
            firstLineY = paintY;
        }
        g.setColor(0);
        int boldLines = -1;
        for (int idx = scrollTop; drawnCount < visibleRows && idx < linesSize(); idx++) {
            int textX = margin;
            String s;
            if ((s = lines.elementAt(idx).toString()).equals("null")) {
                s = " ";
            }
            if (boldLines < 0 && sectionMarker == '$') {
                boldLines = getSpan(0, false);
            }
            boolean numbered = false;
            int iconNumber = -1;
            if (hasNumbers) {
                if (s.equals("*")) {
                    numbered = true;
                } else {
                    try {
                        if ((iconNumber = Integer.parseInt(s)) > 0) {
                            numbered = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            int rowStep = itemHeight;
            if (numbered) {
                int captionX = margin;
                paintY += itemHeight;
                if (iconNumber > 0) {
                    Image icon;
                    if ((icon = host.getImage((byte) (29 + iconNumber - 1))) != null) {
                        g.drawImage(icon, margin + originX, paintY,
                            Graphics.TOP | Graphics.LEFT);
                    }
                    captionX = 32 + margin + 2;
                    rowStep = 32 + UiConstants.LINE_HEIGHT / 2;
                }
                String caption;
                if (!(caption = lines.elementAt(idx + 1).toString()).equals("null")) {
                    g.setFont(UiConstants.BOLD_FONT);
                    int bottom;
                    if ((bottom = drawWrapped(g, captionX + originX, paintY - 2,
                        areaWidth - 32 - 2 * margin - 4, itemHeight, caption))
                        - paintY + 2 > 32) {
                        rowStep = bottom - paintY + 2;
                    }
                }
                idx++;
            } else if (mode == 4 && idx <= 3) {
                int[] starts = new int[4];
                int[] ends = new int[4];
                g.setFont(UiConstants.BOLD_FONT);
                if (idx < 3) {
                    String label = idx == 0 ? "Rated: " : idx == 1
                        ? "Run Time: " : "Genre: ";
                    drawBoldText(g, label, margin + originX, paintY - 2, 0);
                    int valueX = textX + g.getFont().stringWidth(label);
                    int lineTotal = HttpFetcher.splitLines(s, areaWidth - valueX - originX,
                        1, starts, ends);
                    g.setFont(UiConstants.PLAIN_FONT);
                    for (int n = 0; n < lineTotal; n++) {
                        drawPlainText(g, n < lineTotal - 1
                            ? s.substring(starts[n], ends[n] + 1)
                            : s.substring(starts[n]), valueX + originX,
                            paintY - 2, 0);
                        if (n < lineTotal - 1) {
                            paintY += rowStep;
                        }
                    }
                } else if (idx == 3) {
                    g.drawLine(originX, paintY, originX + areaWidth, paintY);
                    paintY++;
                    drawBoldText(g, "Cast: ", margin + originX, paintY - 2, 0);
                }
            } else if (mode == 46) {
                int style = -1;
                int id;
                if ((id = Integer.parseInt((String) itemIds.elementAt(idx))) < boundary) {
                    style = id == 1 ? 1 : 2;
                } else if (id > boundary) {
                    style = (id - boundary) % 2 == 1 ? 1 : 2;
                }
                if (style == 1) {
                    g.drawLine(originX, paintY, originX + areaWidth, paintY);
                    paintY += 3;
                    g.setFont(UiConstants.BOLD_FONT);
                    drawBoldText(g, s, textX + originX, paintY - 2, 0);
                } else if (style == 2) {
                    g.setFont(UiConstants.PLAIN_FONT);
                    drawPlainText(g, s, textX + originX, paintY - 2, 0);
                } else {
                    paintY -= rowStep;
                }
            } else {
                if (mode == 4 && s.equals("Synopsis")) {
                    g.drawLine(originX, paintY, originX + areaWidth, paintY);
                    paintY++;
                }
                if (idx < boldLines && sectionMarker == '$') {
                    g.setFont(UiConstants.BOLD_FONT);
                    drawBoldText(g, s, textX + originX, paintY - 2, 0);
                } else if (mode == 4 && s.equals("Synopsis")) {
                    g.setFont(UiConstants.BOLD_FONT);
                    drawBoldText(g, s, textX + originX, paintY - 2, 0);
                } else if (".601.602.603.604.605.606.".indexOf("." + s + ".") >= 0) {
                    drawResourceImage(g, s, textX + originX, paintY - 2);
                } else {
                    g.setFont(UiConstants.PLAIN_FONT);
                    drawPlainText(g, s, textX + originX, paintY - 2, 0);
                }
            }
            paintY += rowStep;
            drawnCount++;
        }
        if (paintY > firstLineY
            && title != null
            && title.equals("Listing Details")
            && scrollTop + drawnCount >= linesSize()) {
            g.drawLine(originX, paintY, originX + areaWidth, paintY);
        }
    }

    private void drawForecast(Graphics g) {
        int iconX = areaWidth / 2 - 8;
        g.setFont(UiConstants.PLAIN_FONT);
        int dayWidth = HttpFetcher.textWidth("Wed.", false);
        int tempWidth = HttpFetcher.textWidth("99/100", false);
        int x1 = (areaWidth - 16) / 2 - dayWidth;
        int x2 = (areaWidth - 16) / 2 - tempWidth + areaWidth + 16;

        int j = scrollTop;
        int row = scrollTop / 4;
        while (row < itemSpans.size()) {
            if (row == selected) {
                g.setColor(0x00ffff);
                g.fillRect(0, paintY, areaWidth, 16);
            }
            g.setColor(0);
            String s1 = items.elementAt(j).toString();
            String s2 = items.elementAt(j + 2).toString();
            int nlIndex = s2.indexOf('\n');
            if (nlIndex > 0) {
                s2 = s2.substring(0, nlIndex);
            }
            drawPlainText(g, s1, originX + x1 / 2, paintY - 2, 0);
            drawPlainText(g, s2, originX + x2 / 2, paintY - 2, 0);
            try {
                int val = Integer.parseInt(items.elementAt(j + 1).toString());
                Image img;
                if ((img = (Image) host.imageList.elementAt(val - 201)) != null) {
                    g.drawImage(img, iconX, paintY, Graphics.TOP | Graphics.LEFT);
                }
            } catch (Exception e) {
            }
            paintY += 18;
            if (paintY + UiConstants.LINE_HEIGHT >= areaHeight) {
                return;
            }
            row++;
            j += 4;
        }
    }

    private void drawJumpTo(Graphics g) {
        int top = areaHeight - 20;
        g.setColor(0xffcc66);
        g.fillRect(0, top, areaWidth, 20);
        g.setColor(0);
        g.setFont(UiConstants.PLAIN_FONT);
        int labelWidth = HttpFetcher.textWidth("Jump To", false);
        int dy = top + (20 - g.getFont().getHeight()) / 2;
        int i = (areaWidth - labelWidth - 20 - 5) / 2;
        g.drawString("Jump To", i, dy, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x9fecff);
        int boxX = i + labelWidth + 10;
        int boxY = top + 1;
        g.fillRect(boxX, boxY, 20, 18);
        g.setColor(0);
        g.drawRect(boxX, boxY, 20, 18);
        if (host.jumpChar != '\u0000') {
            g.drawString(
                new Character(host.jumpChar).toString().toUpperCase(),
                boxX + 2, boxY + 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawItems(Graphics g) {
        boolean detailLink = true;
        int width = actionId == 13 ? areaWidth - 4 : areaWidth;
        int inset = actionId == 13 ? 2 : 1;
        boolean skipping = true;
        int lineBase = 0;
        int skipLines = scrollTop;
        int size = (mode != 900 ? mode != 800 ? itemSpans : mediaItems : menuItems).size();
        int headerLines = mode != 900 && mode != 800 ? linesSize() : 0;
        int total = mode != 900 ? mode != 800 ? itemsSize() : mediaItemsSize()
            : menuItemsSize();
        int saveX = g.getClipX();
        int saveY = g.getClipY();
        int saveW = g.getClipWidth();
        int saveH = g.getClipHeight();
        g.setClip(originX, originY, areaWidth, areaHeight);

        // only offer the directions and map entries when the listing has a location
        if (mode == 900 && host.pageId == 1001) {
            detailLink = false;
            if (host.pageType == 6) {
                if (savedMode == 3) {
                    if (((ListingItem) host.itemStore.getItem(pendingIndex)).address != null) {
                        detailLink = true;
                    }
                } else {
                    if (((ChannelItem) host.itemStore.getItem(pendingIndex)).address != null) {
                        detailLink = true;
                    }
                }
            } else if (!busy
                && ((ListingItem) host.itemStore.getItem(pendingIndex)).address != null) {
                detailLink = true;
            }
        }
        int drawIdx = -1;
        for (int entry = 0; drawnCount < visibleRows && entry < size; entry++) {
            int span = mode != 900 && mode != 800 ? getSpan(entry, true) : 1;
            drawIdx++;
            skip: {
                // skip the lines scrolled above the top
                if (skipping && skipLines > headerLines) {
                    if (skipLines > span) {
                        skipLines -= span;
                        break skip;
                    }
                    if (skipLines > 0) {
                        skipLines--;
                    }
                    skipping = false;
                } else {
                    skipLines = 0;
                }
                paintY++;
                int left = lineStyle == '#' ? originX + margin : originX;
                int barWidth = areaWidth - (lineStyle == '#' ? margin : 0);
                if ((mode == 900 ? drawIdx : entry) == selected) {
                    g.setColor(0x00ffff);
                    g.fillRect(left, paintY, barWidth,
                        lineStyle == '#' ? itemHeight + 2 : span * (itemHeight + 2));
                } else if (entry < host.highlightLimit && host.pageType <= 2 && mode == 0
                    && actionId == 8
                    && ((ListingItem) host.itemStore.getItem(entry)).highlight != null) {
                    g.setColor(0xffe47b);
                    g.fillRect(left, paintY, barWidth,
                        lineStyle == '#' ? itemHeight + 2 : (span - skipLines) * (itemHeight + 2));
                }
                g.setColor(0);
                int textX = inset;
                for (int line = skipLines; line < span && drawnCount < visibleRows; line++) {
                    g.setFont(UiConstants.PLAIN_FONT);
                    if (lineStyle != '#') {
                        textX = margin;
                    }
                    if (lineBase + line >= total) {
                        return;
                    }
                    if (lineStyle == '#' && splitIndex > -1 && line + lineBase == splitIndex) {
                        if (line + 1 == span) {
                            paintY--;
                        }
                    } else {
                        String s = (mode != 900 ? mode != 800 ? items : mediaItems : menuItems)
                            .elementAt(lineBase + line).toString();
                        if (host.pageId == 1001
                            && (s.indexOf("Directions") >= 0 || s.indexOf("Map") >= 0)
                            && !detailLink) {
                            drawIdx--;
                        } else {
                            if (compact) {
                                s = s.substring(0, s.length() - 2);
                            }
                            int bar;
                            if ((bar = s.indexOf("|")) > 0) {
                                s = s.substring(0, bar);
                            }
                            if (line == 0 && lineStyle == '$') {
                                g.setFont(UiConstants.BOLD_FONT);
                            } else if (line == 0 && lineStyle == '#' && mode != 800) {
                                textX = itemHeight;
                                g.setColor(0xffcc66);
                                g.fillRect(mode == 900 ? margin + originX : margin,
                                    paintY, textX, textX + 2);
                                g.setColor(0);
                                drawPlainText(g, ""
                                    + (splitIndex >= 0 && entry >= splitIndex
                                    ? drawIdx : drawIdx + 1),
                                    margin + 2 + originX, paintY, 0);
                                textX += 3;
                            } else if (line == 0 && !s.equals("Next")
                                && (lineStyle == '*' || lineStyle == '@')) {
                                g.setColor(0);
                                if (lineStyle == '@') {
                                    g.setFont(UiConstants.BOLD_FONT);
                                    if (entry != selected) {
                                        s = HttpFetcher.formText(g, s, areaWidth - 18 - textX, textX);
                                    }
                                }
                                if (actionId != 13) {
                                    HttpFetcher.drawBullet(g, margin + originX,
                                        paintY + textInset - 2);
                                }
                                textX += 8;
                            }
                            if (mode == 800) {
                                s = HttpFetcher.formText(g, s, width - 2 * left, left);
                            }
                            // a selected entry too wide to fit scrolls sideways
                            if (entry == selected && (lineStyle == '#' && span < 3 && line == span - 1
                                || line == 0 && (lineStyle == '*' || lineStyle == '@'))) {
                                left = textX + inset + margin;
                                if (HttpFetcher.textWidth(s.substring(wrapOffset), true)
                                    + textX + inset > width) {
                                    if (!timerRunning) {
                                        startScroll();
                                    } else {
                                        wrapOffset++;
                                        s = HttpFetcher.formText(g, s.substring(wrapOffset),
                                            width - left, left);
                                    }
                                } else {
                                    if (timerRunning) {
                                        wrapOffset = 0;
                                    } else {
                                        left = textX + inset + margin;
                                    }
                                    s = HttpFetcher.formText(g, s.substring(wrapOffset),
                                        width - left, left);
                                }
                            }
                            if (actionId == 13) {
                                s = HttpFetcher.formText(g, s, width - inset - textX, textX + inset);
                            }
                            if (s.equals("Next")) {
                                g.drawLine(originX, paintY, originX + areaWidth - 3, paintY);
                            }
                            if (highlightIndex > -1 && entry == highlightIndex) {
                                s = HttpFetcher.formText(g, s, areaWidth - margin - textX,
                                    textX + margin);
                            }
                            g.setColor(0);
                            boolean bold;
                            if (mode != 800 && mode != 900) {
                                if ((title == null || !title.equals("Directions")) && line == 0
                                    && (mode != 0 || actionId != 1)) {
                                    g.setFont(UiConstants.BOLD_FONT);
                                    bold = true;
                                } else {
                                    g.setFont(UiConstants.PLAIN_FONT);
                                    bold = false;
                                }
                            } else {
                                g.setFont(UiConstants.PLAIN_FONT);
                                bold = false;
                            }
                            g.setClip(originX, originY, areaWidth - 3, areaHeight);
                            if (bold) {
                                drawBoldText(g, s, textX + inset + originX, paintY, 0);
                            } else {
                                drawPlainText(g, s, textX + inset + originX, paintY, 0);
                            }
                            g.setClip(originX, originY, areaWidth, areaHeight);
                            paintY += itemHeight + 2;
                            drawnCount++;
                        }
                    }
                }
            }
            lineBase += span;
        }

        host.lastIndex = drawIdx;
        g.setClip(saveX, saveY, saveW, saveH);
    }

    private void drawFooter(Graphics g) {
        int footerWidth = HttpFetcher.textWidth(footer, false);
        g.setColor(0);
        if (paintY < areaHeight - rowHeight) {
            int x = (areaWidth - 2 * margin > footerWidth
                ? (areaWidth - 2 * margin - footerWidth) / 2 : 1);
            drawPlainText(g, footer, x + originX, areaHeight - 10, 0);
        }
    }

    private void selectItem() {
        if (listener != null) {
            if (!(listener instanceof SuperPages)
                || title == null
                || !title.equals("Legal Terms")) {
                if (mode == 1) {
                    int index = 4 * selected + 3;
                    String s = items.elementAt(index).toString();
                    listener.action(actionId, selected, s);
                    return;
                }
                if (mode == 3 || mode == 6 || mode == 33) {
                    String s = items.elementAt(selected).toString();
                    if ((mode == 3 || mode == 33) && actionId == 8) {
                        storeSelection(selected);
                    }
                    listener.action(actionId, selected, s);
                    return;
                }
                if (mode == 999) {
                    String s = items.elementAt(selected).toString();
                    mode = 0;
                    listener.action(actionId, selected, s);
                    return;
                }
                if (mode == 900) {
                    int index = host.pageId == 1001
                        && host.lastIndex < menuItems.size() - 1
                        && selected >= 1 ? selected + 2 : selected;
                    String s = menuItems.elementAt(index).toString();
                    int start = s.indexOf("|") + 1;
                    switch (Integer.parseInt(s.substring(start))) {
                        case 1:
                            loadDetails();
                            return;
                        case 2:
                            saveAndReturn();
                            return;
                        case 3:
                            showCallUnsupported();
                            return;
                        case 4:
                            host.homeFlag = false;
                            host.goHome();
                            return;
                        case 5:
                            showMenu();
                            if (helpState == 0) {
                                host.handleHelp(helpState);
                            }
                            return;
                        case 6:
                            listener.action(actionId, 9, s);
                            return;
                        case 7:
                            listener.action(98, savedSelected, String.valueOf(actionId));
                            return;
                        case 8:
                            listener.action(0, 99, null);
                            return;
                        case 9:
                            sendItemAction(1);
                            return;
                        case 10:
                            sendItemAction(2);
                            return;
                        case 11:
                            if (host.pageType > 2 && host.pageType != 5) {
                                listener.action(actionId,
                                    host.selectedIndex, host.selectedItem.name);
                                return;
                            }
                            host.execDetailPage(listener, actionId,
                                host.selectedIndex, host.selectedItem.name);
                            return;
                        case 14:
                            host.execLogout();
                            return;
                        default:
                            return;
                    }
                }
                if (mode == 800) {
                    String s = mediaItems.elementAt(selected).toString();
                    if (compact) {
                        s = s.substring(s.length() - 2);
                    }
                    listener.action(actionId, selected, s);
                    return;
                }
                if (mode == 0 && host.jumpCount > 0 && host.jumpChar != '\u0000') {
                    listener.action(9797,
                        host.openMode == 1 ? selected : host.selectedIndex, "jumpto");
                    return;
                }
                int lastLine = -1;
                if (splitIndex > -1
                    && selected >= splitIndex
                    && selected < itemsSize() - 1) {
                    selected++;
                }
                for (int i = 0; i <= selected && itemsSize() > 0; i++) {
                    lastLine += getSpan(i, true);
                }
                savedSelected = selected;
                if (itemsSize() > lastLine) {
                    String text = "";
                    int span = getSpan(selected, true);
                    for (int i = 0; i < span; i++) {
                        text = items.elementAt(lastLine - i).toString()
                            + (span > 1 ? ' ' + text : "");
                    }
                    if (mode == 0 && actionId == 8
                        && host.openMode == 1
                        && !text.equals("Next")) {
                        storeSelection(selected);
                        if (host.pageType <= 2 || host.pageType == 5) {
                            host.execDetailPage(listener, actionId,
                                host.openMode == 1 ? selected : host.selectedIndex,
                                text);
                            return;
                        }
                    }
                    int index = (host.openMode == 1 ? selected : host.selectedIndex);
                    listener.action(actionId, index, text);
                    return;
                }
                listener.action(actionId, selected, null);
                return;
            }
            goBack();
        }
    }

    public final void selectIndex(int id) {
        host.selectedIndex = id;
        storeSelection(id);
    }

    private void storeSelection(int i) {
        if (host.pageType == 6 && menuState == 19) {
            if (i < host.itemStore.size()) {
                host.selectedChannel = (ChannelItem) host.itemStore.getItem(i);
                return;
            }
        } else {
            if (host.pageType == 6 && menuState == 18) {
                if (i >= host.itemStore.size()) {
                    return;
                }
                host.selectedRating = (RatingItem) host.itemStore.getItem(i);
            } else {
                if (i >= host.itemStore.size()) {
                    return;
                }
                host.selectedItem = (ListingItem) host.itemStore.getItem(i);
            }
            host.pendingListener = listener;
        }
    }

    private void showMenu() {
        if (mode != 0 && mode != 3 || busy
            || selected < host.itemStore.size()
            || host.itemStore.size() <= 0) {
            pendingIndex = selected;
            togglePopup(mode != 900);
            repaint();
        }
    }

    private void goBack() {
        stopScroll();
        host.inputLocked = 0;
        if (listener != null) {
            if (listener instanceof SuperPages) {
                if (mode == 900) {
                    back(900);
                    return;
                }
                if (mode == 800) {
                    listener.back(actionId);
                    return;
                }
                if (hasNumbers) {
                    listener.back(555);
                    return;
                } else if (host.keepOpen) {
                    listener.back(actionId);
                    return;
                } else {
                    if (actionId > 0) {
                        host.homeFlag = false;
                        host.goHome();
                        return;
                    }
                    host.exit();
                    return;
                }
            } else {
                listener.back(actionId);
                return;
            }
        }
    }

    private void startScroll() {
        timerRunning = true;
        timerTask = host.getTimerTask(this);
        timer.schedule(timerTask, 1000L, 750L);
    }

    private void stopScroll() {
        timerRunning = false;
        if (timerTask != null) {
            try {
                timerTask.cancel();
                wrapOffset = 0;
            } catch (Exception e) {
            }
            timerTask = null;
        }
    }

    private void drawIconGrid(Graphics g) {
        int cellWidth = (areaWidth - 2 * margin) / 3;
        paintY = 0;
        g.setColor(0xffffff);
        g.fillRect(0, 0, areaWidth, areaHeight);
        title = (selected >= 0
            && selected < 9 ? items.elementAt(selected).toString()
            : "SuperPages");
        drawTitle(g);
        int gap = (areaHeight - 126 - titleHeight - 4) / 4;
        int rowStep = gap + 42;
        paintY += gap;
        int i = 0;
        for (int row = 0; row < 3; row++) {
            int cellX = margin;
            for (int col = 0; col < 3; col++) {
                try {
                    Image icon = host.getImage((byte) (UiConstants.HOME_ICONS[i] + 29));
                    int x = cellX + (cellWidth - 42) / 2;
                    if (i == selected) {
                        g.setColor(0xffcc66);
                        g.fillRect(x, paintY, 42, 42);
                        g.setColor(0xffffff);
                        g.fillRect(x + 4, paintY + 4, 34, 34);
                    }
                    if (icon != null) {
                        g.drawImage(icon, x + (42 - icon.getWidth()) / 2,
                            paintY + (42 - icon.getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);
                    }
                } catch (Exception e) {
                }
                cellX += cellWidth;
                i++;
            }
            paintY += rowStep;
        }
    }

    private void sendItemAction(int toggle) {
        String dataString;
        if (menuState == 19) {
            dataString = ((ChannelItem) host.itemStore.getItem(pendingIndex)).reference;
        } else {
            dataString = ((ListingItem) host.itemStore.getItem(pendingIndex)).reference;
        }
        togglePopup(false);
        repaint();
        listener.action((toggle == 1 ? 937 : 936), selected, dataString);
    }

    private void loadDetails() {
        String id1, id2;
        ListingItem sli;

        mode = savedMode;
        if (forward) {
            sli = (ListingItem) host.itemStore.getItem(selected - 1);
            id1 = sli.firstId;
            id2 = sli.secondId;
        } else if (menuState != 0) {
            if (!loaded) {
                host.changeCast(menuState, savedSelected);
            }
            sli = host.currentItem;
            id1 = sli.firstId;
            id2 = sli.secondId;
        } else {
            int index = (actionId == 0 ? host.startIndex : savedSelected);
            if (host.pageType == 6) {
                ChannelItem sci = (ChannelItem) host.itemStore.getItem(index);
                id1 = sci.firstId;
                id2 = sci.secondId;
            } else {
                sli = (ListingItem) host.itemStore.getItem(index);
                id1 = sli.firstId;
                id2 = sli.secondId;
            }
        }
        long[] ids = new long[2];
        try {
            ids[0] = Long.parseLong(id1);
            ids[1] = Long.parseLong(id2);
        } catch (NumberFormatException nfe) {
            ids = new long[]{-1L, -1L};
        }
        host.loader.showMapPoints(listener, ids, 7);
    }

    private void saveAndReturn() {
        int previous = selected;
        togglePopup(false);
        if (actionId == 0) {
            selected = previous;
        }
        repaint();
        host.savedSelection = selected;
        host.savedScroll = scrollTop;
        listener.action(99, selected, null);
    }

    private void showCallUnsupported() {
        togglePopup(false);
        HttpFetcher.showAlert(this, 9101, "This device does not support click-to-call.");
    }

    private void jumpToLetter(char key, int digit) {
        int size = (mediaItems != null ? mediaItems.size() : 0);
        if (lastKey != key) {
            typeIndex = -1;
            lastKey = key;
        }

        char letter = UiConstants.KEY_LETTERS[digit].charAt(
            ++typeIndex % UiConstants.KEY_LETTERS[digit].length());
        int idx;
        for (idx = 0; idx < size; idx++) {
            if (mediaItems.elementAt(idx).toString().charAt(0) == letter
                || mediaItems.elementAt(idx).toString().charAt(0)
                == Character.toUpperCase(letter)) {
                selected = idx;
                break;
            }
        }
        if (idx == size) {
            return;
        }
        if (selected - scrollTop >= visibleRows || scrollTop > selected) {
            scrollTop = (selected > visibleRows / 2 ? selected - visibleRows / 2
                : selected);
        }
    }

    private int drawWrapped(Graphics g, int x, int top, int maxWidth, int lineHeight,
        String data) {
        int wordEnd = 0, lineStart = 0, j;
        int y = top;

        String str = data + " ";
        while ((j = str.indexOf(" ", wordEnd)) >= 0) {
            if (HttpFetcher.substringWidth(str, lineStart, j - 1, g.getFont()) > maxWidth
                && wordEnd > lineStart) {
                drawBoldText(g, str.substring(lineStart, wordEnd), x, y, 0);
                lineStart = wordEnd;
                y += lineHeight;
            } else {
                wordEnd = j + 1;
            }
            if (wordEnd >= str.length()) {
                break;
            }
        }

        if (str.substring(lineStart).trim().length() > 0) {
            drawBoldText(g, str.substring(lineStart), x, y, 0);
            y += lineHeight;
        }
        return y;
    }

    private static void drawBoldText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    private static void drawPlainText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    private void drawResourceImage(Graphics g, String name, int x, int y) {
        try {
            InputStream is = getClass().getResourceAsStream("/" + name + ".png");
            if (is == null) {
                return;
            }
            g.drawImage(Image.createImage(is), x, y,
                Graphics.TOP | Graphics.LEFT);
            is.close();
        } catch (IOException e) {
            return;
        }
    }

    private void clearJump() {
        host.jumpCount = 0;
        host.jumpLastKey = -1;
        host.jumpIndex = 0;
    }
}
