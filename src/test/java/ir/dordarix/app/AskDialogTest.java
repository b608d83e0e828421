/*
 * One Robolectric test covers both dialog buttons in turn. For each, it builds a fresh AskDialog
 * on a newly launched main activity and records listener callbacks in a list. It then checks the
 * shown message, that exactly the matching callback fired, and that the dialog closed.
 */
package ir.dordarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import ir.dordarix.app.Dialog.AskDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AskDialogTest {

    @Test
    public void eachButtonGivesItsAnswerAndDismisses() {
        // buttons and expected are paired by index: yes_button must give "yes" and no_button must
        // give "no".
        int[] buttons = {R.id.yes_button, R.id.no_button};
        String[] expected = {"yes", "no"};
        for (int i = 0; i < buttons.length; i++) {
            // A new list for each round keeps an answer from the earlier button out of the next
            // check.
            final List<String> answers = new ArrayList<>();
            AskDialog dialog = new AskDialog(MainActivityTest.launchMain(), "Remove this app?");
            dialog.setAskDialogListener(new AskDialog.AskDialogListener() {
                @Override
                public void positiveAnswer() {
                    answers.add("yes");
                }

                @Override
                public void negativeAnswer() {
                    answers.add("no");
                }
            });
            dialog.show();
            TextView message = dialog.findViewById(R.id.information_dialog_box_message);
            assertEquals("Remove this app?", message.getText().toString());

            dialog.findViewById(buttons[i]).performClick();
            // Comparing against a one-element list proves that exactly one callback fired, and
            // that it was the right one.
            assertEquals(Collections.singletonList(expected[i]), answers);
            assertFalse(dialog.isShowing());
        }
    }
}
