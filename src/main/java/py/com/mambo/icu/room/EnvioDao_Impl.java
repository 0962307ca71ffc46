/*
 * Implements EnvioDao over a RoomDatabase whose Envio rows each carry a table name, a JSON payload
 * and an enviado flag. insertAll writes a batch in one transaction, and marcarEnviados flips every
 * row with enviado=0 to 1. The three read methods run different SELECTs but map the cursor
 * identically into new Envio objects. The insert adapter and update statement are built once in
 * the constructor and reused; each read acquires its own pooled query. No method may run inside a
 * suspending transaction.
 */
package py.com.mambo.icu.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EnvioDao_Impl implements EnvioDao {
  // Database that owns the connection and transactions for every statement here.
  private final RoomDatabase __db;

  // Built once and reused for each insertAll call.
  private final EntityInsertionAdapter<Envio> __insertionAdapterOfEnvio;

  private final SharedSQLiteStatement __preparedStmtOfMarcarEnviados;

  public EnvioDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEnvio = new EntityInsertionAdapter<Envio>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new Envio left at 0 lets SQLite assign the key
        // when id is an INTEGER PRIMARY KEY; any other id is inserted as given. OR ABORT turns a
        // constraint violation into an exception.
        return "INSERT OR ABORT INTO `Envio` (`id`,`tabla`,`datos_json`,`fecha`,`dependiente_id`,`enviado`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Envio value) {
        // Bind positions follow the column list: 1 id, 2 tabla, 3 datos_json, 4 fecha, 5
        // dependiente_id, 6 enviado. Changing one side without the other shifts data into the
        // wrong columns. A null string is bound as SQL NULL.
        stmt.bindLong(1, value.id);
        if (value.tabla == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.tabla);
        }
        if (value.datos_json == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.datos_json);
        }
        if (value.fecha == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fecha);
        }
        if (value.dependiente_id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.dependiente_id);
        }
        if (value.enviado == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.enviado);
        }
      }
    };
    // Compiled once and handed out through acquire and release.
    this.__preparedStmtOfMarcarEnviados = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes every row still at enviado=0. That includes rows inserted after a caller last
        // read getFaltaEnviar, not only the rows that caller saw.
        final String _query = "update envio set enviado=1 where enviado=0";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Envio... envios) {
    // Rejects calls made inside a suspending transaction before touching the database.
    __db.assertNotSuspendingTransaction();
    // The batch is one transaction: if any row throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back every row. Inserting three envios where the second violates a
    // constraint stores none.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEnvio.insert(envios);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void marcarEnviados() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even if the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarcarEnviados.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so callers cannot tell how many rows changed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarcarEnviados.release(_stmt);
    }
  }

  @Override
  public List<Envio> getAll() {
    // Reads every row regardless of enviado. Each column is aliased to its own name so the lookups
    // below match.
    final String _sql = "SELECT `Envio`.`id` AS `id`, `Envio`.`tabla` AS `tabla`, `Envio`.`datos_json` AS `datos_json`, `Envio`.`fecha` AS `fecha`, `Envio`.`dependiente_id` AS `dependiente_id`, `Envio`.`enviado` AS `enviado` FROM envio";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first; null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are resolved once by name before the loop; a missing column throws instead of
      // reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTabla = CursorUtil.getColumnIndexOrThrow(_cursor, "tabla");
      final int _cursorIndexOfDatosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "datos_json");
      final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
      final int _cursorIndexOfDependienteId = CursorUtil.getColumnIndexOrThrow(_cursor, "dependiente_id");
      final int _cursorIndexOfEnviado = CursorUtil.getColumnIndexOrThrow(_cursor, "enviado");
      // Pre-sized to the row count; an empty table yields an empty list, not null.
      final List<Envio> _result = new ArrayList<Envio>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Envio _item;
        _item = new Envio();
        // getString returns null for SQL NULL, so null fields written by insertAll read back as
        // null.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.tabla = _cursor.getString(_cursorIndexOfTabla);
        _item.datos_json = _cursor.getString(_cursorIndexOfDatosJson);
        _item.fecha = _cursor.getString(_cursorIndexOfFecha);
        _item.dependiente_id = _cursor.getString(_cursorIndexOfDependienteId);
        _item.enviado = _cursor.getString(_cursorIndexOfEnviado);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query on every path, including a failure during
      // mapping.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Envio> getFaltaEnviar() {
    // Same mapping as getAll, limited to rows with enviado=0, which are the rows marcarEnviados
    // flips.
    final String _sql = "SELECT `Envio`.`id` AS `id`, `Envio`.`tabla` AS `tabla`, `Envio`.`datos_json` AS `datos_json`, `Envio`.`fecha` AS `fecha`, `Envio`.`dependiente_id` AS `dependiente_id`, `Envio`.`enviado` AS `enviado` FROM envio where enviado=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTabla = CursorUtil.getColumnIndexOrThrow(_cursor, "tabla");
      final int _cursorIndexOfDatosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "datos_json");
      final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
      final int _cursorIndexOfDependienteId = CursorUtil.getColumnIndexOrThrow(_cursor, "dependiente_id");
      final int _cursorIndexOfEnviado = CursorUtil.getColumnIndexOrThrow(_cursor, "enviado");
      final List<Envio> _result = new ArrayList<Envio>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Envio _item;
        _item = new Envio();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.tabla = _cursor.getString(_cursorIndexOfTabla);
        _item.datos_json = _cursor.getString(_cursorIndexOfDatosJson);
        _item.fecha = _cursor.getString(_cursorIndexOfFecha);
        _item.dependiente_id = _cursor.getString(_cursorIndexOfDependienteId);
        _item.enviado = _cursor.getString(_cursorIndexOfEnviado);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Envio> getRespuestasTrivias() {
    // Narrows further to unsent rows whose tabla is respuestas_trivias, with the same mapping as
    // getAll.
    final String _sql = "SELECT `Envio`.`id` AS `id`, `Envio`.`tabla` AS `tabla`, `Envio`.`datos_json` AS `datos_json`, `Envio`.`fecha` AS `fecha`, `Envio`.`dependiente_id` AS `dependiente_id`, `Envio`.`enviado` AS `enviado` FROM envio where tabla='respuestas_trivias' and enviado=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTabla = CursorUtil.getColumnIndexOrThrow(_cursor, "tabla");
      final int _cursorIndexOfDatosJson = CursorUtil.getColumnIndexOrThrow(_cursor, "datos_json");
      final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
      final int _cursorIndexOfDependienteId = CursorUtil.getColumnIndexOrThrow(_cursor, "dependiente_id");
      final int _cursorIndexOfEnviado = CursorUtil.getColumnIndexOrThrow(_cursor, "enviado");
      final List<Envio> _result = new ArrayList<Envio>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Envio _item;
        _item = new Envio();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.tabla = _cursor.getString(_cursorIndexOfTabla);
        _item.datos_json = _cursor.getString(_cursorIndexOfDatosJson);
        _item.fecha = _cursor.getString(_cursorIndexOfFecha);
        _item.dependiente_id = _cursor.getString(_cursorIndexOfDependienteId);
        _item.enviado = _cursor.getString(_cursorIndexOfEnviado);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
