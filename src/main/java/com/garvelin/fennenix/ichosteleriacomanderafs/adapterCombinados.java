/*
 * Cursor adapter that lets SimpleCursorAdapter bind each row and then sets the text size of the
 * row's lblProductoCombinado label to sizeText in dip.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

class adapterCombinados extends SimpleCursorAdapter {

    /**
     * Read on each getView call, so a new value applies to rows drawn afterwards; it stays 10
     * until the caller sets it.
     */
    public int sizeText = 10;

    public adapterCombinados(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.lblProductoCombinado)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeText);
        return view;
    }
}
