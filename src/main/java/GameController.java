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
	private static final int modeQuickMatch = 3;

	/** The human is side 1 and plays as the first player; the opponents are the others. */
	private static final int humanPlayer = 0;
	private static final int playerCount = 16;

	public int stage = 0;
	public boolean showHints = true;
	public int[] highScores = { 0, 0, 0 };

	private Display display;
	private GameSettings game;
	private TennisMatch match;
	private Command backCommand;
	private Command exitCommand;
	private List mainMenu;
	private List newGameMenu;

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
			display.setCurrent(mainMenu);
			return;
		}// if
		int item = ((List) d).getSelectedIndex();
		if(d == mainMenu)
			display.setCurrent(newGameMenu);
		else if(d == newGameMenu && item == modeQuickMatch)
			startMatch(modeQuickMatch, 0, GameSettings.random(4), 0);
	}// commandAction

	/**
	 * Sets up a fresh match against a random opponent and shows it. choice is the sub-mode of the
	 * mini games and the variant of practice; sets is the set count index.
	 */
	private void startMatch(int mode, int choice, int theme, int sets)
	{
		match = new TennisMatch(game);
		match.mode = mode;
		if(mode == 4)
			match.subMode = choice;
		else
			match.variant = choice;
		match.theme = theme;
		match.setIndex = sets;
		match.playerIds[0] = humanPlayer + 1 + GameSettings.random(playerCount - 1);
		match.playerIds[1] = humanPlayer;
		match.reset(0);
		match.beginMatch(true);
		game.menuConfirmed = false;
		game.exitRequested = false;
		game.match = match;
		display.setCurrent(game);
	}// startMatch

	/** The match's end has been shown: the results panel goes up. */
	public void newRound()
	{
		game.matchActive = false;
		game.menuConfirmed = false;
		match.finished = true;
	}// newRound

	/** While the results panel is up, the confirm key leaves it. */
	public void tickResults()
	{
		if(!game.menuConfirmed)
			return;
		game.menuConfirmed = false;
		match.unloadImages();
		showMenu();
	}// tickResults

	/** The results inside the panel TennisMatch draws: who won, each set's games, serves and aces. */
	public void drawResults(Graphics g)
	{
		int x = 8;
		int right = game.screenWidth - 8;
		int y = game.centerY - game.fontHeight * 5 + 3;
		int line = game.fontHeight;
		game.draw(g, StringTable.getString(match.matchWon ? StringTable.youWin : StringTable.youLose), game.centerX, y, Graphics.TOP | Graphics.HCENTER, 0xffff00, false);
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
