/*
 * Keeps one ILogic per class key in a static HashMap. Registering the same class again replaces
 * the earlier entry, and a lookup returns null when nothing was registered.
 */
package com.renritor.platform.base.manager;

import com.renritor.platform.base.logic.ILogic;

import java.util.HashMap;
import java.util.Map;

/**
 * 逻辑工厂
 */
public class LogicFactory {
    private static Map<Class<? extends ILogic>, ILogic> LOGICS_CACHE = new HashMap<Class<? extends ILogic>, ILogic>();
	
	private LogicFactory(){}
	
	/**
	 * 注册Logic
	 * @param logicClass
	 * @param logic
	 */
	public static void registerLogic(Class<? extends ILogic> logicClass,ILogic logic){
		LOGICS_CACHE.put(logicClass, logic);
	}

    @SuppressWarnings("unchecked")
    public static <E> E getLogicByClass(Class<E> logicClass){
    	// The cast is unchecked, so a logic of the wrong type fails only where the caller uses the
    	// result.
    	return (E)LOGICS_CACHE.get(logicClass);
    }
}
