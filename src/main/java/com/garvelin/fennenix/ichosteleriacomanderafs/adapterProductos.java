/*
 * Renders product rows from a cursor and picks one arrow icon per row from four flag labels bound
 * by SimpleCursorAdapter. The flags are tested in a fixed priority: grouping, then subtype, then
 * combined, then menu. The plain icon is used when none of them reads "1". The product label's
 * text size comes from sizeText.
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

class adapterProductos extends SimpleCursorAdapter {
    public int sizeText = 10;

    public adapterProductos(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView txtAgrupacion = (TextView) view.findViewById(R.id.lblAgrupacion);
        TextView txtSubtipo = (TextView) view.findViewById(R.id.lblSubtipo);
        TextView txtComb = (TextView) view.findViewById(R.id.lblFamiliaCombinado);
        TextView txtMenu = (TextView) view.findViewById(R.id.lblEsMenu);
        ImageView imgFlecha = (ImageView) view.findViewById(R.id.imgFlecha);
        TextView lblProducto = (TextView) view.findViewById(R.id.lblProducto);

        // Earlier tests win, so a row with both the grouping and the menu flag at "1" gets the
        // grouped icon.
        if (txtAgrupacion.getText().equals("1")) {
            imgFlecha.setImageResource(R.drawable.ic_producto_agrupado);
        }else{
            if (txtSubtipo.getText().equals("1")) {
                imgFlecha.setImageResource(R.drawable.ic_producto_subtipo);
            }else {
                    // Reached only when neither grouping nor subtype is "1"; the combined flag is
                    // checked before the menu flag.
                    if (txtComb.getText().equals("1")) {
                        imgFlecha.setImageResource(R.drawable.ic_producto_combinado);
                    } else if (txtMenu.getText().equals("1")) {
                        imgFlecha.setImageResource(R.drawable.ic_producto_menu);
                    } else {
                        // Every path sets an icon, so a recycled view never keeps the icon of a
                        // previous row.
                        imgFlecha.setImageResource(R.drawable.ic_producto_normal);
                    }
                }
        }

        // Text size is in dip and is applied on each call, so a change to sizeText shows on the
        // next redraw.
        lblProducto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeText);

        return view;
    }
}
