import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet the phone starts. It builds the string table, the play screen and the menus, starts
 * each match from the menu and takes the player back there when the match's results have been
 * confirmed or the match has been quit. Its RecordStore keeps the options and high scores
 * (record 1) and a match left unfinished when the MIDlet was destroyed (record 2, empty when
 * there is none).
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

	private static final String storeName = "Tennis";
	private static final int optionsRecord = 1;
	private static final int matchRecord = 2;

	public int stage = 0;
	public boolean showHints = true;
	public int[] highScores = { 0, 0, 0 };
	/** The set count index for Exhibition, Tournament and Grand Slam. */
	private int setIndex = 0;
	/** The tournament's venue, -1 outside Tournament and Grand Slam. */
	private int venue = -1;
	private boolean newHighScore = false;
	/** Whether record 2 holds a match to continue. */
	private boolean saved = false;

	private Display display;
	private GameSettings game;
	private TennisMatch match;
	private Command backCommand;
	private Command exitCommand;
	private Command yesCommand;
	private Command noCommand;
	private short[] mainItems;
	private List mainMenu;
	private List newGameMenu;
	private List venueMenu;
	private List courtMenu;
	private List miniGamesMenu;
	private List practiceMenu;
	private List optionsMenu;
	private List pauseMenu;
	private Form warningForm;
	/** What the warning's No goes back to: the pause list, or the main menu before a New Game. */
	private Displayable warned;
	private Form instructionsForm;
	private Form creditsForm;

	protected void startApp()
	{
		// startApp runs again each time the MIDlet resumes from paused, so everything is built
		// only on the first call.
		if(game != null)
			return;
		// The string table is built first because every command, menu and form below takes its
		// text from it.
		new StringTable(System.getProperty("microedition.locale"), getAppProperty("MIDlet-Name"), getAppProperty("MIDlet-Version"));
		display = Display.getDisplay(this);
		game = new GameSettings(this);
		// Options load before the menus because the options list's labels show soundEnabled,
		// showHints and setIndex.
		loadOptions();
		game.sound.loadClips();
		game.sound.resume();
		backCommand = new Command(StringTable.getString(StringTable.back), Command.BACK, 1);
		exitCommand = new Command(StringTable.getString(StringTable.exit), Command.EXIT, 1);
		yesCommand = new Command(StringTable.getString(StringTable.yes), Command.OK, 1);
		noCommand = new Command(StringTable.getString(StringTable.no), Command.BACK, 1);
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
		optionsMenu = menu(StringTable.options, new short[] { game.soundEnabled ? StringTable.soundOn : StringTable.soundOff,
				showHints ? StringTable.helpOn : StringTable.helpOff, (short) (StringTable.oneSet + setIndex) }, backCommand);
		pauseMenu = menu(StringTable.pause, new short[] { StringTable.continueButton, StringTable.quit }, null);
		warningForm = form(StringTable.warning, new StringItem(null, StringTable.getString(StringTable.currentGame) + "\n"
				+ StringTable.getString(StringTable.willBeLost) + "\n" + StringTable.getString(StringTable.continueQuestion)), null, yesCommand);
		warningForm.addCommand(noCommand);
		instructionsForm = form(StringTable.instructions, new StringItem(StringTable.getString(StringTable.howToPlay),
				wrap(StringTable.getString(StringTable.controlsHelp))), new StringItem(StringTable.getString(StringTable.controls),
				wrap(StringTable.getString(StringTable.controlsHelpExtra))), backCommand);
		creditsForm = form(StringTable.credits, new StringItem(null, wrap(StringTable.getString(StringTable.aboutText))), null, backCommand);
		// The loop thread starts now but does nothing until a match is handed to game.match.
		game.start();
		showMenu();
	}// startApp

	protected void pauseApp()
	{
	}// pauseApp

	/** A match still in progress is written to the RecordStore, to be continued on the next start. */
	protected void destroyApp(boolean unconditional)
	{
		// game is null if the MIDlet is destroyed before it was ever started.
		if(game != null)
		{
			game.stop();
			game.sound.pause();
			if(game.playing && match != null)
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bytes);
				try
				{
					// stop only clears the loop's flag, so a frame may still be updating. Holding
					// the match's lock keeps its state from changing while it is written.
					synchronized(match)
					{
						// The order stage, venue, match state must stay the same as in
						// continueMatch.
						dos.writeInt(stage);
						dos.writeInt(venue);
						match.transferState(null, dos, false);
					}// synchronized
					writeRecord(matchRecord, bytes.toByteArray());
				}// try
				catch(IOException e)
				{}
			}// if
		}// if
	}// destroyApp

	/** An implicit list of string ids; title -1 takes the suite's name. */
	private List menu(int title, short[] items, Command command)
	{
		List list = new List(title == -1 ? getAppProperty("MIDlet-Name") : StringTable.getString(title), List.IMPLICIT);
		for(int i = 0; i < items.length; ++i)
			list.append(StringTable.getString(items[i]), null);
		if(command != null)
			list.addCommand(command);
		list.setCommandListener(this);
		return list;
	}// menu

	private Form form(int title, StringItem first, StringItem second, Command command)
	{
		Form form = new Form(StringTable.getString(title));
		form.append(first);
		if(second != null)
			form.append(second);
		// The emulator lays forms out for a taller screen than the one it shows, under a title as
		// high as a line; blank lines at the end let the last lines scroll into view.
		StringItem last = second != null ? second : first;
		int line = Font.getDefaultFont().getHeight();
		for(int hidden = form.getHeight() - game.screenHeight + line; hidden > 0; hidden -= line)
			last.setText(last.getText() + "\n ");
		form.addCommand(command);
		form.setCommandListener(this);
		return form;
	}// form

	/**
	 * The text with a line break wherever the next word would run past the screen's width: the
	 * emulator lays its forms out wider than the screen it shows.
	 */
	private String wrap(String text)
	{
		Font font = Font.getDefaultFont();
		StringBuffer out = new StringBuffer();
		int width = 0;
		int start = 0;
		while(start < text.length())
		{
			int end = start;
			while(end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
				++end;
			int wordWidth = font.substringWidth(text, start, end - start);
			// The space after the line's last word becomes the break.
			if(width > 0 && width + wordWidth > game.screenWidth)
			{
				out.setCharAt(out.length() - 1, '\n');
				width = 0;
			}// if
			out.append(text.substring(start, end));
			width += wordWidth;
			if(end < text.length())
			{
				out.append(text.charAt(end));
				width = text.charAt(end) == '\n' ? 0 : width + font.charWidth(' ');
			}// if
			// This skips the separator, so a text ending in one needs no extra step.
			start = end + 1;
		}// while
		return out.toString();
	}// wrap

	/** Back from a match to the main menu and its theme. */
	private void showMenu()
	{
		// Clearing game.match makes the loop stop updating and painting the old match.
		game.match = null;
		match = null;
		showMainMenu();
		game.sound.play(SoundManager.mainTheme, 128, 0);
	}// showMenu

	/** The main menu, with Continue first while a match is saved. */
	private void showMainMenu()
	{
		if(saved)
			mainItems = new short[] { StringTable.continueButton, StringTable.newGame, StringTable.options, StringTable.instructions, StringTable.credits };
		else
			mainItems = new short[] { StringTable.newGame, StringTable.options, StringTable.instructions, StringTable.credits };
		// The menu is built again each time because Continue comes and goes. mainItems maps the
		// selected index back to a string id.
		mainMenu = menu(-1, mainItems, exitCommand);
		display.setCurrent(mainMenu);
	}// showMainMenu

	/** The left soft key in play: the match and its sound stop while the pause list shows. */
	public void pauseMatch()
	{
		display.setCurrent(pauseMenu);
	}// pauseMatch

	private void warn(Displayable from)
	{
		warned = from;
		display.setCurrent(warningForm);
	}// warn

	/** Record id's bytes, or null when the record is empty or missing. */
	private byte[] readRecord(int id)
	{
		byte[] data = null;
		try
		{
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			// Records are only ever added, so ids 1 and 2 exist once the count reaches them. An
			// empty record reads as none, and any failure, including a store that can't be opened,
			// gives null.
			if(store.getNumRecords() >= id && store.getRecordSize(id) > 0)
				data = store.getRecord(id);
			store.closeRecordStore();
		}// try
		catch(Exception e)
		{}
		return data;
	}// readRecord

	private void writeRecord(int id, byte[] data)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			// On a new store both records are added empty, as ids 1 and 2, so setRecord always
			// finds the id.
			while(store.getNumRecords() < matchRecord)
				store.addRecord(null, 0, 0);
			store.setRecord(id, data, 0, data.length);
			store.closeRecordStore();
		}// try
		catch(Exception e)
		{}
		if(id == matchRecord)
			saved = data.length > 0;
	}// writeRecord

	private void loadOptions()
	{
		byte[] data = readRecord(optionsRecord);
		// saved comes from record 2 even when there are no options to read.
		saved = readRecord(matchRecord) != null;
		if(data == null)
			return;
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			game.soundEnabled = dis.readBoolean();
			showHints = dis.readBoolean();
			setIndex = dis.readInt();
			for(int i = 0; i < highScores.length; ++i)
				highScores[i] = dis.readInt();
		}// try
		catch(IOException e)
		{}
	}// loadOptions

	private void saveOptions()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		try
		{
			dos.writeBoolean(game.soundEnabled);
			dos.writeBoolean(showHints);
			dos.writeInt(setIndex);
			for(int i = 0; i < highScores.length; ++i)
				dos.writeInt(highScores[i]);
		}// try
		catch(IOException e)
		{}
		writeRecord(optionsRecord, bytes.toByteArray());
	}// saveOptions

	/** Reads the saved match back and resumes it where it stood. */
	private void continueMatch()
	{
		// This is reached only through Continue, which shows only while saved is set.
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(readRecord(matchRecord)));
		match = new TennisMatch(game);
		try
		{
			stage = dis.readInt();
			venue = dis.readInt();
			match.transferState(dis, null, false);
		}// try
		catch(IOException e)
		{
			// A record that can't be read is cleared so that Continue no longer shows.
			writeRecord(matchRecord, new byte[0]);
			showMenu();
			return;
		}// catch
		game.sound.stop();
		// This marks the match as in play, so destroying the MIDlet saves it again.
		game.playing = true;
		showMatch();
	}// continueMatch

	/** An option's new label in place of its old one. */
	private void toggleOption(int item)
	{
		short label;
		if(item == 0)
		{
			game.soundEnabled = !game.soundEnabled;
			if(game.soundEnabled)
				game.sound.play(SoundManager.mainTheme, 128, 0);
			else
				game.sound.stop();
			label = game.soundEnabled ? StringTable.soundOn : StringTable.soundOff;
		}// if
		else if(item == 1)
		{
			showHints = !showHints;
			label = showHints ? StringTable.helpOn : StringTable.helpOff;
		}// else if
		else
		{
			// setIndex cycles 0, 1, 2, 0.
			setIndex = (setIndex + 1) % 3;
			label = (short) (StringTable.oneSet + setIndex);
		}// else
		optionsMenu.set(item, StringTable.getString(label), null);
		// Options are written on every change, so they outlast a restart.
		saveOptions();
	}// toggleOption

	public void commandAction(Command c, Displayable d)
	{
		if(c == exitCommand)
		{
			// The platform does not call destroyApp after notifyDestroyed, so it is called here
			// first.
			destroyApp(true);
			notifyDestroyed();
			return;
		}// if
		if(c == backCommand)
		{
			// Back from a New Game submenu returns to New Game; from any other screen it goes to
			// the main menu.
			if(d == venueMenu || d == courtMenu || d == miniGamesMenu || d == practiceMenu)
				display.setCurrent(newGameMenu);
			else
				showMainMenu();
			return;
		}// if
		if(c == noCommand)
		{
			display.setCurrent(warned);
			return;
		}// if
		if(c == yesCommand)
		{
			if(warned == pauseMenu)
			{
				// The match's own update ends it and calls finishMatch.
				game.exitRequested = true;
				// The loop only updates while the canvas shows, so the canvas must come back for
				// the exit request to be acted on.
				display.setCurrent(game);
			}// if
			else
			{
				// Yes before a New Game discards the saved match.
				writeRecord(matchRecord, new byte[0]);
				display.setCurrent(newGameMenu);
			}// else
			return;
		}// if
		// Every other command is a List's select, since the forms carry only Back, Yes and No.
		int item = ((List) d).getSelectedIndex();
		if(d == mainMenu)
		{
			short id = mainItems[item];
			if(id == StringTable.continueButton)
				continueMatch();
			else if(id == StringTable.newGame)
			{
				if(saved)
					warn(mainMenu);
				else
					display.setCurrent(newGameMenu);
			}// else if
			else if(id == StringTable.options)
				display.setCurrent(optionsMenu);
			else if(id == StringTable.instructions)
				display.setCurrent(instructionsForm);
			else
				display.setCurrent(creditsForm);
		}// if
		else if(d == pauseMenu)
		{
			if(item == 0)
				display.setCurrent(game);
			else
				warn(pauseMenu);
		}// else if
		else if(d == optionsMenu)
			toggleOption(item);
		else if(d == newGameMenu)
		{
			// Item numbers equal the mode numbers because the New Game menu lists the modes in
			// that order.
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
		// Opponents are 1 to 15, never the human's 0.
		do
			opponent = humanPlayer + 1 + GameSettings.random(playerCount - 1);
		while(match != null && opponent == match.playerIds[0]);
		// Only Tournament and Grand Slam keep a venue and round. Other modes clear them so their
		// results show no venue.
		if(mode > modeTournament)
		{
			venue = -1;
			stage = 0;
		}// if
		match = new TennisMatch(game);
		match.mode = mode;
		if(mode == modeMiniGames)
			match.subMode = choice;
		else
			match.variant = choice;
		match.theme = theme;
		match.setIndex = sets;
		match.playerIds[0] = opponent;
		// Side 0 is the opponent and side 1 the human; scores and results read index 1 for the
		// player.
		match.playerIds[1] = humanPlayer;
		match.reset(0);
		showMatch();
	}// startMatch

	/** Starts or resumes the match on the play screen. */
	private void showMatch()
	{
		match.beginMatch(true);
		// Confirm and exit are cleared so a key pressed in the menu does not act on the new match.
		game.menuConfirmed = false;
		game.exitRequested = false;
		game.match = match;
		display.setCurrent(game);
	}// showMatch

	/**
	 * The match's end has been shown: the results panel goes up. A mini game's score above its
	 * high score replaces it, and a won match is applauded.
	 */
	public void showResults()
	{
		game.matchActive = false;
		game.menuConfirmed = false;
		// Only a strictly higher score replaces the high score; an equal one does not.
		newHighScore = match.mode == modeMiniGames && match.gameScore[1] > highScores[match.subMode];
		if(newHighScore)
		{
			highScores[match.subMode] = match.gameScore[1];
			saveOptions();
		}// if
		// A finished match can't be continued, so its saved copy goes.
		if(saved)
			writeRecord(matchRecord, new byte[0]);
		if(match.matchWon)
			game.sound.play(SoundManager.applause, 128, 1);
		match.finished = true;
	}// showResults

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
		// Stages run 0 to finalStage, which is four rounds. A won final goes on only in a Grand
		// Slam before the last venue: winning stage 3 at venue 2 starts venue 3 at stage 0, while
		// at venue 3 it ends at the menu.
		if(venue != -1 && match.matchWon && (stage < finalStage || (match.mode == modeGrandSlam && venue < venueThemes.length - 1)))
		{
			if(stage < finalStage)
				++stage;
			else
			{
				++venue;
				stage = 0;
			}// else
			// The next round keeps the match's set count even if the option changed meanwhile.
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
			// Mini game names, venues, rounds and player names are looked up as consecutive ids
			// from their first.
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
			for(int set = 0; set < match.setsPlayed; ++set)
				games.append(' ').append(match.setHistory[set][side]);
			game.draw(g, StringTable.getString(StringTable.playerSchaaf + match.playerIds[side]), x, y, Graphics.TOP | Graphics.LEFT, -1, false);
			game.draw(g, games.toString(), right, y, Graphics.TOP | Graphics.RIGHT, -1, false);
			y += line;
			game.draw(g, match.fastestServe[side] + StringTable.getString(StringTable.mph), x, y, Graphics.TOP | Graphics.LEFT, -1, false);
			game.draw(g, StringTable.getString(StringTable.ace) + " " + match.aces[side], right, y, Graphics.TOP | Graphics.RIGHT, -1, false);
		}// for
	}// drawResults

	/** A match asked to end has ended: back to the menu, and no copy of it is kept. */
	public void finishMatch()
	{
		// playing is cleared so that destroying the MIDlet later saves nothing.
		game.playing = false;
		game.matchActive = false;
		if(saved)
			writeRecord(matchRecord, new byte[0]);
		match.unloadImages();
		showMenu();
	}// finishMatch
}// GameController
