/*
 * Access contract for Envio rows: insert, read all or unsent, mark sent.
 */
package py.com.mambo.icu.room;

import java.util.List;

public interface EnvioDao {

    List<Envio> getAll();

    List<Envio> getFaltaEnviar();

    void marcarEnviados();

    void insertAll(Envio... envios);

    List<Envio> getRespuestasTrivias();
}
