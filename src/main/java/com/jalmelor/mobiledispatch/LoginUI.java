/*
 * Signs the technician in and opens the menu. signIn checks that both fields are filled, then
 * starts UserLogin, which calls getUserLogin in the background with the login ID and password.
 * Back on the main thread, the answer decides the outcome: no answer means the service was not
 * reached, an empty record ("anyType{}") means the login was refused, and any other text is parsed
 * into a UserDB. openMenuUI then stores that user and some settings in Statics for later screens,
 * opens the menu and finishes this activity, so Back from the menu does not return here.
 */
package com.jalmelor.mobiledispatch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.UserDB;
import com.jalmelor.mobiledispatch.shared.Statics;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The launcher: signs the technician in through the service and opens the main menu.
 */
public class LoginUI extends Activity {

    private EditText txtLoginID;
    private EditText txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_ui);
        txtLoginID = (EditText) findViewById(R.id.txtLoginID);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
    }

    public void signIn(View v) {
        // The login ID is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        String sLoginID = txtLoginID.getText().toString().trim();
        String sPassword = txtPassword.getText().toString();
        if (sLoginID.isEmpty() || sPassword.isEmpty()) {
            Toast.makeText(this, "Please enter your login ID and password.", Toast.LENGTH_LONG).show();
        } else {
            new UserLogin(sLoginID, sPassword).execute();
        }
    }

    private void openMenuUI(UserDB user) {
        Statics.CurrentUser = user;
        SharedPreferences settings = getSharedPreferences("MobileDispatcher", MODE_PRIVATE);
        // 0 when no value was ever stored.
        Statics.USER_DAILY_LOGIN = settings.getLong("UserDailyLogin", 0);
        // Only the file path of the local catalog database is resolved here; nothing is opened.
        Statics.catalogDatabase = getDatabasePath("localCatalog.dat");
        startActivity(new Intent(this, MenuUI.class));
        // Finishing removes the login screen from the back stack.
        finish();
    }

    protected class UserLogin extends AsyncTask<String, Object, Object> {

        private String URL = "https://erp.example/WebService/ERPWebService.asmx";
        private String NAMESPACE = "http://erp.example/";
        private String METHOD_NAME = "getUserLogin";
        private String sLoginID;
        private String sPassword;

        public UserLogin(String sLoginID, String sPassword) {
            this.sLoginID = sLoginID;
            this.sPassword = sPassword;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result == null) {
                Toast.makeText(getBaseContext(), "This system is not accessible.  Please try again.", Toast.LENGTH_LONG).show();
            } else if (result.toString().equals("anyType{}")) {
                Toast.makeText(getBaseContext(), "The login ID or password is not valid.", Toast.LENGTH_LONG).show();
            } else {
                UserDB user = new UserDB();
                user.loadClass(result.toString());
                openMenuUI(user);
            }
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(String... params) {
            // Stays null if the call throws, which onPostExecute reports as no access.
            Object response = null;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("_sLoginID", sLoginID);
            request.addProperty("_sPassword", sPassword);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
                response = envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
