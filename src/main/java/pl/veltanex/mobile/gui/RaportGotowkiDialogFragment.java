/*
 * Lets the user count cash by denomination and checks the total against the expected cash amount
 * before a report is produced. Each input field is registered through prepare as a Trio of the
 * field, its face value in złoty and a label. Every edit restarts a 500 ms delayed recount that
 * refreshes the sum label. The arguments "idKli" and "kasa" must be set before the dialog is
 * created. The confirm handler installed in onStart recounts at once and allows closing only when
 * the rounded sum matches kasa. It then calls generateCashReport, which builds a
 * semicolon-separated list of counts and passes it with the client id to
 * NaleznosciInfoActivity.generujKw.
 */
package pl.veltanex.mobile.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.LinkedList;
import java.util.List;

import pl.veltanex.mobile.NaleznosciInfoActivity;
import pl.veltanex.mobile.R;
import pl.veltanex.mobile.db.DokDatabaseHelper;
import pl.veltanex.mobile.tools.FormatUtil;
import pl.veltanex.mobile.tools.conv.NumberUtil;

public class RaportGotowkiDialogFragment extends DialogFragment {

	/**
	 * The order of pola follows the order of the prepare calls, and that fixes the order of counts
	 * in the report string.
	 */
	private List<Trio> pola = new LinkedList<RaportGotowkiDialogFragment.Trio>();
	private DokDatabaseHelper dbh;
	/**
	 * Holds the latest counted total. Both the delayed recount and generateCashReport write to it.
	 */
	private double aktualnaSuma = 0.0;
	private TextView textViewSuma, textViewKasa;
	private double kasa;
	private long idKli;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The fragment must be given arguments holding "idKli" and "kasa". Without them, args is
		// null and reading from it fails.
		Bundle args = getArguments();
		// Use the Builder class for convenient dialog construction
		idKli = args.getLong("idKli");
		kasa  = args.getDouble("kasa");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Raport gotówki");
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.zest_got, null);
		builder.setView(view);
		
		prepare((EditText) view.findViewById(R.id.zest_got_editText_200zl),200.0,"200 zł");
		prepare((EditText) view.findViewById(R.id.zest_got_editText_100zl),100.0,"100 zł");
		prepare((EditText) view.findViewById(R.id.zest_got_editText_50zl), 50.0, "50 zł");
		prepare((EditText) view.findViewById(R.id.zest_got_editText_20zl), 20.0, "20 zł");
		prepare((EditText) view.findViewById(R.id.zest_got_editText_10zl), 10.0, "10 zł");
		
		prepare((EditText) view.findViewById(R.id.zest_got_editText_5zl), 5.0, "5 zł");
		prepare((EditText) view.findViewById(R.id.zest_got_editText_2zl), 2.0, "2 zł");
		prepare((EditText) view.findViewById(R.id.zest_got_editText_1zl), 1.0, "1 zł");
		
		prepare((EditText) view.findViewById(R.id.zest_got_editText_50gr), 0.50, "50 gr");
		prepare((EditText) view.findViewById(R.id.zest_got_editText_20gr), 0.20, "20 gr");
		prepare((EditText) view.findViewById(R.id.zest_got_editText_10gr), 0.10, "10 gr");
		
		prepare((EditText) view.findViewById(R.id.zest_got_editText_5gr), 0.05, "5 gr");
		prepare((EditText) view.findViewById(R.id.zest_got_editText_2gr), 0.02, "2 gr");
		prepare((EditText) view.findViewById(R.id.zest_got_editText_1gr), 0.01, "1 gr");
		
		// The 500 zł field is registered last, so its count comes last in the report string.
		prepare((EditText) view.findViewById(R.id.zest_got_editText_500zl), 500.0, "500 zł");
		
		textViewSuma = (TextView) view.findViewById(R.id.zest_got_suma);
		textViewKasa = (TextView) view.findViewById(R.id.zest_got_kasa);
		textViewKasa.setText("Kasa:  "+FormatUtil.doubleToCash(kasa)+" zł");
		
		// onStart puts its own click handler on this button, and that handler controls when the
		// dialog closes.
		builder.setPositiveButton("Zatwierdź", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int id) {
				generateCashReport();
			}
		});
		
		builder.setNegativeButton("Zrezygnuj", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
            }
        });
		
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		return dialog;
		
	}


	public void onStart() {
        super.onStart();
        // super.onStart() has already shown the dialog. AlertDialog buttons can only be fetched
        // once it is shown, which is why this is done here and not in onCreateDialog.
        final AlertDialog d = (AlertDialog)getDialog();
        if(d != null) {
            // replaces the default handler so the dialog stays open when the sum does not match
            Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Rounding both values to 2 decimals stops floating-point noise from blocking
                	// an exact match. aktualnaSuma is recounted from the fields right here.
                	zadanieLiczSume.run();
                	// For example, three 10 gr coins add up to 0.30000000000000004, and this
                	// rounds to 0.3, so it still matches kasa.
                	if(NumberUtil.round(aktualnaSuma, 2)!=NumberUtil.round(kasa,2)){
                		Toast.makeText(getActivity(), "Wprowadzona kwota nie jest zgodna ze stanem kasy. Przelicz pieniądze ponownie!",Toast.LENGTH_LONG).show();
                	}else{
                		d.dismiss();
                		generateCashReport();
                	}
                }
            });
        }
    }
	
	private void generateCashReport(){
		
		// The total is counted again from the fields here, separately from aktualnaSuma.
		double kwota=0.0D;
		String a="";
		for(Trio t:pola){
			
			Editable text = t.getEt().getText();
			Log.i("got", t.getOpis()+" "+text.toString());
			if(text.toString()!=null){
				try{
					// An empty or non-numeric field adds nothing and is recorded as "0;". For
					// example, "2" in the 200 zł field and an empty 100 zł field give a string
					// starting "2;0;" and a total of 400.0.
					int v=Integer.parseInt(text.toString());
					kwota+=v*t.getIle();
					a+=v+";";
				}catch (Exception ex) {
					a+="0;";
				}
			}else{
				a+="0;";
			}
		}
		Log.i("got",a);
		aktualnaSuma = NumberUtil.round(kwota,2);
		// A new database helper is opened for each report.
		dbh = new DokDatabaseHelper(getActivity(),true,false);
		NaleznosciInfoActivity.generujKw(getActivity(),dbh,idKli,aktualnaSuma,a,null);
	
	}
	
	/**
	 * Links one input field to its face value in złoty (ile). opis is used only in log output.
	 */
	class Trio{
		private EditText et;
		private double ile;
		private String opis;
		public Trio(EditText et, double ile, String opis) {
			setEt(et);
			setIle(ile);
			setOpis(opis);
		}
		public void setEt(EditText et) {
			this.et = et;
		}
		public EditText getEt() {
			return et;
		}
		public void setIle(double ile) {
			this.ile = ile;
		}
		public double getIle() {
			return ile;
		}
		public void setOpis(String opis) {
			this.opis = opis;
		}
		public String getOpis() {
			return opis;
		}
		
		
	}
	
	
	/**
	 * The Handler is created when the fragment is constructed, so delayed recounts run on that
	 * thread's looper.
	 */
	Handler przeliczanieSumy = new Handler();
	/**
	 * The recount is started by the debounce and also run directly by the confirm handler. Unlike
	 * generateCashReport, it does not round, and it builds no report string.
	 */
	private Runnable zadanieLiczSume = new Runnable() {
		@Override
        public void run() {
			double kwota = 0.0D;
			for(Trio t:pola){
				Editable text = t.getEt().getText();
				if(text.toString()!=null){
					try{
						int v=Integer.parseInt(text.toString());
						kwota+=v*t.getIle();
					}catch (Exception e) {
						
					}
				}
			}
			// The unrounded total is stored here. The comparison on confirm rounds it to 2
			// decimals.
			aktualnaSuma=kwota;
			textViewSuma.setText("Suma: "+FormatUtil.doubleToCash(kwota)+" zł");
    }
	};
	
	private void prepare(EditText et, double ile, String opis){
		Trio t = new Trio(et, ile, opis);
		this.pola.add(t);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// This is a debounce. Removing the pending recount before posting a new one means
				// quick typing of "1","2","0" gives a single recount 500 ms after the last key.
				przeliczanieSumy.removeCallbacks(zadanieLiczSume);
				przeliczanieSumy.postDelayed(zadanieLiczSume, 500);
			}
		});
	}
}
