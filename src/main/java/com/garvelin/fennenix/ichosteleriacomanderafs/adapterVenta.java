/*
 * Renders sale lines from a cursor and decorates each row from public fields the caller sets.
 * idActual marks one line with an arrow, alPrimeros lists line ids whose rows show a total
 * quantity from ventaCantidadTotal, and the order tag text comes from getConfiguracion. bd must be
 * set before any row with order 1 to 3, or any row listed in alPrimeros, is drawn. Lines with an
 * id of 10000 or more get the menu background and show their observations text as HTML.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;

import java.util.ArrayList;

class adapterVenta extends SimpleCursorAdapter {
    public obriVikDatos bd;
    /**
     * With the default -1 no row is marked, unless a line id itself parses to -1.
     */
    public long idActual = -1;
    /**
     * Matched against String.valueOf of the parsed line id, so entries must be plain decimal
     * strings such as "42".
     */
    public ArrayList<String> alPrimeros= new ArrayList<String>();

    private static final String colorPrimero = "#6be4ff";
    private static final String colorSegundo = "#fffb93";
    private static final String colorTercero = "#ffa8a8";

    public adapterVenta(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ImageView imgFlecha = (ImageView) view.findViewById(R.id.imgFlecha);
        TextView lblIdLinea = (TextView) view.findViewById(R.id.lblIdLinea);
        // Fallback when the label does not parse; 99999 is also at least 10000, so such a row
        // takes the menu branch below.
        long iIdLinea = 99999;
        try {iIdLinea = Long.valueOf(lblIdLinea.getText().toString());}catch (Exception e){}

        if(iIdLinea == idActual) {
            imgFlecha.setImageResource(R.drawable.ic_producto_normal);
        }else
            imgFlecha.setImageResource(R.drawable.ic_vacio);

        TextView lblCantidadTotal = (TextView) view.findViewById(R.id.lblCantidadTotal);

        int iAux = alPrimeros.indexOf(String.valueOf(iIdLinea));
        if (iAux > -1) {
            TextView lblIdProducto = (TextView) view.findViewById(R.id.lblIdProducto);
            TextView lblIdProductoCombinado = (TextView) view.findViewById(R.id.lblIdProductoCombinado);
            TextView lblSubtipo = (TextView) view.findViewById(R.id.lblSubtipo);
            // Long.valueOf on the subtype label throws if that label is empty or not a number.
            long iCantidadTotal = bd.ventaCantidadTotal(lblIdProducto.getText().toString(),
                    lblIdProductoCombinado.getText().toString(),
                    Long.valueOf(lblSubtipo.getText().toString()));

            lblCantidadTotal.setText(String.valueOf(iCantidadTotal));
        }else
            lblCantidadTotal.setText("   ");


        TextView lblIdOrden = (TextView) view.findViewById(R.id.lblIdOrden);
        TextView lblOrden = (TextView) view.findViewById(R.id.lblOrden);

        // A String switch: any value other than "1", "2" or "3", including empty, hides the tag
        // with GONE so it takes no space.
        switch (lblIdOrden.getText().toString()){
            case "1":
                lblOrden.setText(bd.getConfiguracion("SIGLA1"));
                lblOrden.setBackgroundColor(Color.parseColor(colorPrimero));
                lblOrden.setVisibility(View.VISIBLE);
                break;
            case "2":
                lblOrden.setText(bd.getConfiguracion("SIGLA2"));
                lblOrden.setBackgroundColor(Color.parseColor(colorSegundo));
                lblOrden.setVisibility(View.VISIBLE);
                break;
            case "3":
                lblOrden.setText(bd.getConfiguracion("SIGLA3"));
                lblOrden.setBackgroundColor(Color.parseColor(colorTercero));
                lblOrden.setVisibility(View.VISIBLE);
                break;
            default:
                lblOrden.setText("");
                lblOrden.setVisibility(View.GONE);
                break;
        }
        TextView lblSuplementos = (TextView) view.findViewById(R.id.lblSuplementos);
        TextView lblObservaciones = (TextView) view.findViewById(R.id.lblObservaciones);

        // Menu lines (id >= 10000) show their HTML detail in place of supplements
        if(iIdLinea>=10000){
            // The observations text is parsed as HTML and shown in the supplements label, and the
            // arrow and total are hidden for these lines.
            view.setBackgroundResource(R.drawable.background_ventamenu);
            lblSuplementos.setText(Html.fromHtml(lblObservaciones.getText().toString()));
            lblSuplementos.setVisibility(View.VISIBLE);
            lblObservaciones.setVisibility(View.GONE);
            imgFlecha.setVisibility(View.GONE);
            lblCantidadTotal.setVisibility(View.GONE);
        }else {
            // Both branches set every visibility and background explicitly, because a recycled
            // view may come from the other kind of line.
            view.setBackgroundResource(R.drawable.background_venta);
            imgFlecha.setVisibility(View.VISIBLE);
            lblCantidadTotal.setVisibility(View.VISIBLE);
            // Empty supplement or observation labels are collapsed so plain lines do not show
            // blank rows.
            if (lblSuplementos.getText().toString().equals(""))
                lblSuplementos.setVisibility(View.GONE);
            else
                lblSuplementos.setVisibility(View.VISIBLE);

            if (lblObservaciones.getText().toString().equals(""))
                lblObservaciones.setVisibility(View.GONE);
            else
                lblObservaciones.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
