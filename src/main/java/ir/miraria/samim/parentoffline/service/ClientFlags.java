/*
 * Distinct single-bit masks, so several can be OR-ed into one int and tested with AND.
 */
package ir.miraria.samim.parentoffline.service;

public interface ClientFlags
{
    int FLAG_LESSON_SCORE         = 0x01;
    int FLAG_DISCIPLINE           = 0x02;
    int FLAG_PERSUASIVEACTIVITY   = 0x04;
    int FLAG_WEEKLYSCHEDULE       = 0x08;
    int FLAG_ABSENT               = 0x10;
}
