/*
 * Keeps the Polish texts for indices 100 to 199 in one constant array, read by position. Each
 * entry is the Polish counterpart of the UiTexts entry at the same index. Both arrays have the
 * same length and leave the same positions blank, such as 105, 108, 111 and 193. The groups follow
 * the screens: joining a game, unlocking, login and updates, the main menu, unsupported devices,
 * the inbox, challenges, game reports, registration and competition modes.
 */
package unnamed;

/**
 * Polish texts 100-199 (block 1 of LabelTable); entry i is text index 100 + i, as the markers
 * show. Unused indices hold "".
 */

final class UiStrings
{

	public static final String[] messages =
	{
	/*100*/	"",

	// new game, join

	/*101*/	"Wybierz grę",
	/*102*/	"Dołączanie do gry",
	/*103*/	"Oczekiwanie na rozpoczęcie gry..",
	/*104*/	"Pomoc",
	/*105*/	"",
	/*106*/	"Dalej",
	/*107*/	"Wczytywanie..",
	/*108*/	"",
	/*109*/	"Opis",

	// unlock offer

	/*110*/	"Odblokuj teraz za # Kr.",
	/*111*/	"",
	/*112*/	"Odblokować <b>#<b>?\nTwoje saldo: # #",
	/*113*/	"Wysłano prośbę o odblokowanie.",
	/*114*/	"",
	/*115*/	"Odblokuj",

	// log in

	/*116*/	"Zaloguj się",
	/*117*/	"Załóż konto",
	/*118*/	"Zaloguj",
	/*119*/	"Logowanie",
	/*120*/	"Twój login (ten sam co w serwisie www).",
	/*121*/	"Twoje hasło (to samo co w serwisie www).",
	/*122*/	"Nie masz konta? Wróć i wybierz <b>Załóż konto<b>.",
	/*123*/	"Nie można otworzyć linku do aktualizacji. Pobierz nową wersję ze strony www.",
	/*124*/	"Ten telefon jest już przypisany do konta <b>#<b>. Kontynuować z innym kontem?",
	/*125*/	"Pobrać aktualizację (#) teraz?\nAplikacja zostanie zamknięta.",

	// main menu

	/*126*/	"Graj online",
	/*127*/	"Trening",
	/*128*/	"Zaloguj się i rywalizuj z innymi graczami online.",
	/*129*/	"Trenuj gry bez połączenia z internetem.",
	/*130*/	"Informacje o obsłudze aplikacji.",
	/*131*/	"Ustawienia",
	/*132*/	"Zmień ustawienia aplikacji.",
	/*133*/	"Zagraj online z innymi graczami albo najpierw potrenuj w <b>Treningu<b>.",
	/*134*/	"Zamknąć aplikację?",

	// unsupported device

	/*135*/	"Nieobsługiwane urządzenie",
	/*136*/	"Niestety, ta wersja aplikacji nie obsługuje Twojego telefonu.",
	/*137*/	"Przepraszamy za niedogodności.",
	/*138*/	"Rozdzielczość ekranu:",
	/*139*/	"Ta rozdzielczość ekranu nie jest obsługiwana.",
	/*140*/	"",

	// online home, inbox

	/*141*/	"Szczegółowe wyniki Twoich gier.",
	/*142*/	"Wyzwania od innych graczy.",
	/*143*/	"Komunikaty, np. o nowych poziomach, medalach i odblokowanych opcjach.",
	/*144*/	"Komunikaty",
	/*145*/	"Brak raportów gier.",
	/*146*/	"Brak komunikatów.",
	/*147*/	"Brak wyzwań.",
	/*148*/	"Otwórz",
	/*149*/	"Wysłano:",
	/*150*/	"Odebrano:",
	/*151*/	"Najstarsze wiadomości zostały automatycznie usunięte.",
	/*152*/	"Wiadomość usunięta.",
	/*153*/	"Żadna wiadomość nie została zaznaczona!",
	/*154*/	"Usunąć zaznaczoną wiadomość?",

	// challenge

	/*155*/	"Rzucono Ci wyzwanie!",
	/*156*/	"",
	/*157*/	"Ważne do:",
	/*158*/	"Wygrana:",
	/*159*/	"Gracze",
	/*160*/	"Dodać # do kontaktów?",
	/*161*/	"Dodano do kontaktów.",
	/*162*/	"<b>#<b>, grasz o kredyty. Wejście do gry: # #. Kontynuować?",

	// game report

	/*163*/	"Szczegóły",
	/*164*/	"Oczekiwanie na wyniki.",
	/*165*/	"Wyniki będą dostępne, gdy zagrają wyzwani gracze.",
	/*166*/	"Czekamy, aż zagra Twój przeciwnik.",
	/*167*/	"Wyniki będą dostępne po zakończeniu rywalizacji.",
	/*168*/	"Gra anulowana.\n#",
	/*169*/	"Twój wynik",
	/*170*/	"Start gry:",
	/*171*/	"Spodziewane wyniki:",
	/*172*/	"Szczegóły gry",
	/*173*/	"Ranking:",
	/*174*/	"Rywalizacja:",
	/*175*/	"Zaproszeni:",
	/*176*/	"Liczba graczy:",
	/*177*/	"",
	/*178*/	"",
	/*179*/	"Najwyższa wygrana:",
	/*180*/	"Kredyty",
	/*181*/	"Wejście do gry:",
	/*182*/	"Wygrana:",
	/*183*/	"",
	/*184*/	"Razem:",
	/*185*/	"Wyniki",
	/*186*/	"",

	// registration

	/*187*/	"Dalej",
	/*188*/	"Rejestracja",
	/*189*/	"Twój login: od # do # znaków, tylko litery i cyfry.",
	/*190*/	"Twoje hasło: minimum # znaków.",
	/*191*/	"E-mail:",
	/*192*/	"Podaj swój adres e-mail.",
	/*193*/	"",
	/*194*/	"Aby założyć konto, musisz zaakceptować regulamin serwisu. Akceptujesz regulamin?",
	/*195*/	"Konto nie zostało utworzone. Akceptacja regulaminu jest wymagana.",
	/*196*/	"",

	// competition modes

	/*197*/	"Szybka gra",
	/*198*/	"Wyzwanie",
	/*199*/	"Wyzwij na pojedynek wybranych graczy z listy kontaktów.",

	};

	// disable ctor
	private UiStrings() {}
}
