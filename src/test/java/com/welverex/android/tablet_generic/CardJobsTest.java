/*
 * Card payment tests on check 1001's receipt screen, each logged in through the AppHost rule with
 * credit cards turned on in PrefStore. swipe waits until SwipeControllerSingleton reports that the
 * app has started a swipe, and only then sends the tracks through CardReaderStandIn. A paid card
 * is judged by the text of the next RecieptActivity and by the payment's display text. A decline
 * is judged by the alert text. The last test builds the card request directly and sends it through
 * MiscUtils.callSoap.
 */
package com.welverex.android.tablet_generic;

import static com.welverex.android.tablet_generic.PaymentJobsTest.alert;
import static com.welverex.android.tablet_generic.PaymentJobsTest.openReceipt;
import static com.welverex.android.tablet_generic.PaymentJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.CreditCardObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.uis.CCController;
import com.welverex.android.tablet_generic.uis.PrefStore;
import com.welverex.android.tablet_generic.uis.RecieptActivity;
import com.welverex.android.tablet_generic.uis.SwipeControllerSingleton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.device.CardReaderStandIn;

/** Credit card by swipe on the receipt screen of open check 1001 (28.15 due). */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    /**
     * Track bodies without their start and end marks; CARD wraps them as a swipe delivers them,
     * and their lengths are what CCController must record.
     */
    static final String TRACK1 = "B4111111111111111^DOE/JOHN^2912101";
    static final String TRACK2 = "4111111111111111=2912101";
    static final String CARD = "%" + TRACK1 + "?;" + TRACK2 + "?";
    /**
     * The same card with 1001 in place of 2912 after the name, used for the decline.
     */
    static final String EXPIRED = "%B4111111111111111^DOE/JOHN^1001101?;4111111111111111=1001101?";

    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Turned on after the rule's before has pointed the app at the server, and before any
        // screen is opened.
        PrefStore.setCreditCard(host.app, true);
    }

    /** The card goes through the reader once the app listens for it. */
    private static void swipe(RecieptActivity r, String tracks) throws Exception {
        // A swipe sent before the app starts listening would find no swipe in progress, so the
        // tracks wait for isStartSwipe.
        AppHost.waitUntil(SwipeControllerSingleton::isStartSwipe, "the app to start a swipe");
        // join holds the test until the whole swipe has been delivered.
        new CardReaderStandIn(SwipeControllerSingleton.getInstance(r)).swipe(tracks).join();
    }

    @Test
    public void payByCard() throws Exception {
        RecieptActivity r = openReceipt(host, "1001");
        r.findViewById(R.id.button_cc).performClick();
        swipe(r, CARD);
        assertTrue(shown(host.next(RecieptActivity.class)).contains("Credit Card CC-1001-1 28.15\n Tip 0.00\nPAID"));
        // The tender text shows only the last four digits and the amount due, 28.15.
        assertEquals("APPROVED CARD ****1111 28.15", OrderController.getInstance().activeObj.payment.display_text);
    }

    @Test
    public void cardPreAuthThenPayModifiesAuthorisation() throws Exception {
        // Pre-authorisation is offered for cards and not for rooms, so PreAuth leads straight to a
        // card swipe.
        PrefStore.setPreAuthCC(host.app, true);
        PrefStore.setPreAuthRoom(host.app, false);
        RecieptActivity r = openReceipt(host, "1001");
        r.findViewById(R.id.button_PreAuth).performClick();
        swipe(r, CARD);
        TextView preAuth = r.findViewById(R.id.button_PreAuth);
        // The button is relabelled MOD AUTH once the pre-authorisation is approved, while the
        // check stays OPEN until the card payment that follows.
        AppHost.waitUntil(() -> preAuth.getText().toString().equals(r.getString(R.string.btn_MOD_AUTH)), "MOD AUTH");
        assertTrue(shown(r).endsWith("OPEN\n"));
        r.findViewById(R.id.button_cc).performClick();
        swipe(r, CARD);
        assertTrue(shown(host.next(RecieptActivity.class)).contains("Credit Card CC-1001-1 28.15\n Tip 0.00\nPAID"));
    }

    @Test
    public void declinedCardOffersAnotherCardWithNewSwipe() throws Exception {
        RecieptActivity r = openReceipt(host, "1001");
        r.findViewById(R.id.button_cc).performClick();
        swipe(r, EXPIRED);
        AppHost.waitUntil(() -> alert().startsWith("Credit Card authentication failed"), "the decline");
        // After a decline the app is no longer listening, so the second swipe waits until Try
        // other card starts a new one.
        assertFalse(SwipeControllerSingleton.isStartSwipe());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Try other card
        swipe(r, CARD);
        assertTrue(shown(host.next(RecieptActivity.class)).contains("Credit Card CC-1001-1 28.15\n Tip 0.00\nPAID"));
    }

    @Test
    public void swipeThatReadsNoTrackIsDeclined() throws Exception {
        RecieptActivity r = openReceipt(host, "1001");
        r.findViewById(R.id.button_cc).performClick();
        // An empty track string still produces a swipe, and the app answers it with the same
        // decline text as a refused card.
        swipe(r, ""); // the reader sends just its end mark
        AppHost.waitUntil(() -> alert().startsWith("Credit Card authentication failed"), "the decline");
    }

    @Test
    public void tracksAreSplitAndEncryptedForTheServersKeyTable() throws Exception {
        RecieptActivity r = openReceipt(host, "1001");
        // CCController splits the swipe into tracks; the recorded lengths are those of the bodies
        // without sentinels, and track2data no longer holds the card number in clear.
        CreditCardObj card = new CCController(r, CARD).ccObj;
        assertEquals(TRACK1.length(), card.track1Len);
        assertEquals(TRACK2.length(), card.track2Len);
        assertFalse(card.track2data.contains("4111"));
        OrderController.getInstance().set_payment("credit-card", r);
        // The masked approval shows the server could read the card from the encrypted request.
        String reply = MiscUtils.callSoap("AuthCCSecure", OrderController.getInstance().createIGRAuthCCRequest(card), null);
        assertTrue(reply, reply.contains("<display-text>APPROVED CARD ****1111 0.00</display-text>"));
    }
}
