/*
 * Remote interface with one call that sends a message with recipients, copies, blind copies,
 * subject, body and attachments.
 */
package br.dorrorio.webservices.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Common
  extends Remote
{
  public void sendMessage(String sistema, long codigoSistema, long codigoUsuario, String remetente, String[] destinatarios, String[] copias, String[] copiasOcultas, String assunto, String mensagem, Object[][] anexos)
    throws RemoteException;
}
