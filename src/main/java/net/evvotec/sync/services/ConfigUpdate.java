package net.evvotec.sync.services;

/**
 * Runs the config refresh of ConfigCheckerWorker on the calling thread.
 */
public final class ConfigUpdate {

    private ConfigUpdate() {
    }

    public static void run() {
        new UpdateConfigSuspendLambda(null).invokeSuspend(kotlin.Unit.INSTANCE);
    }
}
