package com.fennebex.puertollano.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A date and time of day with months from 1 (January) to 12.
 */
public class DateTime {

    private int mAno;
    private int mMes;
    private int mDia;
    private int mHora;
    private int mMinuto;
    private int mSegundo;

    /**
     * The current date and time of the device.
     */
    public DateTime() {
        Calendar c = Calendar.getInstance();
        mAno = c.get(Calendar.YEAR);
        // Calendar counts months from 0, so January is stored as 1 here. diaDeLaSemana undoes the
        // shift.
        mMes = c.get(Calendar.MONTH) + 1;
        mDia = c.get(Calendar.DAY_OF_MONTH);
        mHora = c.get(Calendar.HOUR_OF_DAY);
        mMinuto = c.get(Calendar.MINUTE);
        mSegundo = c.get(Calendar.SECOND);
    }

    public DateTime(int ano, int mes, int dia) {
        // A date alone means the first second of that day, 00:00:00.
        this(ano, mes, dia, 0, 0, 0);
    }

    /**
     * Values are stored as given and no range is checked; month 13 or hour 25 are kept.
     */
    public DateTime(int ano, int mes, int dia, int hora, int minuto, int segundo) {
        mAno = ano;
        mMes = mes;
        mDia = dia;
        mHora = hora;
        mMinuto = minuto;
        mSegundo = segundo;
    }

    /**
     * -1 when this is earlier than otra, 0 when both are the same instant, 1 when it is later.
     */
    public int compareTo(DateTime otra) {
        // Fields run from most to least weight, so the first difference decides. Year 2 month 1
        // against year 1 month 12 gives 1 at the year, before the months are looked at.
        int[] estos = {mAno, mMes, mDia, mHora, mMinuto, mSegundo};
        int[] esos = {otra.mAno, otra.mMes, otra.mDia, otra.mHora, otra.mMinuto, otra.mSegundo};
        for (int i = 0; i < estos.length; i++) {
            if (estos[i] != esos[i]) {
                return estos[i] < esos[i] ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Day of the week of the current fields: 1 for Sunday through 7 for Saturday.
     */
    public int diaDeLaSemana() {
        // The month goes back to 0-based. The lenient default calendar rolls out-of-range fields
        // over, so day 32 of month 1 reads as February 1.
        return new GregorianCalendar(mAno, mMes - 1, mDia).get(Calendar.DAY_OF_WEEK);
    }

    public int getAno() {
        return mAno;
    }

    public void setAno(int ano) {
        mAno = ano;
    }

    public int getMes() {
        return mMes;
    }

    public void setMes(int mes) {
        mMes = mes;
    }

    public int getDia() {
        return mDia;
    }

    public void setDia(int dia) {
        mDia = dia;
    }
}
