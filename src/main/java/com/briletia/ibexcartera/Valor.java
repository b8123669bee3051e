/*
 * Holds one quoted security: its names and symbols, quote data kept as display strings, and
 * portfolio data (purchase price, share count, row id). The JSON constructor cleans a quote
 * record: it trims seconds from the time, drops the percent sign, and moves the sign of the change
 * into signo. The getters ending in D parse those strings back into doubles. esPositivo and
 * esNegativo check signo first and otherwise read the change text, and compareTo combines them
 * with the percentage to order a list.
 */
package com.briletia.ibexcartera;

import android.util.Log;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable is raw here, so compareTo casts its argument to Valor and throws ClassCastException
 * for any other type.
 */
public class Valor implements Comparable {
    String simbolo = "";
    String idEleco = "";
    String simboloEco = "";
    String nombre = "";
    String cotizacion = "";
    String cambio = "";
    String porcentaje = "";
    String hora = "";
    String rangodiario = "";
    String rangoanual = "";
    String volumen = ""; //acciones en el dia
    Double preciocompra = Double.valueOf(0);
    String maximoDiario = "";
    String minimoDiario = "";
    String signo = "";
    private String currency = "EUR";
    int titulos = 0;
    /**
     * Stays -1 unless the five-argument constructor supplies a row value.
     */
    int rowid = -1;

    int mc = 1;

    /**
     * Defaults to 1 and is only stored and returned by the two methods at the end of the class; no
     * code here multiplies by it.
     */
    private double cambio_moneda = 1;

    public Valor()
    {
    }
    public Valor(String n, String s)
    {
        simbolo=s;
        nombre=n;
        cotizacion="";
        cambio="";
        porcentaje="";
        hora="";
    }
    public Valor(String n, String s, Double pc, int t)
    {
        simbolo=s;
        nombre=n;
        preciocompra=pc;
        titulos=t;
    }
    public Valor(String n, String s, Double pc, int t, int r)
    {
        simbolo = s;
        nombre = n;
        preciocompra = pc;
        titulos = t;
        rowid = r;
    }
    public Valor(String n, String s, String cotiza, String c, String p, String h)
    {
        simbolo=s;
        nombre=n;
        cotizacion=cotiza;
        cambio=c;
        porcentaje=p;
        hora=h;
    }
    public Valor(String n, String s, String cotiza, String c, String p, String h, String vol)
    {
        simbolo=s;
        nombre=n;
        cotizacion=cotiza;
        cambio=c;
        porcentaje=p;
        hora=h;
        volumen = vol;
    }
    public Valor(String n, String s, String cotiza, String c, String p, String h, String rDiario, String rAnual)
    {
        simbolo=s;
        nombre=n;
        cotizacion=cotiza;
        cambio=c;
        porcentaje=p;
        hora=h;
        rangodiario=rDiario;
        rangoanual=rAnual;
    }
    public Valor(String n, String s, String cotiza, String c, String p, String h, String rDiario, String rAnual, String div)
    {
        simbolo=s;
        nombre=n;
        cotizacion=cotiza;
        cambio=c;
        porcentaje=p;
        hora=h;
        rangodiario=rDiario;
        rangoanual=rAnual;
        currency=div;
    }
    /**
     * Reads every key with getString, so a missing key throws JSONException, which is caught and
     * printed. Fields read before that point keep their new values and the rest keep their
     * defaults. When "c" is absent, the method also writes it into the caller's object.
     */
    public Valor(JSONObject jo)
    {
        try
        {
            currency=jo.getString("div");
            nombre=jo.getString("n");

            simboloEco = jo.getString("np");

            // simbolo comes from Tickers.getSimboloYahoo applied to the "np" value, while
            // simboloEco keeps the raw value.
            simbolo = Tickers.getSimboloYahoo(simboloEco);

            Log.d("simbolo", simbolo);

            cotizacion=jo.getString("p");
            cambio = jo.getString("vn");
            porcentaje = jo.getString("v");

            volumen = jo.getString("vl");

            idEleco = jo.getString("id");

            hora=jo.getString("h");

            // hora con segundos: se quitan los segundos
            Pattern patterntime = Pattern.compile("([01]?[0-9]|2[0-4]):[0-5][0-9]:[0-5][0-9]");

            // For example, "14:35:07" matches and loses its last three characters to become
            // "14:35", while "14:35" does not match and is kept as is.
            if (patterntime.matcher(hora).matches())
            {
                hora = hora.substring(0, hora.length()-3);
            }

            maximoDiario = jo.getString("m");
            minimoDiario = jo.getString("mn");

            porcentaje=porcentaje.replace("%", "");

            // With no "c" marker, the sign is taken from the change text. If the text has neither
            // '+' nor '-', signo stays empty and no marker is added.
            if (jo.isNull("c"))
            {
                if (cambio.indexOf('+')>-1)
                {
                    jo.put("c", "Fpositivo");
                    signo = "+";
                    cambio=cambio.replace("+", "");
                    porcentaje=porcentaje.replace("+", "");
                }
                if (cambio.indexOf('-')>-1)
                {
                    jo.put("c", "Fnegativo");
                    signo = "-";
                    cambio=cambio.replace("-", "");
                    porcentaje=porcentaje.replace("-", "");
                }
            }
            else
            {
                // The sign is stripped here too; signo puts it back.
                if(jo.getString("c").compareTo("Fpositivo")==0)
                {
                    signo = "+";
                    cambio=cambio.replace("+", "");
                    porcentaje=porcentaje.replace("+", "");
                }
                if(jo.getString("c").compareTo("Fnegativo")==0)
                {
                    signo = "-";
                    cambio=cambio.replace("-", "");
                    porcentaje=porcentaje.replace("-", "");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setCurrency(String c)
    {
        currency=c;
    }

    public String getCurrency()
    {
        return currency;
    }
    /**
     * signo decides when it is set. Otherwise only a '-' in cambio gives false, so an unsigned or
     * empty change counts as positive.
     */
    boolean esPositivo()
    {
        if (!signo.equals(""))
        {
            return signo.compareTo("+")==0 ? true : false;
        }

        if(cambio.indexOf("-")!=-1 )
            return false;
        if (cambio.indexOf("+")!=-1)
            return true;
        else return true;
    }
    /**
     * Mirrors esPositivo: an empty signo and a change with no '-' give false, so a zero change is
     * never negative.
     */
    boolean esNegativo()
    {
        if (!signo.equals(""))
        {
            return signo.compareTo("-")==0 ? true : false;
        }

        if(cambio.indexOf("-")!=-1)
            return true;
        if (cambio.indexOf("+")!=-1)
            return false;
        else return false;
    }
    public String getNombre()
    {
        return nombre;
    }
    public String getSimbolo()
    {
        return simbolo;
    }

    public String getCotizacion()
    {
        return cotizacion;
    }

    /**
     * Replaces commas with dots and writes the result back into cotizacion, so getCotizacion then
     * returns the dot form. For example, "12,34" becomes 12.34. An empty price gives 0, and any
     * other non-numeric text throws NumberFormatException.
     */
    public Double getCotizacionD()
    {
        String c;
        Double c2 = Double.valueOf(0);

        c = cotizacion.replace(",", ".");

        cotizacion = c;

        if (!c.isEmpty())
        {
            c2= Double.valueOf(Double.parseDouble(c));
        }
        return c2;
    }
    public String getCambio()
    {
        return cambio;
    }

    /**
     * Also rewrites cambio in place. A change still holding '-' is parsed directly, and otherwise
     * signo is put in front. For example, cambio "0,25" with signo "-" gives "-0.25", which parses
     * to -0.25.
     */
    public Double getCambioD()
    {
        Double c2 = Double.valueOf(0);

        cambio = cambio.replace(",", ".");
        if (!cambio.isEmpty())
        {
            if(cambio.indexOf("-")!=-1)
            {
                c2= Double.valueOf(Double.parseDouble(cambio));
            }
            else
            {
                c2= Double.valueOf(Double.parseDouble(signo + cambio));
            }
        }
        return c2;
    }
    public String getPorcentaje()
    {
        return porcentaje;
    }

    /**
     * Removes '%' and dots, then turns the comma into a dot, so "1,25%" gives 1.25. signo is not
     * applied, so after the JSON constructor has stripped the sign, the result is the magnitude
     * only.
     */
    public Double getPorcentajeD()
    {
        String p = porcentaje.replace("%", "").replace(".", "").replace(",", ".");
        Double p2 = Double.valueOf(0);
        if (!p.isEmpty())
        {
            p2= Double.valueOf(Double.parseDouble(p));
        }
        return p2;
    }

    public String getHora()
    {
        return hora;
    }

    /**
     * Built from maximoDiario and minimoDiario; the rangodiario field is not read here.
     */
    public String getRangodiario()
    {

        return maximoDiario + " - " + minimoDiario;
    }
    public String getRangoanual()
    {
        return rangoanual;
    }

    public String getVolumen()
    {
        return volumen;
    }
    /**
     * A non-empty volume with no dot, other than "N/A", is parsed as a Long and grouped for the
     * default locale. For example, 1234567 becomes "1.234.567" under a Spanish locale. A volume
     * containing a dot is returned unchanged, while an empty volume and "N/A" both give "".
     */
    public String getVolumenConPuntos()
    {
        String v = volumen;
        String v2 = "";

        Log.d("volumencp", "" + v);
        if (v.length()>0 && volumen.indexOf(".")==-1)
        {
            if (!v.equals("N/A"))
            {
                Long l = Long.valueOf(volumen);
                NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

                String formattedNumber = nf.format(l).toString();
                v2 = formattedNumber;
            }
        }
        else {v2 = v;}

        if (!v2.equals("N/A"))
        {
            return v2;
        }
        else
        {
            return "";
        }

    }
    public Double getPreciocompra()
    {
        return preciocompra;
    }

    /**
     * True only for the empty string that the constructors use as the default.
     */
    boolean isCotizacionNull()
    {
        if ("".equals(cotizacion))
            return true;
        else
            return false;
    }

    public int getTitulos()
    {
        return titulos;
    }

    public int getRowid()
    {
        return rowid;
    }

    /**
     * Since getPorcentajeD returns magnitudes, gainers are ordered largest first (+3 before +1)
     * and losers smallest magnitude first (-1 before -4). Two values on the same side with equal
     * percentages compare as 0.
     */
    @Override
    public int compareTo(Object t)
    {
        Valor c = (Valor) t;

        if (this.getPorcentajeD()<c.getPorcentajeD() && this.esPositivo() && c.esPositivo())
            return 1;
        if (this.getPorcentajeD()>c.getPorcentajeD() && this.esPositivo() && c.esPositivo())
            return -1;
        if (this.getPorcentajeD()<c.getPorcentajeD() && this.esNegativo() && c.esNegativo())
            return -1;
        if (this.getPorcentajeD()>c.getPorcentajeD() && this.esNegativo() && c.esNegativo())
            return 1;

        // On mixed sides the gainer comes first. A change with no sign counts as a gainer here.
        if (this.esPositivo() && c.esNegativo())
            return -1;

        if (this.esNegativo() && c.esPositivo())
            return 1;

        return 0;
    }

    public void setTipoCambioMonedaUsuario(double cambio)
    {
        cambio_moneda = cambio;
    }

    public double getTipoCambioMonedaUsuario()
    {
        return cambio_moneda;
    }
}
