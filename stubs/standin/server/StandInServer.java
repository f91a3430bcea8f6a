/*
 * Stand-in for the back-end web service the app calls (SOAP, namespace "SMC", posted by MiscUtils.callSoap to
 * SessionController.getFullURL, reply base64 XML inside <METHODResult>). Written from the client's code alone; it
 * works from its own data file (standin-data.xml next to this file): employees, tenders, check types, menus, rooms,
 * house accounts, tax rate, card limit, key-table paths and the checks open at start. Runs in a plain JVM or inside
 * a test: new StandInServer(port).start(), getPort() (the bound port when 0 was given), stop(). On its own, from the
 * project folder: java -cp target/classes standin.server.StandInServer <port> [data file], or without a build:
 * java stubs/standin/server/StandInServer.java <port>. Every failure is HTTP 200 with a status other than "ok" and
 * a display message.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StandInServer {

    public static final String DEFAULT_DATA = "stubs/standin/server/standin-data.xml";
    private static final Pattern METHOD = Pattern.compile("<(\\w+) xmlns=\"SMC\"");

    private final HttpServer http;
    private final Element data;
    private final Map<String, Check> checks = new LinkedHashMap<>();
    private final Map<String, Auth> auths = new LinkedHashMap<>();
    private long nextCheck = 1000;
    private int nextAuth = 1;

    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    static class Line {
        String item, seat;
        int qty;
        final List<String[]> mods = new ArrayList<>();
        final List<String> notes = new ArrayList<>();
    }

    static class Check {
        String number, table = "", owner, checkType = "", guests = "0", opened;
        final List<Line> lines = new ArrayList<>();
        final List<String> payments = new ArrayList<>();
        boolean closed;
    }

    static class Auth {
        String key, order, tender;
        long amount, limit;
        String status = "live";
    }

    public StandInServer(int port) throws Exception {
        this(port, DEFAULT_DATA);
    }

    public StandInServer(int port, String dataFile) throws Exception {
        data = parse(Files.readString(Paths.get(dataFile))).getDocumentElement();
        for (Element c : children(data, "check")) {
            Check check = new Check();
            check.number = c.getAttribute("number");
            check.table = c.getAttribute("table");
            check.owner = c.getAttribute("employee");
            check.checkType = c.getAttribute("check-type");
            check.guests = c.getAttribute("guests");
            check.opened = now();
            check.lines.addAll(readLines(c));
            checks.put(check.number, check);
            nextCheck = Math.max(nextCheck, Long.parseLong(check.number));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/igr-webproxy/igr-webproxy.asmx", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_DATA);
        server.start();
        System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange exchange) throws IOException {
        // The client declares text/xml; charset=utf-8.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = METHOD.matcher(body);
        String method = m.find() ? m.group(1) : "Unknown";
        String reply;
        try {
            Element call = (Element) parse(body).getElementsByTagNameNS("SMC", method).item(0);
            Map<String, String> p = new HashMap<>();
            for (Element e : children(call, null)) {
                p.put(e.getLocalName(), e.getTextContent());
            }
            reply = dispatch(method, p);
        } catch (Failure f) {
            reply = "<IGR-Reply><service-completion-status>failed</service-completion-status>"
                    + tag("service-error-display-message", f.getMessage()) + "</IGR-Reply>";
        } catch (Exception e) {
            reply = "<IGR-Reply><service-completion-status>error</service-completion-status>"
                    + tag("service-error-display-message", "The request could not be processed: " + ("" + e).replaceAll("[<>&]", "")) + "</IGR-Reply>";
        }
        System.out.println("stand-in " + method + " " + (reply.contains("<service-completion-status>ok<") ? "ok" : reply));
        String base64 = Base64.getEncoder().encodeToString(reply.getBytes(StandardCharsets.UTF_8));
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + method + "Response xmlns=\"SMC\"><" + method + "Result>" + base64 + "</" + method
                + "Result></" + method + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String dispatch(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "AuthUser": return authUser(p);
            case "IsConfigCurrent": return config(p.get("LastConfigTime"));
            case "GetOpenChecks": return openChecks();
            case "SendCheck": return sendCheck(p.get("CheckXML"));
            case "GetOrderAmount": return ok("IGR-OrderAmount", tag("total", "" + amounts(known(p.get("OrderNumber")))[2]));
            case "GetOrderSummary": return orderSummary(p);
            case "AuthRoom": return authRoom(p);
            case "GetRoomAccounts": return roomAccounts(p);
            case "AuthInteractiveSecure": return authHouseAccount(p);
            case "AuthCCSecure": return authCard(p);
            case "ModifyAuth": return modifyAuth(p);
            case "KickDrawer": return kickDrawer(p);
            default: throw new Failure("The service has no method " + method);
        }
    }

    // ---------------------------------------------------------------- log in, configuration, open checks

    private String authUser(Map<String, String> p) {
        Element emp = find("employee", "id", p.get("UserID"));
        if (emp == null || !emp.getAttribute("password").equals(p.get("Password"))) {
            throw new Failure("Invalid employee ID or password");
        }
        return ok("IGR-AuthUser", tag("client-id", p.get("ClientID")) + tag("session-id", UUID.randomUUID().toString())
                + "<user-information name=\"" + esc(emp.getAttribute("name")) + "\" jobcode=\"" + esc(emp.getAttribute("jobcode")) + "\"/>");
    }

    /** Current when the app took its configuration (LastConfigTime, in the app's form) at or after config-changed. */
    private String config(String lastConfigTime) {
        SimpleDateFormat form = new SimpleDateFormat("MM/dd/yyyy hh:mm", Locale.US);
        form.setLenient(false);
        try {
            if (!form.parse(lastConfigTime).before(form.parse(data.getAttribute("config-changed")))) {
                return ok("IGR-Config", tag("current", "True"));
            }
        } catch (Exception unreadable) {
            // no time or one that can't be read: the configuration is sent
        }
        StringBuilder s = new StringBuilder(tag("current", "False") + tag("PromptSeats", data.getAttribute("prompt-seats")) + "<IGR-Tenders>");
        for (Element t : children(data, "tender")) {
            s.append("<tender-data>").append(tag("tender-id", t.getAttribute("id"))).append(tag("tender-description", t.getAttribute("name")))
                    .append(tag("tender-class", t.getAttribute("class"))).append(tag("tender-button-text", t.getAttribute("name"))).append("</tender-data>");
        }
        s.append("</IGR-Tenders><IGR-CheckTypes>");
        for (Element t : children(data, "check-type")) {
            s.append("<check-type-data>").append(tag("check-type-id", t.getAttribute("id")))
                    .append(tag("check-type-name", t.getAttribute("name"))).append("</check-type-data>");
        }
        s.append("</IGR-CheckTypes><IGR-Menus>");
        for (Element menu : children(data, "menu")) {
            s.append("<menu screen-id=\"").append(esc(menu.getAttribute("id"))).append("\" screen-name=\"").append(esc(menu.getAttribute("name")))
                    .append("\" profit-center-id=\"").append(esc(menu.getAttribute("profit-center")))
                    .append("\" profit-center-description=\"").append(esc(menu.getAttribute("profit-center-name"))).append("\">");
            if (!children(menu, "modifier").isEmpty()) {
                s.append("<modifier-globals>").append(modifiers(menu)).append("</modifier-globals>");
            }
            for (Element item : children(menu, "item")) {
                s.append("<item-data>").append(tag("item-id", item.getAttribute("id"))).append(tag("item-description", item.getAttribute("name")))
                        .append(tag("item-button-text", item.getAttribute("name"))).append(tag("item-base-price", item.getAttribute("price")));
                for (Element g : children(item, "group")) {
                    s.append("<choicegroup-data id=\"").append(esc(g.getAttribute("id"))).append("\" name=\"").append(esc(g.getAttribute("name")))
                            .append("\" button-text=\"").append(esc(g.getAttribute("name"))).append("\">").append(tag("minimum-choices", g.getAttribute("min")))
                            .append(tag("maximum-choices", g.getAttribute("max"))).append(modifiers(g)).append("</choicegroup-data>");
                }
                s.append("</item-data>");
            }
            s.append("</menu>");
        }
        return ok("IGR-Config", s + "</IGR-Menus>");
    }

    private String modifiers(Element parent) {
        StringBuilder s = new StringBuilder();
        for (Element mod : children(parent, "modifier")) {
            s.append("<modifier id=\"").append(esc(mod.getAttribute("id"))).append("\" description=\"").append(esc(mod.getAttribute("name")))
                    .append("\" button-text=\"").append(esc(mod.getAttribute("name"))).append("\"/>");
        }
        return s.toString();
    }

    private String openChecks() {
        StringBuilder s = new StringBuilder();
        for (Check c : checks.values()) {
            if (!c.closed) {
                s.append("<order order-number=\"").append(esc(c.number)).append("\" table=\"").append(esc(c.table))
                        .append("\" employee-id=\"").append(esc(c.owner)).append("\" employee-name=\"").append(esc(employeeName(c.owner)))
                        .append("\" open-time=\"").append(esc(c.opened)).append("\" amount=\"").append(amounts(c)[2]).append("\"/>");
            }
        }
        return ok("IGR-OpenOrders", s.toString());
    }

    // ---------------------------------------------------------------- checks

    private String sendCheck(String checkXML) throws Exception {
        // The client turns every '<' and '>' of the check document into '[' and ']'.
        Element root = parse(checkXML.replace('[', '<').replace(']', '>')).getDocumentElement();
        Check check;
        if (root.getLocalName().equals("receipt-text-request-Body")) {
            check = known(text(root, "order-number"));
        } else {
            Element header = first(root, "order-header");
            String number = keep("", text(header, "order-number"));
            Element body = first(root, "order-body");
            List<Line> lines = body == null ? new ArrayList<>() : readLines(body);
            check = number.isEmpty() ? null : checks.get(number);
            if (check == null) {
                // An unknown number (e.g. after a restart) is taken over as given.
                check = new Check();
                check.number = number;
                while (check.number.isEmpty() || checks.containsKey(check.number)) {
                    check.number = "" + (++nextCheck);
                }
                check.owner = text(header, "employee-id");
                check.opened = now();
                checks.put(check.number, check);
            }
            if (check.closed && !lines.isEmpty()) {
                throw new Failure("Check " + check.number + " is closed");
            }
            check.table = keep(check.table, text(header, "table-name"));
            check.checkType = keep(check.checkType, text(header, "check-type-id"));
            check.guests = keep(check.guests, text(header, "guest-count"));
            check.lines.addAll(lines);
            Element payment = first(root, "payment-data");
            if (payment != null) {
                pay(check, payment);
            }
        }
        return ok("IGR-SendCheck", "<process-order-response-Body>" + tag("order-number", check.number)
                + tag("receipt-text", receipt(check)) + "</process-order-response-Body>");
    }

    /** Items, then the modifiers and typed instructions that follow each, as SendCheck carries them. */
    private List<Line> readLines(Element body) {
        List<Line> lines = new ArrayList<>();
        Line line = null;
        for (Element e : children(body, null)) {
            String name = e.getLocalName();
            if (name.equals("item")) {
                line = new Line();
                line.item = text(e, "item-id");
                line.qty = Integer.parseInt(text(e, "item-quantity"));
                line.seat = text(e, "seat-number");
                if (find("item", "id", line.item) == null) {
                    throw new Failure("Item " + line.item + " is not on the menu");
                }
                lines.add(line);
            } else if (line == null) {
                throw new Failure("A " + name + " came before any item");
            } else if (name.equals("modifier")) {
                String id = text(e, "modifier-id");
                if (find("modifier", "id", id) == null) {
                    throw new Failure("Modifier " + id + " is not on the menu");
                }
                line.mods.add(new String[] {id, "" + Integer.parseInt(text(e, "modifier-quantity"))});
            } else if (name.equals("typed-special-instruction")) {
                line.notes.add(e.getTextContent().trim());
            }
        }
        return lines;
    }

    private static String keep(String old, String given) {
        return given.isEmpty() || given.equals("null") || given.equals("0") ? old : given;
    }

    private void pay(Check check, Element payment) {
        if (check.closed) {
            throw new Failure("Check " + check.number + " is already closed");
        }
        long due = amounts(check)[2];
        long tendered = Long.parseLong(text(payment, "tender-amount-total"));
        String key = text(payment, "reference-key");
        if (key.isEmpty()) {
            Element tender = tender(text(payment, "tender-id"), "cash");
            if (tendered < due) {
                throw new Failure("Cash tendered " + money(tendered) + " is less than the amount due " + money(due));
            }
            check.payments.add(row(tender.getAttribute("name"), tendered));
            check.payments.add(row("Change", tendered - due));
        } else {
            Auth auth = auths.get(key);
            if (auth == null || !auth.status.equals("live")) {
                throw new Failure("Authorisation " + key + " is not open");
            }
            if (auth.order != null && !auth.order.equals(check.number)) {
                throw new Failure("Authorisation " + key + " belongs to check " + auth.order);
            }
            if (tendered < due) {
                throw new Failure("Amount " + money(tendered) + " is less than the amount due " + money(due));
            }
            auth.status = "captured";
            check.payments.add(row(tender(auth.tender, null).getAttribute("name") + " " + key, due));
            check.payments.add(row("Tip", tendered - due));
        }
        check.closed = true;
    }

    private String receipt(Check c) {
        Element type = find("check-type", "id", c.checkType);
        StringBuilder s = new StringBuilder("Check " + c.number + "  Table " + c.table + "\n"
                + (type == null ? "" : type.getAttribute("name") + "  ") + "Guests " + c.guests + "\n"
                + "Server " + employeeName(c.owner) + "  Opened " + c.opened + "\n\n");
        for (Line l : c.lines) {
            Element item = find("item", "id", l.item);
            s.append(row(l.qty + " " + item.getAttribute("name"), l.qty * price(item)));
            if (!l.seat.isEmpty()) {
                s.append("   Seat ").append(l.seat).append('\n');
            }
            for (String[] mod : l.mods) {
                Element m = find("modifier", "id", mod[0]);
                s.append(row("   " + m.getAttribute("name"), Integer.parseInt(mod[1]) * price(m)));
            }
            for (String note : l.notes) {
                s.append("   ").append(note).append('\n');
            }
        }
        long[] t = amounts(c);
        s.append('\n').append(row("Subtotal", t[0])).append(row("Tax", t[1])).append(row("Total", t[2]));
        for (String p : c.payments) {
            s.append(p);
        }
        return s.append(c.closed ? "PAID\n" : "OPEN\n").toString();
    }

    /** {subtotal, tax, total} in cents: item price x quantity plus modifier prices, then tax at the data's rate. */
    private long[] amounts(Check c) {
        long sum = 0;
        for (Line l : c.lines) {
            sum += l.qty * price(find("item", "id", l.item));
            for (String[] mod : l.mods) {
                sum += Integer.parseInt(mod[1]) * price(find("modifier", "id", mod[0]));
            }
        }
        long tax = new BigDecimal(sum).multiply(new BigDecimal(data.getAttribute("tax-percent")))
                .movePointLeft(2).setScale(0, RoundingMode.HALF_UP).longValue();
        return new long[] {sum, tax, sum + tax};
    }

    private Check known(String number) {
        Check c = checks.get(number);
        if (c == null) {
            throw new Failure("Check " + number + " was not found");
        }
        return c;
    }

    private Check openCheck(String number) {
        Check c = checks.get(number);
        if (c == null || c.closed) {
            throw new Failure("Check " + number + " is not open");
        }
        return c;
    }

    // ---------------------------------------------------------------- summary and authorisations

    private String orderSummary(Map<String, String> p) {
        String s = tag("total", "" + amounts(known(p.get("OrderNumber")))[2]);
        Auth auth = liveAuth(p.get("OrderNumber"));
        if (auth != null) {
            s += tag("reference-key", auth.key) + tag("tender-description", tender(auth.tender, null).getAttribute("name"));
        }
        return ok("IGR-OrderSummary", s);
    }

    private Auth liveAuth(String order) {
        Auth found = null;
        for (Auth a : auths.values()) {
            if (a.status.equals("live") && order.equals(a.order)) {
                found = a;
            }
        }
        return found;
    }

    private String authorise(String prefix, String order, Element tender, long amount, long limit, String display) {
        Auth a = new Auth();
        a.key = prefix + "-" + (order == null ? "0" : order) + "-" + (nextAuth++);
        a.order = order;
        a.tender = tender.getAttribute("id");
        a.amount = amount;
        a.limit = limit;
        auths.put(a.key, a);
        return ok("IGR-Auth", tag("reference-key", a.key) + tag("tender-description", tender.getAttribute("name"))
                + tag("display-text", "APPROVED " + display + " " + money(amount)));
    }

    private String authRoom(Map<String, String> p) {
        Check c = openCheck(p.get("OrderNumber"));
        Element tender = tender(p.get("TenderID"), "room-charge");
        Element room = null;
        for (Element r : children(data, "room")) {
            if (r.getAttribute("number").equals(p.get("RoomNumber")) && r.getAttribute("account").equals(p.get("AccountNumber"))) {
                room = r;
            }
        }
        if (room == null) {
            throw new Failure("Room " + p.get("RoomNumber") + " has no account " + p.get("AccountNumber"));
        }
        if (!room.getAttribute("charge-allowed").equalsIgnoreCase("yes")) {
            throw new Failure("Charges are not allowed to room " + p.get("RoomNumber") + ", " + room.getAttribute("guest"));
        }
        return authorise("RM", c.number, tender, Long.parseLong(p.get("TenderAmount")), Long.MAX_VALUE, "ROOM " + p.get("RoomNumber"));
    }

    private String roomAccounts(Map<String, String> p) {
        tender(p.get("TenderID"), "room-charge");
        StringBuilder s = new StringBuilder("<room-list-response-data>");
        for (Element r : children(data, "room")) {
            if (r.getAttribute("number").equalsIgnoreCase(p.get("RoomNumber").trim())) {
                s.append("<room-account-guest-record>").append(tag("room-number", r.getAttribute("number")))
                        .append(tag("account-number", r.getAttribute("account"))).append(tag("guest-name", r.getAttribute("guest")))
                        .append(tag("charge-allowed", r.getAttribute("charge-allowed"))).append("</room-account-guest-record>");
            }
        }
        return ok("room-list-response-Body", s + "</room-list-response-data>");
    }

    private String authHouseAccount(Map<String, String> p) {
        Check c = openCheck(p.get("OrderNumber"));
        Element tender = tender(p.get("TenderID"), "account-charge-only");
        Element account = find("house-account", "number", p.get("PostNumber").trim());
        if (account == null) {
            throw new Failure("House account " + p.get("PostNumber") + " is not on file");
        }
        if (!account.getAttribute("charge-allowed").equalsIgnoreCase("yes")) {
            throw new Failure("Charges are not allowed to house account " + p.get("PostNumber") + ", " + account.getAttribute("name"));
        }
        return authorise("HA", c.number, tender, Long.parseLong(p.get("TenderAmount")), Long.MAX_VALUE, account.getAttribute("name"));
    }

    private String authCard(Map<String, String> p) throws Exception {
        String order = p.containsKey("OrderNumber") ? openCheck(p.get("OrderNumber")).number : null;
        String track2 = decrypt(p.get("KeyToken"), p.get("Track2Data"));
        int sep = track2.indexOf('=');
        if (sep < 1 || track2.length() < sep + 5) {
            throw new Failure("The card could not be read");
        }
        String pan = track2.substring(0, sep);
        if (!luhn(pan)) {
            throw new Failure("Card number is not valid");
        }
        String yymm = track2.substring(sep + 1, sep + 5);
        if (YearMonth.of(2000 + Integer.parseInt(yymm.substring(0, 2)), Integer.parseInt(yymm.substring(2))).isBefore(YearMonth.now())) {
            throw new Failure("Card expired " + yymm.substring(2) + "/" + yymm.substring(0, 2));
        }
        long amount = Long.parseLong(p.get("TenderAmount"));
        long limit = Long.parseLong(data.getAttribute("card-limit"));
        if (amount > limit) {
            throw new Failure("Declined: " + money(amount) + " is over the card limit");
        }
        Element tender = null;
        for (Element t : children(data, "tender")) {
            if (tender == null && t.getAttribute("class").equalsIgnoreCase("credit-card")) {
                tender = t;
            }
        }
        return authorise("CC", order, tender, amount, limit, "CARD ****" + pan.substring(pan.length() - 4));
    }

    private String modifyAuth(Map<String, String> p) {
        Auth auth = liveAuth(p.get("OrderNumber"));
        if (auth == null) {
            throw new Failure("Check " + p.get("OrderNumber") + " has no open authorisation");
        }
        long amount = Long.parseLong(p.get("AuthAmount"));
        if ("yes".equalsIgnoreCase(p.get("VoidAuth"))) {
            auth.status = "void";
        } else if (amount > auth.limit) {
            throw new Failure("Declined: " + money(amount) + " is over the card limit");
        } else {
            auth.amount = amount;
        }
        return ok("IGR-Auth", tag("reference-key", auth.key) + tag("tender-description", tender(auth.tender, null).getAttribute("name"))
                + tag("display-text", auth.status.toUpperCase() + " " + money(auth.amount)));
    }

    private String kickDrawer(Map<String, String> p) throws Exception {
        String address = decrypt(p.get("KeyToken"), p.get("IP")).trim();
        if (address.isEmpty()) {
            throw new Failure("No cash drawer address was sent");
        }
        return ok("IGR-KickDrawer", tag("message", "Cash drawer " + address + " opened"));
    }

    /** Reverses SCrypto.doCipher: the key is the keys line aligned with the token's keys_idx line. */
    private String decrypt(String token, String base64) throws Exception {
        List<String> index = Files.readAllLines(Paths.get(data.getAttribute("keys-index")), StandardCharsets.UTF_8);
        List<String> keys = Files.readAllLines(Paths.get(data.getAttribute("keys")), StandardCharsets.UTF_8);
        int i = 0;
        while (i < index.size() && !index.get(i).trim().equals(token == null ? "" : token.trim())) {
            i++;
        }
        if (i == index.size()) {
            throw new Failure("Unknown key token");
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(keys.get(i).getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.toString().getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(new byte[16]));
        try {
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Failure("The data sent could not be deciphered");
        }
    }

    static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            if (d < 0 || d > 9) {
                return false;
            }
            sum += i % 2 == 0 ? d : (d * 2 > 9 ? d * 2 - 9 : d * 2);
        }
        return pan.length() > 11 && sum % 10 == 0;
    }

    // ---------------------------------------------------------------- data and XML helpers

    private Element tender(String id, String tenderClass) {
        Element t = find("tender", "id", id);
        if (t == null || (tenderClass != null && !t.getAttribute("class").equalsIgnoreCase(tenderClass))) {
            throw new Failure("Tender " + id + " is not a " + (tenderClass == null ? "known" : tenderClass) + " tender");
        }
        return t;
    }

    private String employeeName(String id) {
        Element emp = find("employee", "id", id);
        return emp == null ? id : emp.getAttribute("name");
    }

    private static long price(Element e) {
        return e.getAttribute("price").isEmpty() ? 0 : Long.parseLong(e.getAttribute("price"));
    }

    private Element find(String name, String attr, String value) {
        NodeList all = data.getElementsByTagName(name);
        for (int i = 0; i < all.getLength(); i++) {
            if (((Element) all.item(i)).hasAttribute(attr) && ((Element) all.item(i)).getAttribute(attr).equals(value)) {
                return (Element) all.item(i);
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element first(Element parent, String name) {
        NodeList all = parent.getElementsByTagName(name);
        return all.getLength() == 0 ? null : (Element) all.item(0);
    }

    private static String text(Element parent, String name) {
        Element e = first(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    /** Values reach the server unescaped, so a bare '&' is escaped before parsing. */
    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        String fixed = xml.replaceAll("&(?![a-zA-Z]+;|#[0-9]+;)", "&amp;");
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(fixed.getBytes(StandardCharsets.UTF_8)));
    }

    private static String ok(String root, String inner) {
        return "<" + root + "><service-completion-status>ok</service-completion-status>" + inner + "</" + root + ">";
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static String row(String label, long cents) {
        return String.format("%-26s%8s\n", label, money(cents));
    }

    private static String now() {
        return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date());
    }
}
