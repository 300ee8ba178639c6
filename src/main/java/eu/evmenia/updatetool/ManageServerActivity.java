/*
 * Shows the list of configured servers beside a form for creating or editing one, and writes the
 * form's result to the database. onCreate binds every view in loadElements before the button
 * listeners and the list adapter are set up, because all of them dereference those fields. The
 * list adapter and the activity share the form: the adapter is handed the form layout, and the
 * save handler asks it for the server in editing to choose between updating that record and
 * inserting a new one. Add, save and abort each call discardData, which resets the form fields and
 * the adapter's editing reference.
 */
package eu.evmenia.updatetool;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import eu.evmenia.updatetool.db.DatabaseHandler;
import eu.evmenia.updatetool.db.ServerDB;
import eu.evmenia.updatetool.utils.TypefaceProvider;
import eu.evmenia.updatetool.utils.Utils;

/**
 * Manages servers.
 */
public class ManageServerActivity extends Activity {

/* Variables */

	// UI-elements
	private ImageView logoImageView                     = null;
	private ImageButton backImageButton                 = null;
	private ImageButton addServerImageButton            = null;
	private ListView serverListView                     = null;
	/**
	 * Container of the create/edit form: add makes it VISIBLE, while a successful save or abort
	 * sets it GONE; the list adapter also receives it.
	 */
	private LinearLayout configureServerLinearLayout    = null;
	private EditText serverDisplayNameEditText          = null;
	private EditText serverUrlEditText                  = null;
	private CheckBox serverUseAsDefaultCheckBox         = null;
	private Button saveServerButton                     = null;
	private Button abortServerButton                    = null;

	// services and utilities
	private ServerlistAdapter serverlistAdapter         = null;
	
/* Events */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before loadElements, or findViewById finds nothing and every view
		// field stays null.
		setContentView(R.layout.manage_server);
		
		// prepare ui-elements
		loadElements();
		// The handlers use serverlistAdapter, which is assigned only below, but they run only on
		// clicks after onCreate returns, so the adapter is set by then.
		configureBackButton();
		configureAddServerButton();
		configureSaveServerButton();
		configureAbortServerButton();
		
		// configure list-view for servers
		serverlistAdapter = new ServerlistAdapter(this, configureServerLinearLayout);
		serverListView.setAdapter(serverlistAdapter);
		
		// utility methods
		Utils.configureKeepDisplayOnForActivity(this, this);
		// Walks the whole view tree from the content root so every view of this layout gets the
		// shared typeface.
		Utils.recursiveApplyFont(findViewById(android.R.id.content).getRootView(), TypefaceProvider.getInstance(this).getTypeface());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not only on creation, so the task description is set again each
		// time the activity returns to the foreground.
		Utils.changeTaskDescription(this, getString(R.string.app_name), R.drawable.app_icon, android.R.style.Theme_NoTitleBar_Fullscreen);
	}
	
/* Methods */
	
	// gets a reference to all ui-elements used in this activity
	private void loadElements(){
		logoImageView                = (ImageView) findViewById(R.id.logoImageView);
		backImageButton              = (ImageButton) findViewById(R.id.backImageButton);
		addServerImageButton         = (ImageButton) findViewById(R.id.addServerImageButton);
		serverListView               = (ListView) findViewById(R.id.serverListView);
		configureServerLinearLayout  = (LinearLayout) findViewById(R.id.configureServerLinearLayout);
		serverDisplayNameEditText    = (EditText) findViewById(R.id.serverDisplayNameEditText);
		serverUrlEditText            = (EditText) findViewById(R.id.serverUrlEditText);
		serverUseAsDefaultCheckBox   = (CheckBox) findViewById(R.id.serverUseAsDefaultCheckBox);
		saveServerButton             = (Button) findViewById(R.id.saveServerButton);
		abortServerButton            = (Button) findViewById(R.id.abortServerButton);
	}
	
	// configures behavior for back-button
	private void configureBackButton(){
		backImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes only this activity and returns to whichever one started it.
				finish();
			}
		});
	}
	
	// configures behavior for add server button
	private void configureAddServerButton() {
		addServerImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// remove information about server that may be in editing
				discardData();
				
				// show interface to enter server
				configureServerLinearLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	// configures behavior for save server button
	private void configureSaveServerButton() {
		saveServerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields must hold at least one character; whitespace counts, so a name of "
				// " passes, while a URL of "" shows the incomplete-data toast.
				if ((serverDisplayNameEditText.getText() != null) && (serverDisplayNameEditText.getText().length() != 0) &&
					(serverUrlEditText.getText() != null) && (serverUrlEditText.getText().length() != 0)) {
					
					// update or add server
					ServerDB serverInEditing = serverlistAdapter.getServerInEditing();
					// A non-null server means an existing record is being edited and is updated in
					// place; null means the form holds a new server.
					if (serverInEditing != null) {
						serverInEditing.setDisplayName(serverDisplayNameEditText.getText().toString());
						serverInEditing.setUrl(serverUrlEditText.getText().toString());
						serverInEditing.setUseAsDefault(serverUseAsDefaultCheckBox.isChecked());
						// The record is written before discardData, because discardData clears
						// both the text fields and the adapter's editing reference that this
						// branch reads.
						DatabaseHandler.getInstance(ManageServerActivity.this).updateServer(serverInEditing);
						discardData();
						configureServerLinearLayout.setVisibility(View.GONE);
						// Refresh comes last so the list reflects the row just written.
						serverlistAdapter.updateAndNotify();
					}
					else {
						// The values are read from the fields here, before discardData below
						// empties them.
						ServerDB server = new ServerDB(	serverDisplayNameEditText.getText().toString(),
														serverUrlEditText.getText().toString(),
														serverUseAsDefaultCheckBox.isChecked(),
														false);
						DatabaseHandler.getInstance(ManageServerActivity.this).addServer(server);
						discardData();
						configureServerLinearLayout.setVisibility(View.GONE);
						serverlistAdapter.updateAndNotify();
					}
				}
				else {
					// The form stays open with its entered values so the user can complete it.
					Toast.makeText(ManageServerActivity.this, R.string.dataIncomplete, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	// configures behavior for abort server button
	private void configureAbortServerButton() {
		abortServerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Abort writes nothing; it only resets the form and hides it.
				discardData();
				configureServerLinearLayout.setVisibility(View.GONE);
			}
		});
	}
	
	// resets variables and data related to server currently being edited or created
	private void discardData(){
		// forget server in editing and reset ui
		serverlistAdapter.clearServerInEditing();
		// Clearing to empty text and an unchecked box puts the form in the state the add button
		// expects for a new server.
		serverDisplayNameEditText.setText("");
		serverUrlEditText.setText("");
		serverUseAsDefaultCheckBox.setChecked(false);
		// Fields and checkbox are re-enabled so the form is editable after every reset, whatever
		// state it was left in.
		serverDisplayNameEditText.setEnabled(true);
		serverUrlEditText.setEnabled(true);
		serverUseAsDefaultCheckBox.setEnabled(true);
	}
}
