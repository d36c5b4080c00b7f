package com.cs.bd.daemon;

/**
 * Stand-in for the process-guard SDK's configuration, which no registry serves: the two guarded
 * processes, each with its service and receiver, and the watch interval. The stand-in client
 * starts the services and receivers named here; it does not watch them, so the interval is kept
 * unread.
 */
public class DaemonConfig {

    final ProcessConfig first;
    final ProcessConfig second;

    public DaemonConfig(ProcessConfig first, ProcessConfig second) {
        this.first = first;
        this.second = second;
    }

    public void setWatchInterval(int seconds) {
    }

    /**
     * One guarded process: its name and the class names of its service and receiver.
     */
    public static class ProcessConfig {

        final String processName;
        final String serviceName;
        final String receiverName;

        public ProcessConfig(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }
}
