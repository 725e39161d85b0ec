package net.evvotec.sync.services;

@v5.e_2(
		c = "net.evvotec.sync.services.ConfigCheckerWorker"
		,f = "ConfigCheckerWorker.kt"
		,l = {48}
		,m = "doWork"
)
final class ConfigCheckerDoWorkContinuation extends v5.c_2 {
	Object result;
	int label;
	final ConfigCheckerWorker worker;
	
	ConfigCheckerDoWorkContinuation(ConfigCheckerWorker worker, t5.e_2 continuation) {
		super(continuation);
		this.worker = worker;
	}
	
	@Override
	public final Object v(Object result) {
		// Sets the sign bit of label before re-entering doWork, so that doWork resumes this
		// continuation rather than starting again.
		this.result = result;
		this.label |= Integer.MIN_VALUE;
		return this.worker.doWork(this);
	}
}
