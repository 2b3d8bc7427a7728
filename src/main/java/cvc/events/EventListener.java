package cvc.events;

import com.bigbrowncupboard.util.Logger;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import processing.core.PApplet;

/**
 * EventListener - calls the methods registered under a name on their targets
 */
public class EventListener{
	
	private ConcurrentHashMap<String, ConcurrentHashMap<Object, Method>> _methods = new ConcurrentHashMap<String, ConcurrentHashMap<Object, Method>>();
	
	public EventListener(PApplet applet){}
	
	/**
	 * Keeps the public method name(args) of target under name, a target without it is skipped
	 */
	public void registerMethod(String name, Object target, Class[] args){
		try{
			Method method = target.getClass().getMethod(name, args);
			method.setAccessible(true); //the sketch's class may not be public
			_methods.computeIfAbsent(name, k -> new ConcurrentHashMap<Object, Method>()).put(target, method);
		}
		catch (NoSuchMethodException e){
			Logger.warn("EventListener: " + target.getClass().getName() + " has no public method " + name + ", skipped");
		}
	}
	
	public void unregisterMethod(String name, Object target){
		Map<Object, Method> methods = _methods.get(name);
		if (methods != null) methods.remove(target);
	}
	
	public void handleMethods(String name, Object[] args){
		Map<Object, Method> methods = _methods.get(name);
		if (methods == null) return;
		for (Map.Entry<Object, Method> entry : methods.entrySet()){
			try{
				entry.getValue().invoke(entry.getKey(), args);
			}
			catch (Exception e){
				Logger.error("EventListener: " + name + " failed on " + entry.getKey() + " : " + e.getCause());
			}
		}
	}
}
