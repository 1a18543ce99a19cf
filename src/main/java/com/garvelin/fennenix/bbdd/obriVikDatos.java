/*
 * Keeps a local SQLite copy of a point-of-sale catalogue and of the order being taken, and turns
 * that order into JSON. A caller builds the object and calls open() to get the read and write
 * handles. It then feeds server responses to the cargar methods: each one reads the first inner
 * array of "result", empties its table and refills it. Lookup methods return Cursors, many with
 * the key aliased to _id, and the venta methods add, clone, edit and delete rows of the linias
 * table. Settings such as the active table, section and sort order are key/value rows in
 * configuracion and steer most queries.
 */
package com.garvelin.fennenix.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class obriVikDatos {

	// Nombres de las Tablas
	public static final String table_SECCIONES = "secciones";
	/**
	 * Products live in the table named articulos. Each agrupados row stores, in idarticulo, the
	 * same IDTPVARTICULOS value that the parent product has as its id.
	 */
	public static final String table_PRODUCTOS = "articulos";
	public static final String table_AGRUPADOS = "agrupados";
	public static final String table_FAMILIASCOMBINADAS = "familiascombinadas";
	public static final String table_SUBTIPO = "subtipo";
	public static final String table_OBSERVACIONES = "observaciones";
	public static final String table_SUPLEMENTOS = "suplementos";
	/**
	 * Lines of the sale in progress; ventaIniciar empties this table together with the menu
	 * selections.
	 */
	public static final String table_LINIAS = "linias";
	public static final String table_MENUDETALLE = "menudetalle";
	public static final String table_MENUSELECCION = "menuseleccion";
	public static final String table_MENUTPV = "menutpv";
	public static final String table_MESAS = "mesas";
	public static final String table_SALONES = "salones";
	public static final String table_RESERVAS = "reservas";
	public static final String table_CONFIGURACION = "configuracion";
	public static final String table_MENSAJES = "mensajes";	
	
	// Comunes
	public static final String cSALONES_ID = "id";
	/**
	 * Column names shared by several tables hold the same text: every *_ID here is "id" and
	 * *_DESCRIPCION is "descripcion". A constant named for one table therefore also matches the
	 * column of that name in another table.
	 */
	public static final String cSALONES_DESCRIPCION = "descripcion";
	public static final String cMESAS_ID = "id";
	public static final String cMESAS_IDSALON = "idsalon";
	/**
	 * Tables are looked up, marked and reported by idobjetoventa throughout this class, never by
	 * the id column, which cargarMesas does not fill.
	 */
	public static final String cMESAS_IDOBJETOVENTA = "idobjetoventa";
	public static final String cMESAS_OCUPADA = "ocupada";	
	public static final String cMESAS_COMENSALES = "comensales";	
	public static final String cMESAS_DESCRIPCION = "descripcion";
	public static final String cSECCIONES_ID = "id";
	public static final String cSECCIONES_ORDEN = "orden";
	public static final String cSECCIONES_DESCRIPCION = "descripcion";
	public static final String cPRODUCTOS_ID = "id";
	public static final String cPRODUCTOS_SECCION = "idseccion";
	public static final String cPRODUCTOS_IDPRODUCTO = "idproducto";
	public static final String cPRODUCTOS_DESCRIPCION = "descripcion";
	public static final String cPRODUCTOS_PVP = "pvp";
	public static final String cPRODUCTOS_ORDEN = "orden";
	public static final String cPRODUCTOS_AGRUPACION = "agrupacion";
	public static final String cPRODUCTOS_ENBLANCO = "en_blanco";
	public static final String cPRODUCTOS_ESSUPLEMENTO = "es_suplemento";
	public static final String cPRODUCTOS_ESMENU = "es_menu";
	public static final String cAGRUPADOS_ID = "id";
	public static final String cAGRUPADOS_IDARTICULO = "idarticulo";
	public static final String cAGRUPADOS_IDPRODUCTO = "idproducto";
	public static final String cAGRUPADOS_DESCRIPCION = "descripcion";
	public static final String cAGRUPADOS_PVP = "pvp";
	public static final String cAGRUPADOS_ORDEN = "orden";
	public static final String cAGRUPADOS_ESSUPLEMENTO = "es_suplemento";
	public static final String cFAMILIASCOMBINADAS_ID = "id";
	public static final String cFAMILIASCOMBINADAS_IDFAMILIACOMBINADA = "idfamiliacombinada";
	public static final String cFAMILIASCOMBINADAS_IDPRODUCTO = "idproducto";
	public static final String cFAMILIASCOMBINADAS_DESCRIPCION = "descripcion";
	public static final String cFAMILIASCOMBINADAS_ORDEN = "orden";
	public static final String cSUBTIPO_ID = "id";
	public static final String cSUBTIPO_IDPRODUCTO = "idproducto";
	public static final String cSUBTIPO_DESCRIPCION = "descripcion";
	public static final String cSUBTIPO_PVP = "pvp";
	public static final String cSUBTIPO_ORDEN = "orden";
	public static final String cOBSERVACIONES_ID = "id";
	public static final String cOBSERVACIONES_IDOBSERVACIONTIPO = "idobservaciontipo";
	public static final String cOBSERVACIONES_OBSERVACION = "observacion";	
	public static final String cSUPLEMENTOS_ID = "id";
	public static final String cSUPLEMENTOS_SUPLEMENTO = "suplemento";
	public static final String cSUPLEMENTOS_IDSUPLEMENTOTIPO = "idsuplementotipo";
	public static final String cSUPLEMENTOS_IMPORTE = "importe";
	public static final String cLINIAS_ID = "id";
	public static final String cLINIAS_DESCRIPCION = "descripcion";
	public static final String cLINIAS_CANTIDAD = "cantidad";
	public static final String cLINIAS_IDPRODUCTO = "idproducto";
	public static final String cLINIAS_IDPRODUCTOCOMBINADO = "idproductocombinado";
	public static final String cLINIAS_IDPRODUCTOSUB = "idproductosub";
	public static final String cLINIAS_DESCRIPCIONFORZADA = "descripcion_forzada";
	public static final String cLINIAS_ESSUPLEMENTO = "es_suplemento";
	public static final String cLINIAS_OBSERVACIONES = "observaciones";
	public static final String cLINIAS_SUPLEMENTOIDS = "suplemento_ids";
	public static final String cLINIAS_SUPLEMENTODESCRIPCIONES = "suplemento_descripciones";
	public static final String cLINIAS_ESMENU = "esmenu";
	public static final String cLINIAS_ESSUPLEMENTOMENU = "essuplementomenu";
	public static final String cLINIAS_IDOBSERVACION = "idobservacion";
	public static final String cLINIAS_IDSUPLEMENTOTIPO = "idsuplementotipo";
	public static final String cLINIAS_ORDEN = "orden";
	/**
	 * The product column for the observation type is named idobservaciontipo, the same name the
	 * constant of agrupados uses.
	 */
	public static final String cPRODUCTOS_IDOBSERVACION = "idobservaciontipo";
	public static final String cPRODUCTOS_IDFAMILIACOMBINADO = "idfamiliacombinado";
	public static final String cPRODUCTOS_TIENESUBTIPO = "tienesubtipo";
	public static final String cPRODUCTOS_PEDIROBSERVACIONES = "pedirobservaciones";
	public static final String cPRODUCTOS_IDSUPLEMENTOTIPO = "idsuplementotipo";
	public static final String cAGRUPADOS_IDOBSERVACION = "idobservaciontipo";
	public static final String cAGRUPADOS_IDFAMILIACOMBINADO = "idfamiliacombinado";
	public static final String cAGRUPADOS_TIENESUBTIPO = "tienesubtipo";
	public static final String cAGRUPADOS_PEDIROBSERVACIONES = "pedirobservaciones";
	public static final String cAGRUPADOS_IDSUPLEMENTOTIPO = "idsuplementotipo";
	public static final String cMENUDETALLE_ID = "id";
	public static final String cMENUDETALLE_IDPRODUCTO = "idproducto";
	public static final String cMENUDETALLE_ORDEN = "orden";
	public static final String cMENUDETALLE_SECCION = "seccion";
	public static final String cMENUDETALLE_SECCION_ORIGINAL = "seccion_original";
	public static final String cMENUDETALLE_IDPRODUCTOMENU = "idproductomenu";
	public static final String cMENUDETALLE_IDMENUPRODUCTO = "idmenuproducto";
	public static final String cMENUDETALLE_DESCRIPCION = "descripcion";
	public static final String cMENUDETALLE_IDOBSERVACIONTIPO = "idobservaciontipo";
	public static final String cMENUDETALLE_SUPLEMENTO = "suplemento";
	public static final String cMENUSELECCION_IDPRODUCTO = "idproducto";
	public static final String cMENUSELECCION_SECCION = "seccion";
	public static final String cMENUSELECCION_SECCION_ORIGINAL = "seccion_original";
	public static final String cMENUSELECCION_IDPRODUCTOMENU = "idproductomenu";
	public static final String cMENUSELECCION_IDMENUPRODUCTO = "idmenuproducto";
	public static final String cMENUSELECCION_CANTIDADREGISTRADA = "cantidadregistrada";
	public static final String cMENUSELECCION_CANTIDADSELECCION = "cantidadseleccion";
	public static final String cMENUSELECCION_CANTIDADTOTAL = "cantidadtotal";
	public static final String cMENUSELECCION_OBS1 = "obs1";	
	public static final String cMENUSELECCION_OBS2 = "obs2";	
	public static final String cMENUSELECCION_OBS3 = "obs3";
	public static final String cMENUSELECCION_OBS4 = "obs4";
	public static final String cMENUSELECCION_OBS5 = "obs5";
	public static final String cMENUTPV_CANTIDAD = "cantidad";
	public static final String cMENUTPV_IDPRODUCTO = "idproducto";
	public static final String cMENUTPV_SECCION = "seccion";
	public static final String cRESERVAS_ID = "id";
	public static final String cRESERVAS_DIAHORA = "diahora";
	public static final String cRESERVAS_COMENSALES = "comensales";
	public static final String cRESERVAS_NOMBRE = "nombre";
	public static final String cRESERVAS_TELEFONO = "telefono";
	public static final String cRESERVAS_CERRADA = "cerrada";
	public static final String cRESERVAS_COMENTARIO = "comentario";
	public static final String cRESERVAS_IDOBJETOVENTA = "idobjetoventa";
	public static final String cCONFIGURACION_ID = "id";
	public static final String cCONFIGURACION_VALOR = "valor";
	/**
	 * Keys of the rows in configuracion, written through setConfiguracion and read back through
	 * the getConfiguracion overloads.
	 */
	public static final String cCONFIGURACION_VALUE_IP = "IP_SERVER";
	public static final String cCONFIGURACION_VALUE_TERMINAL = "TERMINAL";
	public static final String cCONFIGURACION_VALUE_CLAVE = "CLAVE";
	public static final String cCONFIGURACION_VALUE_MESAACTIVA = "MESA_ACTIVA";
	public static final String cCONFIGURACION_VALUE_SECCIONACTIVA = "SECCION_ACTIVA";
	public static final String cCONFIGURACION_VALUE_PRODUCTOSORDEN = "PRODUCTOS_ORDEN";
	public static final String cCONFIGURACION_VALUE_AGRUPACIONORDEN = "AGRUPACION_ORDEN";
	public static final String cCONFIGURACION_VALUE_COMBINADOORDEN = "COMBINADO_ORDEN";
	public static final String cCONFIGURACION_VALUE_AGRUPACION_SALIR = "S";
	public static final String cCONFIGURACION_VALUE_AGRUPACION_VOLVER = "R";
	public static final String cCONFIGURACION_VALUE_SEGUNDOS = "SEGUNDOS";
	public static final String cCONFIGURACION_VALUE_REINTENTOS = "REINTENTOS";
	public static final String cCONFIGURACION_VALUE_SALA = "IDSALA";
	public static final String cCONFIGURACION_VALUE_HAYSUPLEMENTOS = "HAYSUPLEMENTOS";
	public static final String cCONFIGURACION_VALUE_MENUTPVCARGADO = "MENUTPVCARGADO";
	public static final String cCONFIGURACION_VALUE_TEXTSIZE = "TEXTSIZE";
	public static final String cCONFIGURACION_VALUE_COMENSALES = "COMENSALES";
	public static final String cCONFIGURACION_VALUE_FAMILIAS_TODAS = "FAMILIAS_TODAS";
	public static final String cCONFIGURACION_VALUE_CONTRACLAVE = "CONTRACLAVE";
	public static final String cCONFIGURACION_VALUE_CONTRACLAVE_REAL = "CONTRACLAVEREAL";
	public static final String cCONFIGURACION_VALUE_RESERVAS = "RESERVAS";
	public static final String cCONFIGURACION_VALUE_MEDIDAPOSICION = "MEDIDAPOSICION";	
	/**
	 * Filled by cargarOrdenes from the first row of its response.
	 */
	public static final String cCONFIGURACION_VALUE_PLATO1_TEXTO = "TEXTO1";
	public static final String cCONFIGURACION_VALUE_PLATO1_SIGLA = "SIGLA1";
	public static final String cCONFIGURACION_VALUE_PLATO2_TEXTO = "TEXTO2";
	public static final String cCONFIGURACION_VALUE_PLATO2_SIGLA = "SIGLA2";
	public static final String cCONFIGURACION_VALUE_PLATO3_TEXTO = "TEXTO3";
	public static final String cCONFIGURACION_VALUE_PLATO3_SIGLA = "SIGLA3";	
	public static final String cMENSAJES_ID = "id";
	public static final String cMENSAJES_IDCENTRO = "idcentro";
	public static final String cMENSAJES_CENTRO = "centro";
	public static final String cMENSAJES_MENSAJE = "mensaje";
	

	/**
	 * Builds the database connections; created in the constructor and used only by open().
	 */
	private obriVikHelper dbHelper;
	/**
	 * Handle for every insert, update, delete and execSQL in this class; it is null until open()
	 * runs.
	 */
	private SQLiteDatabase dbW;
	/**
	 * Handle for every query and rawQuery in this class; it is null until open() runs.
	 */
	private SQLiteDatabase dbR;
	private final Context mCtx;

	public obriVikDatos(Context ctx) {
		this.mCtx = ctx;
		dbHelper = new obriVikHelper(mCtx);
	}

	/**
	 * Must run before any other data method, since each of them dereferences dbW or dbR. It
	 * returns this so that construction and opening can be chained in one expression.
	 */
	public obriVikDatos open() throws SQLException {
		dbW = dbHelper.getWritableDatabase();
		dbR = dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Closes both handles. Called before open(), it throws NullPointerException because the fields
	 * are still null.
	 */
	public void close() {
		dbW.close();
		dbR.close();
	}	

	/**
	 * Works as an upsert on the id key. The update runs first, and the insert follows only when
	 * the update matched no row, so a key holds one row as long as this method is its only writer.
	 * Example: setConfiguracion("TERMINAL", "3") rewrites an existing TERMINAL row, or inserts one
	 * on the first call.
	 */
	public void setConfiguracion(String clave, String valor) {
		ContentValues VC = new ContentValues();
		VC.put(cCONFIGURACION_ID, clave);
		VC.put(cCONFIGURACION_VALOR, valor);
		if (dbW.update(table_CONFIGURACION, VC, cCONFIGURACION_ID + " = ?", new String[] { String.valueOf(clave) }) == 0) {
			dbW.insert(table_CONFIGURACION, null, VC);
		}
	}
	
	/**
	 * Returns "" when the key is missing, which is why callers test equals("") for "not set". The
	 * cursor is closed on both paths.
	 */
	public String getConfiguracion(String clave) {
		Cursor c = dbR.query(table_CONFIGURACION, new String[] {cCONFIGURACION_VALOR },cCONFIGURACION_ID + " = ?" ,new String[] { clave } , null, null, null, null);
		String v = "";
		if (c.moveToFirst()) {
			v = c.getString(0);
		}
		c.close();
		return v;
	}
	
	/**
	 * The default is returned only when the key is missing. A stored value that is not an integer
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public int getConfiguracion(String clave,int valor) {
		Cursor c = dbR.query(table_CONFIGURACION, new String[] {cCONFIGURACION_VALOR },cCONFIGURACION_ID + " = ?" ,new String[] { clave } , null, null, null, null);
		int v = valor;
		if (c.moveToFirst()) {
			v = Integer.parseInt(c.getString(0));
		}
		c.close();
		return v;
	}	
	
	/**
	 * Same lookup as the one-argument form, with a default chosen by the caller instead of "".
	 */
	public String getConfiguracion(String clave,String valor) {
		Cursor c = dbR.query(table_CONFIGURACION, new String[] {cCONFIGURACION_VALOR },cCONFIGURACION_ID + " = ?" ,new String[] { clave } , null, null, null, null);
		String v = valor;
		if (c.moveToFirst()) {
			v = c.getString(0);
		}
		c.close();
		return v;
	}


	/**
	 * While CONTRACLAVE is empty, a new key is generated, which also stores CONTRACLAVEREAL.
	 * Otherwise the saved CLAVE value is returned. The test and the returned value read two
	 * different keys.
	 */
	public String getConfiguracionClavePDA() {
		return getConfiguracion(cCONFIGURACION_VALUE_CONTRACLAVE).equals("") ? generarClave() : getConfiguracion(cCONFIGURACION_VALUE_CLAVE);
	}


	/**
	 * Builds four blocks, each made of two random digits followed by the letters E, C, A and D in
	 * that order. The sum of each pair is put in front of the previous sums and saved as
	 * CONTRACLAVEREAL. Example: pairs (3,4), (5,6), (2,2), (9,1) give the key "34E56C22A91D",
	 * while real grows as "7", "117", "4117", "104117". Each sum lies between 2 and 18, so real
	 * has four to eight digits.
	 */
	public String generarClave() {
		// (int)(Math.random() * 9) yields 0 to 8, so after adding 1 every digit lies in 1 to 9 and
		// is never 0.
		int h1 = (int) (Math.random() * 9) + 1, h2 = (int) (Math.random() * 9) + 1;
		String clave = String.valueOf(h1) + String.valueOf(h2) + "E";
		String real = "" + String.valueOf(h1 + h2);
		h1 = (int) (Math.random() * 9) + 1;
		h2 = (int) (Math.random() * 9) + 1;
		clave = clave + String.valueOf(h1) + String.valueOf(h2) + "C";
		real = String.valueOf(h1 + h2) + real;
		h1 = (int) (Math.random() * 9) + 1;
		h2 = (int) (Math.random() * 9) + 1;
		clave = clave + String.valueOf(h1) + String.valueOf(h2) + "A";
		real = String.valueOf(h1 + h2) + real;
		h1 = (int) (Math.random() * 9) + 1;
		h2 = (int) (Math.random() * 9) + 1;
		clave = clave + String.valueOf(h1) + String.valueOf(h2) + "D";
		real = String.valueOf(h1 + h2) + real;
		// Writes under the same literal that cCONFIGURACION_VALUE_CONTRACLAVE_REAL holds.
		setConfiguracion("CONTRACLAVEREAL", real);
		return clave;
	}	
	
	/**
	 * Replaces every room with the rows of result[0], each keyed by IDTPVSALA. It then stores the
	 * first row's id as IDSALA, the room that selectMesasSalonActivo shows. Returns the number of
	 * rows read.
	 */
	public int cargarSalas(JSONObject O) throws JSONException {
		JSONArray JSalas = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(obriVikDatos.table_SALONES,  null, null);
		JSONObject JSala = null;
		int id=0;
		String descripcion="";
		for (int i = 0; i< JSalas.length() ; i++) {
			JSala = JSalas.getJSONObject(i);
			id = JSala.getInt("IDTPVSALA");
			descripcion = JSala.getString("DESCRIPCION");
			ContentValues VC = new ContentValues();
			VC.put(cSALONES_ID, id);
			VC.put(cSALONES_DESCRIPCION, descripcion);
			dbW.insert(table_SALONES, null, VC);
		}
		// Element 0 is read after the loop, so an empty array throws JSONException here, after the
		// table has already been emptied.
		setConfiguracion(cCONFIGURACION_VALUE_SALA, String.valueOf(JSalas.getJSONObject(0).getInt("IDTPVSALA")));
		return JSalas.length();
	}	
	
	public Cursor selectSalones() {
		// The key is aliased _id because Android's CursorAdapter needs a column of that name. Rows
		// are sorted by description, and the caller must close the cursor.
		return dbR.query(table_SALONES, new String[] { cSALONES_ID + " _id",	cSALONES_DESCRIPCION }, null,null, null, null, cSALONES_DESCRIPCION);
	}
	
	/**
	 * count(*) without GROUP BY always yields exactly one row, so the result of moveToFirst needs
	 * no check.
	 */
	public int cuantosSalones() {
		String sql = "select count(*) from " + table_SALONES;
		Cursor c = dbR.rawQuery(sql, null);
		c.moveToFirst();
		int d = c.getInt(0);
		c.close();
		return d;
	}
	
	
	
	/**
	 * Replaces all tables with the rows of result[0]. IDTPVSALA goes to idsalon, the room the
	 * table belongs to, and IDOBJETOVENTA goes to idobjetoventa. Every table starts free with 0
	 * diners. Returns the number of rows read.
	 */
	public int cargarMesas(JSONObject O) throws JSONException {
		JSONArray JMesas = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(obriVikDatos.table_MESAS,  null, null);
		JSONObject JMesa = null;
		int id=0;
		int ov=0;
		String descripcion="";
		for (int i = 0; i< JMesas.length() ; i++) {
			JMesa = JMesas.getJSONObject(i);
			id = JMesa.getInt("IDTPVSALA");
			ov = JMesa.getInt("IDOBJETOVENTA");
			descripcion = JMesa.getString("DESCRIPCION");
			ContentValues VC = new ContentValues();
			VC.put(cMESAS_IDSALON, id);
			VC.put(cMESAS_IDOBJETOVENTA, ov);
			VC.put(cMESAS_DESCRIPCION, descripcion);
			VC.put(cMESAS_OCUPADA, 0);
			VC.put(cMESAS_COMENSALES, 0);
			dbW.insert(table_MESAS, null, VC);
		}
		return JMesas.length();
	}	
	
	/**
	 * Stores the table's idobjetoventa as text under MESA_ACTIVA. getMesaActiva,
	 * getMesaActivaDescripcion, ventaGenerarJSON and mensajeGenerarJSON read it back.
	 */
	public void setMesaActiva(long id) {
		setConfiguracion(cCONFIGURACION_VALUE_MESAACTIVA, String.valueOf(id));
	}
	
	/**
	 * Returns 0 when MESA_ACTIVA is unset or not a number, because the parse error is caught and
	 * ignored.
	 */
	public int getMesaActiva() {
		String c=getConfiguracion(cCONFIGURACION_VALUE_MESAACTIVA);
		int mesaActiva=0;
		try {
			mesaActiva=Integer.valueOf(c);
		} catch (Exception e){}
		return mesaActiva;
	}
	
	/**
	 * Matches on idobjetoventa; an unknown id changes no row.
	 */
	public void setMesaOcupada(long id) {
		ContentValues VC = new ContentValues();
		VC.put(cMESAS_OCUPADA, 1);
		dbW.update(table_MESAS, VC, cMESAS_IDOBJETOVENTA + " = ?", new String[] { String.valueOf(id) });
	}
	
	public void setMesaComensales(int id,int comensales) {
		ContentValues VC = new ContentValues();
		VC.put(cMESAS_COMENSALES,comensales);
		dbW.update(table_MESAS, VC, cMESAS_IDOBJETOVENTA + " = ?",	new String[] { String.valueOf(id) });
	}
	
	/**
	 * Returns -1 when no table has that idobjetoventa, so a missing table can be told apart from a
	 * real count of 0.
	 */
	public int getMesaComensales(int id) {
		Cursor c = dbR.query(table_MESAS, new String[] { cMESAS_COMENSALES },cMESAS_IDOBJETOVENTA + " = ?" ,new String[] { String.valueOf(id) },null, null, null);
		int comensales = -1 ; 
		if (c.moveToFirst()) {
			comensales = c.getInt(0);
		}
		c.close();
		return comensales;
	}	
	
	public void setMesaVacia(long id) {
		ContentValues VC = new ContentValues();
		VC.put(cMESAS_OCUPADA, 0);
		dbW.update(table_MESAS, VC, cMESAS_IDOBJETOVENTA + " = ?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Has no where clause, so every table in every room is freed.
	 */
	public void setMesasVacias() {
		ContentValues VC = new ContentValues();
		VC.put(cMESAS_OCUPADA, 0);
		dbW.update(table_MESAS, VC, null, null);
	}
	
	/**
	 * Makes local occupancy match the server's list. All tables are freed first, then each
	 * IDOBJETOVENTA in result[0] is marked occupied and its diner count is reset to 0. Ids that
	 * are not in mesas change nothing.
	 */
	public void setMesasOcupadas(JSONObject O) throws JSONException {
		setMesasVacias();
		JSONArray JRes = O.getJSONArray("result").getJSONArray(0);
		JSONObject JMesa = null;
		for (int i = 0; i< JRes.length() ; i++) {
			JMesa = JRes.getJSONObject(i);
			int id = JMesa.getInt("IDOBJETOVENTA");						
			setMesaOcupada(id);
			setMesaComensales(id,0);
		}
	}
	
	
	public String getMesaActivaDescripcion() {
		// Needs MESA_ACTIVA to be set: when it is empty, Integer.valueOf throws
		// NumberFormatException, whereas getMesaActiva falls back to 0.
		return getMesaDescripcion(Integer.valueOf(getConfiguracion(cCONFIGURACION_VALUE_MESAACTIVA)));
	}
	
	/**
	 * Returns "" for an idobjetoventa that matches no table.
	 */
	public String getMesaDescripcion(long id) {
		Cursor c = dbR.query(table_MESAS, new String[] { cMESAS_DESCRIPCION },cMESAS_IDOBJETOVENTA + " = ?" ,new String[] { String.valueOf(id) },null, null, null);
		String mesa = "";
		if (c.moveToFirst()) {
			mesa = c.getString(0);
		}
		c.close();
		return mesa;
	}
	
	
	/**
	 * Returns null rather than an empty cursor while no room is stored under IDSALA, so callers
	 * must check before use. Otherwise it lists only the tables whose idsalon equals that room,
	 * with their ocupada flag, sorted by description.
	 */
	public Cursor selectMesasSalonActivo() {
		String sidSala = getConfiguracion(cCONFIGURACION_VALUE_SALA);
		if (sidSala.equals("")) return null;
		int idSala = Integer.valueOf(sidSala);
		return dbR.query(table_MESAS,new String[] { cMESAS_IDOBJETOVENTA + " _id", cMESAS_DESCRIPCION, cMESAS_OCUPADA }, cMESAS_IDSALON+ " = ?" ,new String[] { String.valueOf(idSala) }, null, null, cMESAS_DESCRIPCION);
	}

	
	/**
	 * Lists the tables of every room, with idobjetoventa exposed as _id.
	 */
	public Cursor selectMesas() {
		return dbR.query(table_MESAS, new String[] { cMESAS_IDOBJETOVENTA + " _id",	cMESAS_DESCRIPCION }, null,null, null, null, cMESAS_DESCRIPCION);
	}	
	
	/**
	 * Replaces all sections with the rows of result[0], then adds one extra row with id -1 and
	 * orden 0. selectProductos reads section -1 as "no section filter". The return value counts
	 * only the server rows, not the extra one.
	 */
	public int cargarSecciones(JSONObject O) throws JSONException {
		JSONArray JSecciones = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(table_SECCIONES, null, null);
		JSONObject JSeccion = null;
		int id=0;
		int orden=0;
		String descripcion="";
		for (int i = 0; i< JSecciones.length() ; i++) {
			JSeccion = JSecciones.getJSONObject(i);
			id = JSeccion.getInt("IDTPVNIVEL1");
			orden = JSeccion.getInt("ORDEN");
			descripcion = JSeccion.getString("DESCRIPCION");
			ContentValues VC = new ContentValues();
			VC.put(cSECCIONES_ID, id);
			VC.put(cSECCIONES_DESCRIPCION, descripcion);
			VC.put(cSECCIONES_ORDEN, orden);
			dbW.insert(table_SECCIONES, null, VC);
		}
		ContentValues VC = new ContentValues();
		VC.put(cSECCIONES_ID, -1);
		// The leading spaces put this entry ahead of names that begin with a letter or digit when
		// sections are sorted by description, because a space has a lower character code.
		VC.put(cSECCIONES_DESCRIPCION, "     TODOS LOS PRODUCTOS");
		VC.put(cSECCIONES_ORDEN, 0);
		dbW.insert(table_SECCIONES, null, VC);		
		return JSecciones.length();
	}	
	
	/**
	 * Returns "" when the active section id matches no row, for example after a reload that no
	 * longer contains it.
	 */
	public String getSeccionActivaDescripcion() {
		int idSeccion = getSeccionActivaId();
		String Descripcion ="";
		Cursor c = dbR.query(table_SECCIONES, new String[] { cSECCIONES_DESCRIPCION },	cSECCIONES_ID + " = ?", new String[] { String.valueOf(idSeccion) }, null, null, null);
		if (c.moveToFirst()) {
			Descripcion = c.getString(0);
		}
		c.close();
		return Descripcion;
	}

	
	/**
	 * When SECCION_ACTIVA is empty, the section with the lowest orden is chosen and saved, so
	 * later calls skip this query. With no sections at all it returns -1 without saving anything.
	 * The extra row from cargarSecciones has orden 0, so it wins over any section whose orden is
	 * above 0. A stored value that is not an integer makes Integer.valueOf throw.
	 */
	private int getSeccionActivaId() {
		String sSeccionActiva = getConfiguracion(cCONFIGURACION_VALUE_SECCIONACTIVA);
		Cursor c=null;
		if (sSeccionActiva.equals("")) {
			c = dbR.query(table_SECCIONES, new String[] { cSECCIONES_ID }, null, null, null, null, cSECCIONES_ORDEN);
			if (c.moveToFirst()) {
				setConfiguracion(cCONFIGURACION_VALUE_SECCIONACTIVA, c.getString(0));
				sSeccionActiva=c.getString(0);
			} else {				// No hay familias en BBDD ! return -1 (todos los productos) 
				sSeccionActiva="-1";
			}			
			c.close();
		}
		return Integer.valueOf(sSeccionActiva);
	}		
	
	
	public Cursor selectSecciones() {
		// FAMILIAS_TODAS counts as 1 when it is missing, and then the -1 "all products" row is
		// listed too. Any other value keeps only ids above 0.
		if (getConfiguracion(cCONFIGURACION_VALUE_FAMILIAS_TODAS,1)==1) { 
			return dbR.query(table_SECCIONES, new String[] { cSECCIONES_ID + " _id", cSECCIONES_DESCRIPCION }, null, null, null, null,	cSECCIONES_DESCRIPCION);
		} else {
			return dbR.query(table_SECCIONES,new String[] { cSECCIONES_ID + " _id", cSECCIONES_DESCRIPCION }, cSECCIONES_ID + ">0", null, null, null,	cSECCIONES_DESCRIPCION);
		}
	}	
	
	/**
	 * Replaces all products with the rows of result[0]. IDPRODUCTO and DESCRIPCION may be absent
	 * and are then stored as "", but every other key is required. A missing required key throws
	 * JSONException, and the rows inserted before it stay. tienesubtipo is reset to 0 here and set
	 * again by cargarSubtipos, so subtypes must be loaded after products.
	 */
	public int cargarProductos(JSONObject O) throws JSONException {
		JSONArray JProductos = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(table_PRODUCTOS, null, null);
		JSONObject JProducto = null;
		int id=0;
		int seccion=0;
		int en_blanco=0;
		int orden=0;
		int agrupacion=0;
		int es_suplemento=0;
		int idobservacion=0;
		int idfamiliacombinada=0;
		int pedir_observaciones=0;
		int idsuplementotipo=0;
		int es_menu=0;
		String idproducto="";
		String descripcion="";		
		double pvp=0;
		for (int i = 0; i< JProductos.length() ; i++) {
			JProducto = JProductos.getJSONObject(i);
			id = JProducto.getInt("IDTPVARTICULOS");
			seccion = JProducto.getInt("IDTPVNIVEL1");
			en_blanco = JProducto.getInt("EN_BLANCO");
			orden = JProducto.getInt("ORDEN");
			agrupacion = JProducto.getInt("AGRUPACION");
			es_suplemento = JProducto.getInt("ES_SUPLEMENTO");
			idobservacion = JProducto.getInt("IDOBSERVACIONTIPO");			
			idfamiliacombinada = JProducto.getInt("IDFAMILIACOMBINADO");
			pedir_observaciones = JProducto.getInt("PERDIR_OBSERVACIONES");
			idsuplementotipo = JProducto.getInt("IDSUPLEMENTOTIPO");
			es_menu = JProducto.getInt("ES_MENU");
			idproducto = "";
			try {
				idproducto = JProducto.getString("IDPRODUCTO");
			} catch (JSONException e) {}
			descripcion = "";
			try {
				descripcion = JProducto.getString("DESCRIPCION");
			} catch (JSONException e) {}			
			pvp = JProducto.getDouble("PVP");
			ContentValues VC = new ContentValues();
			VC.put(cPRODUCTOS_ID, id);
			VC.put(cPRODUCTOS_SECCION, seccion);
			VC.put(cPRODUCTOS_ENBLANCO, en_blanco);
			VC.put(cPRODUCTOS_ORDEN, orden);
			VC.put(cPRODUCTOS_AGRUPACION, agrupacion);
			VC.put(cPRODUCTOS_ESSUPLEMENTO, es_suplemento);
			VC.put(cPRODUCTOS_IDOBSERVACION, idobservacion);
			VC.put(cPRODUCTOS_IDFAMILIACOMBINADO, idfamiliacombinada);
			VC.put(cPRODUCTOS_PEDIROBSERVACIONES, pedir_observaciones);
			VC.put(cPRODUCTOS_IDPRODUCTO, idproducto);			
			VC.put(cPRODUCTOS_DESCRIPCION, descripcion);
			VC.put(cPRODUCTOS_PVP, pvp);
			VC.put(cPRODUCTOS_TIENESUBTIPO, 0);
			VC.put(cPRODUCTOS_IDSUPLEMENTOTIPO, idsuplementotipo);
			VC.put(cPRODUCTOS_ESMENU, es_menu);
			dbW.insert(table_PRODUCTOS, null, VC);
		}
		return JProductos.length();
	}	
	
	
	/**
	 * For section -1, all non-supplement products are listed, grouped by idproducto so that each
	 * product code appears once, in description order. Otherwise only the non-supplement products
	 * of the active section are listed, sorted by the PRODUCTOS_ORDEN setting, or by orden when it
	 * is unset. The setting is used as raw ORDER BY text, so it must name a column of articulos.
	 */
	public Cursor selectProductos() {
		int idSeccion = getSeccionActivaId();
		if (idSeccion==-1) { 
			return dbR.query(table_PRODUCTOS, new String[] { cPRODUCTOS_ID + " _id", cPRODUCTOS_DESCRIPCION, cPRODUCTOS_IDPRODUCTO, cPRODUCTOS_AGRUPACION, cPRODUCTOS_IDFAMILIACOMBINADO, cPRODUCTOS_TIENESUBTIPO, cPRODUCTOS_ENBLANCO, cPRODUCTOS_ESMENU}, cPRODUCTOS_ESSUPLEMENTO + " = 0" , null, cPRODUCTOS_IDPRODUCTO, null, cPRODUCTOS_DESCRIPCION);
		} else {
			String sOrden = getConfiguracion(cCONFIGURACION_VALUE_PRODUCTOSORDEN);			
			if (sOrden.equals("")) sOrden=cPRODUCTOS_ORDEN;
			return dbR.query(table_PRODUCTOS, new String[] { cPRODUCTOS_ID + " _id", cPRODUCTOS_DESCRIPCION, cPRODUCTOS_IDPRODUCTO, cPRODUCTOS_AGRUPACION, cPRODUCTOS_IDFAMILIACOMBINADO, cPRODUCTOS_TIENESUBTIPO, cPRODUCTOS_ENBLANCO, cPRODUCTOS_ESMENU }, cPRODUCTOS_SECCION + " = ?  AND " + cPRODUCTOS_ESSUPLEMENTO + " = 0" , new String[] { String.valueOf(idSeccion) }, null, null, sOrden);
		}
	}

	/**
	 * Filters by a substring of the description: b = "pol" becomes LIKE '%pol%'. An empty b falls
	 * back to the unfiltered form. Unlike that form, the all-products branch here does not group
	 * by idproducto.
	 */
	public Cursor selectProductos(String b) {
		if (b.equals("")) {
			return selectProductos();
		} else {
			int idSeccion = getSeccionActivaId();
			if (idSeccion==-1) { 
				return dbR.query(table_PRODUCTOS, new String[] { cPRODUCTOS_ID + " _id", cPRODUCTOS_DESCRIPCION, cPRODUCTOS_IDPRODUCTO, cPRODUCTOS_AGRUPACION, cPRODUCTOS_IDFAMILIACOMBINADO, cPRODUCTOS_TIENESUBTIPO, cPRODUCTOS_ENBLANCO, cPRODUCTOS_ESMENU}, cPRODUCTOS_ESSUPLEMENTO + " = 0 AND " +  cPRODUCTOS_DESCRIPCION + " LIKE ?"  , new String[] {"%" + b +"%" }, null, null, cPRODUCTOS_DESCRIPCION);
			} else {
				String sOrden = getConfiguracion(cCONFIGURACION_VALUE_PRODUCTOSORDEN);			
				if (sOrden.equals("")) sOrden=cPRODUCTOS_ORDEN;
				return dbR.query(table_PRODUCTOS, new String[] { cPRODUCTOS_ID + " _id", cPRODUCTOS_DESCRIPCION, cPRODUCTOS_IDPRODUCTO, cPRODUCTOS_AGRUPACION, cPRODUCTOS_IDFAMILIACOMBINADO, cPRODUCTOS_TIENESUBTIPO, cPRODUCTOS_ENBLANCO, cPRODUCTOS_ESMENU }, cPRODUCTOS_SECCION + " = ?  AND " + cPRODUCTOS_ESSUPLEMENTO + " = 0 AND " +  cPRODUCTOS_DESCRIPCION + " LIKE ?"  , new String[] { String.valueOf(idSeccion) , "%" + b +"%" }, null, null, sOrden);
			}
		}
	}
	
	/**
	 * Sets one sort column for products, grouped items and combined families, so all three lists
	 * follow orden.
	 */
	public void ProductosPorOrden() {
		setConfiguracion(cCONFIGURACION_VALUE_PRODUCTOSORDEN,cPRODUCTOS_ORDEN);
		setConfiguracion(cCONFIGURACION_VALUE_AGRUPACIONORDEN,cPRODUCTOS_ORDEN);
		setConfiguracion(cCONFIGURACION_VALUE_COMBINADOORDEN,cPRODUCTOS_ORDEN);
	}
	
	/**
	 * Does the same as ProductosPorOrden with descripcion; a column of that name exists in all
	 * three tables.
	 */
	public void ProductosPorDescripcion() {
		setConfiguracion(cCONFIGURACION_VALUE_PRODUCTOSORDEN,cPRODUCTOS_DESCRIPCION);
		setConfiguracion(cCONFIGURACION_VALUE_AGRUPACIONORDEN,cPRODUCTOS_DESCRIPCION);
		setConfiguracion(cCONFIGURACION_VALUE_COMBINADOORDEN,cPRODUCTOS_DESCRIPCION);
	}	
	
	
	
	
	/**
	 * Marks every row with this product code as having subtypes, in both articulos and agrupados.
	 * The one ContentValues works for both tables because each names the column tienesubtipo.
	 */
	public void productoTieneSubTipo(String idProducto) {
		ContentValues VC = new ContentValues();
		VC.put(cAGRUPADOS_TIENESUBTIPO, 1);
		dbW.update(table_PRODUCTOS, VC, cPRODUCTOS_IDPRODUCTO + " = ?" , new String[] { idProducto });
		dbW.update(table_AGRUPADOS, VC, cAGRUPADOS_IDPRODUCTO + " = ?" , new String[] { idProducto });
	}

	
	/**
	 * Replaces the menu option catalogue with the rows of result[0]. IDMENUPRODUCTO is stored in
	 * idmenuproducto, not in id. SECCION_ORIGINAL is optional and stored as "" when absent; the
	 * other keys are required.
	 */
	public int cargarMenuDetalle(JSONObject O) throws JSONException {
		JSONArray JMenuDetalle = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(table_MENUDETALLE, null, null);
		JSONObject JDetalle = null;
		int id=0;
		int orden=0;
		int idobservaciontipo=0;
		String idproducto="";
		String idproductomenu="";
		String descripcion="";
		String seccion="";
		String seccionOriginal="";		
		double suplemento=0;
		for (int i = 0; i< JMenuDetalle.length() ; i++) {
			JDetalle = JMenuDetalle.getJSONObject(i);
			id = JDetalle.getInt("IDMENUPRODUCTO");
			orden = JDetalle.getInt("ORDEN");
			idobservaciontipo = JDetalle.getInt("IDOBSERVACIONTIPO");
			idproducto = JDetalle.getString("IDPRODUCTO");
			seccion = JDetalle.getString("SECCION");
			seccionOriginal="";
			try {
				seccionOriginal = JDetalle.getString("SECCION_ORIGINAL");
			} catch (Exception e) { 	}					
			idproductomenu = JDetalle.getString("IDPRODUCTO_MENU");
			descripcion = JDetalle.getString("DESCRIPCION");
			suplemento = JDetalle.getDouble("SUPLEMENTO");
			ContentValues VC = new ContentValues();
			VC.put(cMENUDETALLE_IDMENUPRODUCTO, id);
			VC.put(cMENUDETALLE_ORDEN, orden);
			VC.put(cMENUDETALLE_IDPRODUCTO, idproducto);
			VC.put(cMENUDETALLE_SECCION, seccion);
			VC.put(cMENUDETALLE_SECCION_ORIGINAL, seccionOriginal);			
			VC.put(cMENUDETALLE_IDPRODUCTOMENU, idproductomenu);			
			VC.put(cMENUDETALLE_DESCRIPCION, descripcion);
			VC.put(cMENUDETALLE_SUPLEMENTO, suplemento);
			VC.put(cMENUDETALLE_IDOBSERVACIONTIPO, idobservaciontipo);
			dbW.insert(table_MENUDETALLE, null, VC);
		}
		return JMenuDetalle.length();
	}	

	/**
	 * Replaces menutpv with the rows of result[0]. The ORDEN key is stored in the seccion column,
	 * which is the column menuProductoSeccionCantidadTpv matches section codes against.
	 */
	public int cargarMenusTpv(JSONObject O) throws JSONException {
		JSONArray JMenuTpv = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(table_MENUTPV, null, null);
		JSONObject JMenu = null;
		String idproducto="";
		String seccion="";
		int cantidad=0;
		for (int i = 0; i< JMenuTpv.length() ; i++) {
			JMenu = JMenuTpv.getJSONObject(i);
			idproducto = JMenu.getString("IDPRODUCTO");
			seccion = JMenu.getString("ORDEN");
			cantidad = JMenu.getInt("CANTIDAD");			
			ContentValues VC = new ContentValues();
			VC.put(cMENUTPV_IDPRODUCTO, idproducto);
			VC.put(cMENUTPV_SECCION, seccion);
			VC.put(cMENUTPV_CANTIDAD, cantidad);
			dbW.insert(table_MENUTPV, null, VC);
		}
		return JMenuTpv.length();
	}	
	

	public Cursor selectMenuOpciones(String idproducto, String seccion) {
		// Returns the options of one menu product in one section, sorted by orden and then by
		// description. idmenuproducto and idproductomenu each appear twice in the projection.
		return dbR.query(table_MENUDETALLE,
				new String[] { cMENUDETALLE_ID + " _id", cMENUDETALLE_IDMENUPRODUCTO, cMENUDETALLE_DESCRIPCION , cMENUDETALLE_SECCION , cMENUDETALLE_IDMENUPRODUCTO, cMENUDETALLE_IDPRODUCTOMENU, cMENUDETALLE_SUPLEMENTO, cMENUDETALLE_IDOBSERVACIONTIPO, cMENUDETALLE_SECCION_ORIGINAL, cMENUDETALLE_IDPRODUCTOMENU },
				cMENUDETALLE_IDPRODUCTO + " = ? AND " + cMENUDETALLE_SECCION + " = ?" ,
				new String[] { idproducto, seccion }, null, null,
				cMENUDETALLE_ORDEN + "," + cMENUDETALLE_DESCRIPCION);
	}
	
	/**
	 * Keeps one menuseleccion row per (idmenu, seccion). With no row, a positive cantidad inserts
	 * one with cantidadregistrada 0 and a total equal to cantidad; zero or a negative number
	 * inserts nothing. With a row, cantidad 0 and nothing registered deletes the row; any other
	 * case sets the selection to cantidad and the total to cantidad plus registrada. Example:
	 * registrada 2 and cantidad 1 give selection 1 and total 3.
	 */
	public void menuSeleccion(String idProducto,String idProductoMenu, int idmenu,String seccion,String seccion_sub, int cantidad) {
		// Only cantidadregistrada is read: whether the row exists, and that value, decide which
		// branch runs.
		Cursor c = dbR.rawQuery("select "+cMENUSELECCION_CANTIDADREGISTRADA + " from " + table_MENUSELECCION + " where " + cMENUSELECCION_IDMENUPRODUCTO + " = ? and " + cMENUSELECCION_SECCION + " = ?"  ,new String[] { String.valueOf(idmenu), seccion });
		if (!c.moveToFirst()) {
			if (cantidad>0) {
				ContentValues VC = new ContentValues();
				VC.put(cMENUSELECCION_IDMENUPRODUCTO, idmenu);
				VC.put(cMENUSELECCION_SECCION, seccion);
				VC.put(cMENUSELECCION_SECCION_ORIGINAL, seccion_sub);				
				VC.put(cMENUSELECCION_IDPRODUCTO, idProducto);
				VC.put(cMENUSELECCION_IDPRODUCTOMENU, idProductoMenu);
				VC.put(cMENUSELECCION_CANTIDADREGISTRADA, 0 );
				VC.put(cMENUSELECCION_CANTIDADSELECCION, cantidad );
				VC.put(cMENUSELECCION_CANTIDADTOTAL, cantidad);
				VC.put(cMENUSELECCION_OBS1, "");
				VC.put(cMENUSELECCION_OBS2, "");
				VC.put(cMENUSELECCION_OBS3, "");
				VC.put(cMENUSELECCION_OBS4, "");
				VC.put(cMENUSELECCION_OBS5, "");				
				dbW.insert(table_MENUSELECCION, null, VC);
			}
		} else {
			// A row that already has a registered quantity is kept even when the selection drops
			// to 0, so its registered count is not lost.
			if ((cantidad==0) && (c.getInt(0)==0)) {
				try {
					dbW.execSQL("delete from " + table_MENUSELECCION	+ " where " + cMENUSELECCION_IDMENUPRODUCTO	+ " = ? and " + cMENUSELECCION_SECCION	+ " = ?", 	new String[] { String.valueOf(idmenu), seccion });		
				} catch ( Exception e) {
					e.printStackTrace();
				}
			} else {
				ContentValues VC = new ContentValues();
				VC.put(cMENUSELECCION_CANTIDADSELECCION, cantidad );
				VC.put(cMENUSELECCION_CANTIDADTOTAL, cantidad+c.getInt(0));
				dbW.update(table_MENUSELECCION, VC, cMENUSELECCION_IDMENUPRODUCTO + " = ? and " + cMENUSELECCION_SECCION	+ " = ?" , 	new String[] { String.valueOf(idmenu), seccion });
			}
		}
		c.close();
	}
	
	/**
	 * Writes the text into obs1 to obs5 of the (idmenu, seccion) row; numero above 5 returns
	 * without writing. It only updates and never creates a row, so menuSeleccion must have
	 * inserted the row first. idProducto plays no part in the filter.
	 */
	public void menuSeleccionObservaciones(String idProducto,int idmenu,String seccion,String observacion, int numero) {
		if (numero>5) return;
		String campo="";
		switch (numero) {
		case 1:
			campo=cMENUSELECCION_OBS1; break;
		case 2:
			campo=cMENUSELECCION_OBS2; break;
		case 3:
			campo=cMENUSELECCION_OBS3; break;
		case 4:
			campo=cMENUSELECCION_OBS4; break;
		case 5:
			campo=cMENUSELECCION_OBS5; break;
		}
		ContentValues VC = new ContentValues();
		VC.put(campo, observacion );
		dbW.update(table_MENUSELECCION, VC, cMENUSELECCION_IDMENUPRODUCTO + " = ? and " + cMENUSELECCION_SECCION	+ " = ?" , new String[] { String.valueOf(idmenu), seccion });
	}	
	
	
	/**
	 * True when menudetalle holds at least one option for that product and section.
	 */
	public boolean menuSeccionExiste(String idproducto,String seccion) {
		Cursor c = dbR.rawQuery("select count(*) from " + table_MENUDETALLE	+ " where " + cMENUDETALLE_IDPRODUCTO	+ " = ? and " + cMENUDETALLE_SECCION	+ " = ?", new String[] { idproducto, seccion });
		c.moveToFirst();
		Boolean existe = c.getInt(0) > 0;
		c.close();
		return existe;
	}

	/**
	 * Returns cantidadseleccion, or 0 when no selection row exists.
	 */
	public int menuCantidad( int idmenu,String seccion) {
		Cursor c = dbR.rawQuery("select "+cMENUSELECCION_CANTIDADSELECCION + " from " + table_MENUSELECCION	+ " where " + cMENUSELECCION_IDMENUPRODUCTO	+ " = ? and " + cMENUSELECCION_SECCION	+ " = ?", new String[] { String.valueOf(idmenu), seccion });
		int cantidad=0;
		if (c.moveToFirst()) {
			cantidad = c.getInt(0); 
		}
		c.close();
		return cantidad;		
	}	
	
	/**
	 * numObservacion picks one of obs1 to obs5. The result is "" when no selection row exists.
	 */
	public String menuObservacion( int idmenu,String seccion,int numObservacion) {
		String campo="";
		switch (numObservacion) {
		case 1:
			campo=cMENUSELECCION_OBS1; break;
		case 2:
			campo=cMENUSELECCION_OBS2; break;
		case 3:
			campo=cMENUSELECCION_OBS3; break;
		case 4:
			campo=cMENUSELECCION_OBS4; break;
		case 5:
			campo=cMENUSELECCION_OBS5; break;
		}
		Cursor c = dbR.rawQuery("select " +campo+ " from " + table_MENUSELECCION	+ " where " + cMENUSELECCION_IDMENUPRODUCTO	+ " = ? and " + cMENUSELECCION_SECCION	+ " = ?", new String[] { String.valueOf(idmenu), seccion });
		String observacion="";
		if (c.moveToFirst()) {
			observacion = c.getString(0); 
		}
		c.close();
		return observacion;		
	}		

	
	/**
	 * Sums every option chosen for one menu product in one section. An aggregate without GROUP BY
	 * yields one row even with no matches, and its value is then SQL NULL.
	 */
	public int menuProductoSeccionCantidad(String idproducto, String seccion) {
		Cursor c = dbR.rawQuery("select sum(" + cMENUSELECCION_CANTIDADSELECCION + ") from " + table_MENUSELECCION	+ " where " + cMENUSELECCION_IDPRODUCTO	+ " = ? and " + cMENUSELECCION_SECCION	+ " = ?", new String[] { idproducto,seccion });
		int cantidad=0;
		if (c.moveToFirst()) {
			cantidad = c.getInt(0); 
		}
		c.close();
		return cantidad;
	}	
	
	/**
	 * Computes the same sum over the menutpv rows loaded by cargarMenusTpv.
	 */
	public int menuProductoSeccionCantidadTpv(String idproducto,String seccion) {	
		Cursor c = dbR.rawQuery("select sum(" + cMENUTPV_CANTIDAD + ") from " + table_MENUTPV + " where " + cMENUTPV_IDPRODUCTO	+ " = ? and " + cMENUTPV_SECCION	+ " = ?", new String[] { idproducto,seccion });	
		int cantidad=0;
		if (c.moveToFirst()) {
			cantidad = c.getInt(0); 
		}
		c.close();
		return cantidad;
	}	

	/**
	 * Total selected across all sections of one menu product.
	 */
	public int menuProductoCantidad(String idproducto) {	
		Cursor c = dbR.rawQuery("select sum(" + cMENUSELECCION_CANTIDADSELECCION + ") from " + table_MENUSELECCION	+ " where " + cMENUSELECCION_IDPRODUCTO	+ " = ? ", new String[] { idproducto });
		int cantidad=0;
		if (c.moveToFirst()) {
			cantidad = c.getInt(0); 
		}
		c.close();
		return cantidad;
	}	
	
	/**
	 * Total selected over every menu in the current sale.
	 */
	public int menuCantidad() {	
		Cursor c = dbR.rawQuery("select sum(" + cMENUSELECCION_CANTIDADSELECCION + ") from " + table_MENUSELECCION, null) ;
		int cantidad=0;
		if (c.moveToFirst()) {
			cantidad = c.getInt(0); 
		}
		c.close();
		return cantidad;
	}	


	
	/**
	 * Returns one row per menu product that has any selection. There is no _id column, and the
	 * caller closes the cursor.
	 */
	public Cursor menuProductos( ) {
		return dbR.rawQuery("select distinct idproducto from " + table_MENUSELECCION, null);		
	}
	
	/**
	 * Reads the description from articulos by product code; "" when no product matches.
	 */
	public String menuDescripcion(String idproducto) {
		Cursor c = dbR.rawQuery("select descripcion from " + table_PRODUCTOS	+ " where " + cMENUSELECCION_IDPRODUCTO	+ " = ? ",new String[] { idproducto});
		String descripcion="";
		if (c.moveToFirst()) {
			descripcion = c.getString(0); 
		}
		c.close();
		return descripcion;
	}
	
	/**
	 * Builds HTML text: one header per change of section, then "x<qty> <description>" and each
	 * non-empty obs1 to obs5 indented with "***". Example: section "1", 2 units of a dish with
	 * obs1 "sin sal" gives "PRIMEROS <br />x2 dish<br />&nbsp;...*** sin sal<br />". Only the
	 * section codes 0, 1, 2, B, C and P get a header text.
	 */
	public String menuDetallado(String idProducto) {
		// The inner join leaves out selections whose option is missing from menudetalle. Sorting
		// by section first is what lets the loop print a header only when the section changes.
		String sql = "select menudetalle.descripcion,menuseleccion.idmenuproducto,menuseleccion.seccion,menuseleccion.cantidadseleccion,menuseleccion.obs1,menuseleccion.obs2,menuseleccion.obs3,menuseleccion.obs4,menuseleccion.obs5  from menuseleccion  inner join menudetalle on menuseleccion.idmenuproducto = menudetalle.idmenuproducto and menuseleccion.seccion = menudetalle.seccion  where menuseleccion.idproducto = ? order by menuseleccion.seccion,menudetalle.descripcion";
		Cursor c = dbR.rawQuery(sql, new String[] {idProducto});
		String detalle = "";
		String SeccionVieja = "";
		// Column indexes follow the select list: 0 is the description, 2 the section, 3 the
		// quantity, and 4 to 8 are obs1 to obs5.
		while (c.moveToNext()) {
			if (!SeccionVieja.equals(c.getString(2))) {
				SeccionVieja = c.getString(2);
				if (!detalle.equals("")) detalle = detalle + "<br />";
				switch (SeccionVieja) {
				case "0":
					detalle = detalle + "ENTRANTES <br />";
					break; 
				case "1":
					detalle = detalle + "PRIMEROS <br />";
					break;					
				case "2":
					detalle = detalle + "SEGUNDOS <br />";
					break;					
				case "B":
					detalle = detalle + "BEBIDAS <br />";
					break;					
				case "C":
					detalle = detalle + "CAFES <br />";
					break;					
				case "P":
					detalle = detalle + "POSTRES <br />";
					break;
				}
			}
			detalle = detalle + "x" + String.valueOf(c.getInt(3))  + " " + c.getString(0) + "<br />";
			// Only observations that are not empty get a line.
			for (int i=4; i <= 8; i++) {
				if (!c.getString(i).equals("")) {
					detalle = detalle + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;*** "+ c.getString(i) + "<br />";
				}
			}					
		}
		c.close();		
		return detalle;
	}
	
	
	/**
	 * Deletes every selection row of one menu product, including rows with a registered quantity.
	 */
	public void menuBorrarTodo(String idProducto) {
		dbW.delete(table_MENUSELECCION, cMENUSELECCION_IDPRODUCTO+"=?", new String[] { idProducto });
	}

	
	/**
	 * Replaces grouped items with the rows of result[0]. IDTPVARTICULOS is stored in idarticulo,
	 * the column selectAgrupacion filters on, and tienesubtipo stays 0 until cargarSubtipos runs.
	 */
	public int cargarAgrupados(JSONObject O) throws JSONException {
		JSONArray JProductos = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(table_AGRUPADOS, null, null);
		JSONObject JProducto = null;
		int id=0;
		int orden=0;
		int es_suplemento=0;
		int idobservacion=0;
		int idfamiliacombinada=0;
		int pedir_observaciones=0;
		int idsuplementotipo=0;
		String idproducto="";
		String descripcion="";
		double pvp=0;
		for (int i = 0; i< JProductos.length() ; i++) {
			JProducto = JProductos.getJSONObject(i);
			id = JProducto.getInt("IDTPVARTICULOS");
			orden = JProducto.getInt("ORDEN");			
			es_suplemento = JProducto.getInt("ES_SUPLEMENTO");
			idobservacion = JProducto.getInt("IDOBSERVACIONTIPO");			
			idfamiliacombinada = JProducto.getInt("IDFAMILIACOMBINADO");
			pedir_observaciones = JProducto.getInt("PEDIR_OBSERVACIONES");
			idsuplementotipo = JProducto.getInt("IDSUPLEMENTOTIPO");
			idproducto = "";
			try {
				idproducto = JProducto.getString("IDPRODUCTO");
			} catch (JSONException e) {}
			descripcion = "";
			try {
				descripcion = JProducto.getString("DESCRIPCION");
			} catch (JSONException e) {}			
			pvp = JProducto.getDouble("PVP");
			ContentValues VC = new ContentValues();
			VC.put(cAGRUPADOS_IDARTICULO, id);			
			VC.put(cAGRUPADOS_ORDEN, orden);
			VC.put(cAGRUPADOS_ESSUPLEMENTO, es_suplemento);
			VC.put(cAGRUPADOS_IDOBSERVACION, idobservacion);
			VC.put(cAGRUPADOS_IDFAMILIACOMBINADO, idfamiliacombinada);
			VC.put(cAGRUPADOS_PEDIROBSERVACIONES, pedir_observaciones);
			VC.put(cAGRUPADOS_IDPRODUCTO, idproducto);			
			VC.put(cAGRUPADOS_DESCRIPCION, descripcion);
			VC.put(cAGRUPADOS_PVP, pvp);
			VC.put(cAGRUPADOS_IDSUPLEMENTOTIPO, idsuplementotipo);
			VC.put(cAGRUPADOS_TIENESUBTIPO, 0);
			dbW.insert(table_AGRUPADOS, null, VC);
		}
		return JProductos.length();
	}		
	
	/**
	 * Lists the items under the product whose articulos id is given, sorted by AGRUPACION_ORDEN,
	 * or by orden when that is unset. _id is the agrupados row id that ventaAgrupacionAdd and
	 * agrupacionPedirObservaciones expect.
	 */
	public Cursor selectAgrupacion(long idProducto) {
		String sOrden = getConfiguracion(cCONFIGURACION_VALUE_AGRUPACIONORDEN);			
		if (sOrden.equals("")) sOrden=cPRODUCTOS_ORDEN;		
		return dbR.query(table_AGRUPADOS, new String[] { cAGRUPADOS_ID + " _id", cAGRUPADOS_DESCRIPCION, cAGRUPADOS_IDPRODUCTO, cAGRUPADOS_IDFAMILIACOMBINADO, cAGRUPADOS_TIENESUBTIPO}, cAGRUPADOS_IDARTICULO + " = ?"  , new String[] { String.valueOf(idProducto) }, null, null, sOrden);
	}	
	
	
	/**
	 * Replaces combined families with the rows of result[0]. IDFAMILIACOMBINADO is stored in
	 * idfamiliacombinada, the column selectCombinado filters on.
	 */
	public int cargarFamiliasCombinadas(JSONObject O) throws JSONException {
		JSONArray JProductos = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(table_FAMILIASCOMBINADAS, null, null);
		JSONObject JProducto = null;
		int id=0;
		int orden=0;
		String idproducto="";
		String descripcion="";
		for (int i = 0; i< JProductos.length() ; i++) {
			JProducto = JProductos.getJSONObject(i);
			id = JProducto.getInt("IDFAMILIACOMBINADO");
			orden = JProducto.getInt("ORDEN");			
			idproducto = JProducto.getString("IDPRODUCTO");
			descripcion = JProducto.getString("DESCRIPCION");
			ContentValues VC = new ContentValues();
			VC.put(cFAMILIASCOMBINADAS_IDFAMILIACOMBINADA, id);			
			VC.put(cFAMILIASCOMBINADAS_ORDEN, orden);
			VC.put(cFAMILIASCOMBINADAS_IDPRODUCTO, idproducto);			
			VC.put(cFAMILIASCOMBINADAS_DESCRIPCION, descripcion);
			dbW.insert(table_FAMILIASCOMBINADAS, null, VC);
		}
		return JProductos.length();
	}	
	
	/**
	 * Lists the members of one combined family, sorted by COMBINADO_ORDEN, or by orden when that
	 * is unset.
	 */
	public Cursor selectCombinado(long idcombinado) {
		String sOrden = getConfiguracion(cCONFIGURACION_VALUE_COMBINADOORDEN);			
		if (sOrden.equals("")) sOrden=cPRODUCTOS_ORDEN;		
		return dbR.query(table_FAMILIASCOMBINADAS,new String[] { cFAMILIASCOMBINADAS_ID + " _id", cFAMILIASCOMBINADAS_DESCRIPCION, cFAMILIASCOMBINADAS_IDPRODUCTO},cFAMILIASCOMBINADAS_IDFAMILIACOMBINADA + " = ?" , new String[] { String.valueOf(idcombinado) }, null, null, sOrden);
	}	
	
	
	/**
	 * Replaces subtypes and flags each parent product in articulos and agrupados through
	 * productoTieneSubTipo, once per subtype row. PVP is optional and defaults to 0. This must run
	 * after cargarProductos and cargarAgrupados, because both reset the flag to 0.
	 */
	public int cargarSubtipos(JSONObject O) throws JSONException {
		JSONArray JProductos = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(table_SUBTIPO, null, null);
		JSONObject JProducto = null;
		int id=0;
		int orden=0;
		String idproducto="";
		String descripcion="";
		double pvp=0;
		for (int i = 0; i< JProductos.length() ; i++) {
			JProducto = JProductos.getJSONObject(i);
			id = JProducto.getInt("IDPRODUCTOSUB");
			idproducto = JProducto.getString("IDPRODUCTO");
			descripcion = JProducto.getString("DESCRIPCION");
			orden = JProducto.getInt("ORDEN");
			pvp = 0;
			try {
				pvp = JProducto.getDouble("PVP");
			} catch (Exception e) {}
			ContentValues VC = new ContentValues();
			VC.put(cSUBTIPO_ID, id);			
			VC.put(cSUBTIPO_ORDEN, orden);
			VC.put(cSUBTIPO_IDPRODUCTO, idproducto);			
			VC.put(cSUBTIPO_DESCRIPCION, descripcion);
			VC.put(cSUBTIPO_PVP, pvp);
			dbW.insert(table_SUBTIPO, null, VC);
			productoTieneSubTipo(idproducto);
		}
		return JProductos.length();
	}	
	
	public Cursor selectSubtipos(String idproductomaster) {
		// id is selected both as _id and under its own name.
		return dbR.query(table_SUBTIPO, new String[] { cSUBTIPO_ID + " _id", cSUBTIPO_DESCRIPCION, cSUBTIPO_ID},cSUBTIPO_IDPRODUCTO + " = ?" , new String[] { idproductomaster }, null, null, cSUBTIPO_ORDEN);
	}	
	
	
	
	/**
	 * Unlike the other loaders, it returns the number of successful inserts rather than the array
	 * length. insert returns -1 on failure, so rows the table rejects are not counted.
	 */
	public int cargarObservaciones(JSONObject O) throws JSONException {
		JSONArray JObservaciones = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(table_OBSERVACIONES, null, null);
		JSONObject JObservacion = null;
		int modificados=0; 
		int id=0;
		int idobservaciontipo=0;
		String observacion = "";
		for (int i = 0; i< JObservaciones.length() ; i++) {
			JObservacion = JObservaciones.getJSONObject(i);
			id = JObservacion.getInt("IDOBSERVACION");
			idobservaciontipo = JObservacion.getInt("IDOBSERVACIONTIPO");
			observacion = JObservacion.getString("OBSERVACION");
			ContentValues VC = new ContentValues();
			VC.put(cOBSERVACIONES_ID, id);
			VC.put(cOBSERVACIONES_IDOBSERVACIONTIPO, idobservaciontipo);
			VC.put(cOBSERVACIONES_OBSERVACION, observacion);
			if (dbW.insert(table_OBSERVACIONES, null, VC) > 0) modificados++;
		}
		return modificados;
	}		
	
	public Cursor selectObservaciones(long idobservacion) {
		return dbR.query(table_OBSERVACIONES, new String[] { cOBSERVACIONES_ID + " _id", cOBSERVACIONES_OBSERVACION},cOBSERVACIONES_IDOBSERVACIONTIPO + " = ?" , new String[] { String.valueOf(idobservacion) }, null, null, cOBSERVACIONES_OBSERVACION);
	}		
	
	/**
	 * Replaces supplements, then sets HAYSUPLEMENTOS to "1" when at least one row arrived and to
	 * "0" otherwise.
	 */
	public int cargarSuplementos(JSONObject O) throws JSONException {
		JSONArray JSuplementos = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(table_SUPLEMENTOS, null, null);
		JSONObject JSuplemento = null;
		int id=0;
		int idsuplementotipo=0;
		String suplemento = "";
		double importe = 0;
		for (int i = 0; i< JSuplementos.length() ; i++) {
			JSuplemento = JSuplementos.getJSONObject(i);
			id = JSuplemento.getInt("IDSUPLEMENTO");
			idsuplementotipo = JSuplemento.getInt("IDSUPLEMENTOTIPO");
			suplemento = JSuplemento.getString("SUPLEMENTO");
			importe = JSuplemento.getDouble("IMPORTE");
			ContentValues VC = new ContentValues();
			VC.put(cSUPLEMENTOS_ID, id);
			VC.put(cSUPLEMENTOS_IDSUPLEMENTOTIPO, idsuplementotipo);
			VC.put(cSUPLEMENTOS_SUPLEMENTO, suplemento);
			VC.put(cSUPLEMENTOS_IMPORTE, importe);			
			dbW.insert(table_SUPLEMENTOS, null, VC);
		}
		if (JSuplementos.length()>0) {
			setConfiguracion(cCONFIGURACION_VALUE_HAYSUPLEMENTOS, "1");
		} else {
			setConfiguracion(cCONFIGURACION_VALUE_HAYSUPLEMENTOS, "0");			
		}
		return JSuplementos.length();
	}		
	
	
	public Cursor selectSuplementos(long idsuplementotipo) {
		// Lists the supplements of one type, sorted by name.
		return dbR.query(table_SUPLEMENTOS, new String[] { cSUPLEMENTOS_ID + " _id", cSUPLEMENTOS_SUPLEMENTO},cSUPLEMENTOS_IDSUPLEMENTOTIPO + " = ?" , new String[] { String.valueOf(idsuplementotipo) }, null, null, cSUPLEMENTOS_SUPLEMENTO);
	}
	
	
	/**
	 * Replaces messages; MENSAJE is optional and stored as "" when absent. A centre without
	 * message text still gets a row, so centrosProduccion lists it while selectMensajes skips it.
	 */
	public int cargarMensajes(JSONObject O) throws JSONException {
		JSONArray JMensajes = O.getJSONArray("result").getJSONArray(0);
		dbW.delete(table_MENSAJES, null, null);
		JSONObject JMensaje = null;
		int idcentro=0;
		String centro = "";
		String mensaje = "";		
		for (int i = 0; i< JMensajes.length() ; i++) {
			JMensaje = JMensajes.getJSONObject(i);			
			idcentro = JMensaje.getInt("IDCENTRO");
			centro = JMensaje.getString("CENTRO");
			mensaje = "";
			try {
				mensaje = JMensaje.getString("MENSAJE");
			} catch (Exception e) { }
			ContentValues VC = new ContentValues();
			VC.put(cMENSAJES_IDCENTRO, idcentro);
			VC.put(cMENSAJES_CENTRO, centro);
			VC.put(cMENSAJES_MENSAJE, mensaje);
			dbW.insert(table_MENSAJES, null, VC);			
		}		
		return JMensajes.length();
	}	

	/**
	 * Reads only the first row of result[0] and stores three pairs of course initials and course
	 * text. A missing key stops the run at that point: pairs stored before it remain and the error
	 * is ignored. An empty array throws before the try block. The return value is always 3.
	 */
	public int cargarOrdenes(JSONObject O) throws JSONException {
		JSONArray JOrdenes = O.getJSONArray("result").getJSONArray(0);
		JSONObject JOrden = JOrdenes.getJSONObject(0);
		String texto="";
		String sigla="";
		try {
			sigla = JOrden.getString("PLATOS_1_SIGLAS");
			texto = JOrden.getString("PLATOS_1_TEXTO");
			setConfiguracion(cCONFIGURACION_VALUE_PLATO1_SIGLA, sigla);
			setConfiguracion(cCONFIGURACION_VALUE_PLATO1_TEXTO, texto);
			sigla = JOrden.getString("PLATOS_2_SIGLAS");
			texto = JOrden.getString("PLATOS_2_TEXTO");
			setConfiguracion(cCONFIGURACION_VALUE_PLATO2_SIGLA, sigla);
			setConfiguracion(cCONFIGURACION_VALUE_PLATO2_TEXTO, texto);
			sigla = JOrden.getString("PLATOS_3_SIGLAS");
			texto = JOrden.getString("PLATOS_3_TEXTO");
			setConfiguracion(cCONFIGURACION_VALUE_PLATO3_SIGLA, sigla);
			setConfiguracion(cCONFIGURACION_VALUE_PLATO3_TEXTO, texto);
		} catch (Exception e) {			}
		return 3;	
	}
	
	
	public Cursor selectMensajes() {		
		// Lists only rows whose centre id and message are both non-empty, sorted by centre and
		// then by message.
		return dbR.query(table_MENSAJES, new String[] { cMENSAJES_ID + " _id",cMENSAJES_MENSAJE, cMENSAJES_IDCENTRO,  cMENSAJES_CENTRO }, cMENSAJES_IDCENTRO+"<> '' AND "+cMENSAJES_MENSAJE+"<> ''",	null, null, null, cMENSAJES_CENTRO+","+cMENSAJES_MENSAJE);
	}
	
	public Cursor centrosProduccion() {
		// Lists each distinct centre, including centres whose message is empty; there is no _id
		// column.
		String SQLquery = "select DISTINCT " + cMENSAJES_IDCENTRO+ "," + cMENSAJES_CENTRO + " from " + table_MENSAJES+ " order by "+ cMENSAJES_CENTRO; 		
		return dbR.rawQuery(SQLquery, null);
	}	
		
	
	
	
	/**
	 * Starts a new sale. It clears the lines, the menu selections and the loaded menutpv rows, and
	 * sets MENUTPVCARGADO to "0". Catalogue tables and other settings are not touched.
	 */
	public void ventaIniciar() {
		dbW.delete(table_LINIAS, null, null);
		dbW.delete(table_MENUSELECCION, null, null);
		dbW.delete(table_MENUTPV, null, null);		
		setConfiguracion(cCONFIGURACION_VALUE_MENUTPVCARGADO , "0");
	}	
	
	/**
	 * Sums the quantity of every line; the aggregate row always exists, so moveToFirst needs no
	 * check.
	 */
	public int ventaCantidadTotal() {
		Cursor c = dbR.rawQuery("select sum(" + cLINIAS_CANTIDAD + ") from " + table_LINIAS, null);
		c.moveToFirst();
		int total = c.getInt(0);
		c.close();
		return total;
	}
	
	/**
	 * Sums the quantity of every line for one product code, across all combinations and subtypes.
	 */
	public int ventaCantidadTotal(String idProducto) {
		Cursor c = dbR.rawQuery("select sum(" + cLINIAS_CANTIDAD + ") from " + table_LINIAS+ " where " + cLINIAS_IDPRODUCTO + " = ?" ,new String[] { idProducto });
		c.moveToFirst();
		int total = c.getInt(0);
		c.close();
		return total;
	}

	/**
	 * Builds the filter from what is given. A non-empty idCombinado adds the combination column
	 * and an idSubtipo above 0 adds the subtype column; "" or 0 leaves that column out. Example:
	 * ("P1", "", 5) sums the lines of P1 with subtype 5, whatever their combination.
	 */
	public int ventaCantidadTotal(String idProducto, String idCombinado, long idSubtipo) {
		Cursor c;
		if ((!idCombinado.equals("")) && (idSubtipo > 0)) {
			c = dbR.rawQuery("select sum(" + cLINIAS_CANTIDAD + ") from " + table_LINIAS+ " where " + cLINIAS_IDPRODUCTO + " = ? and " + cLINIAS_IDPRODUCTOCOMBINADO + " = ? and " + cLINIAS_IDPRODUCTOSUB + " = ?" ,new String[] { idProducto, idCombinado, String.valueOf(idSubtipo)  });
		} else {
			if ((!idCombinado.equals(""))) {
				c = dbR.rawQuery("select sum(" + cLINIAS_CANTIDAD + ") from " + table_LINIAS+ " where " + cLINIAS_IDPRODUCTO + " = ? and " + cLINIAS_IDPRODUCTOCOMBINADO + " = ? " ,new String[] { idProducto, idCombinado });
			} else {
				if ((idSubtipo > 0)) {
					c = dbR.rawQuery("select sum(" + cLINIAS_CANTIDAD + ") from " + table_LINIAS+ " where " + cLINIAS_IDPRODUCTO + " = ? and " + cLINIAS_IDPRODUCTOSUB + " = ?" ,new String[] { idProducto, String.valueOf(idSubtipo) });
				} else {
					c = dbR.rawQuery("select sum(" + cLINIAS_CANTIDAD + ") from " + table_LINIAS+ " where " + cLINIAS_IDPRODUCTO + " = ?" ,new String[] { idProducto });
				}
			}
		}
		c.moveToFirst();
		int total = c.getInt(0);
		c.close();
		return total;		
	}

	
	/**
	 * Removes one line by id; SQL errors are printed and otherwise ignored.
	 */
	public void ventaBorrar(long id) {
		try {
			dbW.execSQL("delete from " + table_LINIAS+ " where " + cLINIAS_ID+ " = ?",new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Duplicates the newest line, the one with the highest id, through ventaClonarLinea. It
	 * returns the new total for that line's product, combination and subtype, or -1 when there are
	 * no lines. The cursor is closed before the clone runs.
	 */
	public int ventaUltimoProductoUnoMas() {
		String sql = "select id,idproducto,idproductocombinado, idproductosub from " + table_LINIAS+ " order by id desc limit 1";
		Cursor c = dbR.rawQuery(sql, null);
		if (c.moveToFirst()) {
			int idLinea = c.getInt(0);
			String idProducto = c.getString(1);
			String idProductoCombinado = c.getString(2);
			long idProductoSub = c.getLong(3);
			c.close();
			ventaClonarLinea(idLinea);
			return ventaCantidadTotal(idProducto, idProductoCombinado, idProductoSub);
		}
		c.close();
		return -1;
	}

	
	/**
	 * Clones the line it is given, whether or not that line is the newest.
	 */
	public void ventaUltimoProductoUnoMas(long idLinea) {
		ventaClonarLinea(idLinea);
	}
	

	
	/**
	 * Inserts a copy of line id under the id from proxLinea(). Product, quantity, flags and orden
	 * are kept, while observaciones, suplemento_ids and suplemento_descripciones are blanked. The
	 * new id is computed before execSQL and bound as the first parameter. An unknown id inserts
	 * nothing, and errors are printed and ignored.
	 */
	public void ventaClonarLinea(long id) {
		try {
			dbW.execSQL( "insert into " + table_LINIAS
					  + " ("+cLINIAS_ID + "," + cLINIAS_IDPRODUCTO + "," + cLINIAS_OBSERVACIONES + "," + cLINIAS_SUPLEMENTOIDS + ","+cLINIAS_SUPLEMENTODESCRIPCIONES+","+cLINIAS_CANTIDAD + "," + cLINIAS_DESCRIPCION + "," + cLINIAS_DESCRIPCIONFORZADA + "," + cLINIAS_ESSUPLEMENTO+ "," + cLINIAS_IDPRODUCTOSUB+ "," + cLINIAS_IDPRODUCTOCOMBINADO+ "," + cLINIAS_ESMENU + "," + cLINIAS_IDOBSERVACION + "," + cLINIAS_ESSUPLEMENTOMENU + "," + cLINIAS_ORDEN + "," + cLINIAS_IDSUPLEMENTOTIPO +")"
					  + " select ?"
					  + ", " + cLINIAS_IDPRODUCTO
					  + ", '',"
					  + " '',"
					  + " ''," 
					  + " " + cLINIAS_CANTIDAD
					  + ", " + cLINIAS_DESCRIPCION
					  + ", " + cLINIAS_DESCRIPCIONFORZADA
					  + ", " + cLINIAS_ESSUPLEMENTO					  
					  + ", " + cLINIAS_IDPRODUCTOSUB
					  + ", " + cLINIAS_IDPRODUCTOCOMBINADO
					  + ", " + cLINIAS_ESMENU
					  + ", " + cLINIAS_IDOBSERVACION
					  + ", " + cLINIAS_ESSUPLEMENTOMENU
					  + ", " + cLINIAS_ORDEN
					  + ", " + cLINIAS_IDSUPLEMENTOTIPO
					  + " from " + table_LINIAS
					  + " where " + cLINIAS_ID + " = ?"
					  , new String[] { String.valueOf(proxLinea()), String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Does the same as ventaClonarLinea but also copies observations, supplement ids and
	 * supplement descriptions.
	 */
	public void ventaClonarLineaTodo(long id) {
		try {
			dbW.execSQL( "insert into " + table_LINIAS
					  + " ("+cLINIAS_ID + "," + cLINIAS_IDPRODUCTO + "," + cLINIAS_OBSERVACIONES + "," + cLINIAS_SUPLEMENTOIDS + ","+cLINIAS_SUPLEMENTODESCRIPCIONES+","+cLINIAS_CANTIDAD + "," + cLINIAS_DESCRIPCION + "," + cLINIAS_DESCRIPCIONFORZADA + "," + cLINIAS_ESSUPLEMENTO+ "," + cLINIAS_IDPRODUCTOSUB+ "," + cLINIAS_IDPRODUCTOCOMBINADO + "," + cLINIAS_ESMENU + "," + cLINIAS_IDOBSERVACION + "," + cLINIAS_ESSUPLEMENTOMENU + "," + cLINIAS_ORDEN + "," + cLINIAS_IDSUPLEMENTOTIPO +")"					
					  + " select ?"
					  + ", " + cLINIAS_IDPRODUCTO
					  + ", " + cLINIAS_OBSERVACIONES
					  + ", " + cLINIAS_SUPLEMENTOIDS 
					  + ", " + cLINIAS_SUPLEMENTODESCRIPCIONES
					  + ", " + cLINIAS_CANTIDAD
					  + ", " + cLINIAS_DESCRIPCION
					  + ", " + cLINIAS_DESCRIPCIONFORZADA
					  + ", " + cLINIAS_ESSUPLEMENTO					  
					  + ", " + cLINIAS_IDPRODUCTOSUB
					  + ", " + cLINIAS_IDPRODUCTOCOMBINADO
					  + ", " + cLINIAS_ESMENU
					  + ", " + cLINIAS_IDOBSERVACION
					  + ", " + cLINIAS_ESSUPLEMENTOMENU
					  + ", " + cLINIAS_ORDEN
					  + ", " + cLINIAS_IDSUPLEMENTOTIPO					  					  					  
					  + " from " + table_LINIAS
					  + " where " + cLINIAS_ID + " = ?"
					  , new String[] { String.valueOf(proxLinea()), String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	
	
	public long proxLinea() {
		Cursor c = dbR.rawQuery("select max(id) from " + table_LINIAS, null);
		c.moveToFirst();
		long v=1;
		try {
			v = 1 + c.getLong(0);
		} catch (Exception e) {			}
		c.close();
		return v;
	}
	
	
	
	/**
	 * Deletes the newest line and returns what remains for its product, combination and subtype;
	 * -1 when there are no lines.
	 */
	public int ventaUltimoProductoUnoMenos() {
		String sql = "select id,idproducto,idproductocombinado,idproductosub from " + table_LINIAS+ " order by id desc limit 1";
		Cursor c = dbR.rawQuery(sql, null);
		if (c.moveToFirst()) {
			int idLinea = c.getInt(0);
			String idProducto = c.getString(1);
			String idProductoCombinado = c.getString(2);
			long idProductoSub = c.getLong(3);
			c.close();
			try {
				dbW.execSQL("delete from " + table_LINIAS + " where " + cLINIAS_ID + " = ?",new String[] { String.valueOf(idLinea) });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ventaCantidadTotal(idProducto, idProductoCombinado,idProductoSub);
		}
		c.close();
		return -1;
	}

	
	/**
	 * Returns the observations of the newest line, or "" when there are no lines.
	 */
	public String ventaUltimoProductoObservaciones() {
		String sql = "select " + cLINIAS_OBSERVACIONES + " " + " from " + table_LINIAS
				+ " order by id desc limit 1";
		Cursor c = dbR.rawQuery(sql, null);
		if (c.moveToFirst()) {
			String observacion = c.getString(0);
			c.close();
			return observacion;
		}
		c.close();
		return "";
	}

	/**
	 * Returns the observations of one line, or "" for an unknown id.
	 */
	public String ventaObservaciones(long id) {
		String sql = "select " + cLINIAS_OBSERVACIONES + " " + " from " + table_LINIAS
				+ " where " + cLINIAS_ID + " = ?";
		Cursor c = dbR.rawQuery(sql, new String[] { String.valueOf(id) });
		if (c.moveToFirst()) {
			String observacion = c.getString(0);
			c.close();
			return observacion;
		}
		c.close();
		return "";		
	}	
	
	/**
	 * Returns the supplement id list stored on one line, or "" for an unknown id.
	 */
	public String ventaSuplementoIds(long id) {
		String sql = "select " + cLINIAS_SUPLEMENTOIDS + " from " + table_LINIAS
				+ " where " + cLINIAS_ID + " = ?";
		Cursor c = dbR.rawQuery(sql, new String[] { String.valueOf(id) });
		if (c.moveToFirst()) {
			String suplementoids = c.getString(0);
			c.close();
			return suplementoids;
		}
		c.close();
		return "";		
	}	
	
	
	/**
	 * Resolves the supplement type from the catalogue rather than from the line's own column:
	 * articulos first, then agrupados, matched by the line's product code. It returns 0 when the
	 * line or the product is missing. ventaUltimoProductoIdSuplementoTipo(long), by contrast,
	 * reads the line's stored copy and returns -1.
	 */
	public long ventaIdSuplementoTipo(long id) {
		// obtener el idproducto
		String sql = "select " + cLINIAS_IDPRODUCTO + " " + " from " + table_LINIAS
				+ " where " + cLINIAS_ID + " = ?";
		Cursor c = dbR.rawQuery(sql, new String[] { String.valueOf(id) });
		if (c.moveToFirst()) {
			String idproducto = c.getString(0);
			c.close();
			// buscar el idsuplementotipo en articulos y, si no está, en agrupados
			sql = "select " + cPRODUCTOS_IDSUPLEMENTOTIPO + " from " + table_PRODUCTOS + " where " + cPRODUCTOS_IDPRODUCTO + " = ?";
			c = dbR.rawQuery(sql, new String[] { idproducto });
			if (c.moveToFirst()) {
				long idsuplementotipo = c.getLong(0);  				
				c.close();
				return idsuplementotipo;
			} else {
				c.close();
				sql = "select " + cAGRUPADOS_IDSUPLEMENTOTIPO + " from " + table_AGRUPADOS + " where " + cAGRUPADOS_IDPRODUCTO + " = ?";
				c = dbR.rawQuery(sql, new String[] { idproducto });
				if (c.moveToFirst()) {
					long idsuplementotipo = c.getLong(0);  				
					c.close();
					return idsuplementotipo;
				}
			}
			c.close();
			return 0;
		}
		c.close();
		return 0;		
	}		
	
	/**
	 * Returns the supplement ids stored on the given line, or "" when the id is unknown.
	 */
	public String ventaUltimoProductoSuplementosIds(long id) {
		String sql = "select " + cLINIAS_SUPLEMENTOIDS + " " + " from " + table_LINIAS
				+ " where " + cLINIAS_ID + " = ?";
		Cursor c = dbR.rawQuery(sql, new String[] { String.valueOf(id) });
		if (c.moveToFirst()) {
			String suplementoids = c.getString(0);
			c.close();
			return suplementoids;
		}		
		c.close();
		return "";		
	}	
	

	
	/**
	 * Overwrites the observations of the newest line; with no lines, nothing changes.
	 */
	public void ventaUltimoProductoObservaciones(String txt) {
		String sql = "select " + cLINIAS_ID + " " + " from " + table_LINIAS
				+ " order by id desc limit 1";
		Cursor c = dbR.rawQuery(sql, null);
		if (c.moveToFirst()) {
			ContentValues VC = new ContentValues();
			VC.put(cLINIAS_OBSERVACIONES, txt);
			dbW.update(table_LINIAS, VC, cLINIAS_ID + " = ?",new String[] { String.valueOf(c.getLong(0)) });
		}
		c.close();	
	}
	
	
	
	/**
	 * Overwrites the supplement ids and descriptions of the newest line; with no lines, nothing
	 * changes.
	 */
	public void ventaUltimoProductoSuplementos(String ids, String desc) {
		String sql = "select " + cLINIAS_ID + " from " + table_LINIAS
				+ " order by id desc limit 1";
		Cursor c = dbR.rawQuery(sql, null);
		if (c.moveToFirst()) {
			ContentValues VC = new ContentValues();
			VC.put(cLINIAS_SUPLEMENTOIDS, ids);
			VC.put(cLINIAS_SUPLEMENTODESCRIPCIONES, desc);
			dbW.update(table_LINIAS, VC, cLINIAS_ID + " = ?",new String[] { String.valueOf(c.getLong(0)) });
		}
		c.close();	
	}
	
	
	/**
	 * Returns the supplement ids of the newest line, or "" when there are no lines.
	 */
	public String ventaUltimoProductoSuplementosIds() {
		String sql = "select " + cLINIAS_SUPLEMENTOIDS + " " + " from " + table_LINIAS
				+ " order by id desc limit 1";
		Cursor c = dbR.rawQuery(sql, null);
		if (c.moveToFirst()) {
			String suplementoids = c.getString(0);
			c.close();
			return suplementoids;
		}		
		c.close();
		return "";		
	}	
	
	
	/**
	 * Overwrites the observations of one line; an unknown id changes nothing.
	 */
	public void ventaObservaciones(long id, String texto) {
		ContentValues VC = new ContentValues();
		VC.put(cLINIAS_OBSERVACIONES, texto);
		dbW.update(table_LINIAS, VC, cLINIAS_ID + " = ?",new String[] { String.valueOf(id) });
	}
	
	
	/**
	 * Overwrites the supplement ids and descriptions of one line; an unknown id changes nothing.
	 */
	public void ventaSuplementos(long id, String ids, String desc) {
		ContentValues VC = new ContentValues();
		VC.put(cLINIAS_SUPLEMENTOIDS, ids);
		VC.put(cLINIAS_SUPLEMENTODESCRIPCIONES, desc);
		dbW.update(table_LINIAS, VC, cLINIAS_ID + " = ?",new String[] { String.valueOf(id) });
	}
	
	/**
	 * Overwrites the orden value of one line; an unknown id changes nothing.
	 */
	public void ventaOrden(long id, String orden) {
		ContentValues VC = new ContentValues();
		VC.put(cLINIAS_ORDEN, orden);
		dbW.update(table_LINIAS, VC, cLINIAS_ID + " = ?",new String[] { String.valueOf(id) });
	}
	
	
	
	
	/**
	 * Returns the supplement type copied onto the newest line, or -1 when there are no lines.
	 */
	public long ventaUltimoProductoIdSuplementoTipo() {
		String sql = "select " + cLINIAS_IDSUPLEMENTOTIPO + " " + " from " + table_LINIAS
				+ " order by id desc limit 1";
		Cursor c = dbR.rawQuery(sql, null);
		if (c.moveToFirst()) {
			long idsuplemento = c.getLong(0);
			c.close();
			return idsuplemento;
		}
		c.close();
		return -1;
	}		
	
	
	/**
	 * Returns the supplement type copied onto the given line when it was inserted, or -1 for an
	 * unknown id.
	 */
	public long ventaUltimoProductoIdSuplementoTipo(long id) {
		String sql = "select " + cLINIAS_IDSUPLEMENTOTIPO + " " + " from " + table_LINIAS
				+ " where " + cLINIAS_ID + " = ?";		
		Cursor c = dbR.rawQuery(sql, new String[] { String.valueOf(id) });
		if (c.moveToFirst()) {
			long idsuplemento = c.getLong(0);
			c.close();
			return idsuplemento;
		}
		c.close();
		return -1;
	}		
	
	
	/**
	 * Returns the observation type of the newest line, or -1 when there are no lines.
	 */
	public long ventaUltimoProductoIdObservacion() {
		String sql = "select " + cLINIAS_IDOBSERVACION + " " + " from " + table_LINIAS
				+ " order by id desc limit 1";
		Cursor c = dbR.rawQuery(sql, null);
		if (c.moveToFirst()) {
			long idobservacion = c.getLong(0);
			c.close();
			return idobservacion;
		}
		c.close();
		return -1;
	}	
	
	
	/**
	 * Returns the observation type stored on one line, or -1 for an unknown id.
	 */
	public long ventaIdObservacion(long id) {
		String sql = "select " + cLINIAS_IDOBSERVACION + " " + " from " + table_LINIAS
				+ " where " + cLINIAS_ID + " = ?";		
		Cursor c = dbR.rawQuery(sql, new String[] { String.valueOf(id) });
		if (c.moveToFirst()) {
			long idobservacion = c.getLong(0);
			c.close();
			return idobservacion;
		}
		c.close();
		return -1;
	}	
	
	
	/**
	 * idListView is the articulos id, the _id of selectProductos, and idProducto is the product
	 * code. An empty code, or an id that matches no product, returns -1 without inserting.
	 * Otherwise a line is added with quantity 1, blank observations and supplements, and
	 * observation and supplement types copied from the catalogue. The method then returns the
	 * total for that exact product, combination and subtype: the third click on the same item
	 * returns 3.
	 */
	public int ventaProductoAdd(long idListView, String idProducto,String idCombinado, long idSubtipo, String sTextoForzado) {
		double click = 1;
		if (idProducto.equals("")) {
			return -1;
		} else {
			Cursor c = dbR.query(table_PRODUCTOS,new String[] { cPRODUCTOS_DESCRIPCION,cPRODUCTOS_IDPRODUCTO, cPRODUCTOS_ESSUPLEMENTO, cPRODUCTOS_PVP, cPRODUCTOS_IDOBSERVACION,cPRODUCTOS_IDSUPLEMENTOTIPO }, cPRODUCTOS_ID+ " = ?", new String[] { String.valueOf(idListView) },	null, null, null);
			if (c.moveToFirst()) {
				ContentValues VC = new ContentValues();
				VC.put(cLINIAS_ID, proxLinea()); 
				VC.put(cLINIAS_IDPRODUCTO, idProducto);
				VC.put(cLINIAS_DESCRIPCION,	c.getString(c.getColumnIndex(cPRODUCTOS_DESCRIPCION)));
				VC.put(cLINIAS_CANTIDAD, click);
				VC.put(cLINIAS_DESCRIPCIONFORZADA, sTextoForzado);
				VC.put(cLINIAS_OBSERVACIONES, "");
				VC.put(cLINIAS_ESSUPLEMENTO, c.getInt(c.getColumnIndex(cPRODUCTOS_ESSUPLEMENTO)));
				VC.put(cLINIAS_IDPRODUCTOSUB, idSubtipo);
				VC.put(cLINIAS_IDPRODUCTOCOMBINADO, idCombinado);
				VC.put(cLINIAS_SUPLEMENTOIDS, "");
				VC.put(cLINIAS_SUPLEMENTODESCRIPCIONES, "");
				VC.put(cLINIAS_ESMENU,0);
				VC.put(cLINIAS_ESSUPLEMENTOMENU, 0);
				VC.put(cLINIAS_IDOBSERVACION,c.getInt(c.getColumnIndex(cPRODUCTOS_IDOBSERVACION)));
				VC.put(cLINIAS_IDSUPLEMENTOTIPO,c.getInt(c.getColumnIndex(cPRODUCTOS_IDSUPLEMENTOTIPO)));
				dbW.insert(table_LINIAS, null, VC);
			} else {
				c.close();
				return -1;
			}
			c.close();
			// Unlike ventaCantidadTotal, all three filters always apply, so an empty idCombinado
			// matches only lines stored with "".
			Cursor n = dbR.rawQuery("select sum(" + cLINIAS_CANTIDAD + ") from " + table_LINIAS+ " where " + cLINIAS_IDPRODUCTO + " = ? and " + cLINIAS_IDPRODUCTOCOMBINADO + " = ? and " + cLINIAS_IDPRODUCTOSUB + " = ?" ,new String[] { idProducto, idCombinado, String.valueOf(idSubtipo) });
			n.moveToFirst();
			double total = n.getDouble(0);		
			n.close();
			return (int) total;
		}
	}
	
	/**
	 * True only when pedirobservaciones is exactly 1; an unknown id also gives false.
	 */
	public Boolean botonPedirObservaciones(long idProducto) {		
		Cursor c = dbR.query(table_PRODUCTOS,new String[] { cPRODUCTOS_PEDIROBSERVACIONES},cPRODUCTOS_ID + " = ?" ,new String[] { String.valueOf(idProducto) }, null, null, null);
		Boolean pedir = false; 
		if (c.moveToFirst()) {
			pedir= (c.getInt(0) == 1);
		}
		c.close();
		return pedir;	
	}
	

	/**
	 * Works like ventaProductoAdd, but takes the catalogue data from the agrupados row whose id is
	 * idAgrupado.
	 */
	public int ventaAgrupacionAdd(long idAgrupado, String idProducto,String idCombinado, long idSubtipo,String sTextoForzado) {		
		double click = 1;
		if (idProducto.equals("")) {
			return -1;
		} else {
			Cursor c = dbR.query(table_AGRUPADOS,
					new String[] { cAGRUPADOS_DESCRIPCION,cAGRUPADOS_IDPRODUCTO, cAGRUPADOS_ESSUPLEMENTO, cAGRUPADOS_PVP, cAGRUPADOS_IDOBSERVACION, cAGRUPADOS_IDSUPLEMENTOTIPO },
					cAGRUPADOS_ID + " = ?",
					new String[] { String.valueOf(idAgrupado) }, null, null, null);
			if (c.moveToFirst()) {
				ContentValues VC = new ContentValues();
				VC.put(cLINIAS_ID, proxLinea());
				VC.put(cLINIAS_IDPRODUCTO, idProducto);
				VC.put(cLINIAS_DESCRIPCION, c.getString(c.getColumnIndex(cAGRUPADOS_DESCRIPCION)));
				VC.put(cLINIAS_CANTIDAD,click);
				VC.put(cLINIAS_DESCRIPCIONFORZADA, sTextoForzado);
				VC.put(cLINIAS_OBSERVACIONES, "");
				VC.put(cLINIAS_ESSUPLEMENTO, c.getInt(c.getColumnIndex(cAGRUPADOS_ESSUPLEMENTO)));
				VC.put(cLINIAS_IDPRODUCTOSUB, idSubtipo);
				VC.put(cLINIAS_IDPRODUCTOCOMBINADO, idCombinado);
				VC.put(cLINIAS_ESMENU,0);
				VC.put(cLINIAS_ESSUPLEMENTOMENU,0);				
				VC.put(cLINIAS_IDOBSERVACION, c.getInt(c.getColumnIndex(cAGRUPADOS_IDOBSERVACION)));
				VC.put(cLINIAS_IDSUPLEMENTOTIPO, c.getInt(c.getColumnIndex(cAGRUPADOS_IDSUPLEMENTOTIPO)));
				VC.put(cLINIAS_SUPLEMENTOIDS, "");  
				VC.put(cLINIAS_SUPLEMENTODESCRIPCIONES, "");  
				dbW.insert(table_LINIAS, null, VC);	
			} else {
				c.close();
				return -1;
			}
			c.close();
			Cursor n = dbR.rawQuery("select sum(" + cLINIAS_CANTIDAD + ") from " + table_LINIAS+ " where " + cLINIAS_IDPRODUCTO + " = ? and " + cLINIAS_IDPRODUCTOCOMBINADO + " = ? and " + cLINIAS_IDPRODUCTOSUB + " = ?" ,new String[] { idProducto, idCombinado, String.valueOf(idSubtipo) });
			n.moveToFirst();
			double total = n.getDouble(0);		
			n.close();
			return (int) total;					
		}
	}	


	/**
	 * Returns true only when pedirobservaciones of that agrupados row is exactly 1; an unknown id
	 * gives false.
	 */
	public Boolean agrupacionPedirObservaciones(long idAgrupado) {
		Cursor c = dbR.query(table_AGRUPADOS, new String[] { cAGRUPADOS_PEDIROBSERVACIONES},cAGRUPADOS_ID + " = ?" ,new String[] { String.valueOf(idAgrupado) }, null, null, null);
		Boolean pedir = false; 
		if (c.moveToFirst()) {
			pedir= (c.getInt(0) == 1);
		}
		c.close();
		return pedir;			
	}
	
	
	
	public Cursor selectLinias() {
		try {
			// The descripcion column shows descripcion_forzada when it is non-empty, and the
			// catalogue description otherwise. Sorting ends with id, so entries that are otherwise
			// equal keep their insertion order. If building the query throws, the error is printed
			// and null is returned.
			String sql = "select " +
				cLINIAS_ID + " _id, " +
				cLINIAS_ORDEN + ", " +
				"case when " + cLINIAS_DESCRIPCIONFORZADA + "='' then " + cLINIAS_DESCRIPCION +
						  " else " + cLINIAS_DESCRIPCIONFORZADA + " end as " + cLINIAS_DESCRIPCION +
				"," + cLINIAS_IDPRODUCTO +
				"," + cLINIAS_IDPRODUCTOCOMBINADO +
				"," + cLINIAS_IDPRODUCTOSUB +
				"," + cLINIAS_OBSERVACIONES +
				"," + cLINIAS_SUPLEMENTODESCRIPCIONES +
				" from " + table_LINIAS + 
				" order by "+
				cLINIAS_DESCRIPCION+
				","+cLINIAS_DESCRIPCIONFORZADA+
				","+cLINIAS_SUPLEMENTODESCRIPCIONES+
				","+cLINIAS_ID;			
			Cursor c = dbR.rawQuery(sql, null);
			return c;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	

	/**
	 * Builds the order payload: idmesa, comensales, idterminal, idpedido, "lineas" with every
	 * linias row, and "menus" only when some menu selection exists. MESA_ACTIVA must hold a
	 * number, or Integer.valueOf throws. A table unknown in mesas sends comensales "-1".
	 */
	public JSONObject ventaGenerarJSON(String ficha_pedido) throws JSONException {
		JSONObject O = new JSONObject();
		JSONArray a = new JSONArray(), b = new JSONArray();
		String mesa = getConfiguracion(cCONFIGURACION_VALUE_MESAACTIVA);
		String comensales = Integer.toString(getMesaComensales(Integer.valueOf(mesa))); 
		O.put("idmesa", mesa);
		O.put("comensales", comensales);
		O.put("idterminal", getConfiguracion(cCONFIGURACION_VALUE_TERMINAL));
		O.put("idpedido", ficha_pedido);
		// Cargar las lineas de la venta
		Cursor c = dbR.rawQuery("select * from " + table_LINIAS, null);	
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			JSONObject o = new JSONObject();
			o.put("idlinea", c.getString(c.getColumnIndex(cLINIAS_ID)));
			o.put("idproducto",c.getString(c.getColumnIndex(cLINIAS_IDPRODUCTO)));
			o.put("cantidad", c.getDouble(c.getColumnIndex(cLINIAS_CANTIDAD)));
			// Apostrophes are removed from the forced description before it is sent.
			o.put("descripcion_forzada", c.getString(c.getColumnIndex(cLINIAS_DESCRIPCIONFORZADA)).replaceAll("'", ""));
			o.put("observaciones",c.getString(c.getColumnIndex(cLINIAS_OBSERVACIONES)));
			o.put("es_suplemento",c.getInt(c.getColumnIndex(cLINIAS_ESSUPLEMENTO)));
			o.put("idproductosub",c.getInt(c.getColumnIndex(cLINIAS_IDPRODUCTOSUB)));
			o.put("idproducto_combinado",c.getString(c.getColumnIndex(cLINIAS_IDPRODUCTOCOMBINADO)));
			o.put("es_menu", c.getInt(c.getColumnIndex(cLINIAS_ESMENU)));
			o.put("es_suplemento_menu", c.getInt(c.getColumnIndex(cLINIAS_ESSUPLEMENTOMENU)));
			o.put("orden", c.getString(c.getColumnIndex(cLINIAS_ORDEN)));
			o.put("suplementoids", c.getString(c.getColumnIndex(cLINIAS_SUPLEMENTOIDS)));
			a.put(o);
			c.moveToNext();
		}
		c.close();
		O.put("lineas", a);		
		// Cargar menu seleccionado !
		Cursor m = dbR.rawQuery("select idproducto,idmenuproducto,seccion,cantidadseleccion,obs1,obs2,obs3,obs4,obs5,seccion_original,idproductomenu from " + table_MENUSELECCION + " order by "+ cMENUSELECCION_IDPRODUCTO +"," + cMENUSELECCION_SECCION,null);	
		m.moveToFirst();
		while (m.isAfterLast() == false) {
			String IDPRODUCTOCABECERA=m.getString(0); // idproducto menu				
			JSONObject mb = new JSONObject(); // cabecera menu	
			JSONArray ma = new JSONArray(); // resto de la linea del menu
			mb.put("idproducto", IDPRODUCTOCABECERA);
			// Consumes rows while they belong to the same menu header; the outer loop then starts
			// a new header at the first different row. Example: rows for P1, P1, P2 give two
			// menus, with 2 lines and 1 line.
			while ((m.isAfterLast() == false) && (IDPRODUCTOCABECERA.equals(m.getString(0)))) {
				JSONObject o = new JSONObject();
				o.put("idmenuproducto",m.getInt(1));
				o.put("seccion",m.getString(2));
				o.put("seccion_original",m.getString(9));				
				o.put("cantidad",m.getInt(3));
				o.put("obs1",m.getString(4));
				o.put("obs2",m.getString(5));
				o.put("obs3",m.getString(6));
				o.put("obs4",m.getString(7));
				o.put("obs5",m.getString(8));
				o.put("idproductomenu",m.getString(10));
				ma.put(o);
				m.moveToNext();
			}
			mb.put("lineas", ma);
			b.put(mb);			
		}
		m.close();
		if (b.length()>0) O.put("menus", b);		
		return O;
	}
	
	/**
	 * Builds the message payload from the active table, the terminal and the centre and text
	 * given.
	 */
	public JSONObject mensajeGenerarJSON(String centro,String mensaje) throws JSONException {
		JSONObject O = new JSONObject();
		String mesa = getConfiguracion(cCONFIGURACION_VALUE_MESAACTIVA);		
		O.put("idmesa", mesa);
		O.put("idterminal", getConfiguracion(cCONFIGURACION_VALUE_TERMINAL));
		O.put("idcentro", centro);
		O.put("mensaje", mensaje);
		return O;
	}	
	
	/**
	 * Overwrites the orden value of the newest line; with no lines, nothing changes.
	 */
	public void ventaUltimoProductoOrden(String orden) {
		String sql = "select " + cLINIAS_ID + " " + " from " + table_LINIAS
				+ " order by id desc limit 1";
		Cursor c = dbR.rawQuery(sql, null);
		if (c.moveToFirst()) {
			ContentValues VC = new ContentValues();
			VC.put(cLINIAS_ORDEN, orden);
			dbW.update(table_LINIAS, VC, cLINIAS_ID + " = ?",new String[] { String.valueOf(c.getLong(0)) });
		}
		c.close();
	}


	/**
	 * Replaces reservations with the rows of result[0]. The table is cleared before parsing, so a
	 * response without "result" leaves it empty. COMENTARIO and TELEFONO are optional and default
	 * to "".
	 */
	public void setReservas(JSONObject oRes) throws JSONException {
		reservasEliminar();
		JSONArray JRes = oRes.getJSONArray("result").getJSONArray(0);
		JSONObject JRe = null;
		for (int i = 0; i < JRes.length(); i++) {
			JRe = JRes.getJSONObject(i);
			ContentValues VC = new ContentValues();
			VC.put(cRESERVAS_ID, JRe.getInt("IDRESERVA"));
			VC.put(cRESERVAS_DIAHORA, JRe.getString("DIAHORA"));
			VC.put(cRESERVAS_NOMBRE, JRe.getString("NOMBRE"));		
			VC.put(cRESERVAS_CERRADA, JRe.getInt("CERRADA"));
			VC.put(cRESERVAS_IDOBJETOVENTA, JRe.getInt("IDOBJETOVENTA"));
			VC.put(cRESERVAS_COMENSALES, JRe.getInt("COMENSALES"));
			VC.put(cRESERVAS_COMENTARIO, JRe.optString("COMENTARIO", ""));
			VC.put(cRESERVAS_TELEFONO, JRe.optString("TELEFONO"));
			dbW.insert(table_RESERVAS, null, VC);
		}
	}

	private void reservasEliminar() {
		// An empty where clause adds no filter, so every reservation row is deleted.
		dbW.delete(table_RESERVAS, "", null);
	}

	public void setReserva(JSONObject oReserva) {

	}

	public Cursor selectReservasHora() {
		// Lists all reservations, sorted by diahora as stored.
		return dbR.query(
				table_RESERVAS,
				new String[] { cRESERVAS_ID + " _id",
						cRESERVAS_DIAHORA, cRESERVAS_COMENSALES,
						cRESERVAS_NOMBRE, cRESERVAS_TELEFONO,
						cRESERVAS_CERRADA, cRESERVAS_COMENTARIO,
						cRESERVAS_IDOBJETOVENTA }, null, null, null, null,
				cRESERVAS_DIAHORA);
	}
	
	public Cursor selectReserva(Long idReserva) {
		// Returns the single reservation with that id, or an empty cursor.
		return dbR.query(table_RESERVAS, new String[] { cRESERVAS_ID + " _id", cRESERVAS_DIAHORA, cRESERVAS_COMENSALES,cRESERVAS_NOMBRE, cRESERVAS_TELEFONO, cRESERVAS_CERRADA, cRESERVAS_COMENTARIO, cRESERVAS_IDOBJETOVENTA }, cRESERVAS_ID + " = ?", new String[] { String.valueOf(idReserva) }, null, null,	null);
	}	
	
}
