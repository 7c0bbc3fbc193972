/*
 * Password gate that the caller opens before a protected action. onCreate decrypts the password
 * stored in the "jfoxmobile-props" preferences, and the OK button compares the typed text with it.
 * A match finishes with RESULT_PASSWD_OK; a mismatch marks the field with a warning icon and keeps
 * the screen open. Cancel, or leaving any other way, finishes with RESULT_CANCELED.
 */
package pl.veltanex.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import pl.veltanex.mobile.tools.SimpleTextCipher;

public class SyncPasswdActivity extends AppCompatActivity {

    public static final String PROPERTY_PASSWORD = "jfm.password";

    /**
     * Its value is 0, the same as Activity.RESULT_CANCELED, so the back button and the Cancel
     * button report the same result.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_PASSWD_OK = 1;

    private Button btnOk;
    private Button btnCancel;

    private EditText editTextPassword;

    private String password;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password);

        // Set before anything else, so every exit that does not go through a successful OK reports
        // cancellation.
        setResult(RESULT_CANCELED);

        editTextPassword = findViewById(R.id.password_id_editTextPassword);

        // A missing preference yields "" before decryption. Read or decryption failures are only
        // logged, and the screen still opens.
        try {
            SharedPreferences prefs = getSharedPreferences("jfoxmobile-props", 0);
            String pass = prefs.getString(PROPERTY_PASSWORD, "");
            password = SimpleTextCipher.decrypt(pass);
        } catch (IOException e) {
            Log.e("cfg", "brak pliku", e);
        } catch (Exception e) {
            Log.e("cfg", "błąd szyfrowania ? brak danych ?", e);
        }

        btnOk = (Button) findViewById(R.id.password_id_buttonOk);
        btnCancel = (Button) findViewById(R.id.password_id_buttonCancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editTextPassword.getText() != null && password.equals(editTextPassword.getText().toString())){

                    // Clears any warning icon left by an earlier wrong attempt before the screen
                    // finishes.
                    editTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    SyncPasswdActivity.this.setResult(RESULT_PASSWD_OK);
                    SyncPasswdActivity.this.finish();
                } else {
                    editTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warn, 0);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncPasswdActivity.this.setResult(RESULT_CANCELED);
                SyncPasswdActivity.this.finish();
            }
        });


    }



}
