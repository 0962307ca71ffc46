/*
 * Tells Room how to build, open, check and clear the SQLite file behind AppDatabase.
 * createOpenHelper wraps a RoomOpenHelper delegate in the configured SupportSQLiteOpenHelper; the
 * delegate creates Envio and room_master_table on a new file and, on each open, compares the real
 * Envio table with the expected columns. Callbacks added on the builder, such as the one in Ctx
 * that creates productos, cadenas and the other lookup tables, run from the delegate's onCreate,
 * onOpen and dropAllTables. createInvalidationTracker watches Envio, and envioDao lazily builds
 * one EnvioDao_Impl shared by every caller.
 */
package py.com.mambo.icu.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase, version 1, with the single entity table `Envio`. Room finds
 * it by name (AppDatabase + "_Impl") when Room.databaseBuilder(...).build() runs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the unlocked read in envioDao sees a fully built DAO that another thread published
  // inside the lock.
  private volatile EnvioDao _envioDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 1 given to the Delegate is what RoomOpenHelper compares with the file's stored
    // version to decide between opening, migrating or dropping and recreating.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the only NOT NULL column; every other column is nullable TEXT. This definition
        // must match onValidateSchema below column for column, or opening fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Envio` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tabla` TEXT, `datos_json` TEXT, `fecha` TEXT, `dependiente_id` TEXT, `enviado` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // RoomOpenHelper reads this hash back on later opens and compares it with the hash passed
        // at the end of this constructor call.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a64a17740433f3142f3ed24a1b06e0ce')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only Envio is dropped; the tables that Ctx's callback creates are left as they are, and
        // each callback then gets onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `Envio`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file, so Ctx's onCreate callback adds its lookup
        // tables here.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker started before callbacks run, so callbacks see an
        // open, tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The fourth argument is the column's place in the primary key: 1 for id, 0 for columns
        // outside it.
        final HashMap<String, TableInfo.Column> _columnsEnvio = new HashMap<String, TableInfo.Column>(6);
        _columnsEnvio.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvio.put("tabla", new TableInfo.Column("tabla", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvio.put("datos_json", new TableInfo.Column("datos_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvio.put("fecha", new TableInfo.Column("fecha", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvio.put("dependiente_id", new TableInfo.Column("dependiente_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnvio.put("enviado", new TableInfo.Column("enviado", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnvio = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnvio = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEnvio = new TableInfo("Envio", _columnsEnvio, _foreignKeysEnvio, _indicesEnvio);
        final TableInfo _existingEnvio = TableInfo.read(_db, "Envio");
        // For example, an installed file whose Envio lacks `enviado` fails this equals check, and
        // Room refuses to open it with this expected-versus-found message.
        if (! _infoEnvio.equals(_existingEnvio)) {
          return new RoomOpenHelper.ValidationResult(false, "Envio(py.com.mambo.icu.room.Envio).\n"
                  + " Expected:\n" + _infoEnvio + "\n"
                  + " Found:\n" + _existingEnvio);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a64a17740433f3142f3ed24a1b06e0ce", "beea44160f481bea9c9d44cb5d4baf2f");
    // The file name comes from the builder; Ctx passes "icu_db".
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so Envio is the only table watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Envio");
  }

  @Override
  public void clearAllTables() {
    // Passes on the main thread only when the builder allowed main-thread queries, as Ctx's
    // builder does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Only Envio rows are removed; the lookup tables created through Ctx's callback keep their
      // rows.
      _db.execSQL("DELETE FROM `Envio`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends so WAL pages reach the main file before
      // VACUUM. VACUUM is skipped while an outer transaction is still open because SQLite does not
      // allow it inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // EnvioDao uses no type converters (Room would call EnvioDao_Impl.getRequiredConverters(),
    // which returns an empty list).
    _typeConvertersMap.put(EnvioDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public EnvioDao envioDao() {
    // Fast path without locking once the DAO exists.
    if (_envioDao != null) {
      return _envioDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads that both passed the first check still
        // create only one DAO.
        if(_envioDao == null) {
          _envioDao = new EnvioDao_Impl(this);
        }
        return _envioDao;
      }
    }
  }
}
