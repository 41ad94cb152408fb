/*
 * Searches the car stock for the typed text and lists the matches with InventoryUI's adapter;
 * closeInventorySearchUI ends the screen. Both public methods take a View, the shape that
 * Android's android:onClick attribute calls.
 */
package com.jalmelor.mobiledispatch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.CatalogDB;
import com.jalmelor.mobiledispatch.datamodel.InventoryDB;

import java.util.List;

/**
 * Finds the car stock items whose description holds the text typed.
 */
public class InventorySearchUI extends Activity {
    private ListView listView;
    private EditText txtSearch;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_search_ui);

        listView = (ListView)findViewById(R.id.InventorySearchListViewer);
        txtSearch = (EditText)findViewById(R.id.txtInventorySearch);
    }
    public void searchCarStock(View vw)
    {
        List<InventoryDB> lstFound = CatalogDB.searchCarStock(txtSearch.getText().toString());
        // A new adapter is set even when nothing matches, so the rows of an earlier search are
        // cleared.
        listView.setAdapter(new InventoryUI.InventoryAdapter(this, lstFound));
        if (lstFound.isEmpty())
        {
            Toast.makeText(InventorySearchUI.this, "No car stock item matches the search.", Toast.LENGTH_LONG).show();
        }
    }
    public void closeInventorySearchUI(View vw)
    {
        finish();
    }
}
