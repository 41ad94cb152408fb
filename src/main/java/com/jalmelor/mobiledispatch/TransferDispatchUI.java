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

import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchListDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchTransferObject;
import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Displays the dispatch calls of an employee so that one of them can be selected for transfer to another
 * team member. When the receiving employee has been chosen, the transfer is uploaded to the server.
 */
public class TransferDispatchUI extends Activity
{
    private ArrayList<DispatchListDB> listDispatch = new ArrayList<>();
    private ListViewAdapter adapter;
    private String sEmployeeName;
    private DispatchTransferObject dispatchTransferObject;

    public String getEmployeeName()
    {
        return sEmployeeName;
    }

    public void setEmployeeName(String sEmployeeName)
    {
        this.sEmployeeName = sEmployeeName;
    }

    public DispatchTransferObject getDispatchTransferObject()
    {
        return dispatchTransferObject;
    }

    public void setDispatchTransferObject(DispatchTransferObject dispatchTransferObject)
    {
        this.dispatchTransferObject = dispatchTransferObject;
    }

    /**
     * When a transfer is initiated, the list of dispatch of the sending employee is retrieved from the NOMAD server.
     * Otherwise the receiving employee is set, the transfer is uploaded and the menu is shown.
     * @param savedInstanceState The application information from the most recent execution of the UI class as saved
     * in the Bundle passed to this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatch_list);

        Bundle extras = getIntent().getExtras();

        // The "InitiateTransfer" extra picks which half of the transfer this launch performs. True
        // starts a new transfer from the sending employee. False completes the stored transfer
        // with the receiving employee.
        if (extras.getBoolean("InitiateTransfer"))
        {
            setDispatchTransferObject(new DispatchTransferObject());
            getDispatchTransferObject().setFromEmployeeID(getIntent().getExtras().getInt("EmployeeID"));
            setEmployeeName(getIntent().getExtras().getString("EmployeeName"));
            // The new transfer goes into the shared Statics.DispatchTransfers list so that the
            // later launch of this activity can complete it.
            Statics.DispatchTransfers.add(getDispatchTransferObject());

            // Execute the webservice to load the list of dispatch once this load dispatch list view screen is shown
            new DispatchListWebService().execute();
        } else
        {
            // The completing pass always takes the first stored transfer. It therefore depends on
            // the object added during the initiating pass being at index 0.
            setDispatchTransferObject(Statics.DispatchTransfers.get(0));
            getDispatchTransferObject().setToEmployeeID(getIntent().getExtras().getInt("EmployeeID"));
            setEmployeeName(getIntent().getExtras().getString("EmployeeName"));
            getDispatchTransferObject().UploadToServer();

            Intent newIntent = new Intent(TransferDispatchUI.this, MenuUI.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack. Back from the menu then
            // cannot return to the transfer screens.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(newIntent);
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // The adapter stays null until the web service result has been shown, so a restart before
        // then has nothing to refresh.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Loads the list of Dispatch in the list view for user selection.
     */
    public void loadListView()
    {
        TextView txtTechName = findViewById(R.id.dispatch_list_tech_name);
        txtTechName.setText(getEmployeeName());
        txtTechName.setVisibility(View.VISIBLE);

        ListView list = findViewById(R.id.dispatch_list_listview);

        // The adapter keeps a reference to the current listDispatch. A later reassignment of the
        // field is not seen until a new adapter is created.
        adapter = new ListViewAdapter(this, listDispatch);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int index, long id)
            {
                // The chosen dispatch is recorded on the shared transfer object before the
                // receiver is picked, so the completing pass uploads it.
                dispatchTransferObject.setDispatchID(listDispatch.get(index).getDispatchID());
                Intent intent = new Intent(TransferDispatchUI.this, TeamMemberListUI.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("InitiateTransfer", false);
                intent.putExtra("TransferDirection", "Transfer To: ");
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, which is set above.
                TransferDispatchUI.this.getBaseContext().startActivity(intent);
            }
        });
    }

    /**
     * This async object is used to start an asynchronous task that runs on a separate thread. The onPreExecute is a
     * method of the AsyncTask class and is performed prior the creation of the new thread.
     */
    protected class DispatchListWebService extends AsyncTask<String, Object, Object>
    {
        private final ProgressDialog dialog = new ProgressDialog(TransferDispatchUI.this);
        private String NAMESPACE = "http://dispatch-service.example/";
        private String METHOD_NAME = "getDispatchList";
        /**
         * This stays null when the call throws. onPostExecute reports a null result as the system
         * being inaccessible.
         */
        private Object response;

        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Retrieving Dispatch Data ...");
            dialog.show();
        }

        @Override
        protected void onCancelled(Object result)
        {
            super.onCancelled(result);
        }

        /**
         * Post Execute method executes in the UI thread to show the results of the thread that were
         * last acted upon. Handles the data and displays it in a list view.
         * @param result An object containing the results of the webservice request into the Web server.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            if (result != null)
            {
                // A new list is built on every result. The adapter is only created afterwards, in
                // loadListView.
                listDispatch = new ArrayList<DispatchListDB>();
                DispatchListDB d;
                SoapObject soapResult = (SoapObject) result;
                int iSize = soapResult.getPropertyCount();

                for (int i = 0; i < iSize; i++)
                {
                    Object property = soapResult.getProperty(i);
                    d = new DispatchListDB();
                    d.loadClass(property.toString());
                    listDispatch.add(d);
                }

                if (listDispatch.size() > 0)
                {
                    for (DispatchListDB dl : listDispatch)
                    {
                        DispatchDB dispatch = new DispatchDB();
                        dispatch.DispatchID = dl.getDispatchID();
                        dispatch.loadFromLocalDatabase(false);
                    }

                    // This must run after listDispatch has been filled, because the adapter takes
                    // whatever list the field holds at that moment.
                    loadListView();
                } else
                {
                    Toast.makeText(TransferDispatchUI.this, "There are no Dispatch Calls.", Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(TransferDispatchUI.this, "This system is not accessible.  Please try again.", Toast.LENGTH_LONG).show();
            }

            // The dialog is dismissed on every path: a filled list, an empty list, or a failed
            // call.
            if (dialog.isShowing())
                dialog.dismiss();

            super.onPostExecute(result);
        }

        /**
         * Sets the properties into the object that is to be sent to the webservice. Then using the new web transport layer
         * object, the method and object are sent to the webserver. Holds and returns the results of the webservice call.
         * @param params Not used.
         * @return The results of the webservice method call.
         */
        @Override
        protected Object doInBackground(String... params)
        {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // These property names must match the parameter names of the web method exactly.
            request.addProperty("_nEmployeeID", dispatchTransferObject.getFromEmployeeID());
            request.addProperty("_sToken", Statics.CurrentUser.getToken());

            // With dotNet set, ksoap2 serializes the request in the form ASP.NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            try
            {
                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://dispatch-service.example/WebService/ERPWebService.asmx");
                androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
                response = envelope.getResponse();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * A class that takes the list of dispatch calls and generates their display in the list view.
     */
    private class ListViewAdapter extends BaseAdapter
    {
        public ArrayList<DispatchListDB> list;
        private Activity activity;

        public ListViewAdapter(Activity a, ArrayList<DispatchListDB> list)
        {
            super();
            this.activity = a;
            this.list = list;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // A row's item ID is its dispatch ID, not its position.
            return list.get(position).getDispatchID();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            LayoutInflater inflater = activity.getLayoutInflater();

            // Rows are recycled. Inflating and looking up the child views happens only for a new
            // row; a reused row gets its views from the tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.dispatch_list_items, null);

                holder = new ViewHolder();
                holder.llDispatchLine = convertView.findViewById(R.id.CallListLayout);
                holder.llLine1Data = convertView.findViewById(R.id.cliLine1);
                holder.txtDateTime = convertView.findViewById(R.id.ListDateTime);
                holder.txtDispatchId = convertView.findViewById(R.id.ListDispatchId);
                holder.txtAccount = convertView.findViewById(R.id.ListShipToAccountName);
                holder.txtAddress = convertView.findViewById(R.id.ListAddress);
                holder.txtPhone = convertView.findViewById(R.id.ListPhone);
                holder.txtSymptom = convertView.findViewById(R.id.ListSymptom);
                holder.txtCallType = convertView.findViewById(R.id.ListCallType);
                holder.txtCurrentStatusDescription = convertView.findViewById(R.id.ListCurrentCallStatus);
                holder.txtEquipmentId = convertView.findViewById(R.id.ListEquipmentId);
                holder.txtModelNumber = convertView.findViewById(R.id.ListModelNumber);
                holder.txtPriorityDescription = convertView.findViewById(R.id.ListPriorityDescription);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final DispatchListDB item = list.get(position);
            holder.txtDateTime.setText(DateFunction.getDateTimeDisplay(item.getDate()));
            holder.txtDispatchId.setText(String.format(Locale.ENGLISH,"ID: %d", item.getDispatchID()));
            holder.txtAccount.setText(item.getShipToAccountName());
            holder.txtAddress.setText(item.getAddress());
            holder.txtPhone.setText(item.getPhone());
            holder.txtSymptom.setText(item.getSymptom());
            holder.txtCallType.setText(item.getCallType());
            // The default blue styling and plain status cell are reapplied on every bind, because a
            // recycled row may still carry the yellow or black styling of an earlier item.
            holder.llDispatchLine.setBackgroundResource(R.drawable.gradient_blue);
            setLinearLayoutTextColor(holder.llLine1Data, Color.WHITE);
            holder.txtCurrentStatusDescription.setBackgroundColor(Color.TRANSPARENT);

            // A status starting with "I" turns the row yellow with blue text. Any other non-empty
            // status gives the status cell a black background. An empty status keeps the defaults.
            if (item.getCurrentStatusDescription().length() > 0)
                if (item.getCurrentStatusDescription().substring(0, 1).equals("I"))
                {
                    holder.llDispatchLine.setBackgroundResource(R.drawable.gradient_yellow);
                    setLinearLayoutTextColor(holder.llLine1Data, Color.BLUE);
                } else
                {
                    holder.txtCurrentStatusDescription.setBackgroundColor(Color.BLACK);
                }

            // Only the first letter of the status is shown
            String status = item.getCurrentStatusDescription();
            // A status of "Open", for example, shows as "O".
            holder.txtCurrentStatusDescription.setText(status.length() > 0 ? status.substring(0, 1) : "");
            holder.txtEquipmentId.setText(item.getEquipmentId());
            holder.txtModelNumber.setText(item.getModelNumber());
            holder.txtPriorityDescription.setText(String.format(Locale.ENGLISH,"Priority: %s", item.getPriorityDescription()));

            return convertView;
        }

        private void setLinearLayoutTextColor(LinearLayout group, int color)
        {
            View view;

            // Only direct TextView children are recoloured. TextViews inside nested layouts keep
            // their colour.
            for (int i = 0; i < group.getChildCount(); i++)
            {
                view = group.getChildAt(i);

                if (view instanceof TextView)
                    ((TextView) view).setTextColor(color);
            }
        }

        private class ViewHolder
        {
            private RelativeLayout llDispatchLine;
            private LinearLayout llLine1Data;
            private TextView txtDispatchId;
            private TextView txtSymptom;
            private TextView txtDateTime;
            private TextView txtCallType;
            private TextView txtAccount;
            private TextView txtPhone;
            private TextView txtAddress;
            private TextView txtModelNumber;
            private TextView txtPriorityDescription;
            private TextView txtEquipmentId;
            private TextView txtCurrentStatusDescription;
        }
    }
}
