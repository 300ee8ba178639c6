/*
 * Non-cancellable progress dialog in the app's dialog theme, showing an indeterminate progress bar
 * tinted turquoise and a status line that callers update with setStatus.
 */
package eu.evmenia.updatetool;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class InstallationDialog extends Dialog {
    private TextView installationStatusTextView = null;
    private Context context = null;

    public InstallationDialog(Context context) {
        super(context, R.style.Theme_UpdateTool_Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installation_dialog);

        // Get status text view
        installationStatusTextView = (TextView) findViewById(R.id.installationStatusTextView);
        // Set not cancelable
        setCancelable(false);
        // Neither back nor a tap outside closes it, so it stays until the code that showed it
        // dismisses it.
        setCanceledOnTouchOutside(false);
        // Coloring progress bar
        ProgressBar installationProgressBar = (ProgressBar) findViewById(R.id.installationProgressBar);
        installationProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.turquoise), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The text view is looked up in onCreate, which runs when the dialog is first created or
     * shown, so call this only after that.
     */
    public void setStatus(String status) {
        installationStatusTextView.setText(status);
    }
}
