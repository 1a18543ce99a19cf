/*
 * Defines the local SQLite schema and its migrations through SQLiteOpenHelper. On a device with no
 * database, onCreate builds every table in its current form. On a device holding an older schema
 * version, onUpgrade applies each pending step in ascending order until the stored database
 * reaches version 114. Nothing here reads or writes rows; it only shapes tables.
 */
package com.garvelin.fennenix.bbdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class obriVikHelper extends SQLiteOpenHelper {


    /**
     * The SQLiteOpenHelper constructor reads both the file name and the version. Raising
     * database_VERSION is what makes the framework call onUpgrade on existing installs. Every
     * schema change therefore needs a bump here, a matching block in onUpgrade and the same end
     * state in onCreate.
     */
    private static final String database_NAME = "obriVikDB";
    private static final int database_VERSION = 114;

    public obriVikHelper(Context context) {
        super(context, database_NAME, null, database_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist, so these statements must describe the
     * latest schema in full; a fresh install never passes through onUpgrade. configuracion keys
     * rows by the text id, so each id has at most one row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREACION DE LAS TABLAS DE LA ICHH

        db.execSQL("CREATE TABLE configuracion ( id TEXT PRIMARY KEY, valor TEXT)");

        db.execSQL("CREATE TABLE salones ( id INTEGER PRIMARY KEY, descripcion TEXT)");

        db.execSQL("CREATE TABLE secciones ( id INTEGER PRIMARY KEY, descripcion TEXT,orden INTEGER)");

        // mesas, menudetalle, familiascombinadas and mensajes use AUTOINCREMENT, so SQLite
        // generates their ids and never reuses them. Tables such as articulos and agrupados take
        // whatever id the insert supplies.
        db.execSQL("CREATE TABLE mesas ( id INTEGER PRIMARY KEY AUTOINCREMENT, idsalon INTEGER,ocupada INTEGER,idobjetoventa INTEGER,comensales INTEGER,descripcion TEXT)");

        db.execSQL("CREATE TABLE articulos ( id INTEGER PRIMARY KEY , idseccion INTEGER,idproducto TEXT,en_blanco INTEGER,orden INTEGER,agrupacion INTEGER,descripcion TEXT,pvp REAL,es_suplemento INTEGER,idobservaciontipo INTEGER,idfamiliacombinado INTEGER,pedirobservaciones INTEGER,idsuplementotipo INTEGER,es_menu INTEGER,tienesubtipo INTEGER)");
        db.execSQL("CREATE TABLE menudetalle ( id INTEGER PRIMARY KEY AUTOINCREMENT, idmenuproducto INTEGER,idproducto TEXT,seccion TEXT,seccion_original TEXT,idproductomenu TEXT,suplemento REAL,orden INTEGER,idobservaciontipo INTEGER,descripcion TEXT)");
        // menuseleccion has a composite primary key on idmenuproducto and seccion, so inserting a
        // second row with the same pair fails unless the caller replaces the existing row.
        db.execSQL("CREATE TABLE menuseleccion ( idproducto TEXT,idproductomenu TEXT,idmenuproducto INTEGER,seccion TEXT,seccion_original TEXT,cantidadregistrada INTEGER,cantidadseleccion INTEGER,cantidadtotal INTEGER,obs1 TEXT,obs2 TEXT,obs3 TEXT,obs4 TEXT,obs5 TEXT,PRIMARY KEY (idmenuproducto, seccion))");
        db.execSQL("CREATE TABLE menutpv ( idproducto TEXT,seccion TEXT, cantidad INTEGER)");
        db.execSQL("CREATE TABLE agrupados ( id INTEGER PRIMARY KEY , idarticulo INTEGER,idproducto TEXT,orden INTEGER,descripcion TEXT,pvp REAL,es_suplemento INTEGER,idobservaciontipo INTEGER,idfamiliacombinado INTEGER,tienesubtipo INTEGER,idsuplementotipo INTEGER,pedirobservaciones INTEGER)");


        db.execSQL("CREATE TABLE observaciones ( id INTEGER PRIMARY KEY , idobservaciontipo INTEGER,observacion TEXT)");
        db.execSQL("CREATE TABLE familiascombinadas ( id INTEGER PRIMARY KEY AUTOINCREMENT, idfamiliacombinada INTEGER, idproducto TEXT,descripcion TEXT,orden INTEGER)");

        db.execSQL("CREATE TABLE linias( id INTEGER PRIMARY KEY , idproducto TEXT,descripcion TEXT,cantidad REAL,descripcion_forzada TEXT,observaciones TEXT,es_suplemento INTEGER,idproductosub INTEGER,idproductocombinado TEXT,esmenu INTEGER,idobservacion INTEGER,orden TEXT,suplemento_ids TEXT,suplemento_descripciones TEXT,idsuplementotipo INTEGER,essuplementomenu INTEGER)");

        db.execSQL("CREATE TABLE subtipo( id INTEGER PRIMARY KEY , idproducto TEXT,descripcion TEXT,orden INTEGER,pvp REAL)");

        db.execSQL("CREATE TABLE centros( id INTEGER PRIMARY KEY , centro TEXT)");
        db.execSQL("CREATE TABLE mensajes( id INTEGER PRIMARY KEY AUTOINCREMENT , idcentro INTEGER, centro TEXT, mensaje TEXT)");

        db.execSQL("CREATE TABLE suplementos( id INTEGER PRIMARY KEY, idsuplementotipo INTEGER, suplemento TEXT, importe REAL)");

        db.execSQL("CREATE TABLE reservas ( id INTEGER PRIMARY KEY, diahora TEXT,nombre TEXT,idobjetoventa INTEGER,comensales INTEGER,comentario TEXT,telefono TEXT,cerrada INTEGER)");

    }

    /**
     * Each block runs when the stored version is below its threshold, so one upgrade runs every
     * later block in order. Upgrading from 110 runs the 111, 112, 113 and 114 blocks: it adds
     * mesas.ocupada, creates menutpv and reservas, then adds mesas.comensales. Versions with no
     * block, such as 104 or 106 to 110, change nothing here. Keep the blocks ascending, since a
     * block may rely on tables made by an earlier one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 101) {
            db.execSQL("ALTER TABLE linias ADD COLUMN orden TEXT;");
        }

        if (oldVersion < 102) {
            db.execSQL("CREATE TABLE centros( id INTEGER PRIMARY KEY , centro TEXT)");
            db.execSQL("CREATE TABLE mensajes( id INTEGER PRIMARY KEY AUTOINCREMENT , idcentro INTEGER, centro TEXT, mensaje TEXT)");
        }

        if (oldVersion < 103) {
            db.execSQL("ALTER TABLE articulos ADD COLUMN idsuplementotipo integer;");
            db.execSQL("ALTER TABLE agrupados ADD COLUMN idsuplementotipo integer;");

            db.execSQL("ALTER TABLE linias ADD COLUMN suplemento_ids TEXT;");
            db.execSQL("ALTER TABLE linias ADD COLUMN suplemento_descripciones TEXT;");
            db.execSQL("ALTER TABLE linias ADD COLUMN idsuplementotipo integer;");

            db.execSQL("CREATE TABLE suplementos( id INTEGER PRIMARY KEY, idsuplementotipo INTEGER, suplemento TEXT, importe REAL)");
        }

        if (oldVersion < 105) {
            db.execSQL("ALTER TABLE articulos ADD COLUMN es_menu integer;");
            db.execSQL("CREATE TABLE menudetalle ( id INTEGER PRIMARY KEY AUTOINCREMENT, idmenuproducto INTEGER,idproducto TEXT,seccion TEXT,seccion_original TEXT,idproductomenu TEXT,suplemento REAL,orden INTEGER,idobservaciontipo INTEGER,descripcion TEXT)");
            db.execSQL("CREATE TABLE menuseleccion ( idproducto TEXT,idproductomenu TEXT,idmenuproducto INTEGER,seccion TEXT,seccion_original TEXT,cantidadregistrada INTEGER,cantidadseleccion INTEGER,cantidadtotal INTEGER,obs1 TEXT,obs2 TEXT,obs3 TEXT,obs4 TEXT,obs5 TEXT,PRIMARY KEY (idmenuproducto, seccion))");
        }

        if (oldVersion < 111) {
            db.execSQL("ALTER TABLE mesas ADD COLUMN ocupada integer;");
        }

        if (oldVersion < 112) {
            db.execSQL("CREATE TABLE menutpv ( idproducto TEXT,seccion TEXT, cantidad INTEGER)");
        }

        if (oldVersion < 113) {
            db.execSQL("CREATE TABLE reservas ( id INTEGER PRIMARY KEY, diahora TEXT,nombre TEXT,idobjetoventa INTEGER,comensales INTEGER,comentario TEXT,telefono TEXT,cerrada INTEGER)");

        }
        if (oldVersion < 114) {
            // SQLite table names are case-insensitive, so MESAS names the mesas table.
            db.execSQL("ALTER TABLE MESAS ADD COLUMN comensales integer;");
        }

    }

}
