/*
 * Holds the program's fixed English texts in one array: settings labels and their descriptions,
 * game and contest descriptions, connection, login and join errors, reasons a game brings no
 * score, form validation hints, dialog titles and an about text. Nothing here reads or changes the
 * texts; each one is reached only by its position in the array. Some entries are templates rather
 * than finished text: a # marks where a value goes, <b> markers delimit bold spans, and \n escapes
 * break lines, so such an entry needs filling in and rendering before it reads right.
 */
package unnamed;

/**
 * Final, with only a private constructor, so it can be neither subclassed nor instantiated and
 * exists solely to hold the static array. Both the class and the array have package access, so
 * code in the same package reads an entry directly as InfoStrings.messages[index], and no accessor
 * checks the index: a value outside 0 to 99 throws ArrayIndexOutOfBoundsException. Entries 15, 38,
 * 59, 60, 64, 84 and 91 contain a #, and entry 59 contains two, so whoever fills them must supply
 * that many values.
 */
final class InfoStrings {
  /**
   * The array has no keys, so an entry's index is its identity: inserting, removing or reordering
   * an entry shifts every later index and changes which text each index returns. The // n markers
   * give the index of the entry right below them and have to move with the entries. Several
   * neighbouring entries hold the same text, such as 18 and 19, 20 and 21, 26 and 27, 92 and 93,
   * and 95, 96 and 98; each still has its own index, so merging duplicates would shift the rest.
   * The same <b> marker both opens and closes a bold span, so markers come in pairs.
   */
  static final String[] messages = {
  // 0
  "Play now!  Play and wait for the competition to end. Your game will be assigned to games that were played at similar times.",
  "Competition rules",
  // 2
  "For language change to take effect, restart the application.",
  "Properties",
  // 4
  "Properties that change application behavior.",
  "Fast login",
  // 6
  "Automatic login - bypasses the login screen (works after first successful login)",
  "Auto tips",
  // 8
  "When selected, automatically displays the item description. If disabled, in order to view the tips, you need to click and hold \"select\" key (the middle button of the menu).",
  "Actions",
  // 10
  "Actions for immediate one-time execution.",
  "Remove login data",
  // 12
  "Remove login data (login and password).\n<b>When done, you need to log in again<b>",
  "Restore defaults",
  // 14
  "Restoring defaults. Removing all user data, results and messages!\n<b>Application will be closed. You need to restart it.<b>",
  "<b>Requested:<b>\n\n#\n\nExecute?",
  // 16
  "Solve as many equations as you can!",
  "Solve as many equations as you can.",
  // 18
  "Try to remember pairs of images that are related and then recognize them among other items.",
  "Try to remember pairs of images that are related and then recognize them among other items.",
  // 20
  "Estimate how many times a combination of shapes, colors and numbers is displayed on your screen.",
  "Estimate how many times a combination of shapes, colors and numbers is displayed on your screen.",
  // 22
  "Quick duel",
  "Decurion",
  // 24
  "Fast pershing",
  "Horror hour",
  // 26
  "Duel (1 vs 1)",
  "Duel (1 vs 1)",
  // 28
  "Multiplayer contest where game room stays open for 1 hour.",
  "Multiplayer contest where game room stays open for 1 hour. Potentially, large number of players and huge prize!",
  // 30
  "Multiplayer contest where game room stays open for 5 minutes.",
  "Multiplayer contest where game room stays open for 5 minutes. Unknown number of players!",
  // 32
  "Competition stays open until 10 players play the game.",
  "Competition stays open until 10 players play the game. One player out of ten wins. Results available in few minutes.",
  // 34
  "Internet connection is down.\nCheck your internet settings.\nYou can find help on brainarena.example.\n\nOn rare occasions game server may be down. Check server status on brainarena.example.",
  "Due to loss of cell or wifi coverage.\nFind a better place and try to connect again.\n\nAvoid playing in places where you may experience loss of connection (elevators, basements, high mountains). \nRemember, interrupted connection during a game results in loss!",
  // 36
  "Application is not allowed to access Internet.\n\nAllow the application to use Internet.\nThis may require checking settings and restarting the application.\n\nAfraid of the internet cost, there is a data transfer counter at the top left corner!",
  "Invalid password.\n\nIf you forget your password, we can send it again to the email address used during registration. Please, visit brainarena.example.",
  // 38
  "Please update your app to current version (#).",
  // 39
  "Invalid login data.\nDo not have an account? Sign up now!",
  // 40
  "The connection was interrupted due to high lag.\nCheck the mobile network coverage.\n \nAvoid playing in places where you may experience a loss of connection (elevators, basements, high mountains).\n\n<b>Closed connection during a game results in a loss<b>",
  "Our <b>certificate<b> used to establish a secure connection is not recognized by your mobile.\n\nCreate <b>new account<b> on <b>brainarena.example<b>. Next, run app and log in.",
  // 42
  "Failed to join game meeting. \nThis game meeting has been already finished.",
  "You can't join this game meeting. \nNo free slots for new players.",
  // 44
  "You can't join this game meeting. This game meeting has expired.",
  "You can't join this game meeting.\nYou can't play twice in the same game meeting.",
  // 46
  "You can't join this game meeting.\nYou do not have enough credits for this game!",
  "You can't join this game meeting. You do not have enough experience.",
  // 48
  "You can't join this game meeting.\nJoining requires a valid invitation.",
  "You can't start the game. \nYour account is blocked.",
  // 50
  "Game was canceled by the user while playing. <b>Score will not be assigned for this game.<b>",
  "Internet connection was closed by the user during gameplay. <b>Score will not be assigned for this game.<b>",
  // 52
  "Too much time passed between the end of the game and obtaining results. <b>Score will not be assigned for this game.<b>",
  "Game meeting was canceled on a game server before the result was sent.",
  // 54
  "Admin's decision.",
  "Service interruption due to server maintenance.",
  // 56
  "Winner unresolved.",
  "Prize does not exceed game cost.",
  // 58
  "Not enough players.",
  "Login must be min # and max # characters long. Use only letters and numbers!",
  // 60
  "Password must be at last # characters long. Some exotic characters are not supported!",
  "Enter your email address.",
  // 62
  "Login name you entered is taken. \nTry using a different one!",
  "User with this email already exists. If you have forgotten password, we can send it again to the email address used during registration. Visit brainarena.example for help.",
  // 64
  "Code: #",
  "Failed to join the requested game.",
  // 66
  "Game is lost. The game result did not pass verification.",
  // 67
  "System automatic decision.",
  // 68
  "The attempt to create an account failed.",
  // 69
  "Next",
  // 70
  "Delete",
  // 71
  "Logout",
  // 72
  "Log out and close network connection?",
  // 73
  "Bored? Play for cash and get your juices flowing.\n<b>You will need nerves of steel!<b>",
  "Develop yours skills and mind, compete with other players and get experience.",
  // 75
  "Here, you can read new messages, check challenges and reports.",
  "Check your account data, your credits and experience info.",
  // 77
  "Got questions?\nLooking for answers!\nCheck www and find the true story of civilization, no bull here!",
  "Money! \nAnytime, anyplace, anywhere.",
  // 79
  "Use your head and fight\nYour brain will thank you for the shake up.",
  "Want to be smart, have money, a Porsche, and a banging body?\nYou can get the first two from us!\nThe rest you can buy!",
  // 81
  "Move your butt and play!\nWin money and get respect!",
  "Train your brain.\nCheck your progress, if any ;)",
  // 83
  "Earning is hard with no time and place.\nNow you decide where and when!",
  // 84
  "<b> Brainarena # <b>\nCopyright (C) 2012 Example Studio\n\n<b>The Team:<b>\n\n<b>Alex Smith<b> \nmanagement, design, ideas and concepts\n\n<b>Sam Brown<b>\nsoftware development, design, ideas and concepts\n\n<b>Chris Green<b> \nweb site\n\n<b>Pat Black<b>\ngraphic design\n\n<b>Dana White<b> \ngraphic design\n\n<b>Robin Gray<b>\nideas and concepts\n",
  // 85
  "Available:",
  // 86
  "Improve your skills and mind, compete with other players. If you enter the game, you risk nothing (perhaps reputation;)? )!",
  // 87
  "Fun (no fee)!",
  "Start playing!",
  "Join the competition",
  // 90
  "<b>Opponents<b>",
  "Click <b>#<b> to select competitors!",
  // 92
  "<b>Connection error<b>",
  // 93
  "<b>Connection error<b>",
  // 94
  "<b>Authorization error<b>",
  // 95
  "<b>Attention<b>",
  // 96
  "<b>Attention<b>",
  // 97
  "<b>Failure<b>",
  // 98
  "<b>Attention<b>",
  // 99
  "<b>Failure <b>"};
  /**
   * Private and empty, so no instance of the holder can be made from outside the class; every use
   * goes through the static array.
   */
  private InfoStrings() {}
}
