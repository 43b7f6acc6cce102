/*
 * Tests PayoutActivity against the limits in withdrawal/limit: recharge between 20 and 100 taka,
 * bKash between 50 and 500, and oneTime allowing one request a day. An accepted request writes
 * Withdrawal_tk/<uid>, lowers tk/<uid>, sets the day's count to "1" and shows the pending view. A
 * refused one leaves the balance, request and count untouched. Further cases cover field checks,
 * too little balance, unloaded limits, a failed save and a German locale.
 */
package com.alnovel.alnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class PayoutActivityTest extends AppTestBase {
    /**
     * Built from TODAY_INCOME: dayIncome/user-1/income/<date> becomes count/user-1/income/<date>,
     * then count/user-1/<date>, then count/user-1/<date>/des, an even four segments for doc().
     */
    private static final String COUNT = TODAY_INCOME.replace("dayIncome", "count").replace("/income/", "/") + "/des";
    /**
     * Spinner positions; position 0 is the unchosen entry that the first refusal case uses.
     */
    private static final int RECHARGE = 1, BKASH = 2;

    private PayoutActivity payout;

    /**
     * Runs after AppTestBase's reset, so every test starts from these limits and a balance of 80.
     */
    @Before
    public void setUpLimits() {
        put("withdrawal/limit", "recharge", "20", "recharge_max", "100", "other", "50", "other_max", "500", "oneTime", "yes");
        put(BALANCE, "taka", "80");
    }

    private void open() {
        payout = Robolectric.buildActivity(PayoutActivity.class).setup().get();
        idle();
    }

    // picks the method, types the fields and taps submit
    private void request(int method, String amount, String number) {
        ((Spinner) payout.findViewById(R.id.spinnerId)).setSelection(method);
        // Lets the spinner's selection callback, posted to the main looper, run before the fields
        // are filled and submit is tapped.
        idle();
        ((EditText) payout.findViewById(R.id.inputAmount)).setText(amount);
        ((EditText) payout.findViewById(R.id.inputNumber)).setText(number);
        // Clears earlier toasts, so a submit that shows none reads as null rather than matching an
        // older message.
        ShadowToast.reset();
        payout.findViewById(R.id.submit).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) payout.findViewById(id)).getText().toString();
    }

    @Test
    public void rechargeRequestIsRecordedAndLowersBalance() {
        open();
        assertEquals("80.0", text(R.id.showPoint));

        request(RECHARGE, "50", "01711000000");

        assertEquals("Your request has been accepted", ShadowToast.getTextOfLatestToast());
        // 80 - 50 = 30, stored as "30.0"; the request keeps the amount as typed and the number
        // under the field "nubmer".
        assertEquals("30.0", field(BALANCE, "taka"));
        assertEquals("50", field("Withdrawal_tk/" + UID, "amount"));
        assertEquals("Mobile recharge", field("Withdrawal_tk/" + UID, "method"));
        assertEquals("01711000000", field("Withdrawal_tk/" + UID, "nubmer"));
        assertEquals("1", field(COUNT, "count"));
        assertEquals(View.VISIBLE, payout.findViewById(R.id.showPending).getVisibility());
        assertEquals(View.GONE, payout.findViewById(R.id.track).getVisibility());
        assertEquals("30.0", text(R.id.showPoint));
    }

    @Test
    public void mobileMoneyRecordsAmountLessSixAndLowersBalanceByAll() {
        put(BALANCE, "taka", "180");
        open();

        // For bKash the balance drops by the full 100.5 (180 - 100.5 = 79.5), while the recorded
        // amount is 100.5 - 6 = 94.5.
        request(BKASH, "100.5", "01811000000");

        assertEquals("Your request has been accepted", ShadowToast.getTextOfLatestToast());
        assertEquals("79.5", field(BALANCE, "taka"));
        assertEquals("94.5", field("Withdrawal_tk/" + UID, "amount"));
        assertEquals("bKash", field("Withdrawal_tk/" + UID, "method"));
        assertEquals("1", field(COUNT, "count"));
    }

    @Test
    public void refusesMissingMethodEmptyFieldsAndAmountsOutsideTheLimits() {
        open();
        // Each row holds method, amount, number and expected toast; the amounts sit one past a
        // limit, such as 19 under the recharge minimum of 20 and 501 over the bKash maximum of
        // 500.
        String[][] cases = {
                {"0", "50", "017", "Choose the method of taking Taka"},
                {"1", "", "017", "Please, enter the amount"},
                {"1", "50", "", "Please, enter the mobile number"},
                {"1", "19", "017", "you can't withdraw less than 20 taka "},
                {"1", "101", "017", "you can't withdraw more than 100 taka"},
                {"2", "", "017", "How much withdraw for bKash write amount here"},
                {"2", "60", "", "Enter the bKash number to take the Taka"},
                {"2", "49", "017", "You can't withdraw less than 50 taka for bKash"},
                {"2", "501", "017", "You can't withdraw more than 500 taka for bKash"},
        };
        for (String[] c : cases) {
            request(Integer.parseInt(c[0]), c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals("80", field(BALANCE, "taka"));
        assertFalse(read("Withdrawal_tk/" + UID).exists());
    }

    @Test
    public void secondRequestOfTheDayIsRefused() {
        // A count of "1" for today with oneTime "yes" blocks both methods before any write.
        put(COUNT, "count", "1");
        open();

        request(RECHARGE, "50", "017");
        assertEquals("Your withdrawal taka limit is over today", latestAlertTitle());
        request(BKASH, "60", "017");
        assertEquals("Your withdrawal taka limit is over today", latestAlertTitle());

        assertEquals("80", field(BALANCE, "taka"));
        assertFalse(read("Withdrawal_tk/" + UID).exists());
    }

    @Test
    public void withoutTheOneADayRuleRequestsGoThroughAfterOneToday() {
        // With oneTime "no", an existing count no longer blocks: 80 - 20 leaves 60.0.
        put("withdrawal/limit", "recharge", "20", "recharge_max", "100", "other", "50", "other_max", "500", "oneTime", "no");
        put(COUNT, "count", "1");
        open();
        request(RECHARGE, "20", "017");
        assertEquals("60.0", field(BALANCE, "taka"));
        assertEquals("20", field("Withdrawal_tk/" + UID, "amount"));

        // a second user, who also asked today, on a fresh screen
        FirebaseAuth.getInstance().signIn(new FirebaseUser("user-2", "Karim", "karim@example.com", null));
        put("tk/user-2", "taka", "80");
        put(COUNT.replace(UID, "user-2"), "count", "1");
        open();
        request(BKASH, "50", "018");
        assertEquals("30.0", field("tk/user-2", "taka"));
        // 50 - 6 = 44 is recorded as "44", with no decimal part, while the balance 80 - 50 reads
        // 30.0.
        assertEquals("44", field("Withdrawal_tk/user-2", "amount"));

        // and a third, asking for a part of a taka
        FirebaseAuth.getInstance().signIn(new FirebaseUser("user-3", "Jamal", "jamal@example.com", null));
        put("tk/user-3", "taka", "80");
        open();
        // user-3 has no count document; 50.5 leaves 29.5 and records 50.5 - 6 = 44.5.
        request(BKASH, "50.5", "019");
        assertEquals("29.5", field("tk/user-3", "taka"));
        assertEquals("44.5", field("Withdrawal_tk/user-3", "amount"));
    }

    @Test
    public void tooLittleBalanceIsShownAndNothingIsRecorded() {
        open();

        // Both amounts pass their method's limits but exceed the balance of 80, so only the alert
        // shows, titled with the balance.
        request(RECHARGE, "90", "017");
        assertEquals("You have taka : 80.0", latestAlertTitle());
        request(BKASH, "100", "017");
        assertEquals("You have taka : 80.0", latestAlertTitle());

        assertEquals("80", field(BALANCE, "taka"));
        assertFalse(read("Withdrawal_tk/" + UID).exists());
        assertFalse(read(COUNT).exists());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void balanceShowsWithAPointWhereTheLocaleWritesAComma() {
        put(BALANCE, "taka", "80.25");
        open();
        assertEquals("80.25", text(R.id.showPoint));

        request(RECHARGE, "90", "017");
        assertEquals("You have taka : 80.25", latestAlertTitle());
    }

    @Test
    public void requestsWaitForTheLimits() {
        // With the limits refused, each submit is turned away by the same toast and the balance
        // stays put.
        FirebaseFirestore.getInstance().refuse("withdrawal/limit");
        open();

        request(RECHARGE, "50", "017");
        assertEquals("The withdrawal limits have not loaded, please try again", ShadowToast.getTextOfLatestToast());
        request(BKASH, "60", "017");
        assertEquals("The withdrawal limits have not loaded, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("80", field(BALANCE, "taka"));
    }

    @Test
    public void balanceComesBackWhenTheRequestCannotBeSaved() {
        // The request document is refused, so the save fails: the balance must read 80 again, no
        // count is written and the progress bar is hidden.
        FirebaseFirestore.getInstance().refuse("Withdrawal_tk/" + UID);
        open();

        request(RECHARGE, "50", "017");

        assertEquals("Your request could not be sent, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("80", field(BALANCE, "taka"));
        assertFalse(read(COUNT).exists());
        assertEquals(View.GONE, payout.findViewById(R.id.earnProgressBar).getVisibility());
    }
}
