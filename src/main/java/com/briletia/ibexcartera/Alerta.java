/*
 * Holds one alert slot as read from Prefs: the symbol, the condition code 0 to 3, the price and
 * percentage references kept as strings, the email, notification and active flags, and id, which
 * AlertasActivity fills with the slot index.
 */
package com.briletia.ibexcartera;

public class Alerta {

    Alerta(String simbolo, int condicion, String precioreferencia, String porcentajereferencia, boolean email, boolean notificacion, boolean activa,int id) {
        this.simbolo = simbolo;
        this.condicion = condicion;
        this.precioreferencia = precioreferencia;
        this.porcentajereferencia = porcentajereferencia;
        this.email = email;
        this.notificacion = notificacion;
        this.activa = activa;
        this.id=id;
    }
    String simbolo;
    int condicion;
    String precioreferencia;
    String porcentajereferencia;
    boolean email;
    boolean notificacion;
    boolean activa;
    int id;
}
