/*
 * Builds a pie chart of a portfolio's composition: one slice per Valor sized by its market value
 * and labelled with its symbol and its share of valortotal. The constructor counts the items, then
 * builds the series and a renderer with one colour per slice. It keeps the chart in gv, which
 * stays null for an empty list.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.graphics.Color;

import java.text.NumberFormat;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GraficoComposicionCartera {

	int numitems = 0;
	double valortotal;
	Context context;
	GraphicalView gv;
	private final List<Valor> carteraAgrupada;

	GraficoComposicionCartera(Context context,int numitems, double valortotal, List<Valor> carteraAgrupada){
		this.context = context;
		this.valortotal = valortotal;
		this.carteraAgrupada = carteraAgrupada;
		for (int i = 0; i < carteraAgrupada.size(); i++) {
			this.numitems++;
		}
			

		// Nine base colours are reused in order through i%9; with ten items the tenth slice gets
		// colors[0] again.
		int[] colors = new int[] { 0xFF009ECE, 0xFFFF9E00, 0xFFF7D708, 0xFFCE0000, 0xFF9CCF31, 0xFFAC54AA, 0xFFA45209, 0xFF33CE1E, 0xFFFFCC33  };
		CategorySeries series = buildCategorySeries("Composicion cartera");
		if (this.numitems > 0) {
			int[] colores = new int [this.numitems];
			for (int i = 0; i < this.numitems;i++) {
				colores[i] = colors[i%9];
			}
			gv = ChartFactory.getPieChartView(context,series, buildCategoryRenderer(colores));
		}

	}
	
	
	CategorySeries buildCategorySeries (String valores) {
		CategorySeries series = new CategorySeries(valores);
		double porcentaje; 
		for (int i =0; i < carteraAgrupada.size(); i++) {

			// Example: price 10, 100 shares and exchange rate 1 give 1000; with valortotal 4000
			// the label shows 25%, formatted for the default locale. A valortotal of 0 gives
			// Infinity or NaN, not an exception.
			double posicion = carteraAgrupada.get(i).getCotizacionD()*carteraAgrupada.get(i).getTitulos()*carteraAgrupada.get(i).getTipoCambioMonedaUsuario();
			porcentaje = posicion/valortotal;
		    
		    NumberFormat  pf = NumberFormat.getPercentInstance();		
			series.add(carteraAgrupada.get(i).getSimbolo()+" "+pf.format(porcentaje),posicion);
		}
		return series;
	
	}
	/**
	 * One SimpleSeriesRenderer per colour, matched to slices by order; labels are dark gray on
	 * white, with no legend, drawn at half scale.
	 */
	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setLabelsColor(Color.DKGRAY);
        renderer.setLabelsTextSize(20);
		renderer.setShowLegend(false);
		renderer.setScale(.5f);
		
		return renderer;
	}
	
	
	
}
