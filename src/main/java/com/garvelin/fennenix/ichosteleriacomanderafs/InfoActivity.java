/*
 * Shows, read-only, the lines the TPV holds for one table. onCreate titles the screen with the
 * "mesa" extra, parses the "datos" extra as JSON, and hands the first array inside "result" to
 * adapterJSONArray to fill the list.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists what the TPV holds for a table: the extra "datos" is the getVentaMesa answer,
 * {"result":[[{CANTIDAD, DESCRIPCION, SUPLEMENTOS, OBSERVACIONES}, ...]]}.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        setTitle("Mesa " + extras.getString("mesa"));

        // If the text is not valid JSON or lacks that nested array, the exception is only printed
        // and the list gets no adapter.
        try {
            JSONObject jsVenta = new JSONObject(extras.getString("datos"));
            ((ListView) findViewById(R.id.lstLista)).setAdapter(new adapterJSONArray(this, jsVenta.getJSONArray("result").getJSONArray(0)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
