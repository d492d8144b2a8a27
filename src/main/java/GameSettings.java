import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The play screen: a full-screen canvas that runs the game loop for the current match and holds
 * the screen, input, timing and sound state that TennisMatch and SoundManager read.
 */
public class GameSettings extends Canvas implements Runnable
{
	/**
	 * Soft-key labels (string ids, -1 for none) that TennisMatch hands to draw(Graphics, int, int):
	 * none and OK under the results panel, Pause and none in play.
	 */
	public static final int noLabel = -1;
	public static final int okLabel = StringTable.ok;
	public static final int pauseLabel = StringTable.pause;

	/**
	 * At 50 ms a frame the loop runs about 20 frames a second.
	 */
	private static final int framePeriod = 50;
	private static final int textColor = 0xffffff;
	private static final int leftSoftKey = -6;
	private static final int rightSoftKey = -7;

	private static final Random randomizer = new Random();
	/** sin of 256 steps a turn, scaled by 1024; cos is the same table a quarter turn on. */
	private static final int[] sinTable = new int[256];
	static
	{
		for(int i = 0; i < 256; ++i)
			sinTable[i] = (int) Math.floor(Math.sin(i * Math.PI / 128) * 1024 + 0.5);
	}

	public final GameController controller;
	public final SoundManager sound;
	/** The match the loop updates and paints; null when no match screen is up. */
	public TennisMatch match;

	public boolean soundEnabled = true;
	public boolean playing = false;
	public boolean matchActive = false;

	public final boolean[] keysPressed = new boolean[10];
	public boolean leftHeld = false;
	public boolean rightHeld = false;
	public boolean menuConfirmed = false;
	public boolean exitRequested = false;
	public long elapsedMillis = 0L;

	public int screenWidth, screenHeight, centerX, centerY, fontHeight;
	private final Font font;
	private int leftLabel = noLabel;
	private int rightLabel = noLabel;
	/**
	 * running is volatile because stop writes it on the UI thread and the loop thread reads it.
	 */
	private volatile boolean running = false;

	public GameSettings(GameController _controller)
	{
		controller = _controller;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		sound = new SoundManager(this);
	}// GameSettings

	/** 0 <= result < n. */
	public static int random(int n)
	{
		return randomizer.nextInt(n);
	}// random

	public static int sin(int angle)
	{
		// & 0xff wraps any angle, negative ones too: -1 gives 255.
		return sinTable[angle & 0xff];
	}// sin

	public static int cos(int angle)
	{
		return sinTable[(angle + 64) & 0xff];
	}// cos

	/**
	 * The angle that sends a ball moving (sin, cos) toward a target dx across and dy back (dy is
	 * ball y - target y): the step whose direction lies closest to (dx, -dy).
	 */
	public static short angleTo(int dx, int dy)
	{
		short best = 0;
		long bestDot = Long.MIN_VALUE;
		for(short a = 0; a < 256; ++a)
		{
			// This is the dot product with each step's direction, and the largest is the closest
			// direction. Strict > keeps the lowest angle on a tie, so dx = dy = 0 gives 0.
			// Example: dx 0, dy -100 peaks at angle 0. Longs keep a large dx or dy from
			// overflowing.
			long dot = (long) sin(a) * dx - (long) cos(a) * dy;
			if(dot > bestDot)
			{
				bestDot = dot;
				best = a;
			}// if
		}// for
		return best;
	}// angleTo

	public void start()
	{
		if(running)
			return;
		running = true;
		new Thread(this).start();
	}// start

	public void stop()
	{
		running = false;
	}// stop

	/** Updates and paints the match once a frame period while the canvas shows. */
	public void run()
	{
		long last = System.currentTimeMillis();
		while(running)
		{
			long now = System.currentTimeMillis();
			elapsedMillis = now - last;
			last = now;
			// A local copy is used because the UI thread can clear match between the check and its
			// use.
			TennisMatch m = match;
			// While the canvas is not shown, as under the pause list, the match freezes.
			if(m != null && isShown())
			{
				synchronized(m)
				{
					m.update();
				}
				repaint();
				serviceRepaints();
			}// if
			// The loop sleeps the rest of the period, at least 1 ms: a frame taking 35 ms sleeps
			// 15, and one taking 60 still sleeps 1.
			long wait = framePeriod - (System.currentTimeMillis() - now);
			try
			{
				Thread.sleep(wait > 1 ? wait : 1);
			}// try
			catch(InterruptedException e)
			{}
		}// while
	}// run

	protected void paint(Graphics g)
	{
		TennisMatch m = match;
		if(m != null)
			m.paint(g);
	}// paint

	/** Draws text in the game's font; colour -1 takes the default text colour. */
	public void draw(Graphics g, String text, int x, int y, int anchor, int colour, boolean flag)
	{
		g.setFont(font);
		g.setColor(colour == -1 ? textColor : colour);
		g.drawString(text, x, y, anchor);
	}// draw

	/**
	 * Records the soft-key labels the keys act on, and draws them in the bottom corners when a
	 * Graphics is given.
	 */
	public void draw(Graphics g, int left, int right)
	{
		// The labels are stored even with no Graphics, because the soft keys act on them.
		leftLabel = left;
		rightLabel = right;
		if(g == null)
			return;
		g.setClip(0, 0, screenWidth, screenHeight);
		if(left != noLabel)
			draw(g, StringTable.getString(left), 2, screenHeight, Graphics.BOTTOM | Graphics.LEFT, -1, false);
		if(right != noLabel)
			draw(g, StringTable.getString(right), screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT, -1, false);
	}// draw

	protected void keyPressed(int keyCode)
	{
		if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			keysPressed[keyCode - KEY_NUM0] = true;
		else if(keyCode == leftSoftKey || keyCode == rightSoftKey)
		{
			int label = keyCode == leftSoftKey ? leftLabel : rightLabel;
			if(label == StringTable.pause)
				controller.pauseMatch();
			else if(label != noLabel)
				menuConfirmed = true;
		}// else if
		else
		{
			// The court's x grows to the screen's right, and TennisMatch steps a player toward
			// lower x for rightHeld and higher x for leftHeld: the D-pad sets them the other way.
			int action = getGameAction(keyCode);
			if(action == LEFT)
				rightHeld = true;
			else if(action == RIGHT)
				leftHeld = true;
			else if(action == FIRE)
				menuConfirmed = true;
		}// else
	}// keyPressed

	protected void keyReleased(int keyCode)
	{
		if(keyCode == KEY_NUM5 || keyCode == KEY_NUM6)
			keysPressed[keyCode - KEY_NUM0] = false;
		else if((keyCode < KEY_NUM0 || keyCode > KEY_NUM9) && keyCode != leftSoftKey && keyCode != rightSoftKey)
		{
			int action = getGameAction(keyCode);
			if(action == LEFT)
				rightHeld = false;
			else if(action == RIGHT)
				leftHeld = false;
		}// else if
	}// keyReleased

	/** A running match loses its sound while anything else covers the screen. */
	protected void hideNotify()
	{
		// Held directions are dropped, since their release may reach another screen.
		leftHeld = false;
		rightHeld = false;
		if(matchActive)
			sound.pause();
	}// hideNotify

	protected void showNotify()
	{
		sound.resume();
	}// showNotify
}// GameSettings
