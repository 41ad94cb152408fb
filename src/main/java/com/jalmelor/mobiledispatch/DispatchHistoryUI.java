/*
 * Shows the service history of one piece of contract equipment, whose ID arrives in the
 * ContractEquipmentID intent extra. onCreate hides the three history fragments and starts
 * DispatchHistoryWebService. Its onPostExecute parses the SOAP reply into the history list and
 * builds a horizontal row of dates. Tapping a date makes that dispatch current, fills the dispatch
 * fragment and the log fragment with its first log, and shows both. The view-style button then
 * switches between that detail pair and the summary fragment, which receives the whole list.
 * closeDispatchHistory clears the references and finishes the activity.
 */
package com.jalmelor.mobiledispatch;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogDB;
import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DispatchHistoryUI extends AppCompatActivity {
    private FragmentManager fm;
    private FragmentTransaction ft;

    /**
     * Read from the intent in onCreate and sent as _nContractEquipmentID by the web-service task;
     * a value of 0 or below means no request is ever made.
     */
    private int nContractEquipmentID;
    public int getContractEquipmentID() { return nContractEquipmentID; }
    public void setContractEquipmentID(int nContractEquipmentID) {
        this.nContractEquipmentID = nContractEquipmentID;
    }

    /**
     * The log currently loaded into the log fragment; each loadHistoryLogFragment call replaces
     * it.
     */
    private DispatchLogDB dispatchLogDB;
    private DispatchLogDB getDispatchLogDB() { return this.dispatchLogDB; }
    public void setDispatchLogDB(DispatchLogDB dispatchLogDB) {
        this.dispatchLogDB = dispatchLogDB;
    }

    /**
     * Has two roles: while a reply is parsed it holds each freshly built entry in turn, and after
     * a tap it holds the tapped entry that fills the detail fragments. After parsing it is left on
     * the last entry read, which is property index 0 of the reply.
     */
    private DispatchDB dispatchDB;
    public DispatchDB getDispatchDB() { return this.dispatchDB; }
    private void setDispatchDB(DispatchDB dispatchDB) { this.dispatchDB = dispatchDB; }

    private LinearLayout history_fragment_layout;

    private HistoryDispatchFragment historyDispatchFragment;
    private HistoryLogFragment historyLogFragment;
    private HistorySummaryFragment historySummaryFragment;

    /**
     * Its text is the toggle state that historyViewStyle reads: the exact text "Summary" selects
     * the summary view, and any other text selects the detail pair.
     */
    private Button bSummaryView;
    public Button getSummaryView() { return bSummaryView;}
    public void setSummaryView(Button bSummaryView) {
        this.bSummaryView = bSummaryView;
    }

    private RecyclerView recyclerView;

    /**
     * Null until a non-null reply is parsed. The adapter and the summary fragment both read this
     * list, and adapter positions index it directly.
     */
    private ArrayList<DispatchDB> lstDispatchDBHistory;
    public ArrayList<DispatchDB> getDispatchDBHistoryList() { return this.lstDispatchDBHistory; }
    public void setDispatchDBHistoryList(ArrayList<DispatchDB> lstDispatchHistory) {
        this.lstDispatchDBHistory = lstDispatchHistory;
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Class Overrides
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fm = getSupportFragmentManager();
        this.setContentView(R.layout.history_layout_ui);

        // Fetch on every creation: a recreated activity keeps none of the loaded history.
        // A missing extra reads as 0. Any ID of 0 or below shows the toast and makes no
        // service call.
        this.setContractEquipmentID(getIntent().getIntExtra("ContractEquipmentID", 0));
        if (this.getContractEquipmentID() > 0) {
            new DispatchHistoryWebService().execute();
        }
        else {
            Toast.makeText(this.getBaseContext(), "No Contract Equipment was supplied. Please try again.", Toast.LENGTH_LONG).show();
        }

        this.setSummaryView((Button)findViewById(R.id.bHistoryViewStyle));
        historyDispatchFragment = (HistoryDispatchFragment) getSupportFragmentManager().findFragmentById(R.id.HistoryDispatchFragment);
        historyLogFragment = (HistoryLogFragment) getSupportFragmentManager().findFragmentById(R.id.HistoryLogFragment);
        historySummaryFragment = (HistorySummaryFragment) getSupportFragmentManager().findFragmentById(R.id.HistorySummaryFragment);

        // Each fragment is hidden in its own transaction, so none of them shows until
        // historyViewStyle runs.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(this.historyDispatchFragment).commit();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(this.historyLogFragment).commit();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(this.historySummaryFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // A null fragment reference means closeDispatchHistory already cleared it, so the activity
        // is finished directly. The fragments are shown and hidden without back-stack entries, so
        // a visible log closes the screen as well.
        if (historyLogFragment != null) {
            if (historyLogFragment.isVisible()) {
                closeDispatchHistory(null);
            }
            else {
                super.onBackPressed();
            }
        }
        else {
            closeDispatchHistory(null);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Class Methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    private void loadListView() {
        // Called only from onPostExecute, after the history list has been assigned, so the new
        // adapter always has a list to count. Each call replaces any earlier adapter.
        recyclerView = (RecyclerView) findViewById(R.id.HistoryDispatchRecyclerView);

        // A horizontal layout makes the dates one scrollable row.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.Adapter adapter = new MyRecyclerAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadHistoryDispatchFragment() {
        // The order matters. The dispatch fragment gets its entry before it loads. The log
        // fragment then gets the first log. Only after that is the button forced to "Default", so
        // historyViewStyle takes its detail branch, shows both fragments and gives the button the
        // summary label.
        historyDispatchFragment.setDispatchDB(this.getDispatchDB());
        historyDispatchFragment.loadDispatchData();

        // Entries reach the list only if they have at least one log, so index 0 exists for any
        // tapped entry.
        loadHistoryLogFragment(this.getDispatchDB().DispatchLogs.get(0));

        getSummaryView().setText("Default");
        historyViewStyle(null);
    }

    public void loadHistoryLogFragment(DispatchLogDB dispatchLogDB) {
        // The chosen log is stored before the fragment loads it, so getDispatchLogDB always
        // matches what the fragment shows.
        this.setDispatchLogDB(dispatchLogDB);
        historyLogFragment.loadDispatchLogData(this.getDispatchLogDB());
    }


    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Class I/O methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    public void historyViewStyle(View view) {
        // The comparison is against literal text, so the strings behind
        // history_view_button_summary and history_view_button_details decide which branch the next
        // press takes.
        if (getSummaryView().getText().equals("Summary")) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).hide(this.historyDispatchFragment).commit();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).hide(this.historyLogFragment).commit();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).show(historySummaryFragment).commit();
            this.getSummaryView().setText(R.string.history_view_button_details);
            // The summary gets the whole history list, the same list the date row is bound to.
            historySummaryFragment.loadAllDispatchData(this.getDispatchDBHistoryList());
        }
        else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).hide(this.historySummaryFragment).commit();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).show(this.historyDispatchFragment).commit();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).show(this.historyLogFragment).commit();
            this.getSummaryView().setText(R.string.history_view_button_summary);
        }
    }

    /**
     * Nulling the fragment fields makes any later onBackPressed go straight to closing.
     */
    public void closeDispatchHistory(View view) {
        dispatchDB=null;
        historyDispatchFragment=null;
        historyLogFragment=null;

        finish();
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Class Classes
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    protected class DispatchHistoryWebService extends AsyncTask<String, Object, Object> {
        /**
         * The SOAPAction sent is NAMESPACE + METHOD_NAME, so these two values must stay in step
         * with the service.
         */
        private String URL              = "https://erp.example/WebService/ERPWebService.asmx";
        private String NAMESPACE        = "http://erp.example/";
        private String METHOD_NAME      = "getServiceHistory";
        private ProgressDialog  dialog;

        private Object response;

        @Override
        protected void onCancelled(Object result) {
            super.onCancelled(result);
        }

        @Override
        protected Object doInBackground(String... params) {
            // Runs off the main thread and touches no views. Any exception is printed and leaves
            // response null, which onPostExecute reports as an unreachable system.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            SoapObject  request            = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("_nContractEquipmentID", getContractEquipmentID());
            request.addProperty("_sToken", Statics.CurrentUser.getToken());

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE aht = new HttpTransportSE(URL);
            try{
                aht.call(NAMESPACE + METHOD_NAME, envelope);
                response = envelope.getResponse();
            } catch (Exception e){
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object response) {
            // Runs on the main thread. A fresh list replaces any earlier one before the reply is
            // read.
            if (response!=null) {
                DispatchHistoryUI.this.setDispatchDBHistoryList(new ArrayList<DispatchDB>());

                SoapObject responseObject = (SoapObject)response;

                // Newest entries last in the response, so walk it backwards
                for (int nInd = responseObject.getPropertyCount()-1; nInd >= 0 ; nInd--) {
                    Object listObject = responseObject.getProperty(nInd);
                    DispatchHistoryUI.this.setDispatchDB(new DispatchDB());
                    DispatchHistoryUI.this.getDispatchDB().loadClass(listObject.toString());
                    // Entries with no logs are parsed but left out of the list.
                    if (DispatchHistoryUI.this.getDispatchDB().DispatchLogs.size() > 0) {
                        DispatchHistoryUI.this.getDispatchDBHistoryList().add(DispatchHistoryUI.this.getDispatchDB());
                    }
                }
                DispatchHistoryUI.this.loadListView();
            }
            else {
                Toast.makeText(DispatchHistoryUI.this.getBaseContext(), "This system is not accessible.  Please try again.", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Binds the history list to the date row; every row shares one click listener.
     */
    private class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyHolder> {

        private final View.OnClickListener mOnClickListener = new MyOnClickListener();
        public class MyOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // The tapped row's layout position is used as the list index, because rows are
                // bound in list order.
                int itemPosition = recyclerView.getChildLayoutPosition(view);
                setDispatchDB(getDispatchDBHistoryList().get(itemPosition));
                loadHistoryDispatchFragment();
            }
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the layout_width and layout_height on the XML root are
            // not applied.
            View listItem = LayoutInflater.from(getBaseContext()).inflate(R.layout.history_dispatch_selector,null);
            listItem.setOnClickListener(mOnClickListener);
            return new MyHolder(listItem);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            DispatchDB dispatchDB = getDispatchDBHistoryList().get(position);

            // Each row shows only the entry's date, formatted by DateFunction.getDateDisplay.
            holder.textView.setText(DateFunction.getDateDisplay(dispatchDB.Date));
        }

        @Override
        public int getItemCount() {
            return getDispatchDBHistoryList().size();
        }

        public class MyHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView;
            protected TextView textView;

            private MyHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.HistoryDispatchImage);
                textView = (TextView) itemView.findViewById(R.id.HistoryDispatchDate);
            }
        }
    }
}
