package br.dorrorio.webservices.client;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public abstract interface CommonService
  extends Service
{
  public abstract String getCommonAddress();

  public abstract Common getCommon()
    throws ServiceException;

  public abstract Common getCommon(URL portAddress)
    throws ServiceException;
}
