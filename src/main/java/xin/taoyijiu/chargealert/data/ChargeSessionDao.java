/*
 * Declares the suspending operations on charge sessions, which Java callers reach by passing a
 * Continuation, plus one Flow for watching the newest sessions.
 */
package xin.taoyijiu.chargealert.data;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Data access for charge sessions. The suspending calls take a Continuation last and return
 * either their result or the suspension marker.
 */
public interface ChargeSessionDao {
   Object insert(ChargeSession session, Continuation<? super Long> completion);

   Object closeSession(long sessionId, long endedAt, Integer endLevel, Continuation<? super Unit> completion);

   Object markAlarmTriggered(long sessionId, Continuation<? super Unit> completion);

   Object clearAll(Continuation<? super Unit> completion);

   Object findOpenSession(Continuation<? super ChargeSession> completion);

   /**
    * A negative limit returns every row, as the tests show. Rows come newest start first, and the
    * flow emits again after each write to the table.
    */
   Flow<List<ChargeSession>> observeRecent(int limit);
}
