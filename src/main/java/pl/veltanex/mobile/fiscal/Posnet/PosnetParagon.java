/*
 * Drives a sales receipt on the printer. rozpocznijParagon opens a transaction with trinit,
 * dodajPozycjeSprzedazy sends one trline per item, koniecPozycjiParagonu closes the transaction
 * with trend and an amount, and anulujParagon sends trcancel instead. Each step writes one frame
 * and then reads one reply through PosnetTemoRxTx, so an error reply surfaces as a
 * PosnetProtocolException before the next call. The two stot queries read the last receipt number
 * and the current report number from the same status reply.
 */
package pl.veltanex.mobile.fiscal.Posnet;

import java.io.IOException;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalParagon;
import pl.veltanex.mobile.fiscal.NumberUtil;
import pl.veltanex.mobile.fiscal.Utils;

public class PosnetParagon implements FiscalParagon {


    @Override
    public void rozpocznijParagon(double d) throws IOException,FiscalException {
		// The argument d is not sent; the frame carries only the command name and the bm1 field.
		PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream,
				"trinit" + "\t" + "bm1" + "\t");
		PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
        //TODO: nie wysylam wartosci, ale @d , trzeba ogarnac sens sposobu zdefiniowania wartosci paragonu z drukarka
        //TO_DO: Czy my tu nigdy nie drukujemy naglowka? Czy naglowka drukarka sama dodaje?
    }

    @Override
    public void dodajPodsume() throws IOException,FiscalException{
        throw new FiscalException("Nie zaimplementowano");
    }

    @Override
    public void koniecPozycjiParagonu(double ilosc) throws IOException,FiscalException{
		// The amount goes to the printer in hundredths as an integer. Rounding before the int cast
		// matters: 12.34 * 100.0 is 1233.9999999999998 as a double, which a bare cast would turn
		// into 1233 instead of 1234.
		int ilosc_int = (int) NumberUtil.round(ilosc * 100.0, 0);
		PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "trend"
				+ "\t" + "to" + ilosc_int + "\t");
		PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
    }

    @Override
    public void koniecPozycjiParagonu(double d, int i) throws IOException,FiscalException{
        throw new FiscalException("Nie zaimplementowano");
    }
    

    @Override
    public void anulujParagon() throws IOException,FiscalException{
		// The reply is read only to consume it and to surface any error code the printer returns.
		PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream,
				"trcancel" + "\t");
		PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
    }

    @Override
    public void dodajPozycjeSprzedazy(String nazwa, double ilosc, int idpoz, String cena1, double cena2, int stawka) throws IOException,FiscalException{
                // The price is sent in hundredths like the total. The name is cut to 40 by
                // Utils.trim, stawka goes in the vt field, and ilosc is appended as Double text,
                // so a quantity of 2 is sent as 2.0.
                int price = (int) NumberUtil.round(cena2 * 100.0, 0) ;
                PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "trline" + "\t" + "na" + Utils.trim(nazwa, 40) + "\t" + "vt" + stawka + "\t" + "pr" + price + "\til" + ilosc + "\t");
                PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);

    }

    @Override
    public void dodajPozycjeKorygujaca(String nazwa,double ilosc,int idpoz,String cena1,double cena2,int stawka) throws IOException,FiscalException{
        //TO_DO: jak z tym??
        throw new FiscalException("Nie zaimplementowano");
    }

    private void dodajPozycje(byte kw,String nazwa,double ilosc,int idpoz, String cena1 ,double cena2, int stawka) throws IOException,FiscalException{
        throw new FiscalException("Nie zaimplementowano");
    }


    //TODO: oskryptować poprawne komendy dotyczace naczyn zwrotnych
    @Override
    public void wydanieOpakowaniaZwrotnego(int ilosc,int vat,double wart) throws IOException,FiscalException{
        throw new FiscalException("Nie zaimplementowano");
    }

    @Override
    public void zwrotOpakowaniaZwrotnego(int ilosc,int vat,double wart) throws IOException,FiscalException{
        throw new FiscalException("Nie zaimplementowano");
    }

    @Override
    public void anulowanieWydaniaOpakowaniaZwrotnego(int ilosc,int vat, double wart)throws IOException,FiscalException{
        throw new FiscalException("Nie zaimplementowano");
    }

    @Override
    public void anulowanieZwrotuOpakowaniaZwrotnego(int ilosc, int vat, double wart)throws IOException,FiscalException{
        throw new FiscalException("Nie zaimplementowano");
    }

    @Override
    public void zakonczParagon() throws IOException,FiscalException{
    }

    private void dodajOpakowanieZwrotne(byte kwyg,char tw0,int ilosc,int vat, double wart) throws IOException,FiscalException{
                throw new FiscalException("Nie zaimplementowano");

    }

    @Override
    public String numerOstatniegoParagonu() throws IOException,FiscalException{
        // Both number reads send stot and return the text between a tag and the next tab: pn here
        // and no below. If the tag is missing, indexOf gives -1 and the slice starts at index 1 of
        // the reply. If no tab follows, substring throws.
        PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "stot" + "\t");
        String odp  = PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
        String odp2 = odp.substring((odp.indexOf("pn") + 2));        
        return odp2.substring(0,odp2.indexOf("\t"));
    }

    @Override
    public String numerObecnegoRaportu() throws IOException,FiscalException{
        PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "stot" + "\t");
        String odp  = PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
        String odp2 = odp.substring((odp.indexOf("no") + 2));
        return odp2.substring(0,odp2.indexOf("\t"));
    }

    @Override
    public boolean dodajDoStopki(int linia, String tekst) throws IOException {
        //TODO
        return false;
    }
}
