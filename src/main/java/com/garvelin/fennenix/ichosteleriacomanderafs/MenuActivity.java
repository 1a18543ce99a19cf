/*
 * Lets the user fill one set menu, picked by the idProducto extra, by choosing how many of each
 * option to take in each course, and checks the counts before the screen may close. The course
 * shown is held in seccionActual; rellenarMenu loads its options from obriVikDatos into an
 * adapterMenu, whose rows call back into Mas, Menos and observaciones to change quantities and
 * notes. Each change is stored through obriVikDatos and followed by mostrarResumen, which rebuilds
 * the summary line. The arrow buttons move around a ring of courses, skipping those hidden in the
 * options menu. On first use the server's menu data for the active table is downloaded once and
 * stored.
 */
package com.garvelin.fennenix.ichosteleriacomanderafs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivik.fennenix.ichosteleriacomanderafs.R;
import com.garvelin.fennenix.bbdd.obriVikDatos;
import com.fennenix.icDialogos;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity {
    /**
     * Request code that lets onActivityResult tell a returning ObservacionesActivity apart from
     * other results.
     */
    private static final int ACTIVITY_OBSERVACIONES = 3;
    String idProducto;
    String descripcionProducto;
    private Cursor cursorMenuOpciones;
    private Cursor cursorMenuSeleccion;
    private obriVikDatos bd;
    /**
     * Course code on show: B, 0, 1, 2, P or C. It is set only by rellenarMenu and is passed to
     * every quantity and note call, so those calls write to the course on screen.
     */
    private String seccionActual="B";
    /**
     * Kept from onPrepareOptionsMenu so that the arrow buttons can read which courses are visible.
     * It stays null until the options menu has been prepared.
     */
    private Menu menuContextual;
    private adapterMenu scMenu = null;
    /**
     * These four fields carry the row, menu option, note slot and product chosen in
     * observaciones() to onActivityResult, which runs later, after ObservacionesActivity returns.
     */
    private int posicionObservaciones;
    private int idMenuObservaciones;
    private int numeroObservaciones;
    private String idProductoObservaciones;
    /**
     * Created in onCreate only when the server menus must be downloaded. The HTTP callbacks in
     * cargarMenuTpv use it to show progress.
     */
    private ProgressDialog Dialog;
    private ListView lst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ---------------------------------------------------------------------------------------------
        // listener de los botones de Items
        // ---------------------------------------------------------------------------------------------

        lst = (ListView)findViewById(R.id.lstMenus);
        // Tapping a row adds one unit of that option (see menuSeleccionado and Mas).
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuSeleccionado(view, position);
            }
        });

        // Opened before any query below and closed in onDestroy.
        bd = new obriVikDatos(this);
        bd.open();

        // Both extras are read without a null check, so the caller must pass idProducto and
        // descripcion.
        Bundle extras = getIntent().getExtras();
        idProducto = extras.getString("idProducto");
        descripcionProducto = extras.getString("descripcion");
        setTitle(descripcionProducto);

        ImageView btnAntes=(ImageView) findViewById(R.id.btnAntes);
        btnAntes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seccionAnterior();
            }
        });
        ImageView btnDespues=(ImageView) findViewById(R.id.btnDespues);
        btnDespues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seccionPosterior();
            }
        });
        ImageView btnBorra=(ImageView) findViewById(R.id.btnBorraTodo);
        btnBorra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                borrarTodo();
            }
        });
        ImageView btnOk=(ImageView) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cerrar();
            }
        });

        // The screen always opens on drinks (B), and the summary line is filled from the
        // quantities already stored.
        rellenarMenu("B");
        mostrarResumen();

        // The MENUTPVCARGADO setting is set to "1" after a good download, so the fetch runs only
        // while it is still "0". The dialog must exist before cargarMenuTpv, because its callbacks
        // show and dismiss it.
        if (bd.getConfiguracion("MENUTPVCARGADO").equals("0")) {
            Dialog = new ProgressDialog(this);
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            cargarMenuTpv();
        }
    }


    /**
     * Sends one asynchronous GET to port 6085 of the host stored as IP_SERVER, with the active
     * table number as the last path segment. There are no retries and the timeout is 3000 ms.
     */
    private void cargarMenuTpv() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization","Basic <BASIC_AUTH_CREDENTIALS>");
        client.setMaxRetriesAndTimeout(0,3000);
        String server=bd.getConfiguracion("IP_SERVER");
        client.get(MenuActivity.this, "http://" + server + ":6085/datasnap/rest/TPDAMethods/getMenus/" + String.valueOf(bd.getMesaActiva()),new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialog.setMessage("Recogiendo menús en el TPV...");
                Dialog.show();
                Dialog.setCancelable(false);
                Dialog.setCanceledOnTouchOutside(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Dialog.setMessage("Actualizando menús TPV...");
                String temp = new String(responseBody);

                try {
                    JSONObject dataJson = new JSONObject(temp);
                    bd.cargarMenusTpv(dataJson);
                    bd.setConfiguracion("MENUTPVCARGADO","1");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                }
                Dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Dialog.dismiss();
                icDialogos.showToastLargo(getApplicationContext(), "Error al recibir los datos de menús del TPV\r    \r" + String.valueOf(statusCode) + " " + e.toString());
            }
        });
    }

    /**
     * Steps back through the ring of courses until it finds one whose menu item is visible. If
     * none is visible the loop comes back to the current course and stops, so it cannot spin for
     * ever. Example: if 0 and 1 are hidden and 2 is on show, the steps are 1, 0, then B.
     */
    private void seccionAnterior() {
        String sec=queSeccionAntes(seccionActual);

        while(!seccionVisible(sec).isVisible() && !sec.equals(seccionActual)) {
            sec=queSeccionAntes(sec);
        }

        rellenarMenu(sec);
    }

    /**
     * Same walk as seccionAnterior, forward. The ring runs B, 0, 1, 2, P, C and back to B.
     * Example: from C with B hidden, it tries B and then stops at 0.
     */
    private void seccionPosterior() {
        String sec=queSeccionDespues(seccionActual);

        while(!seccionVisible(sec).isVisible() && !sec.equals(seccionActual)) {
            sec=queSeccionDespues(sec);
        }

        rellenarMenu(sec);
    }

    /**
     * The exact reverse of queSeccionDespues. Both switches must stay in step, or the two arrows
     * will walk different rings.
     */
    private String queSeccionAntes(String seccionActual) {
        switch (seccionActual)
        {
            case "C":return "P";
            case "2":return "1";
            case "1":return "0";
            case "0":return "B";
            case "B":return "C";
            case "P":return "2";
            // esto no se va a dar nuca
            default:return "";
        }
    }

    private String queSeccionDespues(String seccionActual) {
        switch (seccionActual)
        {
            case "0":return "1";
            case "1":return "2";
            case "2":return "P";
            case "B":return "0";
            case "C":return "B";
            case "P":return "C";
            // esto no se va a dar nuca
            default:return "";
        }
    }

    /**
     * Maps a course code to its options-menu item. Any unknown code falls back to the drinks item.
     */
    private MenuItem seccionVisible(String seccion) {
        switch (seccion)
        {
            case "C":return menuContextual.findItem(R.id.mnuCafes);
            case "2":return menuContextual.findItem(R.id.mnuSegundos);
            case "1":return menuContextual.findItem(R.id.mnuPrimeros);
            case "0":return menuContextual.findItem(R.id.mnuEntrantes);
            case "B":return menuContextual.findItem(R.id.mnuBebidas);
            case "P":return menuContextual.findItem(R.id.mnuPostres);

            default:return menuContextual.findItem(R.id.mnuBebidas);
        }
    }

    /**
     * Asks for confirmation first. On Si, every choice for this menu is deleted and then both the
     * list and the summary are reloaded. No reads or writes happen on No.
     */
    private void borrarTodo() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("¿Desea eliminar todas las selecciones de este menú?");
        alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                bd.menuBorrarTodo(idProducto);
                rellenarMenu(seccionActual);
                mostrarResumen();
            }
        });

        alertDialogBuilder.setNegativeButton("No",null);
        alertDialogBuilder.show(); // Muestra el Diálogo
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the obriVikDatos instance that made it.
        cursorMenuOpciones.close();
        bd.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menus, menu);
        return true;
    }

    /**
     * Shows only the courses that exist for this menu product. It is the only place that sets
     * menuContextual, which the arrow buttons then read.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuContextual=menu;
        menu.findItem(R.id.mnuBebidas).setVisible(bd.menuSeccionExiste(idProducto, "B"));
        menu.findItem(R.id.mnuEntrantes).setVisible(bd.menuSeccionExiste(idProducto, "0"));
        menu.findItem(R.id.mnuPrimeros).setVisible(bd.menuSeccionExiste(idProducto, "1"));
        menu.findItem(R.id.mnuSegundos).setVisible(bd.menuSeccionExiste(idProducto, "2"));
        menu.findItem(R.id.mnuPostres).setVisible(bd.menuSeccionExiste(idProducto, "P"));
        menu.findItem(R.id.mnuCafes).setVisible(bd.menuSeccionExiste(idProducto, "C"));
        return true;
    }

    /**
     * Reads the option's ids and quantity from labels in the tapped row. rellenarMenu binds these
     * labels to the cursor columns idmenuproducto, seccion_original and idproductomenu.
     */
    private void menuSeleccionado(View v,int position) {
        TextView datoID = (TextView) v.findViewById(R.id.lblID);
        TextView datoCantidad= (TextView) v.findViewById(R.id.lblCantidad);

        int idMenuProducto = Integer.valueOf(datoID.getText().toString());
        TextView datoSeccionOriginal= (TextView) v.findViewById(R.id.lblSeccionOriginal);
        TextView datoIdProductoMenu= (TextView) v.findViewById(R.id.lblIdProductoMenu);
        String idProductoMenu = datoIdProductoMenu.getText().toString();

        Mas(idMenuProducto, idProductoMenu,datoCantidad.getText().toString(),position,datoSeccionOriginal.getText().toString());
    }

    /**
     * Back, the home arrow (through onOptionsItemSelected) and the OK button all go through
     * sePuedeSalir, so the screen cannot close while the counts break the menu rules.
     */
    public void onBackPressed() {
        if (sePuedeSalir()) super.onBackPressed();
    }

    private void cerrar(){
        if (sePuedeSalir()) finish();
    }

    /**
     * A menu with nothing chosen may always close. Otherwise it compares the counts chosen here
     * with counts already on the server (the Tpv totals). The limit for drinks, desserts and
     * coffees is the firsts total; if there is no first course it is the seconds total. When both
     * courses exist, the firsts and seconds chosen here must also be equal. A menu with neither
     * course is never limited.
     */
    private boolean sePuedeSalir() {
        if (bd.menuProductoCantidad(idProducto)==0) return true;

        int cantidadMenuBebidas=bd.menuProductoSeccionCantidad(idProducto,"B");
        int cantidadMenuPrimeros=bd.menuProductoSeccionCantidad(idProducto,"1");
        int cantidadMenuSegundos=bd.menuProductoSeccionCantidad(idProducto,"2");
        int cantidadMenuPostres=bd.menuProductoSeccionCantidad(idProducto,"P");
        int cantidadMenuCafes=bd.menuProductoSeccionCantidad(idProducto,"C");

        // Cantidad menú tpv
        int cantidadTpvBebidas=bd.menuProductoSeccionCantidadTpv(idProducto,"B");
        int cantidadTpvPrimeros=bd.menuProductoSeccionCantidadTpv(idProducto,"1");
        int cantidadTpvSegundos=bd.menuProductoSeccionCantidadTpv(idProducto,"2");
        int cantidadTpvPostres=bd.menuProductoSeccionCantidadTpv(idProducto,"P");
        int cantidadTpvCafes=bd.menuProductoSeccionCantidadTpv(idProducto,"C");

        // primeros de su menú + primeros del tpv
        int primerosTotal=cantidadMenuPrimeros+cantidadTpvPrimeros;
        // segundos de su menú + segundos del tpv
        int segundosTotal=cantidadMenuSegundos+cantidadTpvSegundos;

        int bebidasTotal=cantidadMenuBebidas+cantidadTpvBebidas;
        int postresTotal=cantidadMenuPostres+cantidadTpvPostres;
        int cafesTotal=cantidadMenuCafes+cantidadTpvCafes;

        boolean seccionSegundos=bd.menuSeccionExiste(idProducto, "2");
        boolean seccionPrimeros=bd.menuSeccionExiste(idProducto, "1");

        // The firsts-equal-seconds rule only applies once something is chosen in either course.
        // Example: 0 and 0 passes, but 2 firsts and 1 second fails.
        if (seccionPrimeros && seccionSegundos) {
            if (cantidadMenuPrimeros+cantidadMenuSegundos>0) {
                if (cantidadMenuPrimeros!=cantidadMenuSegundos) {
                    icDialogos.showToast(MenuActivity.this, "ERROR!!! Deben haber los mismos PRIMEROS que SEGUNDOS");
                    return false;
                }
            }

            // A course is only checked if something was chosen in it here. The allowed number
            // shown is the limit minus what the server already has. Example: 2+1 firsts make 3;
            // 2+2 drinks make 4, which is more than 3, so the toast says at most 3-2 = 1 drink.
            if (cantidadMenuBebidas>0 && bebidasTotal>primerosTotal) {
                icDialogos.showToast(MenuActivity.this,"ERROR!!! Puede pedir como MÁXIMO " + String.valueOf(primerosTotal-cantidadTpvBebidas) + " BEBIDAS");
                return false;
            }
            if (cantidadMenuPostres>0 && postresTotal>primerosTotal) {
                icDialogos.showToast(MenuActivity.this,"ERROR!!! Puede pedir como MÁXIMO " + String.valueOf(primerosTotal-cantidadTpvPostres) + " POSTRES");
                return false;
            }
            if (cantidadMenuCafes>0 && cafesTotal>primerosTotal) {
                icDialogos.showToast(MenuActivity.this,"ERROR!!! Puede pedir como MÁXIMO " + String.valueOf(primerosTotal-cantidadTpvCafes) + " CAFÉS");
                return false;
            }
        } else {
            if (seccionPrimeros) {
                if (cantidadMenuBebidas>0 && bebidasTotal>primerosTotal) {
                    icDialogos.showToast(MenuActivity.this,"ERROR!!! Puede pedir como MÁXIMO " + String.valueOf(primerosTotal-cantidadTpvBebidas) + " BEBIDAS");
                    return false;
                }
                if (cantidadMenuPostres>0 && postresTotal>primerosTotal) {
                    icDialogos.showToast(MenuActivity.this,"ERROR!!! Puede pedir como MÁXIMO " + String.valueOf(primerosTotal-cantidadTpvPostres) + " POSTRES");
                    return false;
                }
                if (cantidadMenuCafes>0 && cafesTotal>primerosTotal) {
                    icDialogos.showToast(MenuActivity.this,"ERROR!!! Puede pedir como MÁXIMO " + String.valueOf(primerosTotal-cantidadTpvCafes) + " CAFÉS");
                    return false;
                }
            } else {
                // With no first course, the seconds total takes the place of the firsts total as
                // the limit.
                if (seccionSegundos) {
                    if (cantidadMenuBebidas>0 && bebidasTotal>segundosTotal) {
                        icDialogos.showToast(MenuActivity.this,"ERROR!!! Puede pedir como MÁXIMO " + String.valueOf(segundosTotal-cantidadTpvBebidas) + " BEBIDAS");
                        return false;
                    }
                    if (cantidadMenuPostres>0 && postresTotal>segundosTotal) {
                        icDialogos.showToast(MenuActivity.this,"ERROR!!! Puede pedir como MÁXIMO " + String.valueOf(segundosTotal-cantidadTpvPostres) + " POSTRES");
                        return false;
                    }
                    if (cantidadMenuCafes>0 && cafesTotal>segundosTotal) {
                        icDialogos.showToast(MenuActivity.this,"ERROR!!! Puede pedir como MÁXIMO " + String.valueOf(segundosTotal-cantidadTpvCafes) + " CAFÉS");
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each course item just reloads the list for that code. Returning false for other ids
        // leaves them to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.mnuBebidas:
                rellenarMenu("B");
                return true;

            case R.id.mnuEntrantes:
                rellenarMenu("0");
                return true;

            case R.id.mnuPrimeros:
                rellenarMenu("1");
                return true;

            case R.id.mnuSegundos:
                rellenarMenu("2");
                return true;

            case R.id.mnuCafes:
                rellenarMenu("C");
                return true;

            case R.id.mnuPostres:
                rellenarMenu("P");
                return true;

            default:
                break;
        }

        return false;
    }

    // Rellena el menu con los datos de la sección que queremos mostrar
    private void rellenarMenu(String Seccion) {
        // Set first, so the adapter fields below and later Mas and Menos calls use the new course.
        seccionActual =Seccion;

        // Ponemos el nombre de la sección
        TextView edtSeccion = (TextView)findViewById(R.id.edtSeccion);
        switch (Seccion)
        {
            case "B":edtSeccion.setText("BEBIDAS ");break;
            case "0":edtSeccion.setText("ENTRANTES ");break;
            case "1":edtSeccion.setText("PRIMEROS ");break;
            case "2":edtSeccion.setText("SEGUNDOS ");break;
            case "C":edtSeccion.setText("CAFES ");break;
            case "P":edtSeccion.setText("POSTRES ");break;
            default:break;
        }

        // The old cursor is closed before it is replaced, so only one options cursor stays open.
        if (cursorMenuOpciones != null) cursorMenuOpciones.close();
        cursorMenuOpciones = bd.selectMenuOpciones(idProducto, Seccion);
        // Column-to-view pairs, matched by position. idproductomenu appears twice because both
        // lblIdProducto and lblIdProductoMenu show it. menuSeleccionado reads ids back from these
        // labels.
        String[] from = new String[] { "descripcion","idmenuproducto","idproductomenu","idobservaciontipo","seccion_original","idproductomenu" };
        int[] to = new int[] { R.id.lblProducto,R.id.lblID , R.id.lblIdProducto,R.id.lblIdObservacionTipo,R.id.lblSeccionOriginal,R.id.lblIdProductoMenu};

        try {
            // prepare the list of all records
            scMenu = new adapterMenu(this, R.layout.row_menu, cursorMenuOpciones, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
            // Text size comes from the TEXTSIZE setting, 24 if it is not set. Any exception while
            // building or setting up the adapter is printed and not thrown.
            scMenu.sizeText = Integer.valueOf(bd.getConfiguracion("TEXTSIZE","24"));
            scMenu.bd=bd;
            scMenu.seccionActual=seccionActual;
            scMenu.oMenuActivity=this;
        } catch (Exception e) {
            e.printStackTrace();
        }

        lst.setAdapter(scMenu);
    }


    /**
     * CantidadActual is the text in the row's quantity label, where "-" means none yet. The new
     * amount is one more than that: "-" gives 1, and "2" gives 3. The new amount is stored for the
     * current course, keeping the option's original course, and then the row label and the summary
     * are updated.
     */
    public void Mas(int idMenuProducto,String idProductoMenu,String CantidadActual,int position, String seccionOriginal) {
        int Cantidad=1;

        if (!CantidadActual.equals("-")) Cantidad+=Integer.valueOf(CantidadActual);

        bd.menuSeleccion(idProducto, idProductoMenu, idMenuProducto, seccionActual, seccionOriginal,Cantidad);
        View item = scMenu.getView(position, null, lst);
        TextView Cantidadtxt=(TextView)item.findViewById(R.id.lblCantidad);
        Cantidadtxt.setText(String.valueOf(Cantidad));

        scMenu.notifyDataSetChanged();
        mostrarResumen();
    }

    /**
     * Does nothing at "-", since there is nothing to take away. Otherwise the note slot whose
     * number is the old quantity is blanked before the lower quantity is stored. Example: going
     * from 3 to 2 clears note 3. When the quantity reaches 0, the label goes back to "-".
     */
    public void Menos(int idMenuProducto,String CantidadActual,int position) {
        if (CantidadActual.equals("-")) return;

        int Cantidad=Integer.valueOf(CantidadActual)-1;

        bd.menuSeleccionObservaciones(idProducto,idMenuProducto,seccionActual,"",Cantidad+1);
        bd.menuSeleccion(idProducto, "", idMenuProducto, seccionActual,"", Cantidad);
        View item = scMenu.getView(position, null, lst);
        TextView Cantidadtxt=(TextView)item.findViewById(R.id.lblCantidad);

        if (Cantidad==0) Cantidadtxt.setText("-");
        else Cantidadtxt.setText(String.valueOf(Cantidad));

        scMenu.notifyDataSetChanged();
        mostrarResumen();
    }

    /**
     * Saves the context in the fields above, then opens ObservacionesActivity with the current
     * text of note slot numeroObs and the note type id. The answer arrives in onActivityResult.
     */
    public void observaciones(int idMenuProducto,int position,int numeroObs,int idObservacionesTipo,String idProductoMenu) {
        idMenuObservaciones=idMenuProducto;
        posicionObservaciones=position;
        numeroObservaciones=numeroObs;
        idProductoObservaciones=idProductoMenu;

        String Observaciones=bd.menuObservacion(idMenuProducto, seccionActual, numeroObs);
        Bundle bundle = new Bundle();
        bundle.putString("observaciones", Observaciones);
        bundle.putLong("idObservacion", idObservacionesTipo);

        Intent i = new Intent(this, ObservacionesActivity.class);
        i.putExtras(bundle);
        startActivityForResult(i, ACTIVITY_OBSERVACIONES);
    }

    /**
     * A cancelled result changes nothing. With RESULT_OK, the returned text is stored in the saved
     * slot. Slots 1 to 5 match labels lblObs1 to lblObs5, and empty text is shown as "Sin
     * observaciones".
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_OBSERVACIONES) {
            if (resultCode == RESULT_OK) {
                String Observaciones=data.getExtras().getString("observaciones").toString();
                bd.menuSeleccionObservaciones(idProducto,idMenuObservaciones,seccionActual,Observaciones,numeroObservaciones);
                View item = scMenu.getView(posicionObservaciones, null, lst);

                TextView observaciontxt=null;
                switch (numeroObservaciones)
                {
                    case 1:observaciontxt=(TextView) item.findViewById(R.id.lblObs1);break;
                    case 2:observaciontxt=(TextView) item.findViewById(R.id.lblObs2);break;
                    case 3:observaciontxt=(TextView) item.findViewById(R.id.lblObs3);break;
                    case 4:observaciontxt=(TextView) item.findViewById(R.id.lblObs4);break;
                    case 5:observaciontxt=(TextView) item.findViewById(R.id.lblObs5);break;
                }

                if (Observaciones.equals(""))
                    observaciontxt.setText("Sin observaciones");
                else
                    observaciontxt.setText(Observaciones);

                scMenu.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a line such as "2.BEBIDAS - 1.PRIMEROS" in the fixed order B, 0, 1, 2, P, C. It skips
     * courses with no choices and adds " - " only after the first piece. When nothing is chosen
     * the label is empty.
     */
    private void mostrarResumen() {
        int cantidadMenuBebidas=bd.menuProductoSeccionCantidad(idProducto,"B");
        String resumen="";
        if (cantidadMenuBebidas>0) {
            resumen= String.valueOf(cantidadMenuBebidas) + ".BEBIDAS";
        }

        int cantidadMenuEntrantes=bd.menuProductoSeccionCantidad(idProducto,"0");
        if (cantidadMenuEntrantes>0) {
            if (!resumen.equals("")) resumen+=" - ";
            resumen+=String.valueOf(cantidadMenuEntrantes) + ".ENTRANTES";
        }

        int cantidadMenuPrimeros=bd.menuProductoSeccionCantidad(idProducto,"1");
        if (cantidadMenuPrimeros>0) {
            if (!resumen.equals("")) resumen+=" - ";
            resumen+=String.valueOf(cantidadMenuPrimeros) + ".PRIMEROS";
        }

        int cantidadMenuSegundos=bd.menuProductoSeccionCantidad(idProducto,"2");
        if (cantidadMenuSegundos>0) {
            if (!resumen.equals("")) resumen+=" - ";
            resumen+=String.valueOf(cantidadMenuSegundos) + ".SEGUNDOS";
        }
        int cantidadMenuPostres=bd.menuProductoSeccionCantidad(idProducto,"P");
        if (cantidadMenuPostres>0) {
            if (!resumen.equals("")) resumen+=" - ";
            resumen+=String.valueOf(cantidadMenuPostres) + ".POSTRES";
        }
        int cantidadMenuCafes=bd.menuProductoSeccionCantidad(idProducto,"C");
        if (cantidadMenuCafes>0) {
            if (!resumen.equals("")) resumen+=" - ";
            resumen+=String.valueOf(cantidadMenuCafes) + ".CAFES";
        }

        TextView txt;
        txt=(TextView)findViewById(R.id.lblResumen);
        txt.setText(resumen);
    }

    /**
     * Scans the whole cursor for the row whose idmenuproducto matches and returns its index. A
     * missing id also gives 0, the same as the first row. The scan moves the shared
     * cursorMenuOpciones, so callers must not depend on where that cursor was before.
     */
    private int posicionMenu(int idMenuProducto) {
        int Posicion = 0;
        boolean Encontrado=false;
        int columnIndex=cursorMenuOpciones.getColumnIndex("idmenuproducto");

        for (cursorMenuOpciones.moveToFirst();!cursorMenuOpciones.isAfterLast();cursorMenuOpciones.moveToNext()) {
            if (cursorMenuOpciones.getInt(columnIndex) == idMenuProducto) {
                Encontrado = true;
                break;
            } else Posicion++;
        }

        if (Encontrado) return Posicion;
        else return 0;
    }
}
