// Stand-in for the host's plug-in service controller (gov.tak.api.plugin a): the services the
// host hands a plug-in, looked up by type.
package gov.tak.api.plugin;

public interface a {

    /** The host's service of this type, or null. */
    <T> T getService(Class<T> type);
}
