/*
 * Builds an achartengine bar chart that compares three figures for each holding in a grouped
 * portfolio, all converted to the user's currency: what it cost, what it is worth now, and that
 * value plus the dividends received. The constructor fills three arrays in that order and tracks
 * the largest figure to size the y axis. It then sets up a renderer whose three colours map to the
 * three series by position. Last, buildBarDataset pairs the legend titles from resources with the
 * arrays, and the resulting view is left in gv.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraficoRentabilidadCartera{
	Context context;
	private List<Valor> carteraAgrupada;
	GraphicalView gv;
	int numitems = 0;
	   
	GraficoRentabilidadCartera(Context context, List<Valor> carteraAgrupada)
	{       
		this.context = context;
		// buildBarDataset makes one series per legend entry and reads values by the same index, so
		// this array must not have more entries than the three value arrays.
		String[] legen = context.getResources().getStringArray(R.array.legend_chart_performance);
	    List<double[]> values =  new ArrayList<double[]>();
	    this.carteraAgrupada = carteraAgrupada;
	    numitems = carteraAgrupada.size();
	    
	    ListadoValoresIbex listado = new ListadoValoresIbex(this.context, carteraAgrupada);
	    
	    // maxval starts at 0, so with an empty list or all values at or below zero the y axis
	    // still tops out at 500.
	    double rentabilidad, importe, cartera, maxval = 0;
	    
	    double[] values1 = new double[numitems];
	   	    
		for (int i=0; i<numitems; i++) {
			
			importe = carteraAgrupada.get(i).getPreciocompra() * carteraAgrupada.get(i).getTitulos() * carteraAgrupada.get(i).getTipoCambioMonedaUsuario();
		  	
		  	// Rounds to whole units, half up, e.g. 1234.5 becomes 1235.
		  	rentabilidad = new BigDecimal(importe).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
			
		  	values1[i] = rentabilidad;
		  	
		  	if (rentabilidad>maxval)
		  		maxval = rentabilidad;
		}
		values.add(values1);
		
		double[] values2 = new double[numitems];
		
		for (int i=0; i<numitems; i++) {
			
			// The current value uses the quote from getCotizacionD in place of the purchase price.
			importe = carteraAgrupada.get(i).getCotizacionD() * carteraAgrupada.get(i).getTitulos() * carteraAgrupada.get(i).getTipoCambioMonedaUsuario();
		  	
			cartera = new BigDecimal(importe).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
			
		  	values2[i] = cartera;
		  	
		  	if (cartera>maxval)
		  		maxval = cartera;
		}
		values.add(values2);
		
		
		double[] values3 = new double[numitems];
		
		for (int i=0; i<numitems; i++) {
			
			// Dividends for the symbol come from ListadoValoresIbex and are multiplied by the same
			// exchange rate before they are added to the market value.
			importe = (carteraAgrupada.get(i).getCotizacionD() * carteraAgrupada.get(i).getTitulos() * carteraAgrupada.get(i).getTipoCambioMonedaUsuario()) + (listado.totalDividendosValor(carteraAgrupada.get(i).getSimbolo()) * carteraAgrupada.get(i).getTipoCambioMonedaUsuario());
		  	
			cartera = new BigDecimal(importe).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
			
		  	values3[i] = cartera;
		  	
		  	if (cartera > maxval)
		  		maxval = cartera;
		}
		values.add(values3);
		
		int[] colors = new int[] { 0xffce0000,0xfff7d708,0xff9ccf31};
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
	    
		// The x range of 0.5 to numitems+1 leaves half a slot before the first bar. The y range
		// adds 500 above the tallest bar, e.g. a tallest value of 8200 gives 8700.
		setChartSettings(renderer, "", "", "", 0.5, numitems+1, 0, maxval+500, Color.BLACK, Color.BLACK);
		
		
	    // Indices 0 to 2 exist because buildBarRenderer added one renderer for each entry of the
	    // three-colour array.
	    renderer.getSeriesRendererAt(0).setDisplayChartValues(false);
	    renderer.getSeriesRendererAt(1).setDisplayChartValues(false);
	    renderer.getSeriesRendererAt(2).setDisplayChartValues(false);

	    // Turns off the numeric x labels, so only the symbol labels added below are shown.
	    renderer.setXLabels(0);
		for (int i=0; i<numitems; i++) {	
			// Labels sit at x = i+1, under the bars, because toXYSeries numbers category points
			// from 1. The ".MC" suffix is dropped, so "SAN.MC" reads "SAN".
			renderer.addXTextLabel(i+1, carteraAgrupada.get(i).getSimbolo().replace(".MC", ""));  
		}
		
	    renderer.setYLabels(20);
	    renderer.setXLabelsAlign(Paint.Align.CENTER);
	    renderer.setYLabelsAlign(Paint.Align.RIGHT);
	    // Panning works along x only, so a long portfolio scrolls sideways while the y scale stays
	    // fixed.
	    renderer.setPanEnabled(true, false);
	   
	    renderer.setZoomRate(1.1f);
	    renderer.setBarSpacing(0.3f);
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(Color.WHITE);
	    renderer.setMarginsColor(Color.WHITE);
	    renderer.setXLabelsColor(Color.BLACK);
	    renderer.setYLabelsColor(0,Color.BLACK);
	    renderer.setMargins(new int[] {10, 50, 10, 10}); //top, left, bottom, right
	    	    
	    
		XYMultipleSeriesDataset dataset = buildBarDataset(legen, values);
        gv = ChartFactory.getBarChartView(context, dataset, renderer, BarChart.Type.DEFAULT);
        
        
	}
		
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
		      String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		    renderer.setChartTitle(title);
		    renderer.setXTitle(xTitle);
		    renderer.setYTitle(yTitle);
		    renderer.setXAxisMin(xMin);
		    renderer.setXAxisMax(xMax);
		    renderer.setYAxisMin(yMin);
		    renderer.setYAxisMax(yMax);
		    renderer.setAxesColor(axesColor);
		    renderer.setLabelsColor(labelsColor);
	}
		  
	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		    renderer.setAxisTitleTextSize(16);
		    renderer.setChartTitleTextSize(20);
		    renderer.setLabelsTextSize(15);
		    renderer.setLegendTextSize(20);
		    int length = colors.length;
		    for (int i = 0; i < length; i++) {
		      SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		      r.setColor(colors[i]);
		      renderer.addSeriesRenderer(r);
		    }
		    return renderer;
	}
	
	
	/**
	 * Pairs titles[i] with values.get(i) by index, then converts each category series to XY form
	 * for the bar chart.
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
	  XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	  int length = titles.length;
	  for (int i = 0; i < length; i++) {
	      CategorySeries series = new CategorySeries(titles[i]);
	      double[] v = values.get(i);
	      for (double value : v) {
	    	  series.add(value);
	      }
	      dataset.addSeries(series.toXYSeries());
	  }
	  return dataset;
	}
	  
}
