/*
 * Shows a waiting or message screen: a canvas that either paints a splash image over the whole
 * screen or a white page with a shadowed central panel holding a word-wrapped message, an optional
 * hint near the panel bottom and an optional busy image. show must run before painting, because it
 * sets the panel width and clears the previous message and flags; setMessage then supplies the
 * text. Back commands and keys all go through handleBack, which reads flags on the shared
 * SuperPages instance to decide between exiting, returning to the start, notifying the stored
 * callback with resultCode, or passing a negative code back. A repeating timer task calls task to
 * repaint until handleStopBusy cancels it.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends Canvas implements javax.microedition.lcdui.CommandListener, SpEventHandler, UiConstants
{
    public int defaultLineHeight, lineHeight;
    public String message, hint;
    public SuperPages pages;
    public Timer timer;
    public SpTimerTask timerTask;
    /**
     * really_fullscreen stops FIRE from going back, newScreen suppresses the repaint after a key
     * press, and backBlocked makes handleBack ignore back unless it would exit.
     */
    public boolean really_fullscreen, showBusy, newScreen, timerRunning, backBlocked;
    /**
     * resultCode is the value handed to callback.back, or to pages.back when it is negative and
     * there is no callback.
     */
    public int screenWidth, screenHeight, panelWidth, panelHeight, panelX, panelY, textY, resultCode;
    public SpEventHandler callback;
    public javax.microedition.lcdui.Image busyImage=null;
    public String statusText;
    
    
    public SplashScreen()
    {
        // The panel is two thirds of the screen height, but small screens fall back to nearly full
        // height, e.g. height 60 gives 40, which is under 50, so the panel becomes 48 high at
        // panelY 6.
        lineHeight = defaultLineHeight = UiConstants.LINE_HEIGHT;
        screenWidth = getWidth();
        screenHeight = getHeight();
        panelHeight = (screenHeight*2 / 3);
        if ( panelHeight < 50 ) panelHeight = screenHeight - 12;
        panelY = (screenHeight - panelHeight) / 2;
        // SuperPages.instance may not exist yet when the canvas is built, so show tries again.
        if ( pages == null )
        {
            pages = SuperPages.instance;
        }
        
        addCommand(UiConstants.MENU_COMMAND);
        addCommand(UiConstants.BACK_COMMAND);
        setCommandListener(this);
    }
    
    /**
     * Timer callback: each tick only repaints, so the screen refreshes every 750 ms while the task
     * runs.
     */
    public final void task(int taskId)
    {
        repaint();
    }
    
    /**
     * Results, back and action events from other handlers are ignored here.
     */
    public final void results(int code)
    {
    }
    
    public final void back(int code)
    {
    }
    
    public final void action(int parm, int selectedIndex, String selectedString)
    {
    }
    
    public final void show(SpEventHandler who, int whatTodoBack)
    {
        callback = who;
        resultCode = whatTodoBack;
        if ( pages == null ) pages = SuperPages.instance;
        if ( pages != null )
        {
            if ( timer == null ) timer = pages.timer;
        }
        
        
        // Splash mode uses the full width, otherwise two thirds centred, e.g. width 240 gives
        // panelWidth 160 at panelX 40.
        panelWidth = (pages.splashMode)?screenWidth:(screenWidth*2)/3;
        panelX = (screenWidth - panelWidth) / 2;
        // Text from a previous use is cleared here, so setMessage has to be called after show.
        message = hint = null;
        newScreen = false;
        Runtime.getRuntime().gc();
        backBlocked = timerRunning = really_fullscreen = showBusy = false;
    }
    
    public final void setMessage(String s)
    {
        message=s;
        repaint();
    }
    
    public final void commandAction(Command c, Displayable s)
    {
        if ( c == UiConstants.BACK_COMMAND )
        {
            handleBack();
        }
    }
    
    public final void keyPressed(int keyCode)
    {
        
        // Keys are ignored until the application has fully started.
        if ( pages.really_started == false )  return;
        // Any key press while the timer runs stops the busy state first.
        if ( timerRunning == true ) clearBusy();
        if (getKeyName(keyCode).equals("BACK") || getKeyName(keyCode).equals("CLEAR"))
        {
            handleBack();
        }
        else if ( getGameAction(keyCode) == FIRE)
        {
            if ( really_fullscreen == false )
            {
                
                handleBack();
            }
        }
        else if ( pages.backEnabled == false )
        {
            handleBack();
        }
        
        if ( newScreen == false ) repaint();
    }

    public final void paint(Graphics g)
    {
        // Records on the shared instance which kind of screen is currently painted.
        pages.screenState = 3;
        if ( pages.splashMode )
        {
            splash(g);
            return;
        }
        try
        {
            g.setColor(0x00ffffff);
            g.fillRect(0,0,screenWidth,screenHeight);
            g.setColor(0x00000000);
            g.drawRect(panelX, panelY, panelWidth, panelHeight);
            // Two 2 px bars on the right and bottom edges, offset by 2 px, give the panel a drop
            // shadow outside its outline.
            g.fillRect(panelX + panelWidth, panelY + 2, 2, panelHeight);
            g.fillRect(panelX + 2, panelY + panelHeight, panelWidth, 2);
            
            //  Limit drawing to the panel
            
            g.setClip( panelX, panelY, panelWidth, panelHeight);
            
            // textY is the running baseline; titlePaint and hintPaint advance it as they draw.
            textY = panelY;
            
            if ( message != null )
            {
                titlePaint(g);
                if ( hint != null )
                    hintPaint(g);
            }
            
            if ( showBusy == true )
            {
                if ( busyImage == null ) busyImage = SuperPages.instance.getImage((byte)0);
                if ( busyImage != null )
                {
                    // The busy image is centred on the screen, which lies inside the centred
                    // panel, so the clip does not cut it off.
                    g.drawImage(busyImage,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
                }
            }
            
        }
        catch(Exception e)
        {
        }
    }
    
    private void handleBack()
    {
        // The exit check comes before the backBlocked check, so a blocked back still exits when
        // exitOnBack is set or back is disabled.
        if ( pages.locked == true ) return;
        if ( pages.exitOnBack == true || pages.backEnabled == false )
        {
            pages.exit();
            return;
        }
        if ( backBlocked == true ) return;
        really_fullscreen = false;
        pages.waiting = false;
        if ( pages.backToStart == true )
        {
            // -99 is handed to pages.back when returning to the start screen is requested.
            pages.back(-99);
        }
        else
        {
            if ( callback != null )
            {
                // Any running HTTP fetch is cancelled before the callback takes over.
                HttpFetcher.cancel();
                callback.back(resultCode);
            }
            else
            {
                // Without a callback only negative codes go back; zero or positive codes leave the
                // screen as it is.
                if ( resultCode < 0 ) pages.back(resultCode);
                return;
            }
        }
    }
    
    
    // Draws the message centered, wrapping at spaces
    private void titlePaint(Graphics g)
    {
        String t = message;
        int x, pos, len, maxX, o;
        maxX = panelWidth - 10;
        try
        {
            textY += 5;
            g.setFont(UiConstants.TEXT_FONT);
            g.setColor(0x00000000);
            len = t.length();
            // Greedy wrap: pos holds the last space whose prefix from o still fits in maxX. When a
            // prefix overflows, the text up to pos is drawn and the next line starts after that
            // space, with the space just reached as its first break. Each line is centred between
            // 5 px margins, e.g. panelWidth 160 gives maxX 150, and a 90 px line is drawn at
            // panelX + 5 + 30.
            if ( g.getFont().stringWidth(t) > maxX )
            {
                // The scan starts at index 1, so a space at index 0 is never a break point.
                pos = o = 0;
                for ( int p = 1;p < len;p++)
                {
                    if ( t.charAt(p) == ' ' )
                    {
                        String ts = t.substring(o,p);
                        int st = g.getFont().stringWidth(ts);
                        if ( st < maxX )
                        {
                            pos = p;
                            continue;
                        }
                        if ( o <= pos )
                        {
                            String line = t.substring(o,pos);
                            int lineWidth = g.getFont().stringWidth(line);
                            x = panelX + 5 + (maxX-lineWidth)/2;
                            g.drawString(line,x,textY,0);
                        }
                        textY += lineHeight;
                        o = pos + 1;
                        pos = p;
                    }
                }
                // Tail: when the last break lies at or before o the remainder is drawn as one
                // line; otherwise it is drawn whole if it fits, else split at pos into two centred
                // lines.
                if ( o < len )
                {
                    if ( o >= pos )
                    {
                        String line = t.substring(o);
                        int lineWidth = g.getFont().stringWidth(line);
                        x = panelX + 5 + (maxX-lineWidth)/2;
                        g.drawString(line,x,textY,0);
                        if ( o > pos )
                        {
                            textY += lineHeight;
                        }
                    }
                    else
                    {
                        String ts = t.substring(o);
                        int st = g.getFont().stringWidth(ts);
                        if ( st < maxX )
                        {
                            x = panelX + 5 + (maxX-st)/2;
                            g.drawString(ts,x,textY,0);
                        }
                        else
                        {
                            String line = t.substring(o,pos);
                            int lineWidth = g.getFont().stringWidth(line);
                            x = panelX + 5 + (maxX-lineWidth)/2;
                            g.drawString(line,x,textY,0);
                            textY += lineHeight;
                            String rest = t.substring(pos + 1);
                            int restWidth = g.getFont().stringWidth(rest);
                            x = panelX + 5 + (maxX-restWidth)/2;
                            g.drawString(rest,x,textY,0);
                        }
                    }
                }
            }
            else
            {
                int lineWidth = g.getFont().stringWidth(t);
                x =  panelX + 5 + (maxX-lineWidth)/2;
                g.drawString(t,x,textY,0);
            }
            // Leaves textY one line below the last drawn line for whatever is painted next.
            textY += lineHeight;
        }
        catch(Exception e)
        {
        }
    }

 
  
    private void hintPaint(Graphics g)
    {
        String t = hint;
        int x,y;
        try
        {
            g.setFont(UiConstants.TEXT_FONT);
            g.setColor(0);
            // The hint is centred over the full panel width, not within the 5 px margins the
            // message uses.
            x = panelX + (panelWidth - g.getFont().stringWidth(t)) / 2;
            // Placed lineHeight + 5 px above the panel bottom regardless of how far the message
            // reached.
            y = panelY + panelHeight - lineHeight - 5;
            g.drawString(t,x,y,0);
            textY += lineHeight + 3;
        }
        catch(Exception e)
        {
        }
    }
    

   

    
    
    
    // ******************************************************************
    //
    // Timer functions
    // 
    
    private void clearBusy()
    {
         handleStopBusy();
    }
    
    public final void setBusy(boolean b)
    {
        // true only sets the busy flag; any other value marks the timer running and schedules a
        // task from pages after 1000 ms, repeating every 750 ms.
        if ( b )
        {
            showBusy = true;
        }
        else
        {
            timerRunning = true;
            timerTask = pages.getTimerTask(this);
            timer.schedule(timerTask, 1000, 750);
        }
    }
    
    public final void handleStopBusy()
    {
        // Resets every busy-related flag and cancels the task so task stops repainting; exceptions
        // from cancel are swallowed.
        backBlocked = false;
        timerRunning = false;
        showBusy = false;
        if ( timerTask != null )
        {
            try
            {
                timerTask.cancel();
            }
            catch(Exception e)
            {
            }
            timerTask = null;
        }
        statusText = null;
    }
    
    public final void setStatus(String s)
    {
        // A null status is ignored, so statusText is only cleared by handleStopBusy.
        if ( s != null )
            statusText = s;
    }
    
    
    // ******************************************************************
    //
    // Splash page handling
    //
    private void splash(Graphics g)
    {
        javax.microedition.lcdui.Image im = null;
        java.io.InputStream inStream = null;
        try
        {
            
            // Without /splash.png nothing is drawn. The image is reloaded on every paint.
            if ( (inStream = getClass().getResourceAsStream("/splash.png")) == null ) return;
            im = javax.microedition.lcdui.Image.createImage(inStream);
            // Centres the image, e.g. a 200 by 100 image on a 240 by 320 screen is drawn at 20,
            // 110.
            int x = (getWidth() - im.getWidth() )/2;
            int y = (getHeight() - im.getHeight() )/2;
            g.setColor(0xffffff);
            g.fillRect(0,0,screenWidth,screenHeight);
            g.drawImage(im,x,y,Graphics.TOP|Graphics.LEFT);
            inStream.close();
        }
        catch(java.io.IOException e)
        {
        }
        
    }
}
