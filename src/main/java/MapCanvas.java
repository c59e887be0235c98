/*
 * Shows a downloaded map image on a canvas, lets the user pan it with the arrow keys and change
 * its scale with a zoom slider, and fetches a new map once the view leaves the loaded image.
 * showMapPoints or showMapFromUrl set the center, scale and marker point, then start a download
 * through Downloader with request id 6. The result arrives in results, which sets the pan steps
 * and shows the canvas; back handles a request that did not complete. The busy flag blocks keys
 * and further downloads while a request is out. The timer and URL buffer are shared with the
 * SuperPages instance, which must exist before construction.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCanvas extends Canvas implements CommandListener, SpEventHandler, UiConstants {

    public SuperPages superPages;
    public SpEventHandler callback;
    public StringBuffer urlBuilder;
    public Timer timer;
    public SpTimerTask timerTask;

    public Image mapImage;
    public boolean zoomMode;

		// slider attributes...
    public int sliderX;
    public int sliderY;
    public int sliderWidth			= 96;
    public int sliderHeight			= 68;
    public int sliderPadding		= 8;

    public int tickWidth				= 6;
    public long[] center;	// current center of map
    public long[] points;	// coordinates of map locations
    public long scale;	// map scale, in millionths

    public int panX;
    public int panY;
    public int stepX;
    public int stepY;
    /**
     * Pan steps taken since the last map arrived; results resets both, and panTo reloads once they
     * reach 7 vertically or 9 horizontally.
     */
    public int shiftX;
    public int shiftY;
    public int gridSize			= 20;
    public int scaleFactor		= 1;	// multiplier for the requested map size

    public int zoomLevel			= 5;
    public int tileCount				= 16;	// number of pan steps across the image's extra size

    public boolean controlsVisible	= true;
    public int requestType;
    public boolean busy;
    public int canvasHeight;
    public int canvasWidth;
    public int sliderTrackHeight;

    public int callerId;

    public MapCanvas() {

	addCommand(UiConstants.CMD_BACK);
	addCommand(UiConstants.CMD_ZOOM);
	setCommandListener(this);

	canvasHeight = getHeight();
	canvasWidth = getWidth();

	// Centers the 112-pixel slider box (width plus padding on each side): on a 176-pixel canvas,
	// sliderX = (176 - 112) / 2 = 32.
	sliderX = (canvasWidth - (sliderPadding + sliderWidth + sliderPadding)) / 2;
	sliderY = (canvasHeight / 2);
	// Leaves one font row above the track for the in/out labels and one below for the 0, 8 and 16
	// labels.
	sliderTrackHeight = (sliderHeight - (FONT_HEIGHT * 2)) + 4;

	superPages = SuperPages.instance;
	timer = superPages.timer;
	urlBuilder = superPages.urlBuffer;

	center = new long[2];
	requestType = 0;
	busy = false;

	}

	public final void action(int code, int value, String text) {
	}

	public final void commandAction(Command command, Displayable displayable) {
		if ( command == UiConstants.CMD_BACK )
			returnToCaller();
		else if ( command == UiConstants.CMD_ZOOM ) {
			// Zoom is ignored while a download is out.
			if ( !busy )
			setZoomMode( true );
		} else if ( command == UiConstants.CMD_DONE ) {
			// Done is swapped in by paint while zooming; it leaves zoom mode and fetches the map
			// at the new scale.
			zoomMode = false;
			loadMap( "Zooming..." );
		}
	}

	public final void keyPressed(int keyCode) {
		if (busy)
			return;

		// While the controls are hidden and the return task is pending, any key goes straight to
		// the icon page.
		if ( controlsVisible == false && timerTask != null ) {
			exitToIcons();
			return;
		}

		if ( getKeyName( keyCode ).equals( "BACK" ) || getKeyName( keyCode ).equals( "CLEAR" )) {
			returnToCaller();
			return;

		} else if ( getGameAction( keyCode ) == Canvas.FIRE && keyCode < Canvas.KEY_NUM0 ) {
			// The keyCode test keeps digit keys that map to FIRE from reloading; only keys coded
			// below KEY_NUM0 get here.
			zoomMode = false;
			loadMap( "Zooming..." );
			return;

		} else if ( zoomMode ) {

			// LEFT lowers zoomLevel, which zooms in. The level stays within 0 to 15 and moves only
			// when the scale does, so a step dropped at the scale's bound leaves the level too.
			if( getGameAction( keyCode ) == Canvas.LEFT ) {		// zoom in

				if ( zoomLevel > 0 ) {

					long l = scale;
					adjustScale(true);
					if ( scale != l ) zoomLevel--;
				}
				setZoomMode( true );
				return;

			} else if( getGameAction( keyCode ) == Canvas.RIGHT ) {	// zoom out

				if (zoomLevel < 15) {

					adjustScale(false);
					zoomLevel++;
				}
				setZoomMode( true );
				return;
			}

		// if i'm not in zoom mode, process vectors...
		} else if (keyCode == Canvas.KEY_STAR) {

			exitToIcons();
			return;

		} else if (keyCode == Canvas.KEY_POUND) {

			setZoomMode(true);
			return;

		} else if( getGameAction( keyCode ) == Canvas.UP ) {

			shiftY--;
			panY = panY + stepY;
			panTo( (byte)3, panY, stepY*(  (gridSize/4)-4  ), "Navigating up," );
			return;

		} else if( getGameAction( keyCode ) == Canvas.DOWN ) {

			shiftY++;
			panY = panY - stepY;
			panTo( (byte)1, panY, -stepY * (  gridSize - 2 ), "Navigating down," );
			return;

		} else if( getGameAction( keyCode ) == Canvas.LEFT ) {

			shiftX--;
			panX = panX + stepX;
			panTo( (byte)2, panX, stepX * (  (gridSize/4)-4  ), "Navigating left," );
			return;

		} else if( getGameAction( keyCode ) == Canvas.RIGHT ) {

			shiftX++;
			panX = panX - stepX;
			panTo( (byte)0, panX, -stepX * (  gridSize - 2  ), "Navigating right," );
			return;
		}
	}

	public final void task(int id) {
    // The id is not used; every call leaves for the icon page.
    exitToIcons();
	}

	public final void results(int resultType) {

		// A finished download while a selection is pending only records the selection and returns
		// before the map is shown.
		if ( superPages.pendingSelection > 0 && resultType == 0 ) {
      superPages.selectionState = 1;
			superPages.pendingSelection = 0;
			busy = false;
			return;
		}else {
			superPages.statusScreen.handleStopBusy();
		}

    shiftX = 0;
    shiftY = 0;

    // A URL request left center at -1, so the "x,y" text in mapCoordinates, e.g. "1200,3400",
    // becomes both center and marker for later pans and zooms; text that is not two integers makes
    // Long.parseLong throw.
    if ( requestType > 0 && center[1] < 0L )
		if ( superPages.mapCoordinates != null ) {
			int i = superPages.mapCoordinates.indexOf(",");
			if ( i >= 0 ) {
			center[0] = Long.parseLong( superPages.mapCoordinates.substring(0, i));
			center[1] = Long.parseLong( superPages.mapCoordinates.substring( i + 1 ));

			points[0] = center[0];
    	points[1] = center[1];

			}
		}

    // The image is 1.5 times the canvas, and the extra is split into tileCount steps: a 176-pixel
    // canvas gets a 264-pixel image, so stepX = 88 / 16 = 5.
    stepX = (mapImage.getWidth() - canvasWidth) / tileCount;
    stepY = (mapImage.getHeight() - canvasHeight) / tileCount;

    // With stepX 5 this starts panX at -5 * 20 / 2 = -50.
    panX = -stepX * gridSize / 2;
    panY = -stepY * gridSize / 2;

    superPages.loading = false;
	busy = false;
    superPages.show(this);
	}

	public final void back(int requestId) {
		busy = false;
		superPages.loading = false;
		superPages.scorch_earth();

		// If a map request did not complete but an image is still held, it is shown again through
		// results; otherwise the canvas is left.
		if (requestId == 6 && mapImage != null) {
			results(1);
		} else
			returnToCaller();
	}

	public final void showMapPoints(SpEventHandler _callback, long _points[], int callerId) {

    callback = _callback;
    // The array is kept by reference; its first two values are both the map center and the marker
    // point, so it needs at least two.
    points = _points;
    this.callerId = callerId;

    zoomLevel = 5;

    mapImage = null;
    zoomMode = false;

    // Scale is in millionths, so this is sent as "0.500000".
    scale = 500000L;
    center[0] = _points[0];
    center[1] = _points[1];
    requestType = 0;
    loadMap( "Getting Map..." );
  }

  public final void showMapFromUrl(SpEventHandler _callback, String url, int callerId) {

 		callback = _callback;
    this.callerId = callerId;

    mapImage = null;
    zoomMode = false;

    scale = 500000L;
    points = new long[2];
    // The -1 values mark the position as unknown until results reads it from mapCoordinates.
    points[0] = -1L;
    points[1] = -1L;
    center[0] = -1L;
    center[1] = -1L;
    requestType = 1;

    urlBuilder.delete(0, urlBuilder.length());
    urlBuilder.append(url);
    urlBuilder.append("&width=").append((canvasWidth * 3) / 2);
    urlBuilder.append("&height=").append((canvasHeight * 3) / 2);
    urlBuilder.append("&scale=").append(formatScale(scale));
    releaseImage();
    busy = true;
    Downloader.request(this, 6, urlBuilder.toString(), "Getting Map...", null);

	}

  public final void releaseImage() {
    mapImage = null;
    // Drops the old image and asks the VM to collect it, so its memory can be reused before the
    // next image arrives.
    Runtime.getRuntime().gc();
	}

	private void setControls(boolean isVisible) {

    controlsVisible = isVisible;

    if(controlsVisible) {

      addCommand(UiConstants.CMD_BACK);
      addCommand(UiConstants.CMD_ZOOM);

    } else {

      removeCommand(UiConstants.CMD_ZOOM);
      removeCommand(UiConstants.CMD_BACK);
    }
	}

	public final void paint(Graphics g) {

		if (controlsVisible == false) {

      // Each paint with hidden controls schedules a task from SuperPages to run after 4 seconds.
      timerTask = superPages.getTimerTask(this);
			timer.schedule(timerTask, 4000L);

			if (mapImage != null)
				g.drawImage(mapImage, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}

		if ( zoomMode ) {

			// The red marker sits zoomLevel ticks into the track: level 5 puts it 30 pixels in.
			int currentTrackWidth = tickWidth * zoomLevel;
			int xStart					= sliderX + sliderPadding;
			int sliderWidthGap	= sliderX + sliderPadding - 1;
			int xEnd						= sliderWidthGap + sliderWidth + 1;

			removeCommand(UiConstants.CMD_ZOOM);
			addCommand(UiConstants.CMD_DONE);

			g.setColor(0x000000);	// black
			g.fillRect(sliderX, sliderY - 1, sliderWidth + (sliderPadding * 2), sliderHeight + 2);

			g.setColor(0xffff); 	// cyan
			g.fillRect( xStart + 1, sliderY + FONT_HEIGHT,	sliderWidth, sliderTrackHeight);
			g.fillTriangle(sliderX, sliderY + sliderHeight / 2, sliderWidthGap, sliderY + 8, sliderWidthGap, (sliderY + sliderHeight) - 8);
			g.fillTriangle(sliderWidthGap + sliderWidth + 1 + sliderPadding - 1, sliderY + sliderHeight / 2, xEnd, sliderY + 8, xEnd, (sliderY + sliderHeight) - 8);

			g.drawString("in", xStart + 2, sliderY, 0 );
			g.drawString("out", -3 * CHAR_WIDTH + (xEnd - 1), sliderY, 0);
      g.drawChar('0', xStart + 2, ((sliderY + sliderHeight) - FONT_HEIGHT) + 3, 0);
			g.drawChar('8', xStart + (sliderWidth - CHAR_WIDTH) / 2, ((sliderY + sliderHeight) - FONT_HEIGHT) + 3, 0);
      g.drawString("16", (xStart + sliderWidth) - CHAR_WIDTH * 2, ((sliderY + sliderHeight) - FONT_HEIGHT) + 3, 0);

			g.setColor(0);
			for ( int i = 1; i < 17; i++ ) {
        int currentXIndent = i * tickWidth;
        g.drawLine((xStart + currentXIndent), sliderY + FONT_HEIGHT, (xStart + currentXIndent), (sliderY + FONT_HEIGHT) + sliderTrackHeight);
      }

			g.setColor(0xff0000);	// red
			g.fillRect(xStart + currentTrackWidth, sliderY + FONT_HEIGHT, tickWidth, sliderTrackHeight);
			g.setColor(0);	// black
			g.drawRect(sliderX, sliderY - 1, sliderWidth + (sliderPadding * 2), sliderHeight + 2);

    } else {

			if (mapImage != null)
				g.drawImage(mapImage, panX, panY, 0);

			removeCommand(UiConstants.CMD_DONE);
			addCommand(UiConstants.CMD_ZOOM);
		}
	}

  private void loadMap(String mapMessage) {
    // Only one download may be out at a time; a call while busy is dropped.
    if(busy)
      return;

    busy = true;

    urlBuilder.delete(0, urlBuilder.length());
    releaseImage();
    urlBuilder.append("http://maps.example/cgi/PngMapToPng.cgi?profile=MotorolaT721&");
    urlBuilder.append("x=").append(center[0]);
    urlBuilder.append("&y=").append(center[1]);
    // With scaleFactor 1 a 176 by 220 canvas asks for 264 by 330 pixels.
    urlBuilder.append("&width=").append((canvasWidth * 3 * scaleFactor) / 2);
    urlBuilder.append("&height=").append((canvasHeight * 3 * scaleFactor) / 2);
    urlBuilder.append("&scale=").append(formatScale(scale));
    urlBuilder.append("&points=").append(points[0]).append(',').append(points[1]).append(",1,,");
    Downloader.request(this, 6, urlBuilder.toString(), mapMessage, null);
	}

	private void exitToIcons() {

    if(!controlsVisible)
      setControls(true);

    if(timerTask != null) {
      try {

				// Cancelling keeps the timer from firing after the user has already left; an
				// exception from cancel is ignored.
				timerTask.cancel();

			} catch (Exception exception) {}
			timerTask = null;
		}

		superPages.showIconPage();
	}

	private void returnToCaller() {
    busy = false;
		// In zoom mode, going back only closes the slider without a reload; otherwise the image is
		// freed and the caller gets callerId.
		if(zoomMode) {
      setZoomMode(false);
		} else {

      releaseImage();
      callback.back(callerId);
		}
	}

	private void setZoomMode(boolean isZoomMode) {
    zoomMode = isZoomMode;
    this.repaint();
	}

	private void panTo(byte direction, int pos, int minStep, String mapMessage) {

    // still inside the loaded image: just redraw
    if( ((minStep >= 0 && pos <= minStep) || (minStep < 0 && pos >= minStep)) && shiftY < 7 && shiftY > -7 && shiftX < 9 && shiftX > -9) {

			// The view stays put while pos has not passed minStep on its side and the shift counts
			// are in range; with stepY 5, DOWN moves panY from -50 to -85 in seven presses, well
			// above the -90 limit, yet the seventh reloads because shiftY reaches 7.
			this.repaint();
			return;
		}

      // move the map center toward the pan direction and fetch a new map
      for ( int i = 0; i < 3; i++ ) {
				try {

          // The new center is a quarter canvas from the edge in the pan direction.
          long[] _center = computePoint(direction);
          // Pixel offsets from the canvas center are multiplied by 139 and by scale in millionths,
          // with y flipped because screen y grows downward; panning right on a 176-pixel canvas at
          // scale 500000 gives dx = 139 * 44 = 6116, so center[0] grows by 3058.
          long dx = 139L * (_center[0] - (canvasWidth / 2));
          long dy = 139L * ((canvasHeight / 2) - _center[1]);
          center[0] += (dx * scale) / 1000000L;
					center[1] += (dy * scale) / 1000000L;
					break;

				} catch (Exception exception) {}
			}
			loadMap(mapMessage);
	}

	private long[] computePoint(byte direction) {
    long[] _center = new long[2];

		// 0 is right, 1 down, 2 left, 3 up, as sent by keyPressed; any other value leaves the
		// point at 0,0.
		switch (direction) {
		case 0:
			_center[0] = canvasWidth - canvasWidth / 4;
			_center[1] = canvasHeight / 2;
			break;
		case 1:
			_center[0] = canvasWidth / 2;
			_center[1] = canvasHeight - canvasHeight / 4;
			break;
		case 2:
			_center[0] = canvasWidth / 4;
			_center[1] = canvasHeight / 2;
			break;
		case 3:
			_center[0] = canvasWidth / 2;
			_center[1] = canvasHeight / 4;
			break;
		}
    return _center;
	}

	private static String formatScale(long l) {
		String s = String.valueOf(l);
		int i = s.length();
		// Writes millionths with six fraction digits: 500000 gives "0.500000", 42 gives
		// "0.000042", 1500000 gives "1.500000".
		if (i <= 6) {
			for (int j = 0; j < 6 - i; j++)
				s = "0" + s;

			s = "0." + s;
		} else {
			s = s.substring(0, i - 6) + "." + s.substring(i - 6);
		}
		return s;
	}

  private void adjustScale(boolean zoomIn) {
		long l = 0L;
		if (zoomIn) {
			// Zooming in takes two thirds and zooming out adds half, keeping the scale above
			// 100000 and below 100000000; from 500000 three zoom-ins reach 148148, and a fourth
			// (98765) is refused, leaving the scale as it was.
			l = 2L * scale / 3L;
			if (l > 100000L)
				scale = l;
		} else {
			l = 3L * scale / 2L;
			if (l < 100000000L)
				scale = l;
		}
	}
}
