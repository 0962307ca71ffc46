/*
 * Abstract Room database whose only declared accessor returns EnvioDao.
 */
package py.com.mambo.icu.room;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract EnvioDao envioDao();

}
