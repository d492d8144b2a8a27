/*
 * Runs one tennis match or practice session on a Java ME screen. update() is called once per frame
 * and steps a state machine (intro, play, game won, match over). Each frame it moves both sides
 * through updateIntent and updatePlayer, or through updateServe for the ball machine in modes 4
 * and up, then moves and judges the ball in updateBall and runs the message and panel timers.
 * Points pass from updateBall through awardPoint to scorePoint, which changes state and queues
 * announcements. paint() maps court coordinates to the screen through project() and draws back to
 * front. transferState saves or restores the match fields in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TennisMatch
{
	/**
	 * Shared services used throughout: the frame time in elapsedMillis, key flags, sound, screen
	 * size, text drawing and the controller that owns the results screen.
	 */
	private final GameSettings game;
	
	/**
	 * Set when an exit is requested; from then on update only ticks the results and paint overlays
	 * the results box.
	 */
	public boolean finished = false;
	/**
	 * True from beginMatch until the ready-then-play message pair has run out in updateTimers;
	 * while true, state 1 runs only the timers.
	 */
	private boolean matchWaiting = false;
	/**
	 * Set only when a side with isAi false wins its last needed set.
	 */
	public boolean matchWon = false;
	
	/**
	 * Centre of the projection; centerY is fixed at -47 by the constructor rather than taken from
	 * the screen.
	 */
	private int centerX, centerY;
	/**
	 * Output of project(); each call overwrites it, so callers read or adjust it before the next
	 * projection.
	 */
	private int screenX, screenY;
	/**
	 * Where the power bar goes. The draw method for the serving side sets it, and paint resets
	 * barY to -1 each frame so the bar is skipped when no serving sprite was placed.
	 */
	private int barX, barY;
	
	// animation playback: 0 = loop forward, 1 = loop backward, 2 = ping-pong
	private static final int[] frameTypes = { 2, 0, 0, 0, 0, 0, 0, 0, 1, 0, 2, 0 };
	/**
	 * Court layout for the next serve, 1 to 4. Phases 1 and 2 are used when the topSide player
	 * serves and 3 and 4 otherwise; endPoint alternates within a pair and awardPoint maps across
	 * pairs in a tiebreak.
	 */
	private int servePhase = 1;
	
	/**
	 * 0 intro countdown, 1 play, 2 pause after a game, 3 pause after the match or practice
	 * session; see update.
	 */
	public int state = 0;
	/**
	 * Values below 4 are two-player matches where side 0 moves through updatePlayer; 4 and up use
	 * updateServe for side 0. Mode 4 is split by subMode (0 target, 1 timed, 2 hint shots) and
	 * mode 5 by variant.
	 */
	public int mode = 0;
	public int difficulty = 0;
	public int theme = 0;
	public int subMode = 0;
	public int variant = 0;

	/** Strength attribute for each of the 16 players. */
	public short[] strength = { 7, 9, 9, 11, 7, 5, 9, 11, 9, 9, 5, 3, 9, 7, 7, 7 };
	/** Agility attribute for each of the 16 players. */
	public short[] agility = { 11, 9, 7, 5, 11, 9, 9, 5, 7, 7, 7, 9, 5, 3, 7, 5 };
	/** Skill attribute for each of the 16 players. */
	public short[] skill = { 9, 7, 11, 7, 5, 5, 7, 9, 9, 9, 7, 5, 7, 5, 7, 5 };
	/** Stamina attribute for each of the 16 players. */
	public short[] stamina = { 11, 9, 7, 7, 7, 9, 9, 7, 7, 5, 7, 7, 5, 3, 5, 3 };
	
	/**
	 * Guards loadImages and unloadImages so repeated calls do no work.
	 */
	private boolean imagesLoaded = false;
	/**
	 * Flat list of line segments x1, y1, x2, y2 in screen pixels, drawn four values at a time
	 * without going through project().
	 */
	private int[] courtLines = {
		23, 31, 104, 31, 104, 31, 125, 115, 125, 115, 2, 115, 2, 115, 23, 31,// court outline
		32, 31, 14, 115, 96, 31, 113, 115,// inner side lines
		29, 45, 99, 45, 20, 89, 108, 89,// service lines
		64, 45, 64, 89,// centre service line
		18, 56, 18, 64, 110, 56, 110, 64// net posts
		, 18, 56, 110, 56, 18, 58, 110, 58, 18, 60, 110, 60, 18, 62, 110, 62, 18, 64, 110, 64// net
		, 24, 56, 24, 64, 32, 56, 32, 64, 40, 56, 40, 64, 48, 56, 48, 64, 56, 56, 56, 64// net
		, 64, 56, 64, 64, 72, 56, 72, 64, 80, 56, 80, 64, 88, 56, 88, 64, 96, 56, 96, 64, 104, 56, 104, 64
			// net
	};
	
	/**
	 * Background fill colour indexed by theme; theme also selects the bounce damping in
	 * updateBall.
	 */
	private int[] palette = { 0xcc6633, 0x22aacc, 0x88aa33, 0x33bb44 };
	
	public Image netImage;
	/**
	 * Screen y of the net image's bottom edge, computed once in loadImages.
	 */
	private int netY;
	public Image backgroundImage;
	public int backgroundHeight;
	/**
	 * Court surface image names; loadImages appends them to /gfx/ and adds .png, using entry 2.
	 */
	private static final String[] surfaceNames = { "Clay_128x128_top", "Blue_128x128_top", "Grass_128x128_top",
			"Synth_128x128_top" };
	public Image scoreboardImage;
	public Image playerTopImage1;
	public Image playerTopImage2;
	public Image playerBottomImage1;
	public Image playerBottomImage2;
	private Image helpIcons;
	/**
	 * A quarter of the HelpIcons strip width, since the strip holds four icons side by side and
	 * each draw clips one of them.
	 */
	private int iconWidth, iconHeight;
	private Image barImage;
	/**
	 * Serve power on a 0 to 100 scale. It rises by 16 per frame while the tossed ball climbs and
	 * falls by 16 as it drops, and paint scales it to the bar height.
	 */
	private int barWidth, barHeight, powerMeter = 0;
	
	private Image umpireImage;
	/**
	 * Fixed screen positions for the umpire, found once by projecting a point beside the net.
	 */
	private int umpireWidth, umpireHeight, umpireX, umpireY;
	private Image ballboyImage;
	private int ballboyWidth, ballboyHeight, ballboyX, ballboyY;
	private Image machineImage;
	private int machineWidth, machineHeight;
	public Image ballImage;
	/**
	 * A quarter of Ball.png's size, or 4 by 4 when the image fails to load; drawBall uses this
	 * size for its fallback oval as well.
	 */
	private int ballWidth, ballHeight;
	
	/**
	 * Copies of the scores taken by saveScores at the start of each point and at the end of each
	 * game. The scoreboard shows these copies, so it does not change mid-point.
	 */
	private int[] savedGameScore = { 0, 0 };
	private int[] savedSetScore = { 0, 0 };
	private int[] savedSetsWon = { 0, 0 };
	/**
	 * Priority of the message on screen. requestMessage replaces it only with a level at least
	 * this high, and -1 lets any message in.
	 */
	private int priority = 0;
	private int messageId = -1;
	private int secondMessageId = -1;
	private int messageY = 0;
	private int messageTimer = 0;
	private int bubbleIndex = 0;
	private int bubbleTimer = 0;
	/**
	 * 1 slides the score panel up out of view and 0 slides it back, at 3 pixels per frame in
	 * updateTimers.
	 */
	private int slideFlag = 0;
	/**
	 * Top edge of the score panel, from -panelHeight (hidden) up to 0 (fully shown).
	 */
	private int panelY = 0;
	private int panelHeight;
	private int introTimer = 0;
	private int stateTimer = 0;
	private int celebrationLoops = 0;
	/**
	 * Index into setsToWinOptions, so 0, 1 or 2 means one, two or three sets are needed to win.
	 */
	public int setIndex = 0;
	public int setsPlayed = 0;
	private static final int[] setsToWinOptions = { 1, 2, 3 };
	private boolean decidingSet = false;
	private boolean tiebreak = false;
	/**
	 * Tiebreak points left before the serve passes. It starts at 1 and is reset to 2, which gives
	 * one point for the first server and then two each.
	 */
	private int tiebreakCount = 0;
	/**
	 * Side that served the game that led to the tiebreak; update uses it to pick who serves first
	 * when play resumes after a game.
	 */
	private int tiebreakStartSide = 0;
	/**
	 * Which player index is drawn at the far end (y positive) and which at the near end; reset
	 * sets them to 0 and 1.
	 */
	private int topSide = 0;
	private int bottomSide = 0;
	private int servingSide = 0;
	private int faultCount = 0;
	/**
	 * Side that struck the ball last. setShot refuses a shot from this side, and -1 lets either
	 * side shoot, as the serve code and the ball machine need.
	 */
	private int hitter = 0;
	private boolean pointScored = false;
	/**
	 * Countdown in ms before the server bounces the held ball again. Only counts while the server
	 * waits, and is reloaded with a random delay after each bounce.
	 */
	private int serveTimer = 0;
	/**
	 * Ms left in timed practice; the start value of 60999 is shown as 1:00 because drawHud divides
	 * by 1000 and drops the remainder.
	 */
	private int timeLeft = 0;
	/**
	 * Balls left in target practice, ten per session; each launch in updateServe uses one.
	 */
	private int serveAttempts = 0;
	private boolean targetSet = false;
	/**
	 * X position where the mode 5 variant 2 machine launches from. It follows the ball while the
	 * ball is within ±3456.
	 */
	private int lastBallX;
	/**
	 * Drawn target marker, which eases a quarter of the way toward targetX and targetY each frame
	 * in update.
	 */
	private int aimX = 0;
	private int aimY = 0;
	private int targetX = 0;
	private int targetY = 0;
	
	/**
	 * Index of each side's player into the 16-entry attribute arrays and the player name strings.
	 */
	public int[] playerIds = { 0, 0 };
	/**
	 * Per side: 0 waiting to serve or receive, 1 serve toss, 2 serve swing, 3 moving in the rally,
	 * 4 rally swing, 5 celebration.
	 */
	private int[] playerState = { 0, 0 };
	private int[] playerX = { 0, 0 };
	private int[] playerY = { 0, 0 };
	/**
	 * Spot each side runs to, filled by setShot from the predicted landing and shifted by spin in
	 * updateBall.
	 */
	private int[] targetPosX = { 0, 0 };
	private int[] targetPosY = { 0, 0 };
	/**
	 * Shot chosen for the current swing: 0 smash, 1 strike, 2 lob. It also indexes spinTable and
	 * is compared with bubbleIndex.
	 */
	private int[] shotType = { 0, 0 };
	private int[] animation = { 0, 0 };
	private int[] animSpeed = { 0, 0 };
	/**
	 * Fixed-point animation position: the value >> 4 is the frame index and the low four bits are
	 * the fraction, so 0x10 is frame 1 exactly.
	 */
	private int[] animFrame = { 0, 0 };
	/**
	 * Ms during which updateIntent skips fresh input and AI decisions for that side; set after
	 * each hit according to agility.
	 */
	private int[] cooldown = { 0, 0 };
	/**
	 * Side 0 is computer-driven and side 1 takes keys.
	 */
	private boolean[] isAi = { true, false };
	/**
	 * Points in the current game: 0 to 3 index the score strings and 4 is advantage. In a tiebreak
	 * they start at 100, so 100 plus the points won.
	 */
	public int[] gameScore = { 0, 0 };
	private int[] setScore = { 0, 0 };
	private int[] setsWon = { 0, 0 };
	
	private boolean[] movingRight = { false, false };
	private boolean[] movingLeft = { false, false };
	private boolean[] movingBack = { false, false };
	private boolean[] movingForward = { false, false };
	private boolean[] wantsStrike = { false, false };
	private boolean[] wantsLob = { false, false };
	private boolean[] wantsSmash = { false, false };
	private boolean[] wantsDefend = { false, false };
	private boolean[] wantsRecover = { false, false };
	/**
	 * Spin direction locked in for the current shot: -1 after a defend, 1 after a recover, 0 when
	 * none has been chosen yet.
	 */
	private int[] spinDirection = { 0, 0 };
	/**
	 * Spin added per frame for each shotType while the hitter holds a spin key.
	 */
	private int[] spinTable = { 76, 256, 128, 0, 204 };
	/**
	 * Spin built up on the current shot. updateBall turns spin / 256 into heading and spin / 2
	 * into a sideways shift of the receiver's target.
	 */
	private int spin;
	/**
	 * Lets the AI choose to strike. It is cleared once the AI commits to a strike, and set again
	 * by startRally and when a human side hits.
	 */
	private boolean canReturn;
	public int[] fastestServe = { 0, 0 };
	public int[] aces = { 0, 0 };
	/**
	 * One row per finished set, indexed by setsPlayed. Six rows limit a match to six recorded sets.
	 */
	public int[][] setHistory = new int[6][2];

	/**
	 * Ball phase: 0 stopped, 1 held for serve, 2 tossed, 3 serve in flight, 4 rally shot in
	 * flight.
	 */
	private int phase = 0;
	private int stroke = 0;
	private boolean spinFlag = false;
	/**
	 * Court units: x runs across the court and y along it, with the net at y = 0, topSide's
	 * baseline at +8128 and bottomSide's at -8128. Altitude 640 is the height at which a ball is
	 * held or launched.
	 */
	private int ballX = 0;
	private int ballAltitude = 0;
	private int ballY = 0;
	/**
	 * Point where the ball first touches the ground, found by predictLanding; -1 until a
	 * prediction is made.
	 */
	private int landX = 0;
	private int landY = 0;
	/**
	 * Landing point moved on by a few more steps, as the spot the receiver should run to.
	 */
	private int predictX = 0;
	private int predictY = 0;
	/**
	 * Heading on a 256-step circle, stepped through the GameSettings sin and cos tables.
	 */
	private int ballAngle = 0;
	private int ballSpeed = 0;
	private int verticalSpeed = 0;
	private int bounceCount = 0;
	/**
	 * False once a point is decided or the ball hits the net; setShot and the in or out checks do
	 * nothing while false.
	 */
	private boolean rallyActive = false;
	public int lastShotSpeed = 0;
	
	// animation frames: {srcX, srcY, width, height, offsetX, offsetY, sheet}
	private static final int[][] playerTopSprites = {
		{ 40, 0, 11, 25, 10, 10, 0 }, { 28, 25, 15, 25, 7, 10, 0 }, { 18, 0, 19, 25, 1, 10, 1 }, { 0, 0, 18, 25, 4, 10,1 },
		{ 58, 25, 17, 25, 4, 10, 0 }, { 62, 0, 13, 25, 9, 10, 0 }, { 0, 25, 14, 25, 10, 9, 0 },
		{ 11, 0, 17, 23, 11, 11, 0 }, { 28, 0, 12, 24, 11, 10, 0 }, { 0, 0, 11, 23, 11, 11, 0 },
		{ 37, 0, 11, 26, 11, 9, 1 }, { 59, 0, 13, 27, 8, 8, 1 }, { 35, 27, 14, 35, 9, 0, 1 }, { 72, 0, 13, 27, 9, 8, 1 },
		{ 51, 0, 11, 25, 11, 10, 0 }, { 43, 25, 15, 25, 7, 10, 0 }, { 17, 27, 18, 28, 3, 7, 1 }, { 0, 27, 17, 28, 7, 7, 1 },
		{ 49, 27, 15, 35, 9, 0, 1 }, { 48, 0, 11, 26, 10, 9, 1 }, { 14, 25, 14, 25, 9, 10, 0 },
		{ 75, 0, 13, 25, 10, 10, 0 } };
	/**
	 * Same seven columns as the top sheet. The row is frameOffsets[animation] plus the current
	 * frame index.
	 */
	private static final int[][] playerBottomSprites = {
		{ 23, 0, 12, 28, 9, 11, 0 }, { 23, 28, 15, 29, 10, 11, 0 }, { 64, 0, 23, 28, 9, 11, 0 },
		{ 52, 0, 18, 31, 7, 9, 1 }, { 11, 28, 12, 29, 10, 11, 0 }, { 0, 0, 12, 27, 10, 13, 0 },
		{ 57, 28, 20, 29, 0, 11, 0 }, { 15, 32, 17, 33, 2, 7, 1 }, { 32, 32, 12, 34, 7, 6, 1 },
		{ 0, 0, 12, 30, 7, 10, 1 }, { 0, 32, 15, 33, 7, 7, 1 }, { 37, 0, 15, 30, 5, 10, 1 },
		{ 70, 0, 15, 32, 4, 8, 1 }, { 58, 32, 17, 39, 3, 1, 1 }, { 24, 0, 13, 30, 6, 10, 1 },
		{ 35, 0, 13, 28, 8, 12, 0 }, { 38, 28, 19, 29, 8, 11, 0 }, { 48, 0, 16, 28, 6, 12, 0 },
		{ 44, 32, 14, 38, 4, 2, 1 }, { 12, 0, 12, 30, 6, 10, 1 }, { 12, 0, 11, 28, 8, 12, 0 },
		{ 0, 28, 11, 29, 9, 11, 0 } };
	
	/**
	 * First sprite row of each animation id. Ids 5 to 9 share rows 20 and 21.
	 */
	private static final int[] frameOffsets = { 0, 1, 6, 10, 15, 20, 20, 20, 20, 20, 0, 0 };
	private static final int[] frameCounts = { 1, 5, 4, 5, 5, 2, 2, 2, 2, 2, 1, 1 };
	/**
	 * Added to animFrame each frame, where 16 is one whole frame; a five-frame clip at speed 7
	 * passes its 80 sub-steps in about twelve frames.
	 */
	private static final int[] frameSpeeds = { 4, 7, 6, 7, 7, 5, 5, 5, 5, 5, 5, 5 };
	
	
	///////////////////////////////////////////////////////////////////////////
	public TennisMatch(GameSettings g)
	{
		game = g;
		centerX = game.centerX;
		centerY = -47;
		// Two text lines plus 6 pixels; a font height of 12 gives a 30-pixel panel.
		panelHeight = (game.fontHeight << 1) + 6;
	}// TennisMatch
	
	/**
	 * Writes every listed field when dos is non-null and reads them back in the same order when
	 * dis is non-null; skipRest skips both. A field added to one list must go in the same place in
	 * the other, or every value after it is read into the wrong field. Images and the screen
	 * positions found in loadImages are not stored.
	 */
	public void transferState(DataInputStream dis, DataOutputStream dos, boolean skipRest) throws IOException {
		if (dos != null && !skipRest) {
			dos.writeBoolean(matchWon);
			dos.writeInt(servePhase);
			dos.writeInt(state);
			dos.writeInt(mode);
			dos.writeInt(difficulty);
			dos.writeInt(theme);
			dos.writeInt(subMode);
			dos.writeInt(variant);
			for (int i2 = 0; i2 < 16; ++i2) {
				dos.writeShort(strength[i2]);
				dos.writeShort(agility[i2]);
				dos.writeShort(skill[i2]);
				dos.writeShort(stamina[i2]);
			}// for
			dos.writeInt(powerMeter);
			dos.writeInt(topSide);
			dos.writeInt(bottomSide);
			dos.writeInt(servingSide);
			dos.writeInt(faultCount);
			dos.writeInt(hitter);
			dos.writeBoolean(pointScored);
			for (int j2 = 0; j2 < 2; ++j2) {
				dos.writeInt(savedGameScore[j2]);
				dos.writeInt(savedSetScore[j2]);
				dos.writeInt(savedSetsWon[j2]);
			}// for
			dos.writeInt(messageId);
			dos.writeInt(messageY);
			dos.writeInt(messageTimer);
			dos.writeInt(bubbleIndex);
			dos.writeInt(bubbleTimer);
			dos.writeInt(slideFlag);
			dos.writeInt(panelY);
			dos.writeInt(introTimer);
			dos.writeInt(stateTimer);
			dos.writeInt(celebrationLoops);
			dos.writeInt(setIndex);
			dos.writeInt(setsPlayed);
			dos.writeBoolean(decidingSet);
			dos.writeBoolean(tiebreak);
			dos.writeInt(tiebreakCount);
			dos.writeInt(tiebreakStartSide);
			dos.writeInt(timeLeft);
			dos.writeInt(serveAttempts);
			dos.writeBoolean(targetSet);
			dos.writeInt(lastBallX);
			dos.writeInt(aimX);
			dos.writeInt(aimY);
			dos.writeInt(targetX);
			dos.writeInt(targetY);
			for (int k = 0; k < 2; ++k) {
				dos.writeInt(playerIds[k]);
				dos.writeInt(playerState[k]);
				dos.writeInt(playerX[k]);
				dos.writeInt(playerY[k]);
				dos.writeInt(targetPosX[k]);
				dos.writeInt(targetPosY[k]);
				dos.writeInt(shotType[k]);
				dos.writeInt(animation[k]);
				dos.writeInt(animSpeed[k]);
				dos.writeInt(animFrame[k]);
				dos.writeInt(cooldown[k]);
				dos.writeBoolean(isAi[k]);
				dos.writeInt(gameScore[k]);
				dos.writeInt(setScore[k]);
				dos.writeInt(setsWon[k]);
				dos.writeInt(fastestServe[k]);
				dos.writeInt(aces[k]);
			}// for
			for (int k2 = 0; k2 < 6; ++k2) {
				dos.writeInt(setHistory[k2][0]);
				dos.writeInt(setHistory[k2][1]);
			}// for
			dos.writeInt(phase);
			dos.writeInt(stroke);
			dos.writeBoolean(spinFlag);
			dos.writeInt(ballX);
			dos.writeInt(ballAltitude);
			dos.writeInt(ballY);
			dos.writeInt(landX);
			dos.writeInt(landY);
			dos.writeInt(predictX);
			dos.writeInt(predictY);
			dos.writeInt(ballAngle);
			dos.writeInt(ballSpeed);
			dos.writeInt(verticalSpeed);
			dos.writeInt(bounceCount);
			dos.writeBoolean(rallyActive);
			dos.writeInt(lastShotSpeed);
		}// if
		// Reads the same values in the same order as the write block above.
		if (dis != null && !skipRest) {
			matchWon = dis.readBoolean();
			servePhase = dis.readInt();
			state = dis.readInt();
			mode = dis.readInt();
			difficulty = dis.readInt();
			theme = dis.readInt();
			subMode = dis.readInt();
			variant = dis.readInt();
			for (int i = 0; i < 16; ++i) {
				strength[i] = dis.readShort();
				agility[i] = dis.readShort();
				skill[i] = dis.readShort();
				stamina[i] = dis.readShort();
			}// for
			powerMeter = dis.readInt();
			topSide = dis.readInt();
			bottomSide = dis.readInt();
			servingSide = dis.readInt();
			faultCount = dis.readInt();
			hitter = dis.readInt();
			pointScored = dis.readBoolean();
			for (int j = 0; j < 2; ++j) {
				savedGameScore[j] = dis.readInt();
				savedSetScore[j] = dis.readInt();
				savedSetsWon[j] = dis.readInt();
			}// for
			messageId = dis.readInt();
			messageY = dis.readInt();
			messageTimer = dis.readInt();
			bubbleIndex = dis.readInt();
			bubbleTimer = dis.readInt();
			slideFlag = dis.readInt();
			panelY = dis.readInt();
			introTimer = dis.readInt();
			stateTimer = dis.readInt();
			celebrationLoops = dis.readInt();
			setIndex = dis.readInt();
			setsPlayed = dis.readInt();
			decidingSet = dis.readBoolean();
			tiebreak = dis.readBoolean();
			tiebreakCount = dis.readInt();
			tiebreakStartSide = dis.readInt();
			timeLeft = dis.readInt();
			serveAttempts = dis.readInt();
			targetSet = dis.readBoolean();
			lastBallX = dis.readInt();
			aimX = dis.readInt();
			aimY = dis.readInt();
			targetX = dis.readInt();
			targetY = dis.readInt();
			for (int k = 0; k < 2; ++k) {
				playerIds[k] = dis.readInt();
				playerState[k] = dis.readInt();
				playerX[k] = dis.readInt();
				playerY[k] = dis.readInt();
				targetPosX[k] = dis.readInt();
				targetPosY[k] = dis.readInt();
				shotType[k] = dis.readInt();
				animation[k] = dis.readInt();
				animSpeed[k] = dis.readInt();
				animFrame[k] = dis.readInt();
				cooldown[k] = dis.readInt();
				isAi[k] = dis.readBoolean();
				gameScore[k] = dis.readInt();
				setScore[k] = dis.readInt();
				setsWon[k] = dis.readInt();
				fastestServe[k] = dis.readInt();
				aces[k] = dis.readInt();
			}// for
			for (int k2 = 0; k2 < 6; ++k2) {
				setHistory[k2][0] = dis.readInt();
				setHistory[k2][1] = dis.readInt();
			}// for
			phase = dis.readInt();
			stroke = dis.readInt();
			spinFlag = dis.readBoolean();
			ballX = dis.readInt();
			ballAltitude = dis.readInt();
			ballY = dis.readInt();
			landX = dis.readInt();
			landY = dis.readInt();
			predictX = dis.readInt();
			predictY = dis.readInt();
			ballAngle = dis.readInt();
			ballSpeed = dis.readInt();
			verticalSpeed = dis.readInt();
			bounceCount = dis.readInt();
			rallyActive = dis.readBoolean();
			lastShotSpeed = dis.readInt();
		}// if
	}// transferState
	
	public void loadImages()
	{
		// Loading runs once until unloadImages clears the flag.
		if(imagesLoaded)
			return;
		
		imagesLoaded = true;
		// Collecting and yielding between the large image loads gives the runtime a chance to free
		// memory before the next image is decoded.
		System.gc();
		Thread.yield();
		try
		{
			backgroundImage = Image.createImage(new StringBuffer("/gfx/").append(surfaceNames[2]).append(".png").toString());
			backgroundHeight = backgroundImage.getHeight();
		}// try
		catch(Exception e)
		{
			backgroundHeight = 0;
		}// catch
		System.gc();
		Thread.yield();
		try
		{
			playerBottomImage1 = Image.createImage("/gfx/PlayerBottom1.png");
			System.gc();
			Thread.yield();
			playerBottomImage2 = Image.createImage("/gfx/PlayerBottom2.png");
			System.gc();
			Thread.yield();
			// The far-end player, scoreboard, umpire and ballboy are loaded only for matches;
			// modes 4 and up load the ball machine instead.
			if(mode < 4)
			{
				playerTopImage1 = Image.createImage("/gfx/PlayerTop1.png");
				System.gc();
				Thread.yield();
				playerTopImage2 = Image.createImage("/gfx/PlayerTop2.png");
				System.gc();
				Thread.yield();
			}
		}// try
		catch(Exception e)
		{}
		try
		{
			netImage = Image.createImage("/gfx/Net_128x128_top.png");
			// Projecting the court centre at ground level gives the net's screen position; adding
			// a third of the image height sets the bottom anchor used by paint.
			project(0, 0, 0);
			netY = screenY + (netImage.getHeight() / 3);
		}// try
		catch(Exception e)
		{}
		if(mode < 4)
		{
			try
			{
				scoreboardImage = Image.createImage("/gfx/scoreboard.png");
			}// try
			catch(Exception e)
			{}
		}
		try
		{
			helpIcons = Image.createImage("/gfx/HelpIcons.png");
			// Each icon is a quarter of the strip wide; drawHud picks icon k by shifting the strip
			// left by k icon widths under a one-icon clip.
			iconWidth = helpIcons.getWidth() >> 2;
			iconHeight = helpIcons.getHeight();
		}// try
		catch(Exception e)
		{}
		try
		{
			barImage = Image.createImage("/gfx/Bar.png");
			barWidth = barImage.getWidth();
			barHeight = barImage.getHeight();
		}// try
		catch(Exception e7)
		{
			// With no bar image the bar is 23 high and 23 / 3 - 2 = 5 wide, and paint fills it in
			// red instead.
			barHeight = 23;
			barWidth = barHeight / 3 - 2;
		}// catch
		if(mode < 4)
		{
			try
			{
				umpireImage = Image.createImage("/gfx/umpire.png");
				umpireWidth = umpireImage.getWidth();
				umpireHeight = umpireImage.getHeight();
				// The umpire stands at x = 3840 on the net line, the ballboy below at x = -3760,
				// and each is drawn bottom-anchored a little below the projected point.
				project(3840, 0, 0);
				umpireX = screenX;
				umpireY = screenY + (umpireHeight >> 3);
			}// try
			catch(Exception e)
			{}
			try
			{
				ballboyImage = Image.createImage("/gfx/ballboy.png");
				ballboyWidth = ballboyImage.getWidth();
				ballboyHeight = ballboyImage.getHeight();
				project(-3760, 0, 0);
				ballboyX = screenX;
				ballboyY = screenY + (ballboyHeight / 3);
			}// try
			catch(Exception e)
			{}
		}// if
		if(mode >= 4)
		{
			try
			{
				machineImage = Image.createImage("/gfx/Machine.png");
				machineWidth = machineImage.getWidth();
				machineHeight = machineImage.getHeight();
			}
			catch(Exception e)
			{}
		}// if
		try
		{
			ballImage = Image.createImage("/gfx/Ball.png");
			// Ball.png holds the ball at four times the drawn size, and only the top-left quarter
			// shows under the clip in drawBall.
			ballWidth = ballImage.getWidth() >> 2;
			ballHeight = ballImage.getHeight() >> 2;
		}// try
		catch(Exception e)
		{
			ballWidth = 4;
			ballHeight = 4;
		}// catch
		System.gc();
	}// loadImages

	/**
	 * Drops every image reference, then collects, yields and sleeps 100 ms so the memory can be
	 * reclaimed before other screens load.
	 */
	public void unloadImages()
	{
		if(!imagesLoaded)
			return;
		imagesLoaded = false;
		System.gc();
		ballImage = null;
		machineImage = null;
		ballboyImage = null;
		umpireImage = null;
		barImage = null;
		helpIcons = null;
		scoreboardImage = null;
		netImage = null;
		playerTopImage2 = null;
		playerTopImage1 = null;
		playerBottomImage2 = null;
		playerBottomImage1 = null;
		backgroundImage = null;
		System.gc();
		Thread.yield();
		try
		{
			Thread.sleep(100L);
		}// try
		catch(InterruptedException ie)
		{}// catch
	}// unloadImages

	public void reset(int level)
	{
		game.sound.stop();
		game.playing = true;
		matchWaiting = false;
		state = 0;
		introTimer = 2000;
		matchWon = false;
		finished = false;
		game.elapsedMillis = 0L;
		// Timed practice gets 60999 ms, which drawHud shows as 1:00.
		if(mode == 4 && subMode == 1)
			timeLeft = 60999;
		serveAttempts = 10;
		targetSet = false;
		lastBallX = 0;
		aimX = 0;
		// First target for target practice: x offset from -2592 by GameSettings.random(5184), at
		// depth 5760 in topSide's half.
		targetX = -2592 + GameSettings.random(5184);
		targetY = 5760;
		aimY = 5760;
		int n = 0;
		while(n < 2)
		{
			setScore[n] = 0;
			setsWon[n] = 0;
			fastestServe[n] = 0;
			aces[n] = 0;
			for(int n2 = 0; n2 < 6; ++n2)
				setHistory[n2][n] = 0;
			++n;
		}// while
		setsPlayed = 0;
		// decidingSet means the current set could decide the match. With one set to win it is true
		// from the start. It switches the set-length rules used in endPoint and scorePoint.
		if(setsPlayed + 1 >= setsToWinOptions[setIndex])
			decidingSet = true;
		else
			decidingSet = false;
		tiebreak = false;
		topSide = 0;
		bottomSide = 1;
		serveTimer = 1000;
		// Mode 5 starts with the score panel hidden; other modes rely on updateTimers and endPoint
		// to set it.
		if(mode == 5)
			slideFlag = 1;
		else
			slideFlag = 0;
		panelY = -panelHeight;
		// The ball machine, on topSide, serves in practice modes except mode 5 variant 0;
		// otherwise bottomSide serves first.
		if(mode >= 4 && (mode != 5 || variant != 0))
			servingSide = topSide;
		else
			servingSide = bottomSide;
		messageId = -1;
		secondMessageId = -1;
		messageTimer = 0;
		priority = 0;
		// Places players and ball for the first serve; reset leaves state at 0, so the intro runs
		// first.
		startPoint();
	}// reset

	public void beginMatch(boolean flag)
	{
		// Images load here only when the caller asks, so a resumed match can skip the reload.
		if(flag)
			loadImages();
		matchWaiting = true;
		finished = false;
		// Priority 5 holds off lower messages; when it expires updateTimers swaps it for the play
		// message at 6, and only that expiry clears matchWaiting.
		requestMessage(StringTable.getReady, -1, game.centerY, 2000, 5);
	}// beginMatch

	private void startPoint()
	{
		int n = 0;
		// Tiebreak scores start at 100 so drawHud can tell them apart and print them as plain
		// numbers.
		if(tiebreak)
			n = 100;
		for(int n2 = 0; n2 < 2; ++n2)
			gameScore[n2] = n;
		// servePhase 1 and 2 are the two courts for the side at topSide serving; 3 and 4 are the
		// two courts for the other side serving.
		if(servingSide == topSide)
			servePhase = 1;
		else
			servePhase = 4;
		faultCount = 0;
		// true keeps the court just set from servingSide; endPoint then places both players and
		// the ball and snapshots the scores.
		endPoint(true);
		// Clears the message only when the current priority is 0 or lower, so announcements queued
		// at higher levels stay up.
		requestMessage(-1, -1, 0, 0, 0);
		setBubble(-1, 0);
	}// startPoint

	//////////////////////////  UPDATE  //////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	public void update()
	{
		// wait for the results screen
		if(finished)
		{
			game.controller.tickResults();
			return;
		}// if
		// Set every frame while a match is running.
		game.matchActive = true;
		switch(state)
		{
			case 0:// intro
			{
				updateTimers();
				introTimer -= game.elapsedMillis;
				if(introTimer <= 0)
					state = 1;
				// During the intro both players stand still on frame 1 of the idle clip.
				setAnimation(0, 0, false);
				animFrame[0] = 0x10;
				setAnimation(1, 0, false);
				animFrame[1] = 0x10;
				break;
			}// case INTRO
			case 1:// running
			{
				if(matchWaiting)
				{
					updateTimers();
					break;
				}// if
				// In practice side 0 is the ball machine, driven by updateServe instead of
				// updatePlayer.
				if(mode < 4)
					updatePlayer(0);
				else
					updateServe();
				updatePlayer(1);
				updateBall();
				updateTimers();
				// phase 0 means the ball has stopped. faultCount is 1 only after a single fault,
				// so endPoint keeps the same court for the second serve; otherwise the court
				// alternates.
				if(phase == 0 && (mode < 4 || (mode == 5 && variant == 0)))// stop the point
					endPoint(faultCount == 1);
				if(mode == 4)
				{
					if(subMode == 1)
					{
						// When the clock runs out, scorePoint ends the session; the break skips
						// the target easing, which timed practice does not use.
						timeLeft -= game.elapsedMillis;
						if(timeLeft <= 0)
						{
							timeLeft = 0;
							scorePoint();
						}// if
						break;
					}
					if(subMode == 0)
					{
						// Shift binds looser than minus, so this adds a quarter of the gap: with
						// targetX 2000 and aimX 0 the marker goes to 500, then 875, then 1156.
						aimX += targetX - aimX >> 2;
						aimY += targetY - aimY >> 2;
					}// if
				}// if
				break;
			}// case 1
			case 2:// game won
			case 3:// match over
			{
				if(mode < 4)
					updatePlayer(0);
				updatePlayer(1);
				updateBall();
				updateTimers();
				stateTimer -= game.elapsedMillis;
				if(stateTimer <= 0)
				{
					if(state == 2)
					{
						state = 1;
						if(!tiebreak)
						{
							// Outside a tiebreak, service passes to the other side after every
							// game.
							++servingSide;
							servingSide &= 1;
							startPoint();
							requestMessage(StringTable.serviceChange, -1, game.centerY, 2000, 3);
							break;
						}// if
						// A tiebreak that has just been triggered still has scores below 100 and
						// stays on. One already played (scores of 100 or more) is cleared here,
						// and the side that received first in it takes the start side's place.
						if(gameScore[1] >= 100)
						{
							tiebreak = false;
							tiebreakStartSide = tiebreakStartSide + 1 & 1;
						}// if
						// The service change message is shown only when the server actually
						// changes.
						boolean changeServer = false;
						if(servingSide != (tiebreakStartSide + 1 & 1))
							changeServer = true;
						// The side that did not serve the game that led to the tiebreak serves
						// first in it. After a tiebreak the flipped start side makes the
						// pre-tiebreak server serve the next game.
						servingSide = tiebreakStartSide + 1 & 1;
						startPoint();
						if(changeServer)
							requestMessage(StringTable.serviceChange, -1, game.centerY, 2000, 3);
					}// if
					else
					{
						// Match over: stop play and hand over to the controller's results screen.
						game.playing = false;
						game.controller.showResults();
					}// else
				}// if
				break;
			}// case 2 case 3
		}// switch
		if(game.exitRequested)
		{
			// The exit flags are consumed here, so one request leads to one finishMatch call.
			game.exitRequested = false;
			game.menuConfirmed = false;
			finished = true;
			game.controller.finishMatch();
		}
	}// update


	//////////////////////////  PAINT  ///////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	public void paint(Graphics g)
	{
		// Reset each frame; only drawTopPlayer or drawBottomPlayer for the serving side sets it
		// again.
		barY = -1;
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		g.setColor(palette[theme]);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		// The surface image is drawn only while the score panel is not fully down.
		if(backgroundImage != null && panelY < 0)
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xffffff);
		// Court lines are screen pixels, drawn white in pairs of points.
		for(int i = 0, len = courtLines.length; i < len; i += 4)
			g.drawLine(courtLines[i], courtLines[i+1], courtLines[i+2], courtLines[i+3]);
		if(mode == 4 && subMode == 0 && helpIcons != null)
		{
			// Target marker: the fourth icon in the strip, centred on the projected aim point.
			project(aimX, 0, aimY);
			screenX -= iconWidth >> 1;
			screenY -= iconHeight >> 1;
			g.setClip(screenX, screenY, iconWidth, iconHeight);
			g.drawImage(helpIcons, screenX - iconWidth * 3, screenY, Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
		}// if
		// ball shadow
		project(ballX, 0, ballY);
		screenX -= ballWidth >> 1;
		screenY -= ballHeight >> 1;
		g.setColor(0);
		g.fillRect(screenX, screenY, ballWidth, ballHeight >> 1);
		// The ball is drawn at exactly one depth slot: behind the far player, between far player
		// and net, between net and near player, or in front of the near player, chosen by
		// comparing ballY with each player's y.
		if(ballY > playerY[topSide])
			drawBall(g);
		if(mode < 4)
			drawTopPlayer(g);
		else if(mode != 5 || variant != 0)
			if(machineImage != null)
			{
				// The machine is drawn at lastBallX on the far baseline, 7488.
				project(lastBallX, 0, 7488);
				screenX -= machineWidth >> 1;
				screenY -= machineHeight;
				g.setClip(screenX, screenY, machineWidth, machineHeight);
				g.drawImage(machineImage, screenX, screenY, Graphics.LEFT | Graphics.TOP);
			}// if
		if(ballY <= playerY[topSide] && ballY > 0)
			drawBall(g);
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		if(netImage != null)
		{
			g.drawImage(netImage, game.centerX, netY, Graphics.BOTTOM | Graphics.HCENTER);
		}// if
		if(mode < 4)
		{
			if(ballboyImage != null)
				g.drawImage(ballboyImage, ballboyX, ballboyY, Graphics.BOTTOM | Graphics.HCENTER);
			if(umpireImage != null)
				g.drawImage(umpireImage, umpireX, umpireY, Graphics.BOTTOM | Graphics.HCENTER);
		}// if
		if(ballY <= 0 && ballY >= playerY[bottomSide])
			drawBall(g);
		drawBottomPlayer(g);
		if(ballY <= playerY[bottomSide])
			drawBall(g);
		drawHud(g);
		// The bar shows only for a human server during the toss or swing, and only when a draw
		// method placed it this frame.
		if(!isAi[servingSide] && barY != -1 && powerMeter > 0 && (playerState[servingSide] == 1 || playerState[servingSide] == 2))// power bar
		{
			// A 23-pixel bar with powerMeter 48 fills 48 * 23 / 100 = 11 pixels; power can pass
			// 100, hence the cap.
			int y = powerMeter * barHeight / 100;
			if(y > barHeight)
				y = barHeight;
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.setColor(0);
			g.fillRect(barX, barY, barWidth, barHeight);
			if(barImage != null)
			{
				// Clipping to the bottom y rows shows the bar image filling upward from the base.
				g.setClip(barX, barY + barHeight - y, barWidth, y);
				g.drawImage(barImage, barX, barY, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, game.screenWidth, game.screenHeight);
			}// if
			else
			{
				g.setColor(0xff0000);
				g.fillRect(barX, barY + barHeight - y, barWidth, y);
			}// if
			g.setColor(0xffffff);
			g.drawRect(barX, barY, barWidth, barHeight);
		}// if
		if(finished)
		{
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.setColor(0x197400);
			// The results box is nine font lines tall and starts five lines above the screen
			// middle.
			g.fillRect(4, (game.screenHeight >> 1) - game.fontHeight * 5, game.screenWidth - 8, game.fontHeight * 9);
			g.setColor(0xffff00);
			g.drawRect(4, (game.screenHeight >> 1) - game.fontHeight * 5, game.screenWidth - 8, game.fontHeight * 9);
			g.setColor(0);
			game.controller.drawResults(g);
			game.draw(g, GameSettings.noLabel, GameSettings.okLabel);
		}// if
		else
		{
			g.setColor(0);
			game.draw(null, GameSettings.pauseLabel, GameSettings.noLabel);
		}// else
	}// paint

	private void drawTopPlayer(Graphics g)
	{
		if(playerTopImage1 == null)
			return;
		// The sprite for topSide is drawn from the top sheets, and the one for bottomSide from the
		// bottom sheets.
		int n = frameOffsets[animation[topSide]] + (animFrame[topSide] >> 4);
		project(playerX[topSide], 0, playerY[topSide]);
		// Moves from the player's feet to the sprite box origin; the bar is then placed beside the
		// player's head before the per-frame offset is added.
		screenX -= 14;
		screenY -= 32;
		if(topSide == servingSide)
		{
			// The bar sits at the sprite's right side, raised by half its height.
			barX = screenX + 21 - barWidth;
			barY = screenY - (barHeight >> 1);
		}
		screenX += playerTopSprites[n][4];
		screenY += playerTopSprites[n][5];
		// Frames wholly off screen are skipped so no clip is set outside the screen.
		if(screenX <= -playerTopSprites[n][2] || screenX >= game.screenWidth)// off screen
			return;
		if(screenY <= -playerTopSprites[n][3] || screenY >= game.screenHeight)// off screen
			return;
		// Clipping to the frame size and shifting the sheet by the frame's source x and y shows
		// only that frame; column 6 picks the first or second sheet.
		g.setClip(screenX, screenY, playerTopSprites[n][2], playerTopSprites[n][3]);
		if(playerTopSprites[n][6] == 0)
			g.drawImage(playerTopImage1, screenX - playerTopSprites[n][0], screenY - playerTopSprites[n][1], Graphics.LEFT | Graphics.TOP);
		else if(playerTopImage2 != null)
			g.drawImage(playerTopImage2, screenX - playerTopSprites[n][0], screenY - playerTopSprites[n][1], Graphics.LEFT | Graphics.TOP);
	}// drawTopPlayer

	private void drawBottomPlayer(Graphics g)
	{
		if(playerBottomImage1 == null)
			return;
		// For example animation 2 with animFrame 0x25 uses row 6 + 2 = 8.
		int n = frameOffsets[animation[bottomSide]] + (animFrame[bottomSide] >> 4);
		project(playerX[bottomSide], 0, playerY[bottomSide]);
		screenX -= 17;
		screenY -= 37;
		if(bottomSide == servingSide)
		{
			barX = screenX + 30 - barWidth;
			barY = screenY - (barHeight >> 1);
		}
		screenX += playerBottomSprites[n][4];
		screenY += playerBottomSprites[n][5];
		if(screenX <= -playerBottomSprites[n][2] || screenX >= game.screenWidth)// off screen
			return;
		if(screenY <= -playerBottomSprites[n][3] || screenY >= game.screenHeight)// off screen
			return;
		g.setClip(screenX, screenY, playerBottomSprites[n][2], playerBottomSprites[n][3]);
		if(playerBottomSprites[n][6] == 0)
			g.drawImage(playerBottomImage1, screenX - playerBottomSprites[n][0], screenY - playerBottomSprites[n][1], Graphics.LEFT | Graphics.TOP);
		else if(playerBottomImage2 != null)
			g.drawImage(playerBottomImage2, screenX - playerBottomSprites[n][0], screenY - playerBottomSprites[n][1], Graphics.LEFT | Graphics.TOP);
	}// drawBottomPlayer

	private void drawBall(Graphics g)
	{
		// Altitude goes into the projection, so a higher ball is drawn higher than its shadow.
		project(ballX, ballAltitude, ballY);
		screenX -= ballWidth >> 1;
		screenY -= ballHeight;
		if(ballImage != null)
		{
			g.setClip(screenX, screenY, ballWidth, ballHeight);
			g.drawImage(ballImage, screenX, screenY, Graphics.LEFT | Graphics.TOP);
		}// if
		else
		{
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.setColor(0xffff00);
			g.fillRoundRect(screenX, screenY, ballWidth, ballHeight, ballWidth, ballHeight);
		}// else
	}// drawBall

	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	private void endPoint(boolean keepCourt)
	{
		// A new court means any earlier fault no longer counts; the court alternates within the
		// current server's pair (1 and 2, or 3 and 4).
		if(!keepCourt)
		{
			faultCount = 0;
			if(servePhase == 1)
				servePhase = 2;
			else if(servePhase == 2)
				servePhase = 1;
			else if(servePhase == 3)
				servePhase = 4;
			else if(servePhase == 4)
				servePhase = 3;
		}// if
		pointScored = false;
		setupPlayer(0);
		setupPlayer(1);
		startRally();
		saveScores();
		if(mode < 4)
		{
			int leader;
			// leader is the side currently ahead, with ties going to side 1. Game, set and match
			// point are judged for that side only.
			if(gameScore[0] > gameScore[1])
				leader = 0;
			else
				leader = 1;
			// The comparison sends ties to side 1, so at 2-2 side 1 is the leader and game, set
			// and match point are judged for side 1 only.
			int trailer = leader + 1 & 1;
			// Outside a tiebreak: 3-3 is deuce, and game point is 3 against fewer than 3 or either
			// side on advantage (4). In a tiebreak it is 106 or more while ahead, for example 106
			// against 104.
			boolean gamePoint = false;
			if(!tiebreak)
			{
				if(gameScore[0] == 3 && gameScore[1] == 3)// deuce
					requestMessage(StringTable.deuce, -1, game.centerY, 2000, 1);
				else if(gameScore[0] == 3 && gameScore[1] < 3 || gameScore[1] == 3 && gameScore[0] < 3 || gameScore[0] == 4 || gameScore[1] == 4)// game point
					gamePoint = true;
			}// if
			else if(gameScore[leader] >= 106 && gameScore[trailer] <= gameScore[leader] - 1)
				gamePoint = true;
			if(gamePoint)
			{
				boolean setPoint = false;
				if(!tiebreak)
				{
					// In a normal set, one more game wins from 5 with at most 4 against or 6 with
					// at most 5; in a deciding set 7 and 8 games also count, because scorePoint
					// plays that set on to 8-8.
					if(!decidingSet)
					{
						if(setScore[leader] == 5 && setScore[trailer] <= 4 || setScore[leader] == 6 && setScore[trailer] <= 5)
							setPoint = true;
					}// if
					else if(setScore[leader] == 5 && setScore[trailer] <= 4 || setScore[leader] == 6 && setScore[trailer] <= 5 || setScore[leader] == 7
							&& setScore[trailer] <= 6 || setScore[leader] == 8 && setScore[trailer] <= 7)
						setPoint = true;
				}// if
				else
					setPoint = true;
				if(setPoint)// set point
				{
					// A set point becomes match point when winning this set would reach the sets
					// needed.
					if(setsWon[leader] + 1 == setsToWinOptions[setIndex])
						requestMessage(StringTable.matchPoint, -1, game.centerY, 2000, 3);
					else
						requestMessage(StringTable.setPoint, -1, game.centerY, 2000, 3);
				}// if
				else// game point
					requestMessage(StringTable.gamePoint, -1, game.centerY, 2000, 3);
			}// if
			// On screens up to 1140 high the panel hides at each new point once the intro is over.
			if(game.screenHeight <= 1140 && state != 0)
				slideFlag = 1;
		}// if
	}// endPoint

	private void setupPlayer(int n)
	{
		// Both players stand on their baselines at ±8128 and at x ±1296, the side chosen by
		// servePhase so server and receiver face each other diagonally.
		playerState[n] = 0;
		if(n == topSide)
		{
			playerY[n] = 8128;
			if(servePhase != 2 && servePhase != 3)
				playerX[n] = -1296;
			else
				playerX[n] = 1296;
		}// if
		else
		{
			playerY[n] = -8128;
			if(servePhase != 4 && servePhase != 1)
				playerX[n] = -1296;
			else
				playerX[n] = 1296;
		}// else
		// Practice modes other than mode 5 variant 0 centre both players.
		if(mode >= 4 && (mode != 5 || variant != 0))
			playerX[n] = 0;
		cooldown[n] = 0;
		if(n == servingSide)
		{
			// An AI server waits 2 s before its first input; both servers start in the serve
			// stance, animation 4.
			if(isAi[n])
				cooldown[n] = 2000;
			setAnimation(n, 4, true);
		}// if
		else
			setAnimation(n, 0, true);
	}// setupPlayer

	private void updatePlayer(int n)
	{
		// Clears and refills the intent flags; in states 3 and 4 it also moves the player.
		updateIntent(n);
		switch(playerState[n])
		{
			case 0:
			{
				if(servingSide == n)
				{
					boolean b = false;
					boolean b2 = false;
					// In phases 2 and 4 the server moves within x 640 to 2336, otherwise within
					// -2336 to -640. Moving right lowers x, because project draws larger x further
					// left.
					if((servingSide == n && (servePhase == 2 || servePhase == 4)) || (servingSide != n && (servePhase == 1 || servePhase == 3)))
					{
						if(movingRight[n] && playerX[n] > 640)
							b = true;
						else if(movingLeft[n] && playerX[n] < 2336)
							b2 = true;
					}// if
					else
					{
						if(movingRight[n] && playerX[n] > -2336)
							b = true;
						else if(movingLeft[n] && playerX[n] < -640)
							b2 = true;
					}// else
					if(b)
					{
						playerX[n] -= 96;
						// Walk animations 8 and 9 are only shown for bottomSide, because setAnimation
						// ignores ids above 7 for topSide.
						if(n == bottomSide && frameCounts[8] != 0)
						{
							setAnimation(n, 8, false);
							advanceAnimation(n);
						}// if
					}// if
					else if(b2)
					{
						playerX[n] += 96;
						if(n == bottomSide && frameCounts[9] != 0)
						{
							setAnimation(n, 9, false);
							advanceAnimation(n);
						}// if
					}// else
					else
					{
						setAnimation(n, 0, true);
						animFrame[n] = 0x10;
					}// else
					if(n == topSide)
					{
						// The held ball stays 320 units beside the server and 64 toward the net as
						// the server walks.
						ballX = playerX[n] + 320;
						ballY = playerY[n] - 64;
					}// if
					else
					{
						ballX = playerX[n] - 320;
						ballY = playerY[n] + 64;
					}// else
					// When the timer runs out with the ball held at 640, the server bounces it: a
					// downward speed and one unit lower, so phase 1 starts stepping it.
					serveTimer -= game.elapsedMillis;
					if(serveTimer < 0 && ballAltitude == 640)// serve toss
					{
						serveTimer = 1500 + GameSettings.random(2000);
						verticalSpeed = -128;
						--ballAltitude;
					}// if
					if(wantsStrike[n])
					{
						playerState[n] = 1;
						powerMeter = 0;
						ballAltitude = 640;
						// hitter is cleared before the toss so setShot accepts it. setShot then
						// makes this side the hitter, so it is cleared again, letting the serve
						// hit through as well.
						hitter = -1;
						setShot(n, 2, 2, 0, 0, 240, false);
						hitter = -1;
						setAnimation(n, 4, true);
					}// if
					break;
				}// if
				// The receiver keeps animating and joins the rally once the serve is in flight
				// (phase 3).
				advanceAnimation(n);
				if(phase == 3)
				{
					playerState[n] = 3;
					setAnimation(n, 0, true);
				}// if
				break;
			}// case 0
			case 1:// toss
			{
				// A positive vertical speed means the ball is rising; the player is meant to swing
				// near the top, where power peaks.
				if(verticalSpeed > 0)
					powerMeter += 16;
				else
					powerMeter -= 16;
				advanceAnimation(n);
				if(animFrame[n] > 0x10)
					animFrame[n] = 0x10;
				// If the ball falls back below 960 before a swing, the toss is dropped and the
				// ball returns to being held.
				if(verticalSpeed < 0 && ballAltitude < 960)
				{
					playerState[n] = 0;
					phase = 1;
					setAnimation(n, 0, true);
					break;
				}// if
				if(wantsStrike[n])
					playerState[n] = 2;
				break;
			}// case 1
			case 2:// serve swing
			{
				advanceAnimation(n);
				// The ball is struck once the swing passes frame 3 (48 = 3 << 4) and only while
				// still in the toss phase; setShot moves the phase to 3, so this fires once.
				if(animFrame[n] > 48 && phase == 2)// serve hit
				{
					// AI power is 60 + 2 * skill + random(10): skill 9 gives 78 upward.
					if(isAi[n])
						powerMeter = 60 + (skill[playerIds[n]] << 1) + GameSettings.random(10);
					if(powerMeter >= 100)
						spinFlag = true;
					else
						spinFlag = false;
					// Power 80 gives speed 170 + 5 = 175 and lift 134 + 5 = 139.
					int n2 = 170 + (powerMeter >> 4);
					int n3 = 134 + (powerMeter >> 4);
					int n4 = 0;
					// Base heading for the court in use, nudged by the direction error below.
					if(servePhase == 1)
						n4 = 118;
					else if(servePhase == 2)
						n4 = 138;
					else if(servePhase == 3)
						n4 = 10;
					else
						n4 = 246;
					// Direction error is random in [0, 4 - skill / 4), to either side at random.
					// Higher skill narrows the spread.
					int n5 = GameSettings.random(4 - (skill[playerIds[n]] >> 2));
					if(GameSettings.random(2) == 0)
						n5 = -n5;
					setShot(n, 3, 3, n4 + n5, n2, n3, true);
				}// serve hit
				if(animFrame[n] == 0)// serve over
				{
					playerState[n] = 3;
					setAnimation(n, 0, true);
				}// if
				break;
			}// case 2
			case 3:
			{
				if(movingBack[n])
					setAnimation(n, 7, false);
				else if(movingForward[n])
					setAnimation(n, 7, false);
				else if(movingRight[n])
					setAnimation(n, 6, false);
				else if(movingLeft[n])
					setAnimation(n, 5, false);
				else
				{
					setAnimation(n, 0, true);
					animFrame[n] = 0x10;
				}// else
				advanceAnimation(n);
				// A strike or lob picks animation 1 or 2 from which side of the predicted ball the
				// player stands on; a smash uses animation 3.
				if(wantsStrike[n] || wantsLob[n])
				{
					playerState[n] = 4;
					if((n == topSide && playerX[n] > predictX) || (n != topSide && playerX[n] < predictX))
						setAnimation(n, 1, true);
					else
						setAnimation(n, 2, true);
					if(wantsStrike[n])
						shotType[n] = 1;
					else
						shotType[n] = 2;
				}// if
				else if(wantsSmash[n])
				{
					playerState[n] = 4;
					setAnimation(n, 3, true);
					shotType[n] = 0;
				}// if
				break;
			}// case 3
			case 4:
			{
				advanceAnimation(n);
				// Contact is possible once the swing reaches frame 1, for the side that did not
				// hit last, while the rally is live.
				if(n != hitter && rallyActive && ((animation[n] == 1 && animFrame[n] >= 0x10) || (animation[n] == 2 && animFrame[n] >= 0x10) || (animation[n] == 3 && animFrame[n] >= 0x10)))
				{
					// The ball must have reached or passed the player's depth, and the Manhattan
					// distance / 16 must be under 80, that is under 1280 court units.
					if(((n == topSide && ballY <= playerY[n]) || (n != topSide && ballY >= playerY[n]))
							&& ((Math.abs(playerX[n] - ballX) + Math.abs(playerY[n] - ballY)) >> 4) < 80)
					{
						// A human return re-arms the AI's strike decision.
						if(!isAi[n])
							canReturn = true;
						hitBall(n);
					}// if
					break;
				}// if
				if(animFrame[n] == 0)// swing over
				{
					playerState[n] = 3;
					setAnimation(n, 0, true);
				}// if
				break;
			}// case 4
			case 5:// celebration
			{
				advanceAnimation(n);
				// animFrame reaching 0 marks the end of one pass; celebrationLoops counts the
				// passes left before the idle pose.
				if(animFrame[n] == 0)
				{
					--celebrationLoops;
					if(celebrationLoops > 0)
						setAnimation(n, animation[n], true);
				}// if
				if(celebrationLoops <= 0)
				{
					setAnimation(n, 0, true);
					animFrame[n] = 0x10;
				}// if
				break;
			}// case 5
		}// switch
	}// updatePlayer

	private void hitBall(int n)
	{
		// n2 is the ticks since frame 1 of the swing and n3 is the length of the window from frame
		// 1 to the last frame. For animation 1 (5 frames, speed 7), n3 = (64 - 16) * 7 = 336, and
		// animFrame 0x20 gives n2 = 16 * 7 = 112.
		int n2 = 0;
		int n3 = 0;
		if(animation[n] == 1)
		{
			n2 = (animFrame[n] - 0x10) * frameSpeeds[animation[n]];
			n3 = ((frameCounts[animation[n]] - 1 << 4) - 0x10) * frameSpeeds[animation[n]];
		}// if
		else if(animation[n] == 2)
		{
			n2 = (animFrame[n] - 0x10) * frameSpeeds[animation[n]];
			n3 = ((frameCounts[animation[n]] - 1 << 4) - 0x10) * frameSpeeds[animation[n]];
		}// if
		else
		{
			n2 = (animFrame[n] - 0x10) * frameSpeeds[animation[n]];
			n3 = ((frameCounts[animation[n]] - 1 << 4) - 0x10) * frameSpeeds[animation[n]];
		}// else
		// A swing that reaches the ball past the window produces no shot.
		if(n2 < n3)
		{
			int n4 = 0;
			// The window is split in quarters. Hits in the first or last quarter go wide (±648
			// plus up to 1296), the middle quarters near the centre, and the mirror image is used
			// for the other side or swing. With n3 = 336, n2 = 112 is in the second quarter.
			if(n == topSide)
			{
				if(animation[n] == 1)
				{
					if(n2 < n3 >> 2)
						n4 = -(648 + GameSettings.random(1296));
					else if(n2 < n3 >> 1)
						n4 = -648 + GameSettings.random(1296);
					else if(n2 < (n3 >> 1) + (n3 >> 2))
						n4 = GameSettings.random(1296);
					else
						n4 = 648 + GameSettings.random(1296);
				}// if
				else if(n2 < n3 >> 2)
					n4 = 648 + GameSettings.random(1296);
				else if(n2 < n3 >> 1)
					n4 = -648 + GameSettings.random(1296);
				else if(n2 < (n3 >> 1) + (n3 >> 2))
					n4 = -GameSettings.random(1296);
				else
					n4 = -(648 + GameSettings.random(1296));
			}// if
			else if(animation[n] == 1)
			{
				if(n2 < n3 >> 2)
					n4 = 648 + GameSettings.random(1296);
				else if(n2 < n3 >> 1)
					n4 = -648 + GameSettings.random(1296);
				else if(n2 < (n3 >> 1) + (n3 >> 2))
					n4 = -GameSettings.random(1296);
				else
					n4 = -(648 + GameSettings.random(1296));
			}// if
			else if(n2 < n3 >> 2)
				n4 = -(648 + GameSettings.random(1296));
			else if(n2 < n3 >> 1)
				n4 = -648 + GameSettings.random(1296);
			else if(n2 < (n3 >> 1) + (n3 >> 2))
				n4 = GameSettings.random(1296);
			else
				n4 = 648 + GameSettings.random(1296);
			// Depth 1872 plus random(3744) into the opponent's half; the topSide hitter aims at
			// negative y.
			int n5 = 1872 + GameSettings.random(3744);
			if(n == topSide)
				n5 = -n5;
			// Heading from the ball toward the chosen target point.
			short n6 = GameSettings.angleTo(n4 - ballX, ballY - n5);
			if(shotType[n] == 1)
			{
				// Strength 9 gives speed 145 + 18 = 163 and lift 240 - 27 = 213, so stronger
				// players hit flatter and faster.
				int n7 = 145 + (strength[playerIds[n]] << 1);
				int n8 = 240 - ((strength[playerIds[n]] << 1) + strength[playerIds[n]]);
				// Playing the shot shown in the hint bubble gives a human a chance of a spin ball:
				// 1 in 32 for a strike, 1 in 3 for a lob or smash.
				if(!isAi[n] && bubbleIndex == shotType[n] && GameSettings.random(32) == 0)
					spinFlag = true;
				else
					spinFlag = false;
				setShot(n, 1, 4, n6, n7, n8, true);
			}// if
			else if(shotType[n] == 2)
			{
				int n9 = 95 + GameSettings.random(20);
				int n10 = 320;
				if(!isAi[n] && bubbleIndex == shotType[n] && GameSettings.random(3) == 0)
					spinFlag = true;
				else
					spinFlag = false;
				setShot(n, 1, 4, n6, n9, n10, true);
			}// if
			else// smash
			{
				// A smash starts higher, at 960, with extra lift that shrinks as strength grows.
				ballAltitude = 960;
				// With strength 9 the smash speed is 238 plus random(20) and the lift is 110 - 18
				// = 92.
				int n11 = 220 + GameSettings.random(20);
				int n12 = 110;
				n11 += strength[playerIds[n]] << 1;
				n12 -= strength[playerIds[n]] << 1;
				if(!isAi[n] && bubbleIndex == shotType[n] && GameSettings.random(3) == 0)
					spinFlag = true;
				else
					spinFlag = false;
				setShot(n, 1, 4, n6, n11, n12, true);
			}// else
			// Timed practice scores 5 for the hinted shot and 1 otherwise; hint-shot practice
			// scores 5 for the hinted shot and ends the session on any other.
			if(mode == 4)
			{
				if(subMode == 1)
				{
					if(bubbleIndex == shotType[n])
						gameScore[n] += 5;
					else
						++gameScore[n];
				}// if
				else if(subMode == 2 && bubbleIndex == shotType[n])
					gameScore[n] += 5;
				else if(subMode == 2)
					scorePoint();
			}// if
			// The hitter waits (16 - agility) * 64 ms plus up to 199, and the other side half the
			// base: agility 11 gives 320 and 160 ms before random.
			cooldown[n] = 16 - agility[playerIds[n]] << 6;
			cooldown[n] += GameSettings.random(200);
			n = (n + 1 & 1);
			cooldown[n] = 16 - agility[playerIds[n]] << 5;
			cooldown[n] += GameSettings.random(200);
		}// if
	}// hitBall

	private void updateIntent(int n)
	{
		// All intent flags are cleared every frame, so a flag lasts only one frame unless set
		// again.
		wantsSmash[n] = false;
		movingBack[n] = false;
		movingForward[n] = false;
		wantsStrike[n] = false;
		movingLeft[n] = false;
		movingRight[n] = false;
		wantsLob[n] = false;
		wantsDefend[n] = false;
		wantsRecover[n] = false;
		// Spin is read before the cooldown check, so it still works while the side is cooling down
		// after a hit.
		if((phase == 3 || phase == 4) && !isAi[n])// spin control
		{
			// spinDirection allows one spin direction per shot: after a defend, a recover is
			// refused, and the reverse, until setShot resets the counter to 0.
			if((game.rightHeld || game.keysPressed[5]) && spinDirection[n] <= 0)
			{
				spinDirection[n] = -1;
				wantsDefend[n] = true;
			}
			else if((game.leftHeld || game.keysPressed[6]) && spinDirection[n] >= 0)
			{
				spinDirection[n] = 1;
				wantsRecover[n] = true;
			}//if
		}// if
		// While cooling down, neither keys nor AI decisions are taken, and the player stays still.
		if(cooldown[n] > 0)
		{
			cooldown[n] -= game.elapsedMillis;
			return;
		}// if
		switch(playerState[n])
		{
			case 0:// serve
			{
				if(!isAi[n])
				{
					if(game.rightHeld)
						movingRight[n] = true;
					else if(game.leftHeld)
						movingLeft[n] = true;
					// Each press is consumed on use, so one press gives one strike; the 50 ms
					// cooldown spaces out presses.
					if(game.keysPressed[4])
					{
						game.keysPressed[4] = false;
						wantsStrike[n] = true;
						cooldown[n] = 50;
					}// if
					break;
				}// if
				// An AI server strikes after a random 200 to 399 ms.
				if(servingSide == n)
				{
					wantsStrike[n] = true;
					cooldown[n] = 200 + GameSettings.random(200);
				}// if
				break;
			}// case 0
			case 1:// after toss
			{
				if(isAi[n])
				{
					wantsStrike[n] = true;
				}// if
				else if(game.keysPressed[4])
				{
					game.keysPressed[4] = false;
					wantsStrike[n] = true;
				}// if
				break;
			}// case 1
			case 3:
			case 4:
			{
				if(playerState[n] == 3)
				{
					// Key 4 strikes, key 7 lobs and key 1 smashes; the AI strikes once the ball is
					// within 200 * 16 = 3200 Manhattan units and canReturn allows it.
					if(!isAi[n])
					{
						if(game.keysPressed[4])
						{
							game.keysPressed[4] = false;
							wantsStrike[n] = true;
						}// if
						else if(game.keysPressed[7])
						{
							game.keysPressed[7] = false;
							wantsLob[n] = true;
						}// if
						else if(game.keysPressed[1])
						{
							game.keysPressed[1] = false;
							wantsSmash[n] = true;
						}// if
					}// if
					else if(n != hitter && rallyActive && canReturn && ((Math.abs(playerX[n] - ballX) + Math.abs(playerY[n] - ballY)) >> 4) < 200)
					{
						wantsStrike[n] = true;
						canReturn = false;
					}// if
				}// if
				int n4;
				int n5;
				// Since n is not the hitter, this follows the predicted spot until the ball's
				// second bounce; after that, or for the side that just hit, it heads back to a
				// baseline spot at ±400, ±7008.
				if(n != hitter && (n == hitter || bounceCount <= 1))// move towards the expected return position
				{
					n4 = targetPosX[n];
					n5 = targetPosY[n];
				}// if
				else// back to the base line
					if(n == topSide)
					{
						n4 = 400;
						n5 = 7008;
					}// if
					else
					{
						n4 = -400;
						n5 = -7008;
					}// else
				// Step per frame is 96 + 4 * agility, for example 140 for agility 11; the dead
				// zone of one step stops the player jittering around the target.
				final int n6 = 96 + (agility[playerIds[n]] << 2);
				if(playerX[n] > n4 + n6)
				{
					movingRight[n] = true;
					playerX[n] -= n6;
				}// if
				else if(playerX[n] < n4 - n6)
				{
					movingLeft[n] = true;
					playerX[n] += n6;
				}// else if
				if(playerY[n] > n5 + n6)
				{
					movingBack[n] = true;
					playerY[n] -= n6;
				}// if
				else if(playerY[n] < n5 - n6)
				{
					movingForward[n] = true;
					playerY[n] += n6;
				}// else if
				break;
			}// case 3 case 4
		}// switch playerState
	}// updateIntent

	/**
	 * Sets animation id for the side given. A restart is forced when restart is true or the
	 * current frame is past the new clip's end. Backward clips start on their last sub-frame.
	 */
	private void setAnimation(int side, int id, boolean restart)
	{
		// topSide has no sheet rows for ids above 7, so such requests are ignored.
		if(side == topSide && id > 7)
			return;
		animation[side] = id;
		if(restart || animFrame[side] >> 4 >= frameCounts[id])
		{
			// A five-frame backward clip starts at (5 << 4) - 1 = 79.
			if(frameTypes[id] == 1)
				animFrame[side] = (frameCounts[id] << 4) - 1;
			else
				animFrame[side] = 0;
		}// if
		animSpeed[side] = frameSpeeds[id];
	}// setAnimation

	private void advanceAnimation(int n)
	{
		// Ping-pong clips turn around at either end and step back once, so the frame stays inside
		// the clip.
		if(frameTypes[animation[n]] == 2)
		{
			animFrame[n] += animSpeed[n];
			if((animSpeed[n] > 0 && animFrame[n] >> 4 >= frameCounts[animation[n]]) || (animSpeed[n] < 0 && animFrame[n] < 0))
			{
				animSpeed[n] = -animSpeed[n];
				animFrame[n] += animSpeed[n];
			}// if
		}// if
		else if(frameTypes[animation[n]] == 1)
		{
			animFrame[n] -= animSpeed[n];
			if(animFrame[n] < 0)
				animFrame[n] = (frameCounts[animation[n]] << 4) - 1;
		}// if
		else
		{
			// Forward clips wrap to exactly 0, which updatePlayer reads as the end of a swing or
			// serve.
			animFrame[n] += animSpeed[n];
			if(animFrame[n] >> 4 >= frameCounts[animation[n]])
				animFrame[n] = 0;
		}// else
	}// advanceAnimation

	private void awardPoint(int n)
	{
		if(mode < 4)
		{
			// Normal game: from 3 against fewer, or from advantage (4), the game is won; a point
			// against advantage returns to deuce (4-3 becomes 3-3); any other point adds one.
			int n2 = n + 1 & 1;
			pointScored = true;
			if(!tiebreak)
			{
				if(gameScore[n] == 3 && gameScore[n2] < 3)
					scorePoint();
				else if(gameScore[n] == 4)
					scorePoint();
				else if(gameScore[n2] == 4)
					--gameScore[n2];
				else
					++gameScore[n];
			}// if
			else
			{
				// Tiebreak points add to the 100 base, and the serve passes whenever the countdown
				// runs out.
				++gameScore[n];
				--tiebreakCount;
				if(tiebreakCount <= 0)
				{
					// Changing server moves servePhase to the matching court in the other pair (1
					// and 4, 2 and 3); endPoint(false) then steps to the next court in that pair.
					++servingSide;
					servingSide &= 1;
					if(servePhase == 1)
						servePhase = 4;
					else if(servePhase == 2)
						servePhase = 3;
					else if(servePhase == 3)
						servePhase = 2;
					else if(servePhase == 4)
						servePhase = 1;
					tiebreakCount = 2;
					endPoint(false);
				}// if
				// A tiebreak needs seven points and a two-point lead: 107-105 wins, 107-106 plays
				// on.
				if(gameScore[n] >= 107 && gameScore[n2] <= gameScore[n] - 2)
					scorePoint();
			}// else
		}// if
	}// awardPoint

	private void scorePoint()
	{
		int setWon = 0;
		int matchOver = 0;
		int winner;
		if(mode < 4)
		{
			// awardPoint calls this only while the point winner is ahead in gameScore, so the
			// comparison finds them.
			if(gameScore[0] > gameScore[1])
				winner = 0;
			else
				winner = 1;
			int loser = winner + 1 & 1;
			// Shows the game result for 4 s before update resumes play or moves on.
			state = 2;
			stateTimer = 4000;
			++setScore[winner];
			requestMessage(StringTable.playerSchaaf + playerIds[winner], StringTable.winsGame, game.centerY, 4000, 2);
			if(!tiebreak)
			{
				// A normal set goes to a tiebreak at 6-6 and is won at 6 with at most 4 against or
				// at 7 with at most 5. A deciding set plays on to 8-8 before its tiebreak and is
				// also won at 8-6 or 9-7.
				if(!decidingSet)
				{
					if(setScore[winner] == 6 && setScore[loser] == 6)
					{
						tiebreak = true;
						tiebreakCount = 1;
						tiebreakStartSide = servingSide;
						requestMessage(StringTable.tieBreak, -1, game.centerY, 6000, 4);
					}// if
					else if(setScore[winner] == 6 && setScore[loser] <= 4 || setScore[winner] == 7 && setScore[loser] <= 5)// set won
						setWon = 1;
				}// if
				else if(setScore[winner] == 8 && setScore[loser] == 8)
				{
					tiebreak = true;
					tiebreakCount = 1;
					tiebreakStartSide = servingSide;
					requestMessage(StringTable.tieBreak, -1, game.centerY, 6000, 4);
				}// if
				else if(setScore[winner] == 6 && setScore[loser] <= 4 || setScore[winner] == 7 && setScore[loser] <= 5 || setScore[winner] == 8 && setScore[loser] <= 6 || setScore[winner] == 9
						&& setScore[loser] <= 7)// set won
					setWon = 1;
			}// if
			else
				setWon = 1;
			if(setWon != 0)
			{
				requestMessage(StringTable.playerSchaaf + playerIds[winner], StringTable.winsSet, game.centerY, 6000, 3);
				// Reaching the sets needed ends the match; the match message at level 3 replaces
				// the set message, and state 3 runs 5 s before the results.
				if(++setsWon[winner] == setsToWinOptions[setIndex])
				{
					matchOver = 1;
					if(!isAi[winner])
						matchWon = true;
					requestMessage(StringTable.playerSchaaf + playerIds[winner], StringTable.wins, game.centerY, 6000, 3);
					state = 3;
					stateTimer = 5000;
				}// if
				// Records the finished set's games before setScore is cleared. setsPlayed must stay
				// below 6.
				setHistory[setsPlayed][0] = setScore[0];
				// setsPlayed counts finished sets; the deciding flag is worked out again for the
				// next set, the same way reset does.
				setHistory[setsPlayed][1] = setScore[1];
				++setsPlayed;
				if(setsPlayed + 1 >= setsToWinOptions[setIndex])
					decidingSet = true;
				else
					decidingSet = false;
				setScore[1] = 0;
				setScore[0] = 0;
			}// if
		}// if
		else
		{
			// Practice has no games: topSide counts as winner unless the player beats the stored
			// high score in mode 4, which gives bottomSide the celebration.
			winner = topSide;
			stateTimer = 2000;
			if(mode == 4)
			{
				if(gameScore[1] > game.controller.highScores[subMode])
				{
					winner = bottomSide;
					setWon = 1;
					requestMessage(StringTable.newHighScore, -1, game.centerY, 3000, 3);
					stateTimer = 4000;
				}// if
				else if(subMode == 1)
					requestMessage(StringTable.outOfTime, -1, game.centerY, 3000, 3);
				else if(subMode == 2)
					requestMessage(StringTable.youLose, -1, game.centerY, 3000, 3);
			}// if
			state = 3;
		}// else
		// Refreshes the scoreboard copies so the finished game shows during the pause.
		saveScores();
		// Only bottomSide has the celebration rows (ids 10 and 11). celebrationLoops counts the
		// remaining loops of the animation.
		if(winner == bottomSide)// celebration
		{
			playerState[winner] = 5;
			celebrationLoops = 0;
			// Winning the match at controller stage 3 in mode 0 or 1 plays animation 10 five
			// times, another match win plays 11 three times, and a set win plays 11 twice.
			if(matchOver != 0)
			{
				if(game.controller.stage == 3 && (mode == 0 || mode == 1))
				{
					setAnimation(winner, 10, true);
					celebrationLoops = 5;
				}// if
				else
				{
					setAnimation(winner, 11, true);
					celebrationLoops = 3;
				}// else
			}// if
			else if(setWon != 0)
			{
				setAnimation(winner, 11, true);
				celebrationLoops = 2;
			}// else if
		}// if
	}// scorePoint

	private void startRally()
	{
		// A new point holds the ball (phase 1) beside the server at 640 and re-arms rally play and
		// the AI.
		phase = 1;
		rallyActive = true;
		spinFlag = false;
		canReturn = true;
		if(servingSide == topSide)
		{
			ballX = playerX[servingSide] + 320;
			ballY = playerY[servingSide] - 64;
		}// if
		else
		{
			ballX = playerX[servingSide] - 320;
			ballY = playerY[servingSide] + 64;
		}// if
		ballAltitude = 640;
		ballAngle = 0;
		ballSpeed = 0;
		verticalSpeed = 0;
		// -1 marks that no landing has been predicted yet.
		predictX = -1;
		predictY = -1;
		landX = -1;
		landY = -1;
	}// startRally

	private void updateBall()
	{
		// Set when the ball bounces this frame; the in or out and scoring checks below run only on
		// bounce frames.
		boolean b = false;
		switch(phase)
		{
			case 1:// ball held for serve
			{
				// A held ball stays still until the server bounces it, then bounces off the ground
				// and is caught at 640.
				if(ballAltitude < 640)
					stepBall();
				if(ballAltitude <= 0)
				{
					ballAltitude = -ballAltitude;
					verticalSpeed = -verticalSpeed;
				}// if
				if(ballAltitude > 640)
				{
					ballAltitude = 640;
					verticalSpeed = 0;// catch ball
				}// if
				break;
			}// case 1
			case 2:// toss
			{
				stepBall();
				break;
			}// case 2
			case 3:// serve
			case 4:// rally stroke
			{
				// The position before the step is kept so a ball that meets the net can be put
				// back on its own side.
				final int savedBallX = ballX;
				final int savedBallAltitude = ballAltitude;
				final int savedBallY = ballY;
				stepBall();
				// Before the first bounce, holding a spin key first removes the old spin from the
				// heading and from the receiver's target, then changes spin by spinTable and
				// applies it again. A strike (256) with defend from 0 gives spin -256: heading
				// changes by 1 and the receiver's target and predictX by -128.
				if(bounceCount == 0 && (wantsDefend[hitter] || wantsRecover[hitter]))
				{
					if(hitter == bottomSide)
						ballAngle -= spin / 256;
					else
						ballAngle += spin / 256;
					targetPosX[(hitter + 1 & 1)] -= spin / 2;
					predictX -= spin / 2;
					if(wantsDefend[hitter])
						spin -= spinTable[shotType[hitter]];
					else
						spin += spinTable[shotType[hitter]];
					if(hitter == bottomSide)
						ballAngle += spin / 256;
					else
						ballAngle -= spin / 256;
					targetPosX[(hitter + 1 & 1)] += spin / 2;
					predictX += spin / 2;
				}// if
				// Crossing y = 0 below altitude 320 is a net ball: the ball is stopped on the
				// hitter's side and drops from there.
				if(((savedBallY > 0 && ballY < 0) || (savedBallY < 0 && ballY > 0)) && ballAltitude < 320)// into the net
				{
					ballX = savedBallX;
					ballAltitude = savedBallAltitude;
					ballY = savedBallY;
					ballSpeed = 0;
					if(verticalSpeed > 0)
						verticalSpeed = 0;
					rallyActive = false;
					if(mode < 4 || (mode == 5 && variant == 0))
					{
						if(phase == 3)
						{
							if(mode < 4)
							{
								// In a match a second net serve loses the point; mode 5 variant 0
								// only marks a fault so the serve is repeated.
								if(++faultCount > 1)// double fault
								{
									awardPoint(servingSide + 1 & 1);
									requestMessage(StringTable.doubleFault, -1, game.centerY, 2000, 1);
								}// if
								else
									requestMessage(StringTable.fault, -1, game.centerY, 2000, 1);
							}// if
							else
							{
								faultCount = 1;
								requestMessage(StringTable.fault, -1, game.centerY, 2000, 1);
							}// else
						}// if
						else
							awardPoint(hitter + 1 & 1);
					}// if
				}// if net
				// The ball bounces only if falling faster than 64 per frame; slower, it rolls and
				// loses half its speed each frame until ballSpeed >> 1 is 0, when phase 0 ends the
				// point.
				if(ballAltitude <= 0)// hit the ground
				{
					if(verticalSpeed < -64)
					{
						ballSpeed >>= 1;
						ballAltitude = -ballAltitude;
						// Damping by surface: theme 1 keeps half the fall speed, theme 2 keeps
						// 7/16, others 5/8; a fall of -200 bounces back at 125 on theme 0.
						if(theme == 1)
							verticalSpeed = -(verticalSpeed >> 1);
						else if(theme == 2)
							verticalSpeed = -((verticalSpeed >> 1) - (verticalSpeed >> 4));
						else
							verticalSpeed = -((verticalSpeed >> 1) + (verticalSpeed >> 3));
						b = true;
						++bounceCount;
						break;
					}// if
					ballAltitude = 0;
					verticalSpeed = 0;
					ballSpeed >>= 1;
					if(ballSpeed >> 1 == 0)
						phase = 0;
				}// if
				break;
			}// case 3 case 4
		}// switch phase
		// Line calls happen only on a bounce while the rally is live; rallyActive false stops a
		// second call on later bounces.
		if(b && rallyActive)
		{
			if(phase == 3)
			{
				if(bounceCount == 1)// serve must land in the service box
				{
					boolean out = false;
					switch(servePhase)
					{
						case 1:
							// Each court has its own service box: within 4032 of the net on the
							// receiver's half and on one side of the centre line, out to the 2592
							// sideline.
							if(!(ballY >= -4032 && ballY < 0 && ballX <= 2592 && ballX >= 0))
								out = true;
							break;
						case 2:
							if(!(ballY >= -4032 && ballY < 0 && ballX >= -2592 && ballX <= 0))
								out = true;
							break;
						case 3:
							if(!(ballY <= 4032 && ballY > 0 && ballX <= 2592 && ballX >= 0))
								out = true;
							break;
						case 4:
							if(!(ballY <= 4032 && ballY > 0 && ballX >= -2592 && ballX <= 0))
								out = true;
							break;
					}// switch
					if(out)
					{
						if(mode < 4)
						{
							rallyActive = false;
							++faultCount;
							if(faultCount > 1)
							{
								awardPoint(servingSide + 1 & 1);
								requestMessage(StringTable.doubleFault, -1, game.centerY, 2000, 1);
							}// if
							else
							{
								requestMessage(StringTable.fault, -1, game.centerY, 2000, 1);
								game.sound.play(SoundManager.outBeep, 128, 1);
							}// else
						}// if
						else if(mode == 5 && variant == 0)
						{
							rallyActive = false;
							faultCount = 1;
							requestMessage(StringTable.fault, -1, game.centerY, 2000, 1);
							game.sound.play(SoundManager.outBeep, 128, 1);
						}// else if
					}// if
					else
						faultCount = 0;
				}// if
				else if(bounceCount == 2)// ace
				{
					if(mode == 4 && subMode == 2)
						scorePoint();
					rallyActive = false;
					// A serve that bounces twice with no return is an ace for the server.
					if(mode < 4)
					{
						awardPoint(servingSide);
						aces[servingSide]++;
						requestMessage(StringTable.ace, -1, game.centerY, 2000, 1);
					}// if
				}// else if
			}// if
			else if(phase == 4 && (mode < 4 || (mode == 5 && variant == 0)))
			{
				if(bounceCount == 1)
				{
					if(hitter == topSide)
					{
						// A rally shot must first land in the opponent's half, within ±2592 across
						// and 7488 deep; otherwise the other side wins the point.
						if(ballY < -7488 || ballY >= 0 || ballX > 2592 || ballX < -2592)// out
						{
							rallyActive = false;
							awardPoint(bottomSide);
							if(messageId != StringTable.out)
							{
								requestMessage(StringTable.out, -1, game.centerY, 2000, 1);
								game.sound.play(SoundManager.outBeep, 128, 1);
							}// if
						}// if
					}// if
					else if(ballY > 7488 || ballY <= 0 || ballX > 2592 || ballX < -2592)// out
					{
						rallyActive = false;
						awardPoint(topSide);
						if(messageId != StringTable.out)
						{
							requestMessage(StringTable.out, -1, game.centerY, 2000, 1);
							game.sound.play(SoundManager.outBeep, 128, 1);
						}// if
					}// else if
				}// if
				else if(bounceCount > 1)
				{
					// A second bounce with no return gives the point to the hitter.
					rallyActive = false;
					awardPoint(hitter);
				}// else if
			}// else if
		}// if
		if(mode == 4 && subMode == 0 && hitter != -1 && b && !isAi[hitter] && bounceCount == 1)// target practice scoring
		{
			short s = 0;
			// Manhattan distance / 16 scores the first bounce: under 40 gives 100, under 70 gives
			// 50, under 110 gives 25. A miss of 500 across and 300 deep gives 800 >> 4 = 50, so 50
			// points.
			int distance = Math.abs(targetX - ballX) + Math.abs(targetY - ballY) >> 4;
			if(distance < 40)
			{
				gameScore[1] += 100;
				s = StringTable.hundredPoints;
			}// if
			else if(distance < 70)
			{
				gameScore[1] += 50;
				s = StringTable.fiftyPoints;
			}// else if
			else if(distance < 110)
			{
				gameScore[1] += 25;
				s = StringTable.twentyFivePoints;
			}// else if
			if(s != 0)
				requestMessage(s, -1, game.centerY + game.fontHeight, 2000, 1);
		}// if
	}// updateBall

	private void stepBall()
	{
		boolean b = false;
		ballX += (GameSettings.sin(ballAngle) * ballSpeed) >> 8;
		ballY += (GameSettings.cos(ballAngle) * ballSpeed) >> 8;
		ballAltitude += verticalSpeed;
		// Gravity acts only above altitude 64.
		if(ballAltitude > 64)
			verticalSpeed -= 32;
		// Side walls at ±4400 reflect the heading on the 256-step circle; a heading of 40 becomes
		// -40, which the mask below turns into 216.
		if(ballX < -4400 || ballX > 4400)
		{
			if(ballAngle < 64)
				ballAngle = -ballAngle;
			else if(ballAngle < 128)
				ballAngle = 192 - (ballAngle - 64);
			else if(ballAngle < 192)
				ballAngle = -(ballAngle - 128);
			else
				ballAngle = 64 - (ballAngle - 192);
			b = true;
		}// if
		// Only the far end has a back wall, at y 9800.
		if(ballY > 9800)
		{
			if(ballAngle < 64)
				ballAngle = 128 - ballAngle;
			else if(ballAngle < 128)
				ballAngle = 128 - ballAngle;
			else if(ballAngle < 192)
				ballAngle = -(ballAngle - 128);
			else
				ballAngle = 128 + (256 - ballAngle);
			b = true;
		}// if
		// After a wall hit the speed halves and the ball takes one step in its new heading so it
		// leaves the wall.
		if(b)
		{
			ballAngle &= 0xff;
			ballSpeed >>= 1;
			ballX += (GameSettings.sin(ballAngle) * ballSpeed) >> 8;
			ballY += (GameSettings.cos(ballAngle) * ballSpeed) >> 8;
		}// if
	}// stepBall

	private void predictLanding()
	{
		// Runs the flight on the real fields and then restores them; it ends because setShot
		// raises the ball to at least 640 and gravity pulls it down above 64.
		final int savedBallX = ballX;
		final int savedBallAltitude = ballAltitude;
		final int savedBallY = ballY;
		final int savedVerticalSpeed = verticalSpeed;
		do
		{
			ballX += (GameSettings.sin(ballAngle) * ballSpeed) >> 8;
			ballY += (GameSettings.cos(ballAngle) * ballSpeed) >> 8;
			ballAltitude += verticalSpeed;
			if(ballAltitude > 64)
				verticalSpeed -= 32;
		}
		while(ballAltitude >= 0);
		landX = ballX;
		landY = ballY;
		// A stroke 1 shot adds three more ground steps and stroke 3 five, with speed and heading
		// unchanged; stroke 2 uses the landing point itself.
		if(stroke != 2)
		{
			int n4;
			if(stroke == 1)
				n4 = 3;
			else
				n4 = 5;
			do
			{
				ballX += (GameSettings.sin(ballAngle) * ballSpeed) >> 8;
				ballY += (GameSettings.cos(ballAngle) * ballSpeed) >> 8;
			}
			while(--n4 > 0);
		}// if
		// Walls are not simulated here, so a shot that would rebound off a wall is predicted
		// beyond it.
		predictX = ballX;
		predictY = ballY;
		ballX = savedBallX;
		ballAltitude = savedBallAltitude;
		ballY = savedBallY;
		verticalSpeed = savedVerticalSpeed;
	}// predictLanding

	private void updateTimers()
	{
		// The hint bubble shows while bubbleTimer is above 0; it is clamped at 0.
		if(bubbleTimer > 0)
		{
			bubbleTimer -= game.elapsedMillis;
			if(bubbleTimer < 0)
				bubbleTimer = 0;
		}// if

		if(messageId != -1)
		{
			messageTimer -= game.elapsedMillis;
			if(messageTimer <= 0)
			{

				// The ready message hands over to the play message, and only that expiry clears
				// matchWaiting.
				if(matchWaiting && messageId == StringTable.getReady)
				{
					requestMessage(StringTable.play, -1, game.centerY, 2000, 6);
				}// if
				else
				{
					// Clearing drops priority to -1 so the next message of any level is accepted.
					matchWaiting = false;
					messageId = -1;
					priority = -1;
				}// else
			}// if
		}// if

		if(mode < 4)
		{
			// The score panel hides while the ball is in flight before its second bounce, and on
			// short screens until the bottomSide player is in open play.
			if(((bounceCount < 2 && (phase == 3 || phase == 4)) || (game.screenHeight <= 140 && playerState[bottomSide] < 3)) && state != 0)
				slideFlag = 1;
			else
				slideFlag = 0;
		}// if

		// A 30-pixel panel takes ten frames to slide either way; sliding down is clamped at 0.
		if(slideFlag == 1 && panelY > -panelHeight)
		{
			panelY -= 3;
		}// if
		else if(slideFlag == 0 && panelY < 0)
		{
			panelY += 3;
			if(panelY > 0)
				panelY = 0;
		}// else if
	}// updateTimers

	private void saveScores()
	{
		for(int n = 0; n < 2; ++n)
		{
			savedGameScore[n] = gameScore[n];
			savedSetScore[n] = setScore[n];
			savedSetsWon[n] = setsWon[n];
		}// for
	}// saveScores

	private void updateServe()
	{
		// Mode 5 variant 0 has a served point instead, handled by the normal serve code.
		if(mode == 5 && variant == 0)
			return;
		int n = 0;
		switch(playerState[n])
		{
			case 0:// launch the next ball
			{
				// Each launch makes the rally live and clears hitter so setShot accepts a shot
				// from side 0.
				rallyActive = true;
				hitter = -1;
				ballAltitude = 640;
				ballY = 7487;
				// Variant 2 feeds from lastBallX toward a random x and a fixed depth of -2016;
				// other practice feeds come from the centre at a heading of 118 plus random(20).
				if(mode == 5 && variant == 2)
				{
					ballX = lastBallX;
					int n2 = -1296 + GameSettings.random(2592);
					int n3 = -(1872 + GameSettings.random(3744));
					n3 = -2016;
					int n4 = 170 + GameSettings.random(15);
					short n6 = GameSettings.angleTo(n2 - ballX, ballY - n3);
					setShot(n, 1, 3, n6, n4, 200, true);
				}// if
				else
				{
					ballX = 0;
					setShot(n, 3, 3, 118 + GameSettings.random(20), 180, 144, true);
				}// else
				spinFlag = false;
				targetSet = false;
				// Each launch uses up one ball, and the machine then waits in state 3.
				--serveAttempts;
				playerState[n] = 3;
				break;
			}// case 0
			case 3:// wait for the ball
			{
				// Target practice launches again once the ball stops, or ends the session when no
				// balls remain.
				if(mode == 4 && subMode == 0)// target practice
				{
					if(phase == 0)
					{
						if(serveAttempts == 0)
							scorePoint();
						else
						{
							playerState[n] = 0;
							spinFlag = false;
						}// else
					}// if
					// A new target is picked once per ball, when the ball stops or bounces twice
					// and balls remain.
					if((phase == 0 || bounceCount > 1) && !targetSet && serveAttempts > 0)
					{
						targetSet = true;
						targetX = -2592 + GameSettings.random(5184);
						targetY = 5760;
					}// if
					break;
				}// if
				if(mode == 4 && subMode == 1)// timed practice
				{
					// Timed practice relaunches once the player's return is 1600 past the player's
					// own baseline position, or when the machine's ball has died.
					if((hitter == bottomSide && ballY > playerY[bottomSide] + 1600) || (hitter == topSide && (phase == 0 || bounceCount > 1)))
						playerState[n] = 0;
					break;
				}// if
				if(mode == 5 && variant == 2)
				{
					// Variant 2 relaunches when the ball goes past 10688 or bounces twice in the
					// far half, or stops in the near half.
					if((ballY > 0 && (ballY > 10688 || bounceCount > 1)) || (ballY < 0 && phase == 0))
						playerState[n] = 0;
					if(ballX > -3456 && ballX < 3456)
						lastBallX = ballX;
					break;
				}// if
				if(phase == 0)
					playerState[n] = 0;
				break;
			}// case 3
		}// switch
	}// updateServe

	/**
	 * Starts a shot by the side given. It is ignored unless the rally is live and that side is not
	 * the last hitter, which blocks double hits. lift is the vertical speed, and predict requests
	 * landing prediction.
	 */
	private void setShot(int side, int newStroke, int newPhase, int angle, int speed, int lift, boolean predict)
	{
		if(rallyActive && side != hitter)
		{
			spinDirection[side] = 0;
			// Shown speed is speed / 2 plus random(speed / 8): speed 175 gives 87 plus up to 20.
			if(speed > 0)
				lastShotSpeed = (speed >> 1) + GameSettings.random(speed >> 3);
			else
				lastShotSpeed = 0;
			// The toss (phase 2) makes no sound.
			if(newPhase != 2)
				game.sound.play((byte) (SoundManager.ballHit1 + GameSettings.random(3)), 128, 1);
			if(newPhase == 3 && lastShotSpeed > fastestServe[side])
				fastestServe[side] = lastShotSpeed;
			// Every shot leaves from at least altitude 640.
			if(ballAltitude < 640)
				ballAltitude = 640;
			hitter = side;
			stroke = newStroke;
			phase = newPhase;
			ballAngle = angle;
			ballSpeed = speed;
			verticalSpeed = lift;
			bounceCount = 0;
			spin = 0;
			if(predict)
			{
				// The receiver's target stops 480 short of the predicted spot on the side where
				// the receiver stands.
				predictLanding();
				int other = side + 1 & 1;
				targetPosX[other] = predictX;
				targetPosY[other] = predictY;
				if(playerX[other] < targetPosX[other])
					targetPosX[other] -= 480;
				else
					targetPosX[other] += 480;
				if(!isAi[other])
				{
					// A human receiver gets a hint from where the ball will land: near the net
					// suggests shot 0 (smash), deep suggests 2 (lob), in between 1 (strike).
					// Hint-shot practice picks one at random.
					if(mode == 4 && subMode == 2)
						setBubble(GameSettings.random(3), 1500);
					else if(other == topSide)
					{
						if(landY < 2016)
						{
							setBubble(0, 1500);
						}// if
						else if(landY > 5760)
						{
							setBubble(2, 1500);
						}// else if
						else
						{
							setBubble(1, 1500);
						}// else
					}// else if
					else if(landY > -2016)
					{
						setBubble(0, 1500);
					}// if
					else if(landY < -5760)
					{
						setBubble(2, 1500);
					}// else if
					else
					{
						setBubble(1, 1500);
					}// else
				}// if
			}// if
		}// if
	}// setShot

	// perspective projection of a court position to screen coordinates
	private void project(int n, int n2, int n3)
	{
		// Fixed tilt angle on the 256-step circle and a camera offset along the court (n3) and in
		// height (n2).
		final int n4 = 138;
		final int n5 = n3 + 42984;
		final int n6 = n2 - 19322;
		int n7 = (n5 * GameSettings.cos(n4) - n6 * GameSettings.sin(n4)) >> 10;
		final int n8 = (n6 * GameSettings.cos(n4) + n5 * GameSettings.sin(n4)) >> 10;
		// A depth of 0 is bumped to 1 so the divides below cannot fail.
		if(n7 == 0)
			n7++;
		// Perspective divide by depth; larger court x moves left on screen.
		screenX = centerX - n * 690 / n7;
		screenY = centerY - n8 * 632 / n7;
		// n6 + 19322 is n2 again, so this adds the height scaled by the same depth.
		screenY += (n6 + 19322) * 632 / n7;
	}// project 

	/**
	 * Shows message id, with an optional second line secondId, for time ms. It is accepted only if
	 * its priority level is at least the current one. Clearing (id = -1) resets the priority so any
	 * later message is accepted.
	 */
	private void requestMessage(int id, int secondId, int y, int time, int level)
	{
		if(level >= priority)
		{
			messageId = id;
			secondMessageId = secondId;
			messageY = y;
			messageTimer = time;
			if(id == -1)
				priority = -1;
			else
				priority = level;
		}// if
	}// requestMessage

	private void setBubble(int index, int time)
	{
		// Index -1 hides the bubble, because drawHud checks it.
		bubbleIndex = index;
		bubbleTimer = time;
	}// setBubble

	private void drawHud(Graphics g)
	{
		int n6 = 0;
		int n7 = 1;
		// The panel is drawn while any part of it is on screen.
		if(panelY > -panelHeight)
		{
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			if(mode < 4)
			{
				final int n9 = game.screenWidth - 9;
				final int n10 = game.screenWidth - 17;
				final int n11 = game.screenWidth - 32;
				final int n12 = game.screenWidth - 46;
				final int n13 = 2;
				int n14;
				if(scoreboardImage != null)
				{
					g.drawImage(scoreboardImage, 0, panelY, 0);
				}// if
				else
				{
					g.setColor(0);
					g.fillRect(0, panelY, game.screenWidth, 21);
				}// else
				for(n14 = 0; n14 < 2; ++n14)
				{
					game.draw(g, StringTable.getString(StringTable.playerSchaaf + playerIds[n14]), 2, panelY + n7, Graphics.LEFT | Graphics.TOP, -1, false);
					// Game scores below 100 come from the score strings (for example 3 gives the
					// string at zero + 3); a tiebreak value is shown as a number, so 103 prints as
					// 3.
					if(savedGameScore[n14] < 100)// regular game score
						game.draw(g, StringTable.getString(StringTable.zero + savedGameScore[n14]), n11, panelY + n7, Graphics.TOP | Graphics.HCENTER, -1, false);
					else
						// tiebreak format
						game.draw(g, Integer.toString(savedGameScore[n14] - 100), n11, panelY + n7, Graphics.TOP | Graphics.HCENTER, -1, false);
					game.draw(g, Integer.toString(savedSetScore[n14]), n10, panelY + n7, Graphics.TOP | Graphics.HCENTER, -1, false);
					game.draw(g, Integer.toString(savedSetsWon[n14]), n9, panelY + n7, Graphics.LEFT | Graphics.TOP, -1, false);
					// A small red square marks the server's row.
					if(n14 == servingSide)
					{
						g.setColor(0xff0000);
						g.setClip(0, 0, game.screenWidth, game.screenHeight);
						g.fillRect(n12, panelY + n7 + n13, 4, 4);
					}// if
					n7 += game.fontHeight + 2;
				}// for
			}// if
			if(mode == 4)
			{
				g.setColor(0x808080);
				g.fillRect(0, panelY, game.screenWidth - 1, panelHeight);
				g.setColor(0xffffff);
				g.drawRect(0, panelY, game.screenWidth - 1, panelHeight);
				int y = 2;
				game.draw(g, StringTable.getString(StringTable.pointsLabel) + Integer.toString(gameScore[1]), 2, panelY + y, Graphics.LEFT | Graphics.TOP, -1, false);
				game.draw(g, StringTable.getString(StringTable.highScore) + Integer.toString(game.controller.highScores[subMode]), game.screenWidth - 2, panelY + y, Graphics.TOP | Graphics.RIGHT, -1, false);
				if(subMode == 0)// target practice
				{
					y += game.fontHeight + 3;
					game.draw(g, StringTable.getString(StringTable.ballsLabel) + Integer.toString(serveAttempts), 2, panelY + y, Graphics.LEFT | Graphics.TOP, -1, false);
				}// if
				if(subMode == 1)// timed practice
				{
					// Time is m:ss with the seconds padded: 5000 ms shows 0:05, 60999 shows 1:00.
					int n15 = timeLeft / 1000;
					final int n16 = n15 / 60;
					n15 %= 60;
					String str;
					if(n15 > 9)
						str = n16 + ":" + n15;
					else if(n15 > 0)
						str = n16 + ":0" + n15;
					else
						str = n16 + ":00";
					y += game.fontHeight + 2;

					game.draw(g, str, game.screenWidth - 2, panelY + y, Graphics.TOP | Graphics.RIGHT, -1, false);
				}// if
			}// if
		}// if
		if(mode != 4 || subMode != 0)
		{
			// Hint icons show when hints are on and always in hint-shot practice, but never in
			// target practice, which uses the icon strip for its marker.
			if(game.controller.showHints || (mode == 4 && subMode == 2))// help mode
			{
				if(bubbleIndex != -1 && bubbleTimer > 0 && helpIcons != null)
				{
					n6 = game.centerY - (iconHeight >> 1);
					g.setClip(4, n6, iconWidth, iconHeight);
					g.drawImage(helpIcons, 4 - iconWidth * bubbleIndex, n6, Graphics.LEFT | Graphics.TOP);
				}// if
			}// if
		}// if
		// The second message line sits one and a half font heights below the first; with no
		// message, a human serve's speed shows until its second bounce.
		if(messageId != -1)// show message
		{
			game.draw(g, StringTable.getString(messageId), game.centerX, messageY, Graphics.TOP | Graphics.HCENTER, 0xffffff, false);
			if(secondMessageId != -1)
				game.draw(g, StringTable.getString(secondMessageId), game.centerX, messageY + (game.fontHeight + (game.fontHeight >> 1)), Graphics.TOP | Graphics.HCENTER, 0xffffff, false);
		}// if
		else if(phase == 3 && !isAi[servingSide] && bounceCount < 2)// serve speed
		{
			game.draw(g, Integer.toString(lastShotSpeed) + StringTable.getString(StringTable.mph), game.centerX, game.centerY, Graphics.TOP | Graphics.HCENTER, 0xffffff, false);
		}// else if
	}// drawHud
}// TennisMatch
