import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It builds the string table, the play screen and the menus, starts
 * each match from the menu and takes the player back there when the match's results have been
 * confirmed.
 */
public class GameController extends MIDlet implements CommandListener
{
	/** Mode numbers in the order of the New Game menu. */
	private static final int modeGrandSlam = 0;
	private static final int modeTournament = 1;
	private static final int modeExhibition = 2;
	private static final int modeQuickMatch = 3;
	private static final int modeMiniGames = 4;
	private static final int modePractice = 5;
	/** The court each venue plays on: Melbourne hard, Paris clay, London grass, New York asphalt. */
	private static final int[] venueThemes = { 1, 0, 2, 3 };
	private static final int finalStage = 3;

	/** The human is side 1 and plays as the first player; the opponents are the others. */
	private static final int humanPlayer = 0;
	private static final int playerCount = 16;

	public int stage = 0;
	public boolean showHints = true;
	public int[] highScores = { 0, 0, 0 };
	/** The set count index for Exhibition, Tournament and Grand Slam. */
	private int setIndex = 0;
	/** The tournament's venue, -1 outside Tournament and Grand Slam. */
	private int venue = -1;
	private boolean newHighScore = false;

	private Display display;
	private GameSettings game;
	private TennisMatch match;
	private Command backCommand;
	private Command exitCommand;
	private List mainMenu;
	private List newGameMenu;
	private List venueMenu;
	private List courtMenu;
	private List miniGamesMenu;
	private List practiceMenu;

	protected void startApp()
	{
		if(game != null)
			return;
		new StringTable(System.getProperty("microedition.locale"), getAppProperty("MIDlet-Name"), getAppProperty("MIDlet-Version"));
		display = Display.getDisplay(this);
		game = new GameSettings(this);
		game.sound.loadClips();
		game.sound.resume();
		backCommand = new Command(StringTable.getString(StringTable.back), Command.BACK, 1);
		exitCommand = new Command(StringTable.getString(StringTable.exit), Command.EXIT, 1);
		mainMenu = menu(-1, new short[] { StringTable.newGame }, exitCommand);
		newGameMenu = menu(StringTable.newGame, new short[] { StringTable.grandSlam, StringTable.tournament, StringTable.exhibition,
				StringTable.quickMatch, StringTable.miniGames, StringTable.practice }, backCommand);
		venueMenu = menu(StringTable.location, new short[] { StringTable.venueMelbourne, StringTable.venueParis, StringTable.venueLondon,
				StringTable.venueNewYork }, backCommand);
		courtMenu = menu(StringTable.courtLabel, new short[] { StringTable.surfaceClay, StringTable.surfaceHard, StringTable.surfaceGrass,
				StringTable.surfaceAsphalt }, backCommand);
		miniGamesMenu = menu(StringTable.miniGames, new short[] { StringTable.targetPractice, StringTable.againstTheClock,
				StringTable.simonSays }, backCommand);
		practiceMenu = menu(StringTable.practice, new short[] { StringTable.service, StringTable.returningShots, StringTable.rallies },
				backCommand);
		game.start();
		showMenu();
	}// startApp

	protected void pauseApp()
	{
	}// pauseApp

	protected void destroyApp(boolean unconditional)
	{
		if(game != null)
		{
			game.stop();
			game.sound.pause();
		}// if
	}// destroyApp

	/** An implicit list of string ids; title -1 takes the suite's name. */
	private List menu(int title, short[] items, Command command)
	{
		List list = new List(title == -1 ? getAppProperty("MIDlet-Name") : StringTable.getString(title), List.IMPLICIT);
		for(int i = 0; i < items.length; ++i)
			list.append(StringTable.getString(items[i]), null);
		list.addCommand(command);
		list.setCommandListener(this);
		return list;
	}// menu

	private void showMenu()
	{
		game.match = null;
		match = null;
		display.setCurrent(mainMenu);
		game.sound.play2(SoundManager.mainTheme, 128, 0);
	}// showMenu

	public void commandAction(Command c, Displayable d)
	{
		if(c == exitCommand)
		{
			destroyApp(true);
			notifyDestroyed();
			return;
		}// if
		if(c == backCommand)
		{
			display.setCurrent(d == venueMenu || d == courtMenu || d == miniGamesMenu || d == practiceMenu ? newGameMenu : mainMenu);
			return;
		}// if
		int item = ((List) d).getSelectedIndex();
		if(d == mainMenu)
			display.setCurrent(newGameMenu);
		else if(d == newGameMenu)
		{
			if(item == modeGrandSlam)
				startTournament(modeGrandSlam, 0);
			else if(item == modeTournament)
				display.setCurrent(venueMenu);
			else if(item == modeExhibition)
				display.setCurrent(courtMenu);
			else if(item == modeQuickMatch)
				startMatch(modeQuickMatch, 0, GameSettings.random(4), 0);
			else if(item == modeMiniGames)
				display.setCurrent(miniGamesMenu);
			else
				display.setCurrent(practiceMenu);
		}// else if
		else if(d == venueMenu)
			startTournament(modeTournament, item);
		else if(d == courtMenu)
			startMatch(modeExhibition, 0, item, setIndex);
		else if(d == miniGamesMenu)
			startMatch(modeMiniGames, item, GameSettings.random(4), 0);
		else if(d == practiceMenu)
			startMatch(modePractice, item, GameSettings.random(4), 0);
	}// commandAction

	/** The first round at a venue; a Grand Slam starts at the first venue. */
	private void startTournament(int mode, int _venue)
	{
		venue = _venue;
		stage = 0;
		startMatch(mode, 0, venueThemes[venue], setIndex);
	}// startTournament

	/**
	 * Sets up a fresh match against a random opponent, another than the last one's, and shows it.
	 * choice is the sub-mode of the mini games and the variant of practice; sets is the set count
	 * index.
	 */
	private void startMatch(int mode, int choice, int theme, int sets)
	{
		int opponent;
		do
			opponent = humanPlayer + 1 + GameSettings.random(playerCount - 1);
		while(match != null && opponent == match.playerIds[0]);
		if(mode > modeTournament)
		{
			venue = -1;
			stage = 0;
		}// if
		match = new TennisMatch(game);
		match.mode = mode;
		if(mode == 4)
			match.subMode = choice;
		else
			match.variant = choice;
		match.theme = theme;
		match.setIndex = sets;
		match.playerIds[0] = opponent;
		match.playerIds[1] = humanPlayer;
		match.reset(0);
		match.beginMatch(true);
		game.menuConfirmed = false;
		game.exitRequested = false;
		game.match = match;
		display.setCurrent(game);
	}// startMatch

	/**
	 * The match's end has been shown: the results panel goes up. A mini game's score above its
	 * high score replaces it, and a won match is applauded.
	 */
	public void newRound()
	{
		game.matchActive = false;
		game.menuConfirmed = false;
		newHighScore = match.mode == modeMiniGames && match.gameScore[1] > highScores[match.subMode];
		if(newHighScore)
			highScores[match.subMode] = match.gameScore[1];
		if(match.matchWon)
			game.sound.play2(SoundManager.applause, 128, 1);
		match.finished = true;
	}// newRound

	/**
	 * While the results panel is up, the confirm key leaves it: a won round goes on to the next
	 * round, a won final of a Grand Slam to the next venue; anything else ends at the menu.
	 */
	public void tickResults()
	{
		if(!game.menuConfirmed)
			return;
		game.menuConfirmed = false;
		match.unloadImages();
		if(venue != -1 && match.matchWon && (stage < finalStage || (match.mode == modeGrandSlam && venue < venueThemes.length - 1)))
		{
			if(stage < finalStage)
				++stage;
			else
			{
				++venue;
				stage = 0;
			}// else
			startMatch(match.mode, 0, venueThemes[venue], match.setIndex);
			return;
		}// if
		showMenu();
	}// tickResults

	/**
	 * The results inside the panel TennisMatch draws: a mini game's points and high score, or a
	 * match's venue and round, who won, each set's games, the fastest serves and the aces.
	 */
	public void drawResults(Graphics g)
	{
		int x = 8;
		int right = game.screenWidth - 8;
		int y = game.centerY - game.fontHeight * 5 + 3;
		int line = game.fontHeight;
		if(match.mode == modeMiniGames)
		{
			game.draw(g, StringTable.getString(StringTable.targetPractice + match.subMode), game.centerX, y, Graphics.TOP | Graphics.HCENTER, 0xffff00, false);
			game.draw(g, StringTable.getString(StringTable.pointsLabel) + match.gameScore[1], x, y + line, Graphics.TOP | Graphics.LEFT, -1, false);
			game.draw(g, StringTable.getString(StringTable.hiScore) + highScores[match.subMode], x, y + 2 * line, Graphics.TOP | Graphics.LEFT, -1, false);
			if(newHighScore)
				game.draw(g, StringTable.getString(StringTable.newHighScore), game.centerX, y + 3 * line, Graphics.TOP | Graphics.HCENTER, 0xffff00, false);
			return;
		}// if
		if(venue != -1)
		{
			game.draw(g, StringTable.getString(StringTable.venueMelbourne + venue), game.centerX, y, Graphics.TOP | Graphics.HCENTER, -1, false);
			y += line;
			game.draw(g, StringTable.getString(StringTable.round1 + stage), game.centerX, y, Graphics.TOP | Graphics.HCENTER, -1, false);
			y += line;
		}// if
		int result = StringTable.youLose;
		if(match.matchWon)
			result = venue != -1 && stage == finalStage ? StringTable.congratulations : StringTable.youWin;
		game.draw(g, StringTable.getString(result), game.centerX, y, Graphics.TOP | Graphics.HCENTER, 0xffff00, false);
		for(int side = 0; side < 2; ++side)
		{
			y += line;
			StringBuffer games = new StringBuffer();
			for(int set = 0; set < match.gameIndex; ++set)
				games.append(' ').append(match.setHistory[set][side]);
			game.draw(g, StringTable.getString(StringTable.playerSchaaf + match.playerIds[side]), x, y, Graphics.TOP | Graphics.LEFT, -1, false);
			game.draw(g, games.toString(), right, y, Graphics.TOP | Graphics.RIGHT, -1, false);
			y += line;
			game.draw(g, match.bestRally[side] + StringTable.getString(StringTable.mph), x, y, Graphics.TOP | Graphics.LEFT, -1, false);
			game.draw(g, StringTable.getString(StringTable.ace) + " " + match.doubleFaults[side], right, y, Graphics.TOP | Graphics.RIGHT, -1, false);
		}// for
	}// drawResults

	/** A match asked to end has ended: back to the menu. */
	public void finishMatch()
	{
		game.playing = false;
		game.matchActive = false;
		match.unloadImages();
		showMenu();
	}// finishMatch
}// GameController
