package br.dorrorio.webservices.client;

import br.dorrorio.core.FunctionsHelper;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *
 * Classe responsável por tratar o resultado devolvido pela requisição de consulta de endereço
 * feita ao CepWebServiceClient, armazenando-os num Vetor de informações de acordo com suas posições
 * de constantes. 
 * Outras informações: <code>consultar(cep)</code>
 * 
 */
public class ConsultaCepWS
{
    
    /**
     * Indexes into the array from consultar. ERRO is the last index, so the array has 7 slots.
     * CIDADE_ID is never filled and stays null.
     */
    public static Integer LOGRADOURO =0; 
    public static Integer NOME = 1;
    public static Integer BAIRRO = 2; 
    public static Integer UF = 3;
    public static Integer CIDADE = 4;
    public static Integer CIDADE_ID = 5; // nulo
    public static Integer ERRO = 6;
  
    
    /**
     * Consulta o endereço de acordo com o CEP informado pelo usuário.
     * O resultado da consulta é devolvido em um <em>Vetor</em> com as informações.
     * @param cep - O CEP informado pelo usuário.
     * @return Um <em>Vetor</em> contendo o resultado da consulta armazenada em posições através
     * de constantes para cada informação do endereço. 
     * 
     */
    public static String[] consultar(String cep){
        String[] endereco = new String[ERRO.intValue()+1];
    	boolean cepOk = false;
        // A null or blank CEP skips the request and reports "CEP não encontrado".
        if ((cep != null) && !cep.trim().isEmpty()){
            cepOk = true;
        }
        if (cepOk){
            try {
                // "01.310-100" becomes "01310100".
                cep = cep.replace("-", "").replace(".", "");
                String responseWS = CepWebServiceClient.consumir(cep);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // The parser will not fetch external entities named in the response.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(responseWS));

                Document doc = db.parse(is);
                Element element = doc.getDocumentElement();

                // "0" means not found. A missing tag reads as "", so it counts as found and the
                // fields come back empty.
                if (!getValueByTagName(element, "resultado").equals("0")){
                    endereco[LOGRADOURO] = getValueByTagName(element, "tipo_logradouro");
                    endereco[NOME] = getValueByTagName(element, "logradouro");
                    endereco[BAIRRO] = getValueByTagName(element, "bairro");
                    endereco[UF] = getValueByTagName(element, "uf");
                    endereco[CIDADE] = getValueByTagName(element, "cidade");
                    // An empty ERRO marks success.
                    endereco[ERRO] = "";
                } else{
                    endereco[ERRO] = "CEP não encontrado";
                }
            } catch (IOException e) {
                endereco[ERRO] = "Serviço de consulta de CEP temporariamente indisponível";
            } catch (Exception ex){
            	endereco[ERRO] = "Falha ao buscar CEP";
            }
        } else{
            endereco[ERRO] = "CEP não encontrado";
        }

       return endereco;
    }
    
    /**
     * Recupera o valor de um elemento a partir de um nó do Documento e o seu nome XML.
     * @param element 
     * @param name
     * @return <em>String</em> contendo as informações sobre o endereço.
     * 
     */
    private static String getValueByTagName(Element element, String name){
    	// A missing tag makes item(0) null. The failure that follows is caught and gives "".
    	try {
            NodeList node = element.getElementsByTagName(name);
            Element line = (Element) node.item(0);
            return getCharacterDataFromElement(line);
    	} catch (Exception ex){
            return "";
        }
    }
    
    /**
     * Recupera o texto de um elemento.
     * @param e 
     * @return <em>String</em> contendo as informações sobre o endereço.
     * 
     */
    private static String getCharacterDataFromElement(Element e){
        // Only the first child is read. Text split across several nodes returns its first part,
        // and a leading comment, being CharacterData, is returned as the value.
        Node child = e.getFirstChild();
        
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return FunctionsHelper.toStringNotNull(cd.getData());
        }
        return "";
    }
    
}
