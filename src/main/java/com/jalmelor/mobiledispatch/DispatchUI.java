/*
 * Shows one dispatch, whose ID comes from the launching intent. onCreate first tries the local
 * database and, if DispatchDB does not come back marked loaded, runs a background SOAP call whose
 * response text is parsed into that same DispatchDB before the dispatch fragment is filled.
 * onCreateView adds the dispatch fragment once, on the back stack, and gives it a reference to
 * this activity; loadDispatchLogVisit stacks a log fragment in a second container. Back pops the
 * log view while it is visible; otherwise closeDispatch cancels any request, drops the held state
 * and finishes.
 */
package com.jalmelor.mobiledispatch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogDB;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DispatchUI extends AppCompatActivity {

    private DispatchDB dispatchDB = new DispatchDB();
    private FragmentManager fm;
    private DispatchFragment dispatchFragment;
    private DispatchLogFragment dispatchLogFragment;
    private FragmentTransaction ft;
    /**
     * -1 while no dispatch is held; onCreate sets it from the intent and closeDispatch resets it.
     * The web request sends this value as the dispatch to fetch.
     */
    private int nDispatchID = -1;
    private ArrayList<Fragment> lstLogFragments;

    private DispatchLogDB dispatchLogDB;
    private DispatchWebService dispatchWebService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();

        setContentView(R.layout.dispatch_layout);

        // Data is loaded on every creation, also when the activity is recreated from saved state,
        // as onCreateView then gives it a new, empty dispatch fragment.
        // The caller must start this activity with a "DispatchID" int extra. If the key is
        // absent, Bundle.getInt returns 0.
        dispatchDB.DispatchID = nDispatchID = getIntent().getExtras().getInt("DispatchID");
        // Success is reported through the loaded flag checked next, not through a return value.
        dispatchDB.loadFromLocalDatabase(false);

        if(!dispatchDB.loaded) {
            // Only the network path creates the task, so dispatchWebService stays null after a
            // local load and closeDispatch then has nothing to cancel.
            dispatchWebService = new DispatchWebService();
            dispatchWebService.execute();
        } else {
            dispatchFragment.setDispatchData(dispatchDB);
            dispatchFragment.loadDispatchData();
        }

        lstLogFragments = new ArrayList<>();
    }

    /**
     * Back first closes an open log view by popping its back-stack entry. The dispatch fragment is
     * itself on the back stack, so when no log is showing the default behaviour would pop it and
     * leave an empty screen; closing the activity avoids that.
     */
    @Override
    public void onBackPressed() {
        if(dispatchLogFragment != null) {

            if (dispatchLogFragment.isVisible()) {
                Statics.current_dispatch_log_fragment = null;
                fm.popBackStack();
            } else {
                closeDispatch(null);
            }
        } else {
            closeDispatch(null);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        View r = super.onCreateView(name, context, attrs);

        // onCreateView runs for each view the activity inflates, so the null check keeps the
        // dispatch fragment from being added more than once.
        if (dispatchFragment == null) {

            ft = fm.beginTransaction();

            dispatchFragment = new DispatchFragment();

            ft.replace(R.id.dispatchfragmentcontainer, dispatchFragment);
            ft.addToBackStack(String.valueOf(nDispatchID));

            ft.commit();

            // commit only schedules the transaction, so a reference set right after it is in place
            // before the fragment is attached.
            dispatchFragment.setDispatchUIReference(this);
        }

       return r;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadDispatchFragment() {
        dispatchFragment.setDispatchData(dispatchDB);
        dispatchFragment.loadDispatchData();
    }

    /**
     * Replaces whatever is in the log container with a new fragment and pushes it on the back
     * stack under the dispatch ID, so Back pops it. Both records are handed over after commit,
     * which only schedules the transaction, so they are set before the fragment is attached.
     */
    public void loadDispatchLogVisit(DispatchLogDB dispatchLogDB) {

        this.dispatchLogDB = dispatchLogDB;
        dispatchLogFragment = new DispatchLogFragment();

        ft = fm.beginTransaction();
        ft.replace(R.id.dispatchlogfragmentcontainer, dispatchLogFragment);
        ft.addToBackStack(String.valueOf(dispatchDB.DispatchID));
        ft.commit();

        dispatchLogFragment.setDispatchDB(dispatchDB);
        dispatchLogFragment.setDispatchLogDB(this.dispatchLogDB);
    }

    public void closeDispatch(View v) {
        // A request still running would apply its answer to the dispatch cleared here.
        if (dispatchWebService != null) dispatchWebService.cancel(true);
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a late response
        // cannot reach the dispatch cleared here.
        dispatchDB = null;
        dispatchFragment = null;
        dispatchLogFragment = null;
        lstLogFragments.clear();
        nDispatchID = -1;
        finish();
    }


    /**
     * Fetches the dispatch off the main thread; onPostExecute then runs on the main thread and
     * either parses the answer into dispatchDB and fills the fragment, or shows a toast when the
     * answer is null.
     */
    protected class DispatchWebService extends AsyncTask<String, Object, Object> {

        private ProgressDialog dialog;
        private String URL = "https://erp.example/WebService/ERPWebService.asmx";
        private String NAMESPACE = "http://erp.example/";
        private String METHOD_NAME = "getDispatch";
        /**
         * Stays null when the call throws, which onPostExecute treats as the service being
         * unreachable.
         */
        private Object response;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled(Object o) {

            super.onCancelled(o);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result != null) {
                // The response's string form is what loadClass parses, and the fragment is filled
                // only once that parse has run.
                dispatchDB.loadClass(result.toString());
                loadDispatchFragment();
            } else {
                Toast.makeText(getBaseContext(), "This system is not accessible.  Please try again.", Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(String... params) {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("_nDispatchID", nDispatchID);
            request.addProperty("_sToken", Statics.CurrentUser.getToken());
            Statics.CurrentUser.getOureaCustomerID();
            // Makes ksoap2 encode the request in the form a .NET web service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                // The SOAP action is the namespace followed by the method name.
                androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
                response = envelope.getResponse();
            } catch (Exception e) {
                // Any failure leaves response null; the error is only printed.
                e.printStackTrace();
            }
            return response;
        }

    }


}
