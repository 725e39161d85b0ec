/*
 * Holds the resume state of the suspending doWork of ConfigCheckerWorker: the last result, the
 * label and the worker to call again.
 */
package net.evvotec.sync.services;

@kotlin.coroutines.jvm.internal.DebugMetadata(
		c = "net.evvotec.sync.services.ConfigCheckerWorker"
		,f = "ConfigCheckerWorker.kt"
		,l = {48}
		,m = "doWork"
)
final class ConfigCheckerDoWorkContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
	Object result;
	int label;
	final ConfigCheckerWorker worker;
	
	ConfigCheckerDoWorkContinuation(ConfigCheckerWorker worker, kotlin.coroutines.Continuation continuation) {
		super(continuation);
		this.worker = worker;
	}
	
	@Override
	public final Object invokeSuspend(Object result) {
		this.result = result;
		// Sets the top bit of label while keeping its lower bits, then calls doWork again with
		// this same object.
		this.label |= Integer.MIN_VALUE;
		return this.worker.doWork(this);
	}
}
