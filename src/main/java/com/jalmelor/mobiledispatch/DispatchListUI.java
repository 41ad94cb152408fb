/*
 * Lists the dispatch calls of the signed-in employee and opens the tapped one in DispatchUI.
 * DispatchListWebService fetches the list over SOAP from onCreate and again from every onResume,
 * then rebuilds the shared Statics.lstDispatchListUI from the reply. synchronizeLocalDispatch
 * removes local dispatches that are missing from the rebuilt list and then rebinds the ListView.
 * ListViewAdapter renders each entry and colours the row by the first letter of its status. The
 * static list is the one source for both the rows and the tap handler.
 */
package com.jalmelor.mobiledispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.DispatchListDB;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DispatchListUI extends Activity {
    private ListView listView;
    private ListViewAdapter adapter;

    /**
     * Set true by onPostExecute on every outcome, failures included.
     */
    private boolean blnDataLoaded = false;

    /**
     * Both are recorded on each tap: the list position and the dispatch ID sent to DispatchUI.
     */
    private int nLastEditDispatchID;
    private int nLastEditListPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatch_list);

        new DispatchListWebService().execute();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // onResume also follows onCreate on first start, so a first launch starts two fetches.
        new DispatchListWebService().execute(); // reload list when dispatch is closed.
    }

    /**
     * Must run after Statics.lstDispatchListUI is rebuilt, because each local ID is checked
     * against every entry in it. Example: local IDs 5 and 7, with a list that holds only 7, delete
     * 5.
     */
    public void synchronizeLocalDispatch() {
        /* * Deletes local dispatches that are no longer in the static list * */
        List<Integer> localDispatchIDList = DispatchListDB.localDispatchIDList();

        for (Integer localDispatchID : localDispatchIDList) {
            boolean deleteRecord = true;

            for (DispatchListDB dispatch : Statics.lstDispatchListUI) {
                if (dispatch.getDispatchID() == localDispatchID) {
                    deleteRecord = false;
                };
            }
            if (deleteRecord) {
                DispatchListDB.deleteLocalDispatch(localDispatchID);
                // The loop walks the local ID list, not the static list, so removing an item from
                // the static list does not disturb the iteration.
                DispatchListDB.deleteItemFromStaticList(localDispatchID);
            }
        }
        // Rebinding happens here, after a response with at least one entry; an empty response
        // rebinds in onPostExecute.
        loadListView();
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Class Methods *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    private void loadListView() {
        // get reference to the ListView in the XML layout file
        listView = (ListView) this.findViewById(R.id.dispatch_list_listview);

        // Pass results to ListViewAdapter Class
        adapter = new ListViewAdapter(this, Statics.lstDispatchListUI);

        // Binds the Adapter to the ListView
        listView.setAdapter(adapter);

        // Capture ListView item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DispatchListUI.this, DispatchUI.class);

                // The position indexes the same static list the current adapter was built on.
                nLastEditListPosition = position;
                nLastEditDispatchID = Statics.lstDispatchListUI.get(nLastEditListPosition).getDispatchID();

                // Pass the selected dispatch ID to DispatchUI
                intent.putExtra("DispatchID", nLastEditDispatchID);
                // The activity is started through the base context rather than the activity
                // itself, and a start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);
            }
        });
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * Class Classes *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    protected class DispatchListWebService extends AsyncTask<String, Object, Object> {
        private String URL = "https://erp.example/WebService/ERPWebService.asmx";
        private String NAMESPACE = "http://erp.example/";
        private String METHOD_NAME = "getDispatchList";
        /**
         * Owned by this activity's window; shown in onPreExecute and dismissed in onPostExecute.
         */
        private final ProgressDialog dialog = new ProgressDialog(DispatchListUI.this);
        private Object response;

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Retrieving Dispatch Data ...");
            this.dialog.show();
        }

        @Override
        protected void onCancelled(Object result) {
            super.onCancelled(result);
        }

        @Override
        protected Object doInBackground(String... params) {
            // Sends the employee ID and the user's token in a SOAP 1.1 envelope in .NET style. Any
            // exception is printed and leaves response null.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("_nEmployeeID", Statics.CurrentUser.getEmployeeID());
            request.addProperty("_sToken", Statics.CurrentUser.getToken());

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE aht = new HttpTransportSE(URL);
            try {
                aht.call(NAMESPACE + METHOD_NAME, envelope);
                response = envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object response) {
            blnDataLoaded = true;
            // There are three outcomes. A SoapObject reply is a list to parse. A plain value whose
            // text is anyType{} means there are no calls. Anything else, null included, means the
            // service could not be reached. In the last two cases the static list and the shown
            // rows are left as they were.
            if (response instanceof SoapObject) {
                // The static list is replaced before parsing, so entries from an earlier fetch are
                // dropped.
                Statics.lstDispatchListUI = new ArrayList<DispatchListDB>();

                SoapObject responseObject = (SoapObject) response;
                int count = responseObject.getPropertyCount();

                if (count > 0) {
                    for (int nInd = 0; nInd < count; nInd++) {
                        Object listObject = responseObject.getProperty(nInd);

                        DispatchListDB dispatch = new DispatchListDB();
                        dispatch.loadClass(listObject.toString());
                        // An entry is added only when getItemFromStaticList finds no match for its
                        // dispatch ID.
                        if (DispatchListDB.getItemFromStaticList(dispatch.getDispatchID()) == null) {
                            Statics.lstDispatchListUI.add(dispatch);
                        }
                    }
                    // When count is above 0, the rows are rebound inside synchronizeLocalDispatch.
                    synchronizeLocalDispatch();
                }
                else {
                    // The rows shown must follow the now empty static list that a tap reads.
                    loadListView();
                    Toast.makeText(DispatchListUI.this, "There are no outstanding Dispatch Calls.  Please try again later.", Toast.LENGTH_LONG).show();
                }
            } else if (response != null && response.toString().equals("anyType{}")) {
                Toast.makeText(DispatchListUI.this, "There are no outstanding Dispatch Calls.  Please try again later.", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(DispatchListUI.this, "This system is not accessible.  Please try again later.", Toast.LENGTH_LONG).show();
            }

            // Dismissed on every outcome, and only while still showing. A screen destroyed
            // meanwhile, as on rotation, has already lost the dialog's window.
            if (this.dialog.isShowing() && !isDestroyed()) {
                this.dialog.dismiss();
            }

            super.onPostExecute(response);
        }
    }

    private class ListViewAdapter extends BaseAdapter {
        // Declare Variables
        private Activity activity;
        /**
         * Holds the reference it is given, which is the static list at the time of binding; each
         * later fetch assigns a new static list and builds a new adapter.
         */
        public ArrayList<DispatchListDB> list;

        public ListViewAdapter(Activity activity, ArrayList<DispatchListDB> list) {
            this.activity = activity;
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * The dispatch ID serves as the row ID.
         */
        public long getItemId(int position) {
            return list.get(position).getDispatchID();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflate the list items
            LayoutInflater inflater = activity.getLayoutInflater();
            ViewHolder holder;

            // convertView is null only for a new row; a recycled row reuses the holder stored in
            // its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dispatch_list_items, null);

                holder = new ViewHolder();

                holder.llDispatchLine = (RelativeLayout) convertView.findViewById(R.id.CallListLayout);
                holder.llLine1Data = (LinearLayout) convertView.findViewById(R.id.cliLine1);
                holder.txtDateTime = (TextView) convertView.findViewById(R.id.ListDateTime);
                holder.txtDispatchId = (TextView) convertView.findViewById(R.id.ListDispatchId);
                holder.txtAddress = (TextView) convertView.findViewById(R.id.ListAddress);
                holder.txtPhone = (TextView) convertView.findViewById(R.id.ListPhone);
                holder.txtSymptom = (TextView) convertView.findViewById(R.id.ListSymptom);
                holder.txtCallType = (TextView) convertView.findViewById(R.id.ListCallType);
                holder.txtCurrentStatusDescription = (TextView) convertView.findViewById(R.id.ListCurrentCallStatus);
                holder.txtEquipmentId = (TextView) convertView.findViewById(R.id.ListEquipmentId);
                holder.txtModelNumber = (TextView) convertView.findViewById(R.id.ListModelNumber);
                holder.txtSerialNumber = (TextView) convertView.findViewById(R.id.ListSerialNumber);
                holder.txtPriorityDescription = (TextView) convertView.findViewById(R.id.ListPriorityDescription);
                holder.txtShipToAccount = (TextView) convertView.findViewById(R.id.ListShipToAccountName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DispatchListDB dispatch = list.get(position);
            // %tr formats the date as a 12-hour time with seconds and AM/PM, for example 02:05:09
            // PM.
            holder.txtDateTime.setText(String.format(Locale.ENGLISH, "%tr", dispatch.getDate()));
            holder.txtDispatchId.setText(String.format(Locale.ENGLISH, "ID: %d", dispatch.getDispatchID()));
            holder.txtAddress.setText(dispatch.getDispatchAddressDescription());
            holder.txtPhone.setText(dispatch.getPhone());
            holder.txtSymptom.setText(dispatch.getSymptom());
            holder.txtCallType.setText(dispatch.getCallType());

            // Rows are recycled, so the blue background, white line-1 text and plain status cell
            // are reapplied on every bind before the status overrides.
            holder.llDispatchLine.setBackgroundResource(R.drawable.gradient_blue);
            setLinearLayoutTextColor(holder.llLine1Data, Color.WHITE);
            holder.txtCurrentStatusDescription.setBackgroundColor(Color.TRANSPARENT);
            // Example: a status starting with "I" turns the row yellow with blue line-1 text. Any
            // other first letter keeps the blue row and puts a black background behind the status
            // letter. An empty status keeps the defaults.
            if (dispatch.getCurrentStatusDescription().length() > 0) {
                if (dispatch.getCurrentStatusDescription().substring(0, 1).equals("I")) {
                    holder.llDispatchLine.setBackgroundResource(R.drawable.gradient_yellow);
                    setLinearLayoutTextColor(holder.llLine1Data, Color.BLUE);
                }
                else {
                    holder.txtCurrentStatusDescription.setBackgroundColor(Color.BLACK);
                }
            }

            // Only the first character of the status is shown, and nothing at all for an empty
            // status.
            holder.txtCurrentStatusDescription.setText(dispatch.getCurrentStatusDescription().length() > 0
                    ? dispatch.getCurrentStatusDescription().substring(0, 1) : "");

            holder.txtEquipmentId.setText(dispatch.getEquipmentId());
            holder.txtModelNumber.setText(dispatch.getModelNumber());
            holder.txtSerialNumber.setText(dispatch.getSerialNumber());
            holder.txtPriorityDescription.setText(String.format(Locale.ENGLISH, "Priority: %s", dispatch.getPriorityDescription()));
            holder.txtShipToAccount.setText(dispatch.getShipToAccountName());

            return convertView;
        }

        /**
         * Only direct TextView children change colour; TextViews inside nested layouts keep
         * theirs.
         */
        private void setLinearLayoutTextColor(LinearLayout linearLayout, int color) {
            // Set all text views in the layout to the given color
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View view = linearLayout.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(color);
                }
            }
        }
        /**
         * Caches a row's views once per inflated row, so getView runs findViewById only for new
         * rows.
         */
        private class ViewHolder {
            private RelativeLayout llDispatchLine;
            private LinearLayout llLine1Data;

            private TextView txtDateTime;
            private TextView txtDispatchId;
            private TextView txtEquipmentId;
            private TextView txtModelNumber;
            private TextView txtSerialNumber;
            private TextView txtPriorityDescription;
            private TextView txtAddress;
            private TextView txtPhone;
            private TextView txtCallType;
            private TextView txtSymptom;
            private TextView txtCurrentStatusDescription;
            private TextView txtShipToAccount;
        }
    }
}
