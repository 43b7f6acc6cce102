/*
 * Checks the math quiz screen, seeded with income "1" and balance "5". The helper answer types
 * text into the input and taps the check button, and the helper number reads an operand shown on
 * screen. A correct answer pays 0.02, giving "1.02" and "5.02". An empty or wrong answer shows its
 * own toast and changes neither value.
 */
package com.alnovel.alnovel.Work;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.alnovel.alnovel.AppTestBase;
import com.alnovel.alnovel.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MathActivityTest extends AppTestBase {
    private MathActivity math;

    @Before
    public void openMath() {
        put(TODAY_INCOME, "income", "1");
        put(BALANCE, "taka", "5");
        math = Robolectric.buildActivity(MathActivity.class).setup().get();
        idle();
    }

    /**
     * Integer.parseInt throws NumberFormatException if the TextView holds anything but a whole
     * number.
     */
    private int number(int id) {
        return Integer.parseInt(((TextView) math.findViewById(id)).getText().toString());
    }

    private void answer(String answer) {
        ((EditText) math.findViewById(R.id.gotInput)).setText(answer);
        math.findViewById(R.id.checkResult).performClick();
    }

    @Test
    public void rightAnswerAndWatchedVideoPay() {
        // The answer is built from the two displayed operands, so the test passes whatever numbers
        // the screen drew.
        answer(String.valueOf(number(R.id.sum1) + number(R.id.sum2)));
        assertEquals("Your answer is correct", ShadowToast.getTextOfLatestToast());
        // The correct-answer toast is checked before idle; the payment and its toast are expected
        // only after it.
        idle();

        assertEquals("1.02", field(TODAY_INCOME, "income"));
        assertEquals("5.02", field(BALANCE, "taka"));
        assertEquals("Congratulations, taka has been added to your account", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAndWrongAnswersPayNothing() {
        answer("");
        assertEquals("Please enter an answer", ShadowToast.getTextOfLatestToast());
        // Adding 1 to the true sum gives an answer that is always wrong.
        answer(String.valueOf(number(R.id.sum1) + number(R.id.sum2) + 1));
        assertEquals("Your answer is incorrect", ShadowToast.getTextOfLatestToast());
        idle();

        assertEquals("1", field(TODAY_INCOME, "income"));
        assertEquals("5", field(BALANCE, "taka"));
    }
}
