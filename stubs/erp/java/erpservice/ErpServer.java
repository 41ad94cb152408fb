/*
 * Replacement for the company's ERP web service (.../WebService/ERPWebService.asmx), used by the
 * tests and the start example. It answers SOAP 1.1 on 127.0.0.1 the way the .asmx service does,
 * over an H2 database in memory made from schema.sql and seed.sql (stubs/erp). What the app
 * uploads is stored, so later calls see it.
 */
package erpservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.tools.RunScript;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ErpServer {
    private static final String URL = "jdbc:h2:mem:erp;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private static final DateTimeFormatter SERVICE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    // Date forms the app's uploads use; each must match the whole text
    private static final String[] UPLOAD_DATES = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm a",
            "yyyy-MM-dd HH:mm", "MM/dd/yy hh:mm:ss a", "MM/dd/yy h:mm a", "MM/dd/yy HH:mm a", "MM/dd/yy HH:mm",
            "EEE MMM dd HH:mm:ss zzz yyyy", "yyyy-MM-dd"};
    private static Connection db;
    private static String endpoint;

    /** Starts the server once per JVM on a free port and answers its endpoint URL. */
    public static synchronized String startShared() {
        if (endpoint == null) {
            endpoint = start(0);
        }
        return endpoint;
    }

    /** Drops everything and builds the database again from schema.sql and seed.sql. */
    public static synchronized void reset() {
        try {
            if (db == null) {
                db = DriverManager.getConnection(URL);
            }
            db.setAutoCommit(true);
            db.createStatement().execute("DROP ALL OBJECTS");
            RunScript.execute(db, script("schema.sql"));
            RunScript.execute(db, script("seed.sql"));
            db.setAutoCommit(false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new connection to the replacement's database, for reading what the app stored. */
    public static Connection connection() {
        try {
            return DriverManager.getConnection(URL);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        endpoint = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(endpoint);
    }

    private static String start(int port) {
        try {
            reset();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", ErpServer::handle);
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/WebService/ERPWebService.asmx";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reader script(String name) throws Exception {
        InputStream in = ErpServer.class.getResourceAsStream("/" + name);
        return in != null ? new InputStreamReader(in, StandardCharsets.UTF_8) : Files.newBufferedReader(Path.of("stubs/erp", name));
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String answer;
        int status = 200;
        try {
            Element call = firstChild(body(exchange.getRequestBody()));
            String method = call.getLocalName();
            Map<String, String> p = new HashMap<>();
            for (Element e = firstChild(call); e != null; e = next(e)) {
                p.put(e.getLocalName(), e.getTextContent());
            }
            String result;
            synchronized (ErpServer.class) {
                try {
                    result = call(method, p);
                    db.commit();
                } catch (Exception e) {
                    db.rollback();
                    throw e;
                }
            }
            answer = "<" + method + "Response xmlns=\"" + esc(call.getNamespaceURI()) + "\"><" + method + "Result>"
                    + result + "</" + method + "Result></" + method + "Response>";
        } catch (Exception e) {
            status = 500;
            answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs one method and answers the inside of its Result element. */
    private static String call(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "getUserLogin":
                return login(p.get("_sLoginID"), p.get("_sPassword"));
            case "getDispatchList":
                token(p);
                return list("DispatchList_VM", rows(null, "SELECT v.* FROM DispatchList_VM v JOIN Dispatch d ON d.ID = v.ID"
                        + " WHERE d.EmployeeID = ? AND NOT d.Closed ORDER BY v.Date, v.ID", num(p, "_nEmployeeID")));
            case "getDispatch":
                token(p);
                return dispatches("WHERE ID = ?", num(p, "_nDispatchID")).get(0);
            case "getServiceHistory":
                token(p);
                return list("Dispatch_VM", dispatches("WHERE ContractEquipmentID = ? ORDER BY Date, ID", num(p, "_nContractEquipmentID")));
            case "getCodeValue":
                int group = num(p, "_nGroupID"), value = num(p, "_nValueID");
                return list("CodeValue_VM", rows(null, "SELECT * FROM CodeValue_VM WHERE (? = -1 OR CodeGroupID = ?)"
                        + " AND (? = -1 OR ID = ?) ORDER BY ID", group, group, value, value));
            case "getMobileCatalogSync":
                token(p);
                // The app sends its own WHERE clause, which is applied as it is.
                return list("Catalog_VM", rows(null, "SELECT ID, VendorDepartmentID, FastTrackCatalogID, ModelNumber, Description,"
                        + " VendorProductID, OEM, AllVPNs, MSRP, CurrentCost FROM Catalog " + p.get("_sSqlWhere") + " ORDER BY ID"));
            case "locateInventory":
                token(p);
                return list("InventoryLocator_VM", rows(null, "SELECT * FROM InventoryLocator_VM WHERE LOWER(CatalogDescription) LIKE ?"
                        + " AND QuantityOnHand > 0 ORDER BY CatalogDescription, LocationName",
                        "%" + p.get("_sCatalogDescription").trim().toLowerCase(Locale.ROOT) + "%"));
            case "getCarStock":
                token(p);
                return list("Inventory_VM", rows(null, "SELECT * FROM Inventory_VM WHERE LocationID = ? ORDER BY CatalogDescription",
                        num(p, "_nInventoryLocationID")));
            case "getServiceTeamMembers":
                return list("TeamMember_VM", rows(null, "SELECT m.ID AS EmployeeID, m.EmployeeName FROM Employee m"
                        + " JOIN Employee e ON e.TeamID = m.TeamID WHERE e.ID = ? ORDER BY m.ID", num(p, "_nEmployeeID")));
            case "uploadDispatchTransfer":
                if (update("UPDATE Dispatch SET EmployeeID = ?, Updated = LOCALTIMESTAMP WHERE ID = ? AND NOT Closed",
                        num(p, "_nToEmployeeID"), num(p, "_nDispatchID")) == 0) {
                    throw new IllegalArgumentException("No open call " + p.get("_nDispatchID"));
                }
                return String.valueOf(num(p, "_nDispatchID"));
            case "getTechnicianDailyLog":
                return dailyLog(num(p, "_nEmployeeID"), LocalDate.parse(p.get("_dActivityDate").trim(), DateTimeFormatter.ofPattern("MM-dd-yyyy")));
            case "saveTechnicianDailyLog":
                Element log = xml(p.get("_sXML"));
                int id = key(log.getAttribute("ID"));
                store("TechnicianDailyLog", log, "ID", id);
                return String.valueOf(id);
            case "saveDispatch":
                return saveDispatch(xml(p.get("_sXML")));
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private static String login(String loginId, String password) throws SQLException {
        Object employee = one("SELECT ID FROM Employee WHERE LoginID = ? AND Password = ?", loginId, password);
        if (employee == null) {
            return "";  // a wrong pair: an empty answer
        }
        String token = UUID.randomUUID().toString();
        update("INSERT INTO LoginToken (Token, EmployeeID) VALUES (?, ?)", token, employee);
        return rows(null, "SELECT * FROM User_VM WHERE Token = ?", token).get(0);
    }

    private static void token(Map<String, String> p) throws SQLException {
        if (one("SELECT EmployeeID FROM LoginToken WHERE Token = ?", p.get("_sToken")) == null) {
            throw new IllegalArgumentException("Unknown token");
        }
    }

    /** Calls with their visits, and each visit with its parts, solutions and meter reads. */
    private static List<String> dispatches(String where, Object arg) throws SQLException {
        List<String> calls = rows(call -> field("DispatchLogs", list("DispatchLog_VM", rows(visit -> {
            int visitId = visit.getInt("ID");
            return field("DispatchLogParts", list("DispatchLogPart_VM", rows(null, "SELECT * FROM DispatchLogPart_VM WHERE DispatchLogID = ? ORDER BY ID", visitId)))
                    + field("DispatchLogSolutions", list("DispatchLogSolution_VM", rows(null, "SELECT * FROM DispatchLogSolution_VM WHERE DispatchLogID = ? ORDER BY ID", visitId)))
                    + field("DispatchLogMeterReads", list("DispatchLogMeterRead_VM", rows(null, "SELECT * FROM DispatchLogMeterRead_VM WHERE DispatchLogID = ? ORDER BY FastTrackKeyID", visitId)));
        }, "SELECT * FROM DispatchLog_VM WHERE DispatchID = ? ORDER BY Date, ID", call.getInt("ID")))), "SELECT * FROM Dispatch_VM " + where, arg);
        if (calls.isEmpty()) {
            throw new IllegalArgumentException("No such call " + arg);
        }
        return calls;
    }

    /** That day's log, or a new blank one (ID 0) when none is stored. */
    private static String dailyLog(int employee, LocalDate day) throws SQLException {
        try (PreparedStatement st = prepare("SELECT * FROM TechnicianDailyLog_VM WHERE EmployeeID = ? AND CAST(Date AS DATE) = ?"
                + " ORDER BY ID DESC", employee, day); ResultSet rs = st.executeQuery()) {
            if (rs.next()) {
                return row(rs, null);
            }
            ResultSetMetaData md = rs.getMetaData();
            StringBuilder blank = new StringBuilder();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String name = md.getColumnLabel(i);
                String text = name.equals("ID") ? "0" : name.equals("EmployeeID") ? String.valueOf(employee)
                        : name.equals("Date") ? day.atStartOfDay().format(SERVICE_DATE) : name.equals("Add") ? "true"
                        : md.getColumnType(i) == Types.DECIMAL || md.getColumnType(i) == Types.NUMERIC ? "0.00"
                        : md.getColumnType(i) == Types.BOOLEAN ? "false" : "";
                blank.append(field(name, text));
            }
            return blank.toString();
        }
    }

    /** Replaces the call's visits with the uploaded ones; a completed visit closes the call. */
    private static String saveDispatch(Element dispatch) throws Exception {
        int id = Integer.parseInt(dispatch.getAttribute("ID").trim());
        if (one("SELECT ID FROM Dispatch WHERE ID = ?", id) == null) {
            throw new IllegalArgumentException("No such call " + id);
        }
        update("DELETE FROM DispatchLog WHERE DispatchID = ?", id);
        for (Element visit : children(dispatch, "DispatchLog")) {
            int visitId = key(visit.getAttribute("ID"));
            store("DispatchLog", visit, "ID", visitId, "DispatchID", id);
            for (Element part : children(visit, "DispatchLogPart")) {
                store("DispatchLogPart", part, "ID", key(part.getAttribute("ID")), "DispatchLogID", visitId);
            }
            for (Element solution : children(visit, "DispatchLogSolution")) {
                store("DispatchLogSolution", solution, "ID", key(solution.getAttribute("ID")), "DispatchLogID", visitId);
            }
            for (Element read : children(visit, "DispatchLogMeterRead")) {
                int reading = (Integer) value(Types.INTEGER, read.getAttribute("NewMeterReading"));
                Object date = value(Types.TIMESTAMP, read.getAttribute("MeterDate"));
                if (reading > 0 && date == null) {
                    date = new Timestamp(System.currentTimeMillis());
                }
                store("DispatchLogMeterRead", read, "ID", key(read.getAttribute("FastTrackKeyID")), "DispatchLogID", visitId, "MeterDate", date);
                if (reading > 0) {
                    update("MERGE INTO Meter KEY (ContractEquipmentID, MeterTypeID) VALUES (?, ?, ?, ?)",
                            value(Types.INTEGER, read.getAttribute("ContractEquipmentID")), value(Types.INTEGER, read.getAttribute("MeterTypeID")),
                            reading, date);
                }
            }
            if ((Integer) value(Types.INTEGER, visit.getAttribute("StatusID")) == 13) {
                update("UPDATE Dispatch SET Closed = TRUE, CloseEmployeeID = ? WHERE ID = ?", value(Types.INTEGER, visit.getAttribute("EmployeeID")), id);
            }
        }
        update("UPDATE Dispatch SET Updated = LOCALTIMESTAMP WHERE ID = ?", id);
        return String.valueOf(id);
    }

    /** The uploaded key, or a new one for a row the service has not stored yet. */
    private static int key(String given) throws SQLException {
        int id = (Integer) value(Types.INTEGER, given);
        return id > 0 ? id : ((Number) one("SELECT NEXT VALUE FOR KeySeq")).intValue();
    }

    /** Inserts or updates a row of table from the attributes named like its columns; pairs in set win. */
    private static void store(String table, Element e, Object... set) throws SQLException {
        Map<String, Object> given = new HashMap<>();
        for (int i = 0; i < set.length; i += 2) {
            given.put((String) set[i], set[i + 1]);
        }
        given.put("Updated", new Timestamp(System.currentTimeMillis()));
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        try (ResultSet rs = db.createStatement().executeQuery("SELECT * FROM " + table + " WHERE FALSE")) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String name = md.getColumnLabel(i);
                columns.add(name);
                values.add(given.containsKey(name) ? given.get(name) : value(md.getColumnType(i), e.getAttribute(name)));
            }
        }
        update("MERGE INTO " + table + " (" + String.join(", ", columns) + ") KEY (ID) VALUES ("
                + "?, ".repeat(columns.size() - 1) + "?)", values.toArray());
    }

    /** An attribute's text as a value of the column's type: empty numbers are 0, empty text and dates null. */
    private static Object value(int type, String text) {
        text = text.trim();
        switch (type) {
            case Types.INTEGER:
                return text.isEmpty() ? 0 : new BigDecimal(text).intValue();
            case Types.NUMERIC:
            case Types.DECIMAL:
                return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
            case Types.BOOLEAN:
                return Boolean.valueOf(text);
            case Types.TIMESTAMP:
                for (String pattern : UPLOAD_DATES) {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                    format.setLenient(false);
                    ParsePosition position = new ParsePosition(0);
                    Date date = format.parse(text, position);
                    if (date != null && position.getIndex() == text.length()) {
                        return new Timestamp(date.getTime());
                    }
                }
                if (text.isEmpty() || text.equals("null")) {
                    return null;
                }
                throw new IllegalArgumentException("Unreadable date " + text);
            default:
                return text.isEmpty() ? null : text;
        }
    }

    interface Nested {
        String of(ResultSet row) throws SQLException;
    }

    /** Each row as its fields, named by the column labels, then what nested adds. */
    private static List<String> rows(Nested nested, String sql, Object... args) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                rows.add(row(rs, nested));
            }
        }
        return rows;
    }

    private static String row(ResultSet rs, Nested nested) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            Object v = rs.getObject(i);
            String text = v == null ? "" : v instanceof Timestamp ? ((Timestamp) v).toLocalDateTime().format(SERVICE_DATE)
                    : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
            row.append(field(md.getColumnLabel(i), esc(text)));
        }
        return nested == null ? row.toString() : row.append(nested.of(rs)).toString();
    }

    private static String list(String tag, List<String> rows) {
        StringBuilder list = new StringBuilder();
        for (String row : rows) {
            list.append(field(tag, row));
        }
        return list.toString();
    }

    private static String field(String name, String xml) {
        return xml.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + xml + "</" + name + ">";
    }

    private static PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }

    private static Object one(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    private static int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args)) {
            return st.executeUpdate();
        }
    }

    private static int num(Map<String, String> p, String name) {
        return Integer.parseInt(p.get(name).trim());
    }

    private static Element body(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        for (Element e = firstChild(factory.newDocumentBuilder().parse(in).getDocumentElement()); e != null; e = next(e)) {
            if ("Body".equals(e.getLocalName())) {
                return e;
            }
        }
        throw new IllegalArgumentException("No SOAP body");
    }

    private static Element xml(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text.trim()))).getDocumentElement();
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> children = new ArrayList<>();
        for (Element e = firstChild(parent); e != null; e = next(e)) {
            if (name.equals(e.getTagName())) {
                children.add(e);
            }
        }
        return children;
    }

    private static Element firstChild(Node node) {
        Node child = node.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element next(Node node) {
        Node sibling = node.getNextSibling();
        while (sibling != null && sibling.getNodeType() != Node.ELEMENT_NODE) {
            sibling = sibling.getNextSibling();
        }
        return (Element) sibling;
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
