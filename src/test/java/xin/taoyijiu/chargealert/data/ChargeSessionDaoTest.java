/*
 * Checks the session DAO against a real Room database under Robolectric. JUnit makes a new
 * instance for each test, so each test opens its own database from the field initializers and
 * closes it in closeDatabase, and ids start at 1. start inserts a session with fixed levels 20 and
 * 80 and a chosen start and end time. recent reads one emission of observeRecent. Together the
 * tests cover insert, the alarm flag, closing, the open-session lookup, ordering and limits, a new
 * emission after a write, and clearing.
 */
package xin.taoyijiu.chargealert.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteConstraintException;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.TimeoutKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class ChargeSessionDaoTest {
   private final ChargeDatabase database = ChargeDatabase.create(RuntimeEnvironment.getApplication());
   private final ChargeSessionDao dao = this.database.chargeSessionDao();

   @After
   public final void closeDatabase() {
      this.database.close();
   }

   /**
    * Runs the suspending lambda to completion on the test thread and returns its result.
    */
   private final <T> T await(Function2<CoroutineScope, Continuation<? super T>, Object> call) throws InterruptedException {
      return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
   }

   /**
    * Id 0 lets the table assign the key. A non-null endedAt stores a session that is already
    * closed.
    */
   private final long start(long startedAt, Long endedAt) throws InterruptedException {
      return this.<Long>await((scope, c) -> this.dao.insert(new ChargeSession(0, startedAt, 20, 80, endedAt, null, false), c));
   }

   /**
    * Returns a snapshot: FlowKt.first takes the current list and stops collecting. A limit of -1
    * returns all rows.
    */
   private final List<ChargeSession> recent(int limit) throws InterruptedException {
      return this.<List<ChargeSession>>await((scope, c) -> FlowKt.first(this.dao.observeRecent(limit), c));
   }

   @Test
   public final void recordsASession() throws InterruptedException {
      long id = this.start(1000L, null);
      assertEquals(1L, id);
      // Ids rise by one per insert.
      assertEquals(2L, this.start(2000L, null));
      this.await((scope, c) -> this.dao.markAlarmTriggered(id, c));
      this.await((scope, c) -> this.dao.closeSession(id, 5000L, 80, c));
      // Index 1 because the list is newest start first, and this session started at 1000, before
      // the one at 2000.
      ChargeSession saved = this.recent(-1).get(1);
      assertEquals(1000L, saved.getStartedAt());
      assertEquals(Long.valueOf(5000L), saved.getEndedAt());
      assertEquals(Integer.valueOf(80), saved.getEndLevel());
      assertTrue(saved.getAlarmTriggered());
   }

   @Test
   public final void insertOfAnExistingIdFailsAndNullEndLevelReadsNull() throws InterruptedException {
      long id = this.start(1000L, null);
      // Inserting a second row with an existing id breaks the primary key and throws
      // SQLiteConstraintException.
      assertThrows(SQLiteConstraintException.class, () -> this.await((scope, c) -> this.dao.insert(new ChargeSession(id, 3000L, 30, 90, null, null, false), c)));
      // A null endLevel is stored as SQL NULL and reads back as null, not 0.
      this.await((scope, c) -> this.dao.closeSession(id, 5000L, null, c));
      ChargeSession saved = this.recent(-1).get(0);
      assertEquals(Long.valueOf(5000L), saved.getEndedAt());
      assertNull(saved.getEndLevel());
   }

   @Test
   public final void findsTheLatestOpenSession() throws InterruptedException {
      // On an empty table the lookup returns null rather than throwing.
      assertNull(this.await((scope, c) -> this.dao.findOpenSession(c)));
      this.start(1000L, null);
      long latest = this.start(2000L, null);
      // Started last but already closed, so it is skipped; among the open sessions, the later
      // start (2000) is returned.
      this.start(3000L, 4000L);
      assertEquals(latest, this.<ChargeSession>await((scope, c) -> this.dao.findOpenSession(c)).getId());
   }

   @Test
   public final void observesRecentSessionsNewestFirst() throws InterruptedException {
      assertTrue(this.recent(5).isEmpty());
      // Inserted out of start order, so the check below proves that ordering follows startedAt
      // rather than id: ordering by id would give 3000, 1000. The closed session is still listed.
      this.start(2000L, null);
      this.start(1000L, 1500L);
      this.start(3000L, null);
      assertEquals(List.of(3000L, 2000L), this.recent(2).stream().map(ChargeSession::getStartedAt).toList());
      assertEquals(3, this.recent(-1).size());
   }

   @Test
   public final void emitsAgainAfterAWrite() throws InterruptedException {
      // A separate IO scope keeps collecting into the channel while the test thread blocks in
      // receive. It is cancelled at the end so the collector does not outlive the test.
      CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
      ReceiveChannel<List<ChargeSession>> updates = FlowKt.produceIn(this.dao.observeRecent(-1), scope);
      // The first emission is the empty table.
      assertTrue(this.<List<ChargeSession>>await((s, c) -> updates.receive(c)).isEmpty());
      this.start(1000L, null);
      // The insert must cause a second emission; the 5000 ms timeout makes the test fail instead
      // of hanging if none arrives.
      assertEquals(1, this.<List<ChargeSession>>await((s, c) -> TimeoutKt.withTimeout(5000L, (t, d) -> updates.receive(d), c)).size());
      CoroutineScopeKt.cancel(scope, null);
   }

   @Test
   public final void clearAllRemovesEverySessionWithTheOpenOne() throws InterruptedException {
      this.start(1000L, 2000L);
      this.start(3000L, null);
      // Clears the closed session and the open one alike.
      this.await((scope, c) -> this.dao.clearAll(c));
      assertNull(this.await((scope, c) -> this.dao.findOpenSession(c)));
      assertTrue(this.recent(-1).isEmpty());
   }
}
