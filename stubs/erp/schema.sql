-- Schema of the replacement for the company's ERP web service (erpservice.ErpServer), an H2
-- database in memory, used by the tests and the start example. Column names are the field
-- names of the app's records; each *_VM view gives one record type with its fields in the order
-- the app parses them.

CREATE SEQUENCE KeySeq START WITH 100000;

CREATE TABLE CodeGroup (ID INT PRIMARY KEY, Name VARCHAR(60) NOT NULL);
CREATE TABLE CodeValue (ID INT PRIMARY KEY, CodeGroupID INT NOT NULL REFERENCES CodeGroup,
    Mnemonic VARCHAR(10), Description VARCHAR(60) NOT NULL,
    Updater VARCHAR(30) DEFAULT 'system', Updated TIMESTAMP DEFAULT TIMESTAMP '2020-01-01 00:00:00');

CREATE TABLE Location (ID INT PRIMARY KEY, Name VARCHAR(60) NOT NULL, LocationType VARCHAR(30),
    City VARCHAR(40), State VARCHAR(2), Phone VARCHAR(20));

CREATE TABLE Employee (ID INT PRIMARY KEY, LoginID VARCHAR(30) NOT NULL UNIQUE, Password VARCHAR(30) NOT NULL,
    FastTrackLoginID VARCHAR(30), EmployeeName VARCHAR(60) NOT NULL, BranchID INT NOT NULL,
    BranchName VARCHAR(60), EmployeeTypeID INT NOT NULL, EmployeeType VARCHAR(30),
    InventoryLocationID INT NOT NULL REFERENCES Location, TeamID INT NOT NULL,
    Status VARCHAR(20) DEFAULT 'Active', AppVersionDate TIMESTAMP NOT NULL);

CREATE TABLE LoginToken (Token VARCHAR(40) PRIMARY KEY, EmployeeID INT NOT NULL REFERENCES Employee,
    Issued TIMESTAMP DEFAULT LOCALTIMESTAMP);

CREATE TABLE Catalog (ID INT PRIMARY KEY, VendorDepartmentID INT NOT NULL, FastTrackCatalogID INT NOT NULL,
    ProductCategoryID INT NOT NULL, ModelNumber VARCHAR(30), Description VARCHAR(80) NOT NULL,
    VendorProductID VARCHAR(30) NOT NULL, OEM VARCHAR(40) NOT NULL, AllVPNs VARCHAR(120) NOT NULL,
    MSRP INT NOT NULL, CurrentCost INT NOT NULL);  -- prices in cents

CREATE TABLE Inventory (ID INT PRIMARY KEY, LocationID INT NOT NULL REFERENCES Location,
    CatalogID INT NOT NULL REFERENCES Catalog, SerialNumber VARCHAR(30),
    StatusID INT NOT NULL REFERENCES CodeValue, ConditionID INT NOT NULL REFERENCES CodeValue,
    QuantityOnHand INT NOT NULL, StatusDate TIMESTAMP);

CREATE TABLE Account (ID INT PRIMARY KEY, AccountName VARCHAR(80) NOT NULL, Address VARCHAR(80),
    City VARCHAR(40), State VARCHAR(2), ZipCode VARCHAR(10), Phone VARCHAR(20));

CREATE TABLE Equipment (ID INT PRIMARY KEY, AccountID INT NOT NULL REFERENCES Account,
    EquipmentId VARCHAR(20) NOT NULL, ModelNumber VARCHAR(30), CatalogDescription VARCHAR(80),
    SerialNumber VARCHAR(30), ContractID INT NOT NULL, ServicesCovered VARCHAR(60));

-- The current reading of each meter of a piece of equipment.
CREATE TABLE Meter (ContractEquipmentID INT NOT NULL REFERENCES Equipment,
    MeterTypeID INT NOT NULL REFERENCES CodeValue, Reading INT NOT NULL, ReadDate TIMESTAMP,
    PRIMARY KEY (ContractEquipmentID, MeterTypeID));

CREATE TABLE Dispatch (ID INT PRIMARY KEY, AccountID INT NOT NULL REFERENCES Account,
    ShipToAccountName VARCHAR(80), ContractEquipmentID INT REFERENCES Equipment,
    CallTypeID INT NOT NULL REFERENCES CodeValue, PriorityID INT NOT NULL REFERENCES CodeValue,
    EmployeeID INT NOT NULL REFERENCES Employee, Date TIMESTAMP NOT NULL, Symptom VARCHAR(200),
    Comment VARCHAR(400), ContactName VARCHAR(60), ContactPhone VARCHAR(20), ContactEmail VARCHAR(80),
    FirstContact TIMESTAMP, Closed BOOLEAN DEFAULT FALSE NOT NULL, CloseEmployeeID INT REFERENCES Employee,
    DispatchAddressID INT, DispatchAddressDescription VARCHAR(120),
    Updater VARCHAR(30), Updated TIMESTAMP);

CREATE TABLE DispatchLog (ID INT PRIMARY KEY, DispatchID INT NOT NULL REFERENCES Dispatch,
    Date TIMESTAMP, EmployeeID INT NOT NULL REFERENCES Employee, TravelBegin TIMESTAMP, Arrival TIMESTAMP,
    Departure TIMESTAMP, StatusID INT NOT NULL REFERENCES CodeValue, Comment VARCHAR(400),
    CSOFile VARCHAR(120), MileageBegin INT DEFAULT 0, MileageEnd INT DEFAULT 0,
    Updater VARCHAR(30), Updated TIMESTAMP);

CREATE TABLE DispatchLogPart (ID INT PRIMARY KEY,
    DispatchLogID INT NOT NULL REFERENCES DispatchLog ON DELETE CASCADE,
    CatalogID INT NOT NULL REFERENCES Catalog, ConditionID INT NOT NULL REFERENCES CodeValue,
    Quantity INT NOT NULL, Warranty BOOLEAN DEFAULT FALSE, OnOrder BOOLEAN DEFAULT FALSE,
    Updater VARCHAR(30), Updated TIMESTAMP);

CREATE TABLE DispatchLogSolution (ID INT PRIMARY KEY,
    DispatchLogID INT NOT NULL REFERENCES DispatchLog ON DELETE CASCADE,
    SolutionID INT NOT NULL REFERENCES CodeValue, Updater VARCHAR(30), Updated TIMESTAMP);

CREATE TABLE DispatchLogMeterRead (ID INT PRIMARY KEY,
    DispatchLogID INT NOT NULL REFERENCES DispatchLog ON DELETE CASCADE,
    ContractEquipmentID INT NOT NULL REFERENCES Equipment, MeterTypeID INT NOT NULL REFERENCES CodeValue,
    LastMeterReading INT NOT NULL, NewMeterReading INT NOT NULL, MeterDate TIMESTAMP,
    Updater VARCHAR(30), Updated TIMESTAMP);

CREATE TABLE TechnicianDailyLog (ID INT PRIMARY KEY, EmployeeID INT NOT NULL REFERENCES Employee,
    Date TIMESTAMP NOT NULL, Illness DECIMAL(9,2), Vacation DECIMAL(9,2), Education DECIMAL(9,2),
    Normal DECIMAL(9,2), ExtraOrdinary DECIMAL(9,2), MiscellaneousExpense DECIMAL(9,2),
    CompanyVehicleBusiness DECIMAL(9,2), CompanyVehiclePersonal DECIMAL(9,2),
    PersonalVehicleBusiness DECIMAL(9,2), PersonalVehiclePersonal DECIMAL(9,2),
    LunchBegin TIMESTAMP, LunchEnd TIMESTAMP, Updater VARCHAR(30), Updated TIMESTAMP);

-- UserDB
CREATE VIEW User_VM AS SELECT DATEADD(HOUR, 12, t.Issued) AS ValidDate, e.Status, e.LoginID,
    e.ID AS EmployeeID, e.FastTrackLoginID, e.BranchID, e.BranchName, e.EmployeeName, e.EmployeeTypeID,
    e.EmployeeType, e.InventoryLocationID, e.AppVersionDate, t.Token
    FROM LoginToken t JOIN Employee e ON e.ID = t.EmployeeID;

-- CodeValueDB
CREATE VIEW CodeValue_VM AS SELECT v.Updater, v.Updated, v.ID, v.CodeGroupID, v.Mnemonic, v.Description,
    g.Name AS CodeGroupName FROM CodeValue v JOIN CodeGroup g ON g.ID = v.CodeGroupID;

-- DispatchListDB: the latest visit's status, "Not Visited" before the first visit
CREATE VIEW DispatchList_VM AS SELECT d.ID, d.Date, a.AccountName, a.Address, a.Phone, d.Symptom,
    ct.Description AS CallType, e.EquipmentId, e.ModelNumber,
    COALESCE((SELECT s.Description FROM DispatchLog l JOIN CodeValue s ON s.ID = l.StatusID
        WHERE l.DispatchID = d.ID ORDER BY l.Date DESC, l.ID DESC FETCH FIRST ROW ONLY), 'Not Visited')
        AS CurrentStatusDescription,
    p.Description AS PriorityDescription, e.SerialNumber, d.DispatchAddressDescription, d.ShipToAccountName
    FROM Dispatch d JOIN Account a ON a.ID = d.AccountID JOIN CodeValue ct ON ct.ID = d.CallTypeID
    JOIN CodeValue p ON p.ID = d.PriorityID LEFT JOIN Equipment e ON e.ID = d.ContractEquipmentID;

-- A service call (DispatchDB), Closed as 1 or 0; its visits follow as DispatchLogs
CREATE VIEW Dispatch_VM AS SELECT d.Updater, d.Updated, d.ID, d.CallTypeID, COALESCE(e.ContractID, 0) AS ContractID,
    COALESCE(d.ContractEquipmentID, 0) AS ContractEquipmentID, d.Comment, d.Date, d.ContactName,
    d.ContactPhone, d.ContactEmail, d.FirstContact, CASEWHEN(d.Closed, 1, 0) AS Closed, a.AccountName, e.CatalogDescription,
    e.SerialNumber, e.EquipmentId, d.Symptom, ct.Description AS CallType, e.ServicesCovered, a.Address,
    a.City, a.State, a.ZipCode,
    COALESCE((SELECT l.StatusID FROM DispatchLog l WHERE l.DispatchID = d.ID
        ORDER BY l.Date DESC, l.ID DESC FETCH FIRST ROW ONLY), 0) AS CurrentStatusID,
    COALESCE(d.CloseEmployeeID, 0) AS CloseEmployeeID, c.EmployeeName AS CloseEmployeeName,
    COALESCE(d.DispatchAddressID, 0) AS DispatchAddressID, d.DispatchAddressDescription
    FROM Dispatch d JOIN Account a ON a.ID = d.AccountID JOIN CodeValue ct ON ct.ID = d.CallTypeID
    LEFT JOIN Equipment e ON e.ID = d.ContractEquipmentID LEFT JOIN Employee c ON c.ID = d.CloseEmployeeID;

CREATE VIEW DispatchLog_VM AS SELECT l.Updater, l.Updated, l.ID, l.DispatchID, l.Date, l.EmployeeID,
    l.TravelBegin, l.Arrival, l.Departure, l.StatusID, s.Description AS StatusDescription, l.Comment,
    l.CSOFile, l.MileageBegin, l.MileageEnd
    FROM DispatchLog l JOIN CodeValue s ON s.ID = l.StatusID;

CREATE VIEW DispatchLogPart_VM AS SELECT p.Updater, p.Updated, p.ID, p.DispatchLogID, p.CatalogID,
    p.ConditionID, p.Quantity, p.Warranty, c.VendorProductID, c.Description AS CatalogDescription,
    v.Description AS ConditionDescription, p.OnOrder
    FROM DispatchLogPart p JOIN Catalog c ON c.ID = p.CatalogID JOIN CodeValue v ON v.ID = p.ConditionID;

CREATE VIEW DispatchLogSolution_VM AS SELECT s.Updater, s.Updated, s.ID, s.DispatchLogID, s.SolutionID,
    v.Description AS SolutionDescription
    FROM DispatchLogSolution s JOIN CodeValue v ON v.ID = s.SolutionID;

CREATE VIEW DispatchLogMeterRead_VM AS SELECT m.Updater, m.Updated, m.ID AS FastTrackKeyID, m.DispatchLogID,
    m.ContractEquipmentID, m.MeterTypeID, v.Description AS MeterTypeDescription, m.LastMeterReading,
    m.MeterDate, m.ID AS ContractEquipmentUsageID, m.NewMeterReading, FALSE AS Add
    FROM DispatchLogMeterRead m JOIN CodeValue v ON v.ID = m.MeterTypeID;

-- InventoryLocatorDB
CREATE VIEW InventoryLocator_VM AS SELECT c.Description AS CatalogDescription, o.Name AS LocationName,
    o.LocationType, o.City, o.State, o.Phone, cv.Description AS ConditionDescription,
    sv.Description AS StatusDescription, i.QuantityOnHand
    FROM Inventory i JOIN Catalog c ON c.ID = i.CatalogID JOIN Location o ON o.ID = i.LocationID
    JOIN CodeValue cv ON cv.ID = i.ConditionID JOIN CodeValue sv ON sv.ID = i.StatusID;

-- InventoryDB (Car Stock)
CREATE VIEW Inventory_VM AS SELECT i.StatusDate, i.CatalogID, c.Description AS CatalogDescription,
    i.SerialNumber, c.VendorProductID, i.LocationID, o.Name AS LocationDescription, i.StatusID,
    sv.Description AS StatusDescription, i.ConditionID, cv.Description AS ConditionDescription,
    0 AS QualifiedContractID, CAST(NULL AS VARCHAR) AS QualifiedContractDescription,
    c.VendorDepartmentID AS VendorID, c.OEM AS VendorDescription, o.Phone AS LocationPhone,
    i.ID AS InventoryStatusID, i.QuantityOnHand, c.MSRP, c.AllVPNs,
    CASE WHEN i.QuantityOnHand > 0 THEN 'In Stock' ELSE 'Out of Stock' END AS Availability
    FROM Inventory i JOIN Catalog c ON c.ID = i.CatalogID JOIN Location o ON o.ID = i.LocationID
    JOIN CodeValue cv ON cv.ID = i.ConditionID JOIN CodeValue sv ON sv.ID = i.StatusID;

-- TechnicianDailyLogDB
CREATE VIEW TechnicianDailyLog_VM AS SELECT Updater, Updated, ID, EmployeeID, Date, Illness, Vacation,
    Education, Normal, ExtraOrdinary, MiscellaneousExpense, CompanyVehicleBusiness, CompanyVehiclePersonal,
    PersonalVehicleBusiness, PersonalVehiclePersonal, LunchBegin, LunchEnd,
    FALSE AS Add, FALSE AS Modify, FALSE AS Delete FROM TechnicianDailyLog;
