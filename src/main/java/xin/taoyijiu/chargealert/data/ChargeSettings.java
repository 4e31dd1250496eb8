/*
 * Stores and reads the charge alarm's user options in one app-private SharedPreferences file:
 * target percentage, vibration, alarm sound URI, resume after reboot, forced maximum volume and a
 * watch flag. Each getter reads one key straight from the preferences with a fixed default. Each
 * setter writes one key through an editor with apply(), which updates the in-memory values at once
 * and writes them to disk in the background. The target is held at 50 or above on both read and
 * write. A fixed list of preset targets is reached through the companion object.
 */
package xin.taoyijiu.chargealert.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class ChargeSettings {
   public static final String PREFS_NAME = "charge_alert_prefs";
   public static final int DEFAULT_TARGET = 80;
   public static final int MIN_TARGET = 50;
   private static final String KEY_TARGET = "target_percent";
   private static final String KEY_VIBRATE = "vibrate_enabled";
   private static final String KEY_ALARM_URI = "alarm_sound_uri";
   private static final String KEY_RESUME_AFTER_REBOOT = "resume_after_reboot";
   private static final String KEY_MAX_VOLUME = "force_max_volume";
   private static final String KEY_WATCH_ENABLED = "watch_enabled";
   private final SharedPreferences prefs;
   private static final List<Integer> PRESET_TARGETS;
   public static final ChargeSettingsCompanion Companion;

   public ChargeSettings(Context context) {
      // Taking the application context means this object keeps no Activity alive; mode 0 makes the
      // file private to the app.
      this.prefs = context.getApplicationContext().getSharedPreferences("charge_alert_prefs", 0);
   }

   public final int getTargetPercent() {
      // A stored value under 50 reads back as 50, so a stored 30 gives 50. With nothing stored,
      // the default 80 is returned. No upper bound is applied.
      return RangesKt.coerceAtLeast(this.prefs.getInt("target_percent", 80), 50);
   }

   public final void setTargetPercent(int value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      // The same floor is applied on write, so setTargetPercent(40) stores 50.
      editor.putInt("target_percent", RangesKt.coerceAtLeast(value, 50));
      editor.apply();
   }

   public final boolean getVibrateEnabled() {
      return this.prefs.getBoolean("vibrate_enabled", true);
   }

   public final void setVibrateEnabled(boolean value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("vibrate_enabled", value);
      editor.apply();
   }

   public final String getAlarmSoundUri() {
      // Null means no sound has been stored.
      return this.prefs.getString("alarm_sound_uri", null);
   }

   public final void setAlarmSoundUri(String value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString("alarm_sound_uri", value);
      editor.apply();
   }

   public final boolean getResumeAfterReboot() {
      return this.prefs.getBoolean("resume_after_reboot", true);
   }

   public final void setResumeAfterReboot(boolean value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("resume_after_reboot", value);
      editor.apply();
   }

   public final boolean getForceMaxVolume() {
      return this.prefs.getBoolean("force_max_volume", true);
   }

   public final void setForceMaxVolume(boolean value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("force_max_volume", value);
      editor.apply();
   }

   public final boolean getWatchEnabled() {
      // Unlike the other switches, watching is off by default.
      return this.prefs.getBoolean("watch_enabled", false);
   }

   public final void setWatchEnabled(boolean value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("watch_enabled", value);
      editor.apply();
   }

   static {
      // Five fixed quick choices, all at or above the 50 floor.
      PRESET_TARGETS = CollectionsKt.listOf(new Integer[]{60, 70, 80, 85, 90});
      Companion = new ChargeSettingsCompanion();
   }

   public static final class ChargeSettingsCompanion {
      private ChargeSettingsCompanion() {
      }

      public final List<Integer> getPRESET_TARGETS() {
         return ChargeSettings.PRESET_TARGETS;
      }
   }
}
