/*
 * Maps a quote symbol to a forum identifier through a fixed table, returning an empty string for
 * symbols not listed.
 */
package com.briletia.ibexcartera;

public class ValorForum {

    static String[][] relaciones={
            {"%5EIBEX","1"},
            {"TEF.MC","90"},
            {"BBVA.MC","88"},
            {"IBE.MC","89"},
            {"ITX.MC","92"},
            {"REP.MC","91"},
            {"SAN.MC","87"}
    };

    /**
     * Scans every row; a null simbolo never matches.
     */
    static String getForum(String simbolo){
        String valor="";
        for(int i=0; i<relaciones.length; i++){
            if(relaciones[i][0].equals(simbolo))
                valor=relaciones[i][1];
        }
        return valor;
    }
}
