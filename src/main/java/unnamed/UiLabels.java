/*
 * Holds the English texts for indices 0 to 99 in one constant array, where a text's index is its
 * position in the array. The entries are grouped by screen: shared commands, account stats, login,
 * settings and crash errors, contacts, new-game choices, the game summary, challenges and stake
 * tiers. A '#' stands where a text names a value, as the user name in 45, and '<b>' marks come in
 * pairs around bold words, as in 24. Both marks are part of the stored string, so a rewording
 * should keep them.
 */
package unnamed;

/**
 * English texts 0-99 (block 0 of StringTable), translated entry by entry from Messages.
 */

final class UiLabels
{

	public static final String[] labels =
	{
	/*00*/	"Ok",
	/*01*/	"Yes",
	/*02*/	"No",
	/*03*/	"Cancel",
	/*04*/	"Back",
	/*05*/	"Select",
	/*06*/	"More",
	/*07*/	"Required image not found:",
	/*08*/	"Edit",
	/*09*/	"Exit",
	/*10*/	"About",
	/*11*/	"Refresh",
	/*12*/	"Refreshed:",
	/*13*/	"Credits",

	/*14*/	"Level",
	/*15*/	"Experience:",
	/*16*/	"Balance:",

	/*17*/	"Change today:",
	/*18*/	"Blocked funds:",
	/*19*/	"In game:",
	/*20*/	"Waiting:",
	/*21*/	"Won:",
	/*22*/	"Lost:",
	/*23*/	"Ties:",
	/*24*/	"<b>Refresh<b> your stats.",
	/*25*/	"Level:",

	/*26*/	"Game stats",
	/*27*/	"Login:",

	/*28*/	"My account",
	/*29*/	"Logging in",
	/*30*/	"Connecting..",
	/*31*/	"Account created! Logging in for the first time.",
	/*32*/	"You have logged in successfully.\n<b>Welcome<b> #!",
	/*33*/	"Abort",

	/*34*/	"Problem reading/writing settings. \nThe application will be closed.\n\nIf the problem persists, " +
			"try restoring the default application settings (user data will be deleted). \nTo do so, " +
			"select the option \"#\"",
	/*35*/	"Error description:",
	/*36*/	"Delete",
	/*37*/	"Oops! An error occurred. The application must be closed. We apologise for the inconvenience." +
			"\n\nIf the problem persists, look for help at: support.example.",

	// Contacts

	/*38*/	"Save",
	/*39*/	"New contact",
	/*40*/	"Edit contact",
	/*41*/	"Login",
	/*42*/	"Login of the user you want to have in your contacts.",
	/*43*/	"Cannot save. Contact login cannot be empty!",
	/*44*/	"Cannot save. Enter a login other than your own.",
	/*45*/	"Cannot save. User # is already on your list.",
	/*46*/	"Password",
	/*47*/	"Password:",

	/*48*/	"Done",
	/*49*/	"Add",
	/*50*/	"Contacts",
	/*51*/	"New contact. The login will be verified on the first connection attempt.",
	/*52*/	"Contacting this user failed. No such account on the server.",
	/*53*/	"Contacting this user failed. You are on this user's blacklist.",
	/*54*/	"Contact verified.",
	/*55*/	"Contact deleted.",

	// contacts select choice

	/*56*/	"You cannot add any more contacts.",
	/*57*/	"Delete the active contact?",
	/*58*/	"No contact selected!",
	/*59*/	"Start game",
	/*60*/	"no choice made",

	// new match

	/*61*/	"Game:",
	/*62*/	"Stake:",
	/*63*/	"Change",
	/*64*/	"Challenge",
	/*65*/	"Play",
	/*66*/	"Opponents:",
	/*67*/	"Play for points",
	/*68*/	"Play for cash",

	/*69*/	"Game over",

	// match stats

	/*70*/	"Sending result..",

	/*71*/	"<b>Game lost.<b>\n\nIf the error was caused by a server failure, " +
			"the game result will be cancelled automatically.\n\nIf the loss was caused by a lost connection, " +
			"the result stands and cannot be disputed (see the terms of service).",

	/*72*/	"Sent successfully!",

	/*73*/	"Menu",

	/*74*/	"Summary",
	/*75*/	"Game time:",
	/*76*/	"Score:",

	// challenges

	/*77*/	"Challenges",
	/*78*/	"Game reports",
	/*79*/	"Report",
	/*80*/	"New game",

	/*81*/	"You will find the competition result in: #.",

	/*82*/	"You will find the competition result in: #.",

			// info

	/*83*/	"Bored with training? Test yourself against real players in online games!",
	/*84*/	"Wimp (# #)",
	/*85*/	"Macho (# #)",
	/*86*/	"Vip (# #)",
	/*87*/	"Playground for wimps. Entering the game you risk only # #.",
	/*88*/	"Macho zone. Entering the game you risk # #.",
	/*89*/	"VIP sector. Entering the game you risk # #.",
	/*90*/	"Credit",
	/*91*/	"Credits",
	/*92*/	"Cr",
	/*93*/	"Credits",
	/*94*/	"Available stakes",

	/*95*/	"End",
	/*96*/	"Restore the previous screen orientation.",

	/*97*/	"Game interrupted",
	/*98*/	"Game finished",
	/*99*/	"Finish",

	};

	// disable ctor
	private UiLabels() {}
}
