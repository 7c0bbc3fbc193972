/*
 * Collects a user's full name, phone number and e-mail in a dialog prefilled from the fragment
 * arguments, and passes them with the device UUID to DaneUserTask. The positive button's handler
 * is swapped in onStart so that invalid input or a failed send leaves the dialog open. Only a sync
 * result of 1 stores the current year and month in preferences and dismisses the dialog.
 */
package pl.veltanex.mobile.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.veltanex.mobile.R;
import pl.veltanex.mobile.tasks.DaneUserTask;
import pl.veltanex.mobile.tools.DeviceUuidFactory;
import pl.veltanex.mobile.tools.PreferencesHelper;

public class DaneUsrDialogFragment extends DialogFragment {

	private EditText edImieNazwisko;
	
	private EditText edNrTel;
	
	private EditText edMail;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// AlertDialog.Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Ustawiamy tytuł
		builder.setTitle("Dane u\u017cytkownika");
		
		// Pobieramy argumenty (wartości domyślne ustawione przez rodzica fragmentu).
		Bundle argsBundle = this.getArguments();
		// The arguments must carry these three keys; any missing key comes back as null.
		String arg1 = argsBundle.getString("imie_nazwisko");
		String arg2 = argsBundle.getString("nr_tel");
		String arg3 = argsBundle.getString("mail");
		
		// LayoutInflater
		LayoutInflater layInf = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View daneView = layInf.inflate(R.layout.dane_usr, null);
		builder.setView(daneView);
	
		// Inicjalizujemy zmienne, ustawiamy wartości domyślne.
		this.edImieNazwisko = (EditText)daneView.findViewById(R.id.dane_usr_editText_imnaz);
		this.edImieNazwisko.setText(arg1);
		
		this.edNrTel = (EditText)daneView.findViewById(R.id.dane_usr_editText_nr_tel);
		// Dashes are stripped and the rest is parsed as a number, so 600-100-200 shows as
		// 600100200; a value that fails to parse, including a missing one, leaves the field empty.
		try {
			Long l = Long.parseLong(arg2.replaceAll("-", ""));
			this.edNrTel.setText(""+l);
		} catch(Exception e) {
			this.edNrTel.setText("");
		}

		
		this.edMail = (EditText)daneView.findViewById(R.id.dane_usr_editText_mail);
		this.edMail.setText(arg3);
		
		// Ustawiamy przyciski
		builder.setPositiveButton("Aktualizuj", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		return builder.create();
	}
	
	/**
	 * Po wyświetleniu dialogu podmieniamy obsługę przycisku OK, aby dialog
	 * nie zamykał się przy niepoprawnych danych.
	 */
	@Override
	public void onStart() {
		super.onStart();

        AlertDialog dialog = (AlertDialog)getDialog(); 
        // The replacement listener bypasses the builder's default dismiss-on-click, so closing is
        // decided below.
        if (null != dialog) {
            Button zatwierdzBtn = dialog.getButton(Dialog.BUTTON_POSITIVE);
            zatwierdzBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (!isInputValid()) {
						return;
					}
					
					String imie = edImieNazwisko.getText().toString();
					String nrTel = edNrTel.getText().toString();
					String mail = edMail.getText().toString();
					String[] loginData = {imie, nrTel, mail};
					
					DeviceUuidFactory dfUuid = new DeviceUuidFactory(getActivity());
					final String uuid = dfUuid.getDeviceUuid().toString();
					
					new DaneUserTask(getActivity(), uuid, loginData) {
						
						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							
							// Only a result of 1 counts as success; the stamp saved under
							// ost_weryfikacja_danych is the four-digit year followed by the
							// two-digit month. Any other result keeps the dialog open for another
							// try.
							if (getSyncResult() == 1) {
								String yearAndMonth = new SimpleDateFormat("yyyyMM").format(new Date());
								PreferencesHelper.setPreference(DaneUsrDialogFragment.this.getActivity(), "ost_weryfikacja_danych", yearAndMonth);
								dialog.dismiss();
							}
						}
					}.execute();
					
				}
			});
        }
	}

	/**
	 * Walidacja danych wprowadzonych w formularzu.
	 * @return true, jeżeli dane są poprawne
	 */
	protected boolean isInputValid() {

		// Checks run in order and return at the first failure, so fields after it keep whatever
		// error they showed before.
		String imie = this.edImieNazwisko.getText().toString();
		if (null == imie || imie.trim().length() == 0) {
			this.edImieNazwisko.setError("Wprowad\u017a dane");
			return false;
		} else {
			this.edImieNazwisko.setError(null);
		}
		
		String nrTel = this.edNrTel.getText().toString();
		// The trimmed number must be exactly nine characters long; its content is not checked
		// here.
		if (null != nrTel && nrTel.trim().length() == 9) {
			this.edNrTel.setError(null);
		} else {
			this.edNrTel.setError("Wprowad\u017a poprawny nr telefonu");
			return false;
		}

		String mail = this.edMail.getText().toString();
		// The address needs at least five non-blank characters and must end, ignoring case, with
		// one fixed domain.
		if (null != mail && mail.trim().length() >= 5) {
			if (mail.toLowerCase().endsWith("@eurocash.pl")) {
				this.edMail.setError(null);
			} else {
				this.edMail.setError("Wprowad\u017a poprawny email");
				return false;
			}
		} else {
			this.edMail.setError("Wprowad\u017a poprawny email");
			return false;
		}
		return true;
	}
}
