package com.cs.bd.daemon;

/**
 * Stand-in for the process-guard SDK's configuration, which no registry serves: the two guarded
 * processes, each with its service and receiver, and the watch interval. The stand-in client
 * starts no guard, so nothing is kept.
 */
public class DaemonConfig {

    public DaemonConfig(ProcessConfig first, ProcessConfig second) {
    }

    public void setWatchInterval(int seconds) {
    }

    /**
     * One guarded process: its name and the class names of its service and receiver.
     */
    public static class ProcessConfig {

        public ProcessConfig(String processName, String serviceName, String receiverName) {
        }
    }
}
