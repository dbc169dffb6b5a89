package br.dorrorio.exemplo.api;

import br.dorrorio.core.AbstractBasicService;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * API REST dos departamentos (documentada pelo ApiDocViewer em /api-doc).
 */
@Path("/departamentos")
@Produces("text/plain; charset=UTF-8")
public class DepartamentoRecurso extends AbstractBasicService {

    @GET
    @Path("/lista")
    public String listar(@QueryParam("sigla") String sigla) {
        StringBuilder lista = new StringBuilder();
        for (Object linha : executeQuery("SELECT d.sigla || ' - ' || d.nome FROM Departamento d WHERE d.sigla LIKE :sigla ORDER BY d.sigla",
                new Object[][] { { "sigla", (sigla == null ? "" : sigla.toUpperCase()) + "%" } }, 0)) {
            lista.append(linha).append('\n');
        }
        closeEntityManager();
        return lista.toString();
    }

    /** Devolve o corpo recebido: o corpo ainda pode ser lido depois do filtro de acesso. */
    @POST
    @Path("/eco")
    public String eco(String corpo) {
        return "recebido: " + corpo + "\n";
    }
}
