/*
 * Lists the team members returned by a SOAP web service for the signed-in user's employee ID, and
 * opens TransferDispatchUI for the member the user taps. onCreate reads two extras from the
 * launching Intent and starts TeamMemberListWebService. The task shows a progress dialog, calls
 * the service off the UI thread, and then, back on the UI thread, turns each response property
 * into a TeamMemberDB. After that it calls loadListView to bind the adapter and the click
 * listener. The list view stays empty until that load finishes, and a null response shows a toast
 * instead of rows.
 */
package com.jalmelor.mobiledispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.TeamMemberDB;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TeamMemberListUI extends Activity 
{
    /**
     * Not used on this screen except to be forwarded as the "InitiateTransfer" extra to
     * TransferDispatchUI.
     */
    private boolean blnInitiateTransfer;
    /**
     * Set by onPostExecute on both success and failure.
     */
    private boolean blnDataLoaded = false;
    /**
     * Shown as the heading text above the list once loadListView runs.
     */
    private String sTransferDirection;
    private ListView listView;
    /**
     * onPostExecute replaces this with a fresh list, so the adapter and click listener are created
     * only afterwards and read that new list object.
     */
    private ArrayList<TeamMemberDB> listTeamMembers = new ArrayList<TeamMemberDB>();
    private ListViewAdapter adapter;
    private TeamMemberListWebService teamMemberListWebService;

    public boolean isInitiateTransfer()
    {
        return blnInitiateTransfer;
    }

    public void setInitiateTransfer(boolean pInitiateTransfer)
    {
        this.blnInitiateTransfer = pInitiateTransfer;
    }


    public String getTransferDirection()
    {
        return sTransferDirection;
    }

    public void setTransferDirection(String pTransferDirection)
    {
        this.sTransferDirection = pTransferDirection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_member_list);
        
        // getExtras() returns null for an Intent without extras, so the caller must supply them; a
        // missing key gives false here and null for the direction.
        setInitiateTransfer(getIntent().getExtras().getBoolean("InitiateTransfer"));
        setTransferDirection(getIntent().getExtras().getString("TransferDirection"));

        if (blnDataLoaded == false)
        {
        	// Kept in a field so onDestroy can cancel it and dismiss its dialog.
        	teamMemberListWebService = new TeamMemberListWebService();
        	teamMemberListWebService.execute();
        }
    }

    @Override
    protected void onDestroy()
    {
        // A load still running belongs to this instance and its dialog; a recreated screen loads
        // the list again.
        if (teamMemberListWebService != null)
        {
        	teamMemberListWebService.cancel(true);
        	teamMemberListWebService.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() 
    {
        super.onRestart();
        // The adapter only exists once the team members were loaded
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void loadListView() 
    {
        // Runs from onPostExecute, so it is on the UI thread and listTeamMembers already holds the
        // loaded members.
        listView = (ListView) findViewById(R.id.team_member_listview);

        TextView purpose = (TextView)findViewById(R.id.team_member_purpose);
        purpose.setText(getTransferDirection());

        // The adapter shares the same list object, so rows and click positions index the same
        // members.
        adapter = new ListViewAdapter(this, listTeamMembers);
        listView.setAdapter(adapter);

        // When you click an item on the ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
            {
            	TeamMemberDB pModel = listTeamMembers.get(position);

                Intent i = new Intent(TeamMemberListUI.this, TransferDispatchUI.class);
                i.putExtra("InitiateTransfer", blnInitiateTransfer);
                i.putExtra("EmployeeID", pModel.EmployeeID);
                i.putExtra("EmployeeName", pModel.EmployeeName);

                // The intent is started through the base context rather than this Activity, and
                // such a start needs FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(i);
            }
        });
    }

    /**
     * One row per TeamMemberDB showing its EmployeeName, with the row id taken from EmployeeID.
     */
    private class ListViewAdapter extends BaseAdapter {

        public ArrayList<TeamMemberDB> list;
        private Activity activity;

        public ListViewAdapter(Activity activity, ArrayList<TeamMemberDB> list) {
            super();
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            TeamMemberDB pModel = list.get(position);
            return pModel.EmployeeID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            ViewHolder holder;

            // A new row is inflated only when no recycled view is offered; its TextView is cached
            // in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) 
            {
                convertView = inflater.inflate(R.layout.team_member_list_items, null);

                holder = new ViewHolder();
                holder.txtEmployeeName = (TextView) convertView.findViewById(R.id.txtEmployeeName);

                convertView.setTag(holder);
            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();
            }

            TeamMemberDB pModel = list.get(position);
            holder.txtEmployeeName.setText(pModel.EmployeeName);
            return convertView;
        }

        private class ViewHolder {
            private TextView txtEmployeeName;
        }
    }
    
    protected class TeamMemberListWebService extends AsyncTask<String, Object, Object> 
    {
        /**
         * Built with the Activity as context, which ties it to this screen; onDestroy dismisses it
         * as well.
         */
        private final ProgressDialog dialog = new ProgressDialog(TeamMemberListUI.this);
        
    	private String NAMESPACE = "http://dispatch-host.example/";
        private String METHOD_NAME = "getServiceTeamMembers";
        private Object response;
    	
    	@Override
        protected void onPreExecute() {
            dialog.setMessage("Retrieving Team Members ...");
            dialog.show();
        }

        @Override
        protected void onCancelled(Object result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Object result) 
        {
        	// Set before the result is checked, so a failed load also counts as loaded.
        	blnDataLoaded = true;
        	if (result != null)
        	{
                listTeamMembers = new ArrayList<TeamMemberDB>();

                SoapObject objResponse = (SoapObject) result;
            	int nTeamMembers = objResponse.getPropertyCount();
            	for (int i = 0; i < nTeamMembers; i++) 
            	{
            		// Each property is one member; its string form is handed to
            		// TeamMemberDB.loadClass, so a response with three properties yields three
            		// rows in response order.
            		Object property = objResponse.getProperty(i);

            		TeamMemberDB  pModel = new TeamMemberDB();
            		pModel.loadClass(property.toString());
            		
            		listTeamMembers.add(pModel);
                }
            	loadListView();
        	}
        	else
        	{
                Toast.makeText(TeamMemberListUI.this, "This system is not accessible.  Please try again.", Toast.LENGTH_LONG).show();
        	}
        	
            super.onPostExecute(result);
            
            // Reached on both outcomes, so the dialog closes after success and after the toast.
            if (dialog.isShowing())
            	dialog.dismiss();
        }

		@Override
		protected Object doInBackground(String... params) 
		{
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            
      	  	SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
      	  	// The current user's employee ID, sent as "_nEmployeeID", is the only request
      	  	// parameter.
      	  	Request.addProperty("_nEmployeeID", Statics.CurrentUser.getEmployeeID());
			
      	  	// Set because the endpoint is an ASMX (.NET) service, which ksoap2 encodes for
      	  	// differently.
      	  	envelope.dotNet = true;
      	  	envelope.setOutputSoapObject(Request);
          
          	try 
            {
          		HttpTransportSE webRequest = new HttpTransportSE("https://dispatch-host.example/WebService/ERPWebService.asmx");
                // The SOAP action is the namespace followed directly by the method name.
                webRequest.call(NAMESPACE + METHOD_NAME, envelope);
                response = envelope.getResponse();
            } 
            catch (Exception e) 
            {
                // Any failure is only printed; response stays null and onPostExecute reports it
                // with a toast.
                e.printStackTrace();
            }
            
            return response;
		}
    }

}
