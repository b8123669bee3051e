/*
 * Maps market symbols to display names through one static two-column table, and looks rows up in
 * either direction with a linear scan that needs an exact, case-sensitive match. getSimboloYahoo
 * turns a name into its symbol, and getSimboloEco turns a symbol into its name. Each scan stops at
 * the first matching row. The two lookups differ on a miss: the first hands back its input
 * unchanged, while the second returns an empty string. Callers therefore have to treat a miss
 * differently depending on the direction. The table is a package-visible, non-final static field,
 * and both methods read it at call time.
 */
package com.briletia.ibexcartera;

/**
 *
 * Simbols of the tickers
 */
public class Tickers {

    /**
     * Each row is {symbol, name}: column 0 is what getSimboloYahoo returns and getSimboloEco
     * matches against, and column 1 is the reverse. Row order only matters when a string appears
     * twice in a column, because the scans keep the first hit. Some rows repeat one string in both
     * columns, such as "LATIBEX" and "SMALL-CAP", so either lookup maps them to themselves. The
     * last two symbols are percent-encoded, and a caller must pass that exact encoded text to
     * match them.
     */
    static String[][] tickers =  {
            {"APPS.MC","APPLUS-SERVICES"},
            {"IKM.MC","1NKEMIA-IUCT-GROUP"},
            {"ABB.MC","AB-BIOTICS"},
            {"ABG.MC","ABENGOA"},
            {"ABG-P.MC","ABENGOA-B"},
            {"ABE.MC","ABERTIS"},
            {"ANA.MC","ACCIONA"},
            {"ACX.MC","ACERINOX"},
            {"ACS.MC","ACTIVIDADES-DE-CONSTRUCCION-Y-SERVICIOS-ACS"},
            {"ADZ.MC","ADOLFO-DOMINGUEZ"},
            {"ADV.MC","ADVEO"},
            {"AENA.MC","AENA"},
            {"ALNT.MC","ALANTRA"},
            {"ALM.MC","ALMIRALL"},
            {"ALC.MC","ALTIA-CONSULTORES"},
            {"AMS.MC","AMADEUS"},
            {"EAT.MC","AMRESTR"},
            {"AMP.MC","AMPER"},
            {"A3M.MC","ANTENA-3-TV"},
            {"APAM.MC","APERAM"},
            {"MTS.MC","ARCELOR-MITTAL"},
            {"ADX.MC","AUDAX-RENOVABLES"},
            {"AXIA.MC","AXIA-REAL-ESTATE-"},
            {"AZK.MC","AZKOYEN"},
            {"BVA.MC","BANCO-DE-VALENCIA"},
            {"POP.MC","BANCO-POPULAR"},
            {"SAB.MC","BANCO-SABADELL"},
            {"SAN.MC","BANCO-SANTANDER"},
            {"BTO.MC","BANESTO"},
            {"BKIA.MC","BANKIA"},
            {"BKT.MC","BANKINTER"},
            {"BDL.MC","BARON-DE-LEY"},
            {"BAY.MC","BAYER-"},
            {"BBVA.MC","BBVA"},
            {"BNT.MC","BIONATURIS"},
            {"BIO.MC","BIOSEARCH"},
            {"BDK.MC","BODACLICK"},
            {"RIO.MC","BODEGAS-RIOJANAS"},
            {"BME.MC","BOLSAS-Y-MERCADOS"},
            {"CAF.MC","CAF-CONSTRUCCIONES-Y-AUXILIAR-DE-FERROCARRILES"},
            {"CABK.MC","CAIXABANK"},
            {"CAM.MC","CAJA-DE-AHORROS-DEL-MEDITERRANEO-CAM"},
            {"CFG.MC","CAMPOFRIO"},
            {"CAR.MC","CARBURES-EUROPE"},
            {"GCO.MC","CATALANA-OCCIDENTE"},
            {"COM.MC","CATENON-SA"},
            {"CLNX.MC","CELLNEX-TELECOM-"},
            {"CPL.MC","CEMENTOS-PORTLAND"},
            {"CIE.MC","CIE-AUTOMOTIVE"},
            {"CLEO.MC","CLEOP"},
            {"CBAV.MC","CLNICA-BAVIERA"},
            {"CCE.MC","COCA-COLA-EUR"},
            {"CDR.MC","CODERE"},
            {"CMC.MC","COEMAC"},
            {"CMM.MC","COMMCENTER"},
            {"ALB.MC","CORPORACION-ALVA"},
            {"DERM.MC","CORPORACION-DERMOESTETICA"},
            {"NEA.MC","CORREA"},
            {"NPG.MC","NPG-TECHNOLOGY"},
            {"OLE.MC","DEOLEO"},
            {"DIN.MC","DINAMIA"},
            {"DOM.MC","GLOBAL-DOMINION"},
            {"DGI.MC","DOGI"},
            {"MDF.MC","DURO-FELGUERA"},
            {"AIR.MC","EADS"},
            {"EBI.MC","EBIOSS-ENERGY"},
            {"EBRO.MC","EBRO-FOODS"},
            {"EDR.MC","EDREAMS-ODIGEO-REG"},
            {"ENO.MC","ELECNOR"},
            {"ENC.MC","EMPRESA-NACIONAL-DE-CELULOSAS-DE-ESPANA"},
            {"ENG.MC","ENAGAS"},
            {"ELE.MC","ENDESA"},
            {"EGPW.MC","ENEL"},
            {"ECR.MC","ERCROS"},
            {"EEP.MC","EUROESPES"},
            {"EWT.MC","EURONA-WIREL-TELEC"},
            {"PAC.MC","EUROPAC"},
            {"EZE.MC","EZENTIS"},
            {"EKT.MC","EUSKALTEL"},
            {"FACE.MC","FACEPHI-BIOMETRIA"},
            {"FAE.MC","FAES-FARMA"},
            {"AISA.MC","FERGO"},
            {"FER.MC","FERROVIAL"},
            {"FRS.MC","FERSA"},
            {"FDR.MC","FLUIDRA"},
            {"FCC.MC","FOMENTO-DE-CONSTRUCCIONES-Y-CONTRATAS-FCC"},
            {"FTSE4G-IBEX","FTSE4G-IBEX"},
            {"FUN.MC","FUNESPAQA"},
            {"GAM.MC","GAMESA"},
            {"NTGY.MC","NATURGY"},
            {"GALQ.MC","GENERAL-DE-ALQUILER-DE-MAQUINARIA-GAM"},
            {"GEST.MC","GESTAMP-AUTOM"},
            {"GOW.MC","LET-S-GOWEX"},
            {"GRE.MC","GRENERGY-RENOVABLES"},
            {"GRF.MC","GRIFOLS"},
            {"GRF-P.MC","GRIFOLS-CLB"},
            {"GRI.MC","GRINO-ECOLOGIC"},
            {"GSJ.MC","GRUPO-EMPRESARIAL-SAN-JOSE-S-A"},
            {"HIS.MC","HISPANIA-ACTIVOS-23552"},
            {"18331446.MC","WLD-WIDE-WEB-IB-A"},
            {"ICOM.MC","WLD-WIDE-WEB-IBER"},
            {"IBE.MC","IBERDROLA"},
            {"IBG.MC","IBERPAPEL"},
            {"IMG.MC","IMAGINARIUM"},
            {"ITX.MC","INDITEX"},
            {"IDO.MC","INDO"},
            {"IDR.MC","INDRA"},
            {"ISUR.MC","INMO-DEL-SUR"},
            {"COL.MC","COLONIAL"},
            {"IAG.MC","INTERNATIONAL-AIRLINES-GROUP"},
            {"INY.MC","INYPSA"},
            {"JAZ.MC","JAZZTEL"},
            {"SED.MC","LA-SEDA"},
            {"LRE.MC","LAR-ESPANA"},
            {"ROVI.MC","LABORATORIOS-ROVI"},
            {"LATIBEX","LATIBEX"},
            {"LBK.MC","LIBERBANK"},
            {"LDA.MC","LINEA-DIRECTA"},
            {"LGT.MC","LINGOTES-ESPECIALES"},
            {"LOG.MC","LOGISTA"},
            {"LMR.MC","LUMAR-NAT-SEAFOOD"},
            {"MAP.MC","MAPFRE"},
            {"MTF.MC","MARTINSA-FADESA"},
            {"MAS.MC","MASMOVIL-IBERCOM"},
            {"MED.MC","MEDCOM-TECH"},
            {"TL5.MC","MEDIASET-ESPANA"},
            {"MEL.MC","MELIA"},
            {"MVC.MC","METROVACESA"},
            {"MRL.MC","MERLIN-PROP"},
            {"MCM.MC","MIQUEL-Y-COSTAS"},
            {"MTB.MC","MONTEBALITO"},
            {"NAT.MC","NATRA"},
            {"NTH.MC","NATURHOUSE-HEALTH"},
            {"NTC.MC","NATRACEUTICA"},
            {"NEG.MC","NEGOCESTILO-VIDA"},
            {"HOMES.MC","NEINOR-HOMES"},
            {"NEU.MC","NEURON-BIOPHARMA"},
            {"NHH.MC","NH-HOTELES"},
            {"NOS.MC","GRUPO-NOSTRUM-RNL"},
            {"NYE.MC","NYESA-VALORES-CORPORACION"},
            {"OHL.MC","OBRASCON-HUARTE-LAIN-OHL"},
            {"ORY.MC","ORYZON-GENOMICS"},
            {"PQR.MC","PARQUES-REUNIDOS"},
            {"PVA.MC","PESCANOVA"},
            {"PHM.MC","PHARMA-MAR-R"},
            {"PRM.MC","PRIM"},
            {"PRS.MC","PRISA"},
            {"PSG.MC","PROSEGUR"},
            {"CASH.MC","PROSEGUR-CASH"},
            {"QBT.MC","QUABIT-INMOBILIARIA"},
            {"RLIA.MC","REALIA"},
            {"RJF.MC","Reig-Jofre"},
            {"REE.MC","RED-ELECTRICA-DE-ESPANA-REE"},
            {"RDM.MC","RENO-DE-MEDICI"},
            {"R4.MC","RENTA-4"},
            {"REN.MC","RENTA-CORPORACION"},
            {"REP.MC","REPSOL"},
            {"REY.MC","REYAL-URBIS"},
            {"SCYR.MC","SACYR-VALLEHERMOSO"},
            {"SAY.MC","SAETA-YIELD"},
            {"SEC.MC","SECUOYA-GRP-DE-CO"},
            {"SPK.MC","SOLARPACK-CORP"},
            {"SPS.MC","SERVICE-POINT"},
            {"SMALL-CAP","SMALL-CAP"},
            {"SNC.MC","SNIACE"},
            {"SLR.MC","SOLARIA"},
            {"SOL.MC","SOLTEC-POWER-HOLDINGS-SA-EUR025"},
            {"SUA.MC","SUAVITAS"},
            {"TLGO.MC","TALGO"},
            {"DIA.MC","SUPERMERCADOS-DIA"},
            {"TVX.MC","TAVEX"},
            {"TRE.MC","TECNICAS-REUNIDAS"},
            {"TEC.MC","TECNOCOM"},
            {"TQT.MC","TECNOQUARK"},
            {"TEF.MC","TELEFONICA"},
            {"TUB.MC","TUBACEX"},
            {"TRG.MC","TUBOS-REUNIDOS"},
            {"UNI.MC","UNICAJA-BANCO"},
            {"URA.MC","URALITA"},
            {"UBS.MC","URBAS"},
            {"VER.MC","VERTICE-360"},
            {"VID.MC","VIDRALA"},
            {"VIS.MC","VISCOFAN"},
            {"VOC.MC","VOCENTO"},
            {"VLG.MC","VUELING"},
            {"ZOT.MC","ZARDOYA-OTIS"},
            {"ZEL.MC","ZELTIA"},
            {"ZNK.MC","ZINKIA-ENTERTAINME"},
            {"ONL.MC","ONLY-APARTMENTS"},
            {"%5EDJI","DOW-JONES"},
            {"%5EIBEX","IBEX-35"}
    };

    /**
     * get the yahoo simbol from the ticker name
     * @param nombre name of the ticker
     * @return simbol of yahoo, if there is
     */
    static String getSimboloYahoo(String nombre){
        // The scan runs from row 0 to the end of the table, so the cost of a lookup grows with the
        // number of rows. When no row matches, the loop just runs out and leaves nombre as it was.
        int encontrado = 0;
        for(;encontrado<tickers.length;encontrado++){
            // Matching on column 1 with compareTo(...)==0 is an exact, case-sensitive comparison:
            // "bbva" does not find "BBVA", and "Reig-Jofre" must be passed in that mixed case. A
            // null nombre throws NullPointerException here, because String.compareTo dereferences
            // its argument.
            if (tickers[encontrado][1].compareTo(nombre)==0){
                // The parameter is reused as the result, so a miss returns the input untouched.
                // For example, "BBVA" gives "BBVA.MC", while "UNKNOWN" comes back as "UNKNOWN".
                nombre = tickers[encontrado][0];
                // Stopping here keeps the first matching row and skips the rest of the table.
                break;
            }
        }
        // A caller cannot tell a miss apart from a row whose name and symbol are the same string.
        // For example, "LATIBEX" returns "LATIBEX" whether or not it is in the table.
        return nombre;
    }

    /**
     * get the ticker name from the yahoo simbol
     * @param simbolo yahoo simbol
     * @return name of the ticker, if there is
     */
    static String getSimboloEco(String simbolo){
        // This is the same forward scan as getSimboloYahoo, but it matches column 0 and returns
        // column 1.
        int encontrado = 0;
        // Unlike getSimboloYahoo, a miss yields this empty default rather than the argument. For
        // example, "SAN.MC" gives "BANCO-SANTANDER", while "XYZ.MC" gives "".
        String nombre = "";
        for(;encontrado<tickers.length;encontrado++){
            // The comparison is case-sensitive: "san.mc" does not match "SAN.MC". A null simbolo
            // throws NullPointerException, because compareTo dereferences its argument.
            if (tickers[encontrado][0].compareTo(simbolo)==0){
                nombre = tickers[encontrado][1];
                break;
            }
        }
        // Returns the name from the first row whose symbol matched, or the empty default when the
        // scan finished without a hit.
        return nombre;
    }

}
