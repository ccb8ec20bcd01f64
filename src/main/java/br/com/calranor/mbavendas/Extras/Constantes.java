/*
 * Shared date patterns and money formats: the Sql patterns use dashes, the Show ones slashes and
 * colons, and the WebSQL ones put the year first.
 */
package br.com.calranor.mbavendas.Extras;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * SimpleDateFormat keeps internal state, so these shared instances should be used by one thread at
 * a time. Both money formats keep two to four decimals, so 2.5 prints as 2.50.
 */
public class Constantes {
    /*Formatos de datas*/
    public static final SimpleDateFormat
            dataCompletaSql     = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss"),
            dataCompletaShow    = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"),
            dataCompletaWebSQL  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            dataSql             = new SimpleDateFormat("dd-MM-yyyy HH-mm"),
            dataShow            = new SimpleDateFormat("dd/MM/yyyy HH:mm"),
            dataWebSQL          = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /*Moeda - formatacao de valor*/
    public static final DecimalFormat dfSemCifrao   = new DecimalFormat("0.00##"),
            dfComCifrao                             = new DecimalFormat("R$#0.00##");
}
