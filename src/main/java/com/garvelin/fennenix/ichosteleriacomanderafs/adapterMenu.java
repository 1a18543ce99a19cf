/*
 * Binds the items of one menu section and overlays the quantity and observations stored for each.
 * For every row getView reads the item id from lblID, asks menuCantidad for its count in
 * seccionActual, colors the row by that count and shows up to five observation labels taken from
 * menuObservacion. Taps on an observation label or on the minus button go to the MenuActivity held
 * in oMenuActivity with the row's id and position. bd, seccionActual and oMenuActivity must be set
 * before the list draws, since getView uses them directly.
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
import com.garvelin.fennenix.bbdd.obriVikDatos;

class adapterMenu extends SimpleCursorAdapter {

    public int sizeText = 10;
    public String seccionActual;
    public MenuActivity oMenuActivity;
    public obriVikDatos bd;

    public adapterMenu(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);

        TextView lblProducto = ((TextView)view.findViewById(R.id.lblProducto));
        lblProducto.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeText);

        TextView lblID = ((TextView)view.findViewById(R.id.lblID));
        final TextView lblCantidad = (TextView)view.findViewById(R.id.lblCantidad);
        final int idMenu = Integer.valueOf(lblID.getText().toString());
        TextView lblSeccionOriginal = ((TextView)view.findViewById(R.id.lblSeccionOriginal));

        TextView lblObs1 = (TextView)view.findViewById(R.id.lblObs1);
        TextView lblObs2 = (TextView)view.findViewById(R.id.lblObs2);
        TextView lblObs3 = (TextView)view.findViewById(R.id.lblObs3);
        TextView lblObs4 = (TextView)view.findViewById(R.id.lblObs4);
        TextView lblObs5 = (TextView)view.findViewById(R.id.lblObs5);

        final TextView lblIdProducto  = (TextView)view.findViewById(R.id.lblIdProducto);

        // All five labels are hidden first because a recycled view may still show labels from
        // another row.
        lblObs1.setVisibility(View.GONE);
        lblObs2.setVisibility(View.GONE);
        lblObs3.setVisibility(View.GONE);
        lblObs4.setVisibility(View.GONE);
        lblObs5.setVisibility(View.GONE);

        int nCantidad = bd.menuCantidad(idMenu, seccionActual);

        // Rows with no quantity show "-", and get a different background when lblSeccionOriginal
        // is not empty.
        if( nCantidad == 0 ) {
            lblCantidad.setText("-");

            if( lblSeccionOriginal.getText().toString().equals("") )
                view.setBackgroundColor(Color.parseColor("#ffffff"));
            else
                view.setBackgroundColor(Color.parseColor("#c2c2d6"));
            lblProducto.setTextColor(Color.parseColor("#000000"));
            lblCantidad.setTextColor(Color.parseColor("#000000"));
        }
        else {
            lblCantidad.setText(String.valueOf(nCantidad) );
            view.setBackgroundColor(Color.parseColor("#001eff"));
            lblProducto.setTextColor(Color.parseColor("#ffffff"));
            lblCantidad.setTextColor(Color.parseColor("#ffffff"));

            Boolean bSigue = true;
            final TextView lblIdObservacionTipo = (TextView)view.findViewById(R.id.lblIdObservacionTipo);

            // Only five observation labels exist, so the count is capped at 5.
            if( nCantidad > 5 )
                nCantidad = 5;

            // Stops after the first empty observation, which reads "Sin observaciones"; e.g.
            // quantity 3 with observation 1 set and 2 empty shows label 1 as " ** " plus its text,
            // label 2 as "Sin observaciones" and keeps label 3 hidden.
            for(int j=1; j<=nCantidad && bSigue; j++) {

                String sObs = bd.menuObservacion(idMenu, seccionActual, j);
                final int iObservacion = j;
                TextView lblObs;

                switch(j) {
                    case 1: lblObs = lblObs1; break;
                    case 2: lblObs = lblObs2; break;
                    case 3: lblObs = lblObs3; break;
                    case 4: lblObs = lblObs4; break;
                    default: lblObs = lblObs5;
                }

                lblObs.setVisibility(View.VISIBLE);

                // j is copied into iObservacion so each label reports its own index, together with
                // the observation type and product id read from the row.
                lblObs.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        oMenuActivity.observaciones(idMenu, position, iObservacion, Integer.valueOf(lblIdObservacionTipo.getText().toString()), lblIdProducto.getText().toString() );
                    }
                });

                if( sObs.equals("") ) { //si no hay mas
                    bSigue = false;
                    lblObs.setText("Sin observaciones");
                }
                else
                    lblObs.setText(" ** " + sObs);
            }
        }

        ImageView imgBorrar = (ImageView) view.findViewById(R.id.btnMenos);
        // The quantity text is passed as shown, so a row with no quantity sends "-".
        imgBorrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                oMenuActivity.Menos(idMenu, lblCantidad.getText().toString(), position);
            }
        });

        return view;
    }

}
