/*
 * Shows a yes/no dialog with no title and a message, and reports which button was pressed to an
 * optional listener. The message is given to the constructor and put into the layout in onCreate.
 * The listener can be set or replaced with setAskDialogListener at any time before a button is
 * pressed. Either button calls the matching listener method first and then dismisses the dialog,
 * so the dialog closes even when no listener is set.
 */
package ir.dordarix.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.dordarix.app.R;

/**
 * Dialog for asking some information and user selection asks based on that information.
 * this dialog has two buttons and a message box
 * yes button  used to apply user selection
 * no button  used for user cancellation
 * message used to hold description for user
 */
public class AskDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView informationDialogBoxMessage;
    private String informationDialogBoxText;
    private AskDialogListener askDialogListener;

    public AskDialog(Context context, String informationDialogBoxText) {
        super(context);
        this.informationDialogBoxText = informationDialogBoxText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android rejects
        // the request with an exception once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ask_dialog_layout);
        Button yesButton = (Button) findViewById(R.id.yes_button);
        Button noButton = (Button) findViewById(R.id.no_button);
        informationDialogBoxMessage = (TextView) findViewById(R.id.information_dialog_box_message);
        // With a null message, the layout's own text stays in place.
        if (informationDialogBoxText != null) {
            informationDialogBoxMessage.setText(informationDialogBoxText);
        }
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so the listener is called while the dialog is still
        // showing.
        if (v.getId() == R.id.yes_button) {
            if (askDialogListener != null)
                askDialogListener.positiveAnswer();
            dismiss();
        } else if (v.getId() == R.id.no_button) {
            if (askDialogListener != null)
                askDialogListener.negativeAnswer();
            dismiss();
        }
    }

    public AskDialogListener getAskDialogListener() {
        return askDialogListener;
    }

    public void setAskDialogListener(AskDialogListener askDialogListener) {
        this.askDialogListener = askDialogListener;
    }

    public interface AskDialogListener {
        void positiveAnswer();

        void negativeAnswer();
    }
}
