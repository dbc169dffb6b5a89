package br.dorrorio.core.wrappers;

import java.util.List;

/**
 * Resultado paginado de uma consulta: a lista da página e o total de linhas.
 */
public class PaginatedResultWrapper<T> {

    private List<? extends T> result;
    private int totalRows;

    public List<? extends T> getResult() {
        return result;
    }

    public void setResult(List<? extends T> result) {
        this.result = result;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }
}
