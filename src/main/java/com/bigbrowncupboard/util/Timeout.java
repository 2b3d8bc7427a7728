/*
 * Counts down on a daemon thread: start records the start time and launches run, which sleeps one
 * interval per loop and calls timerElapsed after each sleep until the duration has passed. It then
 * calls timerComplete once.
 */
package com.bigbrowncupboard.util;

/**
 * Timeout - calls timerElapsed every interval on a daemon thread and timerComplete once the duration has passed
 */
public class Timeout{
	
	public interface IListener{
		void timerElapsed(Timeout t);
		void timerComplete(Timeout t);
	}
	
	private int _interval, _duration;
	private String _name;
	private IListener _listener;
	private long _start_time = 0;
	
	public Timeout(int interval_ms, int duration_ms, String name){
		_interval = interval_ms;
		_duration = duration_ms;
		_name = name;
	}
	
	public void setListener(IListener listener){
		_listener = listener;
	}
	
	public void start(){
		_start_time = System.currentTimeMillis();
		Thread thread = new Thread(this::run, _name);
		thread.setDaemon(true); //a sketch must still exit
		thread.start();
	}
	
	private void run(){
		try{
			// Elapsed time is checked before each sleep, so the last tick can land past the
			// duration: interval 300 and duration 1000 tick near 300, 600, 900 and 1200.
			while (getElapsed() < _duration){
				Thread.sleep(_interval);
				if (_listener != null) _listener.timerElapsed(this);
			}
		}
		catch (InterruptedException e){ return; }
		if (_listener != null) _listener.timerComplete(this);
	}
	
	private long getElapsed(){
		return System.currentTimeMillis() - _start_time;
	}
	
	@Override
	public String toString(){
		return "{Timeout " + _name + ", elapsed=" + getElapsed() + "}";
	}
}
