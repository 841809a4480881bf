/*
 * Keeps the English texts for indices 100 to 199 in one constant array, read by position. The
 * entries are grouped by screen, from joining a game through unlocking, login, the main menu,
 * unsupported devices, the inbox, challenges and game reports, to registration and competition
 * modes. UiStrings holds the Polish texts for the same indices. It has the same length and the
 * same blank positions, so the two arrays line up index for index, and an entry added, removed or
 * moved here needs the same change there.
 */
package unnamed;

/**
 * English texts 100-199 (block 1 of StringTable); entry i is text index 100 + i, as the markers
 * show. Unused indices hold "".
 */

final class UiTexts
{

	/**
	 * Some texts repeat at separate indices, such as 'Log in' at 116, 118 and 119, and each keeps
	 * its own entry so that a caller asking by number still lands on the right one. A '#' stands
	 * where a value is named, as the price in 110 or the update in 125. '<b>' marks come in pairs
	 * around bold words, as in 122 and 133. A rewording keeps their count, since the Polish entry
	 * at the same index carries the same marks.
	 */
	public static final String[] texts =
	{
	/*100*/	"",

	// new game, join

	/*101*/	"Choose a game",
	/*102*/	"Joining game",
	/*103*/	"Waiting for the game to start..",
	/*104*/	"Help",
	/*105*/	"",
	/*106*/	"Continue",
	/*107*/	"Loading..",
	/*108*/	"",
	/*109*/	"Info",

	// unlock offer

	/*110*/	"Unlock now for # Cr.",
	/*111*/	"",
	/*112*/	"Unlock <b>#<b>?\nYour balance: # #",
	/*113*/	"Unlock request sent.",
	/*114*/	"",
	/*115*/	"Unlock",

	// log in

	/*116*/	"Log in",
	/*117*/	"Register",
	/*118*/	"Log in",
	/*119*/	"Log in",
	/*120*/	"Your login (the same as on the website).",
	/*121*/	"Your password (the same as on the website).",
	/*122*/	"No account yet? Go back and choose <b>Register<b>.",
	/*123*/	"Cannot open the update link. Download the new version from the website.",
	/*124*/	"This phone is already linked to account <b>#<b>. Continue with another account?",
	/*125*/	"Download the update (#) now?\nThe application will be closed.",

	// main menu

	/*126*/	"Play online",
	/*127*/	"Training",
	/*128*/	"Log in and compete with other players online.",
	/*129*/	"Practise the games offline, no internet connection needed.",
	/*130*/	"How to use the application.",
	/*131*/	"Settings",
	/*132*/	"Change the application settings.",
	/*133*/	"Play online against other players, or practise first in <b>Training<b>.",
	/*134*/	"Exit the application?",

	// unsupported device

	/*135*/	"Unsupported device",
	/*136*/	"Sorry, this version of the application does not support your phone.",
	/*137*/	"We apologise for the inconvenience.",
	/*138*/	"Screen resolution:",
	/*139*/	"This screen resolution is not supported.",
	/*140*/	"",

	// online home, inbox

	/*141*/	"Detailed results of your games.",
	/*142*/	"Challenges from other players.",
	/*143*/	"Messages, e.g. about new levels, awards and unlocked options.",
	/*144*/	"Messages",
	/*145*/	"No game reports.",
	/*146*/	"No messages.",
	/*147*/	"No challenges.",
	/*148*/	"Open",
	/*149*/	"Sent:",
	/*150*/	"Received:",
	/*151*/	"The oldest messages were deleted automatically.",
	/*152*/	"Message deleted.",
	/*153*/	"No message selected!",
	/*154*/	"Delete the selected message?",

	// challenge

	/*155*/	"You have been challenged!",
	/*156*/	"",
	/*157*/	"Valid until:",
	/*158*/	"Prize:",
	/*159*/	"Players",
	/*160*/	"Add # to your contacts?",
	/*161*/	"Added to contacts.",
	/*162*/	"<b>#<b>, you are playing for credits. Entry fee: # #. Continue?",

	// game report

	/*163*/	"Details",
	/*164*/	"Waiting for results.",
	/*165*/	"Results will be available when the challenged players have played.",
	/*166*/	"Waiting for your opponent to play.",
	/*167*/	"Results will be available when the competition ends.",
	/*168*/	"Game cancelled.\n#",
	/*169*/	"Your result",
	/*170*/	"Game start:",
	/*171*/	"Results expected:",
	/*172*/	"Game details",
	/*173*/	"Rank:",
	/*174*/	"Competition:",
	/*175*/	"Invited:",
	/*176*/	"Players:",
	/*177*/	"",
	/*178*/	"",
	/*179*/	"Top prize:",
	/*180*/	"Credits",
	/*181*/	"Entry fee:",
	/*182*/	"Win:",
	/*183*/	"",
	/*184*/	"Total:",
	/*185*/	"Results",
	/*186*/	"",

	// registration

	/*187*/	"Next",
	/*188*/	"Registration",
	/*189*/	"Your login: # to # characters, letters and digits only.",
	/*190*/	"Your password: at least # characters.",
	/*191*/	"E-mail:",
	/*192*/	"Enter your e-mail address.",
	/*193*/	"",
	/*194*/	"To create an account you must accept the terms of service. Do you accept them?",
	/*195*/	"Account not created. You must accept the terms of service.",
	/*196*/	"",

	// competition modes

	/*197*/	"Quick game",
	/*198*/	"Challenge",
	/*199*/	"Challenge chosen players from your contacts.",

	};

	// disable ctor
	private UiTexts() {}
}
