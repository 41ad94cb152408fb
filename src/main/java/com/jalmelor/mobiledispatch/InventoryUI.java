/*
 * Shows the stock of the technician's inventory location, fetched from the service each time the
 * activity is created. onCreate starts loadCarStock, which shows a progress dialog and calls
 * getCarStock in the background with the signed-in user's inventory location and token. Back on
 * the main thread, it parses each returned item with InventoryDB.loadClass, stores the list in
 * Statics.CarStock and binds it to the list view. Statics.CurrentUser must already be set, which
 * LoginUI does before it opens the menu. InventoryAdapter draws the rows here and in
 * InventorySearchUI.
 */
package com.jalmelor.mobiledispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.InventoryDB;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Loads the stock held at the technician's inventory location (the car) into Statics.CarStock and lists it.
 */
public class InventoryUI extends Activity {
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_ui);

        listView = (ListView)findViewById(R.id.InventoryListViewer);

        // Runs on every onCreate, so a recreated activity fetches the stock again.
        new loadCarStock().execute();
    }
    public void closeInventoryUI(View vw)
    {
        finish();
    }
    protected class loadCarStock extends AsyncTask<String, Object, Object>
    {
        /**
         * Stays null when the call throws, which onPostExecute reports as no access.
         */
        private Object response;
        private final ProgressDialog dialog = new ProgressDialog(InventoryUI.this);
        private String NAMESPACE = "http://erp.example/", METHOD_NAME = "getCarStock";
        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Retrieving Car Stock ...");
            dialog.show();
        }
        @Override
        protected void onPostExecute(Object result)
        {
            // Null means the call failed or the service returned no answer.
            if(result != null)
            {
                // The loaded stock replaces whatever Statics.CarStock held before.
                Statics.CarStock = new ArrayList<>();
                SoapObject obj = (SoapObject) result;
                // Each property of the answer is one stock item, whose text InventoryDB.loadClass
                // parses.
                int iCount = obj.getPropertyCount();
                for(int i = 0;i < iCount;i++)
                {
                    InventoryDB inv = new InventoryDB();
                    inv.loadClass(obj.getProperty(i).toString());
                    Statics.CarStock.add(inv);
                }
                listView.setAdapter(new InventoryAdapter(InventoryUI.this, Statics.CarStock));
            }
            else
            {
                Toast.makeText(InventoryUI.this,"This system is not accessible.  Please try again.",  Toast.LENGTH_LONG).show();
            }
            // Dismissed on both paths, and only if it is still showing.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            super.onPostExecute(result);
        }
        @Override
        protected Object doInBackground(String... params)
        {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Reads Statics.CurrentUser on the background thread; it must be set, as LoginUI does
            // on a successful sign-in.
            request.addProperty("_nInventoryLocationID", Statics.CurrentUser.getInventoryLocationID());
            request.addProperty("_sToken", Statics.CurrentUser.getToken());

            // Encodes the request the way ASP.NET web services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            try
            {
                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://erp.example/WebService/ERPWebService.asmx");
                // The SOAP action is the namespace followed by the method name.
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

    /**
     * One row per stock item: vendor product number, description, quantity on hand and status. Car Stock
     * Search lists its matches with it too.
     */
    static class InventoryAdapter extends ArrayAdapter<InventoryDB>
    {
        InventoryAdapter(Context context, List<InventoryDB> items)
        {
            super(context, R.layout.inventory_list_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A row that scrolls off is handed back as convertView and reused; a layout is
            // inflated only when none is offered.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.inventory_list_item, parent, false);
            }
            InventoryDB item = getItem(position);
            ((TextView) convertView.findViewById(R.id.InventoryItemVendorProductID)).setText(item.getVendorProductID());
            ((TextView) convertView.findViewById(R.id.InventoryItemDescription)).setText(item.getCatalogDescription());
            ((TextView) convertView.findViewById(R.id.InventoryItemQuantity)).setText(String.valueOf(item.getQuantityOnHand()));
            ((TextView) convertView.findViewById(R.id.InventoryItemStatus)).setText(item.getStatusDescription());
            return convertView;
        }
    }
}
