/*
 * Builds an achartengine pie chart of how a grouped portfolio's purchase cost splits across its
 * holdings, and leaves the view in gv for the caller. The constructor turns each Valor into a
 * slice labelled with its symbol and percentage share, colours the slices from a fixed palette,
 * then asks ChartFactory for the view.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.graphics.Color;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GraficoInversionCartera {
	
	Context context;
	private List<Valor> carteraAgrupada = new ArrayList<Valor>();
	GraphicalView gv;
	int numitems=0;
	
	GraficoInversionCartera(Context context, List<Valor> carteraAgrupada)
	{       
		this.context = context;
        this.carteraAgrupada = carteraAgrupada;
	    // Nine colours; any slice past the ninth reuses them from the start.
	    int[] color = new int[] { 0xff009ece,0xffff9e00,0xfff7d708,0xffce0000,0xff9ccf31,0xffac54aa,0xffa45209,0xff33ce1e,0xffffcc33 };
	    
	    // The list must be assigned first, because buildCategorySeries reads the carteraAgrupada
	    // field, not a parameter.
	    CategorySeries distributionSeries = buildCategorySeries("Composicion cartera");
	    
        for(int i=0; i<carteraAgrupada.size(); i++) {
        	numitems++;
        }
        
        // With an empty list no view is built and gv stays null.
        if (numitems>0)
        {
    	    // one colour per slice, cycling through the palette
    	    int[] colores = new int[numitems];
            
            for(int i=0; i<numitems; i++){
         	   // i % 9 cycles the palette: with 11 holdings, slice 9 gets color[0] and slice 10
         	   // gets color[1].
         	   colores[i] = color[i % 9];
            }
            
            DefaultRenderer distributionRenderer = buildCategoryRenderer(colores);
            gv = ChartFactory.getPieChartView(context,distributionSeries,distributionRenderer);
        }
	}
	
	CategorySeries buildCategorySeries(String title)
	{
		ListadoValoresIbex carteraIbex = new ListadoValoresIbex(context, carteraAgrupada);
	    
	    double totalcompras = carteraIbex.totalCompras();
	    
	    CategorySeries distributionSeries = new CategorySeries(title);
		double importe;
		
		for (int i = 0; i < carteraAgrupada.size(); i++) {
			// Cost in the user's currency is purchase price × shares × exchange rate, e.g. 10 ×
			// 100 × 1.0 = 1000.
			importe = carteraAgrupada.get(i).getPreciocompra() * carteraAgrupada.get(i).getTitulos() * carteraAgrupada.get(i).getTipoCambioMonedaUsuario();
			NumberFormat percentFormat = NumberFormat.getPercentInstance();
			// Share of ListadoValoresIbex.totalCompras: 1000 against 4000 gives 0.25, which the
			// locale's percent format shows as "25%".
			double porcentaje = importe / totalcompras;
			distributionSeries.add(carteraAgrupada.get(i).getSimbolo()+ " " +percentFormat.format(porcentaje), importe);
		}
		
		return distributionSeries;
	}
	
	
	/**
	 * Adds one SimpleSeriesRenderer per colour, matched to the slices by position, so colors needs
	 * one entry per slice.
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
	    renderer.setScale((float) 0.5);
	
	    return renderer;
	  }
	
}
