/*
 * Looks up an object by class name through Reflection.getBean and returns it cast to IModel.
 */
package com.zenrivio.anytrans.model.common;

import com.zenrivio.anytrans.util.Reflection;

/**
 * 工厂模式
 */
public class Factory {
    static public IModel create(String className){
        return (IModel) Reflection.getBean(className);
    }
}
