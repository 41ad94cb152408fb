/*
 * Shows a list backed by the static Statics.lstCatalogSelectionListUI, which has to be filled
 * before the activity starts. The adapter reads that same list object for every row count and row
 * request, and the click handler looks up the tapped item in it by position. ListViewAdapter turns
 * each CatalogDB into a row and reuses inflated rows through a ViewHolder kept in each view's tag.
 * The click listener forwards the chosen item to Statics.current_dispatch_log_fragment before it
 * finishes.
 */
package com.jalmelor.mobiledispatch;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelor.mobiledispatch.datamodel.CatalogDB;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;

/**
 * Lists the shared catalog selection items; tapping a row stores that item in selectedCatalogDB,
 * hands it to the current dispatch log fragment as a part of its visit and closes the activity.
 */
public class CatalogItemSelectUI extends android.app.Activity {
    private ListView listView;
    private ListViewAdapter adapter;

    /**
     * Set only in the row click handler, so it stays null until a row is tapped.
     */
    public CatalogDB selectedCatalogDB;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatch_list);
        loadListView();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    public void loadListView(){

        listView = (ListView)findViewById(R.id.dispatch_list_listview);

        // The adapter holds a reference to the static list, not a copy, so its count and rows
        // follow that list. The click position i matches the adapter position because both read
        // the same object.
        adapter = new ListViewAdapter(this, Statics.lstCatalogSelectionListUI);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCatalogDB = Statics.lstCatalogSelectionListUI.get(i);
                // When no dispatch log fragment is registered, the pick is dropped, but the
                // activity still closes.
                if (Statics.current_dispatch_log_fragment != null)
                    Statics.current_dispatch_log_fragment.addPart(selectedCatalogDB);
                finish();

            }

        });

    }

    /**
     * Caches the two TextViews of one row, so a recycled row skips findViewById.
     */
    private class ViewHolder{
        private TextView txtCatalogProductID;
        private TextView txtCatalogDescription;

    }

    private class ListViewAdapter extends BaseAdapter {
        private Activity activity;
        public ArrayList<CatalogDB> list;


        public ListViewAdapter(Activity activity, ArrayList<CatalogDB> list){
            super();
            this.activity = activity;
            this.list = list;

        }

        public int getCount(){
            return list.size();
        }

        public Object getItem(int i){
            return list.get(i);
        }

        public long getItemId(int i){
            // The row id is the item's getFastTrackCatalogID value, not its position, and that
            // value is what the click handler receives as l.
            return list.get(i).getFastTrackCatalogID();
        }

        public View getView(int position, View convertView, ViewGroup parent){
            LayoutInflater inflater = activity.getLayoutInflater();
            ViewHolder holder;

            // A null convertView means there is no row to recycle, so one is inflated and a holder
            // is stored in its tag. Otherwise the tag set here is read back.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.catalog_list_item, null);
                holder = new ViewHolder();
                holder.txtCatalogProductID = (TextView)convertView.findViewById(R.id.catalog_product_id);
                holder.txtCatalogDescription = (TextView)convertView.findViewById(R.id.catalog_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            CatalogDB item = list.get(position);
            holder.txtCatalogProductID.setText(item.getVendorProductID());
            holder.txtCatalogDescription.setText(item.getDescription());

            return convertView;
        }
    }

}
