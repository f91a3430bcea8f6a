/*
 * Keeps the device session: the configuration, the logged-in user and the device id, and builds
 * the SOAP requests that log a user in. The constructor fills config with defaults and creates
 * loginUser, and every getInstance call rereads the device id from PrefStore. Login requests fill
 * loginUser and clear its session id; the parse callbacks then copy the client id and session id
 * from the reply into loginUser, and logon can set the session id directly. getFullURL turns the
 * configured server into the service endpoint, and logout clears the user and the order data.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.data.ConfigObj;
import com.welverex.android.tablet_generic.data.IGUser;
import com.welverex.android.tablet_generic.uis.PrefStore;

import java.net.URI;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.xml.sax.Attributes;

public class SessionController extends AppController {

    // ----------------------------------------
    public static final String IGROAM_URL_FORMAT = "[PROTOCOL]://[Server Address]/igr-webproxy/igr-webproxy.asmx";
    public static final String IGROAM_URI = "igr-webproxy/igr-webproxy.asmx";
    /**
     * Read from string resources when the class loads, so the IGROAMApplication instance must
     * exist by then.
     */
    public static final String RESET_TIME = IGROAMApplication.getInstance().getString(R.string.RESET_TIME);

    // singleton /////////////////////////////////////////////////////////////////////////////////
    private static SessionController instance;
    public ConfigObj config;
    // Local Data object in Memory

    public IGUser loginUser;

    //for browse
    public boolean isLoadOpenCheck = false;


    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    public static SessionController getInstance() {
        if (instance == null) {

            instance = new SessionController();
        }

        // Runs on every call, not only the first, so a device id changed in preferences reaches
        // the next caller.
        instance.readUUID();


        return instance;
    }


    /**
     * local device id
     */
    public String UUID;

    private void readUUID() {
        UUID = PrefStore.getPREF_igroam_network();
    }


    private void readConfig() {

                // Each check below replaces a null or empty field with a default; flags use the
                // strings True and False.
                config = new ConfigObj();


        if (config.last_config_time == null || config.last_config_time.trim().length() == 0) {
            config.last_config_time = RESET_TIME;
        }

        if (config.igroam_enable_ssl == null || config.igroam_enable_ssl.equalsIgnoreCase("")) {
            config.igroam_enable_ssl = "False";
        }

        if (config.server_url == null || config.server_url.equalsIgnoreCase("")) {
            config.server_url = "";
        }

        if (config.client_id == null || config.client_id.equalsIgnoreCase("")) {
            config.client_id = "";
        }

        if (config.prompt_seats == null || config.prompt_seats.equalsIgnoreCase("")) {
            config.prompt_seats = "False";
        }

        if (config.ip_address == null || config.ip_address.equalsIgnoreCase("")) {
            config.ip_address = "";
        }
        
        if (config.PEOPLE == null || config.PEOPLE.equalsIgnoreCase("")) {
            config.PEOPLE = "True";
        }
        
        if (config.TEAM_ID == null || config.TEAM_ID.equalsIgnoreCase("")) {
            config.TEAM_ID = "False";
        }

        //config for TENDER
        if (config.TENDER == null || config.TENDER.equalsIgnoreCase("")) {
            config.TENDER = "True";
        }

        //config for ROOM
        if (config.ROOM == null || config.ROOM.equalsIgnoreCase("")) {
            config.ROOM = "True";
        }


        //default cash value
        if (config.igroam_cash == null || config.igroam_cash.equalsIgnoreCase("")) {
            config.igroam_cash = "False";
        }

        if (config.igroam_preauth_creditcard == null || config.igroam_preauth_creditcard.equalsIgnoreCase("")) {
            config.igroam_preauth_creditcard = "False";
        }

        if (config.igroam_preauth_room == null || config.igroam_preauth_room.equalsIgnoreCase("")) {
            config.igroam_preauth_room = "True";
        }

        if (config.CREDIT_CARD == null || config.CREDIT_CARD.equalsIgnoreCase("")) {
            config.CREDIT_CARD = "False";
        }

        if (config.PRE_AUTH_SET == null || config.PRE_AUTH_SET.equalsIgnoreCase("")) {
            config.PRE_AUTH_SET = "True";
        }

        if (config.igroam_confirm_tender == null || config.igroam_confirm_tender.equalsIgnoreCase("")) {
            config.igroam_confirm_tender = "True";
        }

        if (config.igroam_table == null || config.igroam_table.equalsIgnoreCase("")) {
            config.igroam_table = "True";
        }

        if (config.igroam_spec_ins == null || config.igroam_spec_ins.equalsIgnoreCase("")) {
            config.igroam_spec_ins = "True";
        }

        if (config.igroam_floor_plan == null || config.igroam_floor_plan.equalsIgnoreCase("")) {
            config.igroam_floor_plan = "True";
        }

        if (config.igroam_is_cash_drawer == null || config.igroam_is_cash_drawer.equalsIgnoreCase("")) {
            config.igroam_is_cash_drawer = "False";
        }

        if (config.igroam_cash_drawer == null || config.igroam_cash_drawer.equalsIgnoreCase("")) {
            config.igroam_cash_drawer = "";
        }

        if (config.igroam_cashdrawer_password == null || config.igroam_cashdrawer_password.equalsIgnoreCase("")) {
            config.igroam_cashdrawer_password = "1234";
        }

        if (config.igroam_email_receipt == null || config.igroam_email_receipt.equalsIgnoreCase("")) {
            config.igroam_email_receipt = "";
        }

        if (config.igroam_enable_email == null || config.igroam_enable_email.equalsIgnoreCase("")) {
            config.igroam_enable_email = "True";
        }

        if (config.igroam_dev_email == null || config.igroam_dev_email.equalsIgnoreCase("")) {
            config.igroam_dev_email = "";
        }

        if (config.igroam_admin_password == null || config.igroam_admin_password.equalsIgnoreCase("")) {
            config.igroam_admin_password = "1234";
        }

        if (config.igroam_printer_tcpip_address == null || config.igroam_printer_tcpip_address.equalsIgnoreCase("")) {
            config.igroam_printer_tcpip_address = "";
        }


        if (config.igroam_printer_tcpip_port == null || config.igroam_printer_tcpip_port.equalsIgnoreCase("")) {
            config.igroam_printer_tcpip_port = "";
        }

        if (config.igroam_printer_mac_address == null || config.igroam_printer_mac_address.equalsIgnoreCase("")) {
            config.igroam_printer_mac_address = "";
        }

        if (config.igroam_printer_tcpip == null || config.igroam_printer_tcpip.equalsIgnoreCase("")) {
            config.igroam_printer_tcpip = "True";
        }

        if (config.igroam_printer_bluetooth == null || config.igroam_printer_bluetooth.equalsIgnoreCase("")) {
            config.igroam_printer_bluetooth = "False";
        }
        // Set after the checks, so the floor plan flag ends up True whatever the field held.
        config.igroam_floor_plan = "True";

        // create a user object
        loginUser = new IGUser();
        // The login user's id starts as the configured client id, and its employee id as the
        // configured employee id.
        loginUser.user_id = config.client_id;
        loginUser.employee_id = config.employee_id;


    }

    private SessionController() {

        super();
        // Config is read first because readConfig creates loginUser, which the request builders
        // and parse callbacks dereference.
        readConfig();
        readUUID();
    }

    // config -------------------------------------------------------------
    public boolean isFloor() {
        // Always reports no floor, whatever config.igroam_floor_plan holds.
        return false;
    }

    public boolean isSSL() {

        // True in any letter case turns on https in getFullURL; readConfig's default is False.
        return config.igroam_enable_ssl.equalsIgnoreCase("True");
    }

    public String getFullURL() {
        String full_url = null;

        String protocol = "http";

        if (isSSL()) {
            protocol = "https";
        }


        String host_address = config.server_url;
        // With a null or blank server the method returns null instead of a URL.
        if (host_address != null && host_address.trim().length() != 0) {
            // keep only the host part of the configured address

            try {
                // Keeps only the host: a value with a scheme yields its host name with port and
                // path dropped, a value without a scheme has a null host, and a value that fails
                // to parse leaves the field as it was.
                URI uri = new URI(host_address);
                config.server_url = uri.getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (config.server_url != null) {
                //good to go
            } else {
                // Restores the original text when no host was found, as happens when an earlier
                // call already stored a bare host name here.
                config.server_url = host_address;
            }


            // Fills both placeholders; without SSL the result is http, then the host, then
            // /igr-webproxy/igr-webproxy.asmx.
            full_url = IGROAM_URL_FORMAT.replace("[PROTOCOL]", protocol);
            full_url = full_url.replace("[Server Address]", config.server_url);
        }

        return full_url;
    }

    public boolean logout() {
        boolean isLogout = false;
        // Only a user with a valid session is logged out; otherwise nothing changes and false is
        // returned.
        if (loginUser != null && loginUser.isSessionValid()) {

            loginUser.session_id = null;
            loginUser.user_id = null;

            //clean order
            OrderController.getInstance().setActiveObj(null);
            // The active order and the shared order list are cleared too, so they do not carry
            // into the next login.
            OrderController.getInstance().dataArr.clear();

            isLogout = true;
        }
        return isLogout;
    }

    public void saveConfig() {
    }

    public static String decodeBase64WithString(String base64String) {

        try {
            // Decodes with the platform default charset; on any failure the input string comes
            // back unchanged.
            base64String = new String(Base64.decode(base64String));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64String;
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    public BasicAuthentication basicAuthen;

    public void logon(String logon_session_id) {
        // Sets the session id directly, the same field the session-id parse callback fills.
        loginUser.session_id = logon_session_id;
    }

    public SoapObject basicAuthenRequest(String client_id, String authenCode) {

        // Stores the given client id and code on loginUser and clears its session id before the
        // request is built from that user.
        loginUser.client_id = client_id;
        loginUser.authentication_code = authenCode;
        loginUser.session_id = null;

        basicAuthen = new BasicAuthentication();

        // pass this class user object to create request
        SoapObject request = null;
        // The request is built by BasicAuthentication.getInstance() from loginUser; basicAuthen is
        // a new object and so is never null here.
        if (basicAuthen != null) {
            request = BasicAuthentication.getInstance().createIGRRequest(loginUser);
        }

        return request;
    }

    public SoapObject basicIGRRequest(String user_id, String authenCode) {

        // The user id also becomes the employee id in both config and loginUser, while the client
        // id comes from config instead of the caller.
        loginUser.user_id = user_id;
        config.employee_id = user_id;
        loginUser.employee_id = user_id;

        loginUser.client_id = config.client_id;
        loginUser.authentication_code = authenCode;
        loginUser.session_id = null;

        basicAuthen = new BasicAuthentication();

        // pass this class user object to create request
        SoapObject request = null;
        if (basicAuthen != null) {
            request = BasicAuthentication.getInstance().createIGRRequest(loginUser);
        }

        return request;
    }

    public SoapObject basicIGRTestXML() {
        return BasicAuthentication.getInstance().createIGRTestXML();
    }

    // ////////////////////////////////
    public void processStartElement(String uri, String localName,
                                    String name, Attributes attributes) {

        // Name and job code arrive as attributes of the user-information start tag, not as child
        // text.
        if (localName.equalsIgnoreCase("user-information")) {

            loginUser.name = attributes.getValue("name");
            loginUser.jobcode_id = attributes.getValue("jobcode");
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    public void processEndElement(String uri, String localName,
                                  String qName) {

        // Client id and session id from the reply overwrite loginUser's fields; this is how a
        // login response sets the session.
        if (localName.equalsIgnoreCase("client-id")) {

            loginUser.client_id = currentElementValue;
        }

        if (localName.equalsIgnoreCase("session-id")) {

            loginUser.session_id = currentElementValue;
        }

        if (localName.equalsIgnoreCase("authentication-code")) {
        }
    }
}
