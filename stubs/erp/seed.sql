-- Seed data of the replacement for the company's ERP web service (erpservice.ErpServer), used by
-- the tests and the start example. No row depends on today's date.
--
-- Facts the tests rely on:
--  * Sign-ins (one team, 1): tech1/service1 = 101 Alex Turner, car location 501;
--    tech2/service2 = 102 Blair Chen, location 502; tech3/service3 = 103 Casey Ortiz, location 503.
--    tech4/service4 = 104 Drew Morgan is on team 2. Every AppVersionDate is 2020-01-01T00:00:00.
--  * Code values: visit status 11 In Progress, 12 Waiting for Parts, 13 Completed (closes the call);
--    solutions 21-23; part conditions 31 New, 32 Used; meter types 41 Black & White, 42 Color;
--    stock status 51-52; call types 61-63; priorities 71-73.
--  * Open calls: 1001 and 1002 for 101, 1003 for 102, none for 103.
--    1001: equipment 7001 "EQ-7001", contact Dana Price 555-0101, no first contact yet.
--    1002: no equipment, one visit 5004 still In Progress.
--    Closed calls 901 and 902 on equipment 7001: visits 5001, 5002, 5003 with parts, solutions
--    and meter reads; meters of 7001 now read 15230 (41) and 4810 (42).
--  * Catalog: 3001 TN-450 Toner Cartridge Black, 3002 DR-420 Drum Unit, 3003/3004 share VPN-SHARED
--    in AllVPNs; 3001-3006 in categories 626-628, 3007-3008 outside. Prices in cents.
--  * Stock: 501 (tech1's car, phone 555-0111) holds 3001, 3002, 3004, 3005; 500 Main Warehouse
--    (phone 555-0100); 502 (Blair's car) and 503 have no phone.

INSERT INTO CodeGroup VALUES (1, 'Visit Status'), (2, 'Solution'), (3, 'Part Condition'), (4, 'Meter Type'),
    (5, 'Stock Status'), (6, 'Call Type'), (7, 'Priority');

INSERT INTO CodeValue (ID, CodeGroupID, Mnemonic, Description) VALUES
    (11, 1, 'IP', 'In Progress'), (12, 1, 'WP', 'Waiting for Parts'), (13, 1, 'CO', 'Completed'),
    (21, 2, 'RP', 'Replaced Part'), (22, 2, 'AD', 'Adjusted'), (23, 2, 'CL', 'Cleaned'),
    (31, 3, 'N', 'New'), (32, 3, 'U', 'Used'),
    (41, 4, 'BW', 'Black & White'), (42, 4, 'CO', 'Color'),
    (51, 5, 'AV', 'Available'), (52, 5, 'RS', 'Reserved'),
    (61, 6, 'RE', 'Repair'), (62, 6, 'PM', 'Preventive Maintenance'), (63, 6, 'IN', 'Installation'),
    (71, 7, 'HI', 'High'), (72, 7, 'NO', 'Normal'), (73, 7, 'LO', 'Low');

INSERT INTO Location VALUES
    (500, 'Main Warehouse', 'Warehouse', 'Springfield', 'IL', '555-0100'),
    (501, 'Car 501 - Alex Turner', 'Car', 'Springfield', 'IL', '555-0111'),
    (502, 'Car 502 - Blair Chen', 'Car', 'Shelbyville', 'IL', NULL),
    (503, 'Car 503 - Casey Ortiz', 'Car', 'Capital City', 'IL', NULL),
    (504, 'Car 504 - Drew Morgan', 'Car', 'Ogdenville', 'IL', NULL);

INSERT INTO Employee (ID, LoginID, Password, FastTrackLoginID, EmployeeName, BranchID, BranchName,
        EmployeeTypeID, EmployeeType, InventoryLocationID, TeamID, AppVersionDate) VALUES
    (101, 'tech1', 'service1', 'ATURNER', 'Alex Turner', 1, 'Springfield', 2, 'Technician', 501, 1, TIMESTAMP '2020-01-01 00:00:00'),
    (102, 'tech2', 'service2', 'BCHEN', 'Blair Chen', 1, 'Springfield', 2, 'Technician', 502, 1, TIMESTAMP '2020-01-01 00:00:00'),
    (103, 'tech3', 'service3', 'CORTIZ', 'Casey Ortiz', 1, 'Springfield', 2, 'Technician', 503, 1, TIMESTAMP '2020-01-01 00:00:00'),
    (104, 'tech4', 'service4', 'DMORGAN', 'Drew Morgan', 2, 'Ogdenville', 2, 'Technician', 504, 2, TIMESTAMP '2020-01-01 00:00:00');

INSERT INTO Catalog VALUES
    (3001, 10, 93001, 626, 'HL-5450', 'Toner Cartridge Black', 'TN-450', 'Brother', 'TN-450,TN450BK', 4599, 2750),
    (3002, 10, 93002, 627, 'HL-5450', 'Drum Unit', 'DR-420', 'Brother', 'DR-420', 12999, 8000),
    (3003, 20, 93003, 628, 'MP-2555', 'Fuser Assembly 110V', 'FU-110', 'Ricoh', 'FU-110,VPN-SHARED', 24900, 16000),
    (3004, 20, 93004, 626, 'MP-2555', 'Fuser Assembly 220V', 'FU-220', 'Ricoh', 'FU-220,VPN-SHARED', 25900, 16500),
    (3005, 30, 93005, 627, NULL, 'Waste Toner Box', 'WT-300', 'Canon', 'WT-300', 1899, 900),
    (3006, 30, 93006, 628, 'DR-G1130', 'Scanner Mounting Bracket', 'SB-100', 'Canon', 'SB-100', 3499, 2000),
    (3007, 40, 93007, 700, NULL, 'Copy Paper Case', 'PC-500', 'Office Supply Co', 'PC-500', 3999, 2500),
    (3008, 40, 93008, 701, NULL, 'Desk Lamp', 'DL-10', 'Office Supply Co', 'DL-10', 2599, 1500);

INSERT INTO Inventory VALUES
    (6001, 500, 3001, NULL, 51, 31, 12, TIMESTAMP '2024-12-01 08:00:00'),
    (6002, 500, 3002, 'DR-SN-2001', 51, 31, 4, TIMESTAMP '2024-12-01 08:00:00'),
    (6003, 500, 3003, NULL, 51, 31, 2, TIMESTAMP '2024-12-01 08:00:00'),
    (6004, 500, 3005, NULL, 51, 31, 6, TIMESTAMP '2024-12-01 08:00:00'),
    (6005, 501, 3001, NULL, 51, 31, 3, TIMESTAMP '2025-01-02 07:30:00'),
    (6006, 501, 3002, 'DR-SN-2002', 51, 31, 1, TIMESTAMP '2025-01-02 07:30:00'),
    (6007, 501, 3004, NULL, 51, 32, 1, TIMESTAMP '2025-01-02 07:30:00'),
    (6008, 501, 3005, NULL, 51, 31, 2, TIMESTAMP '2025-01-02 07:30:00'),
    (6009, 502, 3001, NULL, 52, 32, 1, TIMESTAMP '2025-01-03 07:30:00'),
    (6010, 502, 3006, NULL, 51, 31, 1, TIMESTAMP '2025-01-03 07:30:00');

INSERT INTO Account VALUES
    (1, 'Harbor Dental Group', '120 Harbor Way', 'Springfield', 'IL', '62701', '555-0140'),
    (2, 'Maple Street Library', '45 Maple Street', 'Springfield', 'IL', '62702', '555-0150'),
    (3, 'Ridge Auto Parts', '9 Ridge Road', 'Shelbyville', 'IL', '62565', '555-0160');

INSERT INTO Equipment VALUES
    (7001, 1, 'EQ-7001', 'MX-5050', 'Multifunction Copier MX-5050', 'SN-5050-0042', 8001, 'Parts and Labor'),
    (7002, 3, 'EQ-7002', 'LP-300', 'Laser Printer LP-300', 'SN-300-0007', 8002, 'Labor Only');

INSERT INTO Meter VALUES (7001, 41, 15230, TIMESTAMP '2024-11-22 11:00:00'), (7001, 42, 4810, TIMESTAMP '2024-11-22 11:00:00');

INSERT INTO Dispatch (ID, AccountID, ShipToAccountName, ContractEquipmentID, CallTypeID, PriorityID, EmployeeID,
        Date, Symptom, Comment, ContactName, ContactPhone, ContactEmail, FirstContact, Closed, CloseEmployeeID,
        DispatchAddressID, DispatchAddressDescription, Updater, Updated) VALUES
    (901, 1, 'Harbor Dental Group', 7001, 62, 72, 101, TIMESTAMP '2024-05-10 08:00:00', 'Scheduled maintenance',
        'Quarterly visit', 'Dana Price', '555-0101', 'dana.price@harbordental.example',
        TIMESTAMP '2024-05-10 07:45:00', TRUE, 101, 1, '120 Harbor Way, Springfield', 'ATURNER', TIMESTAMP '2024-05-10 10:05:00'),
    (902, 1, 'Harbor Dental Group', 7001, 61, 71, 102, TIMESTAMP '2024-11-20 09:00:00', 'Faded prints',
        'Prints fade on the left side', 'Dana Price', '555-0101', 'dana.price@harbordental.example',
        TIMESTAMP '2024-11-20 09:10:00', TRUE, 102, 1, '120 Harbor Way, Springfield', 'BCHEN', TIMESTAMP '2024-11-22 11:05:00'),
    (1001, 1, 'Harbor Dental - Suite 200', 7001, 61, 71, 101, TIMESTAMP '2025-01-15 09:00:00', 'Paper jams in tray 2',
        'Jams began after the last toner change', 'Dana Price', '555-0101', 'dana.price@harbordental.example',
        NULL, FALSE, NULL, 1, '120 Harbor Way, Springfield', 'dispatch', TIMESTAMP '2025-01-14 17:00:00'),
    (1002, 2, 'Maple Street Library', NULL, 63, 72, 101, TIMESTAMP '2025-01-15 13:30:00', 'Install scanner bracket',
        'Bracket is on order', 'Lee Park', '555-0102', 'lee.park@maplelibrary.example',
        TIMESTAMP '2025-01-14 14:30:00', FALSE, NULL, 2, '45 Maple Street, Springfield', 'dispatch', TIMESTAMP '2025-01-14 16:00:00'),
    (1003, 3, 'Ridge Auto Parts', 7002, 61, 72, 102, TIMESTAMP '2025-01-16 10:00:00', 'Streaks on printed pages',
        NULL, 'Sam Reyes', '555-0103', 'sam.reyes@ridgeauto.example',
        NULL, FALSE, NULL, 3, '9 Ridge Road, Shelbyville', 'dispatch', TIMESTAMP '2025-01-15 17:00:00');

INSERT INTO DispatchLog VALUES
    (5001, 901, TIMESTAMP '2024-05-10 08:00:00', 101, TIMESTAMP '2024-05-10 08:00:00', TIMESTAMP '2024-05-10 08:30:00',
        TIMESTAMP '2024-05-10 10:00:00', 13, 'Replaced toner and cleaned the rollers', NULL, 12000, 12025, 'ATURNER', TIMESTAMP '2024-05-10 10:05:00'),
    (5002, 902, TIMESTAMP '2024-11-20 09:00:00', 102, TIMESTAMP '2024-11-20 09:00:00', TIMESTAMP '2024-11-20 09:40:00',
        TIMESTAMP '2024-11-20 10:30:00', 12, 'Drum worn out, ordered a new one', NULL, 30400, 30431, 'BCHEN', TIMESTAMP '2024-11-20 10:35:00'),
    (5003, 902, TIMESTAMP '2024-11-22 10:00:00', 102, TIMESTAMP '2024-11-22 10:00:00', TIMESTAMP '2024-11-22 10:30:00',
        TIMESTAMP '2024-11-22 11:00:00', 13, 'Installed the new drum', NULL, 30510, 30541, 'BCHEN', TIMESTAMP '2024-11-22 11:05:00'),
    (5004, 1002, TIMESTAMP '2025-01-14 15:00:00', 101, TIMESTAMP '2025-01-14 15:00:00', TIMESTAMP '2025-01-14 15:20:00',
        NULL, 11, 'Measured the mounting points', NULL, 14100, 0, 'ATURNER', TIMESTAMP '2025-01-14 15:25:00');

INSERT INTO DispatchLogPart VALUES
    (5101, 5001, 3001, 31, 1, FALSE, FALSE, 'ATURNER', TIMESTAMP '2024-05-10 10:05:00'),
    (5102, 5002, 3002, 31, 1, FALSE, TRUE, 'BCHEN', TIMESTAMP '2024-11-20 10:35:00'),
    (5103, 5003, 3002, 31, 1, TRUE, FALSE, 'BCHEN', TIMESTAMP '2024-11-22 11:05:00'),
    (5104, 5003, 3005, 31, 1, FALSE, FALSE, 'BCHEN', TIMESTAMP '2024-11-22 11:05:00');

INSERT INTO DispatchLogSolution VALUES
    (5201, 5001, 21, 'ATURNER', TIMESTAMP '2024-05-10 10:05:00'),
    (5202, 5001, 23, 'ATURNER', TIMESTAMP '2024-05-10 10:05:00'),
    (5203, 5002, 22, 'BCHEN', TIMESTAMP '2024-11-20 10:35:00'),
    (5204, 5003, 21, 'BCHEN', TIMESTAMP '2024-11-22 11:05:00');

INSERT INTO DispatchLogMeterRead VALUES
    (5301, 5001, 7001, 41, 10000, 12000, TIMESTAMP '2024-05-10 09:50:00', 'ATURNER', TIMESTAMP '2024-05-10 10:05:00'),
    (5302, 5001, 7001, 42, 3000, 3900, TIMESTAMP '2024-05-10 09:50:00', 'ATURNER', TIMESTAMP '2024-05-10 10:05:00'),
    (5303, 5003, 7001, 41, 12000, 15230, TIMESTAMP '2024-11-22 10:55:00', 'BCHEN', TIMESTAMP '2024-11-22 11:05:00'),
    (5304, 5003, 7001, 42, 3900, 4810, TIMESTAMP '2024-11-22 10:55:00', 'BCHEN', TIMESTAMP '2024-11-22 11:05:00');
