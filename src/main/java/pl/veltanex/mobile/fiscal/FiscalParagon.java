package pl.veltanex.mobile.fiscal;

import java.io.IOException;

public interface FiscalParagon {
	
	/**
	 *  Wprowadzenie pozycji korekty paragonu
	 *  
	 *  @param nazwaTowaru
	 *  @param cenaSprzedazy
	 *  @param ilosc
	 *  @param symbolJednostkiMiary
	 *  @param wartoscRabatu
	 *  @param symbolStawkiVAT
	 *  @exception FiscalException
	 */
	public void dodajPozycjeKorygujaca (String nazwaTowaru, double cenaSprzedazy, int ilosc, String symbolJednostkiMiary, double wartoscRabatu, int symbolStawkiVAT) throws IOException, FiscalException;
	
	/**
	 *  Wprowadzenie pozycji sprzedaży
	 *  
	 *  @param nazwaTowaru
	 *  @param cenaSprzedazy
	 *  @param ilosc
	 *  @param symbolJednostkiMiary
	 *  @param wartoscRabatu
	 *  @param symbolStawkiVAT
	 *  @exception FiscalException
	 */
	public void dodajPozycjeSprzedazy (String nazwaTowaru, double cenaSprzedazy, int ilosc, String symbolJednostkiMiary, double wartoscRabatu, int symbolStawkiVAT) throws IOException, FiscalException;
	
	/**
	 *  Wydruk wiersza stopki drukarki 
	 *  
	 *  @param stopki
	 *  @param komunikat
	 */
	public boolean dodajDoStopki(int stopki, String komunikat) throws IOException;

	/**
	 *  Wprowadzenie daty i godziny do stopki
	 *  
	 *  @exception FiscalException
	 */
	public void dodajPodsume() throws IOException, FiscalException;

	/**
	 *  Anulowanie paragonu fiskalnego
	 *  
	 *  @exception FiscalException
	 */
	public void anulujParagon() throws IOException, FiscalException;

	/**
	 *  Odczyt numeru ostatniego paragonu
	 *  
	 *  @return String
	 *  @exception FiscalException
	 */
	public String numerOstatniegoParagonu() throws IOException, FiscalException;

	/**
	 *  Zakonczenie paragonu
	 *  
	 *  @exception FiscalException
	 */
	public void zakonczParagon() throws IOException, FiscalException;

	/**
	 *  Prawidlowe zakonczenie pracy
	 *  
	 *  @param kwota
	 *  @param rodzajRozliczenia
	 *  @exception FiscalException
	 */
	public void koniecPozycjiParagonu(double kwota, int rodzajRozliczenia) throws IOException, FiscalException;

	/**
	 *  Zakończenie pracy sterownika
	 *  
	 *  @param kwota
	 *  @exception FiscalException
	 */
	public void koniecPozycjiParagonu(double kwota) throws IOException, FiscalException;

	/**
	 *  Rozpoczecie paragonu fiskalnego
	 *  
	 *  @param kwotaDoZaplaty
	 *  @exception FiscalException
	 */
	public void rozpocznijParagon(double kwotaDoZaplaty) throws IOException, FiscalException;

	/**
	 *  Odczyt numer obecnego raportu
	 *  
	 *  @return String
	 *  @exception FiscalException
	 */
	public String numerObecnegoRaportu() throws IOException, FiscalException;

	/**
	 *  potverdzenie wydawania opakowan zwrotnych
	 *  
	 *  @param symbolStawkiVAT
	 *  @param wartoscOpakowania
	 *  @param ilosc
	 *  @exception FiscalException
	 */
	public void wydanieOpakowaniaZwrotnego(int symbolStawkiVAT, int wartoscOpakowania, double ilosc) throws IOException, FiscalException;

	/**
	 *  Potwierdzenie zwrotu opakowania zwrotnego
	 *  
	 *  @param symbolStawkiVAT
	 *  @param wartoscOpakowania
	 *  @param ilosc
	 *  @exception FiscalException
	 */
	public void zwrotOpakowaniaZwrotnego(int symbolStawkiVAT, int wartoscOpakowania, double ilosc) throws IOException, FiscalException;

	/**
	 *  anulowanie wydawania opakowan zwrotnych
	 *  
	 *  @param symbolStawkiVAT
	 *  @param wartoscOpakowania
	 *  @param ilosc
	 *  @exception FiscalException
	 */
	public void anulowanieWydaniaOpakowaniaZwrotnego(int symbolStawkiVAT, int wartoscOpakowania, double ilosc) throws IOException, FiscalException;

	/**
	 *  anulowanie zwrotu opakowan zwrotnych
	 *  
	 *  @param symbolStawkiVAT
	 *  @param wartoscOpakowania
	 *  @param ilosc
	 *  @exception FiscalException
	 */
	public void anulowanieZwrotuOpakowaniaZwrotnego(int symbolStawkiVAT, int wartoscOpakowania, double ilosc) throws IOException, FiscalException;

}
