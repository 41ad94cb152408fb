/*
 * Shows the local master catalog in a grid and refreshes it from the server. On creation the
 * last-sync label shows the catalog database file's modification time; if the file exists the grid
 * is loaded from it, otherwise a sync starts at once. catalogSynchronize disables the sync button
 * and runs a background SOAP request; onPostExecute turns each returned row into a CatalogDB,
 * hands the whole list to CatalogDB.synchronizeLocalDatabase, re-enables the button and reloads
 * the grid. The adapter binds cursor columns by position and stripes alternate rows.
 */
package com.jalmelor.mobiledispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.CatalogDB;
import com.jalmelor.mobiledispatch.db.CatalogDBHelper;
import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MasterCatalogUI extends Activity {
    /**
     * Kept so onCreate can pass it to catalogSynchronize, which takes a View so it can also serve
     * as a click handler.
     */
    View view;
    Button bCatalogSync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        view = layoutInflater.inflate(R.layout.master_catalog_view, null);
        setContentView(view);
        TextView tvLastSync = (TextView) findViewById(R.id.master_catalog_last_sync);
        // Set once here; a sync in this screen does not refresh the label.
        tvLastSync.setText(getLastUpdated(Statics.catalogDatabase));
        bCatalogSync = (Button) findViewById(R.id.bCatalogSync);
        if (Statics.catalogDatabase.exists()) {
            LoadCatalogViewer();
        } else {
            catalogSynchronize(view);
        }

    }

    /**
     * Queries the catalog through CatalogDBHelper with a null description and binds the cursor; it
     * runs again after every sync, replacing the adapter.
     */
    protected void LoadCatalogViewer() {
        CatalogDBHelper dbHelper = new CatalogDBHelper(this);
        Cursor catalogCursor = dbHelper.fetchCatalogByDescription(null);
        MasterCatalogAdapter mca = new MasterCatalogAdapter(this, catalogCursor);
        GridView gvMasterCatalog = (GridView) findViewById(R.id.master_catalog_viewer);
        gvMasterCatalog.setAdapter(mca);
    }

    /**
     * Returns the file's last-modified time in display form, or "Never" when the file does not
     * exist.
     */
    private String getLastUpdated(File MasterCatalog) {
        if (MasterCatalog.exists()) {
            return DateFunction.getDateTimeDisplay(new Date(MasterCatalog.lastModified()));
        } else {
            return "Never";
        }
    }

    public void catalogSynchronize(View view) {
        // Disabled so a second tap cannot start another sync while one runs; onPostExecute and
        // onCancelled enable it again.
        if (bCatalogSync != null) bCatalogSync.setEnabled(false);
        new SynchronizeMasterCatalog().execute();
    }

    protected class SynchronizeMasterCatalog extends AsyncTask<String, Object, Object> {
        /**
         * Built with the activity at task construction and shown in onPreExecute.
         */
        private final ProgressDialog dialog = new ProgressDialog(MasterCatalogUI.this);
        private String NAMESPACE = "http://erp.example/";
        private String METHOD_NAME = "getMobileCatalogSync";
        /**
         * Set in doInBackground and read in onPostExecute of the same task; stays null when the
         * call throws.
         */
        private SoapObject oResponse;

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Getting Master Catalog From Server...");
            dialog.show();
        }

        @Override
        protected void onCancelled(Object result) {
            if (dialog.isShowing()) dialog.dismiss();
            bCatalogSync.setEnabled(true);
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is oResponse itself, so non-null means the call and the cast both
            // succeeded.
            if (result != null) {
                List<CatalogDB> Catalog = new ArrayList<>();
                // Each top-level property of the response is one catalog row held as a nested
                // SoapObject.
                int count = oResponse.getPropertyCount();
                for (int i = 0; i < count; i++) {
                    SoapObject oSoapObject = (SoapObject) oResponse.getProperty(i);
                    CatalogDB catalog = new CatalogDB();
                    //Return result fields one-by-one
                    for (int j = 0; j < catalog.lstColumns.size(); j++) {
                        // Fields are looked up by the names in lstColumns and stored at the same
                        // index j, so that list's order decides each property's position.
                        catalog.setProperty(j, oSoapObject.getProperty(catalog.lstColumns.get(j)).toString());
                    }
                    Catalog.add(catalog);
                }
                // The local database is updated once, after every row has been parsed.
                CatalogDB.synchronizeLocalDatabase(MasterCatalogUI.this, Catalog);
            } else {
                Toast.makeText(MasterCatalogUI.this, "The POA Server is not accessible.  Please try again.", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
            // A screen destroyed meanwhile, as on rotation, has already lost the dialog's window.
            if (dialog.isShowing() && !isDestroyed()) dialog.dismiss();
            // The button is enabled and the grid reloaded after failure too, so the grid then
            // shows whatever local catalog exists.
            bCatalogSync.setEnabled(true);
            MasterCatalogUI.this.LoadCatalogViewer();
        }

        @Override
        protected Object doInBackground(String... params) {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // The server receives a literal WHERE clause restricting ProductCategoryID, plus the
            // current user's token.
            request.addProperty("_sSqlWhere", "WHERE ProductCategoryID IN (626, 627,628) ");
            request.addProperty("_sToken", Statics.CurrentUser.getToken());
            //Now use the envelope to call the webservice
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://erp.example/WebService/ERPWebService.asmx");
                androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
                oResponse = (SoapObject) envelope.getResponse();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return oResponse;
        }
    }


    protected class MasterCatalogAdapter extends CursorAdapter {
        private TextView Model;
        private TextView CatalogDescription;
        private TextView VendorProductID;
        private TextView Vendor;
        private TextView MSRP;
        /**
         * Grouping commas and exactly two decimals: 1234.56 shows as "1,234.56", and 0.05 as ".05"
         * because the integer part is optional.
         */
        private DecimalFormat MSRPformatter = new DecimalFormat("###,###,###.00");

        public MasterCatalogAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Set on every call because recycled rows keep their old background; even positions
            // are light gray, odd ones white.
            if (position % 2 == 0) {
                view.setBackgroundColor(Color.LTGRAY);
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.master_catalog_row, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Lookups are repeated on every bind, and these fields only ever hold the most
            // recently bound row's views.
            Model = (TextView) view.findViewById(R.id.master_catalog_column_model);
            CatalogDescription = (TextView) view.findViewById(R.id.master_catalog_column_description);
            VendorProductID = (TextView) view.findViewById(R.id.master_catalog_column_vpid);
            Vendor = (TextView) view.findViewById(R.id.master_catalog_column_oem);
            MSRP = (TextView) view.findViewById(R.id.master_catalog_column_msrp);
            // Columns are read by index, so this depends on the column order of the helper's
            // query.
            Model.setText(cursor.getString(3));
            CatalogDescription.setText(cursor.getString(4));
            VendorProductID.setText(cursor.getString(5));
            Vendor.setText(cursor.getString(6));
            // Column 8 is read as an integer of hundredths: 123456 moves two places left to
            // 1234.56 and shows as "1,234.56".
            MSRP.setText(MSRPformatter.format(BigDecimal.valueOf(cursor.getInt(8)).movePointLeft(2)));

        }
    }
}
