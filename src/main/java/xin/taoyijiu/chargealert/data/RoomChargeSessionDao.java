/*
 * Runs charge-session storage on a Room database: inserting sessions, closing a session with its
 * end time and level, flagging that its alarm fired, deleting all rows, finding the latest
 * unfinished session and streaming recent sessions. Each suspending method hands a lambda to
 * DBUtil.performSuspending, which runs it on a connection and returns either the result or the
 * coroutine suspension marker. The lambda calls a static helper that prepares one SQL statement,
 * binds arguments by position, steps it and closes it in a finally block. Rows map back to
 * ChargeSession by column name, with NULL columns becoming null and a nonzero alarmTriggered
 * becoming true.
 */
package xin.taoyijiu.chargealert.data;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import kotlin.reflect.KClass;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class RoomChargeSessionDao implements ChargeSessionDao {
   public static final ChargeSessionDaoCompanion Companion = new ChargeSessionDaoCompanion();
   private final RoomDatabase __db;
   /**
    * Built once in the constructor and reused for every insert.
    */
   private final EntityInsertAdapter<ChargeSession> __insertAdapterOfChargeSession;

   public RoomChargeSessionDao(RoomDatabase __db) {
      this.__db = __db;
      this.__insertAdapterOfChargeSession = new ChargeSessionInsertAdapter();
   }

   private static final long insertOnConnection(RoomChargeSessionDao dao, ChargeSession session, SQLiteConnection _connection) {
      // The row id of the new row becomes the result of insert.
      return dao.__insertAdapterOfChargeSession.insertAndReturnId(_connection, session);
   }

   /**
    * Placeholders are bound in the order of the UPDATE text: 1 is endedAt, 2 is endLevel and 3 is
    * the session id. A null endLevel is written as SQL NULL. If no row has that id, nothing
    * changes and no error is raised.
    */
   private static final Unit closeSessionOnConnection(String _sql, long endedAt, Integer endLevel, long sessionId, SQLiteConnection _connection) {
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         _stmt.bindLong(1, endedAt);
         if (endLevel == null) {
            _stmt.bindNull(2);
         } else {
            _stmt.bindLong(2, (long)endLevel);
         }

         _stmt.bindLong(3, sessionId);
         _stmt.step();
      } finally {
         // Closing in finally releases the statement even when binding or stepping throws.
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   private static final Unit markAlarmTriggeredOnConnection(String _sql, long sessionId, SQLiteConnection _connection) {
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         _stmt.bindLong(1, sessionId);
         _stmt.step();
      } finally {
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   private static final ChargeSession findOpenSessionOnConnection(String _sql, SQLiteConnection _connection) {
      SQLiteStatement _stmt = _connection.prepare(_sql);

      ChargeSession _result;
      try {
         // Indexes are looked up by name, so the mapping does not depend on the column order of
         // SELECT *; a missing column throws.
         int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
         int _columnIndexOfStartedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startedAt");
         int _columnIndexOfStartLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startLevel");
         int _columnIndexOfTargetLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetLevel");
         int _columnIndexOfEndedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endedAt");
         int _columnIndexOfEndLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endLevel");
         int _columnIndexOfAlarmTriggered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alarmTriggered");
         // Only the first row is read. With the query findOpenSession passes, that row is the most
         // recently started session whose endedAt is NULL. If there is no such row, the result is
         // null.
         if (_stmt.step()) {
            long _tmpId = _stmt.getLong(_columnIndexOfId);
            long _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt);
            int _tmpStartLevel = (int)_stmt.getLong(_columnIndexOfStartLevel);
            int _tmpTargetLevel = (int)_stmt.getLong(_columnIndexOfTargetLevel);
            Long _tmpEndedAt;
            // isNull is checked first because getLong on a NULL column gives 0 rather than null.
            if (_stmt.isNull(_columnIndexOfEndedAt)) {
               _tmpEndedAt = null;
            } else {
               _tmpEndedAt = _stmt.getLong(_columnIndexOfEndedAt);
            }

            Integer _tmpEndLevel;
            if (_stmt.isNull(_columnIndexOfEndLevel)) {
               _tmpEndLevel = null;
            } else {
               _tmpEndLevel = (int)_stmt.getLong(_columnIndexOfEndLevel);
            }

            int _tmpAlarmTriggeredValue = (int)_stmt.getLong(_columnIndexOfAlarmTriggered);
            boolean _tmpAlarmTriggered;
            // Any nonzero stored value, not only 1, maps to true.
            if (_tmpAlarmTriggeredValue != 0) {
               _tmpAlarmTriggered = true;
            } else {
               _tmpAlarmTriggered = false;
            }

            _result = new ChargeSession(_tmpId, _tmpStartedAt, _tmpStartLevel, _tmpTargetLevel, _tmpEndedAt, _tmpEndLevel, _tmpAlarmTriggered);
         } else {
            _result = null;
         }
      } finally {
         _stmt.close();
      }

      return _result;
   }

   private static final List observeRecentOnConnection(String _sql, int limit, SQLiteConnection _connection) {
      SQLiteStatement _stmt = _connection.prepare(_sql);

      List _result;
      try {
         // limit fills the only placeholder, so a limit of 5 returns at most five sessions, newest
         // first. In SQLite a negative limit means no limit.
         _stmt.bindLong(1, (long)limit);
         int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
         int _columnIndexOfStartedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startedAt");
         int _columnIndexOfStartLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "startLevel");
         int _columnIndexOfTargetLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "targetLevel");
         int _columnIndexOfEndedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endedAt");
         int _columnIndexOfEndLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "endLevel");
         int _columnIndexOfAlarmTriggered = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alarmTriggered");
         // An empty table gives an empty list, never null.
         _result = new ArrayList<>();

         while(_stmt.step()) {
            long _tmpId = _stmt.getLong(_columnIndexOfId);
            long _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt);
            int _tmpStartLevel = (int)_stmt.getLong(_columnIndexOfStartLevel);
            int _tmpTargetLevel = (int)_stmt.getLong(_columnIndexOfTargetLevel);
            Long _tmpEndedAt;
            if (_stmt.isNull(_columnIndexOfEndedAt)) {
               _tmpEndedAt = null;
            } else {
               _tmpEndedAt = _stmt.getLong(_columnIndexOfEndedAt);
            }

            Integer _tmpEndLevel;
            if (_stmt.isNull(_columnIndexOfEndLevel)) {
               _tmpEndLevel = null;
            } else {
               _tmpEndLevel = (int)_stmt.getLong(_columnIndexOfEndLevel);
            }

            int _tmpAlarmTriggeredValue = (int)_stmt.getLong(_columnIndexOfAlarmTriggered);
            boolean _tmpAlarmTriggered;
            if (_tmpAlarmTriggeredValue != 0) {
               _tmpAlarmTriggered = true;
            } else {
               _tmpAlarmTriggered = false;
            }

            _result.add(new ChargeSession(_tmpId, _tmpStartedAt, _tmpStartLevel, _tmpTargetLevel, _tmpEndedAt, _tmpEndLevel, _tmpAlarmTriggered));
         }
      } finally {
         _stmt.close();
      }

      return _result;
   }

   @Override
   public Object insert(ChargeSession session, Continuation<? super Long> completion) {
      // The flags false, true request a writable connection inside a transaction. The result is
      // the Long row id or the suspension marker.
      return DBUtil.performSuspending(this.__db, false, true, _connection -> insertOnConnection(this, session, (SQLiteConnection) _connection), completion);
   }

   @Override
   public Object closeSession(long sessionId, long endedAt, Integer endLevel, Continuation<? super Unit> completion) {
      Object result = DBUtil.performSuspending(this.__db, false, true, _connection -> closeSessionOnConnection("UPDATE charge_sessions SET endedAt = ?, endLevel = ? WHERE id = ?", endedAt, endLevel, sessionId, (SQLiteConnection) _connection), completion);
      // The marker must be passed up when the call suspends, so that the coroutine resumes later;
      // otherwise the work has finished and Unit is returned.
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   @Override
   public Object markAlarmTriggered(long sessionId, Continuation<? super Unit> completion) {
      // This sets the flag to 1, which the readers map to true; repeating the call leaves the row
      // unchanged.
      Object result = DBUtil.performSuspending(this.__db, false, true, _connection -> markAlarmTriggeredOnConnection("UPDATE charge_sessions SET alarmTriggered = 1 WHERE id = ?", sessionId, (SQLiteConnection) _connection), completion);
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   @Override
   public Object clearAll(Continuation<? super Unit> completion) {
      // This deletes every row but keeps the table. Because the table changes, any flow from
      // observeRecent runs its query again.
      Object result = DBUtil.performSuspending(this.__db, false, true, _connection -> clearAllOnConnection("DELETE FROM charge_sessions", (SQLiteConnection) _connection), completion);
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   private static final Unit clearAllOnConnection(String _sql, SQLiteConnection _connection) {
      SQLiteStatement _stmt = _connection.prepare(_sql);

      try {
         _stmt.step();
      } finally {
         _stmt.close();
      }

      return Unit.INSTANCE;
   }

   @Override
   public Object findOpenSession(Continuation<? super ChargeSession> completion) {
      // The flags true, false request a read-only connection with no transaction, since this call
      // only selects.
      return DBUtil.performSuspending(this.__db, true, false, _connection -> findOpenSessionOnConnection("SELECT * FROM charge_sessions WHERE endedAt IS NULL ORDER BY startedAt DESC LIMIT 1", (SQLiteConnection) _connection), completion);
   }

   @Override
   public Flow<List<ChargeSession>> observeRecent(int limit) {
      // This table list ties the flow to the writes made by insert, closeSession,
      // markAlarmTriggered and clearAll. Any other table the query reads must also appear here.
      String[] tableNames = new String[]{"charge_sessions"};
      // Builds a flow that re-runs the query whenever the observed tables are invalidated.
      return FlowUtil.createFlow(this.__db, false, tableNames, _connection -> observeRecentOnConnection("SELECT * FROM charge_sessions ORDER BY startedAt DESC LIMIT ?", limit, (SQLiteConnection) _connection));
   }

   public static final class ChargeSessionInsertAdapter extends EntityInsertAdapter<ChargeSession> {
      @Override
      public String createQuery() {
         // nullif(?, 0) sends an id of 0 as NULL instead of 0, while any other id is written as
         // given. Because of OR ABORT, a conflicting row makes the insert fail with an error.
         return "INSERT OR ABORT INTO `charge_sessions` (`id`,`startedAt`,`startLevel`,`targetLevel`,`endedAt`,`endLevel`,`alarmTriggered`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement statement, ChargeSession entity) {
         // Positions 1 to 7 must match the column list in createQuery.
         statement.bindLong(1, entity.getId());
         statement.bindLong(2, entity.getStartedAt());
         statement.bindLong(3, (long)entity.getStartLevel());
         statement.bindLong(4, (long)entity.getTargetLevel());
         Long _tmpEndedAt = entity.getEndedAt();
         if (_tmpEndedAt == null) {
            statement.bindNull(5);
         } else {
            statement.bindLong(5, _tmpEndedAt);
         }

         Integer _tmpEndLevel = entity.getEndLevel();
         if (_tmpEndLevel == null) {
            statement.bindNull(6);
         } else {
            statement.bindLong(6, (long)_tmpEndLevel);
         }

         // Booleans are stored as 1 or 0, which matches the nonzero check on read.
         statement.bindLong(7, entity.getAlarmTriggered() ? 1L : 0L);
      }
   }

   public static final class ChargeSessionDaoCompanion {
      private ChargeSessionDaoCompanion() {
      }

      /**
       * No type converters are needed, because every column maps to a long, an int, a nullable
       * Long or Integer, or a boolean.
       */
      public final List<KClass<?>> getRequiredConverters() {
         return CollectionsKt.emptyList();
      }
   }
}
