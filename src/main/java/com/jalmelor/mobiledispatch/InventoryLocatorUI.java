/*
 * Searches inventory for a part through a SOAP call and shows each place holding it as a row of a
 * table. The search handler starts a locateInventory task with the text field's contents. That
 * task shows a progress dialog, sends the text plus the current user's token in the background,
 * and then, on the UI thread, turns each returned property into an InventoryLocatorDB. A non-empty
 * result goes into lstInventory and then loadTable, which replaces the search screen with a table
 * whose rows open the phone dialer. Empty or failed searches end in a toast instead.
 */
package com.jalmelor.mobiledispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.InventoryLocatorDB;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class InventoryLocatorUI extends Activity {
    private View view;
    private ListView listView;
    /**
     * Replaced on every successful response and read by loadTable to build the rows.
     */
    private ArrayList<InventoryLocatorDB> lstInventory;
    private EditText txtVendorProductId;
    private Button bSearch,bClose;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The root is kept in a field, and the lookups below search it before setContentView
        // installs it.
        view = getLayoutInflater().inflate(R.layout.inventory_locator_ui, null);

        listView = (ListView)view.findViewById(R.id.InventoryLocatorListViewer);
        txtVendorProductId = (EditText)view.findViewById(R.id.txtILVendorProductId);
        bSearch = (Button)view.findViewById(R.id.bInventoryLocatorSearch);
        bClose = (Button)view.findViewById(R.id.bInventoryLocatorClose);

        setContentView(view);
    }
    /**
     * Takes a View so that it can serve as a click handler; the view itself is unused. The field's
     * text is sent as the _sCatalogDescription value.
     */
    public void locateItemInventory(View vw)
    {
        new locateInventory(txtVendorProductId.getText().toString()).execute();
    }
    public void closeInventoryLocatorUI(View vw)
    {
        finish();
    }
    /**
     * Runs a single search, with onPreExecute and onPostExecute running on the UI thread around
     * the network call in doInBackground. A new instance is needed for each search, because an
     * AsyncTask can be executed only once.
     */
    protected class locateInventory extends AsyncTask<String, Object, Object>
    {
        private Object response;
        /**
         * Bound to the activity; it is shown before the call and dismissed at the end of
         * onPostExecute whatever the outcome.
         */
        private final ProgressDialog dialog = new ProgressDialog(InventoryLocatorUI.this);
        private String sCatalogDescription;
        /**
         * Together these form the SOAP action and the name of the request element.
         */
        private String NAMESPACE = "http://dispatchservice.example/", METHOD_NAME = "locateInventory";
        public locateInventory(String sCatalogDescription)
        {
            this.sCatalogDescription = sCatalogDescription;
        }
        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Searching All Inventory ...");
            dialog.show();
        }
        @Override
        protected void onCancelled(Object o)
        {
            super.onCancelled(o);
        }
        @Override
        protected void onPostExecute(Object result)
        {
            // A null result means the call threw, because doInBackground sets response only on
            // success.
            if(result != null)
            {
                lstInventory = new ArrayList<>();
                // Each child property is one inventory record, and loadClass parses its text form.
                SoapObject obj = (SoapObject) result;
                int iCount = obj.getPropertyCount();
                for(int i = 0;i < iCount;i++)
                {
                    Object item = obj.getProperty(i);
                    InventoryLocatorDB inv = new InventoryLocatorDB();
                    inv.loadClass(item.toString());
                    lstInventory.add(inv);
                }
                // Zero records means the server answered but found nothing, which gets a different
                // message from the failure case below.
                if(iCount > 0)
                {
                    loadTable();
                }
                else
                {
                    Toast.makeText(InventoryLocatorUI.this,"The part could not be located.",  Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(InventoryLocatorUI.this,"This system is not accessible.  Please try again.",  Toast.LENGTH_LONG).show();
            }
            // Hides the soft keyboard left open from typing the search text, using the list's
            // window token.
            if (listView != null)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
            }
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            super.onPostExecute(result);
        }
        @Override
        protected Object doInBackground(String... params)
        {
            // Builds a SOAP 1.1 request with dotNet set, so the parameters are encoded in the form
            // ASP.NET services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("_sCatalogDescription",sCatalogDescription);
            // Statics.CurrentUser must already be set, because its token is read here on the
            // background thread.
            request.addProperty("_sToken", Statics.CurrentUser.getToken());

            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            try
            {
                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://dispatchservice.example/WebService/ERPWebService.asmx");
                // The SOAP action is the namespace followed directly by "locateInventory".
                androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
                response = envelope.getResponse();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            return response;
        }
    }
    public void dialInventoryLocation(View vw){
        TableRow row = (TableRow)vw;
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
    /**
     * Builds one row per record inside a freshly inflated table layout, then makes that layout the
     * whole content view, replacing the search screen.
     */
    private void loadTable()
    {
        if(lstInventory.size() > 0)
        {
            final View vw = getLayoutInflater().inflate(R.layout.inventory_locator_table, null);
            TableLayout tableLayout;
            tableLayout = (TableLayout) vw.findViewById(R.id.inventory_locator_table);
            int counter = 0;
            for (InventoryLocatorDB item : lstInventory)
            {
                //Create a new row with alternating background colours.
                TableRow tr = new TableRow(InventoryLocatorUI.this);
                tr.layout(1, 1, 1, 1);
                // Row 0 takes the even colour, row 1 the odd colour and so on, giving alternating
                // stripes.
                if(counter % 2 == 0){
                    tr.setBackgroundColor(ContextCompat.getColor(InventoryLocatorUI.this,R.color.table_even_rows_background));
                }else{
                    tr.setBackgroundColor(ContextCompat.getColor(InventoryLocatorUI.this,R.color.table_odd_rows_background));
                }

                //Catalog Description
                TextView tvCatalogDescription = new TextView(InventoryLocatorUI.this);
                // Columns are added in a fixed order: description, location name, type, city,
                // state, phone, condition, status and quantity.
                tvCatalogDescription.setText(item.CatalogDescription);
                tvCatalogDescription.setPadding(2, 0, 2, 0);
                tvCatalogDescription.layout(1, 1, 1, 1);
                tr.addView(tvCatalogDescription);
                //Location Name
                TextView tvLocationName = new TextView(InventoryLocatorUI.this);
                tvLocationName.setText(item.LocationName);
                tvLocationName.setPadding(2, 0, 2, 0);
                tvLocationName.layout(1, 1, 1, 1);
                tr.addView(tvLocationName);
                //Location Type
                TextView tvLocationType = new TextView(InventoryLocatorUI.this);
                tvLocationType.setText(item.LocationType);
                tvLocationType.setPadding(2, 0, 2, 0);
                tvLocationType.layout(1, 1, 1, 1);
                tr.addView(tvLocationType);
                //City
                TextView tvCity = new TextView(InventoryLocatorUI.this);
                tvCity.setText(item.City);
                tvCity.setPadding(2, 0, 2, 0);
                tvCity.layout(1, 1, 1, 1);
                tr.addView(tvCity);
                //State
                TextView tvState = new TextView(InventoryLocatorUI.this);
                tvState.setText(item.State);
                tvState.setPadding(2, 0, 2, 0);
                tvState.layout(1, 1, 1, 1);
                tr.addView(tvState);
                //Phone
                TextView tvPhone = new TextView(InventoryLocatorUI.this);
                tvPhone.setText(item.Phone);
                tvPhone.setPadding(2, 0, 2, 0);
                tvPhone.layout(1, 1, 1, 1);
                tr.addView(tvPhone);
                //Condition
                TextView tvCondition = new TextView(InventoryLocatorUI.this);
                tvCondition.setText(item.ConditionDescription);
                tvCondition.layout(1, 1, 1, 1);
                tvCondition.setPadding(2,0,2,0);
                tr.addView(tvCondition);
                //Status
                TextView tvStatus = new TextView(InventoryLocatorUI.this);
                tvStatus.setText(item.StatusDescription);
                tvStatus.layout(1, 1, 1, 1);
                tvStatus.setPadding(2, 0, 2, 0);
                tr.addView(tvStatus);
                //Quantity
                TextView tvQuantity = new TextView(InventoryLocatorUI.this);
                tvQuantity.setText(String.valueOf(item.Quantity));
                tvQuantity.layout(1, 1, 1, 1);
                tvQuantity.setPadding(2, 0, 2, 0);
                // The quantity text is right-aligned and vertically centred so that the numbers
                // line up down the column.
                tvQuantity.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                tr.addView(tvQuantity);

                // The phone number is stored on the row so that the click listener can read it
                // back from the clicked view.
                tr.setTag(item.Phone);
                tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty phone string gets a toast; otherwise ACTION_DIAL opens the
                        // dialer with the number filled in, without placing the call.
                        if(view.getTag().equals(""))
                        {
                            Toast.makeText(InventoryLocatorUI.this, "No phone number is available.",  Toast.LENGTH_SHORT).show();
                        }else{
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + view.getTag().toString()));
                            // Needed because the dialer is started from the base context rather
                            // than from the activity itself.
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getBaseContext().startActivity(callIntent);
                        }

                    }
                });
                tableLayout.addView(tr);
                ++counter;
            }
            setContentView(vw);
        }
    }
}
