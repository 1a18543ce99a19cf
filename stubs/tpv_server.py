#!/usr/bin/env python3
"""Stand-in for the restaurant's point-of-sale (TPV) server, the DataSnap REST server that
icComandera talks to: GET /datasnap/rest/TPDAMethods/<method>[/<arg>] on port 6085.

It serves the catalogue of tpv_datos.json, records the orders (setVenta) and messages
(setMensaje) it receives, and answers the table queries from those orders. The Authorization
header is ignored. Usage: python3 stubs/tpv_server.py [port] [host]   (6085, 127.0.0.1)
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus

DATOS = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "tpv_datos.json"), encoding="utf-8"))
PEDIDOS = {}      # idmesa -> orders received, in order
MENSAJES = []
cerrojo = threading.Lock()


def descripcion(idproducto):
    for fila in DATOS["getArticulos"] + DATOS["getArticulosAgrupados"] + DATOS["getFamiliasCombinadas"]:
        if fila.get("IDPRODUCTO") == idproducto:
            return fila["DESCRIPCION"], float(fila.get("PVP", 0))
    return idproducto, 0.0


def suplementos(ids):
    filas = [s for i in ids.split("#") if i for s in DATOS["getSuplementos"] if str(s["IDSUPLEMENTO"]) == i]
    return ", ".join(s["SUPLEMENTO"] for s in filas), sum(s["IMPORTE"] for s in filas)


def precio(linea):
    for sub in DATOS["getArticulosSubtipo"]:
        if sub["IDPRODUCTOSUB"] == linea["idproductosub"] and sub["IDPRODUCTO"] == linea["idproducto"]:
            return sub["PVP"]
    return descripcion(linea["idproducto"])[1]


def detalle_menu(eleccion):
    for d in DATOS["getMenusDetalles"]:
        if d["IDMENUPRODUCTO"] == eleccion["idmenuproducto"] and d["SECCION"] == eleccion["seccion"]:
            return d
    return {"DESCRIPCION": eleccion["idproductomenu"], "SUPLEMENTO": 0}


def filas_venta(mesa):
    """One row per line and per menu choice received for the table."""
    filas = []
    for pedido in PEDIDOS.get(mesa, []):
        for l in pedido["lineas"]:
            filas.append({"CANTIDAD": l["cantidad"],
                          "DESCRIPCION": l["descripcion_forzada"] or descripcion(l["idproducto"])[0],
                          "SUPLEMENTOS": suplementos(l["suplementoids"])[0],
                          "OBSERVACIONES": l["observaciones"].replace("#", ", "),
                          "PVP": precio(l) + suplementos(l["suplementoids"])[1]})
        for menu in pedido.get("menus", []):
            for e in menu["lineas"]:
                obs = [e["obs%d" % i] for i in range(1, 6) if e["obs%d" % i]]
                filas.append({"CANTIDAD": e["cantidad"], "DESCRIPCION": detalle_menu(e)["DESCRIPCION"],
                              "SUPLEMENTOS": "", "OBSERVACIONES": ", ".join(obs),
                              "PVP": detalle_menu(e)["SUPLEMENTO"]})
    return filas


def menus(mesa):
    """Menu choices received, summed per menu product and section."""
    suma = {}
    for pedido in PEDIDOS.get(mesa, []):
        for menu in pedido.get("menus", []):
            for e in menu["lineas"]:
                clave = (menu["idproducto"], e["seccion"])
                suma[clave] = suma.get(clave, 0) + e["cantidad"]
    return suma


def pretiquet(mesa):
    filas = filas_venta(mesa)
    if not filas:
        return "0"
    total = 0.0
    print("PRETIQUET MESA %s" % mesa)
    for f in filas:
        importe = f["CANTIDAD"] * f["PVP"]
        total += importe
        print("  %5g x %-30s %8.2f" % (f["CANTIDAD"], f["DESCRIPCION"], importe))
    # each menu is charged once per unit of its largest section
    cuantos = {}
    for (idmenu, seccion), n in menus(mesa).items():
        cuantos[idmenu] = max(cuantos.get(idmenu, 0), n)
    for idmenu, n in cuantos.items():
        nombre, pvp = descripcion(idmenu)
        total += n * pvp
        print("  %5g x %-30s %8.2f" % (n, nombre, n * pvp))
    print("  TOTAL %41.2f" % total, flush=True)
    return "1"


def decodificar(arg):
    """Reverses what the app does before sending: URL form encoding, '#' -> '---', '\\/' -> '((('."""
    return json.loads(unquote_plus(arg).replace("---", "#").replace("(((", "\\/"))


def responder(metodo, arg):
    if metodo in DATOS:
        return {"result": [DATOS[metodo]]}
    with cerrojo:
        if metodo == "setVenta":
            pedido = decodificar(arg)
            recibidos = PEDIDOS.setdefault(str(pedido["idmesa"]), [])
            if all(p["idpedido"] != pedido["idpedido"] for p in recibidos):
                recibidos.append(pedido)
                print("PEDIDO %s mesa %s: %d lineas, %d menus" % (pedido["idpedido"], pedido["idmesa"],
                      len(pedido["lineas"]), len(pedido.get("menus", []))), flush=True)
            return {"result": [{"result": "1"}]}
        if metodo == "setMensaje":
            mensaje = decodificar(arg)
            MENSAJES.append(mensaje)
            centro = next((m["CENTRO"] for m in DATOS["getMensajes"] if str(m["IDCENTRO"]) == str(mensaje["idcentro"])), mensaje["idcentro"])
            print("MENSAJE para %s, mesa %s: %s" % (centro, mensaje["idmesa"], mensaje["mensaje"]), flush=True)
            return {"result": [{"result": "1"}]}
        if metodo == "getMesasOcupadas":
            return {"result": [[{"IDOBJETOVENTA": int(m)} for m, p in PEDIDOS.items() if p]]}
        if metodo == "getVentaMesa":
            return {"result": [[{k: f[k] for k in ("CANTIDAD", "DESCRIPCION", "SUPLEMENTOS", "OBSERVACIONES")} for f in filas_venta(arg)]]}
        if metodo == "getMesaComensales":
            pedidos = PEDIDOS.get(arg, [])
            return {"result": [{"comensales": int(pedidos[-1]["comensales"]) if pedidos else -1}]}
        if metodo == "getMenus":
            return {"result": [[{"IDPRODUCTO": m, "ORDEN": s, "CANTIDAD": n} for (m, s), n in menus(arg).items()]]}
        if metodo == "getPretiquet":
            return {"result": [{"result": pretiquet(arg)}]}
    return None


class Manejador(BaseHTTPRequestHandler):
    def do_GET(self):
        ruta = self.path.split("/TPDAMethods/", 1)
        metodo, _, arg = (ruta[1] if len(ruta) == 2 else "").partition("/")
        try:
            respuesta = responder(metodo, arg)
        except (ValueError, KeyError) as e:
            self.send_error(400, "Peticion incorrecta: %s" % e)
            return
        if respuesta is None:
            self.send_error(404, "Metodo desconocido: %s" % metodo)
            return
        cuerpo = json.dumps(respuesta, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)

    def log_message(self, formato, *args):
        pass


if __name__ == "__main__":
    puerto = int(sys.argv[1]) if len(sys.argv) > 1 else 6085
    servidor = ThreadingHTTPServer((sys.argv[2] if len(sys.argv) > 2 else "127.0.0.1", puerto), Manejador)
    print("Servidor TPV en %s:%d" % servidor.server_address, flush=True)
    servidor.serve_forever()
