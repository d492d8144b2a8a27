/**
 * Gives every piece of on-screen text a short index, then maps each index to its English text.
 * Each constant takes the next value of a shared counter as the class initialises, so the
 * constants run from zero upward in the order they are declared. The constructor builds the text
 * array once and stores it in a static field. After that, the static getString reads it by index
 * from any caller. A StringTable must therefore be constructed before getString is first used, or
 * currentStrings is still null and reading its length throws a NullPointerException.
 */
public class StringTable
{
    /**
     * Counter read and incremented once by each constant below; after the last constant its value
     * is the number of strings. Being a short, it would wrap past 32767 entries.
     */
    private static short nextIndex = 0;
    /**
     * Numbering starts here: langEnglish is 0, langFrench 1, langGerman 2, langSpanish 3 and
     * langItalian 4. The values depend only on declaration order, so inserting or moving a
     * constant renumbers every constant after it.
     */
    public static final short langEnglish = nextIndex++;
    public static final short langFrench = nextIndex++;
    public static final short langGerman = nextIndex++;
    public static final short langSpanish = nextIndex++;
    public static final short langItalian = nextIndex++;

    /**
     * The counter carries straight on from the language names, so blank is 5, ok is 6 and
     * continueButton is 13.
     */
    public static final short blank = nextIndex++;
    public static final short ok = nextIndex++;
    public static final short next = nextIndex++;
    public static final short pause = nextIndex++;
    public static final short back = nextIndex++;
    public static final short quit = nextIndex++;
    public static final short exit = nextIndex++;
    public static final short clear = nextIndex++;
    public static final short continueButton = nextIndex++;

    public static final short newGame = nextIndex++;
    public static final short instructions = nextIndex++;
    public static final short options = nextIndex++;
    public static final short rankings = nextIndex++;
    public static final short credits = nextIndex++;

    public static final short grandSlam = nextIndex++;
    public static final short tournament = nextIndex++;
    public static final short exhibition = nextIndex++;
    public static final short quickMatch = nextIndex++;
    public static final short miniGames = nextIndex++;
    public static final short practice = nextIndex++;
    public static final short targetPractice = nextIndex++;
    public static final short againstTheClock = nextIndex++;
    public static final short simonSays = nextIndex++;
    public static final short serviceHelp = nextIndex++;
    public static final short returnHelp = nextIndex++;
    public static final short rallyHelp = nextIndex++;

    public static final short service = nextIndex++;
    public static final short returningShots = nextIndex++;
    public static final short rallies = nextIndex++;

    public static final short viewRankings = nextIndex++;
    public static final short clearRankings = nextIndex++;


    public static final short areYouSure = nextIndex++;
    public static final short no = nextIndex++;
    public static final short yes = nextIndex++;

    public static final short soundOff = nextIndex++;
    public static final short soundOn = nextIndex++;
    public static final short vibrationOff = nextIndex++;
    public static final short vibrationOn = nextIndex++;
    public static final short helpOff = nextIndex++;
    public static final short helpOn = nextIndex++;

    public static final short highScore = nextIndex++;
    public static final short enterYourName = nextIndex++;
    public static final short useCursorKeys = nextIndex++;

    public static final short warning = nextIndex++;
    public static final short currentGame = nextIndex++;
    public static final short willBeLost = nextIndex++;
    public static final short continueQuestion = nextIndex++;

    public static final short howToPlay = nextIndex++;
    public static final short controls = nextIndex++;

    public static final short pleaseWait = nextIndex++;
    public static final short savingData = nextIndex++;

    public static final short location = nextIndex++;
    public static final short locked = nextIndex++;
    public static final short unlocked = nextIndex++;

    /**
     * Sixteen player names take sixteen consecutive indices, followed by sixteen three-letter
     * codes in the same order. Each code sits exactly sixteen indices after its player name,
     * although nothing in this class uses that spacing.
     */
    public static final short playerSchaaf = nextIndex++;
    public static final short playerKaradimas = nextIndex++;
    public static final short playerLancaster = nextIndex++;
    public static final short playerKalnov = nextIndex++;
    public static final short playerContieri = nextIndex++;
    public static final short playerDawson = nextIndex++;
    public static final short playerAroyo = nextIndex++;
    public static final short playerFrisk = nextIndex++;
    public static final short playerStojcevic = nextIndex++;
    public static final short playerReddig = nextIndex++;
    public static final short playerCovas = nextIndex++;
    public static final short playerVanHool = nextIndex++;
    public static final short playerBukhalov = nextIndex++;
    public static final short playerOdegaard = nextIndex++;
    public static final short playerPetzval = nextIndex++;
    public static final short playerNovacek = nextIndex++;

    /**
     * codeUsa and countryUsa both read "USA" but are separate indices, so changing the text of one
     * leaves the other as it is.
     */
    public static final short codeSui = nextIndex++;
    public static final short codeAus = nextIndex++;
    public static final short codeUsa = nextIndex++;
    public static final short codeRus = nextIndex++;
    public static final short codeArg = nextIndex++;
    public static final short codeGbr = nextIndex++;
    public static final short codeEsp = nextIndex++;
    public static final short codeSwe = nextIndex++;
    public static final short codeCro = nextIndex++;
    public static final short codeGer = nextIndex++;
    public static final short codeChi = nextIndex++;
    public static final short codeBel = nextIndex++;
    public static final short codeBlr = nextIndex++;
    public static final short codeDen = nextIndex++;
    public static final short codeSvk = nextIndex++;
    public static final short codeCze = nextIndex++;

    public static final short countryAustralia = nextIndex++;
    public static final short countryFrance = nextIndex++;
    public static final short countryUk = nextIndex++;
    public static final short countryUsa = nextIndex++;

    public static final short cityMelbourne = nextIndex++;
    public static final short cityParis = nextIndex++;
    public static final short cityLondon = nextIndex++;
    public static final short cityNewYork = nextIndex++;

    /**
     * The venue strings repeat the city strings word for word, yet each has its own slot, so
     * editing a venue name does not change the matching city name.
     */
    public static final short venueMelbourne = nextIndex++;
    public static final short venueParis = nextIndex++;
    public static final short venueLondon = nextIndex++;
    public static final short venueNewYork = nextIndex++;

    public static final short courtLabel = nextIndex++;
    public static final short surfaceClay = nextIndex++;
    public static final short surfaceHard = nextIndex++;
    public static final short surfaceGrass = nextIndex++;
    public static final short surfaceAsphalt = nextIndex++;

    public static final short round1 = nextIndex++;
    public static final short quarterFinals = nextIndex++;
    public static final short semiFinals = nextIndex++;
    public static final short finalRound = nextIndex++;

    public static final short versus = nextIndex++;
    public static final short vs = nextIndex++;

    public static final short oneSet = nextIndex++;
    public static final short threeSets = nextIndex++;
    public static final short fiveSets = nextIndex++;

    public static final short targetPracticeHelp = nextIndex++;
    public static final short againstClockHelp = nextIndex++;
    public static final short simonSaysHelp = nextIndex++;
    public static final short controlsHelp = nextIndex++;
    public static final short controlsHelpExtra = nextIndex++;

    public static final short aboutText = nextIndex++;
    public static final short copyright = nextIndex++;

    /**
     * Tennis score words are numbered in the order zero, fifteen, thirty, forty. Nothing here
     * requires them to be consecutive, but they are because they are declared together.
     */
    public static final short zero = nextIndex++;
    public static final short fifteen = nextIndex++;
    public static final short thirty = nextIndex++;
    public static final short forty = nextIndex++;
    public static final short advantage = nextIndex++;
    public static final short out = nextIndex++;
    public static final short ace = nextIndex++;
    public static final short fault = nextIndex++;
    public static final short doubleFault = nextIndex++;
    public static final short let = nextIndex++;
    public static final short deuce = nextIndex++;
    public static final short gamePoint = nextIndex++;
    public static final short setPoint = nextIndex++;
    public static final short matchPoint = nextIndex++;
    public static final short tieBreak = nextIndex++;

    /**
     * Last group. Any constant added after worldRankings must still come before stringCount, or
     * its index will fall outside the array.
     */
    public static final short mph = nextIndex++;
    public static final short kmh = nextIndex++;
    public static final short ballsLabel = nextIndex++;
    public static final short pointsLabel = nextIndex++;
    public static final short hundredPoints = nextIndex++;
    public static final short fiftyPoints = nextIndex++;
    public static final short twentyFivePoints = nextIndex++;
    public static final short youWin = nextIndex++;
    public static final short youLose = nextIndex++;
    public static final short winsGame = nextIndex++;
    public static final short winsSet = nextIndex++;
    public static final short wins = nextIndex++;
    public static final short newHighScore = nextIndex++;
    public static final short hiScore = nextIndex++;
    public static final short outOfTime = nextIndex++;
    public static final short getReady = nextIndex++;
    public static final short play = nextIndex++;
    public static final short serviceChange = nextIndex++;
    public static final short pwrLabel = nextIndex++;
    public static final short spdLabel = nextIndex++;
    public static final short srvLabel = nextIndex++;
    public static final short sklLabel = nextIndex++;
    public static final short congratulations = nextIndex++;
    public static final short worldRankings = nextIndex++;

    /**
     * Captured after every constant has taken its index, so it equals the total count. Java runs
     * static initialisers in source order, so this line must stay after the last constant. A
     * constant placed below it would get an index equal to the array length, and loadStrings would
     * throw ArrayIndexOutOfBoundsException when assigning it.
     */
    private static final short stringCount = nextIndex;
    /**
     * Static and shared by every caller of getString. Each new StringTable replaces it with a
     * freshly built array.
     */
    private static String[] currentStrings;

    StringTable(String _locale, String _game, String _version)
    {
        // Builds a fresh array on every construction. Any version text that differs between calls
        // shows up only in strings built after that call.
        currentStrings = loadStrings(_version);
    }

    /**
     * Fills a new array of stringCount entries by writing each text into the slot named by its
     * constant. The assignment order does not matter: the language names, for example, are written
     * as English, German, Italian, Spanish, French, not in index order. A constant that gets no
     * assignment here keeps a null slot, and getString returns null for it even though the index
     * is in range. The version argument only affects the text of aboutText.
     */
    private String[] loadStrings(String _version)
    {
        // Sized from the counter rather than from a literal, so adding a constant grows the array
        // automatically. Its text still has to be assigned below.
        String[] strings = new String[stringCount];

        strings[langEnglish] = "English";
        strings[langGerman] = "Deutsch";
        strings[langItalian] = "Italiano";
        strings[langSpanish] = "Español";
        strings[langFrench] = "Français";

        // blank holds a single space rather than an empty string, so it stays a one-character
        // string wherever it is used.
        strings[blank] = " ";
        strings[ok] = "OK";
        strings[next] = "Next";
        strings[pause] = "Pause";
        strings[back] = "Back";
        strings[quit] = "Quit";
        strings[exit] = "Exit";
        strings[clear] = "Clear";
        strings[continueButton] = "Continue";

        strings[newGame] = "New Game";
        strings[instructions] = "Instructions";
        strings[options] = "Options";
        strings[rankings] = "Rankings";
        strings[credits] = "Credits";
        strings[grandSlam] = "Grand Slam";
        strings[tournament] = "Tournament";
        strings[exhibition] = "Exhibition";
        strings[quickMatch] = "Quick Match";
        strings[miniGames] = "Mini Games";
        strings[practice] = "Practice";
        strings[targetPractice] = "Target Practice";
        strings[againstTheClock] = "Against the Clock";
        strings[simonSays] = "Simon Says";
        strings[service] = "Service";
        strings[returningShots] = "Returning Shots";
        strings[rallies] = "Rallies";
        strings[viewRankings] = "View Rankings";
        strings[clearRankings] = "Clear Rankings";

        strings[areYouSure] = "Are you sure?";
        strings[no] = "No";
        strings[yes] = "Yes";

        strings[soundOff] = "Sound: Off";
        strings[soundOn] = "Sound: On";
        strings[vibrationOff] = "Vibration: Off";
        strings[vibrationOn] = "Vibration: On";
        strings[helpOff] = "Help: Off";
        strings[helpOn] = "Help: On";

        strings[highScore] = "HIGH SCORE";
        strings[enterYourName] = "Enter your name";
        strings[useCursorKeys] = "Use cursor keys";

        strings[warning] = "Warning";
        strings[currentGame] = "Current game";
        strings[willBeLost] = "will be lost.";
        strings[continueQuestion] = "Continue?";

        strings[howToPlay] = "How To Play";
        strings[controls] = "Controls";

        strings[pleaseWait] = "Please wait";
        strings[savingData] = "Saving data...";

        strings[location] = "Location:";
        strings[locked] = "LOCKED";
        strings[unlocked] = "UNLOCKED";

        strings[playerSchaaf] = "J Schaaf";
        strings[playerKaradimas] = "K Karadimas";
        strings[playerLancaster] = "F Lancaster";
        strings[playerKalnov] = "A Kalnov";
        strings[playerContieri] = "G Contieri";
        strings[playerDawson] = "N Dawson";
        strings[playerAroyo] = "M Aroyo";
        strings[playerFrisk] = "H Frisk";
        strings[playerStojcevic] = "R Stojcevic";
        strings[playerReddig] = "N Reddig";
        strings[playerCovas] = "J Covas";
        strings[playerVanHool] = "J Van Hool";
        strings[playerBukhalov] = "M Bukhalov";
        strings[playerOdegaard] = "C Odegaard";
        strings[playerPetzval] = "O Petzval";
        strings[playerNovacek] = "B Novacek";

        strings[codeSui] = "SUI";
        strings[codeAus] = "AUS";
        strings[codeUsa] = "USA";
        strings[codeRus] = "RUS";
        strings[codeArg] = "ARG";
        strings[codeGbr] = "GBR";
        strings[codeEsp] = "ESP";
        strings[codeSwe] = "SWE";
        strings[codeCro] = "CRO";
        strings[codeGer] = "GER";
        strings[codeChi] = "CHI";
        strings[codeBel] = "BEL";
        strings[codeBlr] = "BLR";
        strings[codeDen] = "DEN";
        strings[codeSvk] = "SVK";
        strings[codeCze] = "CZE";

        strings[countryAustralia] = "Australia";
        strings[countryFrance] = "France";
        strings[countryUk] = "UK";
        strings[countryUsa] = "USA";

        strings[cityMelbourne] = "Melbourne";
        strings[cityParis] = "Paris";
        strings[cityLondon] = "London";
        strings[cityNewYork] = "New York";

        strings[venueMelbourne] = "Melbourne";
        strings[venueParis] = "Paris";
        strings[venueLondon] = "London";
        strings[venueNewYork] = "New York";

        strings[courtLabel] = "Court:";
        strings[surfaceClay] = "Clay";
        strings[surfaceHard] = "Hard";
        strings[surfaceGrass] = "Grass";
        strings[surfaceAsphalt] = "Asphalt";

        strings[round1] = "Round 1";
        strings[quarterFinals] = "Quarter Finals";
        strings[semiFinals] = "Semi Finals";
        strings[finalRound] = "Final";

        strings[versus] = "Versus";
        strings[vs] = "Vs";

        strings[oneSet] = "1 Set";
        strings[threeSets] = "3 Sets";
        strings[fiveSets] = "5 Sets";

        // The mini-game help texts are single long lines with no newlines; any line breaking is
        // left to whatever displays them.
        strings[targetPracticeHelp] = "Return the balls to the target in the opposite end of the court. The closer to the centre you get, the more points you score!";
        strings[againstClockHelp] = "Return as many balls as you can in the time limit. The more you return, the more points you score!";
        strings[simonSaysHelp] = "Return each ball with the specific shot as instructed by Simon. The more you return with the correctly, the more points you score!";
        strings[serviceHelp] = "Practice your service as often as you wish.";
        strings[returnHelp] = "Practice returning balls fired from the serving machine.";
        strings[rallyHelp] = "Practice your rallies.";
        // Built from concatenated literals with "\n" for line breaks and "\n\n" between
        // paragraphs. The key numbers in the text must match the game's controls, and this class
        // does not check them.
        strings[controlsHelp] = 
"Service - Press 4 to start the serve.\n" +
"The meter indicates the power of the service - press 4 again to strike the ball.\n" +
"Aim to hit the ball when the indicator is at the top of the meter.\n" +
"Pressing Left and Right on the D-Pad moves your player left and right along the baseline.\n\n" +
"Return Shots - Press 1, 4 or 7 to choose either a smash, a safe shot or a lob.\n" +
"The indicator suggests the best shot.\n" +
"Use 5 and 6 to add aftertouch to your shot.\n" +
"Your player's movement around the court is automatic.\n\n" +
"Once you earn Stat Points, either in the Mini Games or in the Grand Slam, you can improve your player's stats.\n" +
"Power = Faster shots.\n" +
"Speed = Move around the court faster.\n" +
"Serve = A faster service.\n" +
"Skill = More aftertouch.\n\n" +
"Game Modes:\n\n" +
"Grand Slam - take part in all four tournaments in sequence to increase your world ranking and earn stat points.\n\n" +
"Tournament - take part in any of the four tournaments.\n\n" +
"Exhibition - take part in a single match against a random opponent.\n\n" +
"Quick Match - Go straight into a 1 set match.\n\n" +
"Mini Games - take part in fun games to earn stat points.\n\n" +
"Practice - practice your tennis skills.";
        // Key list shown alongside the main controls text, one key per line and a blank line
        // before the pause hint.
        strings[controlsHelpExtra] =
"1 = Hit Smash\n" +
"4 = Hit Safe\n" +
"7 = Hit Lob\n" +
"5 = Aftertouch Left\n" +
"6 = Aftertouch Right\n" +
"D-Pad = Move player when serving\n" +
"(The D-Pad can also be used if available for aftertouch)\n\n" +
"Left softkey = Pause";

        // The only entry built from a runtime value. The version passed to the constructor is
        // placed after a "v" and before a fixed suffix, so a version of "1.0" gives a last line of
        // "v1.0 r0.36".
        strings[aboutText] =
"Actua Tennis\n\n" +
"© Northwind Games Corp 2005.\n" +
"All rights reserved\n\n" +
"Developed by Harbor Apps Corp\n\n" +
"Actua® is a registered trademark of Northwind Games Corp.\n" +
"Actua Sports/Actua Tennis is a trademark of Northwind Games Corp.\n\n" +
"v" + _version  + " r0.36";

        strings[copyright] = "© Northwind Games Corp 2005. All rights reserved.";

        // Score texts are digits kept as strings. Advantage is the single letter "A", so a score
        // line shows it the same way as a number.
        strings[zero] = "0";
        strings[fifteen] = "15";
        strings[thirty] = "30";
        strings[forty] = "40";
        strings[advantage] = "A";
        strings[out] = "OUT";
        strings[ace] = "ACE";
        strings[fault] = "FAULT";
        strings[doubleFault] = "DOUBLE FAULT";
        strings[let] = "LET";
        strings[deuce] = "DEUCE";
        strings[gamePoint] = "GAME POINT";
        strings[setPoint] = "SET POINT";
        strings[matchPoint] = "MATCH POINT";
        strings[tieBreak] = "TIE BREAK";

        // Both units start with a space, so placing one after a number gives, for example, "120" +
        // " MPH" = "120 MPH" with no extra separator.
        strings[mph] = " MPH";
        strings[kmh] = " KMH";

        // Labels end with ": " so a value can follow directly. "BALLS: " followed by 7 reads
        // "BALLS: 7", and hiScore works the same way.
        strings[ballsLabel] = "BALLS: ";
        strings[pointsLabel] = "POINTS: ";
        strings[hundredPoints] = "100 POINTS";
        strings[fiftyPoints] = "50 POINTS";
        strings[twentyFivePoints] = "25 POINTS";
        strings[youWin] = "You Win!";
        strings[youLose] = "You Lose!";
        strings[winsGame] = "Wins Game";
        strings[winsSet] = "Wins Set";
        strings[wins] = "Wins!";
        strings[newHighScore] = "New High Score";
        strings[hiScore] = "Hi: ";
        strings[outOfTime] = "Out of Time!";
        strings[getReady] = "Get Ready";
        strings[play] = "Play";
        strings[serviceChange] = "Service Change";
        strings[pwrLabel] = "PWR";
        strings[spdLabel] = "SPD";
        strings[srvLabel] = "SRV";
        strings[sklLabel] = "SKL";
        strings[congratulations] = "Congratulations";
        strings[worldRankings] = "World Rankings";

        return strings;
    }

    /**
     * Static, so callers need no instance, but it reads the array stored by the most recent
     * constructor. It takes an int, so the short constants widen to int without a cast.
     */
    public static String getString(int _index)
    {
        String result = null;
        // Indexes outside the array give null instead of an exception. With the 163 entries
        // declared above, getString(-1) and getString(163) both return null, while getString(162)
        // returns "World Rankings".
        if (_index >= 0 && _index < currentStrings.length)
        {
            result = currentStrings[_index];
        }

        // Callers get null both for an index out of range and for a slot that was never assigned,
        // and have no way to tell the two apart.
        return result;
    }

}
