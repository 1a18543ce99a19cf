/*
 * Binds each product row through SimpleCursorAdapter, then picks the row's arrow icon from its
 * hidden labels and applies the text size held in sizeText.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

class adapterAgrupacion extends SimpleCursorAdapter {
	
	/**
	 * Product text size in dip, applied on every getView call; a caller can change it before the
	 * list draws.
	 */
	public int sizeText = 10;  
	
	public adapterAgrupacion(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		      
		View view = super.getView(position, convertView, parent);
		      
		ImageView icono = (ImageView) view.findViewById(R.id.imgFlecha);
		
		TextView lblSubtipo = ((TextView)view.findViewById(R.id.lblSubtipo));
		
		// A subtype value of "1" takes precedence; otherwise a combined value of "0" gives the
		// normal icon and any other value the combined one.
		if( lblSubtipo.getText().equals("1") )
			 icono.setImageResource(R.drawable.ic_producto_subtipo);
		else { 
			TextView lblCombinado = ((TextView)view.findViewById(R.id.lblFamiliaCombinadoAgrupacion));
			if( lblCombinado.getText().equals("0") )
				 icono.setImageResource(R.drawable.ic_producto_normal);
			else
				icono.setImageResource(R.drawable.ic_producto_combinado);
		}
		  
		TextView edtProducto = ((TextView)view.findViewById(R.id.lblProductoAgrupacion));
		edtProducto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeText);

		return view;	      
	}  
		
}
