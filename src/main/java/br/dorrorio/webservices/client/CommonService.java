/*
 * JAX-RPC service giving the Common endpoint's address and Common stubs for the default or a given
 * URL.
 */
package br.dorrorio.webservices.client;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface CommonService
  extends Service
{
  public String getCommonAddress();

  public Common getCommon()
    throws ServiceException;

  public Common getCommon(URL portAddress)
    throws ServiceException;
}
