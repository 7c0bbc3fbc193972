/*
 * Sends business documents to a Bluetooth printer chosen in the settings. Each drukuj method
 * checks the adapter and the configured address, and most also check their input data. It then
 * builds a form class for the printer type, matched by name without regard to case, and starts a
 * connection thread to send it. Problems found before the thread starts are shown as toasts.
 * Messages posted later to the shared static handler show error dialogs or update document flags,
 * using the context stored by the most recent call. fiskalizujParagon follows the same checks,
 * loads the fiscal driver for the type and starts a separate fiscal connection thread for a
 * receipt.
 */
package pl.veltanex.mobile.printing;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.util.List;

import pl.veltanex.mobile.ListaDokumentowFragment;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.db.entities.Dokument;
import pl.veltanex.mobile.db.entities.Fakturan;
import pl.veltanex.mobile.db.entities.Klient;
import pl.veltanex.mobile.db.entities.Kliento;
import pl.veltanex.mobile.db.entities.Kp;
import pl.veltanex.mobile.db.entities.Kw;
import pl.veltanex.mobile.db.entities.Magaz;
import pl.veltanex.mobile.db.entities.RaportKasowy;
import pl.veltanex.mobile.db.entities.Zamowienie;
import pl.veltanex.mobile.db.helpers.UserSelectHelper;
import pl.veltanex.mobile.fiscal.FiscalException;
import pl.veltanex.mobile.fiscal.FiscalPrinter;
import pl.veltanex.mobile.fiscal.wrapper.Paragon;
import pl.veltanex.mobile.printing.printer.bix4.Bix4FV;
import pl.veltanex.mobile.printing.printer.bix4.Bix4KP;
import pl.veltanex.mobile.printing.printer.bix4.Bix4KW;
import pl.veltanex.mobile.printing.printer.bix4.Bix4Kor;
import pl.veltanex.mobile.printing.printer.bix4.Bix4RK;
import pl.veltanex.mobile.printing.printer.bix4.Bix4Raport;
import pl.veltanex.mobile.printing.printer.bix4.Bix4Test;
import pl.veltanex.mobile.printing.printer.bix4.Bix4WZ;
import pl.veltanex.mobile.printing.printer.cspd24.PD24KP;
import pl.veltanex.mobile.printing.printer.ez320.Ez320KP;
import pl.veltanex.mobile.printing.printer.ez320.Ez320KW;
import pl.veltanex.mobile.printing.printer.mf4te.MF4TeFV;
import pl.veltanex.mobile.printing.printer.mf4te.MF4TeKP;
import pl.veltanex.mobile.printing.printer.mf4te.MF4TeKW;
import pl.veltanex.mobile.printing.printer.mf4te.MF4TeKor;
import pl.veltanex.mobile.printing.printer.mf4te.MF4TeRK;
import pl.veltanex.mobile.printing.printer.mf4te.MF4TeRaport;
import pl.veltanex.mobile.printing.printer.mf4te.MF4TeTest;
import pl.veltanex.mobile.printing.printer.mf4te.MF4TeWZ;
import pl.veltanex.mobile.printing.printer.oki3320.Oki3320FV;
import pl.veltanex.mobile.printing.printer.oki3320.Oki3320KP;
import pl.veltanex.mobile.printing.printer.oki3320.Oki3320KW;
import pl.veltanex.mobile.printing.printer.oki3320.Oki3320Kor;
import pl.veltanex.mobile.printing.printer.oki3320.Oki3320P;
import pl.veltanex.mobile.printing.printer.oki3320.Oki3320RK;
import pl.veltanex.mobile.printing.printer.oki3320.Oki3320Raport;
import pl.veltanex.mobile.printing.printer.oki3320.Oki3320Test;
import pl.veltanex.mobile.printing.printer.oki3320.Oki3320WZ;
import pl.veltanex.mobile.printing.printer.oki3320.Oki3320ZAM;
import pl.veltanex.mobile.printing.printer.zebra4.Zebra4FV;
import pl.veltanex.mobile.printing.printer.zebra4.Zebra4KP;
import pl.veltanex.mobile.printing.printer.zebra4.Zebra4KW;
import pl.veltanex.mobile.printing.printer.zebra4.Zebra4Kor;
import pl.veltanex.mobile.printing.printer.zebra4.Zebra4RK;
import pl.veltanex.mobile.printing.printer.zebra4.Zebra4Raport;
import pl.veltanex.mobile.printing.printer.zebra4.Zebra4Test;
import pl.veltanex.mobile.printing.printer.zebra4.Zebra4WZ;
import pl.veltanex.mobile.printing.printer.zebra4.Zebra4Zam;

public class Print {

	/**
	 * Fallback start value for the KSeF flag, used when parameter key 987 has no value in the
	 * settings database. It must stay a string that Integer.parseInt accepts, because it is parsed
	 * together with the stored value in drukujWZ, drukujFV and drukujKor.
	 */
	private static final String DEFAULT_START_KSEF = "20260201";
	/**
	 * Context shared with the static handler for its dialogs and database helpers. Every public
	 * method overwrites it first, so a message from an earlier job is handled with the context of
	 * the latest call.
	 */
	private static Context ctx = null;
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that initialises this
	 * class. Messages are therefore handled there, and that thread is the one that shows the
	 * AlertDialogs. The same instance is passed to every connection thread this class starts.
	 */
	private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries a result code and arg2 a document id; both are logged before dispatch.
            Log.i("bt", "Msg (1): " + msg.arg1);
            Log.i("bt", "Msg (2): " + msg.arg2);

            String mess = null;
            try {
                // Codes 1, 2, 3 and 5 only set an error text, which is shown once after the
                // switch. Codes 6 and 15 update the database instead and leave mess null, so no
                // error dialog follows. Any other code is logged and ignored.
                switch (msg.arg1) {
                    case 1:
                        mess = "Nie odnaleziono urządzenia bluetooth.";
                        break;
                    case 2:
                        mess = "Nie można nawiązać połączenia z urządzeniem.";
                        break;
                    case 3:
                        mess = "Błąd podczas transmisji danych.";
                        break;
                    case 5:
                        mess = "Błąd komunikacji z drukarką fiskalną.";
                        // For code 5 the fiscal exception's message is appended on a new line, but
                        // only when obj holds a FiscalException; any other obj is ignored.
                        if (msg.obj != null && (msg.obj instanceof FiscalException)) {
                            mess += "\n" + ((FiscalException) msg.obj).getMessage();
                        }
                        break;
					case 6:
						{
							// Marks the document whose id is in arg2 as fiscalised. The helper is
							// released right away because it is opened only for this one update.
							DokDatabaseHelper helper = new DokDatabaseHelper(ctx, true, false);
							helper.setDocFiskalny(msg.arg2);
							helper.release();
						}
						break;
					case 15:
						{
							// arg2 is an int and is widened to long for the database and print
							// calls. The helper stays open across both AsyncTask phases and is
							// released in the finally block of onPostExecute.
							final long dokId = msg.arg2;
							final DokDatabaseHelper ddh = new DokDatabaseHelper(ctx, true, false);
							// The printed flag is written off the handler thread. The follow-up
							// dialog has to wait for onPostExecute because it needs the UI thread.
							new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... params) {
									// doInBackground always returns false, so the !b test below is
									// always true and the copy prompt depends only on the id and
									// the printer type.
									ddh.setDocWydruk(dokId,true);
									return false;
								}
								
								@Override
								protected void onPostExecute(final Boolean b) {
									try {
										String pName = "";
										// The ESC/P printer type is read from the settings
										// parameters; a null default means a missing value leaves
										// first false.
										pName = pl.veltanex.mobile.db.Params.getParamValue(ddh.getDB(), pl.veltanex.mobile.db.Params.PRINTER_ESCP_TYP, null);
										boolean first = false;
										try {
											first = "MF4Te".equalsIgnoreCase(pName);
										} catch (Exception ex) {
											Log.e("Dok","Print",ex);
										}
										// The copy prompt appears only for a positive document id
										// when the configured ESC/P type is MF4Te. For example,
										// with dokId 42 and type "mf4te" the dialog is shown; with
										// dokId 0, or type "Zebra4", nothing happens apart from
										// the database update.
										if (dokId > 0 && first && !b) {
											new AlertDialog.Builder(ctx)
													.setTitle("Kolejny wydruk")
													.setMessage("Czy wydrukować kolejną kopie ?")
													.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															// Answering yes starts the full document print again
															// through the list fragment. Another code-15 message
															// after that print can therefore ask again, once per
															// copy.
															ListaDokumentowFragment.drukujDok(ctx, dokId);
															dialog.dismiss();
														}
													})
													.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															dialog.dismiss();
														}
													}).create().show();
										}
									} catch (Exception ex) { 
										ex.printStackTrace();
									} finally {
										ddh.release();
									}
								}
							}.execute();
						}
						break;
                }

                // The error dialog cannot be cancelled by back or an outside touch, so the user
                // has to close it with the button.
                if (mess != null) {
                    new AlertDialog.Builder(ctx)
                            .setMessage(mess)
                            .setTitle("Błąd wydruku")
                            .setCancelable(false)
                            .setPositiveButton("Zamknij", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            } catch (Exception e) {
                Log.e("bt", "handler", e);
            }

            // The superclass call runs after the dispatch and after any exception has been logged,
            // so it runs for every message.
            super.handleMessage(msg);
        }
    };
	
	/**
	 * Prints a WZ document. If any check fails, a toast is shown and the method returns before
	 * touching the database. factDocId is passed through unchanged to the connection thread.
	 */
	public static void drukujWZ(Context context, PrintParams printParams, Magaz magaz, Klient klient, Kliento kliento, Dokument dokument, String operator, String kasa, List<Fakturan> podDok, long factDocId) {
		ctx = context;
		
        // getDefaultAdapter returns null on devices without Bluetooth, which is reported
        // separately from a disabled adapter.
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        // The address is uppercased before validation and before lookup because
        // checkBluetoothAddress accepts only uppercase hex. For example, "00:11:22:aa:bb:cc"
        // passes only as "00:11:22:AA:BB:CC".
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }
        // kliento may be null; it is passed on to the form as it is. A null podDok list, operator
        // or kasa is not checked here either.
        if (printParams == null || magaz == null || klient == null || dokument == null) {
        	Toast.makeText(context,"Brak danych do wydruku - wydruk anulowano...",Toast.LENGTH_LONG).show();
        	return;
        }

        {
        	// Optional text from the app assets that the form can include. It stays null unless
        	// the client's kGot2Prz value is exactly "P>G" or "G>P", so the form must accept a
        	// null stream.
        	InputStream in = null;
        	try {
        		// An exception while opening the asset is only printed, and printing then
        		// continues with a null stream.
        		if ("P>G".equals(klient.getkGot2Prz()))
        			in = context.getAssets().open("covid/p-g.txt");
        		else if ("G>P".equals(klient.getkGot2Prz()))
        			in = context.getAssets().open("covid/g-p.txt");
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	try {
        		JFoxMobilePrintForm pf = null;
        		BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
        		// A new read-only DokDatabaseHelper is opened just to read parameter key 987. An
        		// empty or non-numeric stored value makes parseInt throw, and the outer catch then
        		// cancels the print without any message to the user.
        		int startKSeF = Integer.parseInt(pl.veltanex.mobile.db.Params.getParamValue(new DokDatabaseHelper(context, false, false).getDB(), 987L, DEFAULT_START_KSEF));
        		// KSeF_print is true when the document date value is at least the start value,
        		// compared as plain ints. For example, a start value of 500 gives true for 500 and
        		// 501, and false for 499.
        		boolean KSeF_print = dokument.getData() >= startKSeF;
        		// Bix4, Zebra4, OKI3320 and MF4Te each get their own form class. PD24 and unknown
        		// types only get a toast and leave pf null.
        		if ("Bix4".equalsIgnoreCase(printParams.getTypDrukarki()))
        			pf = new Bix4WZ(in, magaz, klient, kliento, dokument, operator, kasa, printParams.getWierszyPoWydruku(),podDok,KSeF_print);
        		else if ("Zebra4".equalsIgnoreCase(printParams.getTypDrukarki()))
        			pf = new Zebra4WZ(in, magaz, klient, kliento, dokument, operator, kasa, printParams.getWierszyPoWydruku(),podDok,KSeF_print);
        		else if ("OKI3320".equalsIgnoreCase(printParams.getTypDrukarki()))
            			pf = new Oki3320WZ(in, magaz, klient, kliento, dokument, operator, kasa, printParams.getWierszyPoWydruku(),podDok,KSeF_print);
        		else if ("MF4Te".equalsIgnoreCase(printParams.getTypDrukarki()))
            			pf = new MF4TeWZ(in, magaz, klient, kliento, dokument, operator, kasa, printParams.getWierszyPoWydruku(),podDok,KSeF_print);
        		else if ("PD24".equalsIgnoreCase(printParams.getTypDrukarki()))
            			Toast.makeText(context,"Drukarka nie obsługuje wydruku WZ !",Toast.LENGTH_LONG).show();
				else
					Toast.makeText(context,"Wybrano niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
        		// A null pf means no printer matched, so no thread is started. The thread receives
        		// the same service UUID string, the shared handler and factDocId.
        		if (pf != null) {
        			(new BluetoothConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, pf, factDocId)).start();
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}
	
	/**
	 * Prints a P document; OKI3320 is the only supported printer. No asset text or KSeF flag is
	 * used here.
	 */
	public static void drukujPar(Context context, PrintParams printParams, Magaz magaz, Klient klient, Kliento kliento, Dokument dokument, String operator, String kasa, List<Fakturan> podDok, long factDocId) {
		ctx = context;

		
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams == null || magaz == null || klient == null || dokument == null) {
        	Toast.makeText(context,"Brak danych do wydruku - wydruk anulowano...",Toast.LENGTH_LONG).show();
        	return;
        }

        try {
    		JFoxMobilePrintForm pf = null;
        	BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
        	// The thread is started inside the OKI3320 branch, because that branch is the only
        	// place where pf is set.
        	if ("OKI3320".equalsIgnoreCase(printParams.getTypDrukarki())) {
    			pf = new Oki3320P(magaz, klient, kliento, dokument, operator, kasa, printParams.getWierszyPoWydruku(),podDok);
    			if (pf != null) {
    				(new BluetoothConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, pf, factDocId)).start();
    			}
        	} else if ("PD24".equalsIgnoreCase(printParams.getTypDrukarki()))
    			Toast.makeText(context,"Drukarka nie obsługuje wydruku P !",Toast.LENGTH_LONG).show();
        	else if ("MF4Te".equalsIgnoreCase(printParams.getTypDrukarki()))
        		Toast.makeText(context,"Drukarka nie obsługuje wydruku P !",Toast.LENGTH_LONG).show();
			else
				Toast.makeText(context,"Wybrano niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Prints an invoice. It follows the same flow as drukujWZ, but takes the user data object
	 * instead of operator and kasa strings.
	 */
	public static void drukujFV(Context context, PrintParams printParams, Magaz magaz, Klient klient, Kliento kliento, Dokument dokument, UserSelectHelper.UserData userData, List<Fakturan> podDok, long factDocId) {
		ctx = context;
		
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams == null || magaz == null || klient == null || dokument == null) {
        	Toast.makeText(context,"Brak danych do wydruku - wydruk anulowano...",Toast.LENGTH_LONG).show();
        	return;
        }

        {
        	InputStream in = null;
        	try {
        		// When kRodoWyd is exactly "N", the rodo text is opened first.
        		if ("N".equals(klient.getkRodoWyd()))
        			in = context.getAssets().open("rodo/rodo.txt");
        		// If kGot2Prz is also "P>G" or "G>P", the covid text is assigned to in afterwards.
        		// That value then takes precedence over the rodo text.
        		if ("P>G".equals(klient.getkGot2Prz()))
        			in = context.getAssets().open("covid/p-g.txt");
        		else if ("G>P".equals(klient.getkGot2Prz()))
        			in = context.getAssets().open("covid/g-p.txt");
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	try {
        		JFoxMobilePrintForm pf = null;
        		BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
        		// Same KSeF start lookup as in drukujWZ: a document date at or above the stored
        		// value, or above the fallback, sets the flag for the invoice form.
        		int startKSeF = Integer.parseInt(pl.veltanex.mobile.db.Params.getParamValue(new DokDatabaseHelper(context, false, false).getDB(), 987L, DEFAULT_START_KSEF));
        		boolean KSeF_print = dokument.getData() >= startKSeF;
        		if ("Bix4".equalsIgnoreCase(printParams.getTypDrukarki()))
        			pf = new Bix4FV(in, magaz, klient, kliento, dokument, userData, printParams.getWierszyPoWydruku(),podDok, KSeF_print);
        		else if ("Zebra4".equalsIgnoreCase(printParams.getTypDrukarki()))
        			pf = new Zebra4FV(in, magaz, klient, kliento, dokument, userData, printParams.getWierszyPoWydruku(),podDok,KSeF_print);
        		else if ("OKI3320".equalsIgnoreCase(printParams.getTypDrukarki()))
        			pf = new Oki3320FV(in, magaz, klient, kliento, dokument, userData, printParams.getWierszyPoWydruku(),podDok,KSeF_print);
        		else if ("MF4Te".equalsIgnoreCase(printParams.getTypDrukarki()))
        			pf = new MF4TeFV(in, magaz, klient, kliento, dokument, userData, printParams.getWierszyPoWydruku(),podDok,KSeF_print);
        		else if ("PD24".equalsIgnoreCase(printParams.getTypDrukarki()))
        			Toast.makeText(context,"Drukarka nie obsługuje wydruku FV !",Toast.LENGTH_LONG).show();
				else
					Toast.makeText(context,"Wybrano niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
        		if (pf != null) {
        			(new BluetoothConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, pf, factDocId)).start();
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}
	
	/**
	 * Prints a correction document. dokKoryg goes to the form alongside dokument and is not
	 * null-checked. The KSeF flag is based on dokument's date, not on dokKoryg's.
	 */
	public static void drukujKor(Context context, PrintParams printParams, Magaz magaz, Klient klient, Kliento kliento, Dokument dokument, Dokument dokKoryg, String operator, String kasa, long factDocId) {
		ctx = context;
		
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams == null || magaz == null || klient == null || dokument == null) {
        	Toast.makeText(context,"Brak danych do wydruku - wydruk anulowano...",Toast.LENGTH_LONG).show();
        	return;
        }


        try {
    		JFoxMobilePrintForm pf = null;
        	BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
    		int startKSeF = Integer.parseInt(pl.veltanex.mobile.db.Params.getParamValue(new DokDatabaseHelper(context, false, false).getDB(), 987L, DEFAULT_START_KSEF));
    		boolean KSeF_print = dokument.getData() >= startKSeF;
        	// Unlike the other branches, the PD24 and unknown-type branches return at once. pf
        	// therefore can only reach the check below after it has been set.
        	if ("Bix4".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Bix4Kor(magaz, klient, kliento, dokument, dokKoryg, operator, kasa, printParams.getWierszyPoWydruku(),KSeF_print);
        	else if ("Zebra4".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Zebra4Kor(magaz, klient, kliento, dokument, dokKoryg, operator, kasa, printParams.getWierszyPoWydruku(),KSeF_print);
        	else if ("OKI3320".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Oki3320Kor(magaz, klient, kliento, dokument, dokKoryg, operator, kasa, printParams.getWierszyPoWydruku(),KSeF_print);
			else if ("PD24".equalsIgnoreCase(printParams.getTypDrukarki())) {
				// The explicit return skips the thread start for a printer that has no correction
				// layout.
				Toast.makeText(context,"Drukarka nie obsługuje wydruku korekty !",Toast.LENGTH_LONG).show();
				return;
			}
			else if ("MF4Te".equalsIgnoreCase(printParams.getTypDrukarki()))
				pf = new MF4TeKor(magaz, klient, kliento, dokument, dokKoryg, operator, kasa, printParams.getWierszyPoWydruku(),KSeF_print);
			else {
				Toast.makeText(context,"Wybrano niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
				return;
			}
			// Every branch that reaches here has assigned pf, so this check matters only if a form
			// constructor returns a usable null, which a Java constructor cannot.
			if (pf != null) {
				(new BluetoothConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, pf, factDocId)).start();
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Prints an order (Zamowienie). Only Zebra4 and OKI3320 have a layout for it. No document id
	 * is passed on, so the thread receives 0.
	 */
	public static void drukujZAM(Context context, PrintParams printParams, Magaz magaz, Klient klient, Kliento kliento, Zamowienie zam, String operator, String kasa) {
		ctx = context;
		
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams == null || magaz == null || klient == null || zam == null) {
        	Toast.makeText(context,"Brak danych do wydruku - wydruk anulowano...",Toast.LENGTH_LONG).show();
        	return;
        }

        try {
    		JFoxMobilePrintForm pf = null;
        	BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
        	// PD24 and MF4Te fall through with pf null and only a toast. An unknown type returns,
        	// so the null check below covers only the PD24 and MF4Te cases.
        	if ("Zebra4".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Zebra4Zam(magaz, klient, kliento, zam, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("OKI3320".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Oki3320ZAM(magaz, klient, kliento, zam, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("PD24".equalsIgnoreCase(printParams.getTypDrukarki()))
        		Toast.makeText(context,"Drukarka nie obsługuje wydruku ZAM !",Toast.LENGTH_LONG).show();
        	else if ("MF4Te".equalsIgnoreCase(printParams.getTypDrukarki()))
        		Toast.makeText(context,"Drukarka nie obsługuje wydruku ZAM !",Toast.LENGTH_LONG).show();
			else {
				Toast.makeText(context,"Wybrano niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
				return;
			}
        	// The document id argument is 0 because an order has no document to flag.
        	if (pf != null) {
        		(new BluetoothConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, pf, 0)).start();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Prints a cash receipt (KP). All six known printer types are supported here, including PD24
	 * and Ez320. The thread receives 0 as its document id.
	 */
	public static void drukujKP(Context context, PrintParams printParams, Magaz magaz, Klient klient, Kp kp, String operator, String kasa) {
		ctx = context;
		
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams == null || magaz == null || klient == null || kp == null) {
        	Toast.makeText(context,"Brak danych do wydruku - wydruk anulowano...",Toast.LENGTH_LONG).show();
        	return;
        }

        try {
    		JFoxMobilePrintForm pf = null;
        	BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
           	// PD24KP is the only form here built without the rows-after-print setting, so that
           	// value from PrintParams has no effect for PD24.
           	if ("Bix4".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Bix4KP(magaz, klient, kp, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("Zebra4".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Zebra4KP(magaz, klient, kp, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("OKI3320".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Oki3320KP(magaz, klient, kp, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("PD24".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new PD24KP(magaz, klient, kp, operator, kasa);
        	else if ("MF4Te".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new MF4TeKP(magaz, klient, kp, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("Ez320".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Ez320KP(magaz, klient, kp, operator, kasa, printParams.getWierszyPoWydruku());
			else {
				Toast.makeText(context,"Niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
				return;
			}
        	if (pf != null) {
        		(new BluetoothConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, pf, 0)).start();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Prints a cash payout (KW). PD24 has no layout and only gets a toast, while Ez320 is
	 * supported.
	 */
	public static void drukujKW(Context context, PrintParams printParams, Magaz magaz, Klient klient, Kw kw, String operator, String kasa) {
		ctx = context;
		
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams == null || magaz == null || klient == null || kw == null) {
        	Toast.makeText(context,"Brak danych do wydruku - wydruk anulowano...",Toast.LENGTH_LONG).show();
        	return;
        }

        try {
    		JFoxMobilePrintForm pf = null;
        	BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
           	// A PD24 match leaves pf null, so the null check below prevents a thread from
           	// starting. An unknown type returns at once.
           	if ("Bix4".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Bix4KW(magaz, klient, kw, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("Zebra4".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Zebra4KW(magaz, klient, kw, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("OKI3320".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Oki3320KW(magaz, klient, kw, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("PD24".equalsIgnoreCase(printParams.getTypDrukarki()))
        		Toast.makeText(context,"Drukarka nie obsługuje wydruku KW !",Toast.LENGTH_LONG).show();
        	else if ("MF4Te".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new MF4TeKW(magaz, klient, kw, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("Ez320".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Ez320KW(magaz, klient, kw, operator, kasa, printParams.getWierszyPoWydruku());
			else {
				Toast.makeText(context,"Niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
				return;
			}
        	if (pf != null) {
        		(new BluetoothConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, pf, 0)).start();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Prints a cash report built from the report header and its lists of documents, KP and KW
	 * entries. All three lists must be non-null, but they may be empty.
	 */
	public static void drukujRK(Context context, PrintParams printParams, Magaz magaz, RaportKasowy rk, List<Dokument> docks, List<Kp> kps, List<Kw> kws, String operator, String kasa) {
		ctx = context;
		
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }
        // docks, kps and kws are checked as well, because the report forms take all three lists.
        if (printParams == null || magaz == null || rk == null || kps == null || kws == null || docks == null) {
        	Toast.makeText(context,"Brak danych do wydruku - wydruk anulowano...",Toast.LENGTH_LONG).show();
        	return;
        }

        try {
    		JFoxMobilePrintForm pf = null;
        	BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
           	// PD24 gets only a toast, and Ez320 is treated as an unknown type because it has no
           	// branch here.
           	if ("Bix4".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Bix4RK(magaz, rk, docks, kps, kws, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("Zebra4".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Zebra4RK(magaz, rk, docks, kps, kws, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("OKI3320".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new Oki3320RK(magaz, rk, docks, kps, kws, operator, kasa, printParams.getWierszyPoWydruku());
        	else if ("PD24".equalsIgnoreCase(printParams.getTypDrukarki()))
        		Toast.makeText(context,"Drukarka nie obsługuje wydruku RK !",Toast.LENGTH_LONG).show();
        	else if ("MF4Te".equalsIgnoreCase(printParams.getTypDrukarki()))
        		pf = new MF4TeRK(magaz, rk, docks, kps, kws, operator, kasa, printParams.getWierszyPoWydruku());
			else {
				Toast.makeText(context,"Niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
				return;
			}
        	if (pf != null) {
        		(new BluetoothConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, pf, 0)).start();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Prints a test page. Only the Bluetooth and address checks apply, since no business data is
	 * needed.
	 */
	public static void drukujTest(Context context, PrintParams printParams) {
		ctx = context;
		
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }

        try {
    		JFoxMobilePrintForm pf = null;
        	BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
           	// The test forms take no arguments. As elsewhere, a PD24 match shows a toast and
           	// leaves pf null.
           	if ("Bix4".equalsIgnoreCase(printParams.getTypDrukarki()))
           		pf = new Bix4Test();
        	else if ("Zebra4".equalsIgnoreCase(printParams.getTypDrukarki()))
           		pf = new Zebra4Test();
        	else if ("OKI3320".equalsIgnoreCase(printParams.getTypDrukarki()))
           		pf = new Oki3320Test();
        	else if ("PD24".equalsIgnoreCase(printParams.getTypDrukarki()))
           		Toast.makeText(context,"Drukarka nie obsługuje wydruku testowego !",Toast.LENGTH_LONG).show();
        	else if ("MF4Te".equalsIgnoreCase(printParams.getTypDrukarki()))
           		pf = new MF4TeTest();
			else {
				Toast.makeText(context,"Niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
				return;
			}
        	if (pf != null) {
        		(new BluetoothConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, pf, 0)).start();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Prints a stored report identified by rptId. Each printer family loads it through its own
	 * static getRpt.
	 */
	public static void drukujRaport(Context context, PrintParams printParams, long rptId) {
		ctx = context;
		
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }

        try {
    		JFoxMobilePrintForm pf = null;
        	BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
           	// rptId is narrowed to int, so only its low 32 bits reach getRpt; an id of 2^32 + 5
           	// would arrive as 5. If getRpt returns null, no thread is started.
           	if ("Bix4".equalsIgnoreCase(printParams.getTypDrukarki()))
           		pf = Bix4Raport.getRpt(context, (int)rptId);
        	else if ("Zebra4".equalsIgnoreCase(printParams.getTypDrukarki()))
           		pf = Zebra4Raport.getRpt(context, (int)rptId);
        	else if ("OKI3320".equalsIgnoreCase(printParams.getTypDrukarki()))
           		pf = Oki3320Raport.getRpt(context, (int)rptId);
        	else if ("PD24".equalsIgnoreCase(printParams.getTypDrukarki()))
           		Toast.makeText(context,"Drukarka nie obsługuje raportów !",Toast.LENGTH_LONG).show();
        	else if ("MF4Te".equalsIgnoreCase(printParams.getTypDrukarki()))
           		pf = MF4TeRaport.getRpt(context, (int)rptId);
			else {
				Toast.makeText(context,"Niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
				return;
			}
        	if (pf != null) {
        		(new BluetoothConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, pf, 0)).start();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Sends a receipt to a fiscal printer. Unlike the drukuj methods, it starts
	 * BluetoothFiscalConnectionThread with the Paragon wrapper. docId is passed to that thread.
	 */
	public static void fiskalizujParagon(Context context, PrintParams printParams, Paragon paragon, long docId) {
		ctx = context;
		
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
		if (btA == null) {
        	Toast.makeText(context,"Brak bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!btA.isEnabled()) {
        	Toast.makeText(context,"Włącz bluetooth !",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams.getAdresBt() == null) {
        	Toast.makeText(context,"Nie ustawiono adresu BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(printParams.getAdresBt().toUpperCase())) {
        	Toast.makeText(context,"Ustawiono błędny adres BT",Toast.LENGTH_LONG).show();
        	return;
        }
        if (printParams == null || paragon == null) {
        	Toast.makeText(context,"Brak danych do wydruku - anulowano...",Toast.LENGTH_LONG).show();
        	return;
        }

        try {
        	BluetoothDevice btD = btA.getRemoteDevice(printParams.getAdresBt().toUpperCase());
           	// Only the types "elzab-omega" and "posnet-posnet" are accepted. The matching
           	// FiscalPrinter loader runs on the calling thread before the fiscal thread starts. If
           	// the loader throws, the catch below prevents the thread from starting.
           	if ("elzab-omega".equalsIgnoreCase(printParams.getTypDrukarki()))
           		FiscalPrinter.loadOmega();
        	else if ("posnet-posnet".equalsIgnoreCase(printParams.getTypDrukarki()))
           		FiscalPrinter.loadPosnet();
			else {
				// An unknown fiscal type returns before any loader or thread runs.
				Toast.makeText(context,"Niepoprawny typ drukarki !",Toast.LENGTH_LONG).show();
				return;
			}
        	(new BluetoothFiscalConnectionThread(btA, btD, "00001101-0000-1000-8000-00805F9B34FB", handler, paragon, docId)).start();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	
	/**
	 * Printer settings passed into every public method: the device address, the type name used for
	 * the branch choice, and the rows-after-print count given to most form constructors.
	 */
	public static class PrintParams {
		/**
		 * Bluetooth MAC address as entered. It may be in lowercase, because every user uppercases
		 * it before validation and lookup, but it must not be null.
		 */
		private String adresBt;
		/**
		 * Type name compared case-insensitively against literals such as "Bix4", "Zebra4",
		 * "OKI3320", "MF4Te", "PD24", "Ez320", "elzab-omega" and "posnet-posnet". A null value
		 * matches none of them and leads to the invalid-type toast.
		 */
		private String typDrukarki;
		/**
		 * Passed unchanged to the form constructors; nothing in this class checks its range.
		 */
		private int wierszyPoWydruku;
		public String getAdresBt() {
			return adresBt;
		}
		public void setAdresBt(String adresBt) {
			this.adresBt = adresBt;
		}
		public String getTypDrukarki() {
			return typDrukarki;
		}
		public void setTypDrukarki(String typDrukarki) {
			this.typDrukarki = typDrukarki;
		}
		public int getWierszyPoWydruku() {
			return wierszyPoWydruku;
		}
		public void setWierszyPoWydruku(int wierszyPoWydruku) {
			this.wierszyPoWydruku = wierszyPoWydruku;
		}
	}
	
}
