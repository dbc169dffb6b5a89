/*
 * Builds one composite configuration, once and lazily, from three layers: the application's
 * config.properties and api-hosts-allow-advanced.xml when either is on the classpath, then the
 * framework's bundled messages. A CompositeConfiguration answers from the first layer that holds
 * the key, so the application files override the default messages. getProperty formats a message
 * taken from it, and getConfigFilesLoaded reports which application files were found.
 */
package br.dorrorio.core;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * Configuração da aplicação: o 'config.properties' e o 'api-hosts-allow-advanced.xml'
 * da aplicação, encontrados no classpath, com as mensagens padrão do framework abaixo deles.
 */
public class ConfigHelper {

    private static final String MENSAGENS_PADRAO = "br/dorrorio/core/mensagens.properties";

    /**
     * Stays null until get() succeeds. It is assigned only after every layer has loaded, so a load
     * that throws leaves it null.
     */
    private static CompositeConfiguration config = null;
    /**
     * Holds the paths of the application files that were added, in load order. The bundled
     * messages file is not recorded here.
     */
    private static final List<String> configFilesLoaded = new ArrayList<String>();

    public static synchronized Configuration get() {
        if (config == null) {
            try {
                CompositeConfiguration composite = new CompositeConfiguration();
                ClassLoader loader = ConfigHelper.class.getClassLoader();
                URL url = loader.getResource("config.properties");
                if (url != null) {
                    // mensagens da aplicação com vírgulas: sem separar em listas
                    PropertiesConfiguration aplicacao = new PropertiesConfiguration();
                    aplicacao.setDelimiterParsingDisabled(true);
                    aplicacao.load(url);
                    composite.addConfiguration(aplicacao);
                    configFilesLoaded.add(url.getPath());
                }
                // The XML layer is added after config.properties, so a key present in both
                // resolves to the properties value.
                url = loader.getResource("api-hosts-allow-advanced.xml");
                if (url != null) {
                    composite.addConfiguration(new XMLConfiguration(url));
                    configFilesLoaded.add(url.getPath());
                }
                // mensagens com vírgulas: sem separar em listas
                PropertiesConfiguration mensagens = new PropertiesConfiguration();
                mensagens.setDelimiterParsingDisabled(true);
                mensagens.setEncoding("UTF-8");
                // The bundled messages are added last, so any application key with the same name
                // replaces the default text.
                mensagens.load(loader.getResource(MENSAGENS_PADRAO));
                composite.addConfiguration(mensagens);
                config = composite;
            } catch (ConfigurationException ex) {
                // Wraps the checked load failure as unchecked, so callers of get() need no throws
                // clause. config stays null.
                throw new RuntimeException(ex);
            }
        }
        return config;
    }

    /**
     * Retorna a mensagem da chave informada com os argumentos {0}, {1}.. preenchidos.
     */
    public static String getProperty(String key, String... args) {
        // A missing key falls back to the key itself as the pattern. For example, if the key maps
        // to "Campo {0} obrigatório", the argument "nome" yields "Campo nome obrigatório".
        // MessageFormat also treats single quotes in the pattern as escapes.
        return MessageFormat.format(get().getString(key, key), (Object[]) args);
    }

    public static List<String> getConfigFilesLoaded() {
        get();
        return configFilesLoaded;
    }
}
