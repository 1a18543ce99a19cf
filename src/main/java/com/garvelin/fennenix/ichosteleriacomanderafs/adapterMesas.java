/*
 * Binds table rows from a cursor through SimpleCursorAdapter, then restyles each row and wires its
 * three image buttons. Each button passes the row's lblID text to a method on the owning
 * MesasActivity, so oMesaActivity must be assigned before any row button is tapped. The row
 * background follows the lblocupada value, and the table label takes its size from sizeText.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

class adapterMesas extends SimpleCursorAdapter {
    /**
     * Set by the caller after construction; the click listeners read this field when tapped, not
     * when the view is built.
     */
    public MesasActivity oMesaActivity;
    /**
     * Text size in dip, applied to the table label on every getView call, so a change shows on the
     * next redraw.
     */
    public int sizeText = 10;

    public adapterMesas(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // super.getView does the cursor-to-view binding first, so the labels read below already
        // hold this row's values.
        View view = super.getView(position, convertView, parent);
        TextView lblMesa = (TextView) view.findViewById(R.id.lblMesa);
        TextView lblOcupada = (TextView) view.findViewById(R.id.lblocupada);
        final TextView lblID = (TextView) view.findViewById(R.id.lblID);

        lblMesa.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeText);
        // Only the exact text "1" paints the row red; any other value, including empty, sets
        // black, which also clears a red background left on a recycled view.
        if(lblOcupada.getText().toString().equals("1")){
            view.setBackgroundColor(Color.parseColor("#ff1c1c"));
        }else{
            view.setBackgroundColor(Color.parseColor("#000000"));
        }

        ImageView btnMensage = (ImageView) view.findViewById(R.id.btnMensage);
        ImageView btnInfo = (ImageView) view.findViewById(R.id.btnInfo);
        ImageView btnImpresora = (ImageView) view.findViewById(R.id.btnImpresora);

        // Listeners are set again on every call so a recycled view drops the handlers of its
        // earlier row; lblID is read at click time, giving the id now bound to that view.
        btnMensage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oMesaActivity.enviarMensaje(lblID.getText().toString());
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oMesaActivity.pedirInfo(lblID.getText().toString());
            }
        });

        btnImpresora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oMesaActivity.imprimirPretiquet(lblID.getText().toString());
            }
        });

        return view;
    }
}
