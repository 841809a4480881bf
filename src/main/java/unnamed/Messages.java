/*
 * Keeps the program's Polish user-interface strings in one static array, so text is looked up by
 * its position rather than by name. The class holds only data and cannot be instantiated, since
 * its sole constructor is private. Entries mix plain labels, prompts ending in a colon and longer
 * notices that embed '\n' breaks, '#' markers and '<b>' pairs, all of which must stay intact when
 * text is edited.
 */
package unnamed;

/**
 * Plain text locale.
 */

final class Messages
{

	static final String[] messages =
	{
	/*00*/	"Ok",
	/*01*/	"Tak",
	/*02*/	"Nie",
	/*03*/	"Anuluj",
	/*04*/	"Cofnij",
	/*05*/	"Wybierz",
	/*06*/	"Więcej",
	/*07*/	"Nie znaleziono wymaganego obrazka:",
	/*08*/	"Edytuj",
	/*09*/	"Wyjdź",
	/*10*/	"O wersji",
	/*11*/	"Odśwież",
	/*12*/	"Odświeżono:",
	/*13*/	"Kredyty",

	/*14*/	"Poziom",
	/*15*/	"Doświadczenie:",
	/*16*/	"Saldo:",

	/*17*/	"Zmiana dzisiaj:",
	/*18*/	"Zablokowane środki:",
	/*19*/	"W grze:",
	/*20*/	"Oczekujące:",
	/*21*/	"Wygrane:",
	/*22*/	"Przegrane:",
	/*23*/	"Remisy:",
	/*24*/	"<b>Odśwież<b> swoje statystyki.",
	/*25*/	"Poziom:",

	/*26*/	"Statystyki gier",
	/*27*/	"Login:",

	/*28*/	"Moje konto",
	/*29*/	"Logowanie",
	/*30*/	"Nawiązywanie połączenia..",
	/*31*/	"Konto utworzone! Nastąpi pierwsze logowanie.",
	/*32*/	"Zalogowałeś się pomyślnie.\n<b>Witaj<b> #!",
	/*33*/	"Przerwij",

	/*34*/	"Problem zapisu/odczytu ustawień. \nAplikacja zostanie zamknięta.\n\nJeżeli problem się powtarza, " +
			"spróbuj przywróć domyślne ustawienia aplikacji (dane użytkownika zostaną usunięte). \nW tym celu " +
			"wybierz opcję \"#\"",
	/*35*/	"Opis błędu:",
	/*36*/	"Usuń",
	/*37*/	"Ups! Wystąpił błąd. Aplikacja musi zostać zamknięta. Przepraszamy za wynikłe niedogodności." +
			"\n\nJeżeli problem będzie się powtarzał, poszukaj pomocy na: support.example.",

	// Contacts

	/*38*/	"Zapisz",
	/*39*/	"Nowy kontakt",
	/*40*/	"Edycja kontaktu",
	/*41*/	"Login",
	/*42*/	"Login użytkownika, którego chcesz mieć w kontaktach.",
	/*43*/	"Nie można zapisać. Login kontaktu nie może zostać pusty!",
	/*44*/	"Nie mozna zapisać. Wpisz inny login niż swój.",
	/*45*/	"Nie mozna zapisać. Użytkownik # już jest na Twojej liście.",
	/*46*/	"Hasło",
	/*47*/	"Hasło:",

	/*48*/	"Gotowe",
	/*49*/	"Dodaj",
	/*50*/	"Kontakty",
	/*51*/	"Nowy kontakt. Poprawność loginu zostanie sprawdzona przy pierwszej próbie nawiązania połączenia.",
	/*52*/	"Próba kontaktu z tym użytkownikiem nie powiodła się. Nie znaleziono konta na serwerze.",
	/*53*/	"Próba kontaktu z tym użytkownikiem nie powiodła się. Jesteś na czarnej liście tego użytkownika.",
	/*54*/	"Kontakt zweryfikowany.",
	/*55*/	"Usunięto kontakt.",

	// contacts select choice

	/*56*/	"Dodanie większej liczby kontaktów jest niemożliwe.",
	/*57*/	"Usunąć aktywny kontakt?",
	/*58*/	"Żaden kontakt nie został zaznaczony!",
	/*59*/	"Rozpocznij grę",
	/*60*/	"brak opcji wyboru",

	// new match

	/*61*/	"Gra:",
	/*62*/	"Stawka:",
	/*63*/	"Zmień",
	/*64*/	"Wyzwij",
	/*65*/	"Zagraj",
	/*66*/	"Rywale:",
	/*67*/	"Graj na punkty",
	/*68*/	"Graj o kasę",

	/*69*/	"Koniec gry",

	// match stats

	/*70*/	"Wysyłanie wyniku..",

	/*71*/	"<b>Gra zakończona przegraną.<b>\n\nJeżeli przyczyną błędu była awaria na serwerze - " +
			"wynik gry zostanie automatycznie anulowany.\n\nJeśli przegrana wynika z utraty połączenia, " +
			"wynik będzie utrzymany i nie może być reklamowany (patrz regulamin serwisu).",

	/*72*/	"Wysłano pomyślnie!",

	/*73*/	"Menu",

	/*74*/	"Podsumowanie",
	/*75*/	"Czas gry:",
	/*76*/	"Wynik:",

	// challenges

	/*77*/	"Wyzwania",
	/*78*/	"Raporty gier",
	/*79*/	"Raport",
	/*80*/	"Nowa gra",

	/*81*/	"Wynik rywalizacji znajdziesz w: #.",

	/*82*/	"Wynik rywalizacji znajdziesz w: #.",

			// info

	/*83*/	"Znudzony treningiem? Spróbuj sił w rywalizacji z prawdziwymi graczami w grach online!",
	/*84*/	"Mięczak (# #)",
	/*85*/	"Macho (# #)",
	/*86*/	"Vip (# #)",
	/*87*/	"Plac zabaw dla mięczaków. Wchodząc do gry ryzykujesz jedynie # #.",
	/*88*/	"Strefa Macho. Wchodząc do gry ryzykujesz # #.",
	/*89*/	"Sektor VIP. Wchodząc do gry ryzykujesz # #.",
	/*90*/	"Kredyt",
	/*91*/	"Kredyty",
	/*92*/	"Kr",
	/*93*/	"Kredytów",
	/*94*/	"Dostępne stawki",

	/*95*/	"Koniec",
	/*96*/	"Przywróć poprzednią orientację ekranu.",

	/*97*/	"Gra przerwana",
	/*98*/	"Gra zakończona",
	/*99*/	"Zakończ",

	};

	// disable ctor
	private Messages() {}
}
