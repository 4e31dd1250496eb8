/*
 * Walks through the library as a host app would, printing results instead of asserting them, so
 * the run passes as long as nothing throws. It first reads and changes ChargeSettings, showing the
 * floor on the target and that saved values survive a fresh ChargeSettings on the same context. It
 * then drives the session DAO through insert, marking the alarm, closing, the open-session and
 * recent queries, and clearing. Every suspending call goes through await, so the steps run
 * strictly in order on the test thread.
 */
package xin.taoyijiu.chargealert;

import android.content.Context;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xin.taoyijiu.chargealert.data.ChargeDatabase;
import xin.taoyijiu.chargealert.data.ChargeSession;
import xin.taoyijiu.chargealert.data.ChargeSessionDao;
import xin.taoyijiu.chargealert.data.ChargeSettings;

/**
 * The library's example: Robolectric plays Android and gives the application context; this does
 * the host app's part and prints what each call returns. Run: mvn -q test -Dtest=ChargeAlertExample
 */
@RunWith(RobolectricTestRunner.class)
public final class ChargeAlertExample {
   /**
    * Blocks the test thread until the lambda finishes and returns its result. The lambda receives
    * the Continuation it must hand to the DAO method.
    */
   private static final <T> T await(Function2<CoroutineScope, Continuation<? super T>, Object> call) throws InterruptedException {
      return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
   }

   /**
    * A null session prints as none, so an empty findOpenSession result reads plainly. The nullable
    * end fields print as null while a session is open.
    */
   private static final String describe(ChargeSession s) {
      return s == null ? "none" : "#" + s.getId() + " started " + s.getStartedAt() + " at " + s.getStartLevel() + "% target " + s.getTargetLevel()
            + "% ended " + s.getEndedAt() + " at " + s.getEndLevel() + "% alarm " + s.getAlarmTriggered();
   }

   private static final String describe(List<ChargeSession> sessions) {
      return sessions.stream().map(ChargeAlertExample::describe).toList().toString();
   }

   @Test
   public final void run() throws InterruptedException {
      Context context = RuntimeEnvironment.getApplication().getApplicationContext();
      ChargeSettings settings = new ChargeSettings(context);
      System.out.println("target by default: " + settings.getTargetPercent() + ", presets " + ChargeSettings.Companion.getPRESET_TARGETS());
      // 45 is under the 50 floor that ChargeSettingsTest checks, so the next line prints 50.
      settings.setTargetPercent(45);
      System.out.println("target after setting 45: " + settings.getTargetPercent());
      // 90 is above the floor and is kept as given.
      settings.setTargetPercent(90);
      System.out.println("target after setting 90: " + settings.getTargetPercent());

      System.out.println("vibrate " + settings.getVibrateEnabled() + ", sound " + settings.getAlarmSoundUri() + ", max volume " + settings.getForceMaxVolume());
      settings.setVibrateEnabled(false);
      settings.setAlarmSoundUri("content://media/internal/audio/media/12");
      settings.setForceMaxVolume(false);
      // A new instance reads from the stored preferences, which shows that the setters wrote
      // through rather than only updating fields.
      ChargeSettings reread = new ChargeSettings(context);
      System.out.println("after saving, read anew: vibrate " + reread.getVibrateEnabled() + ", sound " + reread.getAlarmSoundUri() + ", max volume " + reread.getForceMaxVolume());
      // Setting null makes the getter return null again.
      reread.setAlarmSoundUri(null);
      System.out.println("sound after setting null: " + reread.getAlarmSoundUri());

      System.out.println("watch " + settings.getWatchEnabled() + ", resume after reboot " + settings.getResumeAfterReboot());
      settings.setWatchEnabled(true);
      settings.setResumeAfterReboot(false);
      reread = new ChargeSettings(context);
      System.out.println("after saving, read anew: watch " + reread.getWatchEnabled() + ", resume after reboot " + reread.getResumeAfterReboot());

      ChargeDatabase database = ChargeDatabase.create(context);
      ChargeSessionDao dao = database.chargeSessionDao();
      // Id 0 lets the table assign the key, so on an empty table the two inserts return 1 and 2.
      long first = ChargeAlertExample.<Long>await((scope, c) -> dao.insert(new ChargeSession(0, 1_000L, 35, 80, null, null, false), c));
      long second = ChargeAlertExample.<Long>await((scope, c) -> dao.insert(new ChargeSession(0, 9_000L, 20, 90, null, null, false), c));
      System.out.println("inserted ids " + first + " and " + second);
      // Marking and then closing the first session leaves only the second open, so the next line
      // prints #2, started 9000 at 20% with target 90%.
      await((scope, c) -> dao.markAlarmTriggered(first, c));
      await((scope, c) -> dao.closeSession(first, 5_000L, 80, c));
      System.out.println("open session: " + describe(ChargeAlertExample.<ChargeSession>await((scope, c) -> dao.findOpenSession(c))));
      // FlowKt.first takes the current contents and stops collecting. Limit 1 keeps only the
      // newest start, the 9000 session, while -1 below lists both, 9000 before 1000.
      System.out.println("recent, limit 1: " + describe(ChargeAlertExample.<List<ChargeSession>>await((scope, c) -> FlowKt.first(dao.observeRecent(1), c))));
      System.out.println("recent, all: " + describe(ChargeAlertExample.<List<ChargeSession>>await((scope, c) -> FlowKt.first(dao.observeRecent(-1), c))));
      // clearAll removes open and closed rows alike, so the next line prints none and an empty
      // list.
      await((scope, c) -> dao.clearAll(c));
      System.out.println("after clearAll: open " + describe(ChargeAlertExample.<ChargeSession>await((scope, c) -> dao.findOpenSession(c)))
            + ", recent " + describe(ChargeAlertExample.<List<ChargeSession>>await((scope, c) -> FlowKt.first(dao.observeRecent(-1), c))));
      database.close();
   }
}
