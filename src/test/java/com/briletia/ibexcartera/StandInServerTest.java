package com.briletia.ibexcartera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The stand-in servers answer the app's own readers with rows computed from their data. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    @Before
    public void setUp() {
        AppTest.startServers();
        // A second start, as from another sandbox, does nothing.
        AppTest.startServers();
    }

    @Test
    public void ibexListIsComputedFromTheMarketData() {
        List<Valor> ibex = new ListadoValoresIbex(RuntimeEnvironment.getApplication()).obtenerCotizacionesValoresIBEX();
        assertEquals(35, ibex.size());
        Valor san = null;
        for (Valor v : ibex) {
            if (v.getSimbolo().equals("SAN.MC")) {
                san = v;
            }
        }
        // market.csv: previous close 4.478, last 4.512.
        assertEquals("4,512", san.getCotizacion());
        assertEquals("0,034", san.getCambio().replace("+", ""));
        assertEquals("0,76", san.getPorcentaje().replace("+", ""));
    }

    @Test
    public void listadoAnswersOneRecordPerSymbolInRequestOrder() {
        List<Valor> listado = new ListadoValoresIbex(RuntimeEnvironment.getApplication())
                .obtenerListadoYahoo("AAPL,EURUSD=X,AAPL");
        List<String> simbolos = new ArrayList<String>();
        for (Valor v : listado) {
            simbolos.add(v.getSimbolo());
        }
        assertEquals(List.of("AAPL", "EURUSD=X", "AAPL"), simbolos);
        assertEquals("189.50", listado.get(0).getCotizacion());
        assertEquals("USD", listado.get(0).getCurrency());
    }

    @Test
    public void httpsNewsFeedListsTheSourcesArticles() throws Exception {
        List<Noticia> noticias = new NoticiasFuentes().getNoticias(NoticiasFuentes.CINCODIAS);
        List<String> esperados = new ArrayList<String>();
        for (String linea : Files.readAllLines(Paths.get("stubs/server/data/news.tsv"))) {
            String[] campos = linea.split("\t");
            if (!linea.startsWith("#") && campos.length > 5 && campos[2].contains("cincodias")) {
                esperados.add(campos[5]);
            }
        }
        assertEquals(esperados.size(), noticias.size());
        for (Noticia n : noticias) {
            assertTrue(n.title, esperados.contains(n.title));
            assertTrue(n.link, n.link.startsWith("https://cincodias.elpais.com/"));
        }
    }
}
