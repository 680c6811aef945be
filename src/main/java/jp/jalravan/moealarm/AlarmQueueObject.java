/*
 * Immutable record of one queued alarm. It holds its own id, the id of the alarm timer it belongs
 * to, the firing date, an ALARM_TYPE and a flag. The constructor sets all of them, and only
 * getters read them.
 */
package jp.jalravan.moealarm;

import java.util.Date;

public class AlarmQueueObject {
    private long id;
    private long alarmTimerId;
    private Date alarmDate;
    private MoeDBManager.ALARM_TYPE alarmType;
    private boolean alarmManagerSetFlag;

    public AlarmQueueObject(final long id, final long alarmTimerId, final Date alarmDate, final MoeDBManager.ALARM_TYPE alarmType, final boolean alarmManagerSetFlag) {
        this.id = id;
        this.alarmTimerId = alarmTimerId;
        this.alarmDate = alarmDate;
        this.alarmType = alarmType;
        this.alarmManagerSetFlag = alarmManagerSetFlag;
    }

    public long getId() {
        return this.id;
    }

    public long getAlarmTimerId() {
        return this.alarmTimerId;
    }

    /**
     * Returns the stored Date reference itself, so a caller that mutates it changes this object's
     * date too.
     */
    public Date getAlarmDate() {
        return this.alarmDate;
    }

    public MoeDBManager.ALARM_TYPE getAlarmType() {
        return this.alarmType;
    }

    public boolean getAlarmManagerSetFlag() {
        return this.alarmManagerSetFlag;
    }
}
