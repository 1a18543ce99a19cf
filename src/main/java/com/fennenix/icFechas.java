/*
 * Converts between epoch milliseconds, Date values and text in day/month/year, full date-time and
 * hour:minute formats, and reads single calendar fields from a Date. Each call builds its own
 * formatter or Calendar in the default time zone, so calls share no state. On unparseable text the
 * String methods return "" and the Date methods fall back to the current moment.
 */
package com.fennenix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class icFechas {

    public static String LongDateToString (Long dia) {
        Date d = new Date();
        d.setTime(dia);
        return new SimpleDateFormat("dd/MM/yyyy").format(d);
    }

    /**
     * Parses the full date-time string and keeps only its day, month and year part.
     */
    public static String DateTimeToDate (String fecha){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date resultado = null;
        try {
            resultado = sdf.parse(fecha);
            return new SimpleDateFormat("dd/MM/yyyy").format(resultado);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For input ending in " 14:07:09" the result is "14:07"; text that does not match the full
     * pattern yields "".
     */
    public static String DateTimeToTimeHM (String fecha){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date resultado = null;
        try {
            resultado = sdf.parse(fecha);
            return new SimpleDateFormat("HH:mm").format(resultado);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String DateTimeToTimeHM (Date fecha){
        return new SimpleDateFormat("HH:mm").format(fecha);
    }

    /**
     * Only the hour and minute change, so the result keeps today's date and the current seconds
     * and milliseconds; the lenient Calendar rolls values over, so h = 25 gives 01:00 the next
     * day.
     */
    public static Date HMToTime (int h, int m){
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        return calendar.getTime();
    }

    public static Date StringToDate (String dia) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date resultado = null;
        try {
            resultado = sdf.parse(dia);
        } catch (ParseException e) {
            e.printStackTrace();
            resultado = new Date();
        }
        return resultado;
    }

    /**
     * Parsing only a time gives a Date on the epoch day, so only its hour and minute carry
     * meaning.
     */
    public static Date StringToTime (String hora) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date resultado = null;
        try {
            resultado = sdf.parse(hora);
        } catch (ParseException e) {
            e.printStackTrace();
            resultado = new Date();
        }
        return resultado;
    }

    public static int DateToDay (Date dia) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dia);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int DateToMonth (Date dia) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dia);
        // Calendar months count from 0, so adding 1 gives 1 to 12: the third month reads 2 and
        // returns 3.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int DateToYear (Date dia) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dia);
        return calendar.get(Calendar.YEAR);
    }

    public static int TimeToHour (Date hora) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(hora);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int TimeToMinute (Date hora) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(hora);
        return calendar.get(Calendar.MINUTE);
    }

    public static String DateToString(Date dia){
        return new SimpleDateFormat("dd/MM/yyyy").format(dia);
    }
}
