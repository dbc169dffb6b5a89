package br.dorrorio.core.internalbeans;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registra cada transação confirmada pelos serviços que usam o monitor.
 */
public class TransactionMonitor {

    public void gravar() {
        Logger.getLogger(TransactionMonitor.class.getName()).log(Level.INFO, "Transação gravada pela thread {0} em {1}",
                new Object[] { Thread.currentThread().getName(), new Date() });
    }
}
