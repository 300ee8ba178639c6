/*
 * Fills a list view with the stored update servers and lets the user delete a server or start
 * editing one. The constructor loads the rows from the DatabaseHandler singleton, and getView
 * inflates one row per position. Each row shows the default marker, hides the delete button for
 * preconfigured servers, and wires the edit and delete buttons. Edit copies the chosen server into
 * the caller's configuration panel and records it in serverInEditing, which getServerInEditing
 * exposes. A confirmed delete removes the database row and calls updateAndNotify, which reloads
 * the list, clears the edit state and redraws.
 */
package eu.evmenia.updatetool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.evmenia.updatetool.db.DatabaseHandler;
import eu.evmenia.updatetool.db.ServerDB;
import eu.evmenia.updatetool.utils.TypefaceProvider;

import java.util.ArrayList;

public class ServerlistAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<ServerDB> serverList = null;
    /**
     * Panel supplied by the caller; editServer fills its name, URL and default fields and then
     * makes it visible.
     */
    private LinearLayout configureServerLinearLayout = null;
    /**
     * The server whose values were last copied into the panel, or null when none; every reload
     * through updateAndNotify resets it.
     */
    private ServerDB serverInEditing = null;

    public ServerlistAdapter(Context context, LinearLayout configureServerLinearLayout) {
        this.context = context;
        this.configureServerLinearLayout = configureServerLinearLayout;
        // A snapshot of the table taken at construction; later database changes show up only after
        // updateAndNotify reloads it.
        this.serverList = DatabaseHandler.getInstance(context).getAllServers();
    }

    @Override
    public int getCount() {
        return serverList.size();
    }

    @Override
    public ServerDB getItem(int position) {
        // A position at or past the end gives null instead of throwing; a negative position is not
        // checked here.
        if (position < serverList.size()) {
            return serverList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row's database primary key serves as the item id; -1 marks a position past the end.
        if (position < serverList.size()) {
            return serverList.get(position).getPrimaryKey();
        } else {
            return -1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and convertView is not reused.
        View serverInListView =  inflater.inflate(R.layout.serverlist_item, parent, false);

        TextView serverDisplayNameTextView =
                (TextView) serverInListView.findViewById(R.id.serverDisplayNameTextView);
        TextView serverUrlTextView =
                (TextView) serverInListView.findViewById(R.id.serverUrlTextView);
        ImageView serverUseAsDefaultImageView =
                (ImageView) serverInListView.findViewById(R.id.serverUseAsDefaultImageView);
        ImageButton serverEditButton =
                (ImageButton) serverInListView.findViewById(R.id.serverEditImageButton);
        ImageButton serverDeleteButton =
                (ImageButton) serverInListView.findViewById(R.id.serverDeleteImageButton);

        Typeface typeface = TypefaceProvider.getInstance(context).getTypeface();

        serverDisplayNameTextView.setTypeface(typeface);

        serverUrlTextView.setTypeface(typeface, Typeface.ITALIC);

        // Captured as final so the delete dialog, shown later, still deletes the server that this
        // row displayed.
        final ServerDB server = serverList.get(position);

        serverDisplayNameTextView.setText(server.getDisplayName());

        serverUrlTextView.setText(server.getUrl());

        if (server.isUseAsDefault()) {
            serverUseAsDefaultImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the icon keeps its space in the row.
            serverUseAsDefaultImageView.setVisibility(View.INVISIBLE);
        }

        if (server.isPreconfigured()) {
            // Preconfigured servers get no delete button; deleteServer in the database also
            // refuses them.
            serverDeleteButton.setVisibility(View.INVISIBLE);
        } else {
            serverDeleteButton.setVisibility(View.VISIBLE);
        }

        serverEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position, not the server, so editServer reads serverList at click
                // time and relies on the list being unchanged since the row was drawn.
                editServer(position);
            }
        });

        serverDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(context, R.style.Theme_UpdateTool_Dialog);
                // The message is the localized prompt, with the server's display name on the next
                // line.
                builder.setMessage(
                        context.getString(R.string.deleteServerMessage) + "\n" + server.getDisplayName());

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by primary key; if this server was the default, the database
                        // hands the default flag to the first preconfigured server.
                        DatabaseHandler.getInstance(context).deleteServer(server.getPrimaryKey());
                        dialog.dismiss();
                        // Reloads after the delete so the removed row disappears and any edit in
                        // progress is dropped.
                        updateAndNotify();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        return serverInListView;
    }

    public void updateAndNotify() {
        // Replaces the list wholesale with a new query result, so older ServerDB objects no longer
        // belong to it.
        serverList = DatabaseHandler.getInstance(context).getAllServers();
        clearServerInEditing();

        notifyDataSetChanged();
    }

    public ServerDB getServerInEditing() {
        return serverInEditing;
    }

    public void clearServerInEditing() {
        this.serverInEditing = null;
    }

    /**
     * Marks the server at this position as being edited and loads its display name, URL and
     * default flag into the panel's inputs.
     */
    private void editServer(int position) {
        serverInEditing = serverList.get(position);

        ((TextView) configureServerLinearLayout.findViewById(R.id.serverDisplayNameEditText)).
                setText(serverInEditing.getDisplayName());
        ((TextView) configureServerLinearLayout.findViewById(R.id.serverUrlEditText)).
                setText(serverInEditing.getUrl());

        ((CheckBox) configureServerLinearLayout.findViewById(R.id.serverUseAsDefaultCheckBox)).
                setChecked(serverInEditing.isUseAsDefault());

        // Preconfigured servers keep their name and URL locked, and only the default checkbox
        // stays editable; for other servers all three inputs are enabled.
        if (serverInEditing.isPreconfigured()) {
            ((TextView) configureServerLinearLayout.findViewById(R.id.serverDisplayNameEditText)).
                    setEnabled(false);

            ((TextView) configureServerLinearLayout.findViewById(R.id.serverUrlEditText)).
                    setEnabled(false);

            ((CheckBox) configureServerLinearLayout.findViewById(R.id.serverUseAsDefaultCheckBox)).
                    setEnabled(true);
        } else {
            ((TextView) configureServerLinearLayout.findViewById(R.id.serverDisplayNameEditText)).
                    setEnabled(true);

            ((TextView) configureServerLinearLayout.findViewById(R.id.serverUrlEditText)).
                    setEnabled(true);

            ((CheckBox) configureServerLinearLayout.findViewById(R.id.serverUseAsDefaultCheckBox)).
                    setEnabled(true);
        }

        // The panel is shown only after its fields hold the selected server's values.
        configureServerLinearLayout.setVisibility(View.VISIBLE);
    }
}
