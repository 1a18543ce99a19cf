/*
 * Shows a JSONArray of order items in a list, one row_info row per JSONObject filled from its
 * CANTIDAD, DESCRIPCION, SUPLEMENTOS and OBSERVACIONES strings. Item ids are the positions
 * themselves, and a null or empty array reports the adapter as empty.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class adapterJSONArray extends BaseAdapter {
	Context oContext;
    JSONArray oData;

    public adapterJSONArray(Context oContext, JSONArray data) {
		this.oContext = oContext;
		this.oData = data;
	}

	@Override
	public int getCount() {
		return oData.length();
	}

	/**
	 * Returns null when the entry at arg0 is missing or is not a JSONObject.
	 */
	@Override
	public Object getItem(int arg0) {
        try {
            return oData.getJSONObject(arg0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

    @Override
    public boolean isEmpty() {
        if( (oData == null) || (oData.length() == 0) )
            return true;
        else
            return false;
    }

	/**
	 * Inflates a fresh row on every call rather than reusing convertView. Each key is read in its
	 * own try block, so a missing SUPLEMENTOS or OBSERVACIONES leaves only that label as inflated
	 * while the others are still filled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater)
		oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.row_info, parent, false);
		
		TextView lblCantidad = (TextView)view.findViewById(R.id.lblCantidad);
		TextView lblProducto = (TextView)view.findViewById(R.id.lblProducto);
		TextView lblSuplementos = (TextView)view.findViewById(R.id.lblSuplementos);
		TextView lblObservaciones = (TextView)view.findViewById(R.id.lblObservaciones);
		JSONObject oJSON = null;
		
		try {
			oJSON = (JSONObject) oData.get(position);
			lblCantidad.setText(oJSON.getString("CANTIDAD"));
            lblProducto.setText(oJSON.getString("DESCRIPCION"));
		} catch (JSONException e) { 
			e.printStackTrace(); 
		}

        try {
            lblSuplementos.setText(oJSON.getString("SUPLEMENTOS"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            lblObservaciones.setText(oJSON.getString("OBSERVACIONES"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
	}

	
	
}
