/*
 * Plain mutable bean set and read only through its accessors, with no checks, so any field stays
 * null until it is set. URIPermissions maps each URI to the names of the HTTP methods allowed on
 * it, and hostsAllow holds the allowed hosts.
 */
package br.dorrorio.api.utils;

import java.util.List;
import java.util.Map;

/**
 * Token de acesso à API lido do arquivo 'api-hosts-allow-advanced.xml': os hosts
 * permitidos e, para cada URI, os métodos HTTP permitidos.
 */
public class ApiToken {

    private String key;
    private String description;
    private String applicationId;
    private List<String> hostsAllow;
    /**
     * Looking up a URI that is not a key returns null from Map.get, so readers must treat a
     * missing URI as having no allowed methods.
     */
    private Map<String, List<String>> URIPermissions;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public List<String> getHostsAllow() {
        return hostsAllow;
    }

    public void setHostsAllow(List<String> hostsAllow) {
        this.hostsAllow = hostsAllow;
    }

    public Map<String, List<String>> getURIPermissions() {
        return URIPermissions;
    }

    public void setURIPermissions(Map<String, List<String>> URIPermissions) {
        this.URIPermissions = URIPermissions;
    }
}
