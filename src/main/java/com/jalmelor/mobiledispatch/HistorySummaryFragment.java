/*
 * Gathers the comments, parts, solutions and meter reads from every log of a list of past
 * dispatches and shows each kind in its own vertical RecyclerView. onCreateView finds the four
 * lists and sets the view-initialized flag, and loadAllDispatchData must come after that, because
 * it does nothing while the flag is false. Loading flattens the dispatch logs into four fragment
 * fields, three of them pre-formatted strings and one of part objects, then attaches a fresh
 * adapter to each list. The four inner adapters hold no data of their own and read those fields on
 * every count and bind.
 */
package com.jalmelor.mobiledispatch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogMeterReadDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogPartDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogSolutionDB;
import com.jalmelor.mobiledispatch.shared.DateFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HistorySummaryFragment extends Fragment
{
    /**
     * Set once the four RecyclerViews exist; loadAllDispatchData checks it so that it never
     * touches the list fields while they are still null.
     */
    private boolean blnViewInitialized;
    private ArrayList<DispatchDB> lstDispatchDBHistory;
    private ArrayList<DispatchLogPartDB> lstAllParts;
    /**
     * Display strings built in loadAllDispatchData, each shown line for line by one of the
     * adapters below.
     */
    private ArrayList<String> lstAllSolutions,lstAllComments,lstAllMeterReads;
    private RecyclerView recyclerViewComments = null;
    private RecyclerView recyclerViewSolutions = null;
    private RecyclerView recyclerViewParts = null;
    private RecyclerView recyclerViewMeterReads = null;

    public ArrayList<DispatchLogPartDB> getAllPartsList() { return lstAllParts; }
    public void setAllPartsList(ArrayList<DispatchLogPartDB> lstAllParts) { this.lstAllParts = lstAllParts; }
    public ArrayList<String> getAllSolutionsList() { return lstAllSolutions; }
    public void setAllSolutionsList(ArrayList<String> lstAllSolutions) { this.lstAllSolutions = lstAllSolutions; }
    public ArrayList<String> getAllCommentsList() { return lstAllComments; }
    public void setAllCommentsList(ArrayList<String> lstAllComments) { this.lstAllComments = lstAllComments; }
    public boolean isViewInitialized() { return blnViewInitialized; }
    public void setViewInitialized(boolean blnViewInitialized) { this.blnViewInitialized = blnViewInitialized; }
    public ArrayList<DispatchDB> getDispatchDBHistoryList() { return lstDispatchDBHistory; }
    public void setDispatchDBHistoryList(ArrayList<DispatchDB> lstDispatchDBHistory) { this.lstDispatchDBHistory = lstDispatchDBHistory; }
    public ArrayList<String> getAllMeterReadsList() { return lstAllMeterReads; }
    public void setAllMeterReadsList(ArrayList<String> lstAllMeterReads) { this.lstAllMeterReads = lstAllMeterReads; }

    public HistorySummaryFragment()
    {
    }

    @Override
    public void onCreate(Bundle args)
    {
        // Keeps this instance, and so the loaded lists, across configuration changes; the views
        // are still rebuilt by onCreateView and get no adapter until loadAllDispatchData runs
        // again.
        setRetainInstance(true);
        super.onCreate(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Each list gets a vertical, non-reversed LinearLayoutManager here, while the adapters are
        // attached later, when data is loaded.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.history_summary_fragment, container, false);
        recyclerViewComments = (RecyclerView)view.findViewById(R.id.rvAllComments);
        recyclerViewComments.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerViewParts = (RecyclerView)view.findViewById(R.id.rvAllParts);
        recyclerViewParts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerViewSolutions = (RecyclerView)view.findViewById(R.id.rvAllSolutions);
        recyclerViewSolutions.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerViewMeterReads = (RecyclerView)view.findViewById(R.id.rvAllMeterReads);
        recyclerViewMeterReads.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Marked only after all four views are found, so a load before this point is skipped
        // rather than failing on a null view.
        setViewInitialized(true);
        return view;
    }

    /**
     * Rebuilds all four lists from scratch on each call, so loading a second history replaces the
     * first rather than adding to it. Dispatches and their logs are walked in list order, and
     * within each log the comment comes first, then its parts, solutions and meter reads, so every
     * list follows the order of the logs.
     */
    public void loadAllDispatchData(ArrayList<DispatchDB> lstDispatchDBHistory)
    {
        // Groups the meter reading with commas and shows no decimals, so 1234567 becomes
        // "1,234,567".
        DecimalFormat df = new DecimalFormat("##,###,###");
        // Before onCreateView the call is dropped entirely, including the history list it was
        // given.
        if(isViewInitialized())
        {
            this.setDispatchDBHistoryList(lstDispatchDBHistory);
            this.setAllPartsList(new ArrayList<DispatchLogPartDB>());
            this.setAllCommentsList(new ArrayList<String>());
            this.setAllSolutionsList(new ArrayList<String>());
            this.setAllMeterReadsList(new ArrayList<String>());
            for(DispatchDB dispatch : this.getDispatchDBHistoryList())
            {
                for(DispatchLogDB log: dispatch.DispatchLogs)
                {
                    // The %tD conversion prints the arrival as month/day/two-digit-year, so a
                    // comment "Toner replaced" becomes "Toner replaced - (MM/dd/yy)" with the
                    // log's arrival filled in; a null comment prints as "null".
                    this.getAllCommentsList().add(String.format(Locale.ENGLISH,"%s - (%tD)", log.getComment(), log.getArrival()));
                    for(DispatchLogPartDB p : log.getDispatchLogParts())
                    {
                        // Stamps the part object itself with its log's arrival, because the part
                        // row shows this date; the change stays on the same object held in the
                        // dispatch history.
                        p.setUpdated(log.getArrival());
                        this.getAllPartsList().add(p);
                    }
                    for(DispatchLogSolutionDB s :log.getDispatchLogSolutions())
                    {
                        this.getAllSolutionsList().add(String.format(Locale.ENGLISH,"%s - (%tD)", s.getSolutionDescription(), log.getArrival()));
                    }
                    for(DispatchLogMeterReadDB m :log.getDispatchLogMeterReads())
                    {
                        // Produces lines such as "MM/dd/yy - 1,234,567 (type)": the meter date
                        // first, then the grouped reading, then the meter type description.
                        String sMeterRead = String.format(Locale.ENGLISH,"%tD - %s (%s)",m.getMeterDate(),df.format(m.getLastMeterReading()),m.getMeterTypeDescription());
                        // Two logs that report the same meter date, reading and type yield
                        // identical text, so only the first copy is kept; comments, parts and
                        // solutions are not de-duplicated.
                        if(!this.getAllMeterReadsList().contains(sMeterRead))
                        {
                            this.getAllMeterReadsList().add(sMeterRead);
                        }
                    }
                }

            }
            // New adapters are created on each load so that the lists redraw from the fields just
            // built.
            recyclerViewParts.setAdapter(new PartsRecyclerAdapter());
            recyclerViewSolutions.setAdapter(new SolutionsRecyclerAdapter());
            recyclerViewComments.setAdapter(new CommentsRecyclerAdapter());
            recyclerViewMeterReads.setAdapter(new MeterReadRecyclerAdapter());
        }
    }

    /**
     * Binds part objects rather than strings, so each row's text is built here at bind time.
     */
    private class PartsRecyclerAdapter extends RecyclerView.Adapter<PartsRecyclerAdapter.MyHolder>
    {
        public PartsRecyclerAdapter()
        {
            super();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View vw = LayoutInflater.from(getActivity()).inflate(R.layout.history_part_list_item, null);
            PartsRecyclerAdapter.MyHolder holder = new PartsRecyclerAdapter.MyHolder(vw);
            return holder;
        }

        @Override
        public void onBindViewHolder(PartsRecyclerAdapter.MyHolder holder, int position)
        {
            DispatchLogPartDB part = lstAllParts.get(position);
            // A quantity of 2 shows as "(2) ", where the trailing space separates it from the
            // description.
            holder.tvQuantity.setText(String.format(Locale.ENGLISH,"(%s) ",part.getQuantity()));
            if(part.isOnOrder()){
                holder.tvOnOrder.setText(" [On Order]");
            }else{
                // Clear text left over from a recycled holder.
                holder.tvOnOrder.setText("");
            }
            // Reads as vendor product ID, catalog description and, in parentheses, the arrival
            // date stamped on the part during loading, passed through
            // DateFunction.getDate_MM_DD_YYYY.
            holder.tvDescription.setText(String.format(Locale.ENGLISH,"%s - %s (%s)",part.getVendorProductID(),part.getCatalogDescription(), DateFunction.getDate_MM_DD_YYYY(part.getUpdated())));
        }

        @Override
        public int getItemCount()
        {
            return lstAllParts.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder
        {
            protected TextView tvQuantity, tvDescription,tvOnOrder;
            private MyHolder(View vw)
            {
                super(vw);
                tvQuantity = (TextView)vw.findViewById(R.id.HistoryPartItemQuantity);
                tvOnOrder = (TextView)vw.findViewById(R.id.HistoryPartItemOnOrder);
                tvDescription = (TextView)vw.findViewById(R.id.HistoryPartItemDescription);
            }
        }
    }
    private class SolutionsRecyclerAdapter extends RecyclerView.Adapter<SolutionsRecyclerAdapter.MyHolder>
    {
        public SolutionsRecyclerAdapter()
        {
            super();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View vw = LayoutInflater.from(getActivity()).inflate(R.layout.history_solution_list_item, null);
            SolutionsRecyclerAdapter.MyHolder holder = new SolutionsRecyclerAdapter.MyHolder(vw);
            return holder;
        }

        @Override
        public void onBindViewHolder(SolutionsRecyclerAdapter.MyHolder holder, int position)
        {

            // The text was fully formatted during loading, so binding only copies it into the
            // view.
            holder.tvSolutionDescription.setText(lstAllSolutions.get(position));
        }

        @Override
        public int getItemCount()
        {
            return lstAllSolutions.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder
        {
            protected TextView tvSolutionDescription;
            private MyHolder(View vw)
            {
                super(vw);
                tvSolutionDescription = (TextView)vw.findViewById(R.id.HistorySolutionDescriptionItem);
            }
        }
    }
    /**
     * Uses the solution row layout and its HistorySolutionDescriptionItem view for the comment
     * text, so comment rows look the same as solution rows.
     */
    private class CommentsRecyclerAdapter extends RecyclerView.Adapter<CommentsRecyclerAdapter.MyHolder>
    {
        public CommentsRecyclerAdapter()
        {
            super();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View vw = LayoutInflater.from(getActivity()).inflate(R.layout.history_solution_list_item, null);
            CommentsRecyclerAdapter.MyHolder holder = new CommentsRecyclerAdapter.MyHolder(vw);
            return holder;
        }

        @Override
        public void onBindViewHolder(CommentsRecyclerAdapter.MyHolder holder, int position)
        {
            holder.tvCommentDescription.setText(lstAllComments.get(position));
        }

        @Override
        public int getItemCount()
        {
            return lstAllComments.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder
        {
            protected TextView tvCommentDescription;
            private MyHolder(View vw)
            {
                super(vw);
                tvCommentDescription = (TextView)vw.findViewById(R.id.HistorySolutionDescriptionItem);
            }
        }
    }
    /**
     * Shows the de-duplicated meter-read strings, one per row.
     */
    private class MeterReadRecyclerAdapter extends RecyclerView.Adapter<MeterReadRecyclerAdapter.MyHolder>
    {
        public MeterReadRecyclerAdapter()
        {
            super();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View vw = LayoutInflater.from(getActivity()).inflate(R.layout.history_meter_read_list_item, null);
            MeterReadRecyclerAdapter.MyHolder holder = new MeterReadRecyclerAdapter.MyHolder(vw);
            return holder;
        }

        @Override
        public void onBindViewHolder(MeterReadRecyclerAdapter.MyHolder holder, int position)
        {
            holder.tvMeterReadDescription.setText(lstAllMeterReads.get(position));
        }

        @Override
        public int getItemCount()
        {
            return lstAllMeterReads.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder
        {
            protected TextView tvMeterReadDescription;
            private MyHolder(View vw)
            {
                super(vw);
                tvMeterReadDescription = (TextView)vw.findViewById(R.id.HistoryMeterReadDescriptionItem);
            }
        }
    }

}
