package com.jalmelor.mobiledispatch.shared;

import com.jalmelor.mobiledispatch.DispatchLogFragment;
import com.jalmelor.mobiledispatch.datamodel.CatalogDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchListDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchTransferObject;
import com.jalmelor.mobiledispatch.datamodel.InventoryDB;
import com.jalmelor.mobiledispatch.datamodel.UserDB;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * State shared by the screens for as long as the app runs. The login screen sets CurrentUser,
 * USER_DAILY_LOGIN and catalogDatabase before MenuUI opens.
 */
public class Statics {
    public static UserDB CurrentUser;
    // localCatalog.dat in the app's database folder
    public static File catalogDatabase;
    // Empty until Car Stock loads it: MenuUI's first start opens Car Stock while it is empty.
    public static List<InventoryDB> CarStock = new ArrayList<>();
    public static HashMap<String, CatalogDB> MasterCatalog = new HashMap<>();
    public static ArrayList<DispatchListDB> lstDispatchListUI = new ArrayList<>();
    public static ArrayList<CatalogDB> lstCatalogSelectionListUI = new ArrayList<>();
    public static List<DispatchTransferObject> DispatchTransfers = new ArrayList<>();
    public static Timer LunchTimer = new Timer();
    public static long USER_DAILY_LOGIN;
    // ID of the "In Progress" visit status among the service's code values
    public static int DispatchLogStatusInProgress = 11;
    public static DispatchLogFragment current_dispatch_log_fragment;
}
