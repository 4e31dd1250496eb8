/*
 * Immutable value for one charge session: when and at what battery level it started, the target
 * level, and, once closed, when and at what level it ended, plus whether the alarm fired.
 */
package xin.taoyijiu.chargealert.data;

/**
 * One row of the charge_sessions table. A session is open while endedAt is null.
 */
public final class ChargeSession {
   /**
    * The tests pass 0 so that the table assigns the id, which gives 1, 2 and so on. A nonzero id
    * that already exists makes insert throw.
    */
   private final long id;
   private final long startedAt;
   private final int startLevel;
   private final int targetLevel;
   /**
    * Null while the session is open, which is how findOpenSession picks rows. endLevel may stay
    * null even after closing.
    */
   private final Long endedAt;
   private final Integer endLevel;
   private final boolean alarmTriggered;

   public ChargeSession(long id, long startedAt, int startLevel, int targetLevel, Long endedAt, Integer endLevel, boolean alarmTriggered) {
      this.id = id;
      this.startedAt = startedAt;
      this.startLevel = startLevel;
      this.targetLevel = targetLevel;
      this.endedAt = endedAt;
      this.endLevel = endLevel;
      this.alarmTriggered = alarmTriggered;
   }

   public final long getId() {
      return this.id;
   }

   public final long getStartedAt() {
      return this.startedAt;
   }

   public final int getStartLevel() {
      return this.startLevel;
   }

   public final int getTargetLevel() {
      return this.targetLevel;
   }

   public final Long getEndedAt() {
      return this.endedAt;
   }

   public final Integer getEndLevel() {
      return this.endLevel;
   }

   public final boolean getAlarmTriggered() {
      return this.alarmTriggered;
   }
}
