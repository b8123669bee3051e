/*
 * Checks data rules beneath the screens: watch-list rows written without an mc value, name lookups
 * that return an empty string for unknown symbols, currency rates taken from the stub server's
 * pair quotes, and a Valor built twice from the same JSON object.
 */
package com.briletia.ibexcartera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules under ListadoValoresIbex: the portfolio database, value names and exchange rates. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void watchListRowsAddedWithoutMcReadBackAsSpanish() {
        // Opening the database through the adapter creates its tables, so the raw insert can run.
        SQLiteDatabase db = new ValoresDBAdapter(context, "Valores", null).getWritableDatabase();
        // As GestionValoresSeguidos inserts: no mc column.
        db.execSQL("INSERT INTO Seguidos (simbolo, nombre) VALUES (?,?)", new Object[] {"SAN.MC", "BANCO SANTANDER"});
        db.close();

        List<Valor> seguidos = new ListadoValoresIbex(context).leerValoresSeguidos();
        assertEquals(1, seguidos.size());
        assertEquals("SAN.MC", seguidos.get(0).getSimbolo());
        // The missing mc value reads back as 1.
        assertEquals(1, seguidos.get(0).mc);
        // The file carries the name it was given, as Menu's backup expects.
        assertTrue(context.getDatabasePath("Valores").exists());
    }

    @Test
    public void namesComeFromTheValueArraysAndUnknownSymbolsGiveEmpty() {
        ValoresXML xml = new ValoresXML(context);
        assertEquals("BANCO SANTANDER", xml.getNombreXML("SAN.MC"));
        // Symbols not in the value arrays, including the URL-encoded index symbol, give an empty
        // string rather than null.
        assertEquals("", xml.getNombreXML("%5EGDAXI"));
        assertEquals("", xml.getNombreXML("AAPL"));
    }

    @Test
    public void exchangeRatesComeFromThePairQuoteAndFailAsNull() {
        AppTest.startServers();
        // The same currency gives a rate of exactly 1.0. A pair must match the price of its "=X"
        // quote, and an unknown currency leaves quote null instead of throwing.
        assertEquals(1.0, new CurrencyConverter("EUR", "EUR").quote.price, 0);
        Valor par = new ListadoValoresIbex(context).obtenerValorYahoo("USDEUR=X");
        assertEquals(Double.parseDouble(par.getCotizacion()), new CurrencyConverter("USD", "EUR").quote.price, 1e-9);
        assertNull(new CurrencyConverter("XXX", "EUR").quote);
    }

    @Test
    public void aQuoteObjectReadAgainTakesItsSignFromTheFlagOnce() throws Exception {
        JSONObject jo = new JSONObject("{\"div\":\"EUR\",\"n\":\"BANCO SANTANDER\",\"np\":\"SAN\",\"p\":\"4,512\","
                + "\"vn\":\"+0,034\",\"v\":\"+0,76%\",\"vl\":\"1000\",\"id\":\"1\",\"h\":\"17:35:00\",\"m\":\"4,52\",\"mn\":\"4,46\"}");
        new Valor(jo); // leaves the sign flag "c" in jo
        // The second parse must not apply the sign twice: the change stays positive at 0.034, and
        // the percentage keeps only its digits.
        Valor again = new Valor(jo);
        assertEquals(0.034, again.getCambioD(), 1e-9);
        assertEquals("+", again.signo);
        assertEquals("0,76", again.getPorcentaje());
    }
}
