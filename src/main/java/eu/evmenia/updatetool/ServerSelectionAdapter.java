/*
 * Supplies the stored server list to a spinner: getView draws the collapsed selection with only
 * the display name, while getDropDownView draws each open-list row with the name and an italic
 * URL, both in the shared typeface. The list is read from the database once in the constructor, so
 * later changes appear only in a new adapter. getUseAsDefaultServerPosition yields the index a
 * caller can preselect.
 */
package eu.evmenia.updatetool;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import eu.evmenia.updatetool.db.DatabaseHandler;
import eu.evmenia.updatetool.db.ServerDB;
import eu.evmenia.updatetool.utils.TypefaceProvider;

import java.util.ArrayList;

/**
 * Adapter required to show server list on select.
 */
public class ServerSelectionAdapter extends BaseAdapter implements SpinnerAdapter {

/* Variables */
	
	// utils
	private Context context = null;
	/**
	 * Snapshot read once in the constructor; every count, item and view method indexes into it.
	 */
	private ArrayList<ServerDB> serverList = null;
	
/* Constructor */
	
	public ServerSelectionAdapter(Context context) {
		this.context = context;

		// get list of configured servers
		serverList = DatabaseHandler.getInstance(context).getAllServers();
	}
	
/* Overridden methods */
	
	public int getCount() {
		return serverList.size();
	}

	public ServerDB getItem(int position) {
		// Only the upper bound is checked, so a position at or past the end gives null.
		return position < serverList.size()? serverList.get(position) : null;
	}

	public long getItemId(int position) {
		// The row id is the database primary key, or -1 for a position past the end.
		return position < serverList.size()? serverList.get(position).getPrimaryKey() : -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// get inflater
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// inflate and configure view
    	View serverView = inflater.inflate(R.layout.serverselection_selected, parent, false);
    	// Both item layouts use the same id for the name view, so the lookup is identical in the
    	// two methods.
    	TextView displayNameTextView = (TextView) serverView.findViewById(R.id.serverDisplayNameTextView);
    	displayNameTextView.setTypeface(TypefaceProvider.getInstance(context).getTypeface());
    	displayNameTextView.setText(serverList.get(position).getDisplayName());
		
		return serverView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// get inflater
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// inflate and configure view
    	View serverView = inflater.inflate(R.layout.serverselection_item, parent, false);
    	TextView displayNameTextView = (TextView) serverView.findViewById(R.id.serverDisplayNameTextView);
    	TextView urlTextView = (TextView) serverView.findViewById(R.id.serverUrlTextView);
    	Typeface typeface = TypefaceProvider.getInstance(context).getTypeface();
    	displayNameTextView.setTypeface(typeface);
    	// The URL uses the same typeface as the name, but in italic style to set it apart.
    	urlTextView.setTypeface(typeface, Typeface.ITALIC);
    	displayNameTextView.setText(serverList.get(position).getDisplayName());
    	urlTextView.setText(serverList.get(position).getUrl());
		
		return serverView;
	}
	
/* Public access methods */
	
	public int getUseAsDefaultServerPosition() {
		// Falls back to 0 when no server is flagged or the list is empty; otherwise the first
		// flagged index wins, e.g. flags false, true, true give 1.
		int position = 0;
		
		for (int i = 0; i < serverList.size(); i++){
			if(serverList.get(i).isUseAsDefault()){
				position = i;
				break;
			}
		}
		
		return position;
	}
}
