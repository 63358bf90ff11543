package unnamed;

/**
 * Pairs a service name with a connection id and peer.
 */
class ServiceConnection {
    /** The service for which this Connection was opened. */
    String serviceName;

    ServiceListener peer;
    
    private final NetworkInfo manager;
    
    int connectionId;
    
    /** Constructs a Connection for the given service, linked to the specified manager. */
    ServiceConnection(NetworkInfo manager, int connIndex, ServiceListener peer, String aServiceName) {
        this.manager = manager;
        this.connectionId = connIndex;
        this.peer = peer;
        this.serviceName = aServiceName;
    }

    /**
     * Returns a descriptive String for the receiver.
     *
     * @return a descriptive String for the receiver.
     */
    public String toString() { return "Connection for service " + serviceName + " (" + connectionId + ")"; }
}
