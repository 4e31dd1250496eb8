/*
 * Builds the Room database that keeps charge sessions and supplies what Room asks a database
 * subclass for: an open delegate, an invalidation tracker and a converter map. create runs Room's
 * builder, which constructs the class through ChargeDatabase::new. When the file is opened, Room
 * uses the delegate to create or drop charge_sessions and then starts the tracker that watches
 * that table. The single DAO is given this database when it is built.
 */
package xin.taoyijiu.chargealert.data;

import android.content.Context;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenDelegate;
import androidx.room.RoomOpenDelegateMarker;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.List;
import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * The app's Room database in charge_alert.db, written by hand in place of a generated
 * implementation: it creates charge_sessions and hands out the one RoomChargeSessionDao.
 */
public final class ChargeDatabase extends RoomDatabase {
   /**
    * Created once per database instance, so chargeSessionDao always returns this same object.
    */
   private final ChargeSessionDao chargeSessionDao = new RoomChargeSessionDao(this);

   public static final ChargeDatabase create(Context context) {
      // Each call builds a new instance on the same file. Passing the application context keeps an
      // activity from being held by the database.
      return new RoomDatabase.Builder<>(JvmClassMappingKt.getKotlinClass(ChargeDatabase.class), "charge_alert.db", ChargeDatabase::new, context.getApplicationContext()).build();
   }

   public final ChargeSessionDao chargeSessionDao() {
      return this.chargeSessionDao;
   }

   @Override
   protected final RoomOpenDelegateMarker createOpenDelegate() {
      // Schema version 1. The two strings are the identity hashes that Room records and compares
      // when it opens the file.
      return new RoomOpenDelegate(1, "charge_sessions_v1", "charge_sessions_v1") {
         @Override
         public void createAllTables(SQLiteConnection connection) {
            // endedAt and endLevel are the only nullable columns, matching ChargeSession's Long
            // and Integer. alarmTriggered is stored as an INTEGER 0 or 1.
            SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `charge_sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startedAt` INTEGER NOT NULL, `startLevel` INTEGER NOT NULL, `targetLevel` INTEGER NOT NULL, `endedAt` INTEGER, `endLevel` INTEGER, `alarmTriggered` INTEGER NOT NULL)");
         }

         @Override
         public void dropAllTables(SQLiteConnection connection) {
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS `charge_sessions`");
         }

         @Override
         public void onCreate(SQLiteConnection connection) {
         }

         @Override
         public void onPreMigrate(SQLiteConnection connection) {
         }

         @Override
         public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
            return new RoomOpenDelegate.ValidationResult(true, null);
         }

         @Override
         public void onPostMigrate(SQLiteConnection connection) {
         }

         @Override
         public void onOpen(SQLiteConnection connection) {
            // Starting the tracker on every open is what lets Room's observable queries run again
            // after writes.
            ChargeDatabase.this.internalInitInvalidationTracker(connection);
         }
      };
   }

   @Override
   protected final InvalidationTracker createInvalidationTracker() {
      // Watches only charge_sessions; the two empty maps mean there are no shadow tables and no
      // views.
      return new InvalidationTracker(this, Map.of(), Map.of(), "charge_sessions");
   }

   @Override
   public final void clearAllTables() {
      // false because the table has no foreign keys to suspend while clearing.
      this.performClear(false, "charge_sessions");
   }

   @Override
   protected final Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
      // Keyed by the DAO interface; Room uses this map to check that the listed converters were
      // supplied.
      return Map.of(JvmClassMappingKt.getKotlinClass(ChargeSessionDao.class), RoomChargeSessionDao.Companion.getRequiredConverters());
   }
}
