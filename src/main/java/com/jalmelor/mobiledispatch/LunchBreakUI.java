/*
 * Shows and records the current technician's lunch break for today. On creation a background SOAP
 * request fetches today's daily log for the current employee, and only after it answers does
 * onPostExecute load it into the log object and bind the form, which sets blnLoaded. The buttons
 * write the current time into the text views but not into the log; saveLunchBreak parses both
 * texts back into the log, writes an upload file with a status caption, cancels the shared lunch
 * timer and persists a new daily stamp. Save and close both clear the log reference and finish the
 * screen.
 */
package com.jalmelor.mobiledispatch;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.TechnicianDailyLogDB;
import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LunchBreakUI extends AppCompatActivity {
    /**
     * Created lazily in loadLunchBreak, so it stays null until the web request has succeeded.
     */
    private LunchBreakUIObject lunchBreakUI;
    /**
     * Filled by onPostExecute through loadClass, read and updated by saveLunchBreak, and set to
     * null when the screen is saved or closed.
     */
    private TechnicianDailyLogDB technicianDailyLogDB = new TechnicianDailyLogDB();
    /**
     * Becomes true only at the end of loadLunchBreak, after the form shows the loaded times and
     * the listeners are attached.
     */
    private boolean blnLoaded = false;
    private TechnicianLunchBreakWebService lunchBreakWebService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lunch_break_ui);
        lunchBreakWebService = new TechnicianLunchBreakWebService();
        // The request starts at once; the form has no listeners until it returns.
        lunchBreakWebService.execute();
    }

    /**
     * Shows the log's begin and end times in 12-hour display form and attaches the button
     * listeners; a second call reuses the same view holder and replaces the listeners.
     */
    private void loadLunchBreak() {
        if (lunchBreakUI == null) lunchBreakUI = new LunchBreakUIObject();
        lunchBreakUI.getLunchBeginTV().setText(DateFunction.getDateTime12HourDisplay(technicianDailyLogDB.getLunchBegin()));
        lunchBreakUI.getLunchEndTV().setText(DateFunction.getDateTime12HourDisplay(technicianDailyLogDB.getLunchEnd()));

        lunchBreakUI.getBtnLunchBegin().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Begin can be restamped only while the end text is empty; once an end time exists
                // it must be cleared by a long press first, so begin is never moved after end is
                // set.
                if (TextUtils.isEmpty(lunchBreakUI.getLunchEndTV().getText())) {
                    lunchBreakUI.getLunchBeginTV().setText(DateFunction.getDateTime12HourDisplay(new Date()));
                } else {
                    Toast.makeText(getBaseContext(), "A lunch ending time has already been set. Long press End Time button to clear it.", Toast.LENGTH_LONG).show();
                }
            }
        });

        lunchBreakUI.getBtnLunchEnd().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // End is restamped with the current time on every tap, whatever the begin text
                // holds.
                lunchBreakUI.getLunchEndTV().setText(DateFunction.getDateTime12HourDisplay(new Date()));
            }
        });

        lunchBreakUI.getBtnLunchEnd().setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the plain click listener does not
                // also fire and restamp the end time just cleared.
                lunchBreakUI.getLunchEndTV().setText(null);
                return true;
            }
        });
        blnLoaded = true;
    }

    public void saveLunchBreak(View v) {
        // Until today's daily log is loaded there is neither a form nor a log to save.
        if (!blnLoaded) return;
        // Stops the shared timer that MenuUI uses to schedule the lunch alarm task.
        Statics.LunchTimer.cancel();
        SharedPreferences settings = getSharedPreferences("MobileDispatcher", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // MenuUI compares this stamp's calendar day with today and resets it when they differ.
        Statics.USER_DAILY_LOGIN = DateFunction.getTechnicianEndOfDay();
        editor.putLong("UserDailyLogin", Statics.USER_DAILY_LOGIN);
        editor.commit();

        // Texts go back through getDateTime12Hour, the counterpart of the display call used when
        // loading; an empty end text is parsed as it stands.
        technicianDailyLogDB.setLunchBegin(DateFunction.getDateTime12Hour(lunchBreakUI.getLunchBeginTV().getText().toString()));
        technicianDailyLogDB.setLunchEnd(DateFunction.getDateTime12Hour(lunchBreakUI.getLunchEndTV().getText().toString()));
        // An empty end text means the break is still running, so the caption is "has begun";
        // otherwise it is "is finished".
        String saveAs = TextUtils.isEmpty(lunchBreakUI.getLunchEndTV().getText()) ? "Lunch Break has begun" : "Lunch Break is finished";
        technicianDailyLogDB.saveXMLUploadFile(saveAs);

        technicianDailyLogDB = null;
        finish();
    }

    public void closeLunchBreak(View v) {
        // A request still running would load its answer into the log cleared here.
        lunchBreakWebService.cancel(true);
        technicianDailyLogDB = null;
        finish();
    }

    protected class TechnicianLunchBreakWebService extends AsyncTask<String, Object, Object> {
        private String URL = "http://erp.example/WebService/ERPWebService.asmx";
        private String NAMESPACE = "http://erp.example/";
        private String METHOD_NAME = "getTechnicianDailyLog";
        /**
         * Stays null when the call throws, so doInBackground returns null and onPostExecute shows
         * the inaccessible message.
         */
        private Object response;

        @Override
        protected void onCancelled(Object result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result != null) {
                // The response's string form is parsed into the log before the form is bound, so
                // loadLunchBreak shows the loaded values.
                technicianDailyLogDB.loadClass(result.toString());
                LunchBreakUI.this.loadLunchBreak();
            } else {
                Toast.makeText(LunchBreakUI.this.getBaseContext(), "This system is not accessible.  Please try again.", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(String... params) {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // The service gets the employee ID and today's date as produced by
            // DateFunction.getDate_MM_DD_YYYY.
            request.addProperty("_nEmployeeID", Statics.CurrentUser.getEmployeeID());
            request.addProperty("_dActivityDate", DateFunction.getDate_MM_DD_YYYY());
            //Now use the envelope to call the webservice
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                // The SOAP action is the namespace followed by the method name.
                androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
                response = envelope.getResponse();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return response;
        }
    }

    /**
     * Looks up the four views from the activity's layout, so it must be created after
     * setContentView.
     */
    private class LunchBreakUIObject {
        private int ID;
        private TextView tvLunchBegin;
        private TextView tvLunchEnd;
        private Button btnLunchBegin;
        private Button btnLunchEnd;

        public LunchBreakUIObject() {
            setLunchBeginTV((TextView) findViewById(R.id.tvLunchBegin));
            setLunchEndTV((TextView) findViewById(R.id.tvLunchEnd));
            setLunchBeginBtn((Button) findViewById(R.id.btnLunchBegin));
            setLunchEndBtn((Button) findViewById(R.id.btnLunchEnd));
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        //Lunch Begin
        public TextView getLunchBeginTV() {
            return tvLunchBegin;
        }

        public void setLunchBeginTV(TextView LunchBeginTV) {
            tvLunchBegin = LunchBeginTV;
        }

        //Lunch End
        public TextView getLunchEndTV() {
            return tvLunchEnd;
        }

        public void setLunchEndTV(TextView LunchEndTV) {
            tvLunchEnd = LunchEndTV;
        }

        //Lunch Begin Button
        public Button getBtnLunchBegin() {
            return btnLunchBegin;
        }

        public void setLunchBeginBtn(Button LunchBeginButton) {
            btnLunchBegin = LunchBeginButton;
        }

        //Lunch End Button
        public Button getBtnLunchEnd() {
            return btnLunchEnd;
        }

        public void setLunchEndBtn(Button LunchEndButton) {
            btnLunchEnd = LunchEndButton;
        }

    }
}
