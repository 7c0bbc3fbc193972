/*
 * Reports printer state to callers. getStanDrukarki is the one method here that queries the
 * device, combining two replies into a nine-element flag array.
 */
package pl.veltanex.mobile.fiscal.Posnet;

import java.io.IOException;

import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalStatus;

public final class PosnetStatus implements FiscalStatus {

    @Override
    public boolean isTrybFiskalny() throws IOException {
        return true;
    }

    @Override
    public int getPrzyczynaUniewaznieniaOstParagonu() throws IOException,FiscalException {
        throw new FiscalException("Nie zaimplementowano");
    }

    //TODO
    @Override
    public boolean[] getStatusDrukarki() throws IOException {
        boolean p[] = new boolean[5];

        return p;
    }



    //TODO
    @Override
	public boolean[] getStatusPoPozycji() throws IOException {
        boolean p[] = new boolean[5];
        return p;
    }


    //TODO
    @Override
	public boolean[] getStanDrukarki() throws IOException,FiscalException {
        // Only indices 1, 3 and 8 are ever set below; the others stay false.
        boolean p[] = new boolean[9];
        String odp, odp2;
		PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "strns"
				+ "\t");
		odp = PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
		// The single character after the tag to in the strns reply is read as a flag, and index 8
		// is true when it is 1.
		odp2 = odp.substring(odp.indexOf("to") + 2, odp.indexOf("to") + 3);
		p[8] = odp2.equals("1");
		PosnetTemoRxTx.wyslijZadanie(PosnetSerialPort.outputStream, "!sprn"
				+ "\t");
		odp = PosnetTemoRxTx.odbierzOdpowiedz(PosnetSerialPort.inputStream);
		// One character after the tab-prefixed pr tag of the !sprn reply is parsed as a code, so
		// the code is 0 to 9. Codes 1 to 3 and 6 to 9 set index 1, codes 4 and 5 set index 3, and
		// 0 sets nothing. A non-digit makes parseInt throw NumberFormatException.
		odp2 = odp.substring(odp.indexOf("\tpr") + 3, odp.indexOf("\tpr") + 4);
		int ibuff = Integer.parseInt(odp2);
		switch (ibuff) {
			case 0:
				break;

			case 1:
			case 2:
			case 3:
				p[1] = true;
				break;

			case 4:
			case 5:
				p[3] = true;
				break;

			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				p[1] = true;
				break;

			default:
				break;

		}
				return p;
        
	}


    @Override
    public String getNazwaDrukarki() {
        return "Posnet (prot. posnet)";
    }

}
