/*
 * Row type read and written by EnvioDao_Impl. It holds an int id plus text columns for table name,
 * JSON payload, date, dependent id and enviado flag. It also carries a migration object from
 * schema version 1 to 2.
 */
package py.com.mambo.icu.room;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Envio {
    public int id;
    public String tabla;
    public String datos_json;
    public String fecha;
    public String dependiente_id;
    public String enviado;

    public static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("");
        }
    };
    @Override
    public String toString() {
        return id + " " + tabla + " " + datos_json + " " + fecha + " " + dependiente_id + " " + enviado;
    }
}
