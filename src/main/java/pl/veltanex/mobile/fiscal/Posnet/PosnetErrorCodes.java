/*
 * Builds a fixed lookup table from numeric error codes to Polish message strings, and a static
 * method that returns the message for one code. The table is filled once, in a static initializer,
 * the first time the class is initialized. It is never written to again by any code shown here.
 * Callers pass the integer code they received and get back either its text or null when the code
 * has no entry. All state is the single private static map, so nothing needs to be created or
 * called in any particular order before a lookup.
 */
package pl.veltanex.mobile.fiscal.Posnet;

import java.util.HashMap;

/**
 * Has only static members and is used without creating instances. Every code and its text are
 * fixed at class load, so adding a code means adding another put call in the static block below.
 */
public class PosnetErrorCodes {
	/**
	 * The final modifier fixes only the reference; the map itself is a mutable HashMap. Because it
	 * is private and only the static block calls put, its contents after class initialization are
	 * exactly the entries listed below. Java's class initialization rules make those entries
	 * visible to any thread that later calls getErrorMsg, so concurrent lookups see the full
	 * table.
	 */
	private final static HashMap<Integer, String> errMsg = new HashMap<>();
	
	static {
		// Bledy ogolne
		errMsg.put(1,  "Nierozpoznana komenda");
		errMsg.put(2,  "Brak obowi\u0105zkowego pola");
		errMsg.put(3,  "B\u0142\u0105d konwersji pola");
		errMsg.put(4,  "B\u0142\u0119dny token");
		errMsg.put(5,  "Z\u0142a suma kontrolna");
		errMsg.put(6,  "Puste pole (kolejno dwa tabulatory)");
		errMsg.put(7,  "Niew\u0142a\u015bciwa d\u0142ugo\u015b\u0107 nazwy rozkazu");
		errMsg.put(8,  "Niew\u0142a\u015bciwa d\u0142ugo\u015b\u0107 tokena");
		errMsg.put(9,  "Niew\u0142a\u015bciwa d\u0142ugo\u015b\u0107 sumy kontrolnej");
		errMsg.put(10, "Niew\u0142a\u015bciwa d\u0142ugo\u015b\u0107 pola danych");
		errMsg.put(11, "Zape\u0142niony bufor odbiorczy");
		errMsg.put(12, "Nie mo\u017cna wykona\u0107 rozkazu w trybie natychmiastowym");
		errMsg.put(13, "Nie znaleziono rozkazu o podanym tokenie");
		errMsg.put(14, "Zape\u0142niona kolejka wej\u015bciowa");
		errMsg.put(15, "B\u0142\u0105d budowy ramki");
		// The codes do not form a contiguous range: 16 through 29 have no entry, so getErrorMsg
		// returns null for them even though neighbouring codes resolve.
		errMsg.put(30, "b\u0142\u0105d nietypowy - rezygnacja, przerwanie funkcji");

		// Codes 50 to 56 all map to an identical message, so the returned text cannot tell them
		// apart. A caller that needs to distinguish them must keep the numeric code as well.
		errMsg.put(50, "B\u0142\u0105d wykonywania operacji przez kas\u0119.");
		errMsg.put(51, "B\u0142\u0105d wykonywania operacji przez kas\u0119.");
		errMsg.put(52, "B\u0142\u0105d wykonywania operacji przez kas\u0119.");
		errMsg.put(53, "B\u0142\u0105d wykonywania operacji przez kas\u0119.");
		errMsg.put(54, "B\u0142\u0105d wykonywania operacji przez kas\u0119.");
		errMsg.put(55, "B\u0142\u0105d wykonywania operacji przez kas\u0119.");
		errMsg.put(56, "B\u0142\u0105d wykonywania operacji przez kas\u0119.");

		// The table jumps from 56 to 323. Every key is put exactly once in this block, so no later
		// put overwrites an earlier entry. Editing a message means changing its single line, and a
		// duplicate key added by mistake would silently replace the first text.
		errMsg.put(323, "Funkcja zablokowana w konfiguracji");
		errMsg.put(360, "Znaleziono zwor\u0119 serwisow\u0105");
		errMsg.put(361, "Nie znaleziono zwory");

		// 362 and 363 fall between this entry and the previous one and have no messages.
		errMsg.put(364, "B\u0142\u0119dne has\u0142o w sensie niezgodno\u015bci z poprawno\u015bci\u0105 sk\u0142adniow\u0105");
		errMsg.put(365, "B\u0142\u0119dne has\u0142o w sensie niezgodno\u015bci z tym z bazy");
		
		// 382 to 384 form one small run; 385 to 399 are unmapped and look up as null.
		errMsg.put(382, "Pr\u00f3ba wykonania raportu zerowego");
		errMsg.put(383, "Brak raportu dobowego.");
		errMsg.put(384, "Brak rekordu w pami\u0119ci.");
		// Lookup matches the exact integer only. For example, 401 returns null, because nothing
		// rounds a code to the nearest mapped value.
		errMsg.put(400, "B\u0142\u0119dna warto\u015b\u0107");
		errMsg.put(404, "Wprowadzono nieprawid\u0142owy kod kontrolny");
		errMsg.put(460, "B\u0142\u0105d zegara w trybie fiskalnym");
		errMsg.put(461, "B\u0142\u0105d zegara w trybie niefiskalnym");
		errMsg.put(480, "Drukarka ju\u017c autoryzowana, bezterminowo");
		errMsg.put(481, "Nie rozpocz\u0119to jeszcze autoryzacji");
		errMsg.put(482, "Kod ju\u017c wprowadzony");
		errMsg.put(483, "Pr\u00f3ba wprowadzenia b\u0142\u0119dnych warto\u015bci");
		errMsg.put(484, "Min\u0105\u0142 czas pracy kasy, sprzeda\u017c zablokowana");
		errMsg.put(485, "B\u0142\u0119dny kod autoryzacji");
		errMsg.put(486, "Blokada autoryzacji. Wprowad\u017a kod z klawiatury.");
		errMsg.put(487, "U\u017cyto ju\u017c maksymalnej liczby kod\u00f3w");
		errMsg.put(500, "Przepe\u0142nienie statystyki minimalnej");
		errMsg.put(501, "Przepe\u0142nienie statystyki maksymalnej");
		errMsg.put(502, "Przepe\u0142nienie stanu kasy");
		errMsg.put(503, "Warto\u015b\u0107 stanu kasy po wyp\u0142acie staje si\u0119 ujemna (przyjmuje si\u0119 stan zerowy kasy)");
		// This run from 700 to 740 has holes at 704, 707 to 712, 725 and 734 to 737. A call such
		// as getErrorMsg(704) finds no key and yields null.
		errMsg.put(700, "B\u0142\u0119dny adres IP");
		errMsg.put(701, "B\u0142\u0105d numeru tonu");
		errMsg.put(702, "B\u0142\u0105d d\u0142ugo\u015bci impulsu szuflady");
		errMsg.put(703, "B\u0142\u0105d stawki VAT");
		errMsg.put(705, "B\u0142\u0105d czasu u\u015bpienia");
		errMsg.put(706, "B\u0142\u0105d czasu wy\u0142\u0105czenia");
		errMsg.put(713, "B\u0142\u0119dne parametry konfiguracji");
		errMsg.put(714, "B\u0142\u0119dna warto\u015b\u0107 kontrastu wy\u015bwietlacza");
		errMsg.put(715, "B\u0142\u0119dna warto\u015b\u0107 pod\u015bwietlenia wy\u015bwietlacza");
		errMsg.put(716, "B\u0142\u0119dna warto\u015b\u0107 czasu zaniku pod\u015bwietlenia");
		errMsg.put(717, "Za d\u0142uga linia nag\u0142\u00f3wka albo stopki");
		errMsg.put(718, "B\u0142\u0119dna konfiguracja komunikacji");
		errMsg.put(719, "B\u0142\u0119dna konfiguracja protoko\u0142u kom.");
		errMsg.put(720, "B\u0142\u0119dny identyfikator portu");
		errMsg.put(721, "B\u0142\u0119dny numer tekstu reklamowego");
		errMsg.put(722, "Podany czas wychodzi poza wymagany zakres");
		errMsg.put(723, "Podana data/czas niepoprawne");
		errMsg.put(724, "Inna godzina w r\u00f3\u017cnicach czasowych 0<=>23");
		errMsg.put(726, "B\u0142\u0119dna zawarto\u015b\u0107 tekstu w linii wy\u015bwietlacza");
		errMsg.put(727, "B\u0142\u0119dna warto\u015b\u0107 dla przewijania na wy\u015bwietlaczu");
		errMsg.put(728, "B\u0142\u0119dna konfiguracja portu");
		errMsg.put(729, "B\u0142\u0119dna konfiguracja monitora transakcji");
		errMsg.put(730, "Port zaj\u0119ty przez komputer");
		errMsg.put(731, "Port zaj\u0119ty przez TCP/IP");
		errMsg.put(732, "Port zaj\u0119ty przez monitor");
		errMsg.put(733, "Port zaj\u0119ty");
		errMsg.put(738, "Nieprawid\u0142owa konfiguracja Ethernetu");
		errMsg.put(739, "Nieprawid\u0142owy typ wy\u015bwietlacza");
		errMsg.put(740, "Dla tego typu wy\u015bwietlacza nie mo\u017cna ustawi\u0107 czasu zaniku pod\u015bwietlenia");
		
		// Only 820 and 821 are mapped in the 800s apart from 857 below.
		errMsg.put(820, "Negatywny wynik testu");
		errMsg.put(821, "Brak testowanej opcji w konfiguracji");
		
		// 857 is the last entry below 1000, so codes 858 to 999 return null.
		errMsg.put(857, "Brak pami\u0119ci na inicjalizacj\u0119 bazy drukarkowej");

		// The run from 1000 to 1043 is contiguous. Any code in that range, for example 1020,
		// returns a non-null message.
		errMsg.put(1000, "B\u0142\u0105d fatalny modu\u0142u fiskalnego.");	
		errMsg.put(1001, "Wypi\u0119ta pami\u0119\u0107 fiskalna");
		errMsg.put(1002, "B\u0142\u0105d zapisu");
		errMsg.put(1003, "B\u0142\u0105d nie uj\u0119ty w specyfikacji bios");
		errMsg.put(1004, "B\u0142\u0119dne sumy kontrolne");
		errMsg.put(1005, "B\u0142\u0105d w pierwszym bloku kontrolnym");
		errMsg.put(1006, "B\u0142\u0105d w drugim bloku kontrolnym");
		errMsg.put(1007, "B\u0142\u0119dny id rekordu");
		errMsg.put(1008, "B\u0142\u0105d inicjalizacji adresu startowego");
		errMsg.put(1009, "Adres startowy zainicjalizowany");
		errMsg.put(1010, "Numer unikatowy ju\u017c zapisany");
		errMsg.put(1011, "Brak numeru w trybie fiskalnym");
		errMsg.put(1012, "B\u0142\u0105d zapisu numeru unikatowego");
		errMsg.put(1013, "Przepe\u0142nienie numer\u00f3w unikatowych");
		errMsg.put(1014, "B\u0142\u0119dny j\u0119zyk w numerze unikatowym");
		errMsg.put(1015, "Wi\u0119cej ni\u017c jeden NIP");
		errMsg.put(1016, "Drukarka w trybie do odczytu bez rekordu fiskalizacji");
		errMsg.put(1017, "Przekroczono liczb\u0119 zerowa\u0144 RAM");
		errMsg.put(1018, "Przekroczono liczb\u0119 raport\u00f3w dobowych");
		errMsg.put(1019, "B\u0142\u0105d weryfikacji numeru unikatowego");
		errMsg.put(1020, "B\u0142\u0105d weryfikacji statystyk z RD.");
		errMsg.put(1021, "B\u0142\u0105d odczytu danych z NVR do weryfikacji FM");
		errMsg.put(1022, "B\u0142\u0105d zapisu danych z NVR do weryfikacji FM");
		errMsg.put(1023, "Pami\u0119\u0107 fiskalna jest ma\u0142a");
		errMsg.put(1024, "Nie zainicjalizowany obszar danych w pami\u0119ci fiskalnej");
		errMsg.put(1025, "B\u0142\u0119dny format numeru unikatowego");
		errMsg.put(1026, "Za du\u017co b\u0142\u0119dnych blok\u00f3w w FM");
		errMsg.put(1027, "B\u0142\u0105d oznaczenia b\u0142\u0119dnego bloku");
		errMsg.put(1028, "Rekord w pami\u0119ci fiskalnej nie istnieje - obszar pusty");
		errMsg.put(1029, "Rekord w pami\u0119ci fiskalnej z dat\u0105 p\u00f3\u017aniejsz\u0105 od poprzedniego");
		errMsg.put(1030, "B\u0142\u0105d odczytu skr\u00f3tu raportu dobowego.");
		errMsg.put(1031, "B\u0142\u0105d zapisu skr\u00f3tu raportu dobowego.");
		errMsg.put(1032, "B\u0142\u0105d odczytu informacji o weryfikacji skr\u00f3tu raportu dobowego.");
		errMsg.put(1033, "B\u0142\u0105d zapisu informacji o weryfikacji skr\u00f3tu raportu dobowego.");
		errMsg.put(1034, "B\u0142\u0105d odczytu etykiety no\u015bnika.");
		errMsg.put(1035, "B\u0142\u0105d zapisu etykiety no\u015bnika.");
		errMsg.put(1036, "Niezgodno\u015b\u0107 danych kopii elektonicznej.");
		errMsg.put(1037, "B\u0142\u0119dne dane w obszarze bit\u00f3w faktur, brak ci\u0105g\u0142o\u015bci, zapl\u0105tany gdzie\u015b bit lub podobne");
		errMsg.put(1038, "B\u0142\u0105d w obszarze faktur. Obszar nie jest pusty.");
		errMsg.put(1039, "Brak miejsca na nowe faktury");
		errMsg.put(1040, "Suma faktur z raport\u00f3w dobowych jest wi\u0119ksza od licznika faktur.");
		errMsg.put(1041, "B\u0142\u0105d w obszarze ID modu\u0142u kopii.");
		errMsg.put(1042, "B\u0142\u0105d zapisu ID modu\u0142u kopii.");
		errMsg.put(1043, "Obszar ID modu\u0142u kopii zape\u0142niony.");
		
		// Two strings in this run are equal, those for 1952 and 1955. As with 50 to 56, the code
		// rather than the text identifies which condition was reported.
		errMsg.put(1950, "Przekroczony zakres totalizer\u00f3w paragonu.");
		errMsg.put(1951, "Wp\u0142ata form\u0105 p\u0142atno\u015bci przekracza max. wp\u0142at\u0119.");
		errMsg.put(1952, "Suma form p\u0142atno\u015bci przekracza max. wp\u0142at\u0119.");
		errMsg.put(1953, "Formy p\u0142atno\u015bci pokrywaj\u0105 ju\u017c do zap\u0142aty.");
		errMsg.put(1954, "Wp\u0142ata reszty przekracza max. wp\u0142at\u0119.");
		errMsg.put(1955, "Suma form p\u0142atno\u015bci przekracza max. wp\u0142at\u0119.");
		errMsg.put(1956, "Przekroczony zakres total.");
		errMsg.put(1957, "Przekroczony maksymalny zakres paragonu.");
		errMsg.put(1958, "Przekroczony zakres warto\u015bci opakowa\u0144.");
		errMsg.put(1959, "Przekroczony zakres warto\u015bci opakowa\u0144 przy stornowaniu.");
		// 1960 is skipped between 1959 and 1961, so getErrorMsg(1960) returns null while both
		// neighbours resolve.
		errMsg.put(1961, "Wp\u0142ata reszty zbyt du\u017ca");
		errMsg.put(1962, "Wp\u0142ata form\u0105 p\u0142atno\u015bci warto\u015bci 0");
		
		// 1980 to 1985 are contiguous; 1986 to 1989 have no entry.
		errMsg.put(1980, "Przekroczony zakres kwoty bazowej rabatu/narzutu");
		errMsg.put(1981, "Przekroczony zakres kwoty po rabacie / narzucie");
		errMsg.put(1982, "B\u0142\u0105d obliczania rabatu/narzutu");
		errMsg.put(1983, "Warto\u015b\u0107 bazowa ujemna lub r\u00f3wna 0");
		errMsg.put(1984, "Warto\u015b\u0107 rabatu/narzutu zerowa");
		errMsg.put(1985, "Warto\u015b\u0107 po rabacie ujemna lub r\u00f3wna 0");

		// Only 1990 and 1991 are mapped before the 2000 series begins.
		errMsg.put(1990, "Niedozwolone stornowanie towaru.B\u0142\u0119dny stan transakcji.");
		errMsg.put(1991, "Niedozwolony rabat/narzut.B\u0142\u0119dny stan transakcji.");
		
		// 2001 is not mapped, although 2000 and 2002 are. Likewise 2011 to 2020 are absent between
		// 2010 and 2021.
		errMsg.put(2000, "B\u0142\u0105d pola VAT.");
		errMsg.put(2002, "Brak nag\u0142\u00f3wka");
		errMsg.put(2003, "Zaprogramowany nag\u0142\u00f3wek");
		errMsg.put(2004, "Brak aktywnych stawek VAT.");
		errMsg.put(2005, "Brak trybu transakcji.");
		errMsg.put(2006, "B\u0142\u0105d pola cena ( cena <= 0 )");
		errMsg.put(2007, "B\u0142\u0105d pola ilo\u015b\u0107 ( ilo\u015b\u0107 <= 0 )");
		errMsg.put(2008, "B\u0142\u0105d kwoty total");
		errMsg.put(2009, "B\u0142\u0105d kwoty total, r\u00f3wna zero");
		errMsg.put(2010, "Przekroczony zakres totalizer\u00f3w dobowych.");
		errMsg.put(2021, "Pr\u00f3ba ponownego ustawienia zegara.");
		errMsg.put(2022, "Zbyt du\u017ca r\u00f3\u017cnica dat");
		errMsg.put(2023, "R\u00f3\u017cnica wi\u0119ksza ni\u017c godzina w trybie u\u017cytkownika w trybie fiskalnym.");
		errMsg.put(2024, "Z\u0142y format daty (np. 13 miesi\u0105c )");
		errMsg.put(2025, "Data wcze\u015bniejsza od ostatniego zapisu do modu\u0142u");
		errMsg.put(2026, "B\u0142\u0105d zegara.");
		errMsg.put(2027, "Przekroczono maksymaln\u0105 liczb\u0119 zmian stawek VAT");
		errMsg.put(2028, "Pr\u00f3ba zdefiniowana identycznych stawek VAT");
		errMsg.put(2029, "B\u0142\u0119dne warto\u015bci stawek VAT");
		errMsg.put(2030, "Pr\u00f3ba zdefiniowania stawek VAT wszystkich nieaktywnych");
		
		// 2031 to 2050 run without gaps, continuing straight on from 2021 to 2030 above.
		errMsg.put(2031, "B\u0142\u0105d pola NIP.");
		errMsg.put(2032, "B\u0142\u0105d numeru unikatowego pami\u0119ci fiskalnej.");
		errMsg.put(2033, "Urz\u0105dzenie w trybie fiskalnym.");
		errMsg.put(2034, "Urz\u0105dzenie w trybie niefiskalnym.");
		errMsg.put(2035, "Niezerowe totalizery.");
		errMsg.put(2036, "Urz\u0105dzenie w stanie tylko do odczytu.");
		errMsg.put(2037, "Urz\u0105dzenie nie jest w stanie tylko do odczytu.");
		errMsg.put(2038, "Urz\u0105dzenie w trybie transakcji.");
		errMsg.put(2039, "Zerowe totalizery.");
		errMsg.put(2040, "B\u0142\u0105d oblicze\u0144 walut, przepe\u0142nienie przy mno\u017ceniu lub dzieleniu.");
		errMsg.put(2041, "Pr\u00f3ba zako\u0144czenia pozytywnego paragonu z warto\u015bci\u0105 0");
		errMsg.put(2042, "B\u0142\u0119dy format daty pocz\u0105tkowej");
		errMsg.put(2043, "B\u0142\u0119dy format daty ko\u0144cowej");
		errMsg.put(2044, "Pr\u00f3ba wykonania raportu miesi\u0119cznego w danym miesi\u0105cu");
		errMsg.put(2045, "Data pocz\u0105tkowa p\u00f3\u017aniejsza od bie\u017c\u0105cej daty");
		errMsg.put(2046, "Data ko\u0144cowa wcze\u015bniejsza od daty fiskalizacji");
		errMsg.put(2047, "Numer pocz\u0105tkowy lub ko\u0144cowy r\u00f3wny zero");
		errMsg.put(2048, "Numer pocz\u0105tkowy wi\u0119kszy od numeru ko\u0144cowego");
		errMsg.put(2049, "Numer raportu zbyt du\u017cy");
		errMsg.put(2050, "Data pocz\u0105tkowa p\u00f3\u017aniejsza od daty ko\u0144cowej");

			
		// In this group 2053, 2059, 2061, 2065, 2066, 2068 and 2069 are unmapped and return null.
		errMsg.put(2051, "Brak pami\u0119ci w buforze tekst\u00f3w.");
		errMsg.put(2052, "Brak pami\u0119ci w buforze transakcji");
		errMsg.put(2054, "Formy p\u0142atno\u015bci nie pokrywaj\u0105 kwoty do zap\u0142aty lub reszty.");
		errMsg.put(2055, "B\u0142\u0119dna linia");
		errMsg.put(2056, "Tekst pusty");
		errMsg.put(2057, "Przekroczony rozmiar lub przekroczona liczba znak\u00f3w formatuj\u0105cych");
		errMsg.put(2058, "B\u0142\u0119dna liczba linii.");
		errMsg.put(2060, "B\u0142\u0119dny stan transakcji");
		errMsg.put(2062, "Jest wydrukowana cz\u0119\u015b\u0107 jakiego\u015b dokumentu");
		errMsg.put(2063, "B\u0142\u0105d parametru");
		errMsg.put(2064, "Brak rozpocz\u0119cia wydruku lub transakcji.");
		errMsg.put(2067, "B\u0142\u0105d ustawie\u0144 konfiguracyjnych wydruk\u00f3w / drukarki");
		errMsg.put(2070, "Data przegl\u0105du wcze\u015bniejsza od systemowej");
			
		// 2101 to 2107 are contiguous, followed by the lone 2200.
		errMsg.put(2101, "Zape\u0142nienie bazy");
		errMsg.put(2102, "Stawka nieaktywna");
		errMsg.put(2103, "Nieprawid\u0142owa stawka VAT");
		errMsg.put(2104, "B\u0142\u0105d nazwy");
		errMsg.put(2105, "B\u0142\u0105d przypisania stawki");
		errMsg.put(2106, "Towar zablokowany");
		errMsg.put(2107, "Nie znaleziono w bazie drukarkowej");
		errMsg.put(2200, "B\u0142\u0105d autoryzacji");
		// 2505 and 2522 carry identical text, so the message alone does not show which of the two
		// report sequences raised it.
		errMsg.put(2501, "B\u0142\u0119dny identyfikator raportu");
		errMsg.put(2502, "B\u0142\u0119dny identyfikator linii raportu");
		errMsg.put(2503, "B\u0142\u0119dny identyfikator nag\u0142\u00f3wka raportu");
		errMsg.put(2504, "Zbyt ma\u0142o parametr\u00f3w raportu");
		errMsg.put(2505, "Raport nie rozpocz\u0119ty");
		errMsg.put(2506, "Raport rozpocz\u0119ty");
		errMsg.put(2507, "B\u0142\u0119dny identyfikator komendy");
		// 2508 to 2520 and 2524 to 2531 are absent between these runs.
		errMsg.put(2521, "Raport ju\u017c rozpocz\u0119ty");
		errMsg.put(2522, "Raport nie rozpocz\u0119ty");
		errMsg.put(2523, "B\u0142\u0119dna stawka VAT");
		errMsg.put(2532, "B\u0142\u0119dna liczba kopii faktur");
		errMsg.put(2533, "Pusty numer faktury");
		errMsg.put(2600, "B\u0142\u0119dny typ rabatu/narzutu");
		errMsg.put(2601, "Warto\u015b\u0107 rabatu/narzutu spoza zakresu");
		errMsg.put(2701, "B\u0142\u0105d identyfikatora stawki podatkowej.");
		errMsg.put(2702, "B\u0142\u0119dny identyfikator dodatkowej stopki.");
		errMsg.put(2703, "Przekroczona liczba dodatkowych stopek.");
		errMsg.put(2704, "Zbyt s\u0142aby akumulator.");
		errMsg.put(2705, "B\u0142\u0119dny identyfikator typu formy p\u0142atno\u015bci.");
		errMsg.put(2710, "Us\u0142uga o podanym identyfikatorze nie jest uruchomiona.");
		errMsg.put(2801, "B\u0142\u0105d weryfikacji warto\u015bci rabatu/narzutu");
		errMsg.put(2802, "B\u0142\u0105d weryfikacji warto\u015bci linii sprzeda\u017cy");
		errMsg.put(2803, "B\u0142\u0105d weryfikacji warto\u015bci opakowania");
		errMsg.put(2804, "B\u0142\u0105d weryfikacji warto\u015bci formy p\u0142atno\u015bci");
		errMsg.put(2805, "B\u0142\u0105d weryfikacji warto\u015bci fiskalnej");
		errMsg.put(2806, "B\u0142\u0105d weryfikacji warto\u015bci opakowa\u0144 dodatnich");
		errMsg.put(2807, "B\u0142\u0105d weryfikacji warto\u015bci opakowa\u0144 ujemnych");
		errMsg.put(2808, "B\u0142\u0105d weryfikacji warto\u015bci wp\u0142aconych form p\u0142atno\u015bci");
		errMsg.put(2809, "B\u0142\u0105d weryfikacji warto\u015bci reszt");
		errMsg.put(2851, "B\u0142\u0105d stornowania, b\u0142\u0119dna ilo\u015b\u0107");
		errMsg.put(2852, "B\u0142\u0105d stornowania, b\u0142\u0119dna warto\u015b\u0107");

		// 2902, 2904 to 2910 and 2912 are skipped in this block.
		errMsg.put(2900, "Stan kopii elektronicznej nie pozwala na wydrukowanie tego dokumentu.");
		errMsg.put(2901, "Brak no\u015bnika lub operacja na no\u015bniku trwa");
		errMsg.put(2903, "Pami\u0119\u0107 podr\u0119czna kopii elektronicznej zawiera zbyt du\u017c\u0105 ilo\u015b\u0107 danych.");
		errMsg.put(2911, "Brak pliku na no\u015bniku.");
		errMsg.put(2913, "Nieprawid\u0142owy wynik testu.");
		// 3051 to 3056 are contiguous; nothing is mapped between 2913 and 3051.
		errMsg.put(3051, "Nie mo\u017cna zmieni\u0107 2 raz waluty ewidencyjnej po RD.");
		errMsg.put(3052, "Pr\u00f3ba ustawienia ju\u017c ustawionej waluty.");
		errMsg.put(3053, "B\u0142\u0119dna nazwa waluty.");
		errMsg.put(3054, "Automatyczna zmiana waluty.");
		errMsg.put(3055, "B\u0142\u0119dna warto\u015b\u0107 przelicznika kursu.");
		errMsg.put(3056, "Przekroczono maksymaln\u0105 liczb\u0119 zmian walut.");

		// 3080, 3084 and 3085 are the highest codes in the table. Any larger value, and any zero
		// or negative value, finds no entry.
		errMsg.put(3080, "Pr\u00f3ba zdefiniowania stawek VAT ze star\u0105 dat\u0105.");
		errMsg.put(3084, "Automatyczna zmiana stawek VAT.");
		errMsg.put(3085, "Brak pola daty.");
	}
	
	/**
	 * Autoboxes errCode to an Integer and does a single HashMap lookup, so each call costs the
	 * same regardless of table size. For example, getErrorMsg(2005) finds the key added in the
	 * static block and returns its string. getErrorMsg(2001) finds no key and returns null.
	 * Callers that print or concatenate the result must handle null for any unmapped code.
	 */
	public static String getErrorMsg(int errCode) {
		// HashMap.get returns null both for missing keys and for keys mapped to null. No put in
		// the static block stores null, so a null result here always means the code is not in the
		// table. The returned value is the String literal itself; Strings are immutable, so
		// callers cannot change the table through it.
		return errMsg.get(errCode);
	}
}
