/*
 * Declares GET /estados/lista, which returns the sigla query parameter (null when absent), and
 * POST /estados/eco, which returns the request body unchanged.
 */
package br.dorrorio.teste.api;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

/** Recurso JAX-RS documentado pelo ApiDocViewer nos testes. */
@Path("/estados")
public class EstadoRecurso {

    @GET
    @Path("/lista")
    public String listar(@QueryParam("sigla") String sigla, @QueryParam("limite") Integer limite) {
        return sigla;
    }

    @POST
    @Path("/eco")
    public String eco(String corpo) {
        return corpo;
    }
}
