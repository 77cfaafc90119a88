package com.beldatra.platform.util;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * GuardThreadPlatform is a guarding thread that gets a task from a blocking queue
 *
 */
public class GuardThreadPlatform implements Runnable {
	private static LinkedBlockingQueue<Runnable> queue=new LinkedBlockingQueue<Runnable>();

	/**
	 * The thread that takes tasks from the queue.
	 */
	private static Thread guard = null;
	
	/**
	 * Manage the thread's work.
	 * @param run The objcet that expected to be run in the thread.
	 */
	public static void addRun(final Runnable run){
		try{
			queue.put(run);
		} catch(InterruptedException e){
			DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION, "GuardThreadPlatform", "addRun()",
            "LinkedBlockingQueue Exception: ----" + e.getMessage());
		}
	}

	/**
	 * Take tasks from the queue and run them until interrupted; a task that fails is traced and
	 * the next one runs.
	 * Every applet starts one, but only one at a time serves the queue, so the tasks run in order;
	 * the others return at once.
	 */
	public void run(){
		synchronized (GuardThreadPlatform.class) {
			if (guard != null && guard.isAlive()) {
				return;
			}
			guard = Thread.currentThread();
		}
		DebugTracerPlatform.trace(Thread.currentThread().getName());
		while(true)
		{
			try {
				queue.take().run();
			}catch(InterruptedException e){
				DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION, "GuardThreadPlatform", "run()",
                "LinkedBlockingQueue take Exception: ----"+Thread.currentThread().getName()+"----" + e.getMessage());
				break;
			}catch(RuntimeException e){
				DebugTracerPlatform.trace(DebugTracerPlatform.EXCEPTION, "GuardThreadPlatform", "run()",
                "task Exception: ----" + e);
			}
		}
	}	
}
