/*
 * Checks ChargeSettings against Robolectric's SharedPreferences. It covers the defaults on an
 * empty store and the 50 floor on the charge target, whether the target is set through the setter
 * or written straight into the preferences. It also checks that each setter persists, so a fresh
 * ChargeSettings on the same context reads the new value.
 */
package xin.taoyijiu.chargealert.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class ChargeSettingsTest {
   private final Context context = RuntimeEnvironment.getApplication();
   private final ChargeSettings settings = new ChargeSettings(this.context);

   @Test
   public final void chargeTargetDefaultsTo80AndKeepsItsFloor() {
      assertEquals(80, this.settings.getTargetPercent());
      this.settings.setTargetPercent(85);
      assertEquals(85, this.settings.getTargetPercent());
      this.settings.setTargetPercent(30);
      // 30 is below the floor and reads back as 50, while 85 above it was kept as given.
      assertEquals(50, this.settings.getTargetPercent());
      assertEquals(List.of(60, 70, 80, 85, 90), ChargeSettings.Companion.getPRESET_TARGETS());
   }

   @Test
   public final void targetStoredByOtherCodeIsReadAtLeast50() {
      // Writes straight into the store under target_percent, bypassing the setter, and uses commit
      // so the value is saved before the read. This shows the floor also applies when reading.
      this.context.getSharedPreferences(ChargeSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("target_percent", 20).commit();
      assertEquals(50, this.settings.getTargetPercent());
   }

   @Test
   public final void alarmPreferencesDefaultAndPersist() {
      assertTrue(this.settings.getVibrateEnabled());
      // With no sound chosen yet, the getter returns null.
      assertNull(this.settings.getAlarmSoundUri());
      assertTrue(this.settings.getForceMaxVolume());
      this.settings.setVibrateEnabled(false);
      this.settings.setAlarmSoundUri("content://media/internal/audio/media/7");
      this.settings.setForceMaxVolume(false);
      ChargeSettings reopened = new ChargeSettings(this.context);
      assertFalse(reopened.getVibrateEnabled());
      assertEquals("content://media/internal/audio/media/7", reopened.getAlarmSoundUri());
      assertFalse(reopened.getForceMaxVolume());
      // Setting null must clear the stored sound, which is checked through yet another instance.
      reopened.setAlarmSoundUri(null);
      assertNull(new ChargeSettings(this.context).getAlarmSoundUri());
   }

   @Test
   public final void watchSwitchesDefaultAndPersist() {
      // Watching is off by default, while resuming after reboot is on.
      assertFalse(this.settings.getWatchEnabled());
      assertTrue(this.settings.getResumeAfterReboot());
      this.settings.setWatchEnabled(true);
      this.settings.setResumeAfterReboot(false);
      ChargeSettings reopened = new ChargeSettings(this.context);
      assertTrue(reopened.getWatchEnabled());
      assertFalse(reopened.getResumeAfterReboot());
   }
}
