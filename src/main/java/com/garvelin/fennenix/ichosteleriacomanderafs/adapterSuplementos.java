/*
 * Shows a cursor of supplements with a check icon whose state is kept in lstSuplementos, not in
 * the cursor. A row is tied to its cSuplemento by matching the row's hidden id label against item
 * ids in a linear scan. setClick toggles the matched item and asks the list to redraw.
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

class adapterSuplementos extends SimpleCursorAdapter {
    public int sizeText = 10;
    /**
     * Shared with the caller by reference; toggles made here are visible through the caller's
     * list.
     */
    public List<cSuplemento> lstSuplementos;

    public adapterSuplementos(Context context, int layout, Cursor c, String[] from, int[] to, int flags, List<cSuplemento> lstSuplementos) {
        super(context, layout, c, from, to, flags);
        this.lstSuplementos = lstSuplementos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Throws NumberFormatException if the bound id text is empty or not numeric.
        long iId = Long.valueOf (((TextView) view.findViewById(R.id.lblSuplementoId)).getText().toString());
        int i=0;
        while (i<=lstSuplementos.size()-1 && lstSuplementos.get(i).id != iId) i++;

        ImageView imgCheck = (ImageView) view.findViewById(R.id.imgCheckSuplemento);
        if(lstSuplementos.get(i).seleccionado)
            imgCheck.setImageResource(R.drawable.ic_checked);
        else
            imgCheck.setImageResource(R.drawable.ic_unchecked);

        TextView lblSuplemento = (TextView) view.findViewById(R.id.lblSuplemento);
        lblSuplemento.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeText);

        return view;
    }

    public void setClick(long iId){
        int i=0;
        while (i<=lstSuplementos.size()-1 && lstSuplementos.get(i).id != iId) i++;

        // The flag is toggled in place and notifyDataSetChanged redraws the rows, so the icon
        // changes without a new cursor.
        lstSuplementos.get(i).seleccionado = !lstSuplementos.get(i).seleccionado;

        notifyDataSetChanged();
    }
}
