/*
 * Unit tests of DateTime: compareTo returns exactly -1, 0 or 1 from the first field that differs,
 * and diaDeLaSemana numbers days from Sunday as 1 and follows each setter.
 */
package com.fennebex.puertollano.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeTest {

    @Test
    public void compareToGivesMinusOneZeroOrOneFromTheFirstFieldThatDiffers() {
        DateTime dia = new DateTime(2024, 3, 7);
        // The three-argument constructor compares equal to midnight of the same day.
        assertEquals(0, dia.compareTo(new DateTime(2024, 3, 7, 0, 0, 0)));
        assertEquals(-1, dia.compareTo(new DateTime(2024, 12, 1)));
        // The year decides before the later month, day and time.
        assertEquals(1, dia.compareTo(new DateTime(2023, 12, 31, 23, 59, 59)));
        assertEquals(1, new DateTime(2024, 3, 7, 0, 0, 1).compareTo(dia));
        assertEquals(-1, new DateTime(1900, 1, 1).compareTo(dia));
    }

    @Test
    public void diaDeLaSemanaCountsFromSundayAndFollowsTheSetters() {
        DateTime fecha = new DateTime(2024, 3, 10);
        // The starting date is a Sunday, hence 1.
        assertEquals(1, fecha.diaDeLaSemana());
        fecha.setDia(16);
        // Six days later is a Saturday, hence 7.
        assertEquals(7, fecha.diaDeLaSemana());
        fecha.setMes(4);
        fecha.setAno(2025);
        // After both setters the day is worked out from the new fields, giving 4, a Wednesday.
        assertEquals(4, fecha.diaDeLaSemana());
    }
}
