/*
 * Keeps the tablet's list of open and staged guest checks, mirrors it in the local database,
 * builds the SOAP requests sent to the order service, and parses the replies. A single instance,
 * reached through getInstance, holds the in-memory list (dataArr) and the active check. Nearly
 * every request builder reads activeObj and the logged-in user from SessionController, so a check
 * must be made active first. Check bodies are written as XML text, wrapped in a process-order or
 * receipt envelope, and sent in the CheckXML property with angle brackets turned into square
 * brackets. Each check-sending builder records is_new, which processEndElement later reads to
 * choose between rewriting a temporary check and updating an existing one, while open-order lists
 * mark matching checks valid for saveAll to reconcile in one transaction.
 */
package com.welverex.android.tablet_generic.controller;

import android.app.Activity;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.SCrypto;
import com.welverex.android.tablet_generic.SimpleCrypto;
import com.welverex.android.tablet_generic.data.CreditCardObj;
import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.PaymentObj;
import com.welverex.android.tablet_generic.data.TenderObj;
import com.welverex.android.tablet_generic.http.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.Attributes;

/**
 * Singleton controller for checks; the inherited dataArr holds OrderObj entries and is the
 * in-memory copy of the order table, kept sorted after load and saveAll.
 */
public class OrderController extends AppController {

    /**
     * Typed as the base controller, so getInstance casts it back; it is created lazily on the
     * first getInstance call and never replaced.
     */
    private static AppController instance = null;
    /**
     * The check the UI is working on; request builders and the SAX callbacks read and write it
     * directly, so it must be set before any of them run.
     */
    public OrderObj activeObj = null;
    public int activeIdx;
    public String section;
    public String table_name;
    public boolean auto_refresh;
    public boolean is_close;
    public boolean isSentEmail = false;
    public String ccData = null;
    /**
     * Shared room-account state used by the AuthCC and AuthRoom builders; assigned each time the
     * constructor runs.
     */
    protected static RoomAccountController roomCtrl = null;
    public boolean is_opened = false;
    /**
     * Snapshot of activeObj.isNew() taken when a check request is built; processEndElement uses it
     * to pick updateTempCheck on order-number or update at the end of the response body.
     */
    private boolean is_new;
    /**
     * Set from activeObj.isTemp() when a SendCheck response starts; updatewithDB reads it to
     * decide whether a stored order is forced back to "open".
     */
    private boolean is_temp;
    /**
     * Highest temporary check number handed out so far; starts at -1, is raised by load to the
     * largest stored temp_id, and is advanced by getNextOrderID.
     */
    public int last_id;
    /**
     * True while an incoming reply is treated as an open-order list; a SendCheck response turns it
     * off at its start and back on at its end, so "order" elements inside that reply are not
     * merged into the list.
     */
    public boolean PARSE_ORDER_LIST;
    /**
     * Order being built from the current "order" element of an open-order list, between its start
     * and end callbacks.
     */
    public OrderObj p_activeObj;

    /**
     * Runs once through getInstance, and because load() runs inside it, the first getInstance call
     * reads every stored check, its items, modifiers and payment from the database.
     */
    protected OrderController() {
        aObject = new OrderObj();
        roomCtrl = RoomAccountController.getInstance();
        PARSE_ORDER_LIST = true;
        last_id = -1;
        // last_id must be set to -1 before this call so that load can raise it to the largest
        // stored temporary number.
        load();
    }

    /**
     * Makes a check active and clears the menu and item selections whenever the new check is null,
     * replaces no check, or has a different display id (compared ignoring case); switching to the
     * same display id keeps those selections.
     */
    public void setActiveObj(OrderObj t_activeObj) {
        if (t_activeObj == null) {
            MenuItemController.getInstance().setActiveOrderItemObj(null);
            MenuItemController.getInstance().setActiveModItemObj(null);
            MenuController.getInstance().activeIdx = -1;
        } else {
            if (activeObj == null) {
                MenuController.getInstance().activeIdx = -1;
                MenuItemController.getInstance().setActiveOrderItemObj(null);
                MenuItemController.getInstance().setActiveModItemObj(null);
            } else {
                // Any exception while comparing display ids is swallowed, which leaves the menu
                // selections as they were.
                try {
                    if (!t_activeObj.getOrder_idForDisplay().equalsIgnoreCase(activeObj.getOrder_idForDisplay())) {
                        MenuController.getInstance().activeIdx = -1;
                        MenuItemController.getInstance().setActiveOrderItemObj(null);
                        MenuItemController.getInstance().setActiveModItemObj(null);
                    }
                } catch (Exception e) {

                }
            }
        }
        activeObj = t_activeObj;
        if (activeObj != null) {
            // A null table name becomes "" so the request builders that send TableName get a
            // string.
            if (t_activeObj.table == null) {
                t_activeObj.table = "";
            }
        }
    }

    /**
     * Drops modifiers picked for the active check but not yet attached; does nothing when there is
     * no active check.
     */
    public void clearPendingMods() {
        if (activeObj != null)
            activeObj.pending_modifiers.clear();
    }

    /**
     * Returns, in list order, every check for which isNew() holds, meaning checks not yet
     * confirmed by the server, in a fresh list the caller may change.
     */
    public ArrayList<OrderObj> getTempChecks() {
        ArrayList<OrderObj> temp_checks = new ArrayList<OrderObj>();
        for (int i = 0; i < dataArr.size(); i++) {
            OrderObj tempOdr = (OrderObj) dataArr.get(i);
            if (tempOdr.isNew()) {
                temp_checks.add(tempOdr);
            }
        }
        return temp_checks;
    }

    /**
     * Deletes each given check from the database and from dataArr through deleteTempCheck; the
     * argument must not be dataArr itself, since deleteTempCheck removes from it while this loop
     * walks the list.
     */
    public void cancelAll(ArrayList<OrderObj> orders) {
        for (int i = 0; i < orders.size(); i++) {
            OrderObj tempOdr = orders.get(i);
            deleteTempCheck(tempOdr);
        }
    }

    /**
     * Linear, case-insensitive search on order_id; the first match wins and null means no check
     * with that number is in memory.
     */
    public OrderObj getOrderInList(String checkID) {
        OrderObj obj;
        for (int i = 0; i < dataArr.size(); i++) {
            obj = (OrderObj) dataArr.get(i);
            if (obj.order_id.equalsIgnoreCase(checkID)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Lazily creates the single instance; not synchronized, so it is meant to be called from one
     * thread.
     */
    public static OrderController getInstance() {
        if (instance == null) {
            instance = new OrderController();
        }
        return (OrderController) instance;
    }

    /**
     * True when no check is active or the active check's display id is empty, for example a new
     * check that has no number yet.
     */
    public boolean hasNoActiveCheck() {
        if (activeObj == null) {
            return true;
        } else {
            return activeObj.getOrder_idForDisplay().equalsIgnoreCase("");
        }

    }

    /**
     * Drops the first character of section, so a section value of "X12" shows as "SECTION 12"; a
     * null section shows "ALL SECTION", and section must not be empty, since substring(1) on ""
     * throws.
     */
    public String getSectionNameForDisplay() {
        String sectionName = "ALL SECTION";
        if (section != null) {
            String subSection = section.substring(1);

            sectionName = "SECTION " + subSection;
        }
        return sectionName;
    }

    /**
     * Drops the first two characters of table_name, so "AB7" shows as "7"; null shows "ALL
     * TABLES", and a value shorter than two characters makes substring throw.
     */
    public String getTableNameForDisplay() {
        String sectionName = "ALL TABLES";
        if (table_name != null) {
            sectionName = table_name.substring(2);
        }
        return sectionName;
    }


    /**
     * Removes a check and everything stored under it, opening and closing its own database handle.
     */
    public void deleteTempCheck(Object object) {
        DatabaseController db = new DatabaseController();
        OrderObj orderObj = (OrderObj) object;

        // A check the server never numbered has a blank order_id, so its rows are found by the
        // temporary key ("temp_N") instead.
        if (orderObj.order_id == null || orderObj.order_id.trim().length() == 0) {
            orderObj.deleteByField(db.getDb(), "temp_id_str", orderObj.temp_id_str);

            // Items and modifiers store their owning check in order_number, which holds the
            // temporary key until the server assigns a number.
            IGROAMObj.deleteByField(db.getDb(), "order_number", orderObj.temp_id_str, "orderitem");
            IGROAMObj.deleteByField(db.getDb(), "order_number", orderObj.temp_id_str, ModifierItemObj.TBL);
            orderObj.payment.deleteAll(db.getDb());
        } else {

            orderObj.deleteByField(db.getDb(), "order_id", orderObj.order_id);

            IGROAMObj.deleteByField(db.getDb(), "order_number", orderObj.order_id, "orderitem");
            IGROAMObj.deleteByField(db.getDb(), "order_number", orderObj.order_id, ModifierItemObj.TBL);
            orderObj.payment.deleteAll(db.getDb());
        }

        // Removal relies on OrderObj equality, so it drops the first list entry equal to the given
        // check.
        dataArr.remove(orderObj);

        db.close();
    }

    /**
     * Collects checks whose status is "stagging" (ignoring case), that is, checks held locally
     * with items not yet sent; the spelling is the stored status value.
     */
    public ArrayList<OrderObj> getStaggings() {
        ArrayList<OrderObj> s_dataArr = new ArrayList<OrderObj>();
        for (int i = 0; i < this.dataArr.size(); i++) {
            OrderObj order = (OrderObj) this.dataArr.get(i);
            if (order.status.equalsIgnoreCase("stagging")) {
                s_dataArr.add(order);
            }
        }
        return s_dataArr;
    }

    /**
     * Builds the KickDrawer call; the configured cash drawer value is passed through
     * SCrypto.doCipher with the caller's key and then Base64-encoded, while keyToken is sent
     * unchanged.
     */
    public SoapObject createIGROpenCashDrawer(String keyToken, String key) {
        SoapObject request = new SoapObject("SMC", "KickDrawer");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("IP", Base64.encodeToString(SCrypto.doCipher(key, SessionController.getInstance().config.igroam_cash_drawer), Base64.DEFAULT));
        request.addProperty("KeyToken", keyToken);
        return request;

    }

    /**
     * Builds the GetOrderAmount call for the active check, identified by its order number and
     * check type.
     */
    public SoapObject createCalculateRequest() {
        SoapObject request = new SoapObject("SMC", "GetOrderAmount");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("OrderNumber", OrderController.getInstance().activeObj.order_id);
        request.addProperty("CheckTypeID", activeObj.checktype);

        return request;
    }

    /**
     * Builds an AuthCC call that charges the active check's tender amount with no tip, using the
     * account number, name and expiry held by the room-account controller; all card track fields
     * and the key token are sent empty.
     */
    public SoapObject createIGRAuthCCRequest() {
        SoapObject request = new SoapObject("SMC", "AuthCC");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("OrderNumber", activeObj.order_id);
        request.addProperty("TableName", activeObj.table);
        request.addProperty("TenderAmount", activeObj.getTenderAmount());
        request.addProperty("TipAmount", 0);
        request.addProperty("AuthNumber", roomCtrl.authNumber);
        request.addProperty("AuthName", roomCtrl.authName);
        request.addProperty("AuthExpDate", roomCtrl.expire);
        request.addProperty("Track1Length", "");
        request.addProperty("Track1Data", "");
        request.addProperty("Track2Length", "");
        request.addProperty("Track2Data", "");
        request.addProperty("KeyToken", "");

        return request;
    }

    /**
     * Card-swipe variant: the AuthCCSecure call carries the track lengths, track data and key
     * token from the card object, and sends the account number, name and expiry as empty strings.
     */
    public SoapObject createIGRAuthCCRequest(CreditCardObj cc) {
        SoapObject request = new SoapObject("SMC", "AuthCCSecure");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("OrderNumber", activeObj.order_id);

        request.addProperty("TableName", activeObj.table);
        request.addProperty("TenderAmount", activeObj.getTenderAmount());
        request.addProperty("TipAmount", 0);

        request.addProperty("AuthNumber", "");
        request.addProperty("AuthName", "");
        request.addProperty("AuthExpDate", "");
        request.addProperty("Track1Length", cc.track1Len);
        request.addProperty("Track1Data", cc.track1data);
        request.addProperty("Track2Length", cc.track2Len);
        request.addProperty("Track2Data", cc.track2data);
        request.addProperty("KeyToken", cc.keyToken);

        return request;
    }

    /**
     * Same AuthCCSecure call as the card overload but with no OrderNumber property, for checks
     * that do not have a server number yet.
     */
    public SoapObject createIGRAuthCCRequestWithoutCheckID(CreditCardObj cc){
        SoapObject request = new SoapObject("SMC", "AuthCCSecure");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);

        request.addProperty("TableName", activeObj.table);
        request.addProperty("TenderAmount", activeObj.getTenderAmount());
        request.addProperty("TipAmount", 0);

        request.addProperty("AuthNumber", "");
        request.addProperty("AuthName", "");
        request.addProperty("AuthExpDate", "");
        request.addProperty("Track1Length", cc.track1Len);
        request.addProperty("Track1Data", cc.track1data);
        request.addProperty("Track2Length", cc.track2Len);
        request.addProperty("Track2Data", cc.track2data);
        request.addProperty("KeyToken", cc.keyToken);

        return request;

    }

    /**
     * Builds ModifyAuth so the server changes the existing authorization to the payment's
     * tender_amount; VoidAuth is "no", so the authorization is kept, not voided; activeObj.payment
     * must not be null.
     */
    public SoapObject createIGRModifyAuthRequest() {
        SoapObject request = new SoapObject("SMC", "ModifyAuth");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("OrderNumber", activeObj.order_id);
        request.addProperty("AuthAmount", activeObj.payment.tender_amount);
        request.addProperty("VoidAuth", "no");

        return request;
    }

    /**
     * Builds AuthRoom from the selected room account; the room number, guest name and account
     * number are trimmed, so roomCtrl.activeObj and those three fields must be non-null, and the
     * active check must already carry a payment whose tender_id is sent.
     */
    public SoapObject createIGRAuthRoomRequest() {
        SoapObject request = new SoapObject("SMC", "AuthRoom");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("OrderNumber", activeObj.order_id);

        request.addProperty("TableName", activeObj.table);
        request.addProperty("TenderAmount", activeObj.getTenderAmount());
        request.addProperty("TipAmount", 0);

        request.addProperty("RoomNumber", roomCtrl.activeObj.room_number.trim());
        request.addProperty("RoomName", roomCtrl.activeObj.guest_name.trim());
        request.addProperty("AccountNumber", roomCtrl.activeObj.account_number.trim());

        request.addProperty("TenderID", activeObj.payment.tender_id);

        return request;
    }

    /**
     * Logs each tender's id, class and button text at verbose level; it changes nothing.
     */
    private void debugTender(TenderController tenderCrtl) {
        for (int i = 0; i < tenderCrtl.dataArr.size(); i++) {
            TenderObj tender = (TenderObj) tenderCrtl.dataArr.get(i);
            Log.v("Tender Debuger", "Tender ID:" + tender.tender_id + ",    Tender Class:" + tender.tender_class + "   Tender Button Text:" + tender.tender_button_text);
        }
    }

    /**
     * Builds AuthInteractiveSecure for an account charge; the tender list must contain an
     * "account-charge-only" tender, because the index from indexOfTender is used directly and a -1
     * would make get throw.
     */
    public SoapObject createInteractiveAuthRequest(String account_number) {
        TenderController tenderCrtl = TenderController.getInstance();
        TenderObj tender = (TenderObj) tenderCrtl.dataArr.get(tenderCrtl.indexOfTender("account-charge-only"));

        SoapObject request = new SoapObject("SMC", "AuthInteractiveSecure");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("OrderNumber", activeObj.order_id);
        request.addProperty("TableName", activeObj.table);
        request.addProperty("TenderID", tender.tender_id);
        request.addProperty("TenderAmount", activeObj.getTenderAmount());
        // TipAmount is sent as the string "0" here, while the other auth builders pass the integer
        // 0.
        request.addProperty("TipAmount", "0");
        request.addProperty("PostNumber", account_number);
        request.addProperty("TrackingKey", "");
        request.addProperty("Track1Length", "");
        request.addProperty("Track1Data", "");
        request.addProperty("Track2Length", "");
        request.addProperty("Track2Data", "");
        request.addProperty("KeyToken", "");

        return request;
    }

    /**
     * Builds GetOrderSummary for the active check's server number.
     */
    public SoapObject createIGROrderSummaryRequest() {
        SoapObject request = new SoapObject("SMC", "GetOrderSummary");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("OrderNumber", activeObj.order_id);

        return request;
    }

    /**
     * Builds AuthFolio with the folio number held by the room-account controller and empty track
     * fields.
     */
    public SoapObject createIGRAuthFolioRequest() {
        SoapObject request = new SoapObject("SMC", "AuthFolio");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("OrderNumber", activeObj.order_id);

        request.addProperty("TableName", activeObj.table);
        request.addProperty("TenderAmount", activeObj.getTenderAmount());
        request.addProperty("TipAmount", 0);

        request.addProperty("FolioNumber", RoomAccountController.getInstance().folioNumber);

        request.addProperty("Track1Length", "");
        request.addProperty("Track1Data", "");
        request.addProperty("Track2Length", "");
        request.addProperty("Track2Data", "");

        return request;
    }


    /**
     * Asks the server whether the configuration from last_config_time is still current; no check
     * is involved.
     */
    public SoapObject createIGRIsCurrConfigRequest() {
        SoapObject request = new SoapObject("SMC", "IsConfigCurrent");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("LastConfigTime", SessionController.getInstance().config.last_config_time);
        return request;
    }

    /**
     * Sends the active check's staged items; getOrderAsSOAP produces the header and body, and the
     * envelope wraps them in process-order-request tags.
     */
    public SoapObject createSendOrderRequest() {
        String checkXML = getOrderAsSOAP(true);

        IGROAMApplication.log("checkXML", "checkXML====" + checkXML);


        checkXML = String.format("<process-order-request-Body><process-order-request>%s</process-order-request></process-order-request-Body>", checkXML);
        // Both replacements turn every angle bracket into a square one, so "<item>" travels as
        // "[item]"; any bracket inside item text or special instructions is converted too.
        checkXML = checkXML.replaceAll("<", "[");
        checkXML = checkXML.replaceAll(">", "]");
        SoapObject request = new SoapObject("SMC", "SendCheck");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("CheckXML", checkXML);

        // Must run every time a check request is built, since the reply handler reads is_new to
        // decide how the answer is stored.
        is_new = activeObj.isNew();

        return request;
    }

    /**
     * Builds the same SendCheck body as createSendOrderRequest without logging it.
     */
    public SoapObject createSaveOrderRequest() {
        String checkXML = getOrderAsSOAP(true);
        checkXML = String.format("<process-order-request-Body><process-order-request>%s</process-order-request></process-order-request-Body>", checkXML);
        checkXML = checkXML.replaceAll("<", "[");
        checkXML = checkXML.replaceAll(">", "]");
        SoapObject request = new SoapObject("SMC", "SendCheck");
        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("CheckXML", checkXML);

        is_new = activeObj.isNew();

        return request;
    }

    /**
     * Opens a check on the server with only its header and no order-body, so no items are sent
     * with this request.
     */
    public SoapObject createNewCheckRequest() {
        String orderinfo = getNewOrderAsSOAP();
        String checkXML = String.format("<process-order-request-Body><process-order-request>%s</process-order-request></process-order-request-Body>", orderinfo);
        checkXML = checkXML.replaceAll("<", "[");
        checkXML = checkXML.replaceAll(">", "]");
        SoapObject request = new SoapObject("SMC", "SendCheck");
        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("CheckXML", checkXML);

        is_new = activeObj.isNew();
        return request;

    }

    /**
     * Header for opening a check; session-id and authentication-code are always empty, and when
     * the config TEAM_ID is "True" (ignoring case) a team-id taken from the config is added after
     * employee-id.
     */
    public String getNewOrderAsSOAP() {
        SessionController sess = SessionController.getInstance();

        OrderController orderCtrl = OrderController.getInstance();
        ProfitCenterController.getInstance();
        IGROAMApplication.log(this.getClass().getSimpleName(), "CHECKTYPE: " + orderCtrl.activeObj.checktype);
        String soapMsg;
        // TEAM_ID must be non-null here, since equalsIgnoreCase is called on it.
        if (sess.config.TEAM_ID.equalsIgnoreCase("True")) {
            soapMsg = String.format("<trans-services-header><client-id>%s</client-id><session-id>%s</session-id><authentication-code>%s</authentication-code></trans-services-header><order-type>open</order-type><order-header><order-number>%s</order-number><table-name>%s</table-name><employee-id>%s</employee-id><team-id>%s</team-id><guest-count>%s</guest-count><profitcenter-id>%s</profitcenter-id><check-type-id>%s</check-type-id><receipt-required>yes</receipt-required></order-header>",
                    sess.loginUser.client_id, "", "", orderCtrl.activeObj.order_id, orderCtrl.activeObj.table, sess.loginUser.employee_id,
                    sess.config.TEAM_ID_STR, orderCtrl.activeObj.people_number, getProfitcenter_id(), orderCtrl.activeObj.checktype
            );
        } else {
            soapMsg = String.format("<trans-services-header><client-id>%s</client-id><session-id>%s</session-id><authentication-code>%s</authentication-code></trans-services-header><order-type>open</order-type><order-header><order-number>%s</order-number><table-name>%s</table-name><employee-id>%s</employee-id><guest-count>%s</guest-count><profitcenter-id>%s</profitcenter-id><check-type-id>%s</check-type-id><receipt-required>yes</receipt-required></order-header>",
                    sess.loginUser.client_id, "", "", orderCtrl.activeObj.order_id, orderCtrl.activeObj.table, sess.loginUser.employee_id,
                    orderCtrl.activeObj.people_number, getProfitcenter_id(), orderCtrl.activeObj.checktype
            );
        }


        return soapMsg;
    }

    /**
     * Returns the active check's profit-center id, or "" when it is null, so the XML templates
     * never print "null"; activeObj itself must be set.
     */
    public String getProfitcenter_id() {
        if (activeObj.profitcenter_id == null) {
            return "";
        }else{
            return activeObj.profitcenter_id;
        }

    }

    /**
     * Asks for the printable receipt of the active check through the SendCheck method, using a
     * receipt-text-request envelope instead of process-order-request.
     */
    public SoapObject createReceiptRequest() {
        SessionController sess = SessionController.getInstance();

        OrderController orderCtrl = OrderController.getInstance();
        ProfitCenterController.getInstance();

        String checkXML = String.format(
                "<receipt-text-request-Body><receipt-text-request><trans-services-header><client-id>%s</client-id><session-id>%s</session-id><authentication-code>%s</authentication-code></trans-services-header><receipt-text-header><profitcenter-id>%s</profitcenter-id><employee-id>%s</employee-id><order-number>%s</order-number></receipt-text-header></receipt-text-request></receipt-text-request-Body>",
                sess.loginUser.client_id, "", "", getProfitcenter_id(), sess.loginUser.employee_id, orderCtrl.activeObj.order_id);
        // Same bracket conversion as the check requests, so the receipt XML travels as text inside
        // CheckXML.
        checkXML = checkXML.replaceAll("<", "[");
        checkXML = checkXML.replaceAll(">", "]");

        SoapObject request = new SoapObject("SMC", "SendCheck");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("CheckXML", checkXML);

        is_new = activeObj.isNew();

        return request;
    }

    /**
     * Closes the active check with the tender chosen in TenderController;
     * TenderController.activeObj must be set, and the payment is reused or created and given that
     * tender's id before the amount is written.
     */
    public SoapObject createCashPaymentRequest() {
        String checkXML = getCloseOrderAsSOAP();

        TenderController tenderCtrl = TenderController.getInstance();
        TenderObj tender = tenderCtrl.activeObj;
        OrderController orderCtrl = OrderController.getInstance();
        PaymentObj payment;

        if (orderCtrl.activeObj.payment != null) {
            payment = orderCtrl.activeObj.payment;
        } else {
            payment = new PaymentObj();
        }

        payment.tender_id = tender.tender_id;
        orderCtrl.activeObj.payment = payment;
        // The %d conversion needs getTenderAmount() to return a whole-number type;
        // tender-amount-total is printed without a decimal point, so a result of 1250 appears as
        // 1250.
        checkXML = String.format(
                "<process-order-request-Body><process-order-request>%s<order-payment><payment-data><tender-id>%s</tender-id><tender-amount-total>%d</tender-amount-total></payment-data></order-payment></process-order-request></process-order-request-Body>",
                checkXML,
                orderCtrl.activeObj.payment.tender_id,
                orderCtrl.activeObj.getTenderAmount());

        checkXML = checkXML.replaceAll("<", "[");
        checkXML = checkXML.replaceAll(">", "]");

        SoapObject request = new SoapObject("SMC", "SendCheck");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("CheckXML", checkXML);

        is_new = activeObj.isNew();

        return request;
    }

    /**
     * Closes the active check with a room charge by sending the reference key kept on the payment
     * from the earlier authorization; the payment must not be null.
     */
    public SoapObject createRoomPaymentRequest() {

        String checkXML = getCloseOrderAsSOAP();

        OrderController orderCtrl = OrderController.getInstance();
        checkXML = String.format(
                "<process-order-request-Body> <process-order-request>%s<order-payment><payment-data><reference-key>%s</reference-key><tender-amount-total>%d</tender-amount-total></payment-data></order-payment></process-order-request></process-order-request-Body>",
                checkXML,
                orderCtrl.activeObj.payment.reference_key,
                orderCtrl.activeObj.getTenderAmount());

        checkXML = checkXML.replaceAll("<", "[");
        checkXML = checkXML.replaceAll(">", "]");

        SoapObject request = new SoapObject("SMC", "SendCheck");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);

        request.addProperty("CheckXML", checkXML);
        is_new = activeObj.isNew();

        return request;
    }

    /**
     * Closes the active check with a card payment; the reply handler stores reference-key on the
     * payment before this call, and the template matches the room-payment one.
     */
    public SoapObject createCCPaymentRequest() {

        String checkXML = getCloseOrderAsSOAP();

        OrderController orderCtrl = OrderController.getInstance();
        checkXML = String.format(
                "<process-order-request-Body> <process-order-request>%s<order-payment><payment-data><reference-key>%s</reference-key><tender-amount-total>%d</tender-amount-total></payment-data></order-payment></process-order-request></process-order-request-Body>",
                checkXML,
                orderCtrl.activeObj.payment.reference_key,
                orderCtrl.activeObj.getTenderAmount()
        );


        checkXML = checkXML.replaceAll("<", "[");
        checkXML = checkXML.replaceAll(">", "]");

        SoapObject request = new SoapObject("SMC", "SendCheck");

        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        request.addProperty("CheckXML", checkXML);

        is_new = activeObj.isNew();

        return request;
    }

    /**
     * Stores the server's answer for an existing check: item and modifier rows for its order
     * number are cleared and, unless the check is closed, written back from memory marked as sent.
     */
    public void update(Object object) {
        DatabaseController db = new DatabaseController();
        OrderObj order = (OrderObj) object;
        IGROAMApplication.log(this.getClass().getSimpleName(), "CALL updated:" + is_new);
        IGROAMObj.deleteByField(db.getDb(), "order_number", order.order_id, "orderitem");
        IGROAMObj.deleteByField(db.getDb(), "order_number", order.order_id, ModifierItemObj.TBL);

        // A check whose status is "closed" is removed from the database together with its payment,
        // and its items stay deleted.
        if (order.status.equalsIgnoreCase("closed")) {
            order.deleteByField(db.getDb(), "order_id", order.order_id);
            order.payment.deleteAll(db.getDb());
        } else {
            // Any other status is stored as "open", and the row is matched on order_id, so this
            // path needs a check the server has already numbered.
            order.status = "open";
            order.update(db.getDb(), "order_id");
            try {
                // A failed payment update is only printed, and item rows are still rewritten after
                // it.
                order.payment.update(db.getDb(), "ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < order.getItems().size(); i++) {
                Object obj = order.getItems().get(i);
                if (obj instanceof ModifierItemObj) {
                    ModifierItemObj sItem = (ModifierItemObj) order.getItems().get(i);
                    sItem.status = "sent";
                    sItem.order_number = order.order_id;
                    sItem.insert(db.getDb());
                } else {
                    OrderItemObj sItem = (OrderItemObj) order.getItems().get(i);
                    // sent(order) marks the item as sent for this check, so the next
                    // getOrderAsSOAP, which sends only "stagging" items, does not resend it.
                    sItem.sent(order);
                    sItem.order_number = order.order_id;
                    sItem.insert(db.getDb());
                }
            }
        }

        // Drops the check from dataArr when isClosed() holds, which can differ from the status
        // string test above.
        if (order.isClosed()) {
            dataArr.remove(order);
        }
        // Clears the change flag so saveTemp will not write the check again until it is edited.
        order.setChange(false);
        db.close();
    }

    /**
     * Moves a check from its temporary key to the number the server just returned;
     * processEndElement calls it on "order-number" when is_new is set.
     */
    public void updateTempCheck(Object object) {
        DatabaseController db = new DatabaseController();
        OrderObj order = (OrderObj) object;
        IGROAMApplication.log(this.getClass().getSimpleName(),"You called the method updateTempCheck with check id:= "+ order.order_id+"=|="+order.employee_name);
        // Rows may sit under either key, the temp_id_str they were staged with or the new
        // order_id, so both sets are deleted before reinserting to avoid duplicates.
        IGROAMObj.deleteByField(db.getDb(), "order_number", order.temp_id_str, "orderitem");
        IGROAMObj.deleteByField(db.getDb(), "order_number", order.temp_id_str, ModifierItemObj.TBL);

        IGROAMObj.deleteByField(db.getDb(), "order_number", order.order_id, "orderitem");
        IGROAMObj.deleteByField(db.getDb(), "order_number", order.order_id, ModifierItemObj.TBL);

        if (order.status.equalsIgnoreCase("closed")) {
            order.deleteByField(db.getDb(), "order_id", order.order_id);
            order.payment.deleteAll(db.getDb());
        } else {
            order.status = "open";
            // The order row is matched on temp_id, because its stored order_id is still empty or
            // temporary at this point.
            order.update(db.getDb(), "temp_id");
            try {
                order.payment.update(db.getDb(), "ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < order.getItems().size(); i++) {
                Object obj = order.getItems().get(i);
                if (obj instanceof ModifierItemObj) {
                    ModifierItemObj sItem = (ModifierItemObj) order.getItems().get(i);
                    sItem.status = "sent";
                    // Every item and modifier is re-keyed to the server number as it is
                    // reinserted.
                    sItem.order_number = order.order_id;
                    sItem.insert(db.getDb());
                } else {
                    OrderItemObj sItem = (OrderItemObj) order.getItems().get(i);
                    sItem.sent(order);
                    sItem.order_number = order.order_id;
                    sItem.insert(db.getDb());
                }
            }
        }

        // delete the order in arraylist
        if (order.isClosed()) {
            dataArr.remove(order);
        }

        order.setChange(false);
        db.close();
    }

    /**
     * Like update but uses the caller's database handle and leaves it open, so saveAll can run
     * many checks inside one transaction.
     */
    public void updatewithDB(Object object, DatabaseController db) {
        OrderObj order = (OrderObj) object;
        IGROAMObj.deleteByField(db.getDb(), "order_number", order.order_id, "orderitem");
        IGROAMObj.deleteByField(db.getDb(), "order_number", order.order_id, ModifierItemObj.TBL);
        if (order.isClosed()) {
            order.deleteByField(db.getDb(), "order_id", order.order_id);
            order.payment.deleteAll(db.getDb());
        } else {
            // Only a check flagged by is_temp from the last SendCheck reply is forced back to
            // "open"; otherwise the status set by the caller is stored.
            if (is_temp) {
                order.status = "open";
            }
            order.update(db.getDb(), "temp_id");
            // Unlike update, a payment failure here is not caught and ends the caller's loop.
            order.payment.update(db.getDb(), "ID");
            for (int i = 0; i < order.getItems().size(); i++) {
                Object obj = order.getItems().get(i);
                if (obj instanceof ModifierItemObj) {
                    ModifierItemObj sItem = (ModifierItemObj) order.getItems().get(i);
                    sItem.status = "sent";
                    sItem.order_number = order.order_id;
                    sItem.insert(db.getDb());
                } else {
                    OrderItemObj sItem = (OrderItemObj) order.getItems().get(i);
                    sItem.sent(order);
                    sItem.order_number = order.order_id;
                    sItem.insert(db.getDb());
                }
            }
        }
        if (order.isClosed()) {
            dataArr.remove(order);
        }
        order.setChange(false);
    }

    /**
     * Checks the database, not dataArr, for a stored check with this order number.
     */
    public boolean isExistinDB(String order_id, DatabaseController db) {
        return IGROAMObj.isExistOrder(db.getDb(), order_id);
    }

    /**
     * Counts staged checks with a database query, so unsaved in-memory checks are not counted.
     */
    public int countStagging() {
        // staged orders are counted in the database
        DatabaseController db = new DatabaseController();
        int count = IGROAMObj.countStag(db.getDb());
        db.close();
        return count;
    }

    /**
     * Position in dataArr of the first check whose order_id matches ignoring case, or -1 when none
     * does.
     */
    public int indexOf(String order_id) {
        for (int i = 0; i < this.dataArr.size(); i++) {
            OrderObj order = (OrderObj) this.dataArr.get(i);
            if (order.order_id.equalsIgnoreCase(order_id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the next temporary check number; only when last_id is 0 is the list rescanned for
     * the highest numeric temp_id, for example temp_ids "3" and "7" set last_id to 7 and 8 is
     * returned.
     */
    public int getNextOrderID() {
        if (last_id == 0){
            for (int i = 0; i < dataArr.size(); i++) {
                IGROAMObj item = dataArr.get(i);
                if (item instanceof OrderObj) {
                    try{
                        // A temp_id that is empty is logged and skipped, and one that fails to
                        // parse is ignored by the empty catch, so neither affects the result.
                        if(((OrderObj)item).temp_id.length()>0){
                            if (Integer.parseInt(((OrderObj)item).temp_id) > last_id) {
                                last_id = Integer.parseInt(((OrderObj)item).temp_id);
                            }
                        }else{
                            IGROAMApplication.log(this.getClass().getSimpleName(),"Crash when create a check. tempid is empty");
                        }
                    }catch (Exception e){

                    }

                }
            }
        }
        // With last_id at -1, when load found no temporary numbers, the first check gets 0; the
        // next call sees 0 and rescans.
        last_id = last_id + 1;
        return last_id;
    }

    /**
     * Saves a newly created local check; a closed check is only dropped from dataArr and nothing
     * is written.
     */
    public void insertTemp(Object object) {
        OrderObj order = (OrderObj) object;
        if (order.isClosed()) {
            dataArr.remove(object);
        } else {
            // getNextOrderID updates last_id, so both fields share one number, for example temp_id
            // "8" and temp_id_str "temp_8".
            order.temp_id = "" + getNextOrderID();
            order.temp_id_str = "temp_" + last_id;
            DatabaseController db = new DatabaseController();
            if (order.payment == null) {
                order.payment = new PaymentObj();
            }

            // The payment row is inserted first so its generated row id can be stored on the
            // payment before the order row that refers to it is written.
            long payment_id = order.payment.insertID(db.getDb());

            order.payment.ID = payment_id + "";


            order.insert(db.getDb());

            for (int i = 0; i < order.getItems().size(); i++) {
                Object obj = order.getItems().get(i);
                if (obj instanceof ModifierItemObj) {
                    ModifierItemObj sItem = (ModifierItemObj) order.getItems().get(i);
                    // Items already sent keep that status, and everything else is marked
                    // "stagging", the value getOrderAsSOAP looks for.
                    if (!sItem.status.equalsIgnoreCase("sent")) {
                        sItem.status = "stagging";
                    }
                    sItem.order_number = (order.getOrder_id());

                    sItem.insert(db.getDb());
                } else {
                    OrderItemObj sItem = (OrderItemObj) order.getItems().get(i);
                    if (!sItem.status.equalsIgnoreCase("sent")) {
                        sItem.status = "stagging";
                    }
                    sItem.order_number = (order.getOrder_id());
                    sItem.insert(db.getDb());
                }
            }
            order.setChange(false);
            db.close();
        }
    }


    /**
     * Rewrites a staged check after edits; old item rows under both the temporary key and the
     * server number are cleared first, then the current items are inserted.
     */
    public void updateTemp(Object object) {
        DatabaseController db = new DatabaseController();
        OrderObj order = (OrderObj) object;
        IGROAMObj.deleteByField(db.getDb(), "order_number", order.temp_id_str, "orderitem");
        IGROAMObj.deleteByField(db.getDb(), "order_number", order.temp_id_str, ModifierItemObj.TBL);

        IGROAMObj.deleteByField(db.getDb(), "order_number", order.order_id, "orderitem");
        IGROAMObj.deleteByField(db.getDb(), "order_number", order.order_id, ModifierItemObj.TBL);

        if (order.isClosed()) {
            order.deleteByField(db.getDb(), "order_id", order.order_id);
            order.payment.deleteAll(db.getDb());
        } else {

            // The order row is matched on whatever getPrimanyKey() names for this check.
            order.update(db.getDb(), order.getPrimanyKey());
            try {
                order.payment.update(db.getDb(), "ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < order.getItems().size(); i++) {
                Object obj = order.getItems().get(i);
                if (obj instanceof ModifierItemObj) {
                    ModifierItemObj sItem = (ModifierItemObj) order.getItems().get(i);
                    if (!sItem.status.equalsIgnoreCase("sent")) {
                        sItem.status = "stagging";
                    }
                    sItem.order_number = order.getOrder_id();
                    // Modifiers here are written through query_insert with their dictionary form,
                    // while items use insert.
                    db.query_insert(sItem.toNSDictionnary(), ModifierItemObj.TBL);
                } else {
                    OrderItemObj sItem = (OrderItemObj) order.getItems().get(i);
                    if (!sItem.status.equalsIgnoreCase("sent")) {
                        sItem.status = "stagging";
                    }
                    sItem.order_number = order.getOrder_id();
                    sItem.insert(db.getDb());
                }
            }
        }

        // delete the order in arraylist
        if (order.isClosed()) {
            dataArr.remove(object);
        }

        order.setChange(false);
        db.close();
    }

    /**
     * Stores a check reported by the server that is missing locally, using the caller's handle; a
     * closed check is only removed from dataArr, and every item is marked sent.
     */
    public void insertwithDB(Object object, DatabaseController db) {
        OrderObj order = (OrderObj) object;
        if (order.isClosed()) {
            dataArr.remove(object);
        } else {
            if (order.payment == null) {
                order.payment = new PaymentObj();
            }

            long payment_id = order.payment.insertID(db.getDb());

            order.payment.ID = payment_id + "";


            order.insert(db.getDb());

            for (int i = 0; i < order.getItems().size(); i++) {
                Object obj = order.getItems().get(i);
                if (obj instanceof ModifierItemObj) {
                    ModifierItemObj sItem = (ModifierItemObj) order.getItems().get(i);
                    sItem.status = "sent";
                    sItem.order_number = order.order_id;
                    sItem.insert(db.getDb());
                } else {
                    OrderItemObj sItem = (OrderItemObj) order.getItems().get(i);
                    sItem.sent(order);
                    sItem.order_number = order.order_id;
                    sItem.insert(db.getDb());
                }
            }
            order.setChange(false);
        }

    }

    /**
     * Reconciles dataArr with the database after an open-order list has been parsed, inside a
     * single transaction that is committed at the end.
     */
    @Override
    public void saveAll() {
        DatabaseController db = new DatabaseController();
        db.getDb().beginTransaction();
        int i = 0;
        while (i < this.dataArr.size()) {
            OrderObj order = (OrderObj) this.dataArr.get(i);
            IGROAMApplication.log(this.getClass().getSimpleName(), "ORDER STATUS: " + order.status + " OF ID  #" + order.order_id + "/SIZE=" + dataArr.size());
            // "valid" means the server listed the check; it becomes "open" and is inserted only if
            // no row with that order number exists yet.
            if (order.status.equalsIgnoreCase("valid")) {
                order.status = "open";
                if (!isExistinDB(order.order_id, db)) {
                    insertwithDB(order, db);
                }
            } else if (order.status.equalsIgnoreCase("stagging_valid")) {
                order.status = "stagging";
                if (!isExistinDB(order.order_id, db)) {
                    insertwithDB(order, db);
                }
            } else {
                // A check the server did not list is left alone while it is still new and
                // unconfirmed; any other check is treated as closed.
                if (order.isNew()) {

                } else {
                    order.status = "closed";
                    // The continue below relies on updatewithDB removing the check, which happens
                    // when isClosed() holds for a "closed" status; otherwise the same check would
                    // be visited again.
                    updatewithDB(order, db);
                    // the closed order left the list, so the next one now sits at i
                    if (i < this.dataArr.size()) {
                        continue;
                    }
                }
            }
            i++;
        }
        db.getDb().setTransactionSuccessful();
        db.getDb().endTransaction();
        db.close();
        // Sorting uses OrderObj's natural ordering.
        Collections.sort(this.dataArr);
    }

    /**
     * Empties the order, item and modifier tables in one transaction; activeObj supplies the order
     * table and must not be null, and dataArr is left unchanged.
     */
    @Override
    public void deleteAll() {
        DatabaseController db = new DatabaseController();
        db.getDb().beginTransaction();
        activeObj.deleteAll(db.getDb());
        IGROAMObj.deleteAll(db.getDb(), "orderitem");
        IGROAMObj.deleteAll(db.getDb(), ModifierItemObj.TBL);
        db.getDb().setTransactionSuccessful();
        db.getDb().endTransaction();
        db.close();
    }

    /**
     * Reloads from the database only when the list is empty or the login session is no longer
     * valid; otherwise the in-memory list is kept as is.
     */
    @Override
    public void load() {
        if (dataArr.size() == 0 || !SessionController.getInstance().loginUser.isSessionValid()) {
            DatabaseController db = new DatabaseController();
            Cursor cursor = aObject.getAll(db.getDb());
            dataArr.clear();
            while (cursor.moveToNext()) {
                OrderObj order = new OrderObj();
                order = order.fromStatement(cursor);
                // Duplicates are skipped by OrderObj equality, so equal rows appear only once in
                // the list.
                if (!dataArr.contains(order)) {
                    dataArr.add(order);
                }
                // A stored temp_id must be numeric, since parseInt throws on anything else; the
                // largest one becomes last_id.
                if (order.temp_id != null && !order.temp_id.equalsIgnoreCase("")) {
                    if (Integer.parseInt(order.temp_id) > last_id) {
                        last_id = Integer.parseInt(order.temp_id);
                    }
                }
            }
            cursor.close();

            for (int i = 0; i < dataArr.size(); i++) {
                OrderObj order = (OrderObj) dataArr.get(i);
                // Items and modifiers are looked up by getOrder_id() and appended to the same
                // items list, with all items first and then all modifiers.
                cursor = IGROAMObj.getDataByField(db.getDb(), "order_number", order.getOrder_id(), "orderitem");
                while (cursor.moveToNext()) {
                    OrderItemObj orderItem = new OrderItemObj();
                    orderItem = orderItem.fromStatement(cursor);
                    order.getItems().add(orderItem);
                }
                cursor.close();

                cursor = IGROAMObj.getDataByField(db.getDb(), "order_number", order.getOrder_id(), ModifierItemObj.TBL);

                while (cursor.moveToNext()) {
                    ModifierItemObj modifierItem = new ModifierItemObj();
                    modifierItem = modifierItem.fromStatement(cursor);
                    order.getItems().add(modifierItem);
                }
                cursor.close();

                // The payment is looked up by the ID stored on the check, and if several rows
                // match, the last one wins.
                cursor = order.payment.getDataByField(db.getDb(), "ID", order.payment.ID);
                while (cursor.moveToNext()) {
                    order.payment = new PaymentObj();
                    order.payment = order.payment.fromStatement(cursor);
                }
                cursor.close();

            }
            db.close();
            Collections.sort(this.dataArr);
        }
    }


    /**
     * Puts the active check at the front of the list as a staged check and saves it with a fresh
     * temporary number.
     */
    public void addTemp() {
        activeObj.status = "stagging";
        dataArr.add(0, activeObj);
        insertTemp(activeObj);
    }

    /**
     * Writes the active check only if it has unsaved changes, marking it staged first.
     */
    public void saveTemp() {
        if (activeObj.isHaveChange()) {
            activeObj.status = "stagging";
            updateTemp(activeObj);
        }
    }

    /**
     * Inserts a single item or modifier with a new database handle.
     */
    public void add(Object sItem) {
        DatabaseController db = new DatabaseController();
        // save the items to database.
        add(sItem, db);
        db.close();
    }

    /**
     * Only order items and modifiers are inserted, and other objects are ignored; the handle
     * passed in is closed before returning.
     */
    public void add(Object sItem, DatabaseController db) {
        if (sItem instanceof OrderItemObj) {
            ((OrderItemObj) sItem).insert(db.getDb());
        }
        if (sItem instanceof ModifierItemObj) {
            ((ModifierItemObj) sItem).insert(db.getDb());
        }
        db.close();
    }


    /**
     * Inserts each object through add(Object, DatabaseController), handing the same handle to
     * every call.
     */
    public void addAll(ArrayList<IGROAMObj> objectArr) {
        DatabaseController db = new DatabaseController();
        // save the items to database.
        for (int i = 0; i < objectArr.size(); i++) {
            Object sItem = objectArr.get(i);
            add(sItem, db);
        }
        db.close();
    }

    /**
     * Deletes one stored item by item id and order number, or one modifier by its order item id,
     * order number and modifier id; dataArr and the check's items are not touched.
     */
    public void remove(Object object) {
        DatabaseController db = new DatabaseController();
        if (object instanceof OrderItemObj) {
            String[] wheres = {((OrderItemObj) object).item_id, ((OrderItemObj) object).order_number};
            IGROAMObj.delete(db.getDb(), "item_id=? AND order_number=?", wheres, "orderitem");
        }
        if (object instanceof ModifierItemObj) {
            ModifierItemObj modifierItemObj = (ModifierItemObj) object;
            String[] wheres1 = {modifierItemObj.orderitem_id + "", modifierItemObj.order_number, modifierItemObj.modifier_id};
            modifierItemObj.delete(db.getDb(), "orderitem_id=? AND order_number=? AND modifier_id=?", wheres1);
        }
        db.close();
    }

    /**
     * Picks the tender whose class matches and attaches it to the active check's payment, also
     * making it TenderController's active tender; returns false when the service offers no such
     * tender.
     */
    public boolean set_payment(String tender_class, Activity context) {
        OrderController orderCtrl = OrderController.getInstance();
        TenderController tenderCrtl = TenderController.getInstance();
        int idx = tenderCrtl.indexOfTender(tender_class);
        boolean rt = true;
        if (idx >= 0) {
            TenderObj tender = (TenderObj) tenderCrtl.dataArr.get(idx);
            PaymentObj payment;
            // An existing payment is kept so fields such as reference_key set earlier by a reply
            // survive the tender change.
            if (orderCtrl.activeObj.payment != null) {
                payment = orderCtrl.activeObj.payment;
            } else {
                payment = new PaymentObj();
            }
            payment.tender_id = tender.tender_id;
            tenderCrtl.activeObj = tender;
            tenderCrtl.activeIdx = idx;
            orderCtrl.activeObj.payment = payment;
        } else {
            rt = false;
            // Messages are shown only with a context and only for the four known tender classes;
            // other classes fail silently.
            if (context != null) {
                if (tender_class.equalsIgnoreCase("credit-card")) {
                    ViewUtils.showOkDialog(context, "The service does not support credit card tender");
                }
                if (tender_class.equalsIgnoreCase("room-charge")) {
                    ViewUtils.showOkDialog(context, "The service does not support Room-Charge tender");
                }

                if (tender_class.equalsIgnoreCase("cash")) {
                    ViewUtils.showOkDialog(context, "The service does not support Cash tender");
                }
                if (tender_class.equalsIgnoreCase("account-charge-only")) {
                    ViewUtils.showOkDialog(context, "The service does not support Account Charge tender");
                }
            }
        }
        return rt;
    }

    /**
     * No-dialog form used while parsing replies, where there is no Activity to show messages on.
     */
    private void set_payment(String tender_class) {
        set_payment(tender_class, null);
    }

    /**
     * SAX start callback shared by all replies; element names are compared ignoring case.
     */
    @Override
    public void processStartElement(String uri, String localName, String name, Attributes attributes) {
        if (localName.equalsIgnoreCase("SendCheckResponse")) {
            // A SendCheck reply is not an order list, so list merging is switched off until the
            // matching end element.
            PARSE_ORDER_LIST = false;
            is_temp = activeObj.isTemp();

        }
        if (localName.equalsIgnoreCase("IGR-SendCheck")) {
            PARSE_ORDER_LIST = false;
            is_temp = activeObj.isTemp();
        }
        // Only makes sure dataArr exists; the logging call just above already reads its size.
        if (localName.equalsIgnoreCase("IGR-OpenOrders")) {
            IGROAMApplication.log(this.getClass().getSimpleName(), "ORDER LIST SIZE: " + dataArr.size());
            if (dataArr == null) {
                dataArr = new ArrayList<IGROAMObj>();
            }
        }
        if (localName.equalsIgnoreCase("order")) {
            if (PARSE_ORDER_LIST) {
                // Each "order" element of a list becomes a fresh OrderObj built from its
                // attributes and provisionally marked "valid" so saveAll keeps it.
                p_activeObj = OrderObj.fromNSDictionary(attributes);
                p_activeObj.status = "valid";
            }
            IGROAMApplication.log(this.getClass().getSimpleName(), "");
        }
    }

    /**
     * SAX end callback; currentElementValue holds the text of the element just closed, and child
     * elements end before their parents, so order-number is handled before
     * process-order-response-Body.
     */
    @Override
    public void processEndElement(String uri, String localName, String qName) {

        if (localName.equalsIgnoreCase("order-number")) {
            // The server-assigned number replaces the active check's id, and for a new check
            // updateTempCheck then re-keys its stored rows.
            activeObj.order_id = currentElementValue;
            if (is_new) {
                updateTempCheck(activeObj);
            }
        }
        if (localName.equalsIgnoreCase("receipt-text")) {
            activeObj.receipt_text = currentElementValue;
        }
        if (localName.equalsIgnoreCase("reference-key")) {
            activeObj.payment.reference_key = currentElementValue;
            // A non-empty reference key means a card authorization succeeded unless the chosen
            // tender is cash, so the payment is switched to the credit-card tender.
            if (currentElementValue.length() > 0) {
                TenderController tenderCtrl = TenderController.getInstance();
                TenderObj tender = tenderCtrl.activeObj;
                if (tender == null || !tender.tender_class.equalsIgnoreCase("cash"))
                    set_payment("credit-card");
            }
        }
        if (localName.equalsIgnoreCase("draft-text")) {
            activeObj.payment.draft_text = currentElementValue;
        }
        if (localName.equalsIgnoreCase("display-text")) {

            activeObj.payment.display_text = currentElementValue;

        }
        if (localName.equalsIgnoreCase("tender-description")) {

            TenderController tenderCtrl = TenderController.getInstance();
            TenderObj tender = tenderCtrl.activeObj;

            // With a cash tender chosen, the description is ignored.
            if (tender != null && tender.tender_class.equalsIgnoreCase("cash")) {
            } else {

                if (currentElementValue.equalsIgnoreCase("Room Charge")) {
                    set_payment("room-charge");
                }

                // Any description containing "room" in any letter case selects the room-charge
                // tender, so "Room Charge" also matches here after the exact check above.
                if (currentElementValue.toLowerCase().indexOf("room") > -1) {
                    set_payment("room-charge");
                }

            }

        }
        if (localName.equalsIgnoreCase("total")) {
            // The total must be a whole number, since parseInt throws on a value such as "12.50".
            activeObj.payment.tender_amount = Integer.parseInt(currentElementValue);
        }
        if (localName.equalsIgnoreCase("order")) {
            if (PARSE_ORDER_LIST) {
                // Matching is on order number ignoring case; an unknown check is appended, and if
                // it is the active check it also receives the server's employee name, open time
                // and amount.
                int idx = indexOf(p_activeObj.order_id);
                if (idx < 0) {
                    if (activeObj != null) {
                        if (activeObj.order_id.equalsIgnoreCase(p_activeObj.order_id)) {
                            activeObj.employee_name = p_activeObj.employee_name;
                            activeObj.open_time = p_activeObj.open_time;
                            activeObj.amount = p_activeObj.amount;
                        }
                    }
                    dataArr.add(p_activeObj);
                } else {
                    // A known check gets the server's values and is marked seen: "stagging_valid"
                    // keeps the staged state, and any other status becomes "valid".
                    OrderObj temp = (OrderObj) dataArr.get(idx);
                    temp.employee_name = p_activeObj.employee_name;
                    temp.open_time = p_activeObj.open_time;
                    temp.amount = p_activeObj.amount;
                    if (temp.status.equalsIgnoreCase("stagging")) {
                        temp.status = "stagging_valid";
                    } else {
                        temp.status = "valid";
                    }
                }
            }
        }
        if (localName.equalsIgnoreCase("IGR-OpenOrders")) {
            if (PARSE_ORDER_LIST) {
                // The end of the list triggers reconciliation, so every "valid" mark above must
                // already be set.
                saveAll();
            }
        }
        // For a check that already had a server number, the end of the response body saves it
        // through update; new checks were already stored when order-number arrived.
        if (localName.equalsIgnoreCase("process-order-response-Body") && !is_new) {
            update(activeObj);
        }
        if (localName.equalsIgnoreCase("SendCheckResponse")) {
            PARSE_ORDER_LIST = true;
        }
        if (localName.equalsIgnoreCase("IGR-SendCheck")) {
            PARSE_ORDER_LIST = true;
        }
    }

    /**
     * Returns a format fragment, not a value: "<seat-number>%s</seat-number>" when the item has a
     * seat, so the caller's extra seat argument fills it; with no seat the fragment is empty and
     * String.format ignores the extra argument.
     */
    private String getSeatTag(OrderItemObj m_item) {
        String rt = "";
        if (m_item.seat_number == null || m_item.seat_number.length() == 0) {
            rt = "";
        } else {
            rt = "<seat-number>%s</seat-number>";
        }
        return rt;
    }

    /**
     * Returns the logged-in user's employee id.
     */
    private String testEmployeeID() {
        return SessionController.getInstance().loginUser.employee_id;
    }

    /**
     * Builds the header and body for sending a check; only items with status "stagging" are
     * included, each followed by its special-instruction lines and its staged modifiers.
     */
    public String getOrderAsSOAP(boolean receipt) {

        SessionController sess = SessionController.getInstance();

        String items = "";
        OrderController orderCtrl = OrderController.getInstance();
        ArrayList<IGROAMObj> items_array = orderCtrl.activeObj.getItems();
        int size = items_array.size();
        for (int i = 0; i < size; i++) {
            Object obj = items_array.get(i);
            if (!(obj instanceof ModifierItemObj)) {
                OrderItemObj m_item = (OrderItemObj) items_array.get(i);

                IGROAMApplication.log(this.getClass().getSimpleName(), "OrderController::getOrderAsSOAP::Item=" + m_item.item_id);
                if (m_item.status.equalsIgnoreCase("stagging")) {
                    // For item "101" with quantity 2 and seat "3", the output is
                    // <item><item-id>101</item-id><item-quantity>2</item-quantity><item-kitchen-print-indicator>no</item-kitchen-print-indicator><seat-number>3</seat-number></item>.
                    String item = String.format("<item><item-id>%s</item-id><item-quantity>%s</item-quantity><item-kitchen-print-indicator>no</item-kitchen-print-indicator>"+getSeatTag(m_item)+"</item>", m_item.item_id, m_item.item_quantity, getEmptyOrRealValue(m_item.seat_number));
                    // Special instructions are appended after the closing item tag, as siblings
                    // that follow the item they belong to.
                    item = item + splitSpecialInstrByEnter(m_item.special_instruction);
                    items = items + item;
                    // Individual modifiers are added with each item
                    ArrayList<Object> arr_mods = orderCtrl.activeObj.getModifiers(m_item.orderitem_id);
                    // getModifiers returns them in reverse of the order wanted on the check, so
                    // they are flipped before being written.
                    Collections.reverse(arr_mods);
                    for (int j = 0; j < arr_mods.size(); j++) {
                        ModifierItemObj mo_item = (ModifierItemObj) arr_mods.get(j);
                        IGROAMApplication.log(this.getClass().getSimpleName(), "OrderController::getOrderAsSOAP::Modifier=" + mo_item.modifier_id);
                        if (mo_item.status.equalsIgnoreCase("stagging")) {
                            String mo_item_str = String.format("<modifier><modifier-id>%s</modifier-id><modifier-quantity>%s</modifier-quantity><modifier-kitchen-print-indicator>%s</modifier-kitchen-print-indicator></modifier>", mo_item.modifier_id, mo_item.modifier_quantity, mo_item.modifier_kitchen_print_indicator);
                            items = items + mo_item_str;
                        }
                    }
                }
            }

        }
        // receipt-required is written as "yes" whatever the receipt argument is.
        String receipt_str = "yes";

        String soapMsg;
        IGROAMApplication.log(this.getClass().getSimpleName(), "CHECKTYPE ID: " + orderCtrl.activeObj.checktype);
        ProfitCenterController.getInstance();
        // With team mode on, the check's own team_id is sent ahead of employee-id, unlike
        // getNewOrderAsSOAP, which takes the team from the config.
        if (sess.config.TEAM_ID.equalsIgnoreCase("True")) {
            soapMsg = String.format("<trans-services-header><client-id>%s</client-id><session-id>%s</session-id><authentication-code>%s</authentication-code></trans-services-header><order-type>open</order-type><order-header><order-number>%s</order-number><table-name>%s</table-name><team-id>%s</team-id><employee-id>%s</employee-id><guest-count>%s</guest-count><profitcenter-id>%s</profitcenter-id><check-type-id>%s</check-type-id><receipt-required>%s</receipt-required></order-header><order-body>%s</order-body>",
                    sess.loginUser.client_id, "", "", orderCtrl.activeObj.order_id, orderCtrl.activeObj.table, orderCtrl.activeObj.team_id,
                    sess.loginUser.employee_id, orderCtrl.activeObj.people_number, getProfitcenter_id(), orderCtrl.activeObj.checktype, receipt_str, items
            );
        } else {
            soapMsg = String.format("<trans-services-header><client-id>%s</client-id><session-id>%s</session-id><authentication-code>%s</authentication-code></trans-services-header><order-type>open</order-type><order-header><order-number>%s</order-number><table-name>%s</table-name><employee-id>%s</employee-id><guest-count>%s</guest-count><profitcenter-id>%s</profitcenter-id><check-type-id>%s</check-type-id><receipt-required>%s</receipt-required></order-header><order-body>%s</order-body>",
                    sess.loginUser.client_id, "", "", orderCtrl.activeObj.order_id, orderCtrl.activeObj.table, sess.loginUser.employee_id,
                    orderCtrl.activeObj.people_number, getProfitcenter_id(), orderCtrl.activeObj.checktype, receipt_str, items
            );
        }
        return soapMsg;
    }

    /**
     * Returns the text of the raw resource R.raw.keys, read through SimpleCrypto.readRawText with
     * the given activity.
     */
    public static String getLocalConfig(Activity mainActivity) {
        return SimpleCrypto.readRawText(mainActivity, R.raw.keys);
    }

    /**
     * Turns each line of a special instruction into its own typed-special-instruction tag followed
     * by a newline; null or "" gives "".
     */
    private static String splitSpecialInstrByEnter(String specStr) {
        String tempSpec = "";
        if (specStr == null || specStr.length() == 0) {
            return tempSpec = "";
        } else {
            if (specStr != null) {
                // StringTokenizer skips empty tokens, so "no salt\n\nextra lime" gives two tags,
                // not three.
                StringTokenizer strToken = new StringTokenizer(specStr, "\n");
                while (strToken.hasMoreTokens()) {
                    String token = strToken.nextToken();
                    tempSpec = tempSpec + "<typed-special-instruction>" + token + "</typed-special-instruction>\n";
                }
            }
            return tempSpec;
        }

    }

    /**
     * Builds the header for closing a check; order-type is "closed" and the order-body is sent
     * empty.
     */
    public String getCloseOrderAsSOAP() {

        SessionController sess = SessionController.getInstance();

        String items = "";
        OrderController orderCtrl = OrderController.getInstance();
        ArrayList<IGROAMObj> items_array = orderCtrl.activeObj.getItems();
        int size = items_array.size();
        ArrayList<Object> groupItems = new ArrayList<Object>();
        int qty = 0;
        for (int i = 0; i < size; i++) {
            Object obj = items_array.get(i);
            if (obj instanceof ModifierItemObj) {
                ModifierItemObj m_item = (ModifierItemObj) items_array.get(i);
                // groupItems records modifier and item ids once handled, so a repeated id is
                // counted only once.
                if (!groupItems.contains(m_item.modifier_id)) {
                    qty = OrderController.getInstance().activeObj.countMods(m_item.modifier_id);
                    if (m_item.status.equalsIgnoreCase("sent")) {
                        qty = m_item.new_quantity;
                    }
                    if (qty > 0) {
                        String item = String.format("<modifier><modifier-id>%s</modifier-id><modifier-quantity>%s</modifier-quantity><modifier-kitchen-print-indicator>%s</modifier-kitchen-print-indicator></modifier>", m_item.modifier_id, OrderController.getInstance().activeObj.countMods(m_item.modifier_id), m_item.modifier_kitchen_print_indicator);
                        items = items + item;
                    }
                    groupItems.add(m_item.modifier_id);
                }
            } else {
                OrderItemObj m_item = (OrderItemObj) items_array.get(i);
                if (!groupItems.contains(m_item.item_id) && (m_item.status.equalsIgnoreCase("stagging"))) {
                    String item = String.format("<item><item-id>%s</item-id><item-quantity>%s</item-quantity><item-kitchen-print-indicator>no</item-kitchen-print-indicator>"+getSeatTag(m_item)+"</item>", m_item.item_id, OrderController.getInstance().activeObj.countItems(m_item.item_id, m_item.status), getEmptyOrRealValue(m_item.seat_number));
                    items = items + item;
                    groupItems.add(m_item.item_id);
                }
            }
        }

        ProfitCenterController.getInstance();
        // guest-count uses %d, so people_number must be a whole-number type or String.format
        // throws.
        return String.format("<trans-services-header><client-id>%s</client-id><session-id>%s</session-id><authentication-code>%s</authentication-code></trans-services-header><order-type>closed</order-type><order-header><order-number>%s</order-number><table-name>%s</table-name><employee-id>%s</employee-id><guest-count>%d</guest-count><profitcenter-id>%s</profitcenter-id><check-type-id>%s</check-type-id><receipt-required>yes</receipt-required></order-header><order-body></order-body>",
                sess.loginUser.client_id, "", "", orderCtrl.activeObj.order_id, orderCtrl.activeObj.table, sess.loginUser.employee_id,
                orderCtrl.activeObj.people_number, getProfitcenter_id(), orderCtrl.activeObj.checktype
        );
    }

    /**
     * Turns a null into "" so templates never print "null".
     */
    private String getEmptyOrRealValue(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Builds an order-body for pricing that lists every item and modifier with its own quantity,
     * whatever its status, with the check's number, employee, profit center and check type as
     * attributes.
     */
    public String getCalculateOrderAsSOAP() {

        SessionController sess = SessionController.getInstance();
        String items = "";
        OrderController orderCtrl = OrderController.getInstance();
        ArrayList<IGROAMObj> items_array = orderCtrl.activeObj.getItems();
        int size = items_array.size();

        ProfitCenterController.getInstance();
        for (int i = 0; i < size; i++) {
            Object obj = items_array.get(i);
            if (obj instanceof ModifierItemObj) {
                ModifierItemObj m_item = (ModifierItemObj) items_array.get(i);
                String item = String.format("<modifier><modifier-id>%s</modifier-id><modifier-quantity>%s</modifier-quantity><modifier-kitchen-print-indicator>%s</modifier-kitchen-print-indicator></modifier>", m_item.modifier_id, m_item.modifier_quantity, m_item.modifier_kitchen_print_indicator);
                items = items + item;
            } else {
                OrderItemObj m_item = (OrderItemObj) items_array.get(i);
                String item = String.format("<item><item-id>%s</item-id><item-quantity>%s</item-quantity><item-kitchen-print-indicator>no</item-kitchen-print-indicator>"+getSeatTag(m_item)+"</item>", m_item.item_id, m_item.item_quantity, getEmptyOrRealValue(m_item.seat_number));
                items = items + item;
            }
        }


        return String.format("<trans-services-header><client-id>%s</client-id><session-id>%s</session-id><authentication-code>%s</authentication-code></trans-services-header><order-body order-number=\"%s\" employee-id=\"%s\" profitcenter-id=\"%s\" check-type-id=\"%s\">%s</order-body>",
                sess.loginUser.client_id, "", "", orderCtrl.activeObj.order_id, SessionController.getInstance().loginUser.employee_id, getProfitcenter_id(), orderCtrl.activeObj.checktype, items
        );
    }

}
