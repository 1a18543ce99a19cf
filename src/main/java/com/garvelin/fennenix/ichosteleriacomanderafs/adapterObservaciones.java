/*
 * Shows a cursor of observations with a checked or unchecked icon, but the checked state lives in
 * lstObservaciones rather than in the cursor. Each row's hidden id label is matched by a linear
 * scan to the cObservacion with the same id. setClick flips that item's flag and calls
 * notifyDataSetChanged, so the next getView draws the new icon.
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

import java.util.List;

class adapterObservaciones extends SimpleCursorAdapter {
    public int sizeText = 10;
    /**
     * Selection state shared with the caller; the constructor keeps the same list reference it is
     * given.
     */
    public List<cObservacion> lstObservaciones;

    public adapterObservaciones(Context context, int layout, Cursor c, String[] from, int[] to, int flags, List<cObservacion> lstobservaciones) {
        super(context, layout, c, from, to, flags);
        lstObservaciones = lstobservaciones;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Long.valueOf throws NumberFormatException if the id label is empty or not a number.
        long iId = Long.valueOf (((TextView) view.findViewById(R.id.lblObservacionId)).getText().toString());
        int i=0;
        while (i<=lstObservaciones.size()-1 && lstObservaciones.get(i).id != iId) i++;

        ImageView imgCheck = (ImageView) view.findViewById(R.id.imgCheckObservacion);
        if(lstObservaciones.get(i).seleccionado)
            imgCheck.setImageResource(R.drawable.ic_checked);
        else
            imgCheck.setImageResource(R.drawable.ic_unchecked);

        TextView lblObservacion = (TextView) view.findViewById(R.id.lblObservacion);
        lblObservacion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeText);

        return view;
    }

    public void setClick(long iId){
        int i=0;
        while (i<=lstObservaciones.size()-1 && lstObservaciones.get(i).id != iId) i++;

        lstObservaciones.get(i).seleccionado = !lstObservaciones.get(i).seleccionado;

        // Makes the list rebind its visible rows, and getView then reads the flipped flag.
        notifyDataSetChanged();
    }
}
