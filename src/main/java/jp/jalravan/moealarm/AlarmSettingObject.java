/*
 * Holds the settings for one alarm: a name, hour and minute, one enable flag per weekday from
 * Monday to Sunday, a volume and an on/off flag. The constructor supplies everything except the
 * id. Afterwards only the id and the on/off flag can change, through their setters.
 */
package jp.jalravan.moealarm;

public class AlarmSettingObject {
    /**
     * Stays 0 until setId is called, so an object built by the constructor carries id 0 until
     * something assigns one.
     */
    private long id = 0;
    private String alarmName;
    private int alarmHour;
    private int alarmMinutes;
    private boolean alarmWeekMon;
    private boolean alarmWeekTue;
    private boolean alarmWeekWed;
    private boolean alarmWeekThu;
    private boolean alarmWeekFri;
    private boolean alarmWeekSat;
    private boolean alarmWeekSun;
    private int alarmVolume;
    private boolean alarmFlag;

    /**
     * The seven weekday booleans are taken in fixed Monday-to-Sunday order, and passing them
     * shifted moves the alarm to other days without any error. Hour, minutes and volume are stored
     * with no range check.
     */
    public AlarmSettingObject(final String alarmName, final int alarmHour, final int alarmMinutes, final boolean alarmWeekMon, final boolean alarmWeekTue, final boolean alarmWeekWed, final boolean alarmWeekThu, final boolean alarmWeekFri, final boolean alarmWeekSat, final boolean alarmWeekSun, final int alarmVolume, final boolean alarmFlag) {
        this.alarmName = alarmName;
        this.alarmHour = alarmHour;
        this.alarmMinutes = alarmMinutes;
        this.alarmWeekMon = alarmWeekMon;
        this.alarmWeekTue = alarmWeekTue;
        this.alarmWeekWed = alarmWeekWed;
        this.alarmWeekThu = alarmWeekThu;
        this.alarmWeekFri = alarmWeekFri;
        this.alarmWeekSat = alarmWeekSat;
        this.alarmWeekSun = alarmWeekSun;
        this.alarmVolume = alarmVolume;
        this.alarmFlag = alarmFlag;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public String getAlaramName() {
        return this.alarmName;
    }

    public int getAlarmHour() {
        return this.alarmHour;
    }

    public int getAlarmMinutes() {
        return this.alarmMinutes;
    }

    public boolean getAlarmWeekMon() {
        return this.alarmWeekMon;
    }

    public boolean getAlarmWeekTue() {
        return this.alarmWeekTue;
    }

    public boolean getAlarmWeekWed() {
        return this.alarmWeekWed;
    }

    public boolean getAlarmWeekThu() {
        return this.alarmWeekThu;
    }

    public boolean getAlarmWeekFri() {
        return this.alarmWeekFri;
    }

    public boolean getAlarmWeekSat() {
        return this.alarmWeekSat;
    }

    public boolean getAlarmWeekSun() {
        return this.alarmWeekSun;
    }

    public int getAlarmVolume() {
        return this.alarmVolume;
    }

    public boolean getAlarmFlag() {
        return this.alarmFlag;
    }

    /**
     * Besides setId, this is the only way to change the object after construction.
     */
    public void setAlarmFlag(final boolean alarmFlag) {
        this.alarmFlag = alarmFlag;
    }
}
