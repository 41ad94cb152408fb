/*
 * Builds a striped TableLayout of catalog items in code rather than through an adapter.
 * setCatalogItems has to be called before the view is created, because onCreateView runs loadTable
 * once and nothing else here rebuilds the table. loadTable clears the table and adds a heading row
 * from getColumnHeadings. It then adds one row per CatalogDB, whose four cells follow the heading
 * order: OEM, vendor product id, description and model number. With a null list, the table keeps
 * whatever the layout inflated.
 */
package com.jalmelor.mobiledispatch;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalmelor.mobiledispatch.datamodel.CatalogDB;

import java.util.List;

public class CatalogTableFragment extends Fragment {
    private TableLayout tableCatalog;
    /**
     * Held by reference and null until setCatalogItems is called.
     */
    private List<CatalogDB> lstCatalog;

    /**
     * Only stores the list. The table is drawn from it in onCreateView, so a call after the view
     * exists does not change the table already shown.
     */
    public void setCatalogItems (List<CatalogDB> catalogDB) {
        this.lstCatalog = catalogDB;
    }

    public List<CatalogDB>getCatalogItems(){
        return this.lstCatalog;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View catalogTable = inflater.inflate(R.layout.catalog_table, container, false);
        tableCatalog = (TableLayout) catalogTable.findViewById(R.id.catalog_review_table);
        loadTable();
        return catalogTable;
    }

    /**
     * The column order here must match the cell order added for each row in loadTable, or headings
     * sit over the wrong values.
     */
    private TableRow getColumnHeadings() {
        TableRow headRow = new TableRow(getActivity().getBaseContext());
        headRow.setDividerDrawable(new ColorDrawable(Color.LTGRAY));

        TextView tvoem = new TextView(getActivity().getBaseContext());
        tvoem.setText("OEM");
        tvoem.layout(1, 1, 1, 1);
        tvoem.setPadding(2, 0, 2, 0);
        tvoem.setTextColor(Color.BLACK);
        headRow.addView(tvoem);

        TextView tvProdId = new TextView(getActivity().getBaseContext());
        tvProdId.setText("Prod Id");
        tvProdId.layout(1, 1, 1, 1);
        tvProdId.setPadding(2, 0, 2, 0);
        tvProdId.setTextColor(Color.BLACK);
        headRow.addView(tvProdId);

        TextView tvDescription = new TextView(getActivity().getBaseContext());
        tvDescription.setText("Description");
        tvDescription.layout(1, 1, 1, 1);
        tvDescription.setPadding(2, 0, 2, 0);
        tvDescription.setTextColor(Color.BLACK);
        headRow.addView(tvDescription);

        TextView tvModelNumber = new TextView(getActivity().getBaseContext());
        tvModelNumber.setText("Model #");
        tvModelNumber.layout(1, 1, 1, 1);
        tvModelNumber.setPadding(2, 0, 2, 0);
        tvModelNumber.setTextColor(Color.BLACK);
        headRow.addView(tvModelNumber);


        return headRow;
    }

    private void loadTable(){
        // A null list skips everything, so not even the heading row is shown. An empty list gives
        // the heading row alone.
        if (getCatalogItems() != null){
            // Clearing first means a second load replaces the rows instead of stacking a second
            // heading and duplicate rows under the first.
            tableCatalog.removeAllViews();

            tableCatalog.addView(getColumnHeadings());
            int index=0;


            for (CatalogDB catalog : getCatalogItems()) {
                TableRow tr = new TableRow(getActivity().getBaseContext());

                tr.layout(1, 1, 1, 1);

                // index counts data rows only, not the heading. The first item (index 0) is light
                // gray, the second white, the third gray again.
                if (index % 2 == 0) {
                    tr.setBackgroundColor(Color.LTGRAY);
                } else {
                    tr.setBackgroundColor(Color.WHITE);
                }

                TextView txtOEM = new TextView(getActivity().getBaseContext());
                // OEM and model number go through String.valueOf, so they need not be strings. The
                // product id and description are passed to setText directly.
                txtOEM.setText(String.valueOf(catalog.getOEM()));
                txtOEM.setPadding(2, 0, 2, 0);
                txtOEM.layout(1, 1, 1, 1);
                txtOEM.setTextColor(Color.BLACK);
                tr.addView(txtOEM);

                TextView txtprodid = new TextView(getActivity().getBaseContext());
                txtprodid.setText(catalog.getVendorProductID());
                txtprodid.setPadding(2, 0, 2, 0);
                txtprodid.layout(1, 1, 1, 1);
                txtprodid.setTextColor(Color.BLACK);
                tr.addView(txtprodid);

                TextView txtdescription = new TextView(getActivity().getBaseContext());
                txtdescription.setText(catalog.getDescription());
                txtdescription.setPadding(2, 0, 2, 0);
                txtdescription.layout(1, 1, 1, 1);
                txtdescription.setTextColor(Color.BLACK);
                tr.addView(txtdescription);

                TextView txtmodel = new TextView(getActivity().getBaseContext());
                txtmodel.setText(String.valueOf(catalog.getModelNumber()));
                txtmodel.setPadding(2, 0, 2, 0);
                txtmodel.layout(1, 1, 1, 1);
                txtmodel.setTextColor(Color.BLACK);
                tr.addView(txtmodel);

                tableCatalog.addView(tr);
                index++;

            }
        }
    }

}
